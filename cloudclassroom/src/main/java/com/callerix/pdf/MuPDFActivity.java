/*
 * Opens the document at the path in the launching Intent's data, shows the "name" extra as its
 * title, and lists its pages through RePdfAdapter over one MuPDFCore that lives as long as the
 * activity.
 */
package com.callerix.pdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.RePdfAdapter;

/**
 * Shows the document whose path is the Intent's data, its pages one under another.
 */
public class MuPDFActivity extends Activity {

	private MuPDFCore core;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mu_pdf);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getIntent().getStringExtra("name"));
		ListView list = (ListView) findViewById(R.id.lv_pdf);
		try {
			// A missing data Uri, a missing file or an unreadable document all throw here and end
			// in the catch, leaving the list without an adapter.
			core = new MuPDFCore(this, getIntent().getData().getPath());
			list.setAdapter(new RePdfAdapter(getLayoutInflater(), core, list));
		} catch (Exception e) {
			// The title is replaced with the error text, so the screen stays open but shows why
			// nothing is listed.
			title.setText(R.string.cannot_open_document);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// core stays null when opening failed, so only a document that was actually opened gets
		// closed.
		if (core != null) {
			core.onDestroy();
		}
	}
}
