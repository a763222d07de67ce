/*
 * Builds group-discussion layouts for a classroom, broadcasts them, and applies them when they
 * arrive. getGroupList and getManualGroupList turn random or hand-made groupings into display
 * beans. getManualSendGroupMsgData flattens those beans into a per-user JSON message.
 * remoteGroupingPubMsg parses an incoming message and, depending on the local user's role, updates
 * title bars, popups, user properties and audio/video playback. All state is static and shared:
 * mSendGroupMsgDataBean and groupDetailsList hold the last parsed message, and teacherId,
 * teacherInGroupId and teacherViewOrDiscussioning hold the group a role-0 user is visiting. The
 * lookup methods read that state, so they only give group answers after remoteGroupingPubMsg has
 * stored a message and discussionOrView has set the visited group.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talmeno.common.RoomControler;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.entity.AddIntoGroupBean;
import com.zalnotra.entity.DiscussionOrViewBean;
import com.zalnotra.entity.ManualGroupingStudentBean;
import com.zalnotra.entity.ManualGroupingStudentDetailsBean;
import com.zalnotra.entity.RandomGroupingDetailsBean;
import com.zalnotra.entity.SendGroupMsgDataBean;
import com.zalnotra.entity.StratGroupingBean;
import com.zalnotra.entity.SynchronizeTeacherAVBean;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.groups.ManualGroupingDetailsPopupWindow;
import com.zalnotra.toolcase.groups.RandomGroupingDetailsPopupWindow;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.holder.TKBaseRootHolder;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.google.gson.Gson;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerObserver;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class StartGroupingDataUtil {
    /**
     * Last parsed group message, stored by remoteGroupingPubMsg and set to null by
     * delGroupingPubMsg. Each of its entries is one user together with a group list whose first
     * element is that user's group id, and the lookups below scan these entries in order.
     */
    public static SendGroupMsgDataBean mSendGroupMsgDataBean;

    private static boolean synchronizeState;
    /**
     * Follows the last synchronize message and is reset to false when that message is empty. While
     * it is true, role-2 users keep role-0 audio and video playing even outside that user's group
     * (see meIsPlayStudentVideo and discussionOrView).
     */
    public static boolean teacherSynchronize;

    /**
     * True from an "opened" group message until a "closed" one. meIsPlayStudentVideo and
     * setShowStudentTitle apply group filtering only while it is set.
     */
    public static boolean isDiscussioning;
    public static boolean isDiscussioningUseZhanWei;
    /**
     * Group id the role-0 user joined in discussion mode. It is empty in view mode and is cleared
     * on every group message and when the role-0 user leaves a group.
     */
    public static String teacherInGroupId = "";

    /**
     * Display form of the last group message, one bean per run of consecutive entries that share a
     * group id. It is rebuilt on every group message and is null until the first one arrives.
     */
    private static List<RandomGroupingDetailsBean> groupDetailsList;
    /**
     * Publish state the local user had when the discussion opened. The role-2 branch of the
     * "closed" handling pushes this value back so the user returns to its earlier state.
     */
    public static int cacheGroupBeforePublishState;

    private static AddIntoGroupBean addIntoGroupBean = new AddIntoGroupBean();

    /**
     * Group the role-0 user is visiting, set by discussionOrView in both view and discussion
     * modes, whereas teacherInGroupId stays empty in view mode. getUserGroupId and
     * getThisUserGroupId return it as the group of any role-0 user.
     */
    private static String teacherId = "";
    /**
     * Holds "view", "discussioning" or empty. meIsPlayStudentVideo reads it to hide the role-0
     * user's own stream while viewing.
     */
    private static String teacherViewOrDiscussioning = "";

    /**
     * Requested group count, written by getGroupJson and read by getGroupsList. getGroupsList
     * therefore depends on getGroupJson having parsed the count first.
     */
    private static int groupNums;

    /**
     * Parses id as the group count, so a non-numeric id throws NumberFormatException. Returns null
     * when fewer than 2 groups are asked for or fewer than 2 students can be grouped. Otherwise
     * returns a JSON layout with one entry per random group, each under a fresh UUID.
     */
    private static String getGroupJson(String id) {
        groupNums = Integer.parseInt(id);
        if(groupNums < 2 || GroupingNumsUtil.canGroupingStudentNum() < 2) {
            return null;
        }
        // Random groups come from getGroupsList. For example, 7 groupable students split into 3
        // groups give sizes 3, 2 and 2, and each group receives a new random UUID as its id.
        List<List<RoomUser>> groupsList = getGroupsList();
        StratGroupingBean stratGroupingBean = new StratGroupingBean();
        List<StratGroupingBean.GroupsBean> groupsBeanList = new ArrayList<StratGroupingBean.GroupsBean>();

        for (int i = 0; i < groupsList.size(); i++) {
            List<RoomUser> roomUserList = groupsList.get(i);
            StratGroupingBean.GroupsBean groupsBean = new StratGroupingBean.GroupsBean();
            List<StratGroupingBean.GroupsBean.StudentsBean> studentsBeanList = new ArrayList<StratGroupingBean.GroupsBean.StudentsBean>();
            for (int j = 0; j < roomUserList.size(); j++) {
                RoomUser roomUser = roomUserList.get(j);
                StratGroupingBean.GroupsBean.StudentsBean studentsBean = new StratGroupingBean.GroupsBean.StudentsBean();
                studentsBean.setNickName(roomUser.getNickName());
                studentsBean.setPeerId(roomUser.getPeerId());
                studentsBeanList.add(studentsBean);
            }
            groupsBean.setStudents(studentsBeanList);
            groupsBean.setGroupId(UUID.randomUUID().toString());
            groupsBeanList.add(groupsBean);
        }

        // Students GroupingNumsUtil reports as not groupable are gathered into a single
        // "unGrouped" entry. It is inserted at index 0 so that it always precedes the random
        // groups in the JSON.
        List<RoomUser> unGroupList = GroupingNumsUtil.notCanGroupingStudentList();
        if(unGroupList != null && unGroupList.size() != 0) {
            StratGroupingBean.GroupsBean groupsBean = new StratGroupingBean.GroupsBean();
            List<StratGroupingBean.GroupsBean.StudentsBean> studentsBeanList = new ArrayList<StratGroupingBean.GroupsBean.StudentsBean>();
            for (int i = 0; i < unGroupList.size(); i++) {
                RoomUser roomUser = unGroupList.get(i);
                StratGroupingBean.GroupsBean.StudentsBean studentsBean = new StratGroupingBean.GroupsBean.StudentsBean();
                studentsBean.setNickName(roomUser.getNickName());
                studentsBean.setPeerId(roomUser.getPeerId());
                studentsBeanList.add(studentsBean);
            }
            groupsBean.setStudents(studentsBeanList);
            groupsBean.setGroupId("unGrouped");
            groupsBeanList.add(0,groupsBean);
        }
        stratGroupingBean.setGroups(groupsBeanList);
        Gson gson = new Gson();
        String s = gson.toJson(stratGroupingBean);
        return s;
    }

    /**
     * Turns the random-grouping JSON into display beans, one per group and in the same order, with
     * every action button hidden. No groups when getGroupJson makes none.
     */
    public static List<RandomGroupingDetailsBean> getGroupList(String id) {
        String s = getGroupJson(id);
        if (s == null) {
            return new ArrayList<>();
        }

        //创建一个Gson对象
        Gson gson = new Gson();
        // Reads back the JSON just built, so the groups keep getGroupJson's order, including any
        // leading "unGrouped" entry.
        StratGroupingBean studentBeas = gson.fromJson(s, StratGroupingBean.class);

        List<RandomGroupingDetailsBean> randomGroupingDetailsBeanList = new ArrayList<RandomGroupingDetailsBean>();
        for (int i = 0; i < studentBeas.getGroups().size(); i++) {
            RandomGroupingDetailsBean detailsBean = new RandomGroupingDetailsBean();
            List<RandomGroupingDetailsBean.StudentData> studentDataList = new ArrayList<RandomGroupingDetailsBean.StudentData>();
            for (int j = 0; j < studentBeas.getGroups().get(i).getStudents().size(); j++) {
                RandomGroupingDetailsBean.StudentData studentData = new RandomGroupingDetailsBean.StudentData();
                studentData.setUserId(studentBeas.getGroups().get(i).getStudents().get(j).getPeerId());
                studentData.setNickName(studentBeas.getGroups().get(i).getStudents().get(j).getNickName());
                studentDataList.add(studentData);
            }
            detailsBean.setGroupId(studentBeas.getGroups().get(i).getGroupId());
            detailsBean.setShowButton(false);
            detailsBean.setStudentData(studentDataList);
            randomGroupingDetailsBeanList.add(detailsBean);
        }
        return  randomGroupingDetailsBeanList;
    }

    /**
     * Copies the groupable students, shuffles them, and fills groupNums groups with count /
     * groupNums students each, picking at random. The leftovers then go one each to the first
     * groups. For example, 7 students in 3 groups: num = 2, six picks fill three pairs, and the
     * seventh student joins group 0. With 3 students and 5 groups, num is 0, so the first three
     * groups get one student each and the last two stay empty.
     */
    private static List<List<RoomUser>> getGroupsList() {
        //list用来存放全部数据
        List<RoomUser> list = new ArrayList<RoomUser>();
        //res用来存放分好的组
        List<List<RoomUser>> res = new ArrayList<List<RoomUser>>();
        for(int i = 0; i < GroupingNumsUtil.canGroupingStudentNum(); i++) {
            list.add(GroupingNumsUtil.canGroupingStudentLists().get(i));
        }
        // The shuffle and the random index picks below both randomize membership. Either one alone
        // is enough to vary the groups between calls.
        Collections.shuffle(list);
        //计算每组放多少
        int num = GroupingNumsUtil.canGroupingStudentNum() / groupNums;
        for (int i = 0; i < groupNums; i++) {
            List<RoomUser> temp = new ArrayList<RoomUser>();
            for (int j = 0; j < num; j++) {
                //控制每组的数目
                int s = getRandom(list.size());
                temp.add(list.get(s));
                // Removing the picked student means no one can be placed in two groups.
                list.remove(s);  //每次randoms后，将所在元素从中删除
            }
            res.add(temp);
        }
        //最后将剩下的放进res集合里
        for (int i = 0; i < list.size(); i++) {
            res.get(i).add(list.get(i));
        }

        return res;
    }

    /**
     * Returns a value in 0..tag-1. Random.nextInt throws for a tag of zero or less, and
     * getGroupsList only calls it while the remaining list is non-empty.
     */
    private static int getRandom(int tag) {
        //获得随机数
        Random random = new Random();
        int s = random.nextInt(tag);
        return s;
    }

    /**
     * Builds the JSON layout from the manual editor. Right-side students come first as an
     * "unGrouped" entry, and that entry is created only when the list is non-empty. Each left-side
     * group follows under a fresh UUID. Groups left with no students are then dropped, for example
     * a null entry or one whose list is null, such as the add-button bean that getManualLeftList
     * appends.
     */
    private static String getManualGroupJson(List<ManualGroupingStudentDetailsBean> manualGroupingDetailsBeanList,List<ManualGroupingStudentBean> manualGroupingStudentBeanList) {
        StratGroupingBean stratGroupingBean = new StratGroupingBean();
        List<StratGroupingBean.GroupsBean> groupsBeanList = new ArrayList<StratGroupingBean.GroupsBean>();
        if(manualGroupingStudentBeanList != null && manualGroupingStudentBeanList.size() > 0) {
            StratGroupingBean.GroupsBean groupsBean = new StratGroupingBean.GroupsBean();
            groupsBean.setGroupId("unGrouped");
            List<StratGroupingBean.GroupsBean.StudentsBean> studentsBeanList = new ArrayList<StratGroupingBean.GroupsBean.StudentsBean>();
            for(int j = 0;j < manualGroupingStudentBeanList.size(); j ++) {
                StratGroupingBean.GroupsBean.StudentsBean studentsBean = new StratGroupingBean.GroupsBean.StudentsBean();
                studentsBean.setPeerId(manualGroupingStudentBeanList.get(j).getPeerId());
                studentsBean.setNickName(manualGroupingStudentBeanList.get(j).getNickName());
                studentsBeanList.add(studentsBean);
            }
            groupsBean.setStudents(studentsBeanList);
            groupsBeanList.add(groupsBean);
        }
        if(manualGroupingDetailsBeanList != null && manualGroupingDetailsBeanList.size() > 0) {
            for(int i = 0;i < manualGroupingDetailsBeanList.size(); i ++) {
                StratGroupingBean.GroupsBean groupsBean = new StratGroupingBean.GroupsBean();
                List<StratGroupingBean.GroupsBean.StudentsBean> studentsBeanList = new ArrayList<StratGroupingBean.GroupsBean.StudentsBean>();
                // A null group or one with an empty student list still adds a GroupsBean, but its
                // students stay unset. The empty-group sweep below relies on that to remove it.
                if(manualGroupingDetailsBeanList.get(i) != null) {
                    if (manualGroupingDetailsBeanList.get(i).getList() != null && manualGroupingDetailsBeanList.get(i).getList().size() > 0) {
                        for (int j = 0; j < manualGroupingDetailsBeanList.get(i).getList().size(); j++) {
                            ManualGroupingStudentDetailsBean.StudentAttr s = manualGroupingDetailsBeanList.get(i).getList().get(j);
                            StratGroupingBean.GroupsBean.StudentsBean studentsBean = new StratGroupingBean.GroupsBean.StudentsBean();
                            studentsBean.setPeerId(s.getPeerIdDetails());
                            studentsBean.setNickName(s.getNickNameDetails());
                            studentsBeanList.add(studentsBean);
                        }
                        groupsBean.setStudents(studentsBeanList);
                    }
                }
                groupsBean.setGroupId(UUID.randomUUID().toString());
                groupsBeanList.add(groupsBean);
            }
            // Collected first and removed afterwards, because removing entries inside the index
            // loop would skip elements. The sweep only runs when the left list is non-empty; the
            // "unGrouped" entry is never empty, since it is built only when the right list has
            // students.
            List<StratGroupingBean.GroupsBean> emptyGroup = new ArrayList<>();
            for(int i = 0; i < groupsBeanList.size(); i ++) {
                if(groupsBeanList.get(i).getStudents() == null || groupsBeanList.get(i).getStudents().size() < 1) {
                    emptyGroup.add(groupsBeanList.get(i));
                }
            }
            groupsBeanList.removeAll(emptyGroup);
        }
        stratGroupingBean.setGroups(groupsBeanList);
        Gson gson = new Gson();
        String s = gson.toJson(stratGroupingBean);
        return s;
    }

    /**
     * Removes the checked students from the caller's right-side list in place before building. The
     * caller's list is therefore changed after this returns. The rest converts
     * getManualGroupJson's layout into display beans with buttons hidden, in the same way as
     * getGroupList.
     */
    public static List<RandomGroupingDetailsBean> getManualGroupList(List<ManualGroupingStudentDetailsBean> manualGroupingDetailsBeanList,List<ManualGroupingStudentBean> manualGroupingStudentBeanList) {
        List<ManualGroupingStudentBean> deleteManualGroupingStudentBeanList = new ArrayList<>();
        for(int i = 0; i < manualGroupingStudentBeanList.size(); i++) {
            if(manualGroupingStudentBeanList.get(i).isChecked()) {
                deleteManualGroupingStudentBeanList.add(manualGroupingStudentBeanList.get(i));
            }
        }
        if(deleteManualGroupingStudentBeanList.size() > 0) {
            manualGroupingStudentBeanList.removeAll(deleteManualGroupingStudentBeanList);
        }
        String s = getManualGroupJson(manualGroupingDetailsBeanList,manualGroupingStudentBeanList);

        //创建一个Gson对象
        Gson gson = new Gson();
        StratGroupingBean studentBeas = gson.fromJson(s, StratGroupingBean.class);

        List<RandomGroupingDetailsBean> randomGroupingDetailsBeanList = new ArrayList<RandomGroupingDetailsBean>();
        for (int i = 0; i < studentBeas.getGroups().size(); i++) {
            RandomGroupingDetailsBean detailsBean = new RandomGroupingDetailsBean();
            List<RandomGroupingDetailsBean.StudentData> studentDataList = new ArrayList<RandomGroupingDetailsBean.StudentData>();
            for (int j = 0; j < studentBeas.getGroups().get(i).getStudents().size(); j++) {
                RandomGroupingDetailsBean.StudentData studentData = new RandomGroupingDetailsBean.StudentData();
                studentData.setNickName(studentBeas.getGroups().get(i).getStudents().get(j).getNickName());
                studentData.setUserId(studentBeas.getGroups().get(i).getStudents().get(j).getPeerId());
                studentDataList.add(studentData);
            }

            detailsBean.setGroupId(studentBeas.getGroups().get(i).getGroupId());
            detailsBean.setShowButton(false);
            detailsBean.setStudentData(studentDataList);
            randomGroupingDetailsBeanList.add(detailsBean);
        }
        return  randomGroupingDetailsBeanList;
    }

    /**
     * Flattens display groups into one message entry per student, each carrying its group id in a
     * one-element list. For example, A[u1,u2] and B[u3] become (u1,[A]), (u2,[A]), (u3,[B]).
     * Members of a group stay adjacent, which toRandomGroupingDetailsBean needs to rebuild the
     * groups. The state is always "opened" and the mode is the caller's groupModeType.
     */
    public static String getManualSendGroupMsgData(List<RandomGroupingDetailsBean> list,String groupModeType) {

        SendGroupMsgDataBean sendGroupMsgDataBean = new SendGroupMsgDataBean();
        List<SendGroupMsgDataBean.GroupsBean> groupsBeanList = new ArrayList<SendGroupMsgDataBean.GroupsBean>();

        for (int i = 0; i < list.size(); i++) {
            String g = list.get(i).getGroupId();
            for (int j = 0; j < list.get(i).getStudentData().size(); j++) {
                SendGroupMsgDataBean.GroupsBean bean = new SendGroupMsgDataBean.GroupsBean();
                String n = list.get(i).getStudentData().get(j).getNickName();
                String id = list.get(i).getStudentData().get(j).getUserId();
                bean.setNickName(n);
                bean.setUserId(id);
                ArrayList<String> s = new ArrayList<String>();
                s.add(g);
                bean.setGroup(s);
                groupsBeanList.add(bean);
            }
        }

        sendGroupMsgDataBean.setGroups(groupsBeanList);
        sendGroupMsgDataBean.setState("opened");
        sendGroupMsgDataBean.setGroupMode(groupModeType);

        Gson gson = new Gson();
        return gson.toJson(sendGroupMsgDataBean);
    }

    /**
     * @name 改变key为closed是sendgroup广播的内容holder
     */
    public static String changeSendData(String s){
        Gson gson = new Gson();
        SendGroupMsgDataBean bean = gson.fromJson(s, SendGroupMsgDataBean.class);
        bean.setState("closed");
        return gson.toJson(bean);
    }

    /**
     * @name 获取sendgroup广播的内容
     */
    public static void remoteGroupingPubMsg(String message, OneToManyActivity recordActivity, View rightRoot, boolean islocal, TKRoomManagerObserver.GroupExitListener listener){

        // Cleared on every group message so that a new or closed discussion starts with the role-0
        // user visiting no group. discussionOrView sets these again.
        teacherId = "";
        teacherViewOrDiscussioning = "";

        String myPeerid = TKRoomManager.getInstance().getMySelf().getPeerId();

        Gson gson = new Gson();
        SendGroupMsgDataBean bean = gson.fromJson(message, SendGroupMsgDataBean.class);
        // Stored before the branches because the role-0 branch below and every later lookup read
        // the shared copy, not the local bean.
        mSendGroupMsgDataBean = bean;
        if(bean.getState().equals("opened")) {
            // Captured at open so the role-2 close branch can restore it later. A second "opened"
            // message overwrites the earlier capture.
            cacheGroupBeforePublishState = TKRoomManager.getInstance().getMySelf().getPublishState();
            // Holds "1" after an open, "2" after a close, and "0" before any group message.
            onlyLinsterTeacherAudio = "1";
            if(RoomControler.isFullScreenVideo()) {
                recordActivity.pagesViewTemp.iv_full.setEnabled(false);
            }

            ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.VISIBLE);
            ClassRoomTitleBarView.tv_group_discussing.setText(recordActivity.getString(R.string.group_discussing_1));

            if(TKRoomManager.getInstance().getMySelf().getRole() == -1){
                TKBaseRootHolder.play_back_tv_group_discussing.setText(recordActivity.getString(R.string.group_discussing_1));
                TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(View.VISIBLE);
            }

            Log.e("chenke11","open");

            isDiscussioning = true;
            isDiscussioningUseZhanWei = true;
            teacherInGroupId = "";
            // Rebuilt with action buttons shown; the "unGrouped" entry still hides its button.
            groupDetailsList = toRandomGroupingDetailsBean(bean,true);

            // Handles a message from another client at a role-0 user. teacherInGroupId was just
            // emptied, so audio is stopped for every listed user whose group id is not empty. The
            // check assumes every entry carries at least one group id, as
            // getManualSendGroupMsgData builds it.
            if(TKRoomManager.getInstance().getMySelf().getRole() == 0 && !islocal){
                TKLog.i("onSetProperty", "\u8001\u5e08\u9700\u8981\u79fb\u9664\u4e0d\u662f\u548c\u81ea\u5df1\u4e00\u7ec4\u5185\u5b66\u751f\u7684\u89c6\u9891\u6846");
                if(mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null ) {
                    for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                        if(!mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals(teacherInGroupId)) {
                            recordActivity.doUnPlayAudio(mSendGroupMsgDataBean.getGroups().get(i).getUserId(), true);
                        }
                    }
                }
            }else if(TKRoomManager.getInstance().getMySelf().getRole() == 0 && islocal) {
                if("0".equals(bean.getGroupMode()) && !ManualGroupingDetailsPopupWindow.getInstance().isShowing()) {
                    // The manual popup reads its left groups, right ungrouped students, display
                    // list and raw message from ManualGroupDataHoldingUtil. That is why they are
                    // stored before setPopVisibility is called.
                    List<ManualGroupingStudentDetailsBean> manualGroupingStudentDetailsBeanList = getManualLeftList(bean,true);
                    List<ManualGroupingStudentBean> manualGroupingStudentBeanList = getManualRightList(bean,true);
                    ManualGroupDataHoldingUtil.manualGroupingLeftDataList = manualGroupingStudentDetailsBeanList;
                    ManualGroupDataHoldingUtil.manualGroupingRightDataList = manualGroupingStudentBeanList;
                    // Shares the same list object as groupDetailsList, so delGroupingPubMsg
                    // clearing that list also empties this holder.
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningData = groupDetailsList;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningSendServiceData = message;
                    ManualGroupingDetailsPopupWindow.getInstance().setPopVisibility(recordActivity, rightRoot, true, true,0,false,0);
                    ManualGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronizeState);
                }else if("1".equals(bean.getGroupMode()) && !RandomGroupingDetailsPopupWindow.getInstance().isShowing()) {

                    RandomGroupingDetailsPopupWindow.getInstance().setPopVisibility(recordActivity, rightRoot, true, "" + groupDetailsList.size(), groupDetailsList, true,"");
                    RandomGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronizeState);

                    // Members with no "group" property are assigned to the smallest real group.
                    // The sizes come from the message each time, not from assignments made earlier
                    // in this loop, so every unassigned member in one pass goes to the same group.
                    for (int i = 0; i < RoomSession.memberList.size(); i++) {
                        RoomUser roomUser = RoomSession.memberList.get(i);
                        if (!roomUser.getProperties().containsKey("group")) {
                            String[] group = joinGroup(toRandomGroupingDetailsBean(bean,true));
                            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), roomUser.getPeerId(), "group", group[0]);
                            DoubleShotUtils.getInstance().pushNewState(roomUser,"__group:" + group[0] ,TKRoomManager.getInstance().getMySelf().isDisableVideo() ? 1 : 3);
                        }
                    }
                }
            }else if(TKRoomManager.getInstance().getMySelf().getRole() == 2) {
                for(int i = 0; i < bean.getGroups().size(); i ++){
                    if(TKRoomManager.getInstance().getMySelf().getPeerId().equals(bean.getGroups().get(i).getUserId())) {
                        if(cacheGroupBeforePublishState != 0) {
                            TKRoomManager.getInstance().changeUserProperty(myPeerid, RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", Integer.valueOf(0));
                        }
                        // For real groups only: "default" and "unGrouped" entries keep their
                        // audio/video set-up apart from the publish drop above.
                        if(!bean.getGroups().get(i).getGroup().get(0).equals("default") && !bean.getGroups().get(i).getGroup().get(0).equals("unGrouped")) {
                            teacherPlayState(recordActivity, false);
                            String[] group = new String[1];
                            group[0] = bean.getGroups().get(i).getGroup().get(0);
                            TKRoomManager.getInstance().changeUserProperty(myPeerid, myPeerid, "group", group);
                            DoubleShotUtils.getInstance().pushNewState(TKRoomManager.getInstance().getUser(myPeerid),"__group:" + bean.getGroups().get(i).getGroup().get(0),TKRoomManager.getInstance().getMySelf().isDisableVideo() ? 1 : 3);

                            for(int j = 0;j < bean.getGroups().size(); j ++) {
                                // Plays groupmates' audio, the user's own entry included, only
                                // when audio isolation is enabled both on the activity and in the
                                // room settings.
                                if(bean.getGroups().get(i).getGroup().get(0).equals(bean.getGroups().get(j).getGroup().get(0)) && recordActivity.isAudioIsolation && com.zalnotra.room.RoomControler.isAudioIsolation()) {
                                    TKRoomManager.getInstance().playAudio(bean.getGroups().get(j).getUserId());
                                }
                            }

                            // Refreshes RoomSession.memberList before it is read. Audio then stops
                            // for every publishing member except role-0 ones.
                            RoomSession.getInstance().getMemberList();
                            for(int k = 0; k < RoomSession.memberList.size(); k++){
                                RoomUser roomUser = RoomSession.memberList.get(k);
                                if( roomUser.getRole() != 0 && roomUser.getPublishState() != 0 ){
                                    recordActivity.doUnPlayAudio(roomUser.getPeerId(), true);
                                }
                            }
                        }
                    }
                }
                // Drawing, upload and share rights are revoked for every role-2 receiver of an
                // opened message, whether or not its entry was found.
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("totalauthority",false);
                data.put("candraw",false);
                data.put("canupload",false);
                data.put("canshare",false);
                TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().getPeerId(), TKRoomManager.getInstance().getMySelf().getPeerId(), data);
            }else if(TKRoomManager.getInstance().getMySelf().getRole() == -1){
                teacherPlayState(recordActivity, true);
            }
        }else if(bean.getState().equals("closed")) {
            // Clears the manual-editor data before the close is applied, so popups opened below
            // start from the rebuilt lists.
            ManualGroupDataHoldingUtil.clearManualGroup();
            onlyLinsterTeacherAudio = "2";
            if(RoomControler.isFullScreenVideo()) {
                recordActivity.pagesViewTemp.iv_full.setEnabled(true);
            }

            isDiscussioning = false;
            isDiscussioningUseZhanWei = false;
            ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.GONE);

            if(TKRoomManager.getInstance().getMySelf().getRole() == -1){
                TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(View.GONE);
            }

            Log.e("chenke11","close");
            teacherInGroupId = "";
            // Rebuilt with buttons hidden for the closed layout. getManualLeftList with false also
            // appends the add-group bean.
            groupDetailsList = toRandomGroupingDetailsBean(bean,false);
            if(TKRoomManager.getInstance().getMySelf().getRole() == 0 && islocal) {
                if("0".equals(bean.getGroupMode()) && !ManualGroupingDetailsPopupWindow.getInstance().isShowing()) {
                    List<ManualGroupingStudentDetailsBean> manualGroupingStudentDetailsBeanList = getManualLeftList(bean,false);
                    List<ManualGroupingStudentBean> manualGroupingStudentBeanList = getManualRightList(bean,false);
                    ManualGroupDataHoldingUtil.manualGroupingLeftDataList = manualGroupingStudentDetailsBeanList;
                    ManualGroupDataHoldingUtil.manualGroupingRightDataList = manualGroupingStudentBeanList;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningData = groupDetailsList;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningSendServiceData = message;
                    // The fourth argument is false here and true in the opened branch; it is the
                    // popup's only difference between the two cases.
                    ManualGroupingDetailsPopupWindow.getInstance().setPopVisibility(recordActivity, rightRoot, true, false,0,false,0);
                    ManualGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronizeState);
                }else if("1".equals(bean.getGroupMode()) && !RandomGroupingDetailsPopupWindow.getInstance().isShowing()) {

                    groupDetailsList = null;
                    groupDetailsList = toRandomGroupingDetailsBean(bean,false);
                    RandomGroupingDetailsPopupWindow.getInstance().setPopVisibility(recordActivity, rightRoot, true, "" + groupDetailsList.size(), groupDetailsList, false,"");
                    RandomGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronizeState);
                }
            }else if(TKRoomManager.getInstance().getMySelf().getRole() == 2) {

                // Resumes role-0 playback first. Then, if the user's own entry names a real group,
                // it leaves the room group, clears the "group" property to an empty array, and
                // publishes 0.
                teacherPlayState(recordActivity, true);

                // the state as this branch leaves it: the server's answer to the change below comes later
                int state = TKRoomManager.getInstance().getMySelf().getPublishState();
                for(int i = 0; i < bean.getGroups().size(); i++){
                    if(myPeerid.equals(bean.getGroups().get(i).getUserId())){

                        if(bean.getGroups().get(i).getGroup() != null && bean.getGroups().get(i).getGroup().size() > 0) {
                            if (!bean.getGroups().get(i).getGroup().get(0).equals("default") && !bean.getGroups().get(i).getGroup().get(0).equals("unGrouped")) {

                                String group[] = new String[0];
                                TKRoomManager.getInstance().exitGroup(listener);
                                TKRoomManager.getInstance().changeUserProperty(myPeerid, myPeerid, "group", group);
                                TKRoomManager.getInstance().changeUserProperty(myPeerid, RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", Integer.valueOf(0));
                                // Set by hand because the local publish state does not update
                                // until the server answers the change above.
                                state = 0;
                            }
                        }
                    }
                }

                // Restores the publish state cached at open whenever the state left here is not 1,
                // 2 or 3. For example, if the cached state was 3 and the user left a real group,
                // state is 0, so pushNewState sends 3.
                if(state != 1 && state != 2 && state != 3) {
                    DoubleShotUtils.getInstance().pushNewState(TKRoomManager.getInstance().getMySelf(), RoomPubMsgToIdUtil.getInstance().getToAll(), cacheGroupBeforePublishState);
                }

            }
        }
    }

    /**
     * Tears down a discussion: empties the display list in place, forgets the message, dismisses
     * both popups, removes their minimized tools and hides the banners. groupDetailsList must
     * already be set, because clear() is called on it directly.
     */
    public static void delGroupingPubMsg(){
        groupDetailsList.clear();
        mSendGroupMsgDataBean = null;
        RandomGroupingDetailsPopupWindow.getInstance().dismiss();
        ManualGroupingDetailsPopupWindow.getInstance().dismiss();
        MinimizeToolsPopupWindow.getInstance().removeMinimizeTool(ToolsMinimizeType.group_random);
        MinimizeToolsPopupWindow.getInstance().removeMinimizeTool(ToolsMinimizeType.group_manual);
        ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.GONE);
        if(TKRoomManager.getInstance().getMySelf().getRole() == -1){
            TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(View.GONE);
        }
        Log.e("chenke11","del");
    }

    /**
     * Ignores null messages and messages not sent by this client. For local ones, addIntoGroupBean
     * is replaced with a fresh empty bean before the message is parsed.
     */
    public static void remoteAddIntoGroupPubMsg(String message ,boolean islocal){

        if(message == null){
            return;
        }

        if(!islocal){
            return;
        }
        addIntoGroupBean = null;
        addIntoGroupBean = new AddIntoGroupBean();

        Gson gson = new Gson();
        AddIntoGroupBean bean = gson.fromJson(message, AddIntoGroupBean.class);
        ArrayList<AddIntoGroupBean.DataBean> list = new ArrayList<AddIntoGroupBean.DataBean>();
        if(bean.getData() != null) {
            for (int i = 0; i < bean.getData().size(); i++) {
                AddIntoGroupBean.DataBean dataBean = new AddIntoGroupBean.DataBean();
                dataBean.setUserId(bean.getData().get(i).getUserId());
                dataBean.setNickName(bean.getData().get(i).getNickName());
                dataBean.setGroups(bean.getData().get(i).getGroups());
                list.add(dataBean);
            }
            bean.setData(list);
        }
    }

    public static void remoteAddIntoGroupDelMsg(){
        if(addIntoGroupBean != null){
            addIntoGroupBean = null;
        }
    }

    /**
     * Groups consecutive entries that share their first group id. A new bean starts whenever the
     * id differs from the previous entry, so ids A, A, B, A give beans A(2), B(1), A(1). The
     * "unGrouped" bean always hides its button, while other beans take buttonState. A null message
     * gives null.
     */
    private static List<RandomGroupingDetailsBean> toRandomGroupingDetailsBean(SendGroupMsgDataBean bean,boolean buttonState) {
        if(bean != null) {
            List<RandomGroupingDetailsBean> randomGroupingDetailsBeanList = new ArrayList<RandomGroupingDetailsBean>();
            List<RandomGroupingDetailsBean.StudentData> studentDataList = null;
            // Starts empty, so the first entry opens the first bean.
            String id = "";
            for(int i = 0;i < bean.getGroups().size(); i ++){
                if(id.equals(bean.getGroups().get(i).getGroup().get(0))){
                    RandomGroupingDetailsBean.StudentData studentData = new RandomGroupingDetailsBean.StudentData();
                    studentData.setUserId(bean.getGroups().get(i).getUserId());
                    studentData.setNickName(bean.getGroups().get(i).getNickName());
                    studentDataList.add(studentData);
                }else{
                    id = bean.getGroups().get(i).getGroup().get(0);
                    RandomGroupingDetailsBean detailsBean = new RandomGroupingDetailsBean();
                    studentDataList = new ArrayList<RandomGroupingDetailsBean.StudentData>();
                    detailsBean.setGroupId(id);
                    detailsBean.setStudentData(studentDataList);
                    if("unGrouped".equals(id)) {
                        detailsBean.setShowButton(false);
                    }else{
                        detailsBean.setShowButton(buttonState);
                    }
                    randomGroupingDetailsBeanList.add(detailsBean);

                    RandomGroupingDetailsBean.StudentData studentData = new RandomGroupingDetailsBean.StudentData();
                    studentData.setUserId(bean.getGroups().get(i).getUserId());
                    studentData.setNickName(bean.getGroups().get(i).getNickName());
                    studentDataList.add(studentData);
                }
            }
            return  randomGroupingDetailsBeanList;
        }
        return null;
    }

    /**
     * Builds the manual editor's left column: one bean per group except "unGrouped", with students
     * copied in order. The checked flag follows the index in the full list, so when "unGrouped" is
     * at index 0, no group starts checked. For a closed layout (buttonState false), a trailing
     * add-group bean with a null list is appended.
     */
    private static List<ManualGroupingStudentDetailsBean> getManualLeftList(SendGroupMsgDataBean bean,boolean buttonState) {
        List<RandomGroupingDetailsBean> randomGroupingDetailsBeanList = null;
        if(bean != null) {
            randomGroupingDetailsBeanList = toRandomGroupingDetailsBean(bean,buttonState);
        }
        if(randomGroupingDetailsBeanList == null){
            return null;
        }else{
            List<ManualGroupingStudentDetailsBean> manualGroupingDetailsBeanList = new ArrayList<ManualGroupingStudentDetailsBean>();
            for(int i = 0; i < randomGroupingDetailsBeanList.size(); i++){
                if(!randomGroupingDetailsBeanList.get(i).getGroupId().equals("unGrouped")) {
                    ManualGroupingStudentDetailsBean d = new ManualGroupingStudentDetailsBean();
                    List<ManualGroupingStudentDetailsBean.StudentAttr> studentAttrList = new ArrayList<ManualGroupingStudentDetailsBean.StudentAttr>();
                    for (int j = 0; j < randomGroupingDetailsBeanList.get(i).getStudentData().size(); j++) {
                        String n = randomGroupingDetailsBeanList.get(i).getStudentData().get(j).getNickName();
                        String id = randomGroupingDetailsBeanList.get(i).getStudentData().get(j).getUserId();
                        ManualGroupingStudentDetailsBean.StudentAttr StudentAttr = new ManualGroupingStudentDetailsBean.StudentAttr();
                        StudentAttr.setPeerIdDetails(id);
                        StudentAttr.setNickNameDetails(n);
                        studentAttrList.add(StudentAttr);
                    }
                    d.setList(studentAttrList);
                    d.setShowPop(false);
                    if(i == 0) {
                        d.setCheckGroup(true);
                    }else{
                        d.setCheckGroup(false);
                    }
                    d.setAddButton(false);
                    manualGroupingDetailsBeanList.add(d);
                }
            }
            if(!buttonState) {
                ManualGroupingStudentDetailsBean d = new ManualGroupingStudentDetailsBean();
                d.setAddButton(true);
                d.setCheckGroup(false);
                d.setShowPop(false);
                d.setList(null);
                manualGroupingDetailsBeanList.add(d);
            }
            return manualGroupingDetailsBeanList;
        }
    }

    /**
     * Builds the right column from "unGrouped" students only. Those for which
     * GroupingNumsUtil.studntCanGroup is true come first with tag true, and the rest follow with
     * tag false; each part keeps message order.
     */
    private static List<ManualGroupingStudentBean> getManualRightList(SendGroupMsgDataBean bean,boolean buttonState) {
        List<RandomGroupingDetailsBean> randomGroupingDetailsBeanList = null;
        if(bean != null) {
            randomGroupingDetailsBeanList = toRandomGroupingDetailsBean(bean,buttonState);
        }
        if(randomGroupingDetailsBeanList == null){
            return null;
        }else{
            List<ManualGroupingStudentBean> manualGroupingStudentBeanList = new ArrayList<ManualGroupingStudentBean>();
            List<ManualGroupingStudentBean> manualGroupingStudentBeanList_can = new ArrayList<ManualGroupingStudentBean>();
            List<ManualGroupingStudentBean> manualGroupingStudentBeanList_cannot = new ArrayList<ManualGroupingStudentBean>();
            for(int i = 0; i < randomGroupingDetailsBeanList.size(); i++){
                if(randomGroupingDetailsBeanList.get(i).getGroupId().equals("unGrouped")) {
                    for (int j = 0; j < randomGroupingDetailsBeanList.get(i).getStudentData().size(); j++) {
                        String name = randomGroupingDetailsBeanList.get(i).getStudentData().get(j).getNickName();
                        String id = randomGroupingDetailsBeanList.get(i).getStudentData().get(j).getUserId();
                        ManualGroupingStudentBean d = new ManualGroupingStudentBean();
                        d.setChecked(false);
                        d.setPeerId(id);
                        d.setNickName(name);
                        if(GroupingNumsUtil.studntCanGroup(id)) {
                            d.setTag(true);
                            manualGroupingStudentBeanList_can.add(d);
                        }else{
                            d.setTag(false);
                            manualGroupingStudentBeanList_cannot.add(d);
                        }
                    }
                }
            }
            manualGroupingStudentBeanList.addAll(0,manualGroupingStudentBeanList_can);
            manualGroupingStudentBeanList.addAll(manualGroupingStudentBeanList_cannot);

            return manualGroupingStudentBeanList;
        }
    }

    // Picks the grouped group with the fewest students
    private static String[] joinGroup(List<RandomGroupingDetailsBean> randomGroupingDetailsBeanList) {
        // A group that never beats the limit of 500 is not picked, and an input with no real
        // groups returns an array holding null. Ties keep the earliest group because the
        // comparison is strict; for example, sizes 3, 2, 2 pick the first size-2 group.
        String[] group = new String[1];
        int num = 500;
        if(randomGroupingDetailsBeanList != null) {

            for (int i = 0; i < randomGroupingDetailsBeanList.size(); i++) {
                if(!randomGroupingDetailsBeanList.get(i).getGroupId().equals("unGrouped")) {
                    if (num > randomGroupingDetailsBeanList.get(i).getStudentData().size()) {
                        num = randomGroupingDetailsBeanList.get(i).getStudentData().size();
                        group[0] = randomGroupingDetailsBeanList.get(i).getGroupId();
                    }
                }
            }
        }
        return group;
    }

    public static String onlyLinsterTeacherAudio = "0";

    /**
     * A non-empty message sets teacherSynchronize. Role 0 updates the AV button on whichever popup
     * is showing, checking the random popup first. A role-2 user in a real group hears role 0 when
     * synchronized or when sharing teacherInGroupId. Roles 4 and 6 always hear role 0.
     */
    public static void synchronizeTeacherAV(String message ,boolean islocal, OneToManyActivity recordActivity){
        if(!TextUtils.isEmpty(message)) {
            Gson gson = new Gson();
            SynchronizeTeacherAVBean bean = gson.fromJson(message, SynchronizeTeacherAVBean.class);
            boolean synchronize = bean.isSynchronize();
            teacherSynchronize = synchronize;
            if(TKRoomManager.getInstance().getMySelf().getRole() == 0 && !islocal) {
                if (RandomGroupingDetailsPopupWindow.getInstance().isShowing()) {
                    RandomGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronize);
                }else if(ManualGroupingDetailsPopupWindow.getInstance().isShowing()){
                    ManualGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronize);
                }
            }else if(TKRoomManager.getInstance().getMySelf().getRole() == 0 && islocal) {
                if(RandomGroupingDetailsPopupWindow.getInstance().isShowing()) {
                    RandomGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronize);
                }else if(ManualGroupingDetailsPopupWindow.getInstance().isShowing()){
                    ManualGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronize);
                }
            }else if(TKRoomManager.getInstance().getMySelf().getRole() == 2){
                if((haveGroupAttr(TKRoomManager.getInstance().getMySelf()) != null)) {
                    if(synchronize ||  haveGroupAttr(TKRoomManager.getInstance().getMySelf())[0].equals(teacherInGroupId)){
                        teacherPlayState(recordActivity,true);
                    }else {
                        teacherPlayState(recordActivity,false);
                    }
                }
            }else if(TKRoomManager.getInstance().getMySelf().getRole() == 4 || TKRoomManager.getInstance().getMySelf().getRole() == 6){
                teacherPlayState(recordActivity,true);
            }
        }else{
            teacherSynchronize = false;
            if(TKRoomManager.getInstance().getMySelf().getRole() == 2){
                if((haveGroupAttr(TKRoomManager.getInstance().getMySelf()) != null)){
                    if(!synchronizeState && !haveGroupAttr(TKRoomManager.getInstance().getMySelf())[0].equals(teacherInGroupId)) {
                        teacherPlayState(recordActivity,false);
                    }
                }
            }else if(TKRoomManager.getInstance().getMySelf().getRole() == 4){
                teacherPlayState(recordActivity,false);
            }
        }
    }

    /**
     * Applies one on/off state to every role-0 user in the room. groupCloseTeacherAV receives the
     * inverse at once, while playback only resumes after the timer fires.
     */
    public static void teacherPlayState(OneToManyActivity recordActivity,boolean state) {
        for (final RoomUser roomUser : TKRoomManager.getInstance().getUsers().values()) {
            if(roomUser.getRole() == 0) {
                if (state){
                    // The 2000 ms interval is longer than the 1000 ms total, so the timer works as
                    // a single one-second delay before playing audio and video.
                    new CountDownTimer(1000, 2000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            TKRoomManager.getInstance().playAudio(roomUser.getPeerId());
                            recordActivity.doPlayVideo(roomUser.getPeerId());
                        }
                    }.start();
                }else{
                    TKRoomManager.getInstance().unPlayVideo(roomUser.getPeerId());
                    TKRoomManager.getInstance().unPlayAudio(roomUser.getPeerId());
                }
                recordActivity.groupCloseTeacherAV(roomUser,!state);
            }
        }
    }

    /**
     * With flag true, a role-0 user enters a group, either viewing it or joining the discussion;
     * with flag false, it leaves. Each role then adjusts properties, publish state and playback.
     * teacherId is set in both modes, while teacherInGroupId is set only when joining.
     */
    public static void discussionOrView(String message ,boolean islocal, OneToManyActivity recordActivity,boolean flag) {
        if(flag) {
            if(!TextUtils.isEmpty(message)) {
                Gson gson = new Gson();
                DiscussionOrViewBean bean = gson.fromJson(message, DiscussionOrViewBean.class);
                String[] teacher_group = {bean.getGroupid()};
                teacherId = teacher_group[0];
                String viewtag = bean.getType();
                ManualGroupDataHoldingUtil.ManualGroupDiscussioningMCheckedServiceData = true;
                if("view".equals(viewtag)) {
                    teacherInGroupId = "";
                    teacherViewOrDiscussioning = "view";
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningMTypeData = 1;
                }else{
                    teacherViewOrDiscussioning = "discussioning";
                    teacherInGroupId = teacher_group[0];
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningMTypeData = 0;
                }
                // && binds tighter than ||, so role -1 enters this branch whether or not the
                // message is local, while role 0 enters only for remote messages.
                // getTeacherRoomUser must find a role-0 user here, because its result is
                // dereferenced.
                if (TKRoomManager.getInstance().getMySelf().getRole() == 0 && !islocal || TKRoomManager.getInstance().getMySelf().getRole()== -1) {
                    TKRoomManager.getInstance().changeUserProperty(getTeacherRoomUser().getPeerId(), getTeacherRoomUser().getPeerId(), "group", teacher_group);
                    if("view".equals(viewtag)) {
                        if(getTeacherRoomUser().getPublishState()!= 0) {
                            DoubleShotUtils.getInstance().pushNewState(getTeacherRoomUser(),RoomPubMsgToIdUtil.getInstance().getToAll(),0);
                        }

                    }else{
                        if(getTeacherRoomUser().getPublishState()!=3) {
                            DoubleShotUtils.getInstance().pushNewState(getTeacherRoomUser(),RoomPubMsgToIdUtil.getInstance().getToAll(),TKRoomManager.getInstance().getMySelf().isDisableVideo() ? 1 : 3);
                        }
                    }
                    // Listed users outside the visited group have their audio stopped, and those
                    // inside have their video started. Comparing against teacherId means this also
                    // applies in view mode.
                    if(mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null ) {
                        for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                            if(!mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals(teacherId)) {
                                recordActivity.doUnPlayAudio(mSendGroupMsgDataBean.getGroups().get(i).getUserId(), true);
                            }else{
                                recordActivity.doPlayVideo(mSendGroupMsgDataBean.getGroups().get(i).getUserId());
                            }
                        }
                    }

                    // Also stops audio for publishing members who have no entry in the message.
                    if(getClassRoomExitGroup() != null){
                        for(int i = 0; i < getClassRoomExitGroup().size(); i ++){
                            RoomUser roomUser = getClassRoomExitGroup().get(i);
                            recordActivity.doUnPlayAudio(roomUser.getPeerId(), true);
                        }
                    }
                    setShowStudentTitle(recordActivity, true);
                }else if (TKRoomManager.getInstance().getMySelf().getRole() == 0 && islocal) {
                    if(RandomGroupingDetailsPopupWindow.getInstance().isShowing()) {
                        RandomGroupingDetailsPopupWindow.getInstance().changeDVButton(teacher_group[0], viewtag,true);
                    }else if(ManualGroupingDetailsPopupWindow.getInstance().isShowing()){
                        ManualGroupingDetailsPopupWindow.getInstance().changeDVButton(teacher_group[0], viewtag,true);
                    }

                    TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().getPeerId(), TKRoomManager.getInstance().getMySelf().getPeerId(), "group", teacher_group);

                    if("view".equals(viewtag)) {
                        if(TKRoomManager.getInstance().getMySelf().getPublishState()!= 0) {
                            DoubleShotUtils.getInstance().pushNewState(TKRoomManager.getInstance().getMySelf(),RoomPubMsgToIdUtil.getInstance().getToAll(),0);
                        }

                    }else{
                        if(TKRoomManager.getInstance().getMySelf().getPublishState()!=3) {
                            DoubleShotUtils.getInstance().pushNewState(TKRoomManager.getInstance().getMySelf(),RoomPubMsgToIdUtil.getInstance().getToAll(),TKRoomManager.getInstance().getMySelf().isDisableVideo() ? 1 : 3);
                        }
                    }

                    // teacherInGroupId is empty in view mode, so every listed user with a
                    // non-empty group id is stopped there.
                    if(mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null ) {
                        for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                            if(!mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals(teacherInGroupId)) {
                                recordActivity.doUnPlayAudio(mSendGroupMsgDataBean.getGroups().get(i).getUserId(), true);
                            }
                        }
                    }
                }else if(TKRoomManager.getInstance().getMySelf().getRole() == 2){
                    // teacherPlayState itself covers all role-0 users, so this outer loop repeats
                    // the same decision once per role-0 user.
                    for (RoomUser roomUser : TKRoomManager.getInstance().getUsers().values()) {
                        if(roomUser.getRole() == 0) {
                            if("view".equals(viewtag)) {
                                teacherPlayState(recordActivity,false);
                            }else{
                                // Finds the local user's group in the display list, with the last
                                // match winning. The user hears role 0 only when that group is the
                                // one being visited; otherwise role 0 is stopped unless
                                // teacherSynchronize is set.
                                if(groupDetailsList != null){
                                    String[] group = new String[1];
                                    for (int i = 0 ; i < groupDetailsList.size();i ++ ){
                                        for(int j = 0;j < groupDetailsList.get(i).getStudentData().size();j++){
                                            if(TKRoomManager.getInstance().getMySelf().getPeerId().equals(groupDetailsList.get(i).getStudentData().get(j).getUserId())){
                                                group[0] = groupDetailsList.get(i).getGroupId();
                                            }
                                        }
                                    }

                                    if(bean != null && !TextUtils.isEmpty(bean.getGroupid()) && !TextUtils.isEmpty(group[0]) && group[0].equals(bean.getGroupid())){
                                        teacherPlayState(recordActivity,true);
                                    }else{
                                        if(!teacherSynchronize){
                                            teacherPlayState(recordActivity,false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else{
                    if(teacherSynchronize) {
                        teacherPlayState(recordActivity,true);
                    }else {
                        teacherPlayState(recordActivity,false);
                    }
                }
            }
        }else{
            // Leaving resets the manual-editor markers to their idle values (false, -1, -1).
            ManualGroupDataHoldingUtil.ManualGroupDiscussioningMCheckedServiceData = false;
            ManualGroupDataHoldingUtil.ManualGroupDiscussioningMPositionSendServiceData = -1;
            ManualGroupDataHoldingUtil.ManualGroupDiscussioningMTypeData = -1;

            if(TKRoomManager.getInstance().getMySelf().getRole() == -1){
                ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.GONE);
                ClassRoomTitleBarView.tv_group_discussing.setText(recordActivity.getString(R.string.group_discussing_1));
            }

            if(TKRoomManager.getInstance().getMySelf().getRole() == 0) {
                if (TKRoomManager.getInstance().getMySelf().getPublishState() != 3) {
                    DoubleShotUtils.getInstance().pushNewState(TKRoomManager.getInstance().getMySelf(),RoomPubMsgToIdUtil.getInstance().getToAll(),TKRoomManager.getInstance().getMySelf().isDisableVideo() ? 1 : 3);
                }

                // An empty array clears the role-0 user's "group" property.
                String group[] = new String[0];
                TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().getPeerId(), TKRoomManager.getInstance().getMySelf().getPeerId(), "group", group);

                // Stops audio of users in the group being left. This relies on teacherId still
                // holding that group, which is why the three fields are cleared only at the end.
                if(mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null ) {
                    for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                        if(mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals(teacherId)) {
                            recordActivity.doUnPlayAudio(mSendGroupMsgDataBean.getGroups().get(i).getUserId(), true);
                        }
                    }
                }

            }else if(TKRoomManager.getInstance().getMySelf().getRole() == 2) {
                // A role-2 user in a real group keeps role 0 only while synchronized; a user
                // outside any real group hears role 0 again.
                if(haveGroupAttr(TKRoomManager.getInstance().getMySelf()) != null) {
                    teacherPlayState(recordActivity,teacherSynchronize);
                }else{
                    teacherPlayState(recordActivity,true);
                }
            }else{
                teacherPlayState(recordActivity,true);
            }
            teacherInGroupId = "";
            teacherId = "";
            teacherViewOrDiscussioning = "";
        }
    }

    /**
     * For role 2 only, plays role-0 audio and video when the local user's real group equals
     * teacherId, and stops it otherwise. Nothing happens when the local user has no real group.
     */
    public static void AssignGroupsToStudents(OneToManyActivity recordActivity ,RoomUser roomUser) {

        if(TKRoomManager.getInstance().getMySelf().getRole() == 2) {
            if((haveGroupAttr(TKRoomManager.getInstance().getMySelf()) != null)) {
                if(haveGroupAttr(TKRoomManager.getInstance().getMySelf())[0].equals(teacherId)){
                    teacherPlayState(recordActivity,true);
                }else{
                    teacherPlayState(recordActivity,false);
                }
            }
        }
    }

    /**
     * Returns a one-element array holding the last group in groupDetailsList that contains
     * roomUser and is neither "unGrouped" nor "default". Callers index [0] only after checking for
     * null.
     */
    private static String[] haveGroupAttr(RoomUser roomUser) {
        String []group = new String[1];
        if(groupDetailsList != null) {
            for (int i = 0; i < groupDetailsList.size(); i++) {
                for (int j = 0; j < groupDetailsList.get(i).getStudentData().size(); j++) {
                    if (roomUser.getPeerId().equals(groupDetailsList.get(i).getStudentData().get(j).getUserId())) {
                        if (!"unGrouped".equals(groupDetailsList.get(i).getGroupId())) {
                            if (!groupDetailsList.get(i).getGroupId().equals("default")) {
                                group[0] = groupDetailsList.get(i).getGroupId();
                            }
                        }
                    }
                }
            }
        }
        // Covers both cases: no matching group, and a user found only in "unGrouped" or "default".
        if(TextUtils.isEmpty(group[0])) {
            return null;
        }
        return group;
    }

    /**
     * Shows the local user's 1-based group number in the title, or clears the title when status is
     * false or no discussion is running. groupDetailsList must be set whenever status is true
     * during a discussion.
     */
    public static void setShowStudentTitle(Activity recordActivity ,boolean status) {

        if(status && isDiscussioning) {
            boolean haveUnGroup = false;
            int num = -1;
            for (int i = 0; i < groupDetailsList.size(); i++) {
                if (groupDetailsList.get(i).getGroupId().equals("unGrouped")) {
                    haveUnGroup = true;
                }
            }

            // Reverses the shared list in place. This puts "unGrouped" first only when it was
            // last, and it changes the order every other reader of groupDetailsList sees.
            if (haveUnGroup && !groupDetailsList.get(0).getGroupId().equals("unGrouped")) {
                Collections.reverse(groupDetailsList);
            }

            // Role -1 matches the group id against teacherId. The inner loop means a group is
            // counted only if it has at least one student.
            if (TKRoomManager.getInstance().getMySelf().getRole() == -1) {
                String id = StartGroupingDataUtil.teacherId;
                for (int i = 0; i < groupDetailsList.size(); i++) {
                    for (int j = 0; j < groupDetailsList.get(i).getStudentData().size(); j++) {
                        if (id.equals(groupDetailsList.get(i).getGroupId())) {
                            // With "unGrouped" at index 0, index i is already the number of a real
                            // group; without it, i + 1 is used. For example, [unGrouped, A, B]
                            // with a match in B gives 2, and [A, B] with a match in B also gives
                            // 2.
                            if (haveUnGroup) {
                                num = i;
                            } else {
                                num = i + 1;
                            }
                        }
                    }
                }
            } else if (TKRoomManager.getInstance().getMySelf().getRole() == 2) {
                // Role 2 matches its own peer id, and the last match wins. A user sitting in
                // "unGrouped" gets num 0.
                for (int i = 0; i < groupDetailsList.size(); i++) {
                    for (int j = 0; j < groupDetailsList.get(i).getStudentData().size(); j++) {
                        if (TKRoomManager.getInstance().getMySelf().getPeerId().equals(groupDetailsList.get(i).getStudentData().get(j).getUserId())) {
                            if (haveUnGroup) {
                                num = i;
                            } else {
                                num = i + 1;
                            }
                        }
                    }
                }
            } else {
                num = -1;
            }


            if (TKRoomManager.getInstance().getMySelf().getRole() == 2 || TKRoomManager.getInstance().getMySelf().getRole() == -1) {
                GroupTitleUtil.setTitle(recordActivity, true, num);
                if (TKRoomManager.getInstance().getMySelf().getRole() == -1) {
                    GroupTitleUtil.setPlayBackTitle(recordActivity, true, num);
                }
            }
        }else{
            GroupTitleUtil.setTitle(recordActivity, false, 0);
            if (TKRoomManager.getInstance().getMySelf().getRole() == -1) {
                ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.GONE);
                ClassRoomTitleBarView.tv_group_discussing.setText(recordActivity.getString(R.string.group_discussing_1));
            }
        }
    }

    /**
     * Returns the member objects of every user listed in the message, in message order.
     * mSendGroupMsgDataBean must be non-null here, since it is read without a check.
     */
    public static List<RoomUser> getDiscussioningStus(){
        List<RoomUser> userList = new ArrayList<RoomUser>();
        for(int i = 0;i < mSendGroupMsgDataBean.getGroups().size();i++) {
            RoomSession.getInstance().getMemberList();
            for (int j = 0; j < RoomSession.memberList.size(); j++) {
                RoomUser roomUser = RoomSession.memberList.get(j);
                if (roomUser.getPeerId().equals(mSendGroupMsgDataBean.getGroups().get(i).getUserId())) {
                    userList.add(roomUser);
                }
            }
        }

        return userList;
    }

    public static List<RoomUser> getExceptMyGroupIdUsers() {
        List<RoomUser> userList = new ArrayList<RoomUser>();
        // Refreshes playingList before it is scanned. The result is every playing user whose group
        // id, as getUserGroupId reports it, differs from the local user's "group" property.
        RoomSession.getInstance().getPlatformMemberList();
        String myGroupId = getMyGroupId();
        for (RoomUser roomUser : RoomSession.getInstance().playingList) {
            String id = getUserGroupId(roomUser);
            if(!myGroupId.equals(id)) {
                userList.add(roomUser);
            }
        }
        return userList;
    }

    /**
     * Role-0 users report teacherId. Others report the group of their first matching entry, with
     * the literal "null" mapped to "". The result is "" when the last entry does not match, and
     * when a match has no group ids left to try.
     */
    public static String getUserGroupId(RoomUser roomUser) {
        if(roomUser.getRole() == 0){
            return teacherId;
        }else {
            if(mSendGroupMsgDataBean == null){
                return "";
            }
            for(int i = 0;i < mSendGroupMsgDataBean.getGroups().size(); i ++) {
                if (roomUser.getPeerId().equals(mSendGroupMsgDataBean.getGroups().get(i).getUserId()) ) {
                    if(mSendGroupMsgDataBean.getGroups().get(i).getGroup() != null && mSendGroupMsgDataBean.getGroups().get(i).getGroup().size() > 0) {
                        if(mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals("null")) {
                            return "";
                        } else {
                            return mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0);
                        }
                    }
                }else if (i == mSendGroupMsgDataBean.getGroups().size() - 1){
                    return "";
                }
            }
            return "";
        }
    }

    /**
     * Null-safe version that skips "default" and "unGrouped" matches instead of returning them,
     * and keeps scanning after such a match. Unlike getUserGroupId, it returns a literal "null"
     * group id unchanged.
     */
    public static String getThisUserGroupId(RoomUser roomUser) {
        if(roomUser == null){
            return "";
        }
        if(roomUser.getRole() == 0){
            return teacherId;
        }else {
            if(mSendGroupMsgDataBean == null){
                return "";
            }
            for(int i = 0;i < mSendGroupMsgDataBean.getGroups().size(); i ++) {
                if (roomUser.getPeerId().equals(mSendGroupMsgDataBean.getGroups().get(i).getUserId()) ) {
                    if(mSendGroupMsgDataBean.getGroups().get(i).getGroup() != null && mSendGroupMsgDataBean.getGroups().get(i).getGroup().size() > 0) {
                        // default and unGrouped are not real groups
                        if(!"default".equals(mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0)) && !"unGrouped".equals(mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0))) {
                            return mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0);
                        }
                    }
                }else if (i == mSendGroupMsgDataBean.getGroups().size() - 1){
                    return "";
                }
            }
            return "";
        }
    }

    /**
     * Returns the members not listed in the message and still publishing (publish state other than
     * 0). It works by removing listed or non-publishing members from a copy of the member list,
     * and returns null when no message is stored.
     */
    private static ArrayList<RoomUser> getClassRoomExitGroup(){
        if(mSendGroupMsgDataBean == null){
            return null;
        }
        RoomSession.getInstance().getMemberList();
        ArrayList<RoomUser> list = GroupingNumsUtil.copyMemberList();
        ArrayList<RoomUser> groupList = new ArrayList<RoomUser>();
        for(int i = 0; i < RoomSession.memberList.size(); i++) {
            RoomUser roomUser = RoomSession.memberList.get(i);
            for (int j = 0; j < mSendGroupMsgDataBean.getGroups().size(); j++) {
                // A non-publishing member is added once per entry, so it can appear several times;
                // removeAll removes every copy either way.
                if (roomUser.getPeerId().equals(mSendGroupMsgDataBean.getGroups().get(j).getUserId()) ||  roomUser.getPublishState() == 0) {
                    groupList.add(roomUser);
                }
            }
        }
        list.removeAll(groupList);
        return list;
    }

    /**
     * Reads the first element of the local user's "group" property, which may be an ArrayList or a
     * JSONArray. A missing property, an empty list or a literal "null" all give "".
     */
    public static String getMyGroupId(){
        String id = "";
        if(TKRoomManager.getInstance().getMySelf().getProperties().containsKey("group")== true) {
            if(TKRoomManager.getInstance().getMySelf().getProperties().get("group") instanceof ArrayList){
                ArrayList<String> list = (ArrayList<String>)TKRoomManager.getInstance().getMySelf().getProperties().get("group");
                if(list.size()>0 && list != null){
                    if(list.get(0) instanceof String){
                        id = (String)list.get(0);
                    }
                }
            }
            if(TKRoomManager.getInstance().getMySelf().getProperties().get("group") instanceof JSONArray){
                JSONArray list = (JSONArray)TKRoomManager.getInstance().getMySelf().getProperties().get("group");
                if(list.length()>0 && list != null){
                    try {
                        id = (String) list.getString(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if(id.equals("null")) {
            return "";
        }
        return id;
    }

    /**
     * Decides whether the local user should play roomUser's stream; outside a discussion the
     * answer is always true. Otherwise the stream plays when the viewer's group equals the
     * stream's group, where a role-0 user's group is teacherId. A viewer in no group also sees
     * "unGrouped" and "default" streams.
     */
    public static boolean meIsPlayStudentVideo(OneToManyActivity recordActivity,RoomUser roomUser) {

        if(isDiscussioning ) {
            // Role -1 takes the visited group as its own. A stream that is not role 2 keeps an
            // empty group, so it plays exactly when teacherId is empty.
            if(TKRoomManager.getInstance().getMySelf().getRole() == -1){
                String meId = StartGroupingDataUtil.teacherId;
                String streamNickId = "";
                if(roomUser.getRole() == 2) {
                    String stReamId = roomUser.getPeerId();
                    if(isDiscussioning) {
                        if(mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null ) {
                            for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                                if (stReamId.equals(mSendGroupMsgDataBean.getGroups().get(i).getUserId())) {
                                    streamNickId = mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0);
                                }
                            }
                        }
                    }
                }

                if(meId.equals(streamNickId)) {
                    return true;
                }

                return TextUtils.isEmpty(meId) && (streamNickId.equals("unGrouped") || streamNickId.equals("default"));
            }

            // The local user's own stream always plays, except for a role-0 user in view mode.
            if(TKRoomManager.getInstance().getMySelf().getPeerId().equals(roomUser.getPeerId())) {
                if(TKRoomManager.getInstance().getMySelf().getRole() == 0) {
                    if("view".equals(teacherViewOrDiscussioning)){
                        return false;
                    }else {
                        return true;
                    }
                }else{
                    return true;
                }
            }

            // While synchronized, role-2 viewers always play role-0 streams, whatever their group.
            if(roomUser.getRole() == 0 && TKRoomManager.getInstance().getMySelf().getRole() == 2 && teacherSynchronize){
                return true;
            }

            String studentGroupId = "";
            if(TKRoomManager.getInstance().getMySelf().getRole() != 0){
                String stReamId = TKRoomManager.getInstance().getMySelf().getPeerId();
                if (isDiscussioning) {
                    if(mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null ) {
                        for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                            if (stReamId.equals(mSendGroupMsgDataBean.getGroups().get(i).getUserId())) {
                                studentGroupId = mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0);
                            }
                        }
                    }
                }
            }else {
                studentGroupId = StartGroupingDataUtil.teacherId;
            }

            String streamGroupId = "";
            if(roomUser.getRole() != 0){
                String stReamId = roomUser.getPeerId();
                if (isDiscussioning) {
                    if(mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null ) {
                        for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                            if (stReamId.equals(mSendGroupMsgDataBean.getGroups().get(i).getUserId())) {
                                streamGroupId = mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0);
                            }
                        }
                    }
                }
            }else {
                streamGroupId = StartGroupingDataUtil.teacherId;
            }

            if(studentGroupId.equals(streamGroupId)) {
                return true;
            }

            // For example, a viewer with no group and a stream in "unGrouped" returns true, while
            // a viewer in group A and a stream in "default" returns false.
            return TextUtils.isEmpty(studentGroupId) && (streamGroupId.equals("unGrouped") || streamGroupId.equals("default"));
        }else{
            return true;
        }
    }

    /**
     * Refreshes the member list and returns the last member whose peer id equals id, or null if
     * none matches. id must be non-null.
     */
    public static  RoomUser getRoomUser(String id){
        RoomSession.getInstance().getMemberList();
        RoomUser userData = null;
        for(int i = 0 ; i< RoomSession.memberList.size(); i++){
            if(id.equals(RoomSession.memberList.get(i).getPeerId())){
                userData = RoomSession.memberList.get(i);
            }
        }
        return userData;
    }

    /**
     * Returns the last role-0 user in the room manager's iteration order, or null when there is
     * none.
     */
    public static RoomUser getTeacherRoomUser(){
        RoomUser roomUser = null;
        for (RoomUser user : TKRoomManager.getInstance().getUsers().values()) {
            if(user.getRole() == 0){
                roomUser = user;
            }
        }
        return roomUser;
    }

}
