package com.calvotor.f2fextension.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import com.calvotor.f2fextension.F2FAndroidJNI;

/**
 * The dialog of Android_Utils' CUSTOMISE dialog type: a title, a message and up to two buttons,
 * built in code. Like the NORMAL and MATERIAL types, it reports its buttons to native with
 * F2FAndroidJNI.dialogCallFuncBtn(hash, 0 positive / 1 negative) and its visibility with
 * F2FAndroidJNI.dialogCallbackVisible(hash, tag, visible). The hash is this dialog's hashCode.
 */
public class F2F_Dialog extends Dialog {
	private static final String TAG = "f2fextension_F2F_Dialog";

	/**
	 * Passed back unchanged in every dialogCallbackVisible call.
	 */
	private int mTag;
	/**
	 * Holds 0, 1 or 2, and decides which index a back press reports.
	 */
	private int mButtonCount = 0;

	private F2F_Dialog(Activity activity, int tag) {
		super(activity);
		mTag = tag;
	}

	/**
	 * Makes and shows a dialog. A non-empty btnCancel gives two buttons (0 and 1), only btnOk
	 * gives one button (0), and with both empty the dialog has no buttons.
	 */
	public static F2F_Dialog create(Activity activity, String title, String content, String btnOk, String btnCancel, final int tag) {
		final F2F_Dialog dialog = new F2F_Dialog(activity, tag);
		dialog.setTitle(title);
		// Back and outside touches do not close the dialog by themselves. With no buttons, only
		// onDismiss closes it.
		dialog.setCancelable(false);

		// 16 dp in pixels, for example 32 at density 2.0.
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		TextView message = new TextView(activity);
		message.setText(content);
		root.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);

		if (btnCancel != null && !btnCancel.isEmpty()) {
			dialog.mButtonCount = 2;
			// Cancel is added first, so the positive button ends up last, at the end side.
			buttons.addView(dialog.makeButton(activity, btnCancel, 1));
			// With btnCancel set, this button is made even when btnOk is empty.
			buttons.addView(dialog.makeButton(activity, btnOk, 0));
		} else if (btnOk != null && !btnOk.isEmpty()) {
			dialog.mButtonCount = 1;
			buttons.addView(dialog.makeButton(activity, btnOk, 0));
		}

		if (dialog.mButtonCount > 0) {
			root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// Back is reported as the negative button (1) with two buttons and as the only
			// button (0) with one, as the other dialog types do.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
					// Only the key release reports, so one press gives one callback.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						dialog.onBack();
					}
					// Every key is consumed, not just back.
					return true;
				}
			});
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// From Android 13 back can come through this dispatcher too. onBack's isShowing
				// check keeps a second path from reporting again.
				dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, () -> {
					Log.d(TAG, "F2F_Dialog Android T OnBackInvoke");
					dialog.onBack();
				});
			}
		}

		dialog.setContentView(root);
		// Reports false for every way the dialog closes: a button, back, or onDismiss.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				F2FAndroidJNI.dialogCallbackVisible(dialog.hashCode(), tag, false);
			}
		});

		dialog.show();
		// Visible true is sent only after show has been called.
		F2FAndroidJNI.dialogCallbackVisible(dialog.hashCode(), tag, true);
		return dialog;
	}

	private Button makeButton(Activity activity, String text, final int index) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is reported before dismiss, so native sees the button before visible
				// false.
				F2FAndroidJNI.dialogCallFuncBtn(F2F_Dialog.this.hashCode(), index);
				dismiss();
			}
		});
		return button;
	}

	private void onBack() {
		// Once dismissed, a late back event reports nothing.
		if (!isShowing()) {
			return;
		}
		F2FAndroidJNI.dialogCallFuncBtn(hashCode(), mButtonCount == 2 ? 1 : 0);
		dismiss();
	}

	/** The callback tag the dialog was made with. */
	public int getTag() {
		return mTag;
	}

	/** Closes the dialog if it is open. */
	public void onDismiss() {
		if (isShowing()) {
			dismiss();
		}
	}

	/** True while the dialog is shown. */
	public boolean isVisible() {
		return isShowing();
	}
}
