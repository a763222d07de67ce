/*
 * Renders question text in a TextView with a hanging first-line indent, optional link recognition
 * and inline face images. The int overload creates one HttpTextView on first use to find links,
 * then replaces matching face tokens with images loaded from assets.
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talmeno.common.RoomControler;
import com.zalnotra.tools.HttpTextView;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.ui.view.MyIm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TKQuestionTextView extends AppCompatTextView {
	private Context mContext;
	private HttpTextView htv;

	public TKQuestionTextView(Context context) {
		this(context, null);
	}

	public TKQuestionTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TKQuestionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
	}

	/**
	 * 问答列表，问题消息显示
	 *
	 * @param content
	 */
	public void setQuestionText(String content) {
		SpannableString spanString = new SpannableString(content);
		// The 22dp margin applies to the first line only; later lines start at zero.
		spanString.setSpan(new LeadingMarginSpan.Standard(KeyBoardUtil.dp2px(mContext, 22), 0), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		setText(spanString);
	}

	/**
	 * @param type 消息类型，2 和 98 时按设置决定是否识别链接
	 */
	public void setQuestionText(int type, String content) {
		SpannableStringBuilder inflater = new SpannableStringBuilder(content);
		// For types 2 and 98, links are recognised only when the room allows chat URLs; every
		// other type always gets link recognition.
		if (type == 2 || type == 98) {
			if(RoomControler.isAllowedSendChatUrl()){
				inflater = formatUrlContent(content);
			}
		} else {
			inflater = formatUrlContent(content);
		}
		inflater.setSpan(new LeadingMarginSpan.Standard(KeyBoardUtil.dp2px(mContext, 22), 0), 0, inflater.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		String regex = "(\\[e*m_)\\d{1,2}(\\])";
		Pattern p = Pattern.compile(regex);
		// Matches are found in the raw content, and their offsets are applied to the builder.
		Matcher m = p.matcher(content);
		while (m.find()) {
			String expression = m.group();
			String filename;
			try {
				// For example, "[em_12]" loads the asset face/em_12.png; a missing or unreadable
				// asset is caught, and that token stays as text.
				filename = expression.substring("[".length(), expression.length() - "]".length()) + ".png";
				Bitmap bitmap = BitmapFactory.decodeStream(mContext.getAssets().open("face/" + filename));
				// Each face image is scaled to a square twice the current text size.
				int size = (int) (getTextSize() * 2.0f);
				Bitmap bmp = Bitmap.createScaledBitmap(bitmap, size, size, true);
				MyIm im = new MyIm(mContext, bmp);
				inflater.setSpan(im, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setText(inflater);
		// The movement method makes link spans respond to clicks.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	private SpannableStringBuilder formatUrlContent(String content){
		if(htv == null){
			htv = new HttpTextView(mContext);
		}
		return htv.recognUrl(content);
	}

	public void setQuestionText(TextView textview, String content) {
		// Posting waits until the given view has been laid out, so its width is known. The first
		// line of this view's text is then indented past that width plus 4dp.
		textview.post(new Runnable() {
			@Override
			public void run() {
				SpannableString spanString = new SpannableString(content);
				spanString.setSpan(new LeadingMarginSpan.Standard(textview.getWidth() + KeyBoardUtil.dp2px(mContext, 4), 0), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				setText(spanString);
			}
		});
	}
}
