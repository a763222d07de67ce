/*
 * Holds a server reply whose interfaces object lists the addresses the app calls, one String field
 * per named endpoint, next to the common base fields. When the reply is bound by field name, as
 * Gson does, each field name has to match its JSON key exactly. A key missing from the reply
 * leaves its String field null and leaves the two int flags at 0. Renaming a field therefore
 * silently drops its value.
 */
package com.callerix.sppet.bean;

public class InterfaceJsonBean extends BaseBean {
    public InterfacesBean interfaces;

    /**
     * Because this is a non-static inner class, every instance belongs to an enclosing
     * InterfaceJsonBean, and plain Java code cannot create one without an outer instance.
     */
    public class InterfacesBean {
        public String notice;
        public String index;
        public String web_index;
        public String user_status;
        public String user_record_report;
        public String login;
        public String zwy_login;
        public String register_sms;
        public String get_sms;
        public String register;
        public String forget_password;
        public String password_change;
        public String password_getback;
        public String course_home_recommend;
        public String course_list;
        public String course_newest;
        public String course_hot;
        public String subject_recommend;
        public String course_recommend;
        public String search_keyword;
        public String course_search;
        public String subject_search;
        public String course_elective;
        public String course_unelective;
        public String course_collect;
        public String course_uncomplete;
        public String course_complete;
        public String course;
        public String course_type;
        public String class_course;//移动端专属班课课程
        public String clazz;//班级管理
        public String clazz_detail;//班级详情/我的班级资料
        public String clazz_user_status;//开班管理人信息
        public String clazz_recommend;//查看推荐班级信息
        public String clazz_register;//申请报名
        public String user;
        public String version_check;//更新接口的字段
        public String exam_course_start;
        public String exam_user_list;
        public String questionnaire;
        public String evaluation; // 课程评估内容
        public String evaluation_info;  // 评估信息
        public String teacher;  //老师
        public String user_detail; //个人信息
        public String user_tips;    //提示信息
        public String user_record; //获取学习记录
        public String exception_push; //发送错误日志
        public String recommend;
        public String teacher_course;// 老师课程

        public String category;

        public String course_favorite;
        public String course_unfavorite;
        public String download;//下载接口

        public String course_comment_list;
        public String course_comment_delete;
        public String course_comment_send;

        public String course_category_recommend;

        public String course_note_list;
        public String course_note_delete;
        public String course_note_update;

        public String learning_interest;// 获取推荐标签/推荐专题

        public String learning_interest_select;// 选择推荐标签/推荐专题
        public String subject;// 专题/推荐专题
        public String syncfail_upload_file;// 用来上传同步数据失败

        /**
         * One of only two int fields in this class. An absent key leaves it at 0, so 0 cannot be
         * told apart from a missing value; it is paired with under_construction_url.
         */
        public int under_construction;
        public String under_construction_url;

        public String help_center_list;// 帮助中心列表

        public String study_sync;// 同步学习记录
        public String toolbox;
        public String toolbox_survey;// 随堂调查
        public String toolbox_vote;// 在线投票
        public String toolbox_offline_course;// 线下课程
        public String toolbox_training;// 培训考核
        public String toolbox_exam;// 在线考试
        public String toolbox_evaluate;// 在线评估
        public String toolbox_certificate;// 选学证书
        public String toolbox_resource;// 资源库
        public String toolbox_class_sign;// 班课签到
        public String toolbox_album;// 班级相册
        public String toolbox_class_staff; // 班级工作人员
        public String toolbox_album_zan;// 相册点赞
        public String toolbox_album_upload;// 相册上传图片
        public String toolbox_album_delete;// 相册删除图片
        public String toolbox_class_student;// 班课学生人员列表
        public String toolbox_discuss_user; // 获取分组讨论组员列表/我的讨论组
        public String online_answer_user_status; // 在线答疑签到
        public String online_answer_user_sign; // 在线答疑的问题发布
        /**
         * Follows the same rule as under_construction: it reads 0 when the reply omits it.
         */
        public int under_construction2;
    }
}
