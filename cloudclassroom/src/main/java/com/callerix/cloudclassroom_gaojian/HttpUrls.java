package com.callerix.cloudclassroom_gaojian;

/**
 * http接口类
 *
 */
public class HttpUrls {
	/**
	 * 登录
	 */
	public static final String LOGIN_URL = "http://www.course-portal.example/tm/device/login.do";
	/**
	 * 重置密码
	 */
	public static final String RESET_PASSWORD_URL = "http://www.course-portal.example/tm/device/reset_password.do";
	/**
	 * 课程类型接口
	 */
	public static final String COURSE_TYPE_URL = "http://www.course-portal.example/tm/device/course!type.do";
	/**
	 * 课程年份接口
	 */
	public static final String COURSE_YEAR_URL = "http://www.course-portal.example/tm/device/course!year.do";
	/**
	 * 课程列表接口
	 */
	public static final String COURSE_LIST_URL = "http://www.course-portal.example/tm/device/course!list.do";
	/**
	 * 课程接口
	 */
	public static final String COURSE_URL = "http://www.course-portal.example/tm/device/course.do";
	/**
	 * 课程指派
	 */
	public static final String COURSE_ASSIGN_URL = "http://www.course-portal.example/tm/device/course!assign.do";

	/**
	 * 课程-我的班级
	 */
	public static final String CLASS = "http://www.course-portal.example/tm/device/clazz.do";
	/**
	 * 用户班级
	 */
	public static final String USER_CLASS = "http://www.course-portal.example/tm/device/user_class.do";

	/**
	 * 同步学习记录
	 */
	public static final String STUDY_SYNC_URL = "http://www.course-portal.example/tm/device/study_sync.do";
	/**
	 * 分类接口
	 */
	public static final String CATEGORY_URL = "http://www.course-portal.example/tm/device/category.do";
	/**
	 * 搜索接口
	 */
	public static final String SEARCH_URL = "http://www.course-portal.example/tm/device/search.do";
	/**
	 * 讨论接口的列表
	 */
	public static final String DISCUSSION_LIST_URL = "http://www.course-portal.example/tm/device/discuss!list.do";
	/**
	 * 讨论接口中的 回复讨论
	 */
	public static final String Reply_URL = "http://www.course-portal.example/tm/device/discuss!reply.do";
	/**
	 * 讨论接口中的 讨论详情接口
	 */
	public static final String Thread_URL = "http://www.course-portal.example/tm/device/discuss!thread.do";
	/**
	 * 讨论接口中的 发布讨论
	 */
	public static final String Post_URL = "http://www.course-portal.example/tm/device/discuss!post.do";
	/**
	 * 评价
	 */
	public static final String EVALUATION_URL = "http://www.course-portal.example/tm/device/evaluation.do";
	/**
	 * 建卡
	 */
	public static final String COURSE_ELECTIVE_URL = "http://www.course-portal.example/tm/device/course!elective.do";
	/**
	 * 取消建卡
	 */
	public static final String COURSE_UNELECTIVE_URL = "http://www.course-portal.example/tm/device/course!unelective.do";
	/**
	 * 建卡的课程
	 */
	public static final String ALL_USER_COURSE_URL = "http://www.course-portal.example/tm/device/user_course!all.do";
	/**
	 * 通过用户id 得到正在学习的课程
	 */
	public static final String USER_COURSE_URL = "http://www.course-portal.example/tm/device/user_course.do";
	/**
	 * 版本检查
	 */
	public static final String VERSION_CHECK_URL = "http://www.course-portal.example/tm/device/version_check.do";
	/**
	 * 安装包下载地址
	 */
	public static final String UPDATE_URL = "http://www.course-portal.example/tm/app/CloudClassRoom.apk";
	/**
	 * 上传用户头像
	 */
	public static final String UPLOAD_AVATAR_URL = "http://www.course-portal.example/tm/device/upload_avatar.do";
	/**
	 * 修改密码
	 */
	public static final String CHANGE_PASSWORD_URL = "http://www.course-portal.example/tm/device/change_password.do";
	/**
	 * PDF 地址
	 */
	public static final String URL_PDF = "http://www.course-portal.example/tm/device/pdf.do?name=";
	/**
	 * 课程完成接口
	 */
	public static final String URL_COURSE_COMPLETE = "http://www.course-portal.example/tm/device/user_course!complete.do";
	/**
	 * 宣传网资讯列表url，后接info.category_id
	 */
	public static final String URL_SYWEB = "http://www.course-portal.example/portal/info!mobileInfoList.action?info.category_id=";

