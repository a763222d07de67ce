/*
 * Stores and queries one user's offline learning data in SQLite through xUtils DbUtils: courses,
 * enrollments, SCORM items and their study progress, downloads, notices, chat and photos.
 * getInstance builds the shared instance only after a user_id is in the "config" preferences, and
 * names the database file after that id. releaseInstance drops the instance, so the next
 * getInstance opens the file of whoever is logged in then. Course list queries join the shared
 * column prefix strsql with per-case clauses and pass the text to getListCourseList, which reads
 * columns by position, so the select order and the flag passed must agree. Download rows move
 * between numeric status codes through per-row and bulk updates, and the scorm_sync methods insert
 * or update one row per (course_sco_id, user_course_id) pair.
 */
package com.callerix.cloudclassroom_gaojian.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.bean.Assign;
import com.callerix.cloudclassroom_gaojian.bean.Channel;
import com.callerix.cloudclassroom_gaojian.bean.Chat;
import com.callerix.cloudclassroom_gaojian.bean.Class_Course;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.bean.Download_resource;
import com.callerix.cloudclassroom_gaojian.bean.GroupList;
import com.callerix.cloudclassroom_gaojian.bean.MyMultimedia;
import com.callerix.cloudclassroom_gaojian.bean.Notice;
import com.callerix.cloudclassroom_gaojian.bean.NoticeInfo;
import com.callerix.cloudclassroom_gaojian.bean.Photo;
import com.callerix.cloudclassroom_gaojian.bean.Resource;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.bean.Scorm_Sync;
import com.callerix.cloudclassroom_gaojian.bean.User_Class;
import com.callerix.cloudclassroom_gaojian.bean.User_Course;
import com.callerix.cloudclassroom_gaojian.tools.DateUtil;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MyDbHelper {
	/**
	 * Holds the "config" preferences. Both the constructor and getInstance assign it, so it always
	 * refers to the last context used.
	 */
	private static SharedPreferences sp;

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object. It
	 * stays null while no user is logged in.
	 */
	public static volatile MyDbHelper instance;

	/**
	 * Opened in the constructor on a user-specific file. Every query and update in this class goes
	 * through it.
	 */
	private DbUtils dbUtils;

	/**
	 * Suffix of the database file name. The constructor prefixes the user id, so user_id "42"
	 * gives "42_CloudClassRoom.db" and each user keeps a separate store.
	 */
	private static final String DBNAME = "CloudClassRoom.db";

	// 课程查询的公共列
	String strsql = "select distinct course.id, course.course_no, course.course_name, course.category, course.course_introduction, course.logo1,course.logo2,course.course_type,course.courseware_type,course.lecturer,course.lecturer_avatar,course.lecturer_introduction,course.elective_count,course.comment_score,course.comment_count,course.period,course.credit,course.is_test,course.create_time,course.deleted,course.sn,course.definition";

	/**
	 * Supplies result columns 22 to 24, which getListCourseList reads when flag is 1. The ifnull
	 * defaults 0, '' and -1 apply when the joined user_course values are null.
	 */
	String strUserSql = ", ifnull(user_course.assign_id,0), ifnull(user_course.assign_name,''),ifnull(user_course.user_course_id,-1) ";

	/**
	 * Supplies columns 22 and 23, which getListCourseList reads when flag is -1.
	 */
	String strAssignSql = ", ifnull(assign.assign_id,0), ifnull(assign.assign_name,'') ";

	/**
	 * Reads user_id again and opens that user's file through the application context rather than
	 * the context passed in. Tables are created only if absent. A DbException stops the remaining
	 * createTableIfNotExist calls and is only printed, so the instance is still built.
	 */
	private MyDbHelper(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String uuid = sp.getString("user_id", "no");
		dbUtils = DbUtils.create(MyApplication.getAppContext(), uuid + "_" + DBNAME);
		try {
			dbUtils.createTableIfNotExist(Notice.class);
			dbUtils.createTableIfNotExist(User_Course.class);
			dbUtils.createTableIfNotExist(Course.class);
			dbUtils.createTableIfNotExist(Channel.class);
			dbUtils.createTableIfNotExist(Download_Course.class);
			dbUtils.createTableIfNotExist(Resource.class);
			dbUtils.createTableIfNotExist(Chat.class);
			dbUtils.createTableIfNotExist(Class_Course.class);
			dbUtils.createTableIfNotExist(MyMultimedia.class);
			dbUtils.createTableIfNotExist(Photo.class);
			dbUtils.createTableIfNotExist(Scorm.class);
			dbUtils.createTableIfNotExist(Scorm_Sync.class);
			dbUtils.createTableIfNotExist(User_Class.class);
			dbUtils.createTableIfNotExist(Download_resource.class);
			dbUtils.createTableIfNotExist(Assign.class);
			dbUtils.createTableIfNotExist(NoticeInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null while user_id is still the default "no", so callers must handle null. Once the
	 * instance is built it is reused even if user_id changes, until releaseInstance is called.
	 */
	public static MyDbHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (MyDbHelper.class) {
				if (instance == null) {
					sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
					String user_id = sp.getString("user_id", "no");
					if (!user_id.equals("no")) {
						instance = new MyDbHelper(context);
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Only clears the reference. The next getInstance reads user_id again and opens the file for
	 * that user.
	 */
	public static void releaseInstance() {
		instance = null;
	}

	public DbUtils getDbUtils() {
		return dbUtils;
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal. For example, it's
	 * becomes it''s. Null stays null, and string concatenation then writes the text null into the
	 * SQL.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 根据id判断表中是否有此条记录
	 */

	public boolean isNoticeWith(int id) {

		try {

			// True only when at least one row has this id. A DbException is printed and gives
			// false.
			Notice mNotice = dbUtils.findFirst(Selector.from(Notice.class).where("id", "=", id));
			if (mNotice != null) {
				return true;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 根据id更新notice的content
	 */
	public void updateIsContent(Notice mNotice) {

		// Array order must follow the placeholders: content, create_time, then id.
		Object[] a = { mNotice.getContent(), mNotice.getCreate_time(), mNotice.getId() };

		SQLiteDatabase database = dbUtils.getDatabase();
		database.execSQL("update notice set content=?,create_time=? where id=?", a);

	}

	/**
	 * 根据uuid获取Notice列表
	 */

	public List<Notice> getNoticeList(String uuid) {
		// The empty list is returned only if the query throws. Passing true to orderBy sorts by id
		// in descending order.
		List<Notice> NoticeList = new ArrayList<Notice>();
		try {

			NoticeList = dbUtils
					.findAll(Selector.from(Notice.class)
							.where("uuid", "=", uuid)
							.orderBy("id", true));

		} catch (DbException e) {
			e.printStackTrace();
		}

		return NoticeList;
	}

	/**
	 * 获取头像地址
	 */

	public String getAvatar(int user_id) {
		// The inner query groups chat rows by user_id and avatar, and the outer query keeps only
		// this user. The avatar of the first resulting row is returned.
		String sql = "select * from (select * from chat group by user_id,avatar order by create_time desc) where user_id="
				+ user_id;
		List<Chat> channelList;
		try {
			channelList = dbUtils.findAll(Chat.class, sql);

			// An empty or missing result yields an empty string.
			if (channelList == null || channelList.isEmpty()) {
				return "";
			}
			Chat front = channelList.get(0);
			return front.getAvatar();

		} catch (DbException e) {
			return "";
		}

	}

	/**
	 * 查询未读notice
	 * 
	 * @return
	 */
	public int getIntNewNotice(String uuid) {
		// Counts rows of this uuid whose is_read is 0. An exception, a null result or an empty
		// result all give 0.
		List<Notice> NoticeList = null;
		try {

			NoticeList = dbUtils.findAll(Selector.from(Notice.class)
					.where("is_read", "=", "0")
					.and("uuid", "=", uuid));

		} catch (DbException e) {
			e.printStackTrace();
		}
		if (NoticeList!=null&&NoticeList.size() > 0) {
			return NoticeList.size();
		}
		return 0;
	}

	/**
	 * 根据id获取notice的is_read
	 */

	public int getIsRead(int id) {
		// Returns 0 when the notice is absent or the query fails, which is the same value as an
		// unread notice.
		int is_read = 0;
		try {

			Notice mNotice = dbUtils.findFirst(Selector.from(Notice.class).where("id", "=", id));
			if (mNotice != null) {
				is_read = mNotice.getIs_read();
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return is_read;
	}

	/**
	 * 根据id更新notice的is_read
	 */
	public void updateIsRead(int id) {
		// Sets is_read to 1 for one notice. A DbException is only printed.
		String sql = "update notice set is_read = 1 "
				+ "where id = '" + id + "'";
		try {
			dbUtils.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据id判断表中是否有此条记录
	 */

	public boolean isCourseHave(int course_id) {

		try {

			// Unlike findCourseById, this check also counts rows whose deleted flag is set.
			Course mCourse = dbUtils.findFirst(Selector.from(Course.class).where("id", "=", course_id));

			if (mCourse != null) {
				return true;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 根据id删除此用户课程所有记录
	 */

	public boolean deleteCourseById(int course_id) {
		dbUtils.configAllowTransaction(true);
		try {
			dbUtils.delete(Course.class, WhereBuilder.b("id", "=", course_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 查询图片的条数
	 */

	public int getPhotoSize(String relation_id) {
		// Returns the number of photos for the relation. On failure it returns 0, the same as
		// having no photos.
		try {
			List<Photo> zpListtype = dbUtils.findAll(Selector.from(Photo.class)
					.where("relation_id", "=", relation_id));

			if (zpListtype != null) {
				return zpListtype.size();
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * 根据course_id查询course
	 */

	public Course findCourseById(int course_id) {
		try {
			// Skips rows with deleted other than 0 and returns the first remaining match, or null.
			List<Course> mCourseList = dbUtils.findAll(Selector.from(Course.class)
					.where("id", "=", course_id)
					.and("deleted", "=", 0));
			if (mCourseList != null && mCourseList.size() > 0) {
				return mCourseList.get(0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 在获取photo中的本地最小id
	 */

	public int getMacPhotoId(String relation_id) {
		try {
			// The list is sorted by id in descending order, so the first element has the highest
			// id for the relation. Returns 0 when there are none or the query fails.
			List<Photo> zpListtype = dbUtils
					.findAll(Selector.from(Photo.class)
							.where("relation_id", "=", relation_id)
							.orderBy("id", true));
			if (zpListtype != null && zpListtype.size() > 0) {
				Photo mPhoto = zpListtype.get(0);
				return mPhoto.getId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取分组列表
	 * 
	 * @return
	 */
	public ArrayList<GroupList> getGroupList() {
		// Copies results into a new ArrayList, so callers get a non-null list even when findAll
		// yields null or throws.
		ArrayList<GroupList> grouplist = new ArrayList<GroupList>();
		try {
			List<GroupList> found = dbUtils.findAll(Selector.from(GroupList.class));
			if (found != null) {
				grouplist.addAll(found);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return grouplist;
	}

	/**
	 * When tag is true, returns every resource of the relation. When false, returns only resources
	 * with a download_resource row at status 3, newest create_time first.
	 */
	public List<Resource> getResource(String course_id, boolean tag) {
		List<Resource> mResourceList = new ArrayList<Resource>();
		try {
			if (tag) {
				mResourceList = dbUtils
						.findAll(Selector.from(Resource.class)
								.where("relation_id", "=", course_id));
			} else {
				String sql = "select resource.* "
						+ "from resource inner join download_resource "
						+ "on download_resource.resource_id=resource.id "
						+ "where download_resource.status = 3 "
						+ "and resource.relation_id = '" + escapeLiteral(course_id) + "'"
						+" order by resource.create_time desc";
				mResourceList = dbUtils.findAll(Resource.class, sql);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return mResourceList;
	}

	/**
	 * 获取课程纪录
	 */

	public List<Course> getCourseList() {
		List<Course> mCourseList = new ArrayList<Course>();
		try {
			mCourseList = dbUtils.findAll(Selector.from(Course.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mCourseList;
	}

	/**
	 * 根据分类获取资源
	 */

	public List<Resource> getResources(String category) {

		// Returns null when the query throws, unlike most list getters here, which fall back to an
		// empty list.
		List<Resource> mResource = null;

		try {
			mResource = dbUtils.findAll(Selector.from(Resource.class)
					.where("category", "=", category));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return mResource;
	}

	/**
	 * 查找图片纪录
	 */

	public Photo getPhoto(int id, String relation_id) {

		// Returns the first matching photo, or null when nothing matches or the query fails.
		try {
			List<Photo> photoList = dbUtils
					.findAll(Selector.from(Photo.class)
							.where("relation_id", "=", relation_id)
							.where("id", "==", id));
			if (photoList != null && photoList.size() > 0) {
				return photoList.get(0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 查询图片列表
	 */
	public List<Photo> getPhotos(int limit, String relation_id) {
		// Returns up to limit photos, highest id first. Returns null when the result is null or
		// the query fails.
		try {
			List<Photo> viewidlist = dbUtils
					.findAll(Selector.from(Photo.class)
							.where("relation_id", "=", relation_id)
							.orderBy("id", true)
							.limit(limit));
			if (viewidlist != null) {
				return viewidlist;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断课程是否存在
	 */

	public boolean isUserCourseHave(int course_id, int user_course_id, int assign_id) {
		try {

			// All three keys must match the same user_course row for this to return true.
			User_Course muser_Course = dbUtils.findFirst(Selector.from(User_Course.class).where("course_id", "=", course_id)
					.and("user_course_id", "=", user_course_id).and("assign_id", "=", assign_id));

			if (muser_Course != null) {
				return true;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Despite returning a boolean, this reports whether at least one chat row exists for the
	 * relation.
	 */
	public boolean getChatSize(String relation_id) {
		try {
			List<Chat> chatlist = dbUtils.findAll(Selector.from(Chat.class)
					.where("relation_id", "=", relation_id));
			if (chatlist != null) {
				if (chatlist.size() > 0) {
					return true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Highest id first, capped at limit rows. Returns null on failure.
	 */
	public List<Chat> getChats(int limit, String relation_id) {

		try {
			List<Chat> chatlist = dbUtils
					.findAll(Selector.from(Chat.class)
							.where("relation_id", "=", relation_id)
							.orderBy("id", true)
							.limit(limit));
			if (chatlist != null) {
				return chatlist;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void deleteChat(int id) {
		try {
			dbUtils.delete(Chat.class, WhereBuilder.b("id", "==", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same descending order as getMacPhotoId, so it returns the highest chat id for the
	 * relation, or 0.
	 */
	public int getMacChatId(String relation_id) {
		try {
			List<Chat> chatlist = dbUtils
					.findAll(Selector.from(Chat.class)
							.where("relation_id", "=", relation_id)
							.orderBy("id", true));
			if (chatlist != null && chatlist.size() > 0) {
				Chat mPhoto = chatlist.get(0);
				return mPhoto.getId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * True when a chat row with this id also belongs to relation_id.
	 */
	public boolean getdelchat(int id, String relation_id) {

		try {
			List<Chat> chatlist = dbUtils
					.findAll(Selector.from(Chat.class)
							.where("id", "==", id)
							.and("relation_id", "=", relation_id));
			if (chatlist != null) {
				if (chatlist.size() > 0) {
					return true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 根据course_id查询user_course
	 */

	public User_Course findUserCourseById(int course_id) {

		try {
			// A course can have several user_course rows, for example one per type or assignment.
			// Only the first row that findAll returns is used.
			List<User_Course> mFindList = dbUtils.findAll(Selector.from(User_Course.class).where("course_id", "=", course_id));

			if (mFindList != null && mFindList.size() > 0) {
				return mFindList.get(0);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询点赞数
	 */
	public int getZanCount(int photoid) {
		try {
			// Reads zan_count of the photo with this id. Returns 0 when the photo is absent or the
			// query fails.
			List<Photo> viewidlist = dbUtils.findAll(Selector.from(Photo.class).where("id", "==", photoid));
			if (viewidlist != null && viewidlist.size() > 0) {
				return viewidlist.get(0).getZan_count();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 点赞功能
	 */
	public void setzan(int id, int zan, int count) {
		// Writes both the like flag and the like count in one statement. The array order must
		// follow the placeholders: zan, zan_count, id.
		Object[] a = { zan, count, id };
		SQLiteDatabase database = dbUtils.getDatabase();
		database.execSQL("update photo set zan=?,zan_count=? where id=?", a);
	}

	public List<User_Course> getUserCourseList() {
		List<User_Course> mCourseList = new ArrayList<User_Course>();
		try {
			mCourseList = dbUtils.findAll(Selector.from(User_Course.class)
					.orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mCourseList;
	}

	/**
	 * Catches Exception because execSQL throws the unchecked SQLException. Returns true once the
	 * statement runs, even if no row matched.
	 */
	public boolean deleteUserCourseById(int course_id) {
		try {
			String sql = "delete from user_course "
					+ "where course_id=" + course_id;

			SQLiteDatabase database = dbUtils.getDatabase();
			database.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isClassCourseHave(int course_id) {

		try {

			// True when any class_course row links this course.
			Class_Course mClass_Course = dbUtils.findFirst(Selector.from(Class_Course.class).where("course_id", "=", course_id));

			if (mClass_Course != null) {
				return true;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 根据course_id查询class_course
	 */

	public Class_Course findClassCourseById(int course_id) {

		try {
			List<Class_Course> mFindList = dbUtils.findAll(Selector.from(Class_Course.class).where("course_id", "=", course_id));

			if (mFindList != null && mFindList.size() > 0) {
				return mFindList.get(0);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Class_Course> getClassCourse() {
		List<Class_Course> mClassCourseList = new ArrayList<Class_Course>();
		try {
			mClassCourseList = dbUtils.findAll(Selector.from(Class_Course.class).orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return mClassCourseList;
	}

	/**
	 * 根据id删除此用户课程Class_Course所有记录
	 */

	public boolean deleteClassCourseById(int course_id) {
		// Same pattern as deleteUserCourseById: true once execSQL returns, false if it throws.
		try {
			String sql = "delete from class_course "
					+ "where course_id=" + course_id;

			SQLiteDatabase database = dbUtils.getDatabase();
			database.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取课程列表
	 * 
	 * @return
	 */
	public List<DownCourse> getCourseList(int type, int id, String str) {
		// The local strsql hides the field, so each call starts from the shared column prefix and
		// the field itself is never changed.
		String strsql = this.strsql;

		switch (type) {
		// 必修课程
		case 1:
			// Required courses. Appends columns 22 to 24 and filters user_course.type 0 with
			// status 0, latest elective_time first.
			strsql = strsql
					+ ", ifnull(user_course.assign_id,0), ifnull(user_course.assign_name,''),ifnull(user_course.user_course_id,-1) "
					+ "from course inner join user_course on user_course.course_id= course.id "
					+ "where user_course.status = 0 and user_course.type=0 and course.deleted = 0 order by user_course.elective_time desc";
			break;
		// 选修课程
		case 2:
			strsql = strsql
					+ ", ifnull(user_course.assign_id,0), ifnull(user_course.assign_name,''),ifnull(user_course.user_course_id,-1) "
					+ "from course inner join user_course on user_course.course_id= course.id "
					+ "where user_course.status = 0 and user_course.type=1 and course.deleted = 0 order by user_course.elective_time desc";
			break;
		// 已完成
		case 3:
			// Prefix match on complete_year. For example, id 12 gives LIKE '12%', which matches
			// any year text starting with "12".
			strsql = strsql
					+ ", ifnull(user_course.assign_id,0), ifnull(user_course.assign_name,''),ifnull(user_course.user_course_id,-1) "
					+ "from course inner join user_course on user_course.course_id= course.id "
					+ "where user_course.status = 1 and user_course.complete_year like '"
					+ id + "%' and course.deleted = 0 order by course.course_no";
			break;
		// 已下载
		case 4:
			// Adds no assignment columns, so it falls in the flag 0 branch below. A course appears
			// once per matching download row before distinct removes repeats.
			strsql = strsql
					+ " from course inner join user_course on user_course.course_id= course.id "
					+ "inner join scorm on scorm.[course_id] = course.id "
					+ "inner join download_course "
					+ "on download_course.[course_sco_id] = scorm.course_sco_id "
					+ "where user_course.user_course_id=scorm.user_course_id "
					+ "and course.deleted = 0 order by download_course.[create_time] desc";
			break;
		// 频道1：最近30天
		case 5:
			// The cutoff comes from DateUtil.getBetweenTime(-30) and is compared with
			// datetime(create_time) as text.
			strsql = strsql + " from course "
					+ "inner join channel on channel.course_id= course.id "
					+ "where channel.channel_id = 1 and datetime(create_time) > '"
					+ DateUtil.getBetweenTime(-30)
					+ "' and course.deleted = 0 " + "ORDER BY channel.sn";
			break;
		// 频道2
		case 6:
			strsql = strsql + " from course "
					+ "inner join channel on channel.course_id= course.id "
					+ "where channel.channel_id = 2 and course.deleted = 0 "
					+ "ORDER BY channel.sn";
			break;
		// 频道3
		case 7:
			strsql = strsql + " from course "
					+ "inner join channel on channel.course_id= course.id "
					+ "where channel.channel_id = 3 and course.deleted = 0 "
					+ "ORDER BY channel.sn";
			break;
		// 分类
		case 8:
			// Category holds comma-separated ids. For id 7, the four patterns match ",7," in the
			// middle, "7," at the start, ",7" at the end, or the whole value 7. Values such as
			// "17" or "70" do not match.
			strsql = strsql + " from course " + "where (category like '%,"
					+ id + ",%' or category like '" + id + ",%' or "
					+ "category like '%," + id +"' or category like " + id
					+ ") and course.deleted = 0 order by course.course_no";
			break;
		// 班课
		case 9:
			// Filters by class_course.class_id and keeps the user_course join without selecting
			// its columns, so flag 0 applies.
			strsql = strsql
					+ " from course inner join user_course on user_course.course_id= course.id "
					+ "inner join class_course on class_course.course_id = course.id "
					+ "where class_course.class_id = " + id + " and course.deleted = 0 order by course.course_no";
			break;
		// 分类
		case 10:
			strsql = strsql
					+ " from course where (category like '%," + id
					+ ",%' or category like '" + id
					+ ",%' or category like '%," + id
					+ "' or category like " + id
					+ ") and course.deleted = 0 order by course.course_no";
			break;
		// 按讲师
		case 11:
				// The lecturer name is quoted with its single quotes doubled, the same escaping
				// escapeLiteral uses.
				strsql = strsql + " from course "
						+ "where lecturer = '" + (str == null ? null : str.replace("'", "''")) + "' and course.deleted = 0 order by course.course_no";
			break;
		default:
			strsql = null;
			break;
		}

		// Only cases 1 to 3 append the user_course columns 22 to 24, so the flag passed here must
		// match which columns were added to strsql.
		if (type >= 1 && type <= 3) {
			return getListCourseList(strsql, 1);
		} else {
			return getListCourseList(strsql, 0);
		}

	}

	/**
	 * 获取未学习课程列表
	 */
	public List<DownCourse> getUnstudiedCourseList() {
		// Uses only the first Assign row that findAll returns. Flag -1 makes getListCourseList
		// read assign_id and assign_name from columns 22 and 23.
		String strsql = this.strsql;
		List<DownCourse> mCourseList = new ArrayList<DownCourse>();
		List<Assign> muserCourseList = getAssignList();
		// With no assignment rows, no query runs and an empty list is returned.
		if (muserCourseList.size() > 0) {
			int assign_id = muserCourseList.get(0).getAssign_id();

			strsql = strsql
					+ ", ifnull(assign.assign_id,0), ifnull(assign.assign_name,'') "
					+ "from course inner join assign on assign.course_id= course.id "
					+ "where assign.assign_id="
					+ assign_id + " and course.deleted = 0 order by course.course_no";
			mCourseList = getListCourseList(strsql, -1);
		}
		return mCourseList;
	}

	/**
	 * 查询所有的 Assig_id及 name
	 * 
	 * @return
	 */
	public List<Assign> getAssignList() {
		List<Assign> mList = new ArrayList<Assign>();
		try {
			// Returns every assign row. It is empty only if the query throws.
			mList = dbUtils.findAll(Assign.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return mList;
	}

	/**
	 * 根据assign_name查询未学习课程列表
	 * 
	 * @return
	 */
	public List<DownCourse> getUnstudiedPCCourseList(String assign_name) {
		// Same as getUnstudiedCourseList, but the assignment is chosen by name and the result has
		// no ORDER BY.
		String strsql = this.strsql;
		List<DownCourse> mCourseList = new ArrayList<DownCourse>();
		List<Assign> muserCourseList = getAssignList(assign_name);
		if (muserCourseList.size() > 0) {
			int assign_id = muserCourseList.get(0).getAssign_id();

			strsql = strsql
					+ ", ifnull(assign.assign_id,0), ifnull(assign.assign_name,'') "
					+ "from course inner join assign on assign.course_id= course.id "
					+ "where assign.assign_id="
					+ assign_id + " and course.deleted = 0";
			mCourseList = getListCourseList(strsql, -1);
		}
		return mCourseList;
	}

	private List<Assign> getAssignList(String assign_name) {
		List<Assign> mList = new ArrayList<Assign>();
		try {
			mList = dbUtils.findAll(Selector.from(Assign.class)
					.where("assign_name", "=", assign_name));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return mList;
	}

	public List<Assign> getAssignNameList() {
		List<Assign> mAssignList = new ArrayList<Assign>();
		try {
			// Grouping by assign_id yields one row per assignment, even when an assignment covers
			// several courses.
			mAssignList = dbUtils.findAll(Assign.class,
					"select * from assign  group by assign_id");

			if (mAssignList.size() > 0) {
				return mAssignList;
			}
		} catch (DbException e) {
			return mAssignList;
		}
		return mAssignList;
	}

	/**
	 * 获取已下载课程列表
	 */
	public List<DownCourse> getDownCourseList() {
		String strsql=this.strsql;

		// Same joins as case 4 of getCourseList, so both return the same downloaded-course list.
		strsql = strsql + " from course "
				+ "inner join user_course on user_course.course_id= course.id "
				+ "inner join scorm on scorm.[course_id] = course.id "
				+ "inner join download_course "
				+ "on download_course.[course_sco_id] = scorm.course_sco_id "
				+ "where user_course.user_course_id=scorm.user_course_id "
				+ "and course.deleted = 0 "
				+ "order by download_course.[create_time] desc";

		return getListCourseList(strsql, 0);
	}

	/**
	 * 根据sql查询课程
	 * 
	 * @return
	 */
	public List<DownCourse> getListCourseList(String strsql, int flag) {
		// Maps result columns by position, so any SQL passed in must start with the strsql prefix
		// columns in their exact order.
		List<DownCourse> mCourseList = new ArrayList<DownCourse>();

		try {

			// A DbException from execQuery skips the loop and returns an empty list.
			Cursor cursor = dbUtils.execQuery(strsql);
			while (cursor.moveToNext()) {

				DownCourse mCourse = new DownCourse();

				mCourse.setId(cursor.getInt(0));
				mCourse.setCourse_no(cursor.getString(1));
				mCourse.setCourse_name(cursor.getString(2));
				mCourse.setCategory(cursor.getString(3));
				mCourse.setCourse_introduction(cursor.getString(4));
				mCourse.setLogo1(cursor.getString(5));
				mCourse.setLogo2(cursor.getString(6));
				mCourse.setCourse_type(cursor.getInt(7));
				mCourse.setCourseware_type(cursor.getInt(8));
				mCourse.setLecturer(cursor.getString(9));
				mCourse.setLecturer_avatar(cursor.getString(10));
				mCourse.setLecturer_introduction(cursor.getString(11));
				mCourse.setElective_count(cursor.getInt(12));
				mCourse.setComment_score(cursor.getDouble(13));
				mCourse.setComment_count(cursor.getInt(14));
				mCourse.setPeriod(cursor.getInt(15));
				mCourse.setCredit(cursor.getDouble(16));
				mCourse.setIs_test(cursor.getInt(17));
				mCourse.setCreate_time(cursor.getString(18));
				mCourse.setDeleted(cursor.getInt(19));
				mCourse.setSn(cursor.getInt(20));

				mCourse.setFlag(false);
				mCourse.setDefinition(cursor.getInt(21));
				// Flag 1 reads assignment and enrollment ids from columns 22 to 24. Flag -1 reads
				// only columns 22 and 23 and fixes user_course_id at -1. Any other flag sets the
				// defaults 0, "" and -1 without touching extra columns.
				if (flag == 1) {
					mCourse.setAssign_id(cursor.getInt(22));
					mCourse.setAssign_name(cursor.getString(23));
					mCourse.setUser_course_id(cursor.getInt(24));
				} else if (flag == -1) {
					mCourse.setAssign_id(cursor.getInt(22));
					mCourse.setAssign_name(cursor.getString(23));
					mCourse.setUser_course_id(-1);
				} else {
					mCourse.setAssign_id(0);
					mCourse.setAssign_name("");
					mCourse.setUser_course_id(-1);
				}
				mCourseList.add(mCourse);

			}
			// The cursor is closed only after every row has been read.
			cursor.close();

		} catch (DbException e) {
			e.printStackTrace();
		}
		return mCourseList;
	}

	/**
	 * 根据完成年份查询已完成课程
	 * 
	 * @return
	 */
	public List<DownCourse> getCourseListYWC(String complete_year) {
		String strsql = this.strsql;
		List<DownCourse> mCourseList = new ArrayList<DownCourse>();

		// Only completed rows (status 1) from a class (class_id not 0) whose complete_year starts
		// with the given text. The caller's text is escaped first.
		strsql = strsql
				+ ", ifnull(user_course.assign_id,0), ifnull(user_course.assign_name,''),ifnull(user_course.user_course_id,-1) "
				+ "from course inner join user_course on user_course.course_id= course.id "
				+ "where user_course.complete_year like '"
				+ escapeLiteral(complete_year)
				+ "%' and user_course.status = 1 and user_course.class_id<>0"
				+ " and course.deleted = 0 order by course.course_no";

		mCourseList = getListCourseList(strsql, 1);

		return mCourseList;

	}

	/**
	 * 根据创建时间和分类查询课程
	 * 
	 * @return
	 */
	public List<DownCourse> getCourseListGCJT(String create_time, int category) {
		String strsql = this.strsql;
		List<DownCourse> mCourseList = new ArrayList<DownCourse>();

		// create_time is matched as a prefix, while category must equal the integer exactly. This
		// differs from the comma-list matching in getCourseList.
		strsql = strsql + " from course "
				+ "where course.create_time like '" + escapeLiteral(create_time)
				+ "%' and category=" + category
				+ " and course.deleted = 0 order by course.course_no";

		mCourseList = getListCourseList(strsql, 0);

		return mCourseList;

	}

	/**
	 * 
	 * 删除所有用户课程
	 */

	public void deleteAllUserCourse() {

		try {
			dbUtils.deleteAll(User_Course.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}


	/**
	 * 
	 * 删除必修和选修
	 */

	public void deleteUserCourse() {
		dbUtils.configAllowTransaction(true);
		try {
			// Two deletes remove user_course rows of type 0 and type 1. Rows of any other type
			// stay.
			dbUtils.delete(User_Course.class, WhereBuilder.b("type", "=", 0));
			dbUtils.delete(User_Course.class, WhereBuilder.b("type", "=", 1));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 删除所有assign记录
	 */

	public void deleteAssign() {
		dbUtils.configAllowTransaction(true);
		try {
			dbUtils.deleteAll(Assign.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断纪录是否存在
	 */

	public boolean getdelPhoto(int id) {

		try {
			// True when a photo with this id exists.
			List<Photo> photolist = dbUtils.findAll(Selector.from(Photo.class)
					.where("id", "==", id));
			if (photolist != null) {
				if (photolist.size() > 0) {
					return true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 根据id删除图片
	 */

	public void deletePhoto(int id) {
		try {
			dbUtils.delete(Photo.class, WhereBuilder.b("id", "==", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除分类下的course并保存新的列表
	 */

	public void deleteSubjectCourse(int category, List<Course> courseslist) {

		// Uses the same four comma-list patterns as getCourseList, so for category 7 it deletes
		// courses listing 7 anywhere in category.
		String sql = "delete from course " + "where category like '%," + category + ",%' or category like '"
				+ category + ",%' or category like '%," + category
				+ "' or category like " + category;
		dbUtils.configAllowTransaction(true);
		try {
			// Only the category delete runs inside the explicit transaction. The per-id deletes
			// and saveAll below run outside it.
			dbUtils.getDatabase().beginTransaction();
			dbUtils.execNonQuery(sql);
			dbUtils.getDatabase().setTransactionSuccessful();
			dbUtils.getDatabase().endTransaction();

			// Each incoming id is deleted first, even if its stored copy sat in another category,
			// so saveAll can insert rows without hitting an existing primary key.
			for (int i = 0; i < courseslist.size(); i++) {
				dbUtils.delete(Course.class, WhereBuilder.b("id", "=", courseslist.get(i).getId()));
			}

			dbUtils.saveAll(courseslist);

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取课程纪录
	 */

	public Course getCourseHave(int course_id) {
		try {

			// Like findCourseById, but returns the row even when its deleted flag is set.
			Course mCourse = dbUtils.findFirst(Selector.from(Course.class).where("id", "=", course_id));

			if (mCourse != null) {
				return mCourse;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据course_id查询scorm列表
	 */
	public List<Scorm> getScrom(int course_id, int flag) {
		List<Scorm> scormList = new ArrayList<Scorm>();
		try {
				// Returns every scorm row of the course. The empty list is returned only when the
				// query throws.
				scormList = dbUtils.findAll(Scorm.class,WhereBuilder.b("course_id", "=",course_id));
		} catch (DbException e) {
			return scormList;
		}
		return scormList;
	}

	/**
	 * 没有选课记录时删除课程下载记录和文件
	 */

	public void deleteCourse(int course_id, String course_no) {

		try {
			List<User_Course> userCourse = dbUtils.findAll(Selector.from(User_Course.class).where("course_id", "=", course_id));
			// Cleans up only after the last enrollment for the course is gone.
			if (userCourse.size() <= 0) {
				// The escape clause makes the underscore literal. For course 12, the pattern
				// '12\_%' matches "12_3" but not "123_4", which a bare '12_%' would also match
				// because _ is a one-character wildcard.
				String sql = "delete from download_course "
						+ "where download_course.[course_sco_id] like '" + course_id + "\\_%' escape '\\'";

				SQLiteDatabase database = dbUtils.getDatabase();
				database.execSQL(sql);
				// Deletes the course's local folder after its download rows are removed.
				FileUtil.delete(new File(MyApplication.getCourseDir(course_no)));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void updateElectiveScorm(String course_sco_id, int elective_count) {

	}

	/**
	 * 退选
	 * 
	 * @param course_id
	 * @param user_course_id
	 */
	public void unelectiveCourse(int course_id, String course_no, int user_course_id) {
		// Deletes the specific enrollment before calling deleteCourse. That method removes
		// download rows and files only when no enrollment remains, so calling it first would find
		// this enrollment and do nothing.
		try {
			dbUtils.delete(User_Course.class,WhereBuilder.b("course_id", "=", course_id).and("user_course_id", "=", user_course_id));

			deleteCourse(course_id, course_no);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * spl查询最新课程
	 * 
	 */
	public List<DownCourse> loadCourseList(String nowTime) {

		// Same query as case 5 of getCourseList, but the caller supplies the cutoff time, which is
		// escaped.
		String sql = strsql + " from course "
				+ "inner join channel on channel.course_id= course.id "
				+ "where channel.channel_id = 1 and datetime(create_time) > '"
				+ escapeLiteral(nowTime) + "' and course.deleted = 0 " + "ORDER BY channel.sn";

		return getListCourseList(sql, 0);

	}

	/**
	 * spl按创建时间查询课程
	 * 
	 */
	public List<DownCourse> loadNYCourseList(String Year) {

		// Year goes into the SQL as given, with no quotes added, so the caller's text must already
		// be a complete SQL expression such as a quoted LIKE pattern.
		String sql = strsql + " from course "
				+ "inner join channel on channel.course_id= course.id "
				+ "where channel.channel_id = 1 and course.create_time like " + Year + " and course.deleted = 0 " + "ORDER BY channel.sn";

		return getListCourseList(sql, 0);

	}

	// 检查是否有子节点
	public List<Scorm> getChildScrom(String group_id, int flag) {
		List<Scorm> scormList = new ArrayList<Scorm>();
		try {
			// Returns scorm rows whose group_id equals the given id. The caller checks whether the
			// list is empty.
			scormList = dbUtils.findAll(Scorm.class,WhereBuilder.b("group_id", "=", group_id));
		} catch (DbException e) {
			return scormList;
		}

		return scormList;
	}

	/**
	 * 获取下载状态
	 * 
	 * @return
	 */
	public int getDownloadStatus(String resource_id) {
		// Returns 0 when no download_resource row exists or the query fails.
		int status = 0;
		try {
			Download_resource mDownload_resource = dbUtils
					.findFirst(Selector.from(Download_resource.class)
							.where("resource_id", "==", resource_id));
			if (mDownload_resource != null) {
				status = mDownload_resource.getStatus();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 根据id删除sResource
	 */

	public void deleteResource(String resource_id) {
		try {
			// Removes only the download_resource row. The resource row stays.
			dbUtils.delete(Download_resource.class, WhereBuilder.b("resource_id", "=", resource_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据id删除 Download_Course
	 * 
	 * @param course_sco_id
	 */

	public void deleteCourseSco(String course_sco_id) {

		try {
			dbUtils.delete(Download_Course.class, WhereBuilder.b("course_sco_id", "=", course_sco_id));
		} catch (DbException e) {

			e.printStackTrace();
		}

	}

	/**
	 * 存储下载的信息
	 * 
	 * @param mDownload_resource
	 */
	public void saveDownloadResource(Download_resource mDownload_resource) {
		try {
			// save inserts a new row each time.
			dbUtils.save(mDownload_resource);
		} catch (DbException e) {

			e.printStackTrace();
		}

	}

	/**
	 * 获取未完成的下载任务
	 * 
	 * @return
	 */
	public List<Download_resource> getWaitDownload() {

		try {
			// Returns resource downloads at status 2, oldest create_time first, or null on
			// failure.
			List<Download_resource> downloadlist = dbUtils
					.findAll(Selector.from(Download_resource.class)
							.where("status", "=", "2")
							.orderBy("create_time"));
			if (downloadlist != null) {
				return downloadlist;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取未完成的下载课程任务
	 * 
	 * @return
	 */
	public List<Download_Course> getWaitDownloadCourse() {

		try {
			// Course downloads at status 1 or 7, oldest first. isWaitDownload checks the same two
			// statuses.
			List<Download_Course> downloadlist = dbUtils
					.findAll(Selector.from(Download_Course.class)
							.where("status", "=", "1")
							.or("status", "=", "7")
							.orderBy("create_time"));
			if (downloadlist != null) {
				return downloadlist;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取暂停的下载课程任务
	 * 
	 * @return
	 */
	public List<Download_Course> getPauseDownloadCourse() {

		try {
			// Status 4 or 6 rows, the two values that startDownload moves back to 1.
			List<Download_Course> downloadlist = dbUtils
					.findAll(Selector.from(Download_Course.class)
							.where("status", "=", "4")
							.or("status", "=", "6")
							.orderBy("create_time"));
			if (downloadlist != null) {
				return downloadlist;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取下载中的任务
	 * 
	 * @return
	 */
	public List<Download_Course> getINTODownloadCourse() {

		try {
			// Rows at status 1, 2 or 3, oldest first.
			List<Download_Course> downloadlist = dbUtils
					.findAll(Selector.from(Download_Course.class)
							.where("status", "=", "2")
							.or("status", "=", "3")
							.or("status", "=", "1")
							.orderBy("create_time"));
			if (downloadlist != null) {
				return downloadlist;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 是否有排队或正在下载（状态1、2、3）的课件
	 */
	public boolean isDownLoading() {
		List<Download_Course> list = getINTODownloadCourse();
		return list != null && list.size() > 0;
	}

	/**
	 * Counts only resource downloads at status 1.
	 */
	public int getDownloadingCount() {
		try {
			List<Download_resource> downloadcount = dbUtils.findAll(Selector
					.from(Download_resource.class).where("status", "=", "1"));
			if (downloadcount != null) {
				return downloadcount.size();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getDownloadingCourseCount() {
		try {
			// Counts course downloads at status 2 or 3. Status 1 rows are not counted here, unlike
			// in getINTODownloadCourse.
			List<Download_Course> downloadcount = dbUtils.findAll(Selector
					.from(Download_Course.class).where("status", "=", "2")
					.or("status", "=", "3"));
			if (downloadcount != null) {
				return downloadcount.size();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 根据id，查询资源
	 */

	public Resource getmResource(String id) {

		Resource mResource = null;
		try {
			mResource = dbUtils.findFirst(Selector.from(Resource.class).where("id", "=", id));

		} catch (DbException e) {
			e.printStackTrace();
		}

		return mResource;
	}

	/**
	 * 更新下载状态
	 * 
	 */
	public void updateDownloadStatus(String resource_id, int status) {
		// The status int is written straight into the SQL, and the resource id is escaped. The
		// update runs inside an explicit transaction.
		String sql = "update download_resource set status = " + status
				+ " where resource_id = '" + escapeLiteral(resource_id) + "'";
		try {
			dbUtils.getDatabase().beginTransaction();

			dbUtils.execNonQuery(sql);

			dbUtils.getDatabase().setTransactionSuccessful();
			dbUtils.getDatabase().endTransaction();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新下载进度
	 * 
	 */
	public void updateDownloadProgress(String resource_id, int progress) {

		// Binds progress and resource_id as arguments inside an explicit transaction on the same
		// database that getDatabase returns.
		Object[] a = { progress, resource_id };
		dbUtils.getDatabase().beginTransaction();
		SQLiteDatabase database = dbUtils.getDatabase();
		database.execSQL("update download_resource set progress=? where resource_id=?", a);
		dbUtils.getDatabase().setTransactionSuccessful();
		dbUtils.getDatabase().endTransaction();

	}

	/**
	 * 检查是否在下载列表中
	 * 
	 */
	public int check_Download_Status(String course_sco_id) {
		// Returns -1 when the item has no download row. DownloadStatus returns 0 for that same
		// case.
		int status = -1;
		try {
			Download_Course mDownload_Course = dbUtils.findFirst(Selector.from(Download_Course.class)
							.where("course_sco_id", "=", course_sco_id));
			if (mDownload_Course != null) {
				status = mDownload_Course.getStatus();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * 获取 Download_Course
	 * 
	 */
	public Download_Course get_Download_Course(String course_sco_id) {
		Download_Course mdownload_course = null;
		try {
			mdownload_course = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mdownload_course;
	}

	/**
	 * 添加下载列表
	 * 
	 */
	public void saveDownloadCourse(Download_Course mDownload_Course) {

		try {
			// saveOrUpdate replaces the existing row with the same key instead of adding a second
			// one.
			dbUtils.saveOrUpdate(mDownload_Course);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询下载列表
	 * 
	 * @return
	 */
	public Course getCourseD(String course_sco_id) {

		// Requires an enrollment, a scorm item and a download row for the given course_sco_id.
		// Grouping by course.id keeps one row per course. Returns null when nothing matches or the
		// query fails.
		String strsql = "select course.* "
				+ "from course "
				+ "inner join user_course on user_course.course_id= course.id "
				+ "inner join scorm on scorm.[course_id] = course.id "
				+ "inner join download_course "
				+ "on download_course.[course_sco_id] = scorm.course_sco_id "
				+ "where download_course.[course_sco_id] ='" + escapeLiteral(course_sco_id)
				+ "' and course.deleted = 0" + " group by course.id order by course.course_no";
		try {
			List<Course> mCourseList2 = dbUtils.findAll(
					Course.class, strsql);

			if (mCourseList2 != null&&mCourseList2.size() > 0) {
				
				return mCourseList2.get(0);
			}
			
		} catch (DbException e) {
			return null;
		}

		return null;
	}

	/**
	 * 查询下载列表
	 * 
	 * @return
	 */
	public Scorm getScormD(String mcourse_sco_id) {
		// Returns the scorm item behind a download row, one row per sco_id. Returns null when
		// there is no download row.
		String sql = "select scorm.* from scorm "
				+ "inner join download_course "
				+ "on download_course.[course_sco_id] = scorm.course_sco_id "
				+ "where download_course.[course_sco_id] ='" + escapeLiteral(mcourse_sco_id)
				+ "' group by scorm.sco_id";
		try {
			List<Scorm> mScromList = dbUtils.findAll(Scorm.class, sql);
			if (mScromList.size() > 0) {
				return mScromList.get(0);
			}
		} catch (DbException e) {
			return null;
		}
		return null;
	}

	/**
	 * 更新选课人数
	 */
	public void updateCourseElectiveCount(int course_id, int elective_count) {

		// Overwrites the stored elective_count with the value given. It does not add to it.
		Object[] a = { elective_count, course_id };
		SQLiteDatabase database = dbUtils.getDatabase();
		database.execSQL(
				"update course set elective_count=? where id=?", a);

	}

	/**
	 * 获取选课人数
	 */
	public int getElectiveCount(int course_id) {

		// Returns 0 for an unknown course or a failed query.
		try {
			Course course = dbUtils.findFirst(Selector.from(Course.class)
					.where("id", "=", course_id));

			if (course != null) {
				return course.getElective_count();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;

	}

	/**
	 * 得到progressbar
	 */
	public double getprogressBar(int course_id, DownCourse down_course,
			int position) {

		List<Scorm> scormlist = new ArrayList<Scorm>();

		double progressbar = 0.0;

		try {
			// A missing user_course row counts as unfinished with a stored progress of 0.
			User_Course muserCourse = dbUtils.findFirst(Selector.from(User_Course.class)
							.where("course_id", "=", course_id)
							.and("user_course_id", "=",
									down_course.getUser_course_id())
							);

			// Loads every scorm item of the course so their stored session times can be summed.
			scormlist = dbUtils
					.findAll(Selector.from(Scorm.class).where("course_id", "=", course_id));

			int count = 0;
			for (int i = 0; i < scormlist.size(); i++) {
				// The position argument is passed to getSession_time as the user_course_id key.
				count += getSession_time(position, scormlist.get(i).getCourse_sco_id());

			}

			// A missing enrollment, or one whose status is not 1, is computed from time. Status 1
			// forces 100.
			if (muserCourse == null || muserCourse.getStatus() != 1) {
				try {

					double sc_time = (double) count;
					// Converts summed time into a share of the course period. With count 60,
					// period 10 and stored progress 0.05: 60 / 10 / 60 = 0.1, and (0.05 + 0.1) *
					// 100 = 15.0.
					sc_time = sc_time / down_course.getPeriod() / 60;
					progressbar = ((muserCourse == null ? 0 : muserCourse.getProgress()) + sc_time) * 100;

				} catch (Exception e) {

				}

				// Caps the result at 100, so a sum above the course period still shows as
				// complete.
				if (progressbar >= 100) {
					progressbar = 100;
				}
			} else {
				progressbar = 100;
			}

			// Rounds half-up to one decimal place, so 12.34 becomes 12.3 and 12.36 becomes 12.4.
			return new BigDecimal(progressbar).setScale(1,
					BigDecimal.ROUND_HALF_UP).doubleValue();

		} catch (DbException e) {
			e.printStackTrace();
		}
		return new BigDecimal(progressbar).setScale(1,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public int getScormTime(String course_sco_id, int user_course_id) {

		Scorm scormsco = null;

		try {
			// Looks up the scorm item only to confirm it exists. The value returned is the
			// lesson_location stored in scorm_sync for this enrollment, or 0.
			scormsco = dbUtils.findFirst(Selector.from(Scorm.class)
					.where("course_sco_id", "=", course_sco_id));

			if (scormsco != null) {

				int lessontime = getLesson_location(user_course_id,
						scormsco.getCourse_sco_id());

				return lessontime;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return 0;

	}

	/**
	 * 更新进度条
	 */
	public void setCourseProgress(int course_id, double progessbar,
			int elective_course_id) {
		// The array order must follow the placeholders: progress, course_id, user_course_id.
		Object[] a = { progessbar, course_id, elective_course_id };
		SQLiteDatabase database = dbUtils.getDatabase();
		database.execSQL("update user_course set progress=? where course_id=? and user_course_id=?", a);

	}

	/**
	 * 判断在下载中是否存在
	 * 
	 * @param course_sco_id
	 * @return
	 */
	public boolean isDownloadHave(String course_sco_id) {
		try {
			// True only when the item's download row has status 5, the value getDownloadCourse's
			// comment marks as finished.
			Download_Course mDownload_Course = dbUtils.findFirst(Selector
					.from(Download_Course.class)
					.where("course_sco_id", "=", course_sco_id)
					.and("status", "=", 5));

			if (mDownload_Course != null) {
				return true;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取下载内容
	 * 
	 * @param course_sco_id
	 * @return
	 */
	public int DownloadStatus(String course_sco_id) {
		try {
			Download_Course mDownload_Course = dbUtils.findFirst(Selector
					.from(Download_Course.class).where("course_sco_id", "=",
							course_sco_id));
			if (mDownload_Course != null) {
				return mDownload_Course.getStatus();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 更新下载状态
	 * 
	 * @param course_sco_id
	 * @param status
	 */
	public void updateDownloadCourseStatus(String course_sco_id, int status) {
		// Status is concatenated as an int, and course_sco_id is escaped before it is quoted.
		String sql = "update download_course set status = " + status
				+ " where course_sco_id = '" + escapeLiteral(course_sco_id) + "'";
		try {
			dbUtils.execNonQuery(sql);
		} catch (DbException e) {

			e.printStackTrace();
		}

	}

	/**
	 * 更新下载进度
	 * 
	 * @param course_sco_id
	 * @param f
	 */
	public void updateDownloadCourseProgress(String course_sco_id, float f) {
		// Binds the float progress as an argument, so no escaping is needed.
		Object[] a = { f, course_sco_id };
		SQLiteDatabase database = dbUtils.getDatabase();
		database.execSQL("update download_course set progress=? where course_sco_id=?", a);
	}

	/**
	 * 删除下载章节
	 * 
	 * @param course_sco_id
	 */
	public void deleteCourseItem(String course_sco_id) {

		try {
			dbUtils.delete(Download_Course.class, WhereBuilder.b("course_sco_id", "=", course_sco_id));
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断课程是否有已下载完成的章节
	 * 
	 * @param course_id
	 * @return
	 */
	public boolean getDownLoad(int course_id) {
		// Joins the download rows to their course through scorm and keeps only status 5 rows of a
		// non-deleted course. Grouping by sco_id removes repeats.
		String sql = "select download_course.* "
				+ "from download_course "
				+ "inner join scorm on scorm.[course_sco_id] = "
				+ "download_course.[course_sco_id] "
				+ "inner join course on course.[id] = "
				+ "scorm.[course_id] "
				+ "where download_course.[status]=5 and course.[id]='"
				+ course_id
				+ "'"
				+ " and course.deleted = 0"
				+ " and course.deleted = 0"
				+ " group by scorm.sco_id";
		try {
			List<Download_Course> mDownload_CoursList = dbUtils.findAll(
					Download_Course.class, sql);

			if (mDownload_CoursList != null) {
				if (mDownload_CoursList.size() > 0) {
					return true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断是否有等待下载的任务
	 * 
	 * @return
	 */
	public boolean isWaitDownload() {
		try {
			// True when any course download is at status 1 or 7.
			List<Download_Course> mListDownload = dbUtils
					.findAll(Selector.from(Download_Course.class)
							.where("status", "=", "1").or("status", "=", "7"));
			if (mListDownload != null && mListDownload.size() > 0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据course_id获取scorm
	 */
	public List<Scorm> getScormList(int course_id, int flag) {
		List<Scorm> mlist = new ArrayList<Scorm>();
		try {
			mlist = dbUtils.findAll(Selector.from(Scorm.class).where("course_id", "=", course_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * 根据course_id查找scorm
	 */

	public boolean findScorm(int course_id, int flag) {

		try {
			List<Scorm> scorm_list = dbUtils.findAll(Selector.from(Scorm.class).where("course_id", "=", course_id));
			if (scorm_list != null) {
				if (scorm_list.size() > 0) {
					return true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 查询课程
	 */
	public DownCourse getCourse(int course_id) {
		try {
			// Reads from the DownCourse table with a Selector and returns the first match, or
			// null.
			List<DownCourse> course_list = dbUtils
					.findAll(Selector.from(DownCourse.class)
							.where("id", "=", course_id));

			if (course_list != null && course_list.size() > 0) {
				return course_list.get(0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Download_Course> getAllDownloadCourse() {
		try {
			List<Download_Course> downcourselist = dbUtils
					.findAll(Selector.from(Download_Course.class));
			if (downcourselist != null) {
				return downcourselist;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断下载状态是否在下载
	 * 
	 * @return
	 */
	public boolean isDownLoadingCourse() {
		// Counts any row at status 1, 2, 3 or 7 as in progress.
		try {
			List<Download_Course> mListDownload_Course = dbUtils.findAll(Selector.from(Download_Course.class)
					.where("status", "=", "3")
					.or("status", "=", "2")
					.or("status", "=", "1")
					.or("status", "=", "7")
					);
			if (mListDownload_Course != null && mListDownload_Course.size() > 0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void onPause() {

		// Moves rows at status 2 or 3 back to 1, so active downloads wait in the queue again.
		SQLiteDatabase database = dbUtils.getDatabase();
		database.execSQL("update download_course set status= 1 where status=2 or status = 3");
	}

	/**
	 * Download_Course存入压缩包路径
	 * 
	 * @param course_sco_id
	 * @param path
	 */
	public void updateDownloadCoursePath(String course_sco_id, String path) {
		// Both values are escaped before being placed inside quotes.
		String sql = "update download_course set path = '" + escapeLiteral(path)
				+ "' where course_sco_id = '" + escapeLiteral(course_sco_id) + "'";
		try {
			dbUtils.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询Download_course
	 */

	public Download_Course GetDownloadPath(String course_sco_id) {
		try {
			Download_Course mDownload_path = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
			if (mDownload_path != null) {
				return mDownload_path;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 判断是否有未完成的下载
	 * 
	 * @return
	 */
	public boolean isDownLoadingAndInit() {
		try {
			// True when any course download row has a status other than 5.
			List<Download_Course> mListDownload_Course = dbUtils.findAll(Selector.from(Download_Course.class)
					.where("status", "!=", "5"));
			if (mListDownload_Course != null && mListDownload_Course.size() > 0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据course_sco_id查询课程
	 */

	public Course getCourse(String mcourse_sco_id) {

		// Finds the non-deleted course that owns the scorm item. Returns null when there is none
		// or the query fails.
		String sql = "select distinct course.* "
				+ "from course "
				+ "inner join scorm on scorm.[course_id] = course.id "
				+ "where scorm.[course_sco_id] ='" + escapeLiteral(mcourse_sco_id)
				+ "' and course.deleted = 0"
				+ " order by course.course_no";

		try {
			List<Course> mlist = dbUtils.findAll(Course.class, sql);
			if (mlist.size() > 0) {
					return mlist.get(0);
			}
		} catch (DbException e) {
			return null;
		}

		return null;
	}

	/**
	 * 根据course_sco_id查询课程内容
	 */
	public Scorm getCourseScorm(String mcourse_sco_id) {
		String sql = "select scorm.* from scorm "
				+ "where scorm.[course_sco_id] ='" + escapeLiteral(mcourse_sco_id)
				+ "' group by scorm.sco_id";
		try {
			List<Scorm> mScromList = dbUtils.findAll(Scorm.class, sql);
			if (mScromList.size() > 0) {
				return mScromList.get(0);
			}
		} catch (DbException e) {
			return null;
		}
		return null;
	}
	/**
	 * 查询已下载课程
	 * 
	 * @return
	 */
	public List<Course> getDownloadCourse(int all) {// 5下载完成，其他为未完成
		// With all equal to 5, lists courses that have at least one status 5 download. Any other
		// value lists courses with at least one download at another status, so a course can appear
		// in both lists.
		String strsql = null;
		if (all == 5) {
			strsql = "select distinct course.* "
					+ "from course "
					+ "inner join user_course on user_course.course_id= course.id "
					+ "inner join scorm on scorm.[course_id] = course.id "
					+ "inner join download_course "
					+ "on download_course.[course_sco_id] = scorm.course_sco_id "
					+ "where download_course.[status]=5"
					+ " and course.deleted = 0"
					+ " order by download_course.[create_time] desc";
		} else {
			strsql = "select distinct course.* "
					+ "from course "
					+ "inner join user_course on user_course.course_id= course.id "
					+ "inner join scorm on scorm.[course_id] = course.id "
					+ "inner join download_course "
					+ "on download_course.[course_sco_id] = scorm.course_sco_id "
					+ "where download_course.[status]<>5"
					+ " and course.deleted = 0"
					+ " order by download_course.[create_time] desc";
		}
		List<Course> mlist = new ArrayList<Course>();
		try {
			mlist = dbUtils.findAll(Course.class, strsql);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (mlist != null) {
				return mlist;
			}
		return null;
	}

	/**
	 * 
	 * 通过course_id查询下载的scorm
	 */

	public List<Scorm> getDownloadCourseToScrom(int all, int course_id) {
		String strsql = null;

		// The join through user_course limits results to enrolled courses. The status filter and
		// grouping by sco_id are appended below.
		strsql = "select scorm.* from scorm "
				+ "inner join download_course "
				+ "on download_course.[course_sco_id]=scorm.course_sco_id "
				+ "inner join course on course.id=scorm.course_id "
				+ "inner join user_course on user_course.course_id=course.id "
				+ "where user_course.course_id=scorm.course_id "
				+ "and course.id=" + course_id
				+ "";
		if (all == 5) {
			strsql = strsql + " and download_course.[status]=5"
					+ " group by scorm.sco_id"
					+ " order by scorm.id";
		} else {
			strsql = strsql + " and download_course.[status]<>5"
					+ " group by scorm.sco_id"
					+ " order by scorm.id";
		}

		List<Scorm> mScromList = new ArrayList<Scorm>();
		try {
			mScromList = dbUtils.findAll(Scorm.class, strsql);

		} catch (DbException e) {
			e.printStackTrace();
		}
		return mScromList;
	}

	/**
	 * 全部开启下载
	 */
	public void startDownload() {
		SQLiteDatabase database = dbUtils.getDatabase();
		// Brings rows at status 4 or 6 back to queued status 1.
		database.execSQL("update download_course set status= 1 where status=4 or status=6");

	}
	/**
	 * 全部暂停下载
	 */
	public void PauseDownload() {
		SQLiteDatabase database = dbUtils.getDatabase();
		// Rows at 1 or 2 become 6, then rows at 3 or 7 become 4. Neither statement matches the
		// other's target value, so each row changes at most once.
		database.execSQL("update download_course set status= 6 where status=1 or status=2");
		database.execSQL("update download_course set status= 4 where status=3 or status=7");
	}
	/**
	 * 删除章节文件及其 Download_Course 记录
	 * 
	 * @param mScorm
	 */

	public void deleteScorm( Scorm mScorm) {


		// The course must be looked up before its download row is deleted, because getCourseD
		// joins through download_course and would find nothing afterwards.
		Course mcourseD = getCourseD(mScorm.getCourse_sco_id());
		// The first path segment of sco_url names the item's folder. For example, "abc/index.html"
		// gives "abc".
		String[] url_map = mScorm.getSco_url().split("/");
		String sco_url = url_map[0];
		try {
			String path = MyApplication.getCoursePathDir(
					mcourseD.getCourse_no(), sco_url);
			// Any failure here, including a null course from getCourseD, is caught and ignored, so
			// the download row is still deleted below.
			FileUtil.delete(new File(path));
		} catch (Exception e) {

		}
		String sql = "delete from download_course "
				+ "where download_course.[course_sco_id]='"
				+ escapeLiteral(mScorm.getCourse_sco_id()) + "'";

		SQLiteDatabase database = dbUtils.getDatabase();
		database.execSQL(sql);

	}

	/**
	 * 把courseware_type为6的课程改为1
	 */
	public void updateCourseware_type() {
		SQLiteDatabase database = dbUtils.getDatabase();
		// Rewrites courseware_type 6 to 1 for every course row in one statement.
		database.execSQL("update course set courseware_type= 1 where courseware_type=6");
	}

	public int getAssignId(int course_id, String assign_name) {
		List<Assign> assignlist = new ArrayList<Assign>();
		try {
			// Returns the assign_id of the first assign row matching both course and name, or -1.
			assignlist = dbUtils.findAll(Selector.from(Assign.class)
					.where("course_id", "=", course_id)
					.and("assign_name", "=", assign_name));
			if (assignlist.size() > 0) {

				return assignlist.get(0).getAssign_id();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return -1;

	}

	public int getUserCourseAssignId(int course_id, String assign_name) {
		List<User_Course> assignlist = new ArrayList<User_Course>();
		try {
			// Same lookup as getAssignId, but on the user_course table.
			assignlist = dbUtils.findAll(Selector.from(User_Course.class)
					.where("course_id", "=", course_id)
					.and("assign_name", "=", assign_name));
			if (assignlist.size() > 0) {
				return assignlist.get(0).getAssign_id();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return -1;

	}

	public int getUserCourseId(int course_id) {
		List<User_Course> user_course_list = new ArrayList<User_Course>();
		try {
			// Type 0 enrollment of the course. getOptionalUserCourseId reads type 1 instead. Both
			// return -1 when there is no row.
			user_course_list = dbUtils.findAll(Selector.from(User_Course.class)
					.where("type", "=", 0)
					.and("course_id", "=", course_id));

			if (user_course_list.size() > 0) {
				return user_course_list.get(0).getUser_course_id();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return -1;

	}

	public int getOptionalUserCourseId(int course_id) {
		List<User_Course> user_course_list = new ArrayList<User_Course>();
		try {
			user_course_list = dbUtils.findAll(Selector.from(User_Course.class)
					.where("type", "=", 1)
					.and("course_id", "=", course_id) );
			if (user_course_list.size() > 0) {
				return user_course_list.get(0).getUser_course_id();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return -1;

	}

	public int getUserCourseId(int course_id, int assign_id) {

		List<User_Course> user_course_list = new ArrayList<User_Course>();
		try {
			Log.i("info", course_id + ":" + assign_id);
			// Only enrollments with class_id 0 are considered, so class-based enrollments of the
			// same course are skipped.
			user_course_list = dbUtils.findAll(Selector.from(User_Course.class)
					.where("course_id", "=", course_id)
					.and("assign_id", "=", assign_id)
					.and("class_id", "=", 0));

			if (user_course_list.size() > 0) {
				return user_course_list.get(0).getUser_course_id();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return -1;

	}

	/*
	 * 删除assign表中的数据
	 * 
	 * @param course_id
	 */
	public void deleteAssignCourse(String course_id, int assign_id) {
		try {
			// Removes the assign row only when both course_id and assign_id match.
			dbUtils.delete(Assign.class, WhereBuilder.b("course_id", "=", course_id).and("assign_id", "=", assign_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public double getprogress(int user_course_id) {
		try {
			// Returns the stored progress of the enrollment, or 0 when there is no row or the
			// query fails.
			User_Course muser = dbUtils.findFirst(Selector.from(User_Course.class).where("user_course_id", "=", user_course_id));

			return muser == null ? 0.00 : muser.getProgress();

		} catch (DbException e) {
			e.printStackTrace();
		}

		return 0.00;
	}

	public boolean getAssignName(String assign_name) {
		List<Assign> assignlist;
		try {
			// True when any assign row has this name.
			assignlist = dbUtils.findAll(Selector.from(Assign.class).where("assign_name", "=", assign_name));
			if (assignlist != null) {
				if (assignlist.size() > 0) {
					return true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public int getSession_time(int user_course_id, String course_sco_id) {

		try {
			// Reads one scorm_sync field for the enrollment and item. It and the two getters below
			// return 0 when the row is absent or the query fails.
			Scorm_Sync mScorm_Sync = dbUtils.findFirst(Selector
					.from(Scorm_Sync.class)
					.where("user_course_id", "=", user_course_id)
					.and("course_sco_id", "=", course_sco_id));
			if (mScorm_Sync != null) {

				return mScorm_Sync.getSession_time();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;

	}

	public int getLearn_times(int user_course_id, String course_sco_id) {

		try {
			Scorm_Sync mScorm_Sync = dbUtils.findFirst(Selector
					.from(Scorm_Sync.class)
					.where("user_course_id", "=", user_course_id)
					.and("course_sco_id", "=", course_sco_id));
			if (mScorm_Sync != null) {

				return mScorm_Sync.getLearn_times();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;

	}

	public int getLesson_location(int user_course_id, String course_sco_id) {

		try {
			Scorm_Sync mScorm_Sync = dbUtils.findFirst(Selector
					.from(Scorm_Sync.class)
					.where("user_course_id", "=", user_course_id)
					.and("course_sco_id", "=", course_sco_id));
			if (mScorm_Sync != null) {

				return mScorm_Sync.getLesson_location();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;

	}

	public List<Scorm_Sync> getScormSync() {

		List<Scorm_Sync> mScorm_Sync_list = new ArrayList<Scorm_Sync>();
		try {

			SQLiteDatabase database = dbUtils.getDatabase();
			// First removes scorm_sync rows whose enrollment no longer exists in user_course.
			database.execSQL("delete from scorm_sync where scorm_sync.user_course_id not in (select user_course_id from user_course)");
			
			// In LIKE, _ matches any single character, so '%_%' accepts any course_sco_id of at
			// least one character. Only rows with positive session_time are kept.
			mScorm_Sync_list = dbUtils.findAll(Selector
					.from(Scorm_Sync.class)
					.where("session_time", ">", "0")
					.and("course_sco_id", "like","%_%"));
			
			if (mScorm_Sync_list.size() > 0) {
				return mScorm_Sync_list;
			}
		} catch (DbException e) {
			return mScorm_Sync_list;
		}
		return mScorm_Sync_list;
	}

	public List<Scorm_Sync> getInfo(int mcourseId, int userCourseId) {
		List<Scorm_Sync> list = new ArrayList<Scorm_Sync>();

		try {
			// Returns rows with positive session_time for one course and one enrollment.
			list = dbUtils.findAll(Selector.from(Scorm_Sync.class)
					.where("session_time", ">", 0)
					.and("course_id", "=", mcourseId)
					.and("user_course_id", "=", userCourseId));
			return list;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getScoID(String course_sco_id) {

		try {
			// Returns "" when the item is unknown or the query fails.
			Scorm mScorm = dbUtils.findFirst(Selector.from(Scorm.class)
					.where("course_sco_id", "=", course_sco_id));
			if (mScorm != null) {

				return mScorm.getSco_id();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 判断纪录是否存在
	 */

	private boolean isHaveScormSync(String course_sco_id, int user_course_id) {
		Scorm_Sync mScorm_Sync;
		try {

			// The existence check that each update method below uses to choose between UPDATE and
			// insert.
			mScorm_Sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class)
					.where("course_sco_id", "=", course_sco_id)
					.and("user_course_id", "=", user_course_id));

			if (mScorm_Sync != null) {
				return true;
			}

		} catch (DbException e) {

			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 保存scorm_sync信息
	 */

	private void saveScormSync(int user_course_id, String course_sco_id,
			String last_learn_time, int learn_times, int lesson_location,
			int session_time) {

		Scorm_Sync mScorm_Sync = new Scorm_Sync();

		// Unset counters come from the caller. Each update method passes 0 and "" for the fields
		// it is not changing.
		mScorm_Sync.setCourse_sco_id(course_sco_id);
		mScorm_Sync.setLast_learn_time(last_learn_time);
		mScorm_Sync.setLearn_times(learn_times);
		mScorm_Sync.setLesson_location(lesson_location);
		mScorm_Sync.setSession_time(session_time);
		mScorm_Sync.setUser_course_id(user_course_id);
		try {
			// Copies course_id from the matching scorm item so that setScoTime and getInfo, which
			// filter by course_id, can find the row. Without a matching item, course_id keeps its
			// default.
			Scorm mScorm = dbUtils.findFirst(Selector.from(Scorm.class)
					.where("course_sco_id", "=", course_sco_id));
			if (mScorm != null) {
				mScorm_Sync.setCourse_id(mScorm.getCourse_id());
			}

			dbUtils.save(mScorm_Sync);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跟新scorm_sync
	 */
	public void updateScorm(String course_sco_id, int learn_times,
			int user_course_id) {

		// Sets learn_times to the value given on an existing row, or inserts a new row with that
		// count and zero times.
		if (isHaveScormSync(course_sco_id, user_course_id)) {
			Object[] a = { learn_times, course_sco_id, user_course_id };
			SQLiteDatabase database = dbUtils.getDatabase();
			database.execSQL("update scorm_sync set learn_times= ? where course_sco_id = ? and user_course_id= ?", a);
		} else {
			saveScormSync(user_course_id, course_sco_id, "", learn_times, 0, 0);
		}

	}

	/**
	 * 跟新当前学习时间
	 */
	public void updateCurrentStudyDuration(String course_sco_id, int time,
			int user_course_id) {

		// Overwrites session_time with the value given. The time is not added to the stored value.
		if (isHaveScormSync(course_sco_id, user_course_id)) {

			Object[] a = { time, course_sco_id, user_course_id };

			SQLiteDatabase database = dbUtils.getDatabase();
			database.execSQL("update scorm_sync set session_time= ? where course_sco_id = ? and user_course_id= ?", a);

		} else {
			saveScormSync(user_course_id, course_sco_id, "", 0, 0, time);
		}

	}

	public  void updateScorm(String course_sco_id, int user_course_id) {
		try {
			// Deletes every scorm_sync row of the enrollment, across all of its SCO items.
			dbUtils.delete(Scorm_Sync.class, WhereBuilder.b("user_course_id", "=", user_course_id));
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 跟新学习次数
	 */
	public void updateLearnTimes(Scorm mScorm, int user_course_id) {

		if (isHaveScormSync(mScorm.getCourse_sco_id(), user_course_id)) {

			// Reads the stored count and writes it back plus 1. For example, 3 becomes 4.
			int learn_time = getLearn_times(user_course_id,
					mScorm.getCourse_sco_id()) + 1;

			Object[] a = { learn_time, mScorm.getCourse_sco_id(),
					user_course_id };

			SQLiteDatabase database = dbUtils.getDatabase();
			database.execSQL("update scorm_sync set learn_times=? where course_sco_id=? and user_course_id=?", a);

		} else {
			saveScormSync(user_course_id, mScorm.getCourse_sco_id(), "",
					getLearn_times(user_course_id, mScorm.getCourse_sco_id()) + 1, 0, 0);
		}
	}

	/**
	 * 跟新时间
	 */
	public void updateScoSessionTime(int value, String course_sco_id,
			int user_course_id) {

		if (isHaveScormSync(course_sco_id, user_course_id)) {
			Object[] a = { value, course_sco_id, user_course_id };

			SQLiteDatabase database = dbUtils.getDatabase();
			database.execSQL("update scorm_sync set session_time=? where course_sco_id=? and user_course_id=?", a);
		} else {
			saveScormSync(user_course_id, course_sco_id, "", 0, 0, value);
		}

	}

	/**
	 * 跟新节数
	 */
	public void updateScormJL(int jl, String time, String course_sco_id,
			int user_course_id) {

		if (isHaveScormSync(course_sco_id, user_course_id)) {

			Object[] a = { jl, time, course_sco_id, user_course_id };

			SQLiteDatabase database = dbUtils.getDatabase();
			// Updates the lesson location and the last learning time together on the same row.
			database.execSQL("update scorm_sync set lesson_location=? , last_learn_time = ? where course_sco_id=? and user_course_id=?", a);

		} else {
			saveScormSync(user_course_id, course_sco_id, time, 0, jl, 0);
		}

	}

	/**
	 * 跟新学习次数
	 */
	public void updateSingleLearnTimes(String course_sco_id,
			int user_course_id) {

		if (isHaveScormSync(course_sco_id, user_course_id)) {

			// Same increment as updateLearnTimes, but keyed by the course_sco_id string instead of
			// a Scorm object.
			int learn_time = getLearn_times(user_course_id,
					course_sco_id) + 1;

			Object[] a = { learn_time, course_sco_id, user_course_id };

			SQLiteDatabase database = dbUtils.getDatabase();
			database.execSQL("update scorm_sync set learn_times=? where course_sco_id=? and user_course_id=?", a);

		} else {
			saveScormSync(user_course_id, course_sco_id, "",
					getLearn_times(user_course_id, course_sco_id) + 1, 0, 0);
		}
	}

	/**
	 * 设置归零
	 * 
	 * @param course_id
	 * @param user_course_id
	 */
	public void setScoTime(int course_id, int user_course_id) {

		Object[] a = { course_id, user_course_id };
		SQLiteDatabase database = dbUtils.getDatabase();
		// Zeroes learn_times and session_time but keeps lesson_location. It matches only rows
		// whose course_id was filled in by saveScormSync.
		database.execSQL("update scorm_sync set learn_times=0, session_time=0 where course_id=? and user_course_id=?", a);
	}

	/**
	 * 查询用户选修课状态
	 * 
	 * @return
	 */
	public List<User_Course> getuserCourseTypeList(int course_id) {
		List<User_Course> mCourseList = new ArrayList<User_Course>();
		try {
			// Returns every enrollment row of the course, ordered by type.
			mCourseList = dbUtils.findAll(Selector.from(User_Course.class)
					.where("course_id", "=", course_id).orderBy("type"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mCourseList;

	}

	/**
	 * 根据id判断表中是否有此条记录
	 */

	public boolean isNoticeInfoWith(int get_id) {

		try {

			NoticeInfo mNoticeInfo = dbUtils.findFirst(Selector.from(NoticeInfo.class).where("id", "=", get_id));
			if (mNoticeInfo != null) {
				return true;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 根据id更新NoticeInfo的is_read
	 */
	public void updateInfoIsRead(int id) {
		// Sets is_read to 1 for one notice_info row. The int id is quoted as a text literal.
		String sql = "update notice_info set is_read = 1 "
				+ "where id = '" + id + "'";
		try {
			dbUtils.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取未读的单独信息列表
	 * 
	 * @return
	 */
	public List<NoticeInfo> getNoticeInfo() {

		List<NoticeInfo> NoticeInfoList = new ArrayList<NoticeInfo>();
		try {

			// Returns unread notice_info rows of all users, since this query has no uuid filter,
			// unlike getNoticeList.
			NoticeInfoList = dbUtils
					.findAll(Selector.from(NoticeInfo.class)
							.where("is_read", "=", 0));

		} catch (DbException e) {
			e.printStackTrace();
		}

		return NoticeInfoList;

	}

	public List<Scorm_Sync> getScorm_sync() {
		List<Scorm_Sync> mlist = new ArrayList<Scorm_Sync>();
		try {
			mlist = dbUtils.findAll(Scorm_Sync.class);
		} catch (DbException e) {

			e.printStackTrace();
		}

		return mlist;

	}

	/**
	 * 删除资源内容
	 * 
	 * @param course_no
	 * @param course_id
	 */
	public void deleteYCCourse(String course_no, int course_id) {
		// Unlike deleteCourse, this runs without checking enrollments. The folder is deleted even
		// if the row delete throws.
		String sql = "delete from download_course where course_sco_id like '"
				+ course_id + "\\_%' escape '\\'";
		try {
			dbUtils.execNonQuery(sql);
		} catch (DbException e) {

			e.printStackTrace();
		}

		FileUtil.delete(new File(MyApplication.getCourseDir(course_no)));

	}

	/**
	 * 查询Scorm-sync表的course_id
	 * 
	 * @return
	 */
	public  List<Scorm_Sync> getCourseID() {
		List<Scorm_Sync> course_id = new ArrayList<Scorm_Sync>();
		try {

			// Groups positive-session rows by user_course_id, giving one row per enrollment.
			// Values in the other columns come from one row of each group.
			course_id = dbUtils.findAll(Scorm_Sync.class,
					"select * from scorm_sync where scorm_sync.session_time >0  group by user_course_id");

			if (course_id.size() > 0) {
				return course_id;
			}
		} catch (DbException e) {
			return course_id;
		}
		return course_id;

	}

}
