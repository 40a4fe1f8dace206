/*
 * Builds the profile tab. It inflates the layout, shows the logged-in user's name, and sends taps
 * on five rows either to their activities or to the exit prompt. The name is filled in onResume,
 * not in onCreateView, so a change made on another screen appears on return.
 */
package com.ralravia.lingzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralravia.chat.ChatApplication;
import com.ralravia.chat.domain.User;
import com.ralravia.lingzi.R;

/** 我的：当前用户，以及我的视频、我的点赞、修改密码、关于和退出 */
public class ProfileFragment extends BackHandledFragment implements View.OnClickListener {

	private TextView tvname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		// Kept as a field because onResume fills it; onResume always follows onCreateView, so it
		// is set by then.
		tvname = (TextView) view.findViewById(R.id.tv_name);
		view.findViewById(R.id.profile_myvideo).setOnClickListener(this);
		view.findViewById(R.id.profile_mycollect).setOnClickListener(this);
		view.findViewById(R.id.profile_updatepwd).setOnClickListener(this);
		view.findViewById(R.id.profile_about).setOnClickListener(this);
		view.findViewById(R.id.profile_exit).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		User user = ChatApplication.getInstance().getLoginUser();
		// With no logged-in user the name is cleared to an empty string rather than left as
		// before.
		tvname.setText(user == null ? "" : user.getName());
	}

	@Override
	protected boolean onBackPressed() {
		// Returns false for every back press.
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.profile_myvideo:
			startActivity(new Intent(getActivity(), MyVideoActivity.class));
			break;
		case R.id.profile_mycollect:
			startActivity(new Intent(getActivity(), MyCollectActivity.class));
			break;
		case R.id.profile_updatepwd:
			startActivity(new Intent(getActivity(), UpdatePwdActivity.class));
			break;
		case R.id.profile_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.profile_exit:
			// Passes the host activity to ChatApplication, which shows the exit prompt.
			ChatApplication.getInstance().promptExitApp(getActivity());
			break;
		}
	}
}