	/**
	 * 帮助中心
	 */
	public static final String URL_BZZX = "http://www.help-site.example/ipad_install/jiangxi/index.html";
	/**
	 * 关于我们
	 */
	public static final String URL_GYWM = "http://www.help-site.example/ipad_install/jiangxi/aboutus.html";
	/**
	 * 课程文档地址
	 */
	public static String HTTPCOURSE = "http://www.course-portal.example/tm/course/";
	/**
	 * 课程分类列表地址
	 */
	public static final String ZYCATEGORYURL = "http://www.course-portal.example/tm/device/course_zhanyi.do";
	/**
	 * 分类下的课程地址
	 */
	public static final String ZYCOURSEURL = "http://www.course-portal.example/tm/device/course_zhanyi!course.do";
	/**
	 * 课程笔记
	 */
	public static final String COURSE_NOTE_URL = "http://www.course-portal.example/tm/device/course_note.do";
	/**
	 * 保存课程笔记
	 */
	public static final String COURSE_NOTE_SAVE_URL = "http://www.course-portal.example/tm/device/course_note!save.do";
	/**
	 * 专题下的课程
	 */
	public static final String COURSE_CHANNEL_URL = "http://www.course-portal.example/tm/device/channel!course.do";
	/**
	 * 专题列表
	 */
	public static final String CHANNEL_URL = "http://www.course-portal.example/tm/device/channel.do";
	/**
	 * 最新专题列表
	 */
	public static final String channel_newCourse_url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
	/**
	 * 最热专题列表
	 */
	public static final String channel_hot_url = "http://www.course-portal.example/tm/device/channel!hot.do";

	/**
	 * 课程考试
	 */
	public static final String COURSE_EXAM_URL = "http://www.course-portal.example/tm/device/course_exam!start.do";

	/**
	 * 提供试卷列表
	 */
	public static final String TEST_URL = "http://www.course-portal.example/tm/device/exam_user!getExamList.do";
	/**
	 * 班级课程
	 */
	public static final String CLAZZ_COURSE_URL = "http://www.course-portal.example/tm/device/clazz!course.do";

	/**
	 * 教师班级
	 */
	public static final String MANAGER_CLASS = "http://www.course-portal.example/tm/device/teacher_class.do";
	/*
	 * 评论请求
	 */
	public static final String COMMENT_LIST_URL = "http://www.course-portal.example/tm/device/comment!list.do";
	/**
	 * 提交评论
	 */
	public static final String COMMENT_SEND_URL = "http://www.course-portal.example/tm/device/comment!send.do";
	/**
	 * 聊天消息
	 */
	public static final String CHAT_URL = "http://www.course-portal.example/tm/device/chat.do";
	/**
	 * 发送聊天消息
	 */
	public static final String CHAT_SUBMIT_URL = "http://www.course-portal.example/tm/device/chat!submit.do";
	/**
	 * 发送通知
	 */
	public static final String SEND_NOTICE_URL = "http://www.course-portal.example/tm/device/notice!send.do";

	/**
	 * 通知
	 */
	public static final String NOTICE_URL = "http://www.course-portal.example/tm/device/notice.do";
	/**
	 * 注册通知
	 */
	public static final String NOTICE_REGISTER_URL = "http://www.course-portal.example/tm/device/notice!register.do";

	/**
	 * 课程新消息信息
	 */
	public static final String INFO_URL = "http://www.course-portal.example/tm/device/info!pop.do";
	/**
	 * 系统时间
	 */
	public static final String DATETIME_URL = "http://www.course-portal.example/tm/device/datetime.do";
	/**
	 * 上传异常信息
	 */
	public static final String CATCH_EXCEPTION_URL = "http://www.course-portal.example/tm/device/exception!push.do";
	/**
	 * 获取异常信息列表
	 */
	public static final String GET_EXCEPTION_URL = "http://www.course-portal.example/tm/device/exception!list.do";

