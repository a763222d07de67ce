/*
 * Runs a lazily created singleton popup that hosts the answer tool. It holds one view for
 * answering (PublishAnswerView) and one for statistics (AnswerStatisticsView), and both share
 * answerList. setActivity must come first. showPopupWindow calls initPopupWindow on first use, and
 * setStartData, setEndData, clear and the other pass-through methods use the two child views, so
 * they need that initialisation first. The local user's role picks which view is shown. The last
 * position is stored from two sources, explicit moves and drag callbacks, and is applied again
 * whenever the popup is shown or made visible. Closing by role 0 during class also deletes the
 * room's "Question_<serial>" and "PublishResult" messages.
 */
package com.zalnotra.toolcase.answer;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talmeno.bean.AnswerBean;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.interfaces.ShowingPopupWindowInterface;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.LayoutPopupWindow;
import com.zalnotra.toolcase.ToolsPopupWindow;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.viewutils.PlayBackSeekPopupWindow;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerPopupWindow implements View.OnClickListener, View.OnTouchListener,
        AnswerStatisticsView.StatisticsListener, MovePopupwindowTouchListener.onMoveListener {

    private View mRootView;
    private Activity mActivity;
    private View contentView;
    private ImageView close;
    PublishAnswerView publishAnswerView;
    AnswerStatisticsView answerStatisticsView;
    private PopupWindow popupWindow;
    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    private List<AnswerBean> answerList = new ArrayList<>();
    private int answerCount = 0;
    private boolean isShow = false;
    private double moveX;
    private double movieY;
    private int offsetX, offsetY;
    private ImageView ivMinimize;

    /**
     * volatile makes the fully built object visible to other threads before they can read a
     * non-null reference, which double-checked locking in getInstance relies on.
     */
    private static volatile AnswerPopupWindow instance;//声明一个当前类的静态实例（使用了volatile禁止指令重排的特性）

    private ShowingPopupWindowInterface showingPopupWindowInterface;
    private boolean isHaiping;
    JSONArray rightOptions;
    private String quesID;
    private int saveWidth;
    private int saveHeight;

    /**
     * Throws if an instance already exists, so only the first creation through getInstance
     * succeeds.
     */
    private AnswerPopupWindow() {
        if (null != instance) { // 防止创建多个实例
            throw new RuntimeException("instance is exist!");
        }
    }

    public static AnswerPopupWindow getInstance() {
        //先检查实例是否存在，如果不存在才进入下面的同步块
        if (instance == null) {
            //同步块，线程安全的创建实例
            synchronized (AnswerPopupWindow.class) {
                //再次检查实例是否存在，如果不存在才真正的创建实例
                if (instance == null) {
                    instance = new AnswerPopupWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the static reference. The next getInstance builds a new object with no popup,
     * views or saved position, and callers holding the old object keep using it.
     */
    public void resetInstance() {
        instance = null;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * 显示上次学生答题的结果
     */
    public void setLastMyAnswer(StringBuffer lastAnswerBuffer) {
        answerStatisticsView.setLastAnswer(lastAnswerBuffer);
    }

    /**
     * Builds the content and wires close, minimize and drag handling. The popup and move listener
     * are kept if they already exist, so calling this again only swaps the content view.
     */
    public void initPopupWindow() {

        contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_tools_answer_pad, null);

        publishAnswerView = contentView.findViewById(R.id.publish_answer_view);
        answerStatisticsView = contentView.findViewById(R.id.answer_statistics_view);
        publishAnswerView.setAnswerList(answerList);
        answerStatisticsView.setAnswerList(answerList);
        close = contentView.findViewById(R.id.tools_img_close);
        close.setOnClickListener(this);
        ivMinimize = contentView.findViewById(R.id.tk_iv_minimize);
        ivMinimize.setOnClickListener(v -> {
            doMinimizeEvent(true);
        });

        // Measuring with UNSPECIFIED fills getMeasuredWidth/Height before the first layout, which
        // the offset arithmetic in showPopupWindow and setVisibility reads.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(mActivity);
        }
        popupWindow.setContentView(contentView);

        // Integer arithmetic, for example a 1920-pixel-wide screen gives 1920 * 3 / 5 = 1152
        // pixels.
        popupWindow.setWidth(ScreenScale.getScreenWidth() * 3 / 5);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);


        contentView.setTag(1);
        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
            movePopupwindowTouchListener.setType(1);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);
        // Any dismissal, including the one in setVisibility(View.GONE), resets the toolbar's
        // answer button.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ToolsPopupWindow.getInstance().setAnswerBtnReset();
            }
        });
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * GONE dismisses the popup but leaves isShow set, so a later VISIBLE shows it again only if
     * showPopupWindow has been called and dismiss() has not.
     */
    public void setVisibility(int visibility) {
        if (popupWindow == null) {
            return;
        }
        if (visibility == View.GONE) {
            popupWindow.dismiss();
            popupWindow.setTouchable(false);
        } else if (visibility == View.VISIBLE) {
            if (mRootView != null && isShow) {
                showPopupWindow(mRootView);
                if (moveX != 0 || movieY != 0) {
                    // The stored screen coordinates are converted to offsets from the centre by
                    // subtracting half the free space. For example, with screen 1920 and content
                    // 1152, (1920 - 1152) / 2 = 384, so moveX 500 becomes 116.
                    PopupWindowTools.movePopupWindow(popupWindow, mRootView, moveX - ((ScreenScale.getScreenWidth() - popupWindow.getContentView().getMeasuredWidth()) / 2), movieY - ((ScreenScale.getScreenHeight() - popupWindow.getContentView().getMeasuredHeight()) / 2), isHaiping);
                }
                // A drag offset is applied after an explicit move, so when both exist the drag
                // position is the one kept.
                if (offsetX != 0 || offsetY != 0) {
                    PopupWindowTools.movePopupWindow(popupWindow, offsetX - ((ScreenScale.getScreenWidth() - popupWindow.getContentView().getMeasuredWidth()) / 2), offsetY - (ScreenScale.getScreenHeight() - popupWindow.getContentView().getMeasuredHeight()) / 2);
                }
            }
            popupWindow.setTouchable(true);
        }
        popupWindow.update();
    }

    /**
     * Expects "quesID", "options" and "rightOptions". A missing key throws before the views are
     * switched, but the isQuery count request still runs. Roles 2, 98 and 6 get the answering view
     * with one button per option. Every other role gets the statistics view and its timer, started
     * from now.
     */
    public void setStartData(JSONObject object, long now, boolean isQuery) {
        if (object == null) {
            return;
        }
        try {
            quesID = object.getString("quesID");
            answerStatisticsView.setQuestionId(quesID);
            publishAnswerView.setQuestionId(quesID);
            JSONArray options = object.getJSONArray("options");
            rightOptions = object.getJSONArray("rightOptions");
            int role = TKRoomManager.getInstance().getMySelf().getRole();
            if (role != 2 && role != 98 && role != 6 ) {
                publishAnswerView.setVisibility(View.GONE);
                answerStatisticsView.setVisibility(View.VISIBLE);
                answerStatisticsView.setAnswerCount(options.length());
                answerStatisticsView.setRightOptions(rightOptions);
                answerStatisticsView.answerCount();
                answerStatisticsView.initAnswerNumber();
                if (role != 2 && role != 98) {
                    answerStatisticsView.startTime(now);
                }
            } else {
                if (options.length() > 0 && publishAnswerView != null) {
                    publishAnswerView.initData(true, options.length());
                }
                answerStatisticsView.setVisibility(View.GONE);
                answerStatisticsView.clear();
                publishAnswerView.setRightAnswerSize(rightOptions.length());
                publishAnswerView.setVisibility(View.VISIBLE);
                publishAnswerView.setAnswerList(answerList);
                publishAnswerView.studentStartAnswer();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isQuery) {
            answerStatisticsView.getCount();
        }
    }

    /**
     * With isInit, the option buttons are rebuilt from the length of state.result before the
     * end-of-answer screen is shown. A missing "quesID" throws and leaves the UI as it was.
     */
    public void setEndData(JSONObject result, boolean isInit) {
        if (result != null) {
            try {
                // A missing "state" gives null here, and then optionArray is null as well.
                JSONObject state = result.optJSONObject("state");
                JSONArray optionArray = state != null ? state.optJSONArray("result") : null;
                quesID = result.getString("quesID");
                answerStatisticsView.setQuestionId(quesID);
                publishAnswerView.setQuestionId(quesID);
                if (isInit) {
                    if (publishAnswerView != null && optionArray != null) {
                        publishAnswerView.initData(true, optionArray.length());
                    }
                }
                setEndAnswerUi(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ending always switches to the statistics view. A JSONException from answerEnd is passed to
     * the caller before the switch happens.
     */
    public void setEndAnswerUi(JSONObject object) throws JSONException {
        answerStatisticsView.answerEnd(object);
        publishAnswerView.setVisibility(View.GONE);
        answerStatisticsView.setVisibility(View.VISIBLE);
    }

    public void publishResultOperation(boolean isShow) {
        answerStatisticsView.publishResultOperation(isShow);

    }

    /**
     * mRootView and isShow are recorded before the already-showing check, so
     * setVisibility(View.VISIBLE) can show the popup again later.
     */
    public void showPopupWindow(View rootView) {
        mRootView = rootView;
        isShow = true;
        if (contentView == null) {
            initPopupWindow();
        }
        if (popupWindow.isShowing()) {
            return;
        }

        // Only role 0 keeps the close button.
        if (TKRoomManager.getInstance().getMySelf().getRole() != 0) {
            close.setVisibility(View.GONE);
        }
        if (showingPopupWindowInterface != null) {
            showingPopupWindowInterface.popupWindowShowing(1);
        }

        movePopupwindowTouchListener.setView(rootView.getRootView());
        if (mActivity != null && !mActivity.isFinishing()) {
            // An offset of 0 means the popup is centred. Otherwise the stored screen position is
            // converted to a centre-relative offset. Showing is skipped while the activity is
            // finishing.
            popupWindow.showAtLocation(rootView.getRootView(), Gravity.CENTER,
                    offsetX == 0 ? 0 : offsetX - ((ScreenScale.getScreenWidth() - popupWindow.getContentView().getMeasuredWidth()) / 2),
                    offsetY == 0 ? 0 : offsetY - ((ScreenScale.getScreenHeight() - popupWindow.getContentView().getMeasuredHeight()) / 2));
        }
        // The popup is hidden straight after showing in certain layouts. Room type 0 hides it at
        // layoutState 3, types 4 and 7 never hide it, and other types hide it at layoutState above
        // 1 except 5 and 6. Because isShow stays true, setVisibility(View.VISIBLE) brings it back.
        if (RoomInfo.getInstance().getRoomType() == 0) {
        	if (LayoutPopupWindow.getInstance().layoutState == 3) {
				setVisibility(View.GONE);
			}
		}else{
        	if (RoomInfo.getInstance().getRoomType()==4 || RoomInfo.getInstance().getRoomType()==7) {

			}else{
				if (LayoutPopupWindow.getInstance().layoutState>1&&LayoutPopupWindow.getInstance().layoutState!=5&&LayoutPopupWindow.getInstance().layoutState!=6) {
					setVisibility(View.GONE);
				}
			}
		}
        
        
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * The views are reset only when the popup was actually showing. The minimized entry is removed
     * in every case.
     */
    public void dismiss() {
        isShow = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            clear();
            popupWindow.dismiss();
        }
        MinimizeToolsPopupWindow.getInstance().removeMinimizeTool(ToolsMinimizeType.answer);
    }

    @Override
    public void onClick(View v) {
        // Role -1 cannot close the panel.
        if (TKRoomManager.getInstance().getMySelf().getRole() == -1) {
            return;
        }
        if (v.getId() == R.id.tools_img_close) {
            closeAnswerPopup();
        }
    }

    /**
     * The popup is always closed locally. Room messages are deleted only during class and only by
     * role 0, so the question and its published result are removed for the other participants too.
     */
    public void closeAnswerPopup() {
        dismiss();
        if (!RoomSession.isClassBegin) {
            return;
        }
        if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {

            String serial = TKRoomManager.getInstance().getRoomProperties()
                    .optString("serial");
            Map<String, Object> data = new HashMap<String, Object>();
            TKRoomManager.getInstance().delMsg("Question",
                    "Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToExauditor(),
                    data);
            TKRoomManager.getInstance().delMsg("PublishResult",
                    "PublishResult",
                    RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");

        }
    }

    /**
     * Returns to the answering view, which is the state a new question starts from.
     */
    public void clear() {
        publishAnswerView.clear();
        answerStatisticsView.clear();
        publishAnswerView.setVisibility(View.VISIBLE);
        answerStatisticsView.setVisibility(View.GONE);
    }

    @Override
    public void endAnswerCallBack() {

    }

    /**
     * Consumes every event it receives. Dragging is handled by the move listener set on
     * contentView.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }


    public void setQuestionCount(JSONObject object) {
        try {
            if (object != null) {
                answerStatisticsView.setQuestionCount(object, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is stored so that setVisibility can apply it again after the popup is hidden
     * and shown.
     */
    public void movePopupWindow(View view, double x, double y, boolean isHaiping) {
        mRootView = view;
        moveX = x;
        movieY = y;
        this.isHaiping = isHaiping;
        PopupWindowTools.movePopupWindow(popupWindow, view, x, y, isHaiping);
    }

    /**
     * 当前放大的popupwindow回调
     */
    public void setShowingPopupWindowInterface(ShowingPopupWindowInterface showingPopupWindowInterface) {
        this.showingPopupWindowInterface = showingPopupWindowInterface;
    }


    public void setPlayBackSeekPopupWindow(PlayBackSeekPopupWindow playBackSeekPopupWindow) {
        answerStatisticsView.setPlayBackSeekPopupWindow(playBackSeekPopupWindow);
    }

    /**
     * Called by the drag listener with the popup's new position. It is read by showPopupWindow and
     * setVisibility.
     */
    @Override
    public void onMove(int x, int y) {
        offsetX = x;
        offsetY = y;
    }


    public void setStuCommit(JSONObject object) {
        answerStatisticsView.setStuCommit(object);
    }

    /**
     * Minimizing shrinks the popup to 1x1 instead of dismissing it, so its state survives.
     * Restoring uses the size saved by the last minimize.
     */
    public void doMinimizeEvent(boolean minimize) {
        if (popupWindow == null) return;
        if (minimize) {
            saveWidth = contentView.getWidth();
            saveHeight = contentView.getHeight();
            popupWindow.update(1, 1);
            MinimizeToolsPopupWindow.getInstance().addMinimizeTool(mActivity, ToolsMinimizeType.answer, null, true);
        } else {
            popupWindow.update(saveWidth, saveHeight);
        }
    }
}
