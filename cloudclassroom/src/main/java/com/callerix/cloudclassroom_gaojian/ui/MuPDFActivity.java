/*
 * Shows the activity_mu_pdf layout and adds no behavior of its own.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.app.Activity;
import android.os.Bundle;

import com.callerix.cloudclassroom_gaojian.R;

public class MuPDFActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mu_pdf);
	}
}
