/*
 * Shows a single-choice list of languages from a string array in a focusable popup below an
 * anchor. It reports the chosen name with its index, and then the dismissal, to one listener.
 */
package com.zalnotra.ui.synchronousediting;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.View;

import com.zalnotra.R;

import java.util.Arrays;

/** The co-editor's programming languages to choose from, under the language button. */
public class LanguageOptionPopupWindow {
    public interface PopupWindowListener {
        void onSelectLanguage(String lang, int chooseId);

        void onDisMiss();
    }

    private final Context context;
    private PopupWindowListener listener;

    public LanguageOptionPopupWindow(Context context) {
        this.context = context;
    }

    public void setListener(PopupWindowListener listener) {
        this.listener = listener;
    }

    /** Shows the languages under the view, the current one checked. */
    public void showPop(View anchor, String current) {
        final String[] langs = context.getResources().getStringArray(R.array.tk_coop_languages);
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, langs));
        // indexOf gives -1 for a current name that is not in the array, null included, and then no
        // row is checked.
        int at = Arrays.asList(langs).indexOf(current);
        if (at >= 0) {
            list.setItemChecked(at, true);
        }
        // The popup is twice the anchor's width and focusable, so a touch outside it or the back
        // key closes it.
        final PopupWindow pop = new PopupWindow(list, anchor.getWidth() * 2, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0xFFFFFFFF));
        pop.setOnDismissListener(() -> {
            if (listener != null) listener.onDisMiss();
        });
        list.setOnItemClickListener((p, v, position, id) -> {
            // The choice is reported before dismiss, so a listener sees onSelectLanguage first and
            // then onDisMiss.
            if (listener != null) listener.onSelectLanguage(langs[position], position);
            pop.dismiss();
        });
        pop.showAsDropDown(anchor);
    }
}
