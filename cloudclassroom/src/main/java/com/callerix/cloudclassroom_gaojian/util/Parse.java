/*
 * Turns server JSON responses and course package XML into bean objects and, for many of the
 * responses, rewrites the matching rows of the local xUtils database. Most JSON methods read their
 * text through FileUtil.ReadTxtFile; parseNoticeinfo and saveAllUserCourse take the JSON text
 * itself. Each JSON method proceeds only when the top-level "status" is 1, then maps one named
 * array into beans. The XML methods select elements by tag, either with XPath in parser or with a
 * DOM parse in xParser, and read attributes by position. All methods share the dbUtil field, and
 * several reassign it from the helper they are passed, so the handle a later call uses depends on
 * which method ran before it.
 */
package com.callerix.cloudclassroom_gaojian.util;

import android.content.Context;
import android.text.TextUtils;

import com.callerix.cloudclassroom_gaojian.bean.Assign;
import com.callerix.cloudclassroom_gaojian.bean.Chat;
import com.callerix.cloudclassroom_gaojian.bean.Class_Course;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.Course1;
import com.callerix.cloudclassroom_gaojian.bean.CourseMenu;
import com.callerix.cloudclassroom_gaojian.bean.CourseMenuChild;
import com.callerix.cloudclassroom_gaojian.bean.CourseNav;
import com.callerix.cloudclassroom_gaojian.bean.CourseNavchild;
import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.bean.GroupList;
import com.callerix.cloudclassroom_gaojian.bean.GroupUser;
import com.callerix.cloudclassroom_gaojian.bean.Notice;
import com.callerix.cloudclassroom_gaojian.bean.NoticeInfo;
import com.callerix.cloudclassroom_gaojian.bean.Photo;
import com.callerix.cloudclassroom_gaojian.bean.PhotoZanCount;
import com.callerix.cloudclassroom_gaojian.bean.Resource;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.bean.TCourse;
import com.callerix.cloudclassroom_gaojian.bean.Title_Href;
import com.callerix.cloudclassroom_gaojian.bean.User_Class;
import com.callerix.cloudclassroom_gaojian.bean.User_Course;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One instance holds one context and one helper. Nothing here is synchronized, and calls overwrite
 * the shared dbUtil and jsonArray fields.
 */
public class Parse {

	/**
	 * Kept for the helper lookup in the constructor and for the resource access in xParser.
	 */
	private Context context;
	/**
	 * Helper from the singleton lookup. getNoticeRegister and getAssignList use this one rather
	 * than a helper passed in.
	 */
	private MyDbHelper dbHelper;
	/**
	 * Database handle set in the constructor and replaced by most methods that take a helper.
	 * parseNotice, getManifestList, getAssignList, parseNoticeinfo, saveAllUserCourse and the
	 * final saves of getClassCourseList use whatever handle it holds at the time of the call.
	 */
	private DbUtils dbUtil;
	/**
	 * Scratch array used only by getStudyClass. It still holds the last parsed array after that
	 * call returns.
	 */
	private JSONArray jsonArray;

	/**
	 * If MyDbHelper.getInstance returns null, dbUtil stays null. Any method that uses the field
	 * before a helper-taking method reassigns it then fails with a NullPointerException.
	 */
	public Parse(Context mContext) {
		this.context = mContext;
		dbHelper = MyDbHelper.getInstance(context);
		if (dbHelper != null) {
			dbUtil = dbHelper.getDbUtils();
		}
	}

	/**
	 * Reads class entries from the file at res. isUserclass picks the array key: true reads
	 * "user_class", false reads "class". A status other than 1 yields an empty list. A
	 * JSONException midway returns the entries parsed before it, because both exits return the
	 * same list object.
	 */
	public ArrayList<User_Class> getStudyClass(String res, boolean isUserclass) {
		ArrayList<User_Class> studyClassList = new ArrayList<User_Class>();
		try {
			String json = FileUtil.ReadTxtFile(res);
			JSONObject jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");
			if (status == 1) {
				if (isUserclass) {
					jsonArray = jsonObj.getJSONArray("user_class");
				} else {
					jsonArray = jsonObj.getJSONArray("class");
				}
				// Each element must be an object. Otherwise getJSONObject throws a JSONException,
				// which ends the loop.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject ClassItem = jsonArray.getJSONObject(i);
					User_Class class_Study = new User_Class();
					// The same "id" value feeds both fields. For "id": 12 the int id is 12 and
					// uuid is the string "12". A missing id gives 0 and "".
					class_Study.setId(ClassItem.optInt("id"));
					class_Study.setUuid(ClassItem.optString("id"));
					class_Study.setClass_name(ClassItem.optString("class_name"));
					class_Study.setTraining_type(ClassItem
							.optString("training_type"));
					class_Study.setStart(ClassItem.optString("start"));
					class_Study.setEnd(ClassItem.optString("end"));
					class_Study.setIntroduction(ClassItem
							.optString("introduction"));
					class_Study.setClass_exam(ClassItem.optInt("class_exam"));
					class_Study.setSign_open(ClassItem.optInt("sign_open"));
					class_Study.setSign_limit(ClassItem.optInt("sign_limit"));
					class_Study.setSingn_verify(ClassItem.optInt("sign_verify"));
					class_Study.setStatus(ClassItem.optInt("status"));
					studyClassList.add(class_Study);
				}
				return studyClassList;
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return studyClassList;
	}

	/**
	 * Rebuilds the notice table from the file at res while keeping each notice's read flag. The
	 * passed helper answers isNoticeWith, but the lookup and the writes go through the dbUtil
	 * field. A status other than 1 returns null and leaves the table as it was. Any exception
	 * returns the notices collected so far.
	 */
	public List<Notice> parseNotice(String res, MyDbHelper dbHelper) {
		List<Notice> NoticeList = new ArrayList<Notice>();
		String json = FileUtil.ReadTxtFile(res);
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("notice");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject NoticeItem = jsonArray.getJSONObject(i);
					Notice mNotice = new Notice();
					mNotice.setId(NoticeItem.optInt("id"));
					mNotice.setUuid(NoticeItem.optString("uuid"));
					mNotice.setContent(NoticeItem.optString("content"));
					mNotice.setCreate_time(NoticeItem.optString("create_time"));
					// When a stored row with the same id exists, its is_read is copied onto the
					// new bean. For a stored id 5 with is_read 1 and a response holding ids 5 and
					// 7, id 5 comes back read and id 7 keeps the bean's default. list.get(0)
					// relies on isNoticeWith being true only when this query finds a row.
					boolean noticeWith = dbHelper.isNoticeWith(mNotice.getId());
					if (noticeWith) {

						List<Notice> list = dbUtil.findAll(Selector
								.from(Notice.class).where("id", "=",
										mNotice.getId()));
						int is_read = list.get(0).getIs_read();
						mNotice.setIs_read(is_read);
					}
					NoticeList.add(mNotice);
				}
				// The whole table is cleared before saving, so notices missing from the response
				// are dropped. After the example above only ids 5 and 7 remain.
				dbUtil.configAllowTransaction(true);
				dbUtil.execNonQuery("DELETE FROM notice");
				dbUtil.saveOrUpdateAll(NoticeList);
				dbUtil.configAllowTransaction(false);
			} else {
				NoticeList = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NoticeList;

	}

