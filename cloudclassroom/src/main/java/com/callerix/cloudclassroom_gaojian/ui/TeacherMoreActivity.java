/*
 * Lists teachers in two tabs fed by one JSON download. onCreate wires the grid and highlights the
 * first tab. When online, it downloads to teacher_more.json, and on success or failure getFileJson
 * reads that file. When offline, it reads the cached copy and shows a network toast. getFileJson
 * parses the file with Gson and splits the teachers by teacher_type: "1" goes to nosocomial_list,
 * "0" goes to lobby_list, and any other value is dropped. Tab clicks point the adapter at one list
 * and move the underline. Tapping a teacher opens CourseListActivity with that teacher's id and
 * name.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.RecommendTeacherAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Teacher;
import com.callerix.cloudclassroom_gaojian.bean.TeacherMore;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 老师页面
 * 
 */
public class TeacherMoreActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private RelativeLayout layout01, layout02, layout03;
    private View line01, line02;
    private TextView tv_nosocomial, tv_lobby;
    private GridView gridView;
    private RecommendTeacherAdapter adapter;
    private String jsonPath;
    private List<Teacher> nosocomial_list, lobby_list;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_more);
        jsonPath = MyApplication.getUserJsonDir() + "/teacher_more.json";
        nosocomial_list = new ArrayList<Teacher>();
        lobby_list = new ArrayList<Teacher>();

        initView();
        // The adapter starts on the still-empty nosocomial_list. getFileJson fills that list later
        // and passes it in again.
        adapter = new RecommendTeacherAdapter(ctx, nosocomial_list, 2);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads from whichever list the adapter currently holds, so a tap resolves
                // to a teacher of the active tab.
                Teacher info = (Teacher) adapter.getItem(position);
                Intent intent = new Intent(ctx, CourseListActivity.class);
                // type 11 and the teacher extras tell CourseListActivity which course list to
                // load.
                intent.putExtra("type", 11);
                intent.putExtra("teacher_id", info.getId());
                intent.putExtra("teacher_name", info.getTeacher_name());
                intent.putExtra("name", "课程列表");
                startActivity(intent);
            }
        });
        // This starting style matches the linearLayout01 branch of onClick, so the first tab
        // appears selected.
        tv_nosocomial.setTextAppearance(ctx, R.style.VariableCheck_date);
        tv_lobby.setTextAppearance(ctx, R.style.Variable_date_black);
        line01.setVisibility(View.VISIBLE);
        line02.setVisibility(View.GONE);
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            download();
        } else {
            getFileJson();
            UIs.showToast_bottom(ctx, R.string.network_not_available);
        }
    }

    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout01 = (RelativeLayout) findViewById(R.id.linearLayout01);
        layout02 = (RelativeLayout) findViewById(R.id.linearLayout02);
        line01 = findViewById(R.id.line01);
        line02 = findViewById(R.id.line02);
        tv_nosocomial = (TextView) findViewById(R.id.tv_nosocomial);
        tv_lobby = (TextView) findViewById(R.id.tv_lobby);
        gridView = (GridView) findViewById(R.id.gview);
        layout01.setOnClickListener(this);
        layout02.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    /**
     * 下载
     */
    public void download() {
        // Unlike the other screens, this request sends no parameters, so one shared file serves
        // every user of this screen.
        netWorkUtil.getHttp().download("http://www.classroom-host.example/tm/device/teacher.do", jsonPath, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                dialog_loading.dismiss();
                getFileJson();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog_loading.dismiss();
                getFileJson();
            }
        });
    }

    /**
     * 获得本地json
     */
    public void getFileJson() {
        String json = parse.ReadTxtFile(jsonPath);
        // Gson returns null for null or empty text, which leads to the error toast below.
        TeacherMore teacherMore = new Gson().fromJson(json, TeacherMore.class);
        if (teacherMore != null) {
            // When status is not 1, the lists stay as they were, but the adapter is still
            // refreshed.
            if (teacherMore.getStatus() == 1) {
                List<Teacher> list = teacherMore.getTeacher();
                for (int i = 0; i < list.size(); i++) {
                    String teacher_type = list.get(i).getTeacher_type();
                    Teacher teacher = list.get(i);
                    // Teachers are appended, so both lists grow with each call to getFileJson.
                    if (teacher_type.equals("1")) {
                        nosocomial_list.add(teacher);
                    } else if (teacher_type.equals("0")) {
                        lobby_list.add(teacher);
                    }
                }
            }
            // After loading, the grid shows the first tab's list.
            adapter.setList(nosocomial_list);
        } else {
            UIs.showToast(ctx, R.string.getdata_err, 0);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.linearLayout01:
                line01.setVisibility(View.VISIBLE);
                line02.setVisibility(View.GONE);
                tv_nosocomial.setTextAppearance(ctx, R.style.VariableCheck_date);
                tv_lobby.setTextAppearance(ctx, R.style.Variable_date_black);
                // Switching tabs only swaps list references; neither tab re-reads the file.
                adapter.setList(nosocomial_list);
                break;
            case R.id.linearLayout02:
                line02.setVisibility(View.VISIBLE);
                line01.setVisibility(View.GONE);
                tv_lobby.setTextAppearance(ctx, R.style.VariableCheck_date);
                tv_nosocomial.setTextAppearance(ctx, R.style.Variable_date_black);
                adapter.setList(lobby_list);
                break;
        }
    }
}
