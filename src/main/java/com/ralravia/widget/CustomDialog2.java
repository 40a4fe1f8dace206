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
 * 只有确定按钮、不能取消的对话框（强制升级用）
 */
public class CustomDialog2 extends Dialog {

	public CustomDialog2(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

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

		public CustomDialog2 create() {
			final CustomDialog2 dialog = new CustomDialog2(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.w_dialog, null);
			((TextView) layout.findViewById(R.id.w_dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.w_dialog_message)).setText(message);
			layout.findViewById(R.id.w_dialog_negative).setVisibility(View.GONE);
			layout.findViewById(R.id.w_dialog_divider).setVisibility(View.GONE);
			Button positive = (Button) layout.findViewById(R.id.w_dialog_positive);
			positive.setText(positiveButtonText != null ? positiveButtonText : "确定");
			positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (positiveButtonClickListener != null)
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					else
						dialog.dismiss();
				}
			});
			dialog.setContentView(layout);
			// 不能通过返回键或点击外部关闭
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
