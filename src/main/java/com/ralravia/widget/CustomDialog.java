/*
 * Builds a dialog through its nested Builder. The builder collects a title, a message and two
 * button labels with listeners; create then inflates w_dialog without a system title bar and wires
 * both buttons. A button with no listener dismisses the dialog, while a button that has one leaves
 * dismissing to that listener. Missing labels fall back to fixed confirm and cancel texts.
 */
package com.ralravia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralravia.lingzi.R;

/**
 * 带标题、内容、确定和取消按钮的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Final so the anonymous click handlers can pass this dialog to the listeners.
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView at the end of create, because Android rejects window
			// features requested after content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Inflated with no parent, so layout parameters on the root of w_dialog are not
			// applied.
			View layout = LayoutInflater.from(context).inflate(R.layout.w_dialog, null);
			((TextView) layout.findViewById(R.id.w_dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.w_dialog_message)).setText(message);
			Button positive = (Button) layout.findViewById(R.id.w_dialog_positive);
			positive.setText(positiveButtonText != null ? positiveButtonText : "确定");
			positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The field is read at click time, so calling setPositiveButton after create
					// changes the listener but not the already-set label.
					if (positiveButtonClickListener != null)
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					else
						dialog.dismiss();
				}
			});
			Button negative = (Button) layout.findViewById(R.id.w_dialog_negative);
			negative.setText(negativeButtonText != null ? negativeButtonText : "取消");
			negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Same rule as the positive button, with BUTTON_NEGATIVE passed as the button
					// code.
					if (negativeButtonClickListener != null)
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					else
						dialog.dismiss();
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
