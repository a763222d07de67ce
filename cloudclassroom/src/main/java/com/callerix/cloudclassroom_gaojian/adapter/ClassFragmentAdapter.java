/*
 * Binds training classes to list rows, each with an action button whose look and behaviour depend
 * on key and on the class's exam and sign-up state. For key 1 or 2 the button opens an exam page
 * in LocalWebActivity when the class has an exam. For key 3 it shows the sign-up review state, and
 * an open class with no sign-up gets a MyListener that posts a sign-up request. A successful
 * sign-up calls DownloadAllStudyClass, which downloads the class list to a JSON file, parses it
 * and swaps it into the adapter. user_id is read once from the "config" preferences and sent with
 * every request.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.User_Class;
import com.callerix.cloudclassroom_gaojian.ui.LocalWebActivity;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.Parse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClassFragmentAdapter extends BaseAdapter {

	private List<User_Class>	list;
	private Activity			context;
	private LayoutInflater		inflater;
	private NetWorkUtil			netWorkUtil;
	private SharedPreferences	sp;
	private String				user_id;
	private int					key;
	private Dialog				dialog_loading;
	/**
	 * Number of description lines kept visible; the description is sized to this many lines, and
	 * the expand view appears only when the text needs more.
	 */
	int							maxDescripLine	= 2;

	/**
	 * The loading dialog is built once here and reused by DownloadAllStudyClass; back can dismiss
	 * it but touching outside cannot. user_id falls back to "no" when the preference is absent.
	 */
	public ClassFragmentAdapter(Activity context, List<User_Class> list, int key) {
		this.context = context;
		this.list = list;
		this.key = key;
		inflater = LayoutInflater.from(context);
		netWorkUtil = NetWorkUtil.getInstance(context);
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		user_id = sp.getString("user_id", "no");
		dialog_loading = new Dialog(context, R.style.mydialog);
		dialog_loading.setContentView(R.layout.dialog_loading);
		dialog_loading.setCancelable(true);
		dialog_loading.setCanceledOnTouchOutside(false);
		if (dialog_loading.isShowing()) {
			dialog_loading.dismiss();
		}
		dialog_loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {

			}
		});
		dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {

			}
		});
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the data, context and mode together; key picks the button branch in getView and
	 * decides whether rows are enabled, so every row is redrawn afterwards.
	 */
	public void setList(Activity context, List<User_Class> list, int key) {
		this.list = list;
		this.context = context;
		this.key = key;
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Rows are recycled: a row is inflated once and its child views cached in a ViewHolder
		// tag, so every field below must be set on each call or values from another position stay
		// on screen.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_class, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.trainingtype = (TextView) convertView.findViewById(R.id.tv_trainingtype);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.apply = (Button) convertView.findViewById(R.id.btn_apply);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.description_view);
			holder.expandView = convertView.findViewById(R.id.expand_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The low bit of the index picks the colour: positions 0, 2 and 4 get white, and 1, 3 and
		// 5 get gray.
		if ((position & 1) == 0) { // 奇数行白色，偶数行灰色
			convertView.setBackgroundResource(R.color.white);
		} else {
			convertView.setBackgroundResource(R.color.gray1);
		}

		final User_Class class_Study = list.get(position);
		holder.title.setText(class_Study.getClass_name());
		holder.trainingtype.setText(class_Study.getTraining_type());
		// Start and end are joined around a fixed separator; a null value would appear as the text
		// null.
		holder.date.setText(class_Study.getStart() + "至" + class_Study.getEnd());
		holder.descriptionView.setText(class_Study.getIntroduction());

		// 报名审核状态列表，0：为未审核，1:提交待审核；2：已通过；3：未通过
		final int status = class_Study.getSingn_verify();
		final int class_exam = class_Study.getClass_exam(); // 培训结束后是否考试

		// Fixes the height to maxDescripLine lines, for example 80 px for two 40 px lines, so
		// longer text is clipped instead of growing the row.
		holder.descriptionView.setHeight(holder.descriptionView.getLineHeight() * maxDescripLine);
		if (!holder.descriptionView.getText().equals("")) {
			holder.descriptionView.setVisibility(View.VISIBLE);
		} else {
			holder.descriptionView.setVisibility(View.GONE);
		}
		final ViewHolder holderRef = holder;
		Handler handler = new Handler();
		// getLineCount needs the text view to have been laid out, so the check is posted to the
		// main-thread queue and runs after this row's layout pass.
		final Runnable rn = new Runnable() {

			@Override
			public void run() {
				// 当文本的高度大于中间高度时，展开按钮显示，否则隐藏
				if (holderRef.descriptionView.getLineCount() > maxDescripLine) {
					holderRef.expandView.setVisibility(View.VISIBLE);
				} else {
					holderRef.expandView.setVisibility(View.GONE);
				}

			}
		};

		handler.post(rn);

		// Modes 1 and 2 share one branch: the button is hidden when class_exam is 0 and otherwise
		// becomes an exam button.
		if (key == 1 || key == 2) { // 我的课程
			holder.apply.setVisibility(View.VISIBLE);
			switch (class_exam) {
			case 0:
				holder.apply.setVisibility(View.GONE);
				break;
			default:
				holder.apply.setBackgroundResource(R.drawable.btn_exam);
				holder.apply.setVisibility(View.VISIBLE);
				holder.apply.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The exam page gets the class id as a string and a title taken from
						// resources.
						Intent intent = new Intent(context, LocalWebActivity.class);
						intent.putExtra("name", context.getResources().getString(R.string.fm_test));
						intent.putExtra("class_id", class_Study.getId() + "");
						context.startActivity(intent);
					}
				});
			}
		} else if (key == 3) { // 我的报名
			// Status 1 together with verify state 0 hides the button, whatever sign_open is.
			if (class_Study.getStatus() == 1 && class_Study.getSingn_verify() == 0) {
				holder.apply.setVisibility(View.GONE);
			} else {
				// 未报名
				if (class_Study.getSingn_verify() == 0) {
					// With no sign-up yet, the button is offered only when sign_open is non-zero,
					// and each bind attaches a new MyListener for this row's class.
					int sign_open = class_Study.getSign_open();
					if (sign_open == 0) {
						holder.apply.setVisibility(View.GONE);
					} else {
						holder.apply.setVisibility(View.VISIBLE);
						holder.apply.setBackgroundResource(R.drawable.btn_enroll);
						holder.apply.setOnClickListener(new MyListener(class_Study));
					}
					// 未审批
				} else if (class_Study.getSingn_verify() == 1) {
					holder.apply.setVisibility(View.VISIBLE);
					holder.apply.setBackgroundResource(R.drawable.btn_pending);
					// Review states 1, 2 and 3 show a badge and turn off click handling; a verify
					// value outside 0 to 3 leaves the button as the recycled row last had it.
					holder.apply.setClickable(false);
					// 已通过
				} else if (class_Study.getSingn_verify() == 2) {
					holder.apply.setVisibility(View.VISIBLE);
					holder.apply.setBackgroundResource(R.drawable.btn_pass);
					holder.apply.setClickable(false);
					// 未通过
				} else if (class_Study.getSingn_verify() == 3) {
					holder.apply.setVisibility(View.VISIBLE);
					holder.apply.setBackgroundResource(R.drawable.btn_nopass);
					holder.apply.setClickable(false);
				}
			}
		}

		return convertView;
	}

	/**
	 * With key 3, rows report as not enabled, so row taps are ignored and only the per-row button
	 * responds.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		if (key == 3) {
			return false;
		} else {
			return super.areAllItemsEnabled();
		}
	};

	@Override
	public boolean isEnabled(int position) {
		if (key == 3) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	};

	/**
	 * Takes the class id as text when the row is bound, so a click posts the id of the class shown
	 * at that time even if the row is recycled later.
	 */
	private class MyListener implements View.OnClickListener {
		private String id;

		public MyListener(User_Class class_Study) {
			this.id = class_Study.getId() + "";
		}

		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("class_id", id);

			// With no network only a toast is shown, and no request is sent.
			if (netWorkUtil.isNetworkAvailable()) {
				netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.training.example/tm/device/clazz!sign.do", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// A body of exactly "-1" means the sign-up was refused; any other body
						// counts as success and starts a full reload of the class list.
						if (responseInfo.result.equals("-1")) {
							Toast.makeText(context, "报名失败!", Toast.LENGTH_SHORT).show();

						} else {
							// 同步我的课程
							DownloadAllStudyClass();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "报名失败!", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Shows the loading dialog and downloads the user's class list to class.json under the user
	 * JSON directory. On success it parses the file with mode 2 and replaces the adapter's list;
	 * either outcome dismisses the dialog.
	 */
	public void DownloadAllStudyClass() {
		dialog_loading.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		final String target = MyApplication.getUserJsonDir() + "/class.json";
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.training.example/tm/device/clazz.do", target, params, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				dialog_loading.dismiss();
				// removeAll(list) empties the list object held now, which is the caller's list
				// unless setList or an earlier reload replaced it; the parsed list then becomes
				// the adapter's own.
				list.removeAll(list);
				list = new ArrayList<User_Class>();
				list = new Parse(context).getStudyClass(target, 2);
				notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Caches one row's child views, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView	title;
		TextView	trainingtype;
		TextView	date;
		Button		apply;
		TextView	descriptionView;
		View		expandView;
	}

}
