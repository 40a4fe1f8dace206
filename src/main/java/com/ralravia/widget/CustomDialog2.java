/*
 * Reuses CustomDialog.Builder.create, then hides the negative button and its divider.
 */
package com.ralravia.widget;

import android.content.Context;
import android.view.View;

import com.ralravia.lingzi.R;

/**
 * 只有确定按钮、不能取消的对话框（强制升级用）
 */
public class CustomDialog2 {

	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public CustomDialog create() {
			CustomDialog dialog = super.create();
			// Looked up on the dialog after create has set the content view, so both ids must
			// exist in w_dialog.
			dialog.findViewById(R.id.w_dialog_negative).setVisibility(View.GONE);
			dialog.findViewById(R.id.w_dialog_divider).setVisibility(View.GONE);
			// 不能通过返回键或点击外部关闭
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
