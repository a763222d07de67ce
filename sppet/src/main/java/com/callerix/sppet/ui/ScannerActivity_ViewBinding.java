/*
 * Binds the scanner view field and attaches a debouncing click listener to the back button that
 * calls onViewClicked. The button is kept in a field so unbind can detach the listener later.
 * Unbind throws if it is called twice and clears the base binding last.
 */
package com.callerix.sppet.ui;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callerix.sppet.R;
import com.mylhyl.zxing.scanner.ScannerView;

public class ScannerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ScannerActivity target;

  private View ivBack;

  @UiThread
  public ScannerActivity_ViewBinding(ScannerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScannerActivity_ViewBinding(final ScannerActivity target, View source) {
    super(target, source);

    this.target = target;

    target.scannerView = Utils.findRequiredViewAsType(source, R.id.scanner_view, "field 'scannerView'", ScannerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ScannerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scannerView = null;

    // Removing the listener drops the anonymous listener's hold on the activity, which it captured
    // as a final variable.
    ivBack.setOnClickListener(null);
    ivBack = null;

    super.unbind();
  }
}
