/*
 * Shows an alert with an optional title and message and up to two buttons. Builder collects texts
 * and listeners, and create() assembles a plain vertical layout from them in code.
 */
package com.callerix.cloudclassroom_gaojian.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题、内容和左右两个按钮的提示框，由 Builder 创建
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Values set here are only read by create(). Each create() call builds a new dialog with its
	 * own freshly built views.
	 */
	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The int overloads resolve a string resource through the Context and then delegate to the
		 * CharSequence versions.
		 */
		public Builder setTitle(int title) {
			return setTitle(context.getText(title));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getText(message));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(text), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(text), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * A title or message left null is skipped entirely rather than shown as an empty line.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Converts 16 dp to pixels. The result is used as the outer padding and as the gap
			// above and below the message.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad);
			if (title != null) {
				TextView tv = new TextView(context);
				tv.setText(title);
				tv.setTextSize(18);
				root.addView(tv);
			}
			if (message != null) {
				TextView tv = new TextView(context);
				tv.setText(message);
				tv.setPadding(0, pad, 0, pad);
				root.addView(tv);
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setGravity(Gravity.END);
			// The negative button is added before the positive one, so it appears on the left.
			// Both buttons are pushed to the end of the row.
			addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}

		/**
		 * A button whose text is null is not created, so its listener is never used. When a
		 * listener is present it receives the dialog and the BUTTON_NEGATIVE or BUTTON_POSITIVE
		 * constant. The dialog is then not dismissed automatically, so the listener must dismiss
		 * it itself. Without a listener, a click only dismisses the dialog.
		 */
		private void addButton(final CustomDialog dialog, LinearLayout parent, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				return;
			}
			Button b = new Button(context);
			b.setText(text);
			b.setOnClickListener(v -> {
				if (listener != null) {
					listener.onClick(dialog, which);
				} else {
					dialog.dismiss();
				}
			});
			parent.addView(b);
		}
	}
}
