/*
 * Settings screen that shows the user's avatar and name and sends each settings row to its own
 * action. Changing the avatar is a chain of activity results: the popup starts the camera or a
 * cropping gallery pick, a camera shot then goes to the crop action, and the cropped file is
 * rotated, re-encoded and posted to the server. The success handler rewrites the stored encrypted
 * user record with the returned avatar url and shows the new image. Cache clearing and logout work
 * directly on the database directory, the JSON and root directories and the shared preferences.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.receiver.NetworkStateService;
import com.callerix.cloudclassroom_gaojian.tools.BitmapCompress;
import com.callerix.cloudclassroom_gaojian.tools.Encrypt;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.view.CircularImage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页
 * 
 */
public class SetActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.roundImage_two_border)
	CircularImage iv_head_portrait;
	@ViewInject(R.id.iv_exit)
	ImageView iv_exit;

	@ViewInject(R.id.btn_download_location)
	ImageView btn_download_location;
	@ViewInject(R.id.btn_uploading)
	ImageView btn_uploading;
	@ViewInject(R.id.btn_change_password)
	ImageView btn_change_password;
	@ViewInject(R.id.top_view)
	View top_view;
	@ViewInject(R.id.btn_VersionUpdate)
	ImageView btn_VersionUpdate;

	@ViewInject(R.id.btn_cache)
	ImageView btn_cache;

	@ViewInject(R.id.btn_video_clarity)
	ImageView btn_video_clarity;

	@ViewInject(R.id.btn_about)
	ImageView btn_about;
	@ViewInject(R.id.tv_user_name)
	TextView tv_user_name;

	/**
	 * Built once in setPopUpload from onCreate; the upload row only shows it, so it must exist
	 * before that row can be clicked.
	 */
	private SelectPicPopupWindow menuWindow;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so the three
	 * values must stay distinct.
	 */
	public final static int SELECT_PIC_BY_TACK_PHOTO = 1;// 拍照
	public final static int SELECT_PIC_BY_PICK_PHOTO = 2;// 本地相册
	public final static int SELECT_PIC_BY_CLIP_PHOTO = 3;// 本地裁剪头像
	/**
	 * Side length in pixels asked of the crop activity for both outputX and outputY, so the crop
	 * is a 300x300 square.
	 */
	private int crop = 300;
	/**
	 * Camera output target; its timestamped name is fixed when the popup is prepared, so repeated
	 * shots during one visit write to the same file.
	 */
	private File sdcardTempFile;
	/**
	 * Fixed file that both crop paths write to and that saveimage decodes and overwrites before
	 * upload.
	 */
	private File sdcardCLIPFile;
	private String picPath;
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		// Injection must follow setContentView so the @ViewInject fields and the @OnClick handler
		// bind to views of the inflated layout.
		ViewUtils.inject(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
		// avatar and realname are inherited fields; nullpic is shown while loading and when
		// loading fails.
		bitmapUtils.display(iv_head_portrait, avatar);
		tv_user_name.setText(realname);
		// Prepares the popup and image files now, because both the upload click and
		// onActivityResult depend on them.
		setPopUpload();
	}

	@Override
	@OnClick({ R.id.iv_back, R.id.roundImage_two_border, R.id.btn_download_location, R.id.btn_uploading, R.id.iv_exit, R.id.btn_change_password, R.id.btn_reset, R.id.btn_VersionUpdate, R.id.btn_cache, R.id.btn_video_clarity, R.id.btn_about })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_change_password:
			startActivity(new Intent(SetActivity.this, ChangePasswordActivity.class));
			break;
		case R.id.btn_download_location:
			startActivity(new Intent(SetActivity.this, DownloadLocationActivity.class));
			break;
		case R.id.btn_uploading:
			// top_view is shown behind the popup while it is open; poponDismissListener hides it
			// again.
			top_view.setVisibility(View.VISIBLE);
			menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.btn_VersionUpdate:
			setVersion(1);
			break;
		case R.id.btn_reset:
			startActivity(new Intent(SetActivity.this, ResetPasswordActivity.class));
			break;
		case R.id.btn_cache:
			// The image loader's memory, general and disk caches are cleared first, then local
			// files are pruned.
			bitmapUtils.clearMemoryCache();
			bitmapUtils.clearCache();
			bitmapUtils.clearDiskCache();
			// The current user's database path is used only to find the directory that holds all
			// databases.
			File file = context.getDatabasePath(user_id + "_CloudClassRoom.db").getParentFile();
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				String[] s = files[i].getAbsolutePath().split("/");
				String ss = s[s.length - 1];
				// Removes every file whose name contains CloudClassRoom except this user's
				// database and its journal; with user_id 42, 7_CloudClassRoom.db is deleted while
				// 42_CloudClassRoom.db stays.
				if (ss.indexOf("CloudClassRoom") != -1) {
					if (!ss.equals(user_id + "_CloudClassRoom.db") && !ss.equals(user_id + "_CloudClassRoom.db-journal")) {
						files[i].delete();
					}
				}
			}

			File file1 = new File(MyApplication.getUserJsonDir());
			File[] files1 = file1.listFiles();
			// The course numbers returned here decide which JSON subdirectories survive.
			List<DownCourse> courselist = dbHelper.getCourseList(4, 0, null);
			List<String> course = new ArrayList<String>();
			for (int j = 0; j < courselist.size(); j++) {
				course.add(courselist.get(j).getCourse_no());
			}
			for (int j = 0; j < files1.length; j++) {
				if (files1[j].isDirectory()) {
					String[] appName = files1[j].getAbsolutePath().split("/");
					// A subdirectory is kept only when its last path segment equals one of those
					// course numbers; plain files are never touched.
					if (!course.contains(appName[appName.length - 1])) {
						FileUtil.delete(files1[j]);
					}
				}
			}
			File file2 = MyApplication.rootFile;
			File[] files2 = file2.listFiles();
			for (int j = 0; j < files2.length; j++) {
				if (files2[j].isDirectory()) {
					String[] appName = files2[j].getAbsolutePath().split("/");
					// Under the app root only the directory named after the current user_id is
					// kept; other directories are removed.
					if (!appName[appName.length-1].equals(user_id)) {
						FileUtil.delete(files2[j]);
					}
				}
			}
			UIs.showToast(this, "缓存清除完毕!", 0);
			break;
		case R.id.btn_video_clarity:
			Intent int_video = new Intent(ctx, VideoClarityActivity.class);
			startActivityForResult(int_video, 0);
			break;
		case R.id.btn_about:
			startActivity(new Intent(SetActivity.this, AboutActivity.class));
			break;
		case R.id.iv_exit:
			// Credentials are read before the wipe so they can be written back, leaving only
			// username and password after logout.
			String username_user = sp.getString("username", "no");
			String password_user = sp.getString("password", "no");

			File shared_pref = new File("/data/data/" + context.getPackageName() + "/shared_prefs");

			// Deletes the preference files on disk; sp is then cleared and rewritten through its
			// editor so its own values match.
			deleteFilesByDirectory(shared_pref);

			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.putString("username", username_user);
			editor.putString("password", password_user);
			editor.commit();
			// Running downloads are cancelled through their handlers, looked up by course_sco_id,
			// and then marked paused in the database.
			if (dbHelper.isDownLoading()) {
				List<Download_Course> Downloadlist = dbHelper.getINTODownloadCourse();
				Download_Course downCourseInfo = null;
				HttpHandler<File> httpHandler;
				for (int i = 0; i < Downloadlist.size(); i++) {
					downCourseInfo = Downloadlist.get(i);
					String course_no = downCourseInfo.getCourse_sco_id();
					httpHandler = DownloadCourseManager.downloadHandlers.get(course_no);
					if (httpHandler != null) {
						httpHandler.cancel();
					}
				}
				dbHelper.PauseDownload();
			}

			// Clears the shared helper instance so the next access builds a fresh one.
			MyDbHelper.instance = null;
			stopService(new Intent(this, NetworkStateService.class));
			Intent intent = new Intent(ctx, LoginActivity.class);
			// CLEAR_TOP reuses an existing LoginActivity in the task and finishes the activities
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; cancelled or failed results are ignored.
		if (resultCode == -1) {
			if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
				// The camera wrote to sdcardTempFile through EXTRA_OUTPUT, so the crop step reads
				// the photo from there.
				startPhotoZoom(Uri.fromFile(sdcardTempFile));
			} else if (requestCode == SELECT_PIC_BY_CLIP_PHOTO) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bp = extras.getParcelable("data");
					// A missing data bitmap counts as an invalid choice, and the crop file is
					// removed.
					if (bp == null) {
						sdcardCLIPFile.delete();
						Toast.makeText(SetActivity.this, "选择文件不正确!", Toast.LENGTH_LONG).show();
					} else {
						saveimage();
					}

				}
			} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				// fileName is the path of sdcardCLIPFile, where the gallery pick already wrote its
				// crop, so it is uploaded without the rotate and re-encode step.
				uploadImage(fileName);
			}
		}
	}

	/**
	 * Deletes only the direct children of directory, so non-empty subdirectories stay; a null,
	 * missing or non-directory argument does nothing.
	 */
	public static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	private void setPopUpload() {
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		menuWindow.setOnDismissListener(new poponDismissListener());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
		String time = sdf.format(new Date());
		// picPath gets a per-visit timestamp, while fileName is a fixed name reused on every
		// visit.
		picPath = MyApplication.getImgDir() + "/pic_" + time + ".jpg";
		fileName = MyApplication.getImgDir() + "/tmp_pic_icon.jpg";
		sdcardTempFile = new File(picPath);
		// Parent directories are created so the camera and crop activities can write their output
		// there.
		if (!sdcardTempFile.getParentFile().exists()) {
			sdcardTempFile.getParentFile().mkdirs();
		}
		sdcardCLIPFile = new File(fileName);
		if (!sdcardCLIPFile.getParentFile().exists()) {
			sdcardCLIPFile.getParentFile().mkdirs();
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Dismissing first also hides top_view through the dismiss listener.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
				startActivityForResult(intentFromCapture, SELECT_PIC_BY_TACK_PHOTO);
				break;
			case R.id.btn_pick_photo:
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
				intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The picker is asked to crop to a crop x crop square and write it to
				// sdcardCLIPFile, which the SELECT_PIC_BY_PICK_PHOTO branch then uploads.
				intentFromGallery.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardCLIPFile));
				intentFromGallery.putExtra("crop", "true");
				intentFromGallery.putExtra("aspectX", 1);// 裁剪框比例
				intentFromGallery.putExtra("aspectY", 1);
				intentFromGallery.putExtra("outputX", crop);// 输出图片大小
				intentFromGallery.putExtra("outputY", crop);
				startActivityForResult(intentFromGallery, SELECT_PIC_BY_PICK_PHOTO);
				break;
			default:
				break;
			}
		}
	};

	private void saveimage() {
		try {

			BitmapFactory.Options opt = new BitmapFactory.Options();
			// inSampleSize 2 decodes at half width and height, so a 300x300 crop becomes 150x150
			// before rotation.
			opt.inSampleSize = 2;
			Bitmap bit = BitmapFactory.decodeFile(sdcardCLIPFile.getPath(), opt);
			// The file's recorded orientation in degrees is read and applied before saving, so the
			// uploaded image is upright.
			int degree = BitmapCompress.readPictureDegree(sdcardCLIPFile.getPath());
			Bitmap bitmap = BitmapCompress.rotaingImageView(degree, bit);
			if (bitmap != null) {
				// Overwrites the crop file in place with the rotated JPEG at quality 100, then
				// uploads that same path.
				FileOutputStream fos = new FileOutputStream(sdcardCLIPFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				uploadImage(sdcardCLIPFile.getAbsolutePath());
			} else
				Toast.makeText(SetActivity.this, "选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// Decode, rotation and write failures all end here with the same toast and no upload.
			Toast.makeText(SetActivity.this, "选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG).show();
		}
	}

	private void uploadImage(String filePath) {
		// Indeterminate, cancelable dialog; both callbacks dismiss it.
		final ProgressDialog m_Dialog = ProgressDialog.show(SetActivity.this, "请等待...", "正在上传中...", true, true );
		m_Dialog.show();

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		// user_id and the image are sent as a multipart POST, the image as a file part.
		params.addBodyParameter("image", new File(filePath), "image/pjpeg");
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.edu-platform.example/tm/device/upload_avatar.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				JSONObject jsonObject = null;
				try {
					// A parse failure leaves jsonObject null, which disposeImage reports as a
					// failed upload.
					jsonObject = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				m_Dialog.dismiss();
				disposeImage(jsonObject);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				m_Dialog.dismiss();
				UIs.showToast(SetActivity.this, "上传失败", 0);
			}
		});
	}

	private void disposeImage(JSONObject jsonObject) {
		if (jsonObject == null) {
			UIs.showToast(SetActivity.this, "上传失败", 0);
			return;
		}
		// Only status 1 counts as success; optInt gives 0 when the key is absent, so a response
		// without status is a failure.
		int status = jsonObject.optInt("status");
		String url = jsonObject.optString("avatar");
		if (status == 1) {
			UIs.showToast(SetActivity.this, "上传成功", 0);
			// The stored user record is decrypted and rebuilt as a colon-joined string; if
			// decryption fails, the new avatar is neither saved nor shown.
			String result = Encrypt.getUserInfo(context);
			try {
				result = Encrypt.decrypt("CloudStudy", result);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			String[] split = result.split(":");
			// Keeps fields 0 to 4 and 7 and puts the new avatar url in between, so the record must
			// split into at least eight parts; fields 5 and 6 are not copied.
			String userInfo = split[0] + ":" + split[1] + ":" + split[2] + ":" + split[3] + ":" + split[4] + ":" + url + ":" + split[7];
			try {
				// A save failure is ignored and the new avatar is still displayed.
				Encrypt.saveUserInfo(context, userInfo);
			} catch (Exception e) {

			}
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
			bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
			bitmapUtils.display(iv_head_portrait, url);
		} else {
			UIs.showToast(SetActivity.this, "上传失败", 0);
		}
	}

	private void startPhotoZoom(Uri uri) {
		// Starts the system crop action on the camera photo, with the same square settings as the
		// gallery pick.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出图片大小
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		// return-data puts the bitmap in the result extras, which onActivityResult checks before
		// saveimage reads the file.
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardCLIPFile));
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputFormat", "jpg");
		startActivityForResult(intent, SELECT_PIC_BY_CLIP_PHOTO);
	}

	/**
	 * Hides the backdrop whenever the popup closes, whether by a menu choice or by an outside tap.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			top_view.setVisibility(View.GONE);
		}
	}

}
