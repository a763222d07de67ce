/*
 * Shows one group member's profile, passed in the intent as a serialized GroupUser, and offers
 * dial, SMS and add-to-contacts actions. onCreate sets the placeholder images before findView
 * fills the views. The avatar therefore shows the placeholder while it loads and if loading fails.
 * onClick routes each button, and the contact action writes straight to the contacts provider.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.GroupUser;

public class PersonDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "Serializable" extra; every view and action reads from it.
     */
    private GroupUser mUser;
    Boolean flag = true;
    private Intent intent;
    private Uri uri;
    private FrameLayout fl_desc;
    private ImageView imageOpen;
    private boolean isInit = false;
    private boolean isShowShortText = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);
        mUser = (GroupUser) getIntent().getSerializableExtra("Serializable");
        // Configured before findView so the display call there already uses these placeholders.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
        bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);
        findView();
    }

    private void findView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title.setText(getResources().getString(R.string.person_detail));
        LinearLayout btn_phone = (LinearLayout) findViewById(R.id.btn_phone);
        LinearLayout btn_message = (LinearLayout) findViewById(R.id.btn_message);
        LinearLayout btn_addContact = (LinearLayout) findViewById(R.id.btn_addContact);

        TextView tv_sex_folk = (TextView) findViewById(R.id.tv_sex_folk);
        btn_phone.setOnClickListener(this);
        btn_message.setOnClickListener(this);
        btn_addContact.setOnClickListener(this);
        ImageView iv = (ImageView) findViewById(R.id.iv);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_tel = (TextView) findViewById(R.id.tv_tel);
        TextView tv_post = (TextView) findViewById(R.id.tv_post);
        TextView tv_email = (TextView) findViewById(R.id.tv_email);
        // The avatar path is relative and is appended to the server base address.
        bitmapUtils.display(iv, "http://www.classroom.example/tm" + mUser.getAvatar());
        tv_name.setText(mUser.getRealname());
        tv_email.setText(mUser.getEmail());
        tv_tel.setText(mUser.getMobile());
        tv_post.setText(mUser.getIntroduction());
        // The sex and folk values are joined by a comma on one line.
        tv_sex_folk.setText(mUser.getSex() + "," + mUser.getFolk());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                intent = new Intent(Intent.ACTION_DIAL);
                uri = Uri.parse("tel://" + mUser.getMobile());
                intent.setData(uri);
                startActivity(intent);
                break;
            case R.id.btn_message:
                intent = new Intent(Intent.ACTION_VIEW);
                // smsto: opens a messaging app addressed to the member's mobile number.
                uri = Uri.parse("smsto:" + mUser.getMobile());
                intent.setData(uri);
                startActivity(intent);
                break;
            case R.id.btn_addContact:
                // Any exception thrown while inserting is caught and printed here. Because the
                // toast comes last, it is then not shown.
                try {
                    testAddContact();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 添加联系人
     */
    private void testAddContact() {
        // Inserting an empty raw contact returns its URI, and the id at the end of that URI links
        // the data rows below.
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        Uri contactUri = resolver.insert(uri, values);
        long contactId = ContentUris.parseId(contactUri);
        uri = Uri.parse("content://com.android.contacts/data");

        // Each data row names its raw contact and a mime type that says what data1 holds: the
        // display name in the first row, the phone number in the second.
        values.put("raw_contact_id", contactId);
        values.put("mimetype", "vnd.android.cursor.item/name");
        values.put("data1", mUser.getRealname());
        resolver.insert(uri, values);
        // Clearing resets the values object before it is reused for the next row.
        values.clear();

        values.put("raw_contact_id", contactId);
        values.put("mimetype", "vnd.android.cursor.item/phone_v2");
        values.put("data1", mUser.getMobile());
        resolver.insert(uri, values);
        values.clear();
        // Reached only when all three inserts returned without throwing.
        Toast.makeText(getApplicationContext(), "添加联系人成功", Toast.LENGTH_SHORT).show();
    }
}
