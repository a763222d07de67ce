/*
 * Renders a single answer entry in a live Q&A list: the answer body, the author name and a
 * formatted creation date. setLiveAnswerData is the only entry point; it switches the layout
 * between an image answer and a text answer based on the model type. Child views are inflated and
 * looked up once in the constructor.
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmeno.Config;
import com.talmeno.manage.WhiteBoradConfig;
import com.zalnotra.R;
import com.zalnotra.tools.HttpTextView;
import com.zalnotra.ui.live.model.TKLiveAnswerModel;
import com.zalnotra.utils.DataUtil;

public class TKLiveAnswerView extends RelativeLayout {

    private Context mContext;
    HttpTextView answerContentTv;
    TextView answerNameTv;
    TextView answerDateTv;
    ImageView answerDateIv;
    ProgressBar answerDatePro;

    public TKLiveAnswerView(Context context) {
        this(context, null);
    }

    public TKLiveAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKLiveAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        View.inflate(mContext, R.layout.tk_layout_live_answer_item, this);
        answerContentTv = (HttpTextView) findViewById(R.id.tv_answer_item_content);
        answerNameTv = (TextView) findViewById(R.id.tv_answer_item_name);
        answerDateTv = (TextView) findViewById(R.id.tv_answer_item_date);
        answerDateIv = (ImageView) findViewById(R.id.tv_question_item_image);
        answerDatePro = (ProgressBar) findViewById(R.id.tv_question_item_pro);
    }

    public void setLiveAnswerData(TKLiveAnswerModel model) {
        // A null model leaves the views as they were.
        if (model != null) {
            // Type 2 is handled as an image answer: the text view is hidden, and the image view
            // and its progress bar are shown.
            if (model.getType() == 2){
                answerContentTv.setVisibility(GONE);
                answerDatePro.setVisibility(VISIBLE);
                answerDateIv.setVisibility(VISIBLE);
                // The content is split on dots, and an image is only loaded when there are exactly
                // two parts; "abc/pic.jpg" becomes "abc/pic-1.jpg", while a path with more dots
                // loads nothing.
                String[] split = model.getContent().split("\\.");
                if (split.length == 2){
                    String imgUrl = split[0] + "-1." + split[1];
                    // The full image address is the request header prefix, then the file server
                    // address, then the derived path.
                    Glide.with(mContext).load(Config.REQUEST_HEADERS + WhiteBoradConfig.getsInstance().getFileServierUrl() + imgUrl).into(answerDateIv);
                }
            }else {
                answerDateIv.setVisibility(GONE);
                answerDatePro.setVisibility(GONE);
                answerContentTv.setVisibility(VISIBLE);
                // Any other type shows the content as text through setUrlText, with the image
                // views hidden.
                answerContentTv.setUrlText(model.getContent());

            }
            answerNameTv.setText(model.getUserName());
            answerDateTv.setText(DataUtil.formatDate(model.getCreateTime()));
        }
    }


}
