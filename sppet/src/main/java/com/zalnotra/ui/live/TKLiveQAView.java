/*
 * Inflates the question panel and swaps a fresh question-list fragment into its list frame
 * whenever a tab is tapped, starting on the user's own questions. Each fragment is handed this
 * view, which offers setTabPositionCount and setTabPositionDot for updating the tab labels. The
 * close button only notifies the hide listener.
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.ui.live.fragment.TKBaseQAFragment;
import com.zalnotra.ui.live.fragment.TKMyQuestionFragment;

/** The live room's questions: a tab for this user's and one for all, each a question list; a close button. */
public class TKLiveQAView extends LinearLayout {
    public interface OnHideViewLisitener {
        void onHide();
    }

    private OnHideViewLisitener onHideViewLisitener;
    private final TextView tabMine;
    private final TextView tabAll;

    public TKLiveQAView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tk_layout_live_qa, this, true);
        tabMine = findViewById(R.id.tv_qa_tab_mine);
        tabAll = findViewById(R.id.tv_qa_tab_all);
        findViewById(R.id.iv_qa_close).setOnClickListener(v -> {
            if (onHideViewLisitener != null) {
                onHideViewLisitener.onHide();
            }
        });
        tabMine.setOnClickListener(v -> show(TKBaseQAFragment.TYPE_MY_QUESTION));
        tabAll.setOnClickListener(v -> show(TKBaseQAFragment.TYPE_ALL_QUESTION));
        // The first tab is shown through post rather than directly, so its fragment transaction
        // runs from the view's message queue after construction returns.
        post(() -> show(TKBaseQAFragment.TYPE_MY_QUESTION));
    }

    private void show(String type) {
        // Without a FragmentActivity nothing is shown, and the tabs' selection is left as it was.
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_qa_list, TKMyQuestionFragment.newInstance(type, this)).commitAllowingStateLoss();
        tabMine.setSelected(TKBaseQAFragment.TYPE_MY_QUESTION.equals(type));
        // Exactly one tab ends up selected, because tabAll always takes the opposite of tabMine.
        tabAll.setSelected(!tabMine.isSelected());
    }

    public void setOnHideViewLisitener(OnHideViewLisitener lisitener) {
        this.onHideViewLisitener = lisitener;
    }

    private TextView tab(String type) {
        // Any type other than TYPE_MY_QUESTION, null included, maps to tabAll.
        return TKBaseQAFragment.TYPE_MY_QUESTION.equals(type) ? tabMine : tabAll;
    }

    /** The tab of this kind shows how many questions it holds. */
    public void setTabPositionCount(String type, int count) {
        TextView t = tab(type);
        String name = getContext().getString(TKBaseQAFragment.TYPE_MY_QUESTION.equals(type) ? R.string.tk_qa_mine : R.string.tk_qa_all);
        // Example: count 3 on the mine tab gives its name followed by (3); a count of 0 or below
        // shows the bare name.
        t.setText(count > 0 ? name + "(" + count + ")" : name);
    }

    /** A new question in a tab not shown: its tab is marked. */
    public void setTabPositionDot(String type) {
        TextView t = tab(type);
        // The dot is drawn to the right of the text, and only on a tab that is not selected.
        if (!t.isSelected()) {
            t.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tk_red_dot, 0);
        }
    }
}
