/*
 * Screen for changing the logged-in user's password. Three masked fields (old, new, confirm) each
 * have a TextWatcher that re-checks the field after every edit, stores the result as an integer
 * flag and swaps that field's status icon. saveInfo reads the flags and the saved field text. It
 * sends user id, old and new password to the server only when all three flags are 1. Otherwise it
 * shows a toast for the first check that failed. On a server reply with success flag 1, it updates
 * the cached login user and closes the screen.
 */
package com.ralravia.lingzi.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralravia.chat.ChatApplication;
import com.ralravia.chat.domain.User;
import com.ralravia.http.AsynHttp;
import com.ralravia.http.HttpTask;
import com.ralravia.http.MyResponse;
import com.ralravia.lingzi.LingziHttpURL;
import com.ralravia.lingzi.R;
import com.ralravia.utils.FastjsonUtil;
import com.ralravia.widget.WaitProgressDialog;

import java.util.HashMap;

/**
 * 修改个人密码界面
 */
public class UpdatePwdActivity extends BaseActivity {

	private EditText  saveContent01, saveContent02, saveContent03;
	private InputMethodManager inputMethodManager;
	User user;
	/**
	 * Stored password captured once in initState; the old-password field must equal it and the
	 * new-password field must differ from it.
	 */
	private String passWord;
	/**
	 * Check results for the three fields: 0 means empty, 1 means valid, 2 means invalid. flagPw01
	 * only takes 0 or 1, so for the old-password field 0 covers both empty and wrong.
	 */
	private int flagPw01,flagPw02,flagPw03;
	/**
	 * Trimmed field texts as of the last edit. Each stays null until its field is first edited.
	 */
	private String pwEdit01;
	private String pwEdit02;
	private String pwEdit03;
	private ImageView iv_pw01, iv_pw02, iv_pw03;
	private Button btn_save;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
	
		// Must be read before init(), because initState calls user.getPassword() straight away.
		user = ChatApplication.getInstance().getLoginUser();
		
