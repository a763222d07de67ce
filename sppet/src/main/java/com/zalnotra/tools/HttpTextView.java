/*
 * A TextView that scans text with one regular expression for web addresses and attaches a URLSpan
 * to each match. setUrlText shows the result with LinkMovementMethod so that taps on the spans
 * open them. recognUrl returns the same spanned text without showing it; a null string becomes
 * empty text in both paths.
 */
package com.zalnotra.tools;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A text whose web addresses are links. */
public class HttpTextView extends TextView {
    private static final Pattern URL = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    public HttpTextView(Context context) {
        super(context);
    }

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrlText(String text) {
        setUrlText(new SpannableStringBuilder(text == null ? "" : text));
    }

    /** Shows the text with each address in it made a link. */
    public void setUrlText(SpannableStringBuilder text) {
        setText(links(text));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The text with each web address in it made a link. */
    public SpannableStringBuilder recognUrl(String text) {
        return links(new SpannableStringBuilder(text == null ? "" : text));
    }

    private static SpannableStringBuilder links(SpannableStringBuilder text) {
        Matcher m = URL.matcher(text);
        while (m.find()) {
            String url = m.group();
            text.setSpan(new URLSpan(url.startsWith("www.") ? "http://" + url : url), m.start(), m.end(), 0);
        }
        return text;
    }
}
