/*
 * Backs a live-room question-and-answer list. While attached, it listens on the notification
 * center and runs each notification on the UI thread. Question signals are parsed from JSON and
 * handed to abstract setters that subclasses implement. onCreateView inflates the layout once and
 * returns the same view on later calls, after detaching it from any old parent. onViewCreated then
 * calls initView, initData and initListener in that order. Messages named questionAnswer are
 * routed by their type field to setAllData, setAnswerData, setPublishData or setUnPublishData.
 * User property updates that carry disableQuestion reach setDisableQuestion only when they concern
 * the local user.
 */
package com.zalnotra.ui.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.talmeno.http.HttpHelp;
import com.talmeno.utils.NotificationCenter;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.live.model.TKLiveAnswerModel;
import com.zalnotra.ui.live.model.TKQADataModel;
import com.zalnotra.utils.TKJsonUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TKBaseQAFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate{

    /**
     * Bundle key under which a subclass factory stores the list type string.
     */
    protected static final String KEY_ARG_PARAM = "key_arg_param";

    /**
     * List-type values compared with the argument stored under KEY_ARG_PARAM; subclasses choose
     * which signals and widgets apply from them.
     */
    public static final String TYPE_MY_QUESTION = "type_my_question";
    public static final String TYPE_PUBLISHED_QUESTION = "type_published_question";
    public static final String TYPE_ALL_QUESTION = "type_all_question";

    protected Context mContext;
    /**
     * Root view kept across view re-creations, so onCreateView hands back the same view instead of
     * inflating again.
     */
    protected View mView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 11: remote message, 7: user property changed
        NotificationCenter.getInstance().addObserver(this, 11);
        NotificationCenter.getInstance().addObserver(this, 7);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes both subscriptions made in onAttach; didReceivedNotification calls getActivity,
        // so it must not run once the fragment has no activity.
        NotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (mView == null){
            // Inflated with attachToRoot false because the fragment manager adds the returned view
            // to the container itself.
            mView = inflater.inflate(getLayoutId(), container, false);
        } else {
            // A reused view may still sit in the container of a previous view; a view can have
            // only one parent, so it has to be removed before it is added again.
            ViewParent parent = mView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses rely on this order: initView finds views and builds the adapter that the
        // initData results and initListener handlers then use.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpHelp.getInstance().cancel();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once here; subclasses use it for toasts, inflaters and broadcasts, so it is null
        // until onCreate has run.
        mContext = getActivity();
    }



    protected abstract int getLayoutId();
    protected abstract void initView();
    public abstract void initData();
    protected abstract void initListener();

    protected abstract void setAnswerData(String questionId, TKLiveAnswerModel data);
    protected abstract void setAllData(TKQADataModel Modeldata);
    protected abstract void setPublishData(String questionId, TKQADataModel Modeldata);
    protected abstract void setUnPublishData(String questionId, TKQADataModel Modeldata);
    protected abstract void setDisableQuestion(boolean disable);

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // Arguments are read by position and cast without checks, so each notification id must
        // carry the argument layout its case expects.
        if (args == null) {
            return;
        }
        // Work is posted to the activity's UI thread because the subclass setters change views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case 7:{
                        RoomUser u = (RoomUser) args[0];
                        Map<String, Object> map = (Map) args[1];
                        String name = (String) args[2];
                        onUserPropertyChanged(u,map,name);
                        break;
                    }
                    case 11:{
                        // Positions are message id, message name, time, payload, a flag and an
                        // extension string; the name picks the handler in onRemotePubMsg.
                        String id = (String) args[0];
                        String ts = (String) args[1];
                        long time = (Long) args[2];
                        Object msg = args[3];
                        boolean isdel = (Boolean) args[4];
                        String extensionMsg = (String) args[5];
                        onRemotePubMsg(id, ts, time, msg, isdel, extensionMsg);
                        break;
                    }
                }
            }
        });
    }

    private void onUserPropertyChanged(RoomUser user, Map<String, Object> map, String extensionMsg){
        // Only updates that contain the disableQuestion key matter; all other property changes are
        // ignored.
        if (map.containsKey("disableQuestion")) {
            boolean question = Tools.isTure(map.get("disableQuestion"));
            // Users with role 0 or 1 are never affected by this flag, even when the update names
            // them.
            if(user.getRole() == 0 || user.getRole() == 1){
                return;
            }
            // The flag reaches the list only when the changed user is the local user, matched by
            // peer id.
            if (TKRoomManager.getInstance().getMySelf().getPeerId().equals(user.getPeerId()) ){
                setDisableQuestion(question);
            }
        }
    }

    private void onRemotePubMsg (String pubMsgID, String pubMsgName, final long fromID,
          Object data, final boolean isHistory,
          String editTextStr){
        // The payload becomes a JSON string: strings pass through, maps are serialised, and null
        // or any other type leaves msg null, which acceptSignalingQA drops.
        String msg = null;
        if (data != null) {
            if (data instanceof String) {
                msg = (String) data;
            } else if (data instanceof Map) {
                msg = new JSONObject((Map) data).toString();
            }
        }
        // pubMsgName must not be null, because a switch on a null String throws; only
        // questionAnswer messages are handled.
        switch (pubMsgName) {
            case "questionAnswer":{
                acceptSignalingQA(msg);
                break;
            }
            default:{
                break;
            }
        }
    }

    private void acceptSignalingQA(String msg){
        JSONObject jsonObject;
        try {
            // A null msg is dropped here; a malformed msg ends up in the catch below, and the signal is dropped.
            if (msg == null) {
                return;
            }
            jsonObject = new JSONObject(msg);
            // A missing type leaves a value that matches no case below, so nothing is dispatched.
            String type = "";
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }
            String questionId = "";
            if (jsonObject.has("questionId")){
                questionId = jsonObject.getString("questionId");
            }
            JSONObject subMsg = null;
            if (jsonObject.has("data")) {
                subMsg = jsonObject.getJSONObject("data");
            }
            // Signals without a data object are dropped here, so no setter is called without a
            // data body.
            if(subMsg == null){
                return;
            }
            switch (type) {
                case "question": //我提问
                    // New questions are passed on only when the local user's role is 4; other
                    // roles ignore them.
                    if (TKRoomManager.getInstance().getMySelf().getRole() == 4) {
                        setAllData(TKJsonUtil.jsonToBean(subMsg.toString(), TKQADataModel.class));
                    }
                    break;
                case "answer": //答疑
                    // Each branch turns the data object back into text and maps it to a model with
                    // TKJsonUtil; questionId comes from the outer message, not from data.
                    TKLiveAnswerModel answer = TKJsonUtil.jsonToBean(subMsg.toString(),TKLiveAnswerModel.class);
                    setAnswerData(questionId, answer);
                    break;
                case "publish": //发布
                    TKQADataModel published = TKJsonUtil.jsonToBean(subMsg.toString(),TKQADataModel.class);
                    setPublishData(questionId, published);

                    break;
                case "unPublish": //取消发布
                    TKQADataModel unpublished = TKJsonUtil.jsonToBean(subMsg.toString(),TKQADataModel.class);
                    setUnPublishData(questionId, unpublished);
                    break;
                default: break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
