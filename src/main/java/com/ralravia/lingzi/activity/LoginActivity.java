/*
 * Shows a login form, or skips it and opens MainActivity when the application already holds an
 * unexpired user with an account and a positive id. When the login button is tapped, it checks the
 * network and that both fields are non-empty, shows a cancellable progress dialog and posts the
 * account and password to the login URL through AsynHttp. A response parsed into a User whose
 * result is "success" and whose id is positive is saved through ChatApplication before
 * MainActivity opens. Any other outcome clears the application user and shows a toast. The
 * progressShow flag ties the dialog's cancel state to the error reporting.
 */
package com.ralravia.lingzi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralravia.chat.ChatApplication;
import com.ralravia.chat.domain.User;
import com.ralravia.http.AsynHttp;
import com.ralravia.http.HttpTask;
import com.ralravia.lingzi.LingziHttpURL;
import com.ralravia.lingzi.R;
import com.ralravia.utils.FastjsonUtil;
import com.ralravia.utils.MyLog;
import com.ralravia.utils.NetUtil;

import java.util.HashMap;

public class LoginActivity extends Activity {

	public static String alias;
	private EditText etuser;
	private EditText etpassword;
	private String account;
	private String password;

	private ProgressDialog pd = null;

	User user = null;
	/**
	 * Cleared when the dialog is cancelled or an error is shown, so onError only shows its
	 * connection-failure toast while the dialog is still wanted.
	 */
	private boolean progressShow = true;

	private boolean loadContactFinished = true;

	private InputMethodManager inputMethodManager;

	/**
	 * Set only when onCreate forwards straight to MainActivity. onResume checks it because
	 * initWidget never ran on that path, so etuser and etpassword would still be null.
	 */
	private boolean autoLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		user = ChatApplication.getInstance().getLoginUser();
		boolean hasExpired = ChatApplication.getInstance().hasExpired();
		// Auto-login needs all of these: a stored user, a non-null account, an id above zero and a
		// session that has not expired. Otherwise the form is built.
		if (user != null && user.getAccount() != null && user.getId() > 0
				&& !hasExpired) {
			autoLogin = true;
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}else{
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			hideSoftKeyboard();
			this.setContentView(R.layout.activity_login);
			initWidget();
			etuser.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Editing the account empties the password, so a password filled in for one
					// account is not sent with another.
					etpassword.setText(null);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Setting the account here fires the watcher above, which clears the password field.
			if (user != null && user.getAccount() != null)
				etuser.setText(user.getAccount());
			init();
		}	
	}
	
	void hideSoftKeyboard() {
		// Does nothing when the window's input mode is already hidden or when no view holds focus.
		if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if(getCurrentFocus()!=null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
            		InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	public void register(View view) {
	}

	public void findPwd(View view) {
	}

	public void login(View v) {
		hideSoftKeyboard();
		if (!NetUtil.checkNet(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		account = etuser.getText().toString();
		password = etpassword.getText().toString();

		// Both fields must be non-empty. Whitespace counts as content because the text is not
		// trimmed.
		if (account.length() > 0 &&password.length() > 0) {
			progressShow = true;
			pd = new ProgressDialog(LoginActivity.this);
			pd.setCanceledOnTouchOutside(false);
			// Backing out of the dialog only clears progressShow. The request already sent is not
			// stopped, and onFinished may still open MainActivity.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					progressShow = false;
				}
			});
			pd.setMessage("正在登录");
			pd.show();	
			login();
		} else {
			Toast.makeText(this, R.string.loginnullerror, Toast.LENGTH_SHORT).show();
		}
	}

	public void login() {		
		// Resetting the user first means a user left over from an earlier attempt cannot pass the
		// success check in onFinished.
		user = null;
		String path = LingziHttpURL.HOSTURL + LingziHttpURL.LOGIN_URL;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("account", account);
		param.put("password", password);
		
		new AsynHttp(new HttpTask(path, param) {
			String result = null;
			@Override
			public void onStart() {}

			@Override
			public void onSuccess(String response) {
				// A null or empty response leaves user null, so onFinished reports the generic
				// connection-failure message.
				if (response == null) {
					return;
				}
				if (TextUtils.isEmpty(response)) {
					return;
				}
				user = FastjsonUtil.json2object(response, User.class);
				user.setAccount(account);
				// logged before the password is attached
				MyLog.v("login user : ", JSON.toJSONString(user));
				user.setPassword(password);
			}

			@Override
			public void onError() {
				if (pd != null) {	
					pd.dismiss();				
				}
				// Checking progressShow keeps the toast from showing after the user cancelled the
				// dialog.
				if (progressShow) {
					loginError("登陆连接失败，请稍后重试！");
					progressShow = false;
				}				
			}

			@Override
			public void onFinished() {				
				// A user counts as logged in only when the server's result is exactly "success"
				// and the id is positive. For example, a result of "success" with id 0 still goes
				// to the error branch and shows "success" as its message.
				if (user != null && ("success".equals(user.getResult()))
						&& user.getId() > 0) {
					if (pd != null) {	
						pd.dismiss();				
					}				
					ChatApplication.getInstance().saveUser(user);				
					startActivity(new Intent(LoginActivity.this,
							MainActivity.class));
					LoginActivity.this.finish();
				}else{
					ChatApplication.getInstance().setUser(null);
					loginError(user != null ? user.getResult() : "登陆连接失败，请稍后重试！");
				}							
			}
		});
	}

	public void loginError(final String result) {
		// Posting to the UI thread lets any callback call this to dismiss the dialog and show the
		// toast.
		runOnUiThread(new Runnable() {
			public void run() {
			progressShow = false;
			if (pd != null) {
				pd.dismiss();
			}
			Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fills the form again from the stored user. The account is set first because setting it
		// fires the watcher, which clears the password; the password is then written after it.
		if (!autoLogin && ChatApplication.getInstance().getLoginUser() != null) {
			etuser.setText(ChatApplication.getInstance().getLoginUser().getAccount());
			etpassword.setText(ChatApplication.getInstance()
					.getLoginUser().getPassword());
		}
	}

	public void init() {
		// Only warns through ChatApplication when there is no network. No other setup happens
		// here.
		if (!NetUtil.checkNet(this)) {
			ChatApplication.getInstance().AlertNetError(this);
			return;
		}
	}
	private void initWidget() {
		etuser = (EditText) findViewById(R.id.username);
		etpassword = (EditText) findViewById(R.id.password);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
