/*
 * Each subclass adds itself to the ChatApplication activity list in onCreate and removes itself in
 * onDestroy, before the superclass teardown runs.
 */
package com.ralravia.lingzi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralravia.chat.ChatApplication;

/** 登记到ChatApplication的打开页面列表中，以便退出时全部关闭 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChatApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ChatApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 布局中的返回按钮 */
	public void back(View view) {
		// Closes only this activity; its entry leaves the list in onDestroy.
		finish();
	}
}
