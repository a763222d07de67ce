/*
 * Shows a draggable floating panel that hosts a web-based collaborative editor and keeps it in
 * step with the room. Remote room messages arrive through NotificationCenter, are moved onto the
 * UI thread, and are routed by name to onRemotePubMsg or onRemoteDelMsg. A "CoopEditor" publish
 * shows the panel and its delete dismisses it. Local actions such as full screen and language
 * choice are applied to the panel and then broadcast with pubMsg or delMsg. Every instruction for
 * the page is wrapped by nativeToJavaScriptAction, which sends it at once if the editor is ready
 * or queues it until loadUrlReady replays the queue. setRootView must supply the containers before
 * the panel can appear, and onDestroy undoes the observer registration made in the constructor.
 */
package com.zalnotra.ui.synchronousediting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.NotificationCenter;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.Tools;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own touch listener for dragging and title double-taps, as the language popup's
 * listener, as a notification observer and as the web view's page-load callback.
 */
public class TKSyncEditView implements View.OnTouchListener, LanguageOptionPopupWindow.PopupWindowListener,
        NotificationCenter.NotificationCenterDelegate, TKSyncEditWebView.WebViewLoadUrlCallBack {
    private Context mContext;
    private View contentView;
    private RelativeLayout rootLayout;
    private View wbContainer;
    /**
     * Shared by every placement method and by dragging; setLayoutParams assumes one of
     * addViewForRootContainer, recoveryNotFullState or centerViewForWebContainer has already
     * assigned it.
     */
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Pixel size of the panel, set either from fixed dp sizes or from the web container's height
     * in full screen.
     */
    int contentViewWidth;
    int contentViewHeight;
    private String TAG = TKSyncEditView.class.getSimpleName();
    private TKSyncEditWebView webView;
    LanguageOptionPopupWindow languageOptionPopupWindow;
    private TextView tvLanguageSelect;
    /**
     * Current editor language; dismiss restores this default.
     */
    private String languageString = "Textile";
    private boolean isFullScreen = false;
    /**
     * True between a remote "CoopEditor" publish and its delete; gates setRootView, setVisibility
     * and setLocalWebFullScreen.
     */
    private boolean isAddCoopEditor = false;
    private boolean isCanDraw = false;
    /**
     * While set by a remote "CoopEditor_noSyncScroll", local language changes reach the local
     * editor but are not broadcast.
     */
    private boolean isNoSyncScroll = false;
    /**
     * Inset kept from the root layout's edges while dragging; 0 lets the panel touch the edges.
     */
    int margin = 0;
    // 初始的x轴坐标
    private int tempRawX = 0;
    // 初始的y轴坐标
    private int tempRawY = 0;
    /**
     * Envelopes built before the web editor was ready, replayed in insertion order by
     * loadCachePubMsg.
     */
    ArrayList<JSONObject> cachePubMsgList = new ArrayList<>();
    private RoomUser user;
    /**
     * Last dragged margins, reapplied by recoveryNotFullState.
     */
    private int lastMoveLeft;
    private int lastMoveTop;
    private ImageView ivMinimize;
    private ImageView ivFullScreen;
    private TextView tvTitle;
    /**
     * Time of the previous qualifying title tap; a second tap within MAX_LONG_PRESS_TIME
     * milliseconds counts as a double-tap.
     */
    private long mFirstClickTime;
    private int MAX_LONG_PRESS_TIME = 350;
    /**
     * Reused by isCanDoubleClick to avoid allocating a Rect on every touch-down.
     */
    private Rect doubleClickRect = null;

    public TKSyncEditView(Context context) {
        mContext = context;
        // Registers observers here, so onDestroy must be called to remove them.
        initData();
    }

    /**
     * If the editor became active before any container was set, showPopupWindow returned early,
     * and this is the call that finally shows it.
     */
    public void setRootView(View wbContainer, RelativeLayout rootLayout) {
        this.wbContainer = wbContainer;
        this.rootLayout = rootLayout;
        initCanDraw();
        TKLog.d(TAG, "setRootView  isAddCoopEditor=" + isAddCoopEditor);
        if (isAddCoopEditor) {
            showPopupWindow();
        }
    }

    /**
     * Does nothing until the editor is active and the panel has been inflated.
     */
    public void setVisibility(int i) {
        if (isAddCoopEditor && contentView != null) {
            contentView.setVisibility(i);
        }
    }

    public boolean isShow() {
        return isAddCoopEditor;
    }

    private void initCanDraw() {
        // A missing user or a missing "candraw" key both leave editing disabled.
        if (user != null && user.getProperties().containsKey("candraw")) {
            isCanDraw = Tools.isTure(user.getProperties().get("candraw"));
        } else {
            isCanDraw = false;
        }
    }

    /**
     * Tablets get a larger panel; the same width-to-height ratios are reused by
     * centerViewForWebContainer.
     */
    private void initPopupWindowSize() {
        if (Tools.isPad(mContext)) {
            contentViewWidth = KeyBoardUtil.dp2px(mContext, 517.0F);
            contentViewHeight = KeyBoardUtil.dp2px(mContext, 368.0F);
        } else {
            contentViewWidth = KeyBoardUtil.dp2px(mContext, 380.0F);
            contentViewHeight = KeyBoardUtil.dp2px(mContext, 291.0F);
        }
    }

    /**
     * Windowed layout: resizes the panel and centers it in rootLayout.
     */
    public void addViewForRootContainer() {
        if (rootLayout == null) return;
        if (contentView == null) return;
        initPopupWindowSize();
        layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
        } else {
            layoutParams.width = contentViewWidth;
            layoutParams.height = contentViewHeight;
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Detaching first avoids adding a view that still has a parent, which addView rejects, and
        // makes the new params take effect.
        if (contentView.getParent() != null) rootLayout.removeView(contentView);
        rootLayout.addView(contentView, layoutParams);


    }

    /**
     * Same sizing as addViewForRootContainer, but places the panel at the last dragged position
     * instead of centering it.
     */
    public void recoveryNotFullState() {
        if (rootLayout == null) return;
        if (contentView == null) return;
        initPopupWindowSize();
        layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
        } else {
            layoutParams.width = contentViewWidth;
            layoutParams.height = contentViewHeight;
        }
        layoutParams.topMargin = lastMoveTop;
        layoutParams.leftMargin = lastMoveLeft;
        if (contentView.getParent() != null) rootLayout.removeView(contentView);
        rootLayout.addView(contentView, layoutParams);
    }

    /**
     * Full-screen layout: matches the web container's height and derives the width from the fixed
     * ratio. For example, on a phone a height of 600 gives 600 * 380 / 291 = 783 after integer
     * division.
     */
    public void centerViewForWebContainer() {
        if (rootLayout == null) return;
        if (contentView == null) return;
        contentViewHeight = wbContainer.getHeight();
        if (Tools.isPad(mContext)) {
            contentViewWidth = contentViewHeight * 517 / 368;
        } else {
            contentViewWidth = contentViewHeight * 380 / 291;
        }
        layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
        }
        layoutParams.width = contentViewWidth;
        layoutParams.height = contentViewHeight;
        // Without removing the centering rule, RelativeLayout would center the panel and the
        // margins below would have no effect.
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        int[] rootLocation = new int[2];
        wbContainer.getLocationOnScreen(rootLocation);
        int rootX = rootLocation[0];
        int rootY = rootLocation[1];
        // Centers horizontally over the container's screen position and clamps the spare space at
        // 0. For example, a container at x 100 that is 1000 wide with a 783-wide panel gives 100 +
        // 108 = 208.
        int x = rootX + Math.max((wbContainer.getMeasuredWidth() - contentViewWidth) / 2, 0);
        int y = rootY + Math.max((wbContainer.getMeasuredHeight() - contentViewHeight) / 2, 0);
        layoutParams.topMargin = y;
        layoutParams.leftMargin = x;
        if (contentView.getParent() != null) rootLayout.removeView(contentView);
        rootLayout.addView(contentView, layoutParams);
    }

    /**
     * The first call inflates the panel and binds its views, and initView already applies the
     * permission state. Later calls reload the page and reapply that state. Both paths then place
     * the panel according to isFullScreen.
     */
    public void showPopupWindow() {
        TKLog.d(TAG, "showPopupWindow  height=" + contentViewHeight);
        if (wbContainer == null) return;

        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.tk_dialog_sync_edit, null);
            contentView.setOnTouchListener(this);
            initView();
        } else {
            if (webView != null) webView.LoadWebUrl();
            doCanDraw();
        }

        // Refreshes the label because dismiss may have reset languageString since the view was
        // bound.
        if (!TextUtils.isEmpty(languageString)) tvLanguageSelect.setText(languageString);

        if (isFullScreen) {
            centerViewForWebContainer();
        } else {
            addViewForRootContainer();
        }
    }

    /**
     * Binds the panel's views and click handlers. The language and full-screen buttons do nothing
     * for a role of -1.
     */
    private void initView() {
        webView = contentView.findViewById(R.id.web_view_sync_edit);
        webView.setCallBack(this);
        tvLanguageSelect = contentView.findViewById(R.id.tv_language_select);
        if (!TextUtils.isEmpty(languageString)) tvLanguageSelect.setText(languageString);
        tvLanguageSelect.setOnClickListener(v -> {
            if (TKRoomManager.getInstance().getMySelf().getRole() == -1) return;
            // The popup is created once and reused; its callbacks come back to onSelectLanguage
            // and onDisMiss.
            if (languageOptionPopupWindow == null) {
                languageOptionPopupWindow = new LanguageOptionPopupWindow(mContext);
                languageOptionPopupWindow.setListener(TKSyncEditView.this);
            }
            languageOptionPopupWindow.showPop(v, languageString);
            // Shows the up arrow while the popup is open; onDisMiss puts the down arrow back.
            tvLanguageSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    mContext.getDrawable(R.drawable.tk_img_up), null);
        });

        tvTitle = contentView.findViewById(R.id.tv_title);

        ivFullScreen = contentView.findViewById(R.id.iv_full_screen);
        ivFullScreen.setOnClickListener(v -> {
            if (TKRoomManager.getInstance().getMySelf().getRole() == -1) return;
            clickFullScreen();
        });

        ivMinimize = contentView.findViewById(R.id.tk_iv_minimize);
        ivMinimize.setOnClickListener((v -> {
            // Hides the panel and registers it with the minimize tool window.
            doMinimizeEvent(true);
        }));

        doCanDraw();
    }

    /**
     * Only users who can edit may toggle. The panel is relaid out first, then the change is
     * broadcast: entering full screen publishes "CoopEditor_fullScreen" with an empty body and
     * leaving deletes it, which peers handle in onRemotePubMsg and onRemoteDelMsg.
     */
    private void clickFullScreen() {
        if (!isCanDraw) return;
        isFullScreen = !isFullScreen;
        changeFullScreen();
        setPropertyCanDraw(isCanDraw);

        JSONObject jsonObject = new JSONObject();
        if (isFullScreen) {
            TKRoomManager.getInstance().pubMsg("CoopEditor_fullScreen",
                    "CoopEditor_fullScreen",
                    RoomPubMsgToIdUtil.getInstance().getToExauditorAddSender(),
                    jsonObject, true, "CoopEditor", null);
        } else {
            TKRoomManager.getInstance().delMsg("CoopEditor_fullScreen",
                    "CoopEditor_fullScreen",
                    RoomPubMsgToIdUtil.getInstance().getToExauditorAddSender(),
                    jsonObject);
        }
    }

    /**
     * Reapplies the full-screen layout when the editor is active, inflated and in full screen.
     * centerViewForWebContainer is posted to run 100 ms later, so it reads the web container's
     * size at that time rather than immediately.
     */
    public void setLocalWebFullScreen() {
        if (isAddCoopEditor) {
            if (contentView != null) {
                if (isFullScreen) {
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            centerViewForWebContainer();
                        }
                    }, 100);
                }
            }
        }
    }

    private void changeFullScreen() {
        if (ivFullScreen != null) {
            // The icon shows the action a tap would take: the restore icon while in full screen,
            // the expand icon otherwise.
            if (isFullScreen) {
                ivFullScreen.setImageResource(R.drawable.tk_img_edit_default_screen);
            } else {
                ivFullScreen.setImageResource(R.drawable.tk_img_edit_full_screen);
            }
        }
        if (isFullScreen) {
            centerViewForWebContainer();
        } else {
            // Leaving full screen re-centers the panel instead of returning it to its last dragged
            // position.
            addViewForRootContainer();
        }
    }

    /**
     * Caches the current user for initCanDraw and subscribes to notification ids 103, 24 and 1,
     * which didReceivedNotification handles.
     */
    private void initData() {
        user = TKRoomManager.getInstance().getMySelf();
        NotificationCenter.getInstance().addObserver(this, 103);
        NotificationCenter.getInstance().addObserver(this, 24);
        NotificationCenter.getInstance().addObserver(this, 1);
    }

    /**
     * Applies the editing permission to the header controls and informs the page through
     * "CoopEditor_canDraw". Whenever contentView is set, initView has already run, so the bound
     * views are non-null here.
     */
    private void doCanDraw() {
        if (contentView == null) return;
        if (isCanDraw) {
            tvLanguageSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    mContext.getDrawable(R.drawable.tk_img_down), null);
            tvLanguageSelect.setTextColor(mContext.getColor(R.color.white));
            tvTitle.setText(mContext.getString(R.string.tk_synchronous_collaborative) + "-" + mContext.getString(R.string.tk_editable));
            tvLanguageSelect.setClickable(true);
            ivFullScreen.setClickable(true);
            ivFullScreen.setVisibility(View.VISIBLE);
            if (isFullScreen) {
                ivFullScreen.setImageResource(R.drawable.tk_img_edit_default_screen);
            } else {
                ivFullScreen.setImageResource(R.drawable.tk_img_edit_full_screen);
            }
            // Gives the web view focus so an editor with permission can type without tapping
            // first.
            webView.requestFocus();
        } else {
            tvLanguageSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    mContext.getDrawable(R.drawable.tk_img_down_unable), null);
            tvLanguageSelect.setClickable(false);
            tvLanguageSelect.setTextColor(mContext.getColor(R.color.color_white_33));
            tvTitle.setText(mContext.getString(R.string.tk_synchronous_collaborative));
            ivFullScreen.setClickable(false);
            ivFullScreen.setVisibility(View.GONE);
        }
        // If the page is not ready yet, this lands in cachePubMsgList like any other instruction.
        nativeToJavaScriptAction("CoopEditor_canDraw", isCanDraw);
    }

    public void setPropertyCanDraw(boolean isCanDraw) {
        // An unchanged value returns early. A new value is stored even before inflation, so the
        // next showPopupWindow picks it up.
        if (this.isCanDraw == isCanDraw) return;
        this.isCanDraw = isCanDraw;
        if (contentView == null) return;
        doCanDraw();
    }


    /**
     * Updates the label and the local editor, then broadcasts unless scroll sync is suppressed.
     */
    @Override
    public void onSelectLanguage(String lang, int chooseId) {
        languageString = lang;
        tvLanguageSelect.setText(languageString);
        JSONObject jsonObject = new JSONObject();
        try {
            // If this put throws, both the editor update and the broadcast are skipped, but the
            // label has already changed.
            jsonObject.put("lang", lang);
            nativeToJavaScriptAction("CoopEditor_changeLang", languageString);
            if (!isNoSyncScroll) {
                TKRoomManager.getInstance().pubMsg("CoopEditor_changeLang",
                        "CoopEditor_changeLang",
                        RoomPubMsgToIdUtil.getInstance().getToExauditorAddSender(),
                        jsonObject, true, "CoopEditor", null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisMiss() {
        // Restores the closed-state arrow that matches the current permission.
        if (isCanDraw) {
            tvLanguageSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    mContext.getDrawable(R.drawable.tk_img_down), null);
        } else {
            tvLanguageSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    mContext.getDrawable(R.drawable.tk_img_down_unable), null);
        }
    }


    /**
     * Resets the web view, drops queued instructions, restores the default language and windowed
     * mode, detaches the panel and removes its minimize entry. It leaves isAddCoopEditor alone;
     * onRemoteDelMsg clears that flag before calling.
     */
    public void dismiss() {
        if (webView != null) {
            webView.reset();
        }
        cachePubMsgList.clear();
        languageString = "Textile";
        isFullScreen = false;
        if (contentView != null && rootLayout != null && (contentView.getParent() != null)) {
            rootLayout.removeView(contentView);
        }
        MinimizeToolsPopupWindow.getInstance().removeMinimizeTool(ToolsMinimizeType.synchronous_edit);
    }

    /**
     * Removes the three observers that initData registered.
     */
    public void onDestroy() {
        if (webView != null) {
            webView.onDestroy();
        }
        NotificationCenter.getInstance().removeObserver(this, 103);
        NotificationCenter.getInstance().removeObserver(this, 24);
        NotificationCenter.getInstance().removeObserver(this, 1);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Handling is moved onto the UI thread through the Activity, so mContext must be an
        // Activity for the cast to succeed.
        if (args == null) return;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case 103:
                        // remote cooperative-editor message
                        boolean isPub = (boolean) args[0];
                        String msgId = (String) args[1];
                        String msgName = (String) args[2];
                        long ts = (long) args[3];
                        Object data = args[4];
                        boolean inList = (boolean) args[5];
                        String fromId = (String) args[6];
                        String toId = (String) args[7];
                        String associatedId = (String) args[8];
                        JSONObject associatedMsg = (JSONObject) args[9];
                        onRemoteMsg(isPub, msgId, msgName, ts, data, inList, fromId, toId, associatedId, associatedMsg);
                        break;
                    case 24:
                        // editing permission withdrawn
                        isCanDraw = false;
                        doCanDraw();
                        break;
                    case 1:
                        // user properties changed, re-read the "candraw" flag
                        initCanDraw();
                        doCanDraw();
                        break;
                }
            }
        });
    }

    /**
     * Routes a room message by whether it was published or deleted.
     */
    private void onRemoteMsg(boolean isPubMsg, String id, String name, long ts, Object data,
                             boolean inList, String fromID, String toID, String associatedMsgID, JSONObject associatedMsg) {
        if (isPubMsg) {
            onRemotePubMsg(id, name, ts, data, inList, fromID, toID, associatedMsgID, associatedMsg);
        } else {
            onRemoteDelMsg(id, name, ts, data, inList, fromID, toID, associatedMsgID, associatedMsg);
        }
    }

    /**
     * "CoopEditor" activates and shows the panel; the other names are applied locally and
     * forwarded to the page through nativeToJavaScriptAction.
     */
    private void onRemotePubMsg(String pubMsgID, String name, long ts, Object data,
                                boolean inList, String fromID, String toID, String associatedMsgID, JSONObject associatedMsg) {
        TKLog.d(TAG, "onRemotePubMsg: name=" + name + " data=" + data);
        switch (name) {
            case "CoopEditor":
                isAddCoopEditor = true;
                showPopupWindow();
                break;
            case "CoopEditor_message":
                // 发送一些消息数据给Editor
                // 接收json 数据给前端
                nativeToJavaScriptAction(name, data);
                break;

            case "CoopEditor_scroll":
                // Passes the room's inList flag through as the envelope's "inList" value.
                nativeToJavaScriptAction(name, data, inList);
                break;

            case "CoopEditor_noSyncScroll":
                // 是否需要同步用户滚动事件
                isNoSyncScroll = true;
                nativeToJavaScriptAction(name, true);
                break;

            case "CoopEditor_changeLang":
                // 改变语言
                try {
                    // The body may arrive as a HashMap or as a JSON string. If parsing the string
                    // fails, the exception is logged and the previous language stays in both the
                    // label and the editor.
                    if (data instanceof HashMap) {
                        languageString = (String) ((HashMap) data).get("lang");
                    } else {
                        JSONObject jsonObject = new JSONObject((String) data);
                        languageString = jsonObject.getString("lang");
                    }
                    if (tvLanguageSelect != null) tvLanguageSelect.setText(languageString);
                    nativeToJavaScriptAction(name, languageString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "CoopEditor_fullScreen":
                // Sets full screen unconditionally rather than toggling, so a repeated publish
                // keeps the panel in full screen.
                isFullScreen = true;
                changeFullScreen();
                nativeToJavaScriptAction(name, data);
                break;

        }
    }

    /**
     * Undoes the matching publish: "CoopEditor" deactivates and dismisses the panel, and the other
     * names restore the default state locally and in the page.
     */
    private void onRemoteDelMsg(String pubMsgID, String name, long ts, Object data,
                                boolean inList, String fromID, String toID, String associatedMsgID, JSONObject associatedMsg) {
        TKLog.d(TAG, "onRemoteDelMsg:" + name);
        switch (name) {
            case "CoopEditor":
                isAddCoopEditor = false;
                dismiss();
                break;
            case "CoopEditor_noSyncScroll":
                isNoSyncScroll = false;
                nativeToJavaScriptAction(name, false);
                break;
            case "CoopEditor_fullScreen":
                isFullScreen = false;
                changeFullScreen();
                nativeToJavaScriptAction(name, data);
                break;

        }
    }

    /**
     * Sends without the cached flag, so "inList" is false.
     */
    public void nativeToJavaScriptAction(String type, Object data) {
        nativeToJavaScriptAction(type, data, false);
    }

    /**
     * Builds an envelope of the form {"jsonData":{"type":...,"data":...},"inList":cached}. For
     * example, ("CoopEditor_canDraw", true, false) gives
     * {"jsonData":{"type":"CoopEditor_canDraw","data":true},"inList":false}. A null data omits the
     * "data" key.
     */
    public void nativeToJavaScriptAction(String type, Object data, boolean cached) {
        JSONObject finalObject = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            if (data != null) {
                if (data instanceof ArrayList) {
                    object.put("data", new JSONArray((ArrayList) data));
                } else if (data instanceof String) {
                    // A string is tried as a JSON object first, then as a JSON array, and is
                    // otherwise passed through as plain text, so JSON strings reach the page as
                    // structured data.
                    if (isJsonString((String) data)) {
                        object.put("data", new JSONObject((String) data));
                    } else if (isJsonArray((String) data)) {
                        object.put("data", new JSONArray((String) data));
                    } else {
                        object.put("data", (String) data);
                    }
                } else if (data instanceof Boolean) {
                    object.put("data", (boolean) data);
                } else if (data instanceof HashMap) {
                    object.put("data", new JSONObject((HashMap) data));
                } else {
                    object.put("data", data);
                }
            }

            finalObject.put("jsonData", object).put("inList", cached);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends at once when the editor reports it is ready; otherwise queues the envelope for
        // loadCachePubMsg.
        if (webView != null && webView.isJsEditorReady()) {
            webView.nativeToJavaScriptAction(finalObject);
        } else {
            cachePubMsgList.add(finalObject);
        }
    }


    /**
     * Returns true only when org.json accepts the text as an object; null or empty text returns
     * false without parsing.
     */
    public boolean isJsonString(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        try {
            new JSONObject(jsonStr);
            return true;
        } catch (JsonSyntaxException jse) {
            return false;
        } catch (JsonParseException jpe) {
            return false;
        } catch (JSONException e) {
            return false;
        }

    }

    /**
     * Same test as isJsonString, for a JSON array.
     */
    public boolean isJsonArray(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        try {
            new JSONArray(jsonStr);
            return true;
        } catch (JsonSyntaxException jse) {
            return false;
        } catch (JsonParseException jpe) {
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Touch-down records the raw screen point and checks for a double-tap on the title. Each move
     * shifts the panel by the change since the previous event and clamps it inside rootLayout.
     * Returning true consumes every touch that reaches the panel.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int maxWidth = rootLayout.getWidth();
        int maxHeight = rootLayout.getHeight();

        //获取移动时的X，Y坐标
        int moveX = (int) motionEvent.getRawX();
        int moveY = (int) motionEvent.getRawY();
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                tempRawX = (int) motionEvent.getRawX();
                tempRawY = (int) motionEvent.getRawY();
                doubleClick(tempRawX, tempRawY);
                break;
            case MotionEvent.ACTION_MOVE:
                //计算移动的距离
                int offX = moveX - tempRawX;
                int offY = moveY - tempRawY;
                //获取左、上坐标
                int left = contentView.getLeft();
                int top = contentView.getTop();
                int ltmpLeft = left + offX;
                int ltmpTop = top + offY;
                // Moving the reference point makes each move incremental; without it, offsets
                // would keep growing from the touch-down point.
                tempRawX = moveX;
                tempRawY = moveY;
                if (ltmpLeft <= margin) {
                    ltmpLeft = margin;
                }
                if (ltmpTop <= margin) {
                    ltmpTop = margin;
                }
                // The right and bottom clamps run after the left and top ones, so a panel larger
                // than the root ends up with a negative position. Example: left 100 plus offX 30
                // gives 130, and with a 400-wide panel in a 500-wide root, 130 + 400 >= 500 pulls
                // it back to 100.
                if (ltmpLeft + contentView.getWidth() >= maxWidth - margin) {
                    ltmpLeft = maxWidth - contentView.getWidth() - margin;
                }
                if (ltmpTop + contentView.getHeight() >= maxHeight - margin) {
                    ltmpTop = maxHeight - contentView.getHeight() - margin;
                }
                setLayoutParams(ltmpLeft, ltmpTop);
                break;
        }
        return true;
    }

    /**
     * Dragging is ignored in full screen and for a role of -1. Otherwise the position is stored
     * for recoveryNotFullState and applied as margins after the centering rule is removed.
     */
    private void setLayoutParams(int left, int top) {
        if (isFullScreen) return;

        if (TKRoomManager.getInstance().getMySelf().getRole() == -1) {
            return;
        }
        lastMoveLeft = left;
        lastMoveTop = top;

        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(left, top, 0, 0);
        contentView.setLayoutParams(layoutParams);
    }

    /**
     * Replays queued envelopes to the page in the order they were built.
     */
    public void loadCachePubMsg() {
        if (cachePubMsgList == null) return;
        if (cachePubMsgList.isEmpty()) return;

        for (JSONObject jsonObject : cachePubMsgList) {
            if (jsonObject != null) {
                webView.nativeToJavaScriptAction(jsonObject);
            }
        }
    }

    @Override
    public void loadUrlReady() {
        // Called by the web view once its page has loaded; this is where queued envelopes are
        // finally delivered.
        if (webView != null) loadCachePubMsg();
    }

    /**
     * Only touch-downs inside the title count. A second one within 350 ms of the previous one
     * toggles full screen; for example, taps at 1000 and 1200 ms differ by 200, which is within
     * the limit. Every qualifying tap then becomes the new reference time.
     */
    private void doubleClick(int moveX, int moveY) {
        if (TKRoomManager.getInstance().getMySelf().getRole() == -1) {
            return;
        }
        if (!isCanDoubleClick(moveX, moveY)) return;
        if (System.currentTimeMillis() - mFirstClickTime <= MAX_LONG_PRESS_TIME) {
            mFirstClickTime = 0;
            clickFullScreen();
        }
        mFirstClickTime = System.currentTimeMillis();
    }


    /**
     * getDrawingRect gives the title's bounds in its own coordinates. Moving them to its screen
     * location lets them be compared with raw event coordinates. For example, a title at screen
     * (300, 80) with bounds 0,0,200,40 becomes 300,80,500,120.
     */
    private boolean isCanDoubleClick(int moveX, int moveY) {
        if (doubleClickRect == null) {
            doubleClickRect = new Rect();
        }
        tvTitle.getDrawingRect(doubleClickRect);
        int[] location = new int[2];
        tvTitle.getLocationOnScreen(location);
        doubleClickRect.left = location[0];
        doubleClickRect.top = location[1];
        doubleClickRect.right = doubleClickRect.right + location[0];
        doubleClickRect.bottom = doubleClickRect.bottom + location[1];
        return doubleClickRect.contains(moveX, moveY);
    }

    /**
     * true hides the panel and adds it to the minimize tool window; false shows it again.
     */
    public void doMinimizeEvent(boolean isInit) {
        if (isInit) {
            setVisibility(View.GONE);
            MinimizeToolsPopupWindow.getInstance().addMinimizeTool((Activity) mContext, ToolsMinimizeType.synchronous_edit, null,
                    true);
        } else {
            setVisibility(View.VISIBLE);
        }
    }
}
