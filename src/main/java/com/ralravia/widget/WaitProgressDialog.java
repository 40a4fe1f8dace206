/*
 * Holds at most one ProgressDialog in a static field: show first dismisses and drops the previous
 * one, and hideDialog dismisses it if showing, ignores any exception from that, and clears the
 * field.
 */
package com.ralravia.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待对话框
 */
public class WaitProgressDialog {
	private static ProgressDialog dialog;

	public static void show(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
		hideDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage("请稍候…");
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.show();
	}

	public static void hideDialog() {
		if (dialog != null) {
			try {
				if (dialog.isShowing())
					dialog.dismiss();
			} catch (Exception e) {
				// 所在界面已关闭
			}
			dialog = null;
		}
	}
}
