/*
 * Shows a chat thread for the relation id passed as extra uuid, using dbHelper's local store and
 * keeping it in sync with the server. download has three modes, chosen by load_first. Mode 1 syncs
 * on start and reloads the newest count rows from the database. Mode 0 is the five-second timer
 * poll, whose result reaches addChat through handler. Mode 2 submits the typed message and merges
 * the reply through addChat. Every mode writes the server reply to a JSON file under the user JSON
 * directory, and parse reads that file. chats is the list that mAdapter shows, and pull-to-refresh
 * grows it with older rows from the database.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.ChatMsgViewAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Chat;
import com.callerix.cloudclassroom_gaojian.bean.MyComparator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private InputMethodManager imm;
	private ChatMsgViewAdapter mAdapter;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private EditText mEditTextContent;
	/**
	 * Page size: the number of rows read from the database on first display and added by each
	 * pull-to-refresh.
	 */
	private int count = 20;// 每页显示条数
	/**
	 * True while the last row is visible. addChat uses it to decide whether to jump to the newest
	 * message.
	 */
	private boolean isBottom;
	private List<Chat> chats = new ArrayList<Chat>();
	private String relation_id;
	private int paramsId;
	private String mContent;
	private Activity activity;

	private FrameLayout pd; // 聊天添加的等待动态条

	/**
	 * One timer serves the activity's whole life. onStart replaces its task, so only one poll is
	 * ever scheduled.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		relation_id = getIntent().getStringExtra("uuid");
		findView();
	}

	private void findView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		title.setText(getIntent().getStringExtra("name"));
		pd = (FrameLayout) findViewById(R.id.pd);
		ImageView iv_send = (ImageView) findViewById(R.id.iv_send);
		iv_send.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.setOnClickListener(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		isBottom = true;
		mAdapter = new ChatMsgViewAdapter(this, chats, realname);
		mListView.setAdapter(mAdapter);
		// Only a pull from the top triggers a refresh, and a refresh loads older messages.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView
						.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				// The last row counts as visible when first plus visible count reaches the total,
				// e.g. 5 + 10 == 15 rows.
				if (firstVisibleItem + visibleItemCount == totalItemCount)
					isBottom = true;
				else
					isBottom = false;
			}
		});

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						new GetDataTask().execute();
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (netWorkUtil.isNetworkAvailable()) { // 有网络时从服务器同步聊天信息
			// Sends the id that dbHelper.getMacChatId returns for this relation. The reply is
			// parsed into the database, and the newest rows are then read back.
			paramsId = dbHelper.getMacChatId("" + relation_id);
			dialog_loading.show();
			download(paramsId, 1);
		} else {
			// Offline, only the newest count rows from the database are shown, sorted by
			// MyComparator and scrolled to the last one.
			chats = dbHelper.getChats(count, relation_id);
			MyComparator comparator = new MyComparator();
			Collections.sort(chats, comparator);
			mAdapter.setlist(chats);
			mListView.setSelection(chats.size() - 1);
		}

		// Cancelling the previous task stops a stop/start cycle from scheduling a second poll.
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			@Override
			public void run() {
				paramsId = dbHelper.getMacChatId("" + relation_id);
				download(paramsId, 0);

			}

		};
		// The first poll runs after 5 s and then every 5 s. run executes on the Timer's own
		// thread, not on the main thread.
		timer.schedule(task, 5000, 5000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.iv_send:// 发送聊天的动作
			mContent = mEditTextContent.getText().toString();
			if (!TextUtils.isEmpty(mContent)) {
				pd.setVisibility(View.VISIBLE);
				// The input is cleared at once; mContent still holds the text for the request.
				mEditTextContent.setText("");
				// The message is sent with the id of the last shown chat, or with 0 when the list
				// is empty.
				if (chats.size() > 0) {
					paramsId = chats.get(chats.size() - 1).getId();
				} else {
					paramsId = 0;
				}
				download(paramsId, 2); // 下载更新聊天
			}
			break;
		default:
			break;
		}
	}

	class GetDataTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// The one-second pause runs on the background thread, before onPostExecute reloads
				// from the database.
				Thread.sleep(1000);
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			} catch (InterruptedException e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				// Loads count more rows than are shown, then selects the index just before the old
				// first row. For example, with 20 shown and 40 loaded, the selection is 40 - 20 -
				// 1 = 19.
				int selectionId1 = chats.size();
				chats = dbHelper.getChats(chats.size() + count, relation_id);
				MyComparator comparator = new MyComparator();
				Collections.sort(chats, comparator);
				mAdapter.setlist(chats);
				int selectionId2 = chats.size();
				int selectionId = selectionId2 - selectionId1 - 1;
				mListView.setSelectionFromTop(selectionId, 0);
			}
			// Reached on every path, so the pull indicator always stops.
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		task.cancel();
	}

	// 定时刷新聊天的处理
	Handler handler = new Handler() {
		// Runs on the main looper, because the handler is created with the activity on the main
		// thread. A message with what 200 carries the path of the polled result file.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				addChat((String) msg.obj, 200); // 更新聊天
			}
		}
	};

	/**
	 * load_first picks the mode. 2 submits mContent with user_id and writes the reply to
	 * Mychat.json. Any other value fetches with count 9999999 and type 2 into Hchat.json. paramsId
	 * is sent as id in both cases.
	 */
	public void download(int paramsId, final int load_first) {
		RequestParams params = new RequestParams();
		String url;
		final String target;
		if (load_first == 2) {
			params.addBodyParameter("relation_id", relation_id + "");
			params.addBodyParameter("user_id", user_id + "");
			params.addBodyParameter("content", mContent);
			params.addBodyParameter("id", paramsId + "");
			url = "http://www.learning.example/tm/device/chat!submit.do";
			target = MyApplication.getUserJsonDir() + "/Mychat.json";
		} else {
			params.addBodyParameter("relation_id", relation_id + "");
			params.addBodyParameter("id", paramsId + "");
			params.addBodyParameter("count", "9999999");
			params.addBodyParameter("type", "2");
			url = "http://www.learning.example/tm/device/chat.do";
			target = MyApplication.getUserJsonDir() + "/Hchat.json";
		}
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, target, params,
				false, new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On any failure the view falls back to the newest count rows from the
						// database, and both the loading dialog and the send indicator are hidden.
						dialog_loading.dismiss();
						pd.setVisibility(View.GONE);
						chats = dbHelper.getChats(count, relation_id);
						MyComparator comparator = new MyComparator();
						Collections.sort(chats, comparator);
						mAdapter.setlist(chats);
						mListView.setSelection(chats.size() - 1);
					}

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						dialog_loading.dismiss();
						// Mode 0 starts from the timer thread, so its file path goes to handler,
						// which calls addChat on the main thread.
						if (load_first == 0) { // 通过 handler 更新聊天信息
							handler.obtainMessage(200, target).sendToTarget();
						} else if (load_first == 1) {
							// Mode 1 stores the reply in the database first, then shows the newest
							// count rows.
							parse.ParserChats(target, dbHelper, relation_id); // 向本地缓存同步聊天
							chats = dbHelper.getChats(count, relation_id);
							MyComparator comparator = new MyComparator();
							Collections.sort(chats, comparator);
							mAdapter.setlist(chats);
							mListView.setSelection(chats.size() - 1);
						} else if (load_first == 2) {
							addChat(target, 2);
						}
						mPullToRefreshListView.onRefreshComplete();
					}
				});

	}

	/**
	 * 将新的聊天信息添加到 列表中
	 * 
	 * @param path
	 */
	public void addChat(String path, int i) {
		pd.setVisibility(View.GONE); // 数据加载成功，隐藏进度条
		// addChats are the rows to add and delIds the ids to drop. parse reads both from the reply
		// file, and either may be null.
		List<Chat> addChats = parse.getListChats(path, dbHelper, relation_id);
		int[] delIds = parse.getdelChats(path, dbHelper);
		int selectionNo1 = chats.size();
		int removeNo = 0;
		if (delIds != null) {
			// After a removal, i1 steps back so that the row which moved into that index is
			// checked as well.
			for (int i1 = 0; i1 < chats.size(); i1++) {
				int id = chats.get(i1).getId();
				for (int i2 = 0; i2 < delIds.length; i2++) {
					if (id == delIds[i2]) {
						chats.remove(i1);
						removeNo++;
						i1--;
						break;
					}
				}
			}
		}
		int selectionNo2 = chats.size();
		int addNo = 0;
		if (addChats != null) {
			for (int i1 = 0; i1 < addChats.size(); i1++) {
				Chat chat = addChats.get(i1);
				// contains relies on Chat's equals, so a chat that is already shown is not added a
				// second time.
				if (!chats.contains(chat)) {
					chats.add(chat);
					addNo++;
				}
			}
		}
		// When the reply neither removed nor added rows, nothing is sorted or redrawn.
		if (removeNo != 0 || addNo != 0) {
			int selectionNo3 = chats.size();
			MyComparator comparator = new MyComparator();
			Collections.sort(chats, comparator);
			// The sizes before removal, after removal and after adding decide the redraw. With 10
			// rows, one removed and one added gives 10, 9, 10, and setlist is skipped. With one
			// added to 10 rows, the sizes are 10, 10, 11 and the list is redrawn.
			if (selectionNo1 != selectionNo3 || selectionNo1 == selectionNo2) {
				if (isBottom)
					mListView
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				else
					mListView
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				mAdapter.setlist(chats);
				// The newest row is selected only when the user was already at the bottom, so
				// reading older messages is not interrupted.
				if (isBottom)
					mListView.setSelection(selectionNo3 - 1);
			}
		}
	}
}