	/**
	 * Collects the strings of the "uuid" array in the file at res, in response order. Returns an
	 * empty list when status is not 1 or the JSON cannot be parsed.
	 */
	public List<String> getNoticeRegister(String res) {
		// Reassigns the shared handle from the constructor's helper, so this throws a
		// NullPointerException if that lookup returned null. The handle is not otherwise used in
		// this method.
		dbUtil = dbHelper.getDbUtils();
		String json = FileUtil.ReadTxtFile(res);
		List<String> list = new ArrayList<String>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("uuid");
				for (int i = 0; i < jsonArray.length(); i++) {
					String uuid = jsonArray.optString(i);
					list.add(uuid);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Replaces the stored chats of one relation with those in the file at res, then applies the
	 * server's deletions. The rows for relation_id are deleted first, before the JSON is even
	 * parsed. So a status other than 1, or unparsable text, still leaves that relation with no
	 * chats. The shared dbUtil is switched to the passed helper's handle.
	 */
	public void ParserChats(final String res, MyDbHelper dbHelper,
			final String relation_id) {
		dbUtil = dbHelper.getDbUtils();
		String json = FileUtil.ReadTxtFile(res);
		JSONObject jsonObj;
		List<Chat> mList = new ArrayList<Chat>();
		try {
			dbUtil.configAllowTransaction(true);
			dbUtil.delete(Chat.class,
					WhereBuilder.b("relation_id", "=", relation_id));
			dbUtil.configAllowTransaction(false);
			jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("chat");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.optJSONObject(i);

					Chat mChat = new Chat();
					mChat.setId(detail_item.optInt("id"));
					mChat.setUser_id(detail_item.optInt("user_id"));
					mChat.setRealname(detail_item.optString("realname"));
					mChat.setContent(detail_item.optString("content"));
					mChat.setCreate_time(detail_item.optString("create_time"));
					mChat.setAvatar(detail_item.optString("avatar"));
					// relation_id is stamped onto each chat so that the delete at the start of the
					// next call finds these rows.
					mChat.setRelation_id(relation_id);
					mList.add(mChat);
				}
				dbUtil.configAllowTransaction(true);
				dbUtil.saveAll(mList);
				dbUtil.configAllowTransaction(false);
				// Deletions run after the save, so an id listed both in "chat" and in
				// "delete_chat" ends up removed. A missing "delete_chat" array throws here, after
				// the new chats are already saved.
				JSONArray jsonArraydel = jsonObj.getJSONArray("delete_chat");
				int[] arr = new int[jsonArraydel.length()];
				for (int i = 0; i < jsonArraydel.length(); i++) {
					arr[i] = jsonArraydel.optInt(i);
					dbHelper.deleteChat(arr[i]);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges the chats in the file at res into the stored ones for relation_id without clearing
	 * the relation. Each incoming chat first removes only the row with the same id and relation,
	 * then all incoming chats are saved together. Returns the parsed chats, or null when status is
	 * not 1. On a JSON or database error it returns the chats gathered so far.
	 */
	public List<Chat> getListChats(String res, MyDbHelper dbHelper,
			final String relation_id) {
		dbUtil = dbHelper.getDbUtils();
		String json = FileUtil.ReadTxtFile(res);
		JSONObject jsonObj;
		List<Chat> mList = new ArrayList<Chat>();
		try {

			jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("chat");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					Chat mChat = new Chat();
					mChat.setId(detail_item.optInt("id"));
					mChat.setUser_id(detail_item.optInt("user_id"));
					mChat.setRealname(detail_item.optString("realname"));
					mChat.setContent(detail_item.optString("content"));
					mChat.setCreate_time(detail_item.optString("create_time"));
					mChat.setAvatar(detail_item.optString("avatar"));
					mChat.setRelation_id(relation_id);
					mList.add(mChat);
					// The per-row delete keeps a re-sent chat from being stored twice. Other
					// stored chats of the relation are left untouched.
					dbUtil.configAllowTransaction(true);
					dbUtil.delete(
							Chat.class,
							WhereBuilder
									.b("id", "=", mChat.getId())
									.and("relation_id", "=",
											mChat.getRelation_id()));
					dbUtil.configAllowTransaction(false);
				}
				dbUtil.configAllowTransaction(true);
				dbUtil.saveAll(mList);
				dbUtil.configAllowTransaction(false);
			} else {
				mList = null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;

	}

	/**
	 * Deletes, through the helper, every chat id listed in "delete_chat" and returns the ids in
	 * response order. For [3, 9] it calls deleteChat(3), then deleteChat(9), and returns {3, 9}.
	 * Returns null when status is not 1 or the JSON fails. optInt turns a non-numeric entry into
	 * 0, which deletes id 0.
	 */
	public int[] getdelChats(String res, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String json = FileUtil.ReadTxtFile(res);
		try {
			JSONObject jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArraydel = jsonObj.getJSONArray("delete_chat");
				int[] arr = new int[jsonArraydel.length()];
				for (int i = 0; i < jsonArraydel.length(); i++) {
					arr[i] = jsonArraydel.optInt(i);
					dbHelper.deleteChat(arr[i]);
				}
				return arr;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Refreshes only the zan_count column of photos already stored, keyed by id, from the "photo"
	 * array in the file at res. Ids not stored match no row and change nothing. The updates run
	 * inside one SQLite transaction on the raw database and commit once setTransactionSuccessful
	 * has run before endTransaction. A status other than 1 does nothing.
	 */
	public void getPhotosZanCount(String res, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String json = FileUtil.ReadTxtFile(res);
		JSONObject jsonObj;
		List<PhotoZanCount> mList = new ArrayList<PhotoZanCount>();
		try {
			jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("photo");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					PhotoZanCount mCount = new PhotoZanCount();
					mCount.setId(detail_item.optInt("id"));
					mCount.setZan_count(detail_item.optInt("zan_count"));
					mList.add(mCount);

				}
				dbUtil.configAllowTransaction(true);
				dbUtil.getDatabase().beginTransaction();
				try {
					for (int i = 0; i < mList.size(); i++) {
						int id = mList.get(i).getId();
						int count = mList.get(i).getZan_count();
						// Both values are written as quoted literals: count 4 for id 17 gives
						// update photo set zan_count = '4' where id = '17'.
						String sql = "update photo set zan_count =" + " '"
								+ count + "'" + " where id = " + "'" + id
								+ "'";
						dbUtil.getDatabase().execSQL(sql);
					}
					dbUtil.getDatabase().setTransactionSuccessful();
				} catch (Exception e) {
					dbUtil.getDatabase().endTransaction();
				} finally {
					dbUtil.getDatabase().endTransaction();
				}
				dbUtil.configAllowTransaction(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the photos in the file at res, tags each with relation_id, saves them all and returns
	 * them. Stored photos are not cleared first. Null comes back when status is not 1 or when any
	 * parse or database exception occurs.
	 */
	public List<Photo> getListPhotos(String res, MyDbHelper dbHelper,
			final String relation_id) {
		dbUtil = dbHelper.getDbUtils();
		String json = FileUtil.ReadTxtFile(res);
		JSONObject jsonObj;
		List<Photo> mList = new ArrayList<Photo>();
		try {
			jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("photo");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					Photo mPhoto = new Photo();
					mPhoto.setId(detail_item.optInt("id"));
					mPhoto.setTitle(detail_item.optString("title"));
					mPhoto.setRealname(detail_item.optString("realname"));
					mPhoto.setZan_count(detail_item.optInt("zan_count"));
					mPhoto.setCreate_time(detail_item.optString("create_time"));
					mPhoto.setZan(detail_item.optInt("zan"));
					mPhoto.setUrl(detail_item.optString("url"));
					mPhoto.setUser_id(detail_item.optInt("user_id"));
					mPhoto.setRelation_id(relation_id);
					mList.add(mPhoto);
				}
				dbUtil.configAllowTransaction(true);
				dbUtil.saveAll(mList);
				dbUtil.configAllowTransaction(false);
				return mList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Same flow as getdelChats, but for photos. Each id in "delete_photo" is passed to deletePhoto
	 * and the ids are returned. Null comes back when status is not 1 or any exception occurs.
	 */
	public int[] getDelPhotos(String res, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String json = FileUtil.ReadTxtFile(res);
		try {
			JSONObject jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArraydel = jsonObj.getJSONArray("delete_photo");
				int[] arr = new int[jsonArraydel.length()];
				for (int i = 0; i < jsonArraydel.length(); i++) {
					arr[i] = jsonArraydel.optInt(i);
					dbHelper.deletePhoto(arr[i]);
				}
				return arr;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Replaces the stored resources of relation_id with those in the file at res. status is read
	 * with getInt, so a missing status throws and is caught like every other error here, leaving
	 * the table untouched. Nothing is returned; callers read the rows from the database.
	 */
	public void getResource(String res, String relation_id, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		ArrayList<Resource> resList = new ArrayList<Resource>();
		String json = FileUtil.ReadTxtFile(res);
		try {
			JSONObject object = new JSONObject(json);
			int status = object.getInt("status");
			if (status == 1) {
				JSONArray resource = object.getJSONArray("resource");
				for (int i = 0; i < resource.length(); i++) {
					Resource r = new Resource();
					JSONObject object2 = (JSONObject) resource.get(i);
					r.setId(object2.optString("id"));
					r.setTitle(object2.optString("title"));
					r.setUrl(object2.optString("url"));
					r.setSize(object2.optString("size"));
					r.setCreate_time(object2.optString("create_time"));
					r.setBrowse_count(object2.optInt("browse_count"));
					r.setDoc_type(object2.optInt("doc_type"));
					// The file name is the third "/"-separated part of url. "/upload/a.pdf" splits
					// into "", "upload" and "a.pdf", giving "a.pdf". A url with fewer than three
					// parts throws ArrayIndexOutOfBoundsException, caught below. That stops the
					// loop with only the earlier resources saved.
					r.setFile_name(object2.optString("url").split("/")[2]);
					r.setRelation_id(relation_id);
					resList.add(r);
					// The delete and the save run on every pass with the growing list. After three
					// resources the table has been rewritten three times and ends holding all
					// three. An empty "resource" array never reaches this point, so the old rows
					// stay.
					dbUtil.configAllowTransaction(true);
					dbUtil.delete(Resource.class,
							WhereBuilder.b("relation_id", "=", relation_id));
					dbUtil.saveAll(resList);
					dbUtil.configAllowTransaction(false);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the "group" array in the file at res. Unlike most parsers here it uses the strict
	 * getters, so a group missing any of the six keys throws. The broad catch then returns the
	 * groups parsed before that one. A status other than 1 gives an empty list.
	 */
	public ArrayList<GroupList> getGroup(String res) {
		ArrayList<GroupList> grouplist = new ArrayList<GroupList>();
		try {
			String json = FileUtil.ReadTxtFile(res);
			JSONObject object = new JSONObject(json);
			int status = object.optInt("status");
			if (status == 1) {
				JSONArray group = object.getJSONArray("group");
				for (int i = 0; i < group.length(); i++) {
					JSONObject object2 = (JSONObject) group.get(i);
					GroupList g = new GroupList();
					g.setId(object2.getInt("id"));
					g.setUuid(object2.getString("uuid"));
					g.setStatus(object2.getInt("status"));
					g.setGroup_name(object2.getString("group_name"));
					g.setIntroduction(object2.getString("introduction"));
					g.setUser_count(object2.getInt("user_count"));
					grouplist.add(g);
				}
				return grouplist;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return grouplist;
	}

	/**
	 * Parses the "users" array into group members. status is read with getInt, so a missing status
	 * gives an empty list through the JSONException handler. The member fields use optional
	 * getters and default to 0 or "".
	 */
	public ArrayList<GroupUser> getGroupUser(String res) {
		ArrayList<GroupUser> grouplist = new ArrayList<GroupUser>();
		String json = FileUtil.ReadTxtFile(res);
		try {
			JSONObject object = new JSONObject(json);
			int status = object.getInt("status");
			if (status == 1) {
				JSONArray users = object.getJSONArray("users");
				for (int i = 0; i < users.length(); i++) {
					GroupUser g = new GroupUser();
					JSONObject object2 = (JSONObject) users.get(i);
					g.setUser_id(object2.optInt("user_id"));
					g.setRealname(object2.optString("realname"));
					g.setIntroduction(object2.optString("introduction"));
					g.setAvatar(object2.optString("avatar"));
					g.setSex(object2.optString("sex"));
					g.setFolk(object2.optString("folk"));
					g.setEmail(object2.optString("email"));
					g.setMobile(object2.optString("mobile"));
					grouplist.add(g);
				}
				return grouplist;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return grouplist;
	}

	/**
	 * Builds one TCourse per "course" entry, each holding its "detail" entries as Course1 beans.
	 * Each Course1 copies the course_date and sort of its parent entry, so the flat beans still
	 * carry their day. A status other than 1 returns null. A missing "detail" array throws and
	 * returns the days parsed before it.
	 */
	public List<TCourse> getMapCourse(String res) {
		String json = FileUtil.ReadTxtFile(res);
		JSONObject jsonObj;
		List<TCourse> listCourses = new ArrayList<TCourse>();
		try {
			jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArrayCourse = jsonObj.getJSONArray("course");
				for (int i = 0; i < jsonArrayCourse.length(); i++) {
					JSONObject course_item = jsonArrayCourse.optJSONObject(i);
					String course_date = course_item.optString("course_date");
					int sort = course_item.optInt("sort");
					TCourse tCourse = new TCourse();
					tCourse.setCourse_date(course_date);
					tCourse.setSort(sort);

					JSONArray jsonArrayDetail = course_item
							.getJSONArray("detail");
					ArrayList<Course1> mCoursesList = new ArrayList<Course1>();
					for (int j = 0; j < jsonArrayDetail.length(); j++) {
						JSONObject detail_item = jsonArrayDetail
								.optJSONObject(j);
						Course1 mCourse = new Course1();
						mCourse.setCourse_date(course_date);
						mCourse.setSort(sort);
						mCourse.setStartTime(detail_item
								.optString("course_start"));
						mCourse.setEndTime(detail_item
								.optString("course_end"));
						mCourse.setCourse_name(detail_item
								.optString("course_name"));
						mCourse.setLecturer(detail_item.optString("lecturer"));
						mCourse.setIntroduction(detail_item
								.optString("introduction"));
						mCourse.setLocation(detail_item.optString("location"));
						mCoursesList.add(mCourse);
					}
					tCourse.setmCoursesList(mCoursesList);
					listCourses.add(tCourse);

				}
				return listCourses;
			} else {
				listCourses = null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listCourses;

	}

	/**
	 * Builds the outline from every "section" element in the XML file at res whose parent is a
	 * "menu" element. Attributes are taken by index, not by name: the first one reported becomes
	 * title and the second becomes pos. A section with fewer than two attributes throws a
	 * NullPointerException. An unreadable file gives an empty list.
	 */
	public List<CourseMenu> parserOutline(String res) {
		NodeList nodeList = parser(res, "section");
		List<CourseMenu> list = new ArrayList<CourseMenu>();
		if (nodeList == null) {
			return list;
		}

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node item = nodeList.item(i);
			Node parentNode = item.getParentNode();
			// Sections nested inside other sections also match "//section" but are skipped here.
			// They appear only as children of their parent section.
			if (parentNode.getNodeName().equals("menu")) {

				String title = item.getAttributes().item(0).getTextContent();
				String pos = item.getAttributes().item(1).getTextContent();
				CourseMenu courseMenu = new CourseMenu();
				courseMenu.setTitle(title);
				courseMenu.setPos(pos);

				List<CourseMenuChild> childList = null;
				// Child entries come from direct children that have attributes, so text and
				// whitespace nodes are skipped. menu stays null for a section with no child nodes,
				// and is an empty list when the section has only text children.
				if (item.hasChildNodes()) {

					NodeList childNodes = item.getChildNodes();
					if (childNodes != null && childNodes.getLength() > 0) {
						childList = new ArrayList<CourseMenuChild>();
						for (int j = 0; j < childNodes.getLength(); j++) {

							Node node = childNodes.item(j);

							if (node.hasAttributes()) {
								String childtitle = node.getAttributes()
										.item(0).getTextContent();
								String childpos = node.getAttributes().item(1)
										.getTextContent();
								CourseMenuChild courseMenuChild = new CourseMenuChild();
								courseMenuChild.setTitle(childtitle);
								courseMenuChild.setPos(childpos);
								childList.add(courseMenuChild);
							}

						}
					}
				}
				courseMenu.setMenu(childList);
				list.add(courseMenu);

			}
		}
		return list;

	}

	/**
	 * Returns the first attribute of each "page" element directly under "document", in document
	 * order.
	 */
	public List<String> parserTime(String res) {
		NodeList nodeList = parser(res, "page");
		List<String> page = new ArrayList<String>();

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node item = nodeList.item(i);
			Node parentNode = item.getParentNode();
			if (parentNode.getNodeName().equals("document")) {

				String title = item.getAttributes().item(0).getTextContent();
				String time = item.getAttributes().item(1).getTextContent();
				page.add(title);
			}
		}
		return page;
	}

	/**
	 * Builds navigation entries from "nav" elements directly under "course". The first attribute
	 * is the name; src and action come from the second and third attributes only when present,
	 * otherwise "". Children are the direct child nodes that have attributes, read as title and
	 * src by position. childList is non-null whenever the nav has any child node, even whitespace,
	 * and null otherwise.
	 */
	public List<CourseNav> parsertitle(String res) {
		NodeList nodeList = parser(res, "nav");

		List<CourseNav> list = new ArrayList<CourseNav>();

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node item = nodeList.item(i);
			Node parentNode = item.getParentNode();

			if (parentNode.getNodeName().equals("course")) {

				NamedNodeMap attributes = item.getAttributes();

				String name = item.getAttributes().item(0).getTextContent();
				String src = "";
				String action = "";
				if (attributes.getLength() >= 2) {
					src = item.getAttributes().item(1).getTextContent();
				}
				if (attributes.getLength() >= 3) {
					action = item.getAttributes().item(2).getTextContent();
				}
				CourseNav courseNav = new CourseNav();
				courseNav.setName(name);
				courseNav.setSrc(src);
				courseNav.setAction(action);
				List<CourseNavchild> childList = null;
				if (item.hasChildNodes()) {
					childList = new ArrayList<CourseNavchild>();
					NodeList childNodes = item.getChildNodes();
					if (childNodes != null && childNodes.getLength() > 0) {

						for (int j = 0; j < childNodes.getLength(); j++) {

							Node node = childNodes.item(j);
							if (node.hasAttributes()) {
								CourseNavchild courseNavchild = new CourseNavchild();
								String childtitle = node.getAttributes()
										.item(0).getTextContent();
								String childsrc = node.getAttributes().item(1)
										.getTextContent();
								courseNavchild.setTitle(childtitle);
								courseNavchild.setSrc(childsrc);
								childList.add(courseNavchild);
							}
						}
					}
				}
				courseNav.setList(childList);
				list.add(courseNav);
			}
		}
		return list;

	}

	/**
	 * Evaluates "//" + tag over the file, which selects every element with that name at any depth,
	 * in document order. For example, tag "nav" gives "//nav". Any error, including a missing file
	 * or malformed XML, is printed and null is returned.
	 */
	private NodeList parser(String filepath, String tag) {
		NodeList list = null;
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		try {
			InputSource source = new InputSource(new FileInputStream(filepath));
			list = (NodeList) xpath.evaluate("//" + tag, source,
					XPathConstants.NODESET);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Rebuilds the stored Scorm entries of one course from the XML manifest at res. Each "item"
	 * directly under an "organization" becomes a type 1 entry. Each "item" directly inside such an
	 * item becomes a type 2 entry grouped under it. The database is touched only after the whole
	 * walk completes: the course's old rows are deleted and the new list is saved.
	 */
	public void getManifestList(Course mCourse, String res, int mUser_CourseID) {
		NodeList nodeList = xParser(res, "item");
		List<Scorm> Scormlist = new ArrayList<Scorm>();
		int course_id = mCourse.getId();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Scorm scorm = new Scorm();
			final Element element_item = (Element) nodeList.item(i);

			Node parentNode = element_item.getParentNode();
			scorm.setCourse_id(course_id);

			if (parentNode.getNodeName().equals("organization")) {

				String identifier = element_item.getAttribute("identifier");
				String identifierref = "";
				// getAttribute returns "" for a missing attribute; the count check only decides
				// whether it is asked at all.
				if (element_item.getAttributes().getLength() >= 2) {
					identifierref = element_item
							.getAttribute("identifierref");
				}

				// When identifierref is absent or empty, the identifier is used in its place. For
				// course 42 with identifier "ITEM1" and no identifierref, sco_id and course_sco_id
				// are both "42_ITEM1". With identifierref "RES1", course_sco_id becomes "42_RES1".
				identifierref = TextUtils.isEmpty(identifierref) ? identifier
						: identifierref;

				scorm.setSco_id(course_id + "_" + identifier);
				Element item = (Element) element_item.getElementsByTagName(
						"title").item(0);

				// The entry name is the text of the first "title" element anywhere below the item.
				// That is the item's own title when it comes before any nested item's title.
				String title = item.getFirstChild().getNodeValue();
				scorm.setSco_name(title);

				// xmlHref re-parses the file on every call. The url is that of the last resource
				// whose identifier equals identifierref, and it stays unset when none match.
				List<Title_Href> xmlHref = xmlHref(res);

				for (int j = 0; j < xmlHref.size(); j++) {
					if (xmlHref.get(j).getIdentifier().equals(identifierref)) {
						scorm.setSco_url(xmlHref.get(j).getHref());
					}
				}
				scorm.setCourse_sco_id(course_id + "_" + identifierref);
				scorm.setType(1);
				Scormlist.add(scorm);

				// Walks the item's child elements (element) and their element children (element2).
				// A type 2 entry is filled only when element is itself an "item". Its parent's
				// first attribute, read by position, is compared with the top item's identifier.
				NodeList childNodes = element_item.getChildNodes();
				for (int k = 0; k < childNodes.getLength(); k++) {
					Node item2 = childNodes.item(k);
					Scorm scormChild = new Scorm();
					scormChild.setCourse_id(course_id);
					if (item2.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) item2;
						NodeList childNodes2 = element.getChildNodes();
						for (int l = 0; l < childNodes2.getLength(); l++) {
							Node item3 = childNodes2.item(l);
							if (item3.getNodeType() == Node.ELEMENT_NODE) {
								Element element2 = (Element) item3;
								Node parentNode2 = element.getParentNode();
								Node parentNode3 = element2
										.getParentNode();
								if (parentNode3.getNodeName().equals(
										"item")
										&& parentNode2.getAttributes()
												.item(0).getTextContent()
												.equals(identifier)) {

									String identifierref_child = element
											.getAttribute("identifierref");

									// The child id uses identifierref_child, read with
									// getAttribute. For course 42 and a child identifierref
									// "RES2", sco_id and course_sco_id are "42_RES2" and group_id
									// is the parent's sco_id. A child without the attribute gets
									// ids ending in "_", such as "42_".
									scormChild
											.setSco_id(course_id
													+ "_"
													+ identifierref_child);
									if (element2.getTagName().equals(
											"title")) {
										String title_child = item3
												.getFirstChild()
												.getTextContent();
										scormChild
												.setSco_name(title_child);
									}
									List<Title_Href> xmlHref1 = xmlHref(res);
									for (int m = 0; m < xmlHref1.size(); m++) {
										if (xmlHref.get(m).getIdentifier()
												.equals(identifierref_child)) {
											scormChild.setSco_url(xmlHref1
													.get(m).getHref());
										}
									}
									scormChild.setCourse_sco_id(course_id
											+ "_" + identifierref_child);
									scormChild.setType(2);
									scormChild
											.setGroup_id(scorm.getSco_id());
								}
								// Durations come from the element children of element2 whose text,
								// with newlines and spaces removed, has the form h:m:s. Minutes
								// are h*60 + m + s/60 with integer division. "01:30:45" gives 60 +
								// 30 + 0 = 90, and "00:00:59" gives 0. The value goes to the child
								// entry when element is an "item", and to the top entry otherwise.
								NodeList childNodes3 = element2.getChildNodes();
								for (int m = 0; m < childNodes3.getLength(); m++) {
									Node item4 = childNodes3.item(m);
									if (item4.getNodeType() == Node.ELEMENT_NODE) {
										Element element4 = (Element) item4;
										String time = element4.getTextContent();
										String replaceAll = time.replaceAll(
												"\n", "").replaceAll(" ", "");
										if (!replaceAll.equals("")) {
											String[] split = replaceAll
													.split(":");

											int h = Integer.parseInt(split[0]);
											int m1 = Integer.parseInt(split[1]);
											int s = Integer.parseInt(split[2]);
											int t = h * 60 + m1 + s / 60;
											if (parentNode3.getNodeName()
													.equals("item")) {
												scormChild.setDuration(t);
											} else {
												scorm.setDuration(t);
											}

										}

									}
								}

							}
						}
					}

					// Only children that passed the item test have an id, so other children of the
					// top item add nothing.
					if (scormChild.getSco_id() != null) {
						Scormlist.add(scormChild);
					}

				}
			}
		}

		// Both the delete and the save use the shared dbUtil field, not a helper passed in.
		try {
			dbUtil.delete(Scorm.class,
					WhereBuilder.b("course_id", "=", course_id));
			dbUtil.saveAll(Scormlist);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps each "resource" element directly under "resources" to its identifier (first attribute)
	 * and href (third attribute), by position and in document order. The file is parsed afresh on
	 * each call.
	 */
	public List<Title_Href> xmlHref(String res) {
		List<Title_Href> titleHrefsList = new ArrayList<Title_Href>();
		NodeList nodeList = xParser(res, "resource");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node item = nodeList.item(i);
			Node parentNode = item.getParentNode();
			Title_Href title_Href = new Title_Href();
			if (parentNode.getNodeName().equals("resources")) {
				String identifier = item.getAttributes().item(0)
						.getTextContent();
				String href = item.getAttributes().item(2).getTextContent();
				title_Href.setIdentifier(identifier);
				title_Href.setHref(href);
				titleHrefsList.add(title_Href);
			}
		}
		return titleHrefsList;
	}

	/**
	 * Parses the whole file with a DOM builder and returns all elements with the given tag below
	 * the root, in document order. For example, "item" also returns nested items. The stream is
	 * closed in finally. The returned list belongs to the in-memory document, so it stays usable
	 * after the close. IO, SAX and configuration errors are printed and yield null.
	 */
	public NodeList xParser(String filePath, String tag) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		DocumentBuilder builder;

		FileInputStream is = null;
		try {
			is = new FileInputStream(filePath);
			context.getResources().getAssets();
			builder = factory.newDocumentBuilder();
			Document document = builder.parse(is);
			Element root = document.getDocumentElement();
			return root.getElementsByTagName(tag);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Parses the "user_course" entries of one class from the file at res into four beans per
	 * entry. A Course and a DownCourse get the same course fields, a Class_Course link carries
	 * className, and a User_Course gets status, progress and ids. For each entry, the course row,
	 * that class's links and the matching user-course row are deleted through the passed helper.
	 * The three lists are then saved through the dbUtil field. The DownCourse list is returned
	 * even when the saves fail, and is empty when status is not 1.
	 */
	public List<DownCourse> getClassCourseList(String res, MyDbHelper dbHelper,
			String className) {
		String json = FileUtil.ReadTxtFile(res);
		JSONObject jsonObj;
		List<Course> mCourseList = new ArrayList<Course>();
		List<DownCourse> mDownloadCourseList = new ArrayList<DownCourse>();
		List<User_Course> userCourseList = new ArrayList<User_Course>();
		List<Class_Course> classCourseList = new ArrayList<Class_Course>();
		try {
			jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");

			if (status == 1) {

				JSONArray jsonArray = jsonObj.getJSONArray("user_course");

				for (int i = 0; i < jsonArray.length(); i++) {
					Course mCourse = new Course();
					DownCourse mDownCourse = new DownCourse();
					User_Course mUser_Course = new User_Course();
					Class_Course mClass_Course = new Class_Course();
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					mCourse.setId(jsonObject.optInt("course_id"));
					mDownCourse.setId(jsonObject.optInt("course_id"));
					mCourse.setCourse_no(jsonObject.optString("course_no"));
					mDownCourse.setCourse_no(jsonObject.optString("course_no"));
					mCourse.setCategory(jsonObject.optString("category"));
					mDownCourse.setCategory(jsonObject.optString("category"));
					mCourse.setCourse_name(jsonObject.optString("course_name"));
					mDownCourse.setCourse_name(jsonObject
							.optString("course_name"));
					mCourse.setCourse_introduction(jsonObject
							.optString("course_introduction"));
					mDownCourse.setCourse_introduction(jsonObject
							.optString("course_introduction"));
					mCourse.setLogo1(jsonObject.optString("logo1"));
					mDownCourse.setLogo1(jsonObject.optString("logo1"));
					mCourse.setLogo2(jsonObject.optString("logo2"));
					mDownCourse.setLogo2(jsonObject.optString("logo2"));
					mCourse.setCourse_type(jsonObject.optInt("course_type"));
					mDownCourse.setCourse_type(jsonObject
							.optInt("course_type"));
					// A courseware_type of 6 is stored as 3 in both beans; every other value
					// passes through unchanged.
					int optInt = jsonObject.optInt("courseware_type");
					if (optInt == 6)
						optInt = 3;
					mCourse.setCourseware_type(optInt);
					mDownCourse.setCourseware_type(optInt);
					mCourse.setLecturer(jsonObject.optString("lecturer"));
					mDownCourse.setLecturer(jsonObject.optString("lecturer"));
					mCourse.setLecturer_avatar(jsonObject
							.optString("lecturer_avatar"));
					mDownCourse.setLecturer_avatar(jsonObject
							.optString("lecturer_avatar"));
					mCourse.setLecturer_introduction(jsonObject
							.optString("lecturer_introduction"));
					mDownCourse.setLecturer_introduction(jsonObject
							.optString("lecturer_introduction"));
					mCourse.setElective_count(jsonObject
							.optInt("elective_count"));
					mDownCourse
							.setElective_count(jsonObject
									.optInt("elective_count"));
					mCourse.setComment_score(jsonObject
							.optDouble("comment_score"));
					mDownCourse.setComment_score(jsonObject
							.optDouble("comment_score"));
					mCourse.setComment_count(jsonObject.optInt("comment_count"));
					mDownCourse.setComment_count(jsonObject
							.optInt("comment_count"));
					mCourse.setPeriod(jsonObject.optInt("period"));
					mDownCourse.setPeriod(jsonObject.optInt("period"));
					mCourse.setCredit(jsonObject.optDouble("credit"));
					mDownCourse.setCredit(jsonObject.optDouble("credit"));
					mCourse.setIs_test(jsonObject.optInt("is_test"));
					mDownCourse.setIs_test(jsonObject.optInt("is_test"));
					mCourse.setCreate_time(jsonObject.optString("create_time"));
					mDownCourse
							.setCreate_time(jsonObject.optString("create_time"));
					mCourse.setDeleted(jsonObject.optInt("deleted"));
					mDownCourse.setDeleted(jsonObject.optInt("deleted"));
					mCourse.setSn(jsonObject.optInt("sn"));
					mDownCourse.setSn(jsonObject.optInt("sn"));
					mCourse.setDefinition(jsonObject.optInt("definition"));
					mDownCourse.setDefinition(jsonObject.optInt("definition"));

					// The entry's own "id" is the user-course id, while "course_id" is the
					// course's id.
					mDownCourse
							.setUser_course_id(jsonObject.optInt("id"));
					// Download beans built here carry no assignment: flag false, assign id 0 and
					// an empty assign name.
					mDownCourse.setFlag(false);
					mDownCourse.setAssign_id(0);
					mDownCourse.setAssign_name("");
					mDownCourse.setClass_id(jsonObject.optInt("class_id"));

					mCourseList.add(mCourse);

					mDownloadCourseList.add(mDownCourse);

					mClass_Course.setClass_id(jsonObject.optInt("class_id"));// 设置班级编号
					mClass_Course.setCourse_id(jsonObject.optInt("course_id"));
					mClass_Course.setClass_name(className);
					classCourseList.add(mClass_Course);

					mUser_Course.setCourse_id(jsonObject.optInt("course_id"));// 课程编号
					mUser_Course.setStatus(jsonObject.optInt("status"));
					mUser_Course.setComplete_year(jsonObject
							.optString("complete_year"));
					mUser_Course.setElective_time(jsonObject
							.optString("elective_time"));
					mUser_Course.setType(mCourse.getCourse_type());
					mUser_Course.setAssign_id(0);
					mUser_Course.setUser_course_id(jsonObject.optInt("id"));
					mUser_Course.setClass_id(jsonObject.optInt("class_id"));
					mUser_Course.setClass_name(className);
					// An empty or missing progress becomes 0; otherwise the text is parsed as a
					// float, so "37.5" gives 37.5.
					String progress = jsonObject.optString("progress");
					if (TextUtils.isEmpty(progress)) {
						mUser_Course.setProgress(0);
					} else {
						mUser_Course.setProgress(Float.parseFloat(progress));
					}

					userCourseList.add(mUser_Course);

					// Deleting by class_id removes every link of the class and repeats for each
					// entry of the same class. This does no harm, because the new links are saved
					// only after the loop.
					try {
						dbHelper.deleteCourseById(mCourse.getId());
						dbHelper.getDbUtils().delete(
								Class_Course.class,
								WhereBuilder.b("class_id", "=",
										mClass_Course.getClass_id()));

						dbHelper.getDbUtils().delete(
								User_Course.class,
								WhereBuilder.b("user_course_id", "=",
										mUser_Course.getUser_course_id()));
					} catch (DbException e) {
						e.printStackTrace();
					}

				}
				// The saves run only after all deletes, in the order courses, class links, user
				// courses.
				try {
					dbUtil.configAllowTransaction(true);
					dbUtil.saveAll(mCourseList);
					dbUtil.saveAll(classCourseList);
					dbUtil.saveAll(userCourseList);
				} catch (DbException e) {
					e.printStackTrace();
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mDownloadCourseList;
	}

	/**
	 * Parses the "course" array in the file at res into Course beans, without touching the
	 * database. Here the course id comes from "id", unlike the user-course responses, which use
	 * "course_id". An empty list comes back when status is not 1; on a JSON error, the courses
	 * parsed so far come back.
	 */
	public List<Course> getCourseList(String res) {
		String json = FileUtil.ReadTxtFile(res);
		JSONObject jsonObj;
		List<Course> mCourseList = new ArrayList<Course>();
		List<User_Course> userCourseList = new ArrayList<User_Course>();
		try {
			jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");
			if (status == 1) {

				JSONArray jsonArray = jsonObj.getJSONArray("course");
				for (int i = 0; i < jsonArray.length(); i++) {

					Course mCourse = new Course();
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					mCourse.setId(jsonObject.optInt("id"));
					mCourse.setCourse_no(jsonObject.optString("course_no"));
					mCourse.setCategory(jsonObject.optString("category"));
					mCourse.setCourse_name(jsonObject.optString("course_name"));
					mCourse.setCourse_introduction(jsonObject
							.optString("course_introduction"));
					mCourse.setLogo1(jsonObject.optString("logo1"));
					mCourse.setLogo2(jsonObject.optString("logo2"));
					mCourse.setCourse_type(jsonObject.optInt("course_type"));
					// Same 6-to-3 courseware mapping as the other course parsers.
					int optInt = jsonObject.optInt("courseware_type");
					if (optInt == 6)
						optInt = 3;
					mCourse.setCourseware_type(optInt);
					mCourse.setLecturer(jsonObject.optString("lecturer"));
					mCourse.setLecturer_avatar(jsonObject
							.optString("lecturer_avatar"));
					mCourse.setLecturer_introduction(jsonObject
							.optString("lecturer_introduction"));
					mCourse.setElective_count(jsonObject
							.optInt("elective_count"));
					mCourse.setComment_score(jsonObject
							.optDouble("comment_score"));
					mCourse.setComment_count(jsonObject.optInt("comment_count"));
					mCourse.setPeriod(jsonObject.optDouble("period"));
					mCourse.setCredit(jsonObject.optDouble("credit"));
					mCourse.setIs_test(jsonObject.optInt("is_test"));
					mCourse.setCreate_time(jsonObject.optString("create_time"));
					mCourse.setDeleted(jsonObject.optInt("deleted"));
					mCourse.setSn(jsonObject.optInt("sn"));
					mCourse.setDefinition(jsonObject.optInt("definition"));
					mCourseList.add(mCourse);
				}
				return mCourseList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mCourseList;

	}

	/**
	 * Clears the stored assignments through the constructor's helper before parsing. So a failed
	 * or non-1 response still leaves that table empty. Each "course" entry then becomes an Assign
	 * saved on its own; a failed save is printed and the loop moves on.
	 */
	public List<Assign> getAssignList(String res) {

		String json = FileUtil.ReadTxtFile(res);
		JSONObject jsonObj;
		List<Assign> mAssignList = new ArrayList<Assign>();
		dbUtil.configAllowTransaction(true);
		dbHelper.deleteAssign();
		try {
			jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");
			if (status == 1) {

				JSONArray jsonArray = jsonObj.getJSONArray("course");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Assign assign = new Assign();
					assign.setAssign_id(jsonObject.optInt("assign_id"));
					assign.setAssign_name(jsonObject.optString("assign_name"));
					// course_id here comes from the entry's "id".
					assign.setCourse_id(jsonObject.optInt("id"));
					try {
						dbUtil.save(assign);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				return mAssignList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mAssignList;
	}

	/**
	 * Same read-flag-keeping rebuild as parseNotice, but for notice_info rows, and taking the JSON
	 * text itself rather than a path. The strict getters mean an entry lacking id, title or
	 * pub_date throws, which ends parsing with the table untouched. A status other than 1, or a
	 * missing status, returns an empty list.
	 */
	public List<NoticeInfo> parseNoticeinfo(String result, MyDbHelper dbHelper) {
		List<NoticeInfo> NoticeInfoList = new ArrayList<NoticeInfo>();
		String json = result;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			int status = jsonObj.getInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("info");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject NoticeItem = jsonArray.getJSONObject(i);
					NoticeInfo mNoticeInfo = new NoticeInfo();
					mNoticeInfo.setId(NoticeItem.getInt("id"));
					mNoticeInfo.setTitle(NoticeItem.getString("title"));
					mNoticeInfo.setPub_date(NoticeItem.getString("pub_date"));
					boolean noticeWith = dbHelper.isNoticeInfoWith(mNoticeInfo
							.getId());
					if (noticeWith) {

						List<NoticeInfo> list = dbUtil
								.findAll(Selector.from(NoticeInfo.class)
										.where("id", "=", mNoticeInfo.getId()));

						int is_read = list.get(0).getIs_read();
						mNoticeInfo.setIs_read(is_read);
					}
					NoticeInfoList.add(mNoticeInfo);
				}
				// Deleting all notice_info rows before saving drops notices the response no longer
				// lists.
				dbUtil.configAllowTransaction(true);
				dbUtil.execNonQuery("DELETE FROM notice_info");
				dbUtil.saveOrUpdateAll(NoticeInfoList);
				dbUtil.configAllowTransaction(false);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NoticeInfoList;

	}

	/**
	 * Takes the JSON text itself and stores every user course it lists. Each course row is
	 * replaced by deleting its id and saving the new bean. Then all user-course rows are deleted
	 * and the parsed ones saved, so when the saves succeed the table holds only this response's
	 * entries. Unlike getClassCourseList, the assignment and class names come from the response.
	 * Nothing happens when status is not 1.
	 */
	public void saveAllUserCourse(String res, MyDbHelper dbHelper) {
		String json = res;
		JSONObject jsonObj;
		List<Course> mCourseList = new ArrayList<Course>();
		List<User_Course> userCourseList = new ArrayList<User_Course>();
		try {
			jsonObj = new JSONObject(json);
			// 拿status
			int status = jsonObj.optInt("status");

			if (status == 1) {

				JSONArray jsonArray = jsonObj.getJSONArray("user_course");

				for (int i = 0; i < jsonArray.length(); i++) {
					Course mCourse = new Course();

					User_Course mUser_Course = new User_Course();
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					mCourse.setId(jsonObject.optInt("course_id"));
					mCourse.setCourse_no(jsonObject.optString("course_no"));
					mCourse.setCategory(jsonObject.optString("category"));
					mCourse.setCourse_name(jsonObject.optString("course_name"));
					mCourse.setCourse_introduction(jsonObject
							.optString("course_introduction"));
					mCourse.setLogo1(jsonObject.optString("logo1"));
					mCourse.setLogo2(jsonObject.optString("logo2"));
					mCourse.setCourse_type(jsonObject.optInt("course_type"));
					int optInt = jsonObject.optInt("courseware_type");
					if (optInt == 6)
						optInt = 3;
					mCourse.setCourseware_type(optInt);
					mCourse.setLecturer(jsonObject.optString("lecturer"));
					mCourse.setLecturer_avatar(jsonObject
							.optString("lecturer_avatar"));
					mCourse.setLecturer_introduction(jsonObject
							.optString("lecturer_introduction"));
					mCourse.setElective_count(jsonObject
							.optInt("elective_count"));
					mCourse.setComment_score(jsonObject
							.optDouble("comment_score"));
					mCourse.setComment_count(jsonObject.optInt("comment_count"));
					mCourse.setPeriod(jsonObject.optInt("period"));
					mCourse.setCredit(jsonObject.optDouble("credit"));
					mCourse.setIs_test(jsonObject.optInt("is_test"));
					mCourse.setCreate_time(jsonObject.optString("create_time"));
					mCourse.setDeleted(jsonObject.optInt("deleted"));
					mCourse.setSn(jsonObject.optInt("sn"));
					mCourse.setDefinition(jsonObject.optInt("definition"));

					mCourseList.add(mCourse);

					mUser_Course.setCourse_id(jsonObject.optInt("course_id"));
					mUser_Course.setStatus(jsonObject.optInt("status"));
					mUser_Course.setComplete_year(jsonObject
							.optString("complete_year"));
					mUser_Course.setElective_time(jsonObject
							.optString("elective_time"));

					mUser_Course.setAssign_id(jsonObject.optInt("assign_id"));
					mUser_Course.setUser_course_id(jsonObject.optInt("id"));
					mUser_Course.setClass_id(jsonObject.optInt("class_id"));
					mUser_Course.setAssign_name(jsonObject
							.optString("assign_name"));
					mUser_Course.setClass_name(jsonObject
							.optString("class_name"));

					String progress = jsonObject.optString("progress");
					if (TextUtils.isEmpty(progress)) {
						mUser_Course.setProgress(0);
					} else {
						mUser_Course.setProgress(Float.parseFloat(progress));
					}

					int class_id = jsonObject.optInt("class_id");
					int assign_id = jsonObject.optInt("assign_id");
					mUser_Course.setType(mCourse.getCourse_type());

					userCourseList.add(mUser_Course);
				}
				// The deletes go through the passed helper and the saves through the dbUtil field.
				// A DbException at any step skips the steps after it.
				try {
					dbUtil.configAllowTransaction(true);
					for (int i = 0; i < mCourseList.size(); i++) {
						dbHelper.deleteCourseById(mCourseList.get(i).getId());
						dbUtil.save(mCourseList.get(i));
					}
					dbHelper.deleteAllUserCourse();
					dbUtil.saveAll(userCourseList);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