		init();

		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the screen opens, so it appears only after the user taps
		// a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		hideSoftKeyboard();
	}

	/**
	 * 初始化 绑定控件
	 */
	public void init(){
		saveContent01 = (EditText) findViewById(R.id.saveContent01);
		saveContent02 = (EditText) findViewById(R.id.saveContent02);
		saveContent03 = (EditText) findViewById(R.id.saveContent03);
		
		iv_pw01 = (ImageView) findViewById(R.id.iv_password01);
		iv_pw02 = (ImageView) findViewById(R.id.iv_password02);
		iv_pw03 = (ImageView) findViewById(R.id.iv_password03);
		btn_save = (Button) findViewById(R.id.btn_save);
		
		//输入框内容显示为密码形式
		saveContent01.setTransformationMethod(PasswordTransformationMethod.getInstance());
		saveContent02.setTransformationMethod(PasswordTransformationMethod.getInstance());
		saveContent03.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		//设置图标点亮状态
		initState();
	}
	
	/**
	 * 初始化图标点亮判断
	 */
	private void initState() {
		passWord = user.getPassword();
		
		saveContent01.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
						
			}
		
			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed before comparing, so with a stored password "abc" the input "abc " still
				// matches and gives flag 1.
				pwEdit01 = saveContent01.getText().toString().trim();
				
				if (pwEdit01.equals(passWord)) {
					flagPw01 = 1;
					iv_pw01.setImageResource(R.drawable.yes2);
				}else{
					flagPw01 = 0;
					iv_pw01.setImageResource(R.drawable.no);
				}
				Log.e("AAA", "flagPw01: "+flagPw01);
			}
		});
		
		saveContent02.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
		
			@Override
			public void afterTextChanged(Editable s) {
				pwEdit02 = saveContent02.getText().toString().trim();

				// A new password is valid only if it is non-empty and differs from the stored one.
				// Matching the old password gives flag 2 and a toast on every edit that still
				// matches.
				if ((pwEdit02 != null) && (pwEdit02.length() > 0)) {
					if (pwEdit02.equals(passWord)) {
						flagPw02 = 2;
						iv_pw02.setImageResource(R.drawable.no);
						Toast.makeText(UpdatePwdActivity.this, "新密码不可与原密码相同", Toast.LENGTH_SHORT).show();
					}else{
						flagPw02 = 1;
						iv_pw02.setImageResource(R.drawable.yes1);
					}
				}else{
					flagPw02 = 0;
					iv_pw02.setImageResource(R.drawable.no);
				}
				// 确认密码已填时，与新密码重新比对
				if ((pwEdit03 != null) && (pwEdit03.length() > 0)) {
					flagPw03 = pwEdit03.equals(pwEdit02) ? 1 : 2;
					iv_pw03.setImageResource(flagPw03 == 1 ? R.drawable.yes1 : R.drawable.no);
				}
				Log.e("AAA", "flagPw02: "+flagPw02);
			}
		});
		
		saveContent03.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
		
			@Override
			public void afterTextChanged(Editable s) {
				pwEdit03 = saveContent03.getText().toString().trim();
				
				if ((pwEdit03 != null) && (pwEdit03.length() > 0)) {
					// If the new-password field was never edited, pwEdit02 is null, equals returns
					// false and the flag becomes 2.
					if (pwEdit03.equals(pwEdit02)) {
						flagPw03 = 1;
						iv_pw03.setImageResource(R.drawable.yes1);
					}else {
						flagPw03 = 2;
						iv_pw03.setImageResource(R.drawable.no);
					}
				}else{
					flagPw03 = 0;
					iv_pw03.setImageResource(R.drawable.no);
				}
				Log.e("AAA", "flagPw03: "+flagPw03);
			}
		});	
	}
	
	/**
	 * 隐藏系统键盘
	 */
	void hideSoftKeyboard() {
	    // Hides the keyboard only when a view holds focus, since the window token comes from that
	    // view.
	    if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
	        if(getCurrentFocus() != null)
	            inputMethodManager .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	            		InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}

	
	/**
	 * 保存
	 * @param v
	 */
	public void saveInfo(View v) {
		
		HashMap<String, String> param = new HashMap<String, String>();
		
		// Runs first, so an untouched (null) or cleared confirm field always gives this toast
		// before any flag is looked at.
		if(TextUtils.isEmpty(pwEdit03)){//密码不能为空
			Toast.makeText(UpdatePwdActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();  
		}else if (flagPw01 == 1 && flagPw02 == 1 && flagPw03 ==1) {//上传服务器修改密码
			final String url = LingziHttpURL.HOSTURL+ LingziHttpURL.UPDATE_PWD;
			
			param.put("user_id", user.getId()+"");
			param.put("new_pwd", pwEdit03);
			// The old password is sent alongside the new one. Both are the trimmed texts.
			param.put("old_pwd", pwEdit01);
			
			Log.e("AAA", "个人资料修改接口--" + url);
			// onStart shows the wait dialog and onSuccess only parses the body. onFinished makes
			// the decision, and myresponse stays null if the body was empty.
			new AsynHttp(new HttpTask(url, param) {
				MyResponse myresponse;
				
				@Override
				public void onStart() {
					WaitProgressDialog.show(UpdatePwdActivity.this,true,true);
					super.onStart();
				}
		
				@Override
				public void onSuccess(String result) {
					if(!TextUtils.isEmpty(result)){
						myresponse = FastjsonUtil.json2object(result, MyResponse.class);
					}
				}
		
				@Override
				public void onError() {
					WaitProgressDialog.hideDialog();
					Toast.makeText(UpdatePwdActivity.this, "服务器连接异常请稍后重试", Toast.LENGTH_SHORT).show();
				}
		
				@Override
				public void onFinished() {
					WaitProgressDialog.hideDialog();
					// Only success flag 1 counts as done; a null response or any other flag shows
					// the connection-error toast and keeps the screen open.
					if(myresponse != null && myresponse.getSuccessflag() == 1){
						User user = ChatApplication.getInstance().getLoginUser();
						if(user!=null){
							// Re-fetches the login user and gives it the new password before
							// handing it to setUser and saveUser.
							user.setPassword(pwEdit03);
							Toast.makeText(UpdatePwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();  
							ChatApplication.getInstance().setUser(user);
							ChatApplication.getInstance().saveUser(user);						
						}
						// Closes the screen whenever the server reports success, even if no login
						// user was found.
						finish();
					}else{
						Toast.makeText(UpdatePwdActivity.this, "服务器连接异常请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}		
			});
		}else{//密码校验结果判断
			// Messages are chosen in a fixed order: old password, then empty fields, then same as
			// old, then mismatch. Example: old correct, new equal to old (2), confirm equal to new
			// (1) shows "密码不可与原密码相同".
			if (flagPw01 != 1) {
				Toast.makeText(UpdatePwdActivity.this, "原密码输入不正确", Toast.LENGTH_SHORT).show();  
			}else if (flagPw02 == 0 || flagPw03 ==0) {
				Toast.makeText(UpdatePwdActivity.this, "密码输入不能为空", Toast.LENGTH_SHORT).show();  
			}else{
				if (flagPw02 == 2) {
					Toast.makeText(UpdatePwdActivity.this, "密码不可与原密码相同", Toast.LENGTH_SHORT).show();  
				}else if (flagPw03 ==2) {
					Toast.makeText(UpdatePwdActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();  
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only user is refreshed here; the old-password check still uses passWord read in
		// initState.
		user = ChatApplication.getInstance().getLoginUser();//重新获取当前用户信息
	}

}