	/**
	 * 加入班级申请接口
	 */
	public static final String JOIN_URL = "http://www.course-portal.example/tm/device/group!join.do";
	/**
	 * 个人退出班级接口
	 */
	public static final String QUIT_URL = "http://www.course-portal.example/tm/device/group!quit.do";
	/**
	 * 班级同事
	 */
	public static final String GROUP_USER_URL = "http://www.course-portal.example/tm/device/group!user.do";
	/**
	 * 在线班级列表
	 */
	public static final String GROUP_URL = "http://www.course-portal.example/tm/device/group!list.do";
	/**
	 * 学习班级申请接口
	 */
	public static final String STUDY_CLASS_APPLY = "http://www.course-portal.example/tm/device/clazz!sign.do";

	/**
	 * 班级课程安排
	 */
	public static final String TEACHING_COURSE_URL = "http://www.course-portal.example/tm/device/clazz!schedule.do";
	/**
	 * 云相册列表
	 */
	public static final String PHOTO_URL = "http://www.course-portal.example/tm/device/photo.do";
	/**
	 * 上传照片
	 */
	public static final String PHOTO_UPLOAD_URL = "http://www.course-portal.example/tm/device/photo!upload.do";
	/**
	 * 点赞
	 */
	public static final String ZAN_URL = "http://www.course-portal.example/tm/device/photo!zan.do";

	/**
	 * 照片点赞数
	 */
	public static final String PHOTO_ZANCOUNT_URL = "http://www.course-portal.example/tm/device/photo!zancount.do";
	/**
	 * 删除云相册照片
	 */
	public static final String PHOTO_DELETE_URL = "http://www.course-portal.example/tm/device/photo!delete.do";

	/**
	 * 班级考试
	 */
	public static final String EXAM_URL = "http://www.course-portal.example/tm/device/exam_user!classExam.do";
	/**
	 * 用户课程进度（学习进度）
	 */
	public static final String USER_RECORD_URL = "http://www.course-portal.example/tm/device/user_record.do";
	/**
	 * 用户状态
	 */
	public static final String USER_STATUS_URL = "http://www.course-portal.example/tm/device/user_status.do";

	/**
	 * 班级学员
	 */
	public static final String CLASS_USER_URL = "http://www.course-portal.example/tm/device/clazz!user.do";
	/**
	 * 根据课程编号得到所学课程的所有推荐课程编号
	 */
	public static final String RECOMMEND_URL = "http://www.course-portal.example/tm/device/recommend.do";
	/**
	 * 推荐主题
	 */
	public static final String RECOMMEND_SUBJECT_URL = "http://www.course-portal.example/tm/device/recommend!subject.do";
	/**
	 * 得到所有主题接口
	 */
	public static final String SUBJECT_URL = "http://www.course-portal.example/tm/device/subject.do";
	/**
	 * 主题-微课
	 */
	public static final String MICRO_URL = "http://www.course-portal.example/tm/device/subject!microcourse.do";
	/**
	 * 名师课程
	 */
	public static final String TEACHER_URL = "http://www.course-portal.example/tm/device/teacher!course.do";
	/**
	 * 更多名师列表
	 */
	public static final String TEACHER_MORE_URL = "http://www.course-portal.example/tm/device/teacher.do";
	/**
	 * 资讯详情
	 */
	public static final String MOBILEDETAIL_INFO_URL = "http://www.course-portal.example/portal/info!mobileDetail.action?info.id=";
	/**
	 * 课程订阅
	 */
	public static final String MOBILEORDERURL = "http://www.course-portal.example/portal/index!mobileOrder.action";
	/**
	 * 资源
	 */
	public static final String RESOURCE_URL = "http://www.course-portal.example/tm/device/resource.do";
	/**
	 * main
	 */
	public static final String HTTP = "http://www.course-portal.example/tm";
	/**
	 * gw
	 */
	public static final String HTTP_GW = "http://www.course-portal.example";
}
