/*
 * Shows the logged-in user's collected videos in a paged pull-to-refresh grid, and lets the user
 * switch into a delete mode to pick entries and remove them from the collection on the server.
 * MyListener calls getMicroList with offset 0 to refresh, or with min_id to load more. Results go
 * into listdatas, which the adapter was built with, and selected video ids go into selectedIds,
 * which the adapter also receives. updateState switches between view and delete mode and always
 * clears the selection. cancelCollect posts the selected ids; on success it drops the matching
 * entries and returns to view mode through onFinish.
 */
package com.ralravia.lingzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralravia.chat.ChatApplication;
import com.ralravia.chat.domain.User;
import com.ralravia.http.AsynHttp;
import com.ralravia.http.HttpTask;
import com.ralravia.http.MyResponse;
import com.ralravia.lingzi.LingziHttpURL;
import com.ralravia.lingzi.R;
import com.ralravia.lingzi.adapter.MyCollectGridAdapter;
import com.ralravia.lingzi.domain.CollectVideo;
import com.ralravia.lingzi.domain.CollectVideoList;
import com.ralravia.lingzi.domain.CollectVideoPage;
import com.ralravia.lingzi.domain.CourseVideo;
import com.ralravia.player.activity.ResourceDetailPlayerActivity;
import com.ralravia.utils.FastjsonUtil;
import com.ralravia.widget.WaitProgressDialog;
import com.ralravia.widget.pulltorefresh.PullToRefreshLayout;
import com.ralravia.widget.pulltorefresh.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCollectActivity extends BaseActivity {
		private static String TAG = "ProfileMyCollectActivity";
		User user;
		private Button btntodelete,btndelete,btncancel;
		private CheckBox cball;
		private PullToRefreshLayout refreshview;
		private PullableGridView gridview;
		private MyCollectGridAdapter mAdapter;
		private LinearLayout message_title,llnoresult;
		private ArrayList<CollectVideo> listdatas;
		/**
		 * min_id holds the id of the last loaded entry and is sent as the offset for the next
		 * page; first_list keeps the first visible grid position so the scroll can be restored
		 * after a load; pageSize is sent as showNum.
		 */
		int min_id = 0, pageSize = 10, first_list;
		/**
		 * Holds video ids from getVideo_id, not entry ids. The same list is given to the adapter,
		 * so it is cleared and refilled in place rather than replaced.
		 */
		private ArrayList<Integer> selectedIds;
		private static final int VIEW_STATE = 0;
		private static final int DELETE_STATE = 1;
		/**
		 * Starts at VIEW_STATE because an int field defaults to 0.
		 */
		int state;
		String title;
		boolean hasMore = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollect);
		this.user = ChatApplication.getInstance().getLoginUser();
		initView();
	}
	@Override
	public void back(View v){
		this.finish();
	}
	public void onFinish() {
		btntodelete.setVisibility(View.VISIBLE);
		btncancel.setVisibility(View.GONE);
		message_title.setVisibility(View.VISIBLE);
		updateState(VIEW_STATE);
	}
	/**
	 * Enters delete mode; updateState also hides the pull gestures and clears any earlier
	 * selection.
	 */
	public void delete(View v) {
		btntodelete.setVisibility(View.GONE);
		btncancel.setVisibility(View.VISIBLE);
		updateState(DELETE_STATE);
	}
	public void cancel(View v) {
		btntodelete.setVisibility(View.VISIBLE);
		btncancel.setVisibility(View.GONE);
		updateState(VIEW_STATE);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Must run before updateState, chooseAll or the callbacks, because it assigns every view, the
	 * adapter and both lists they use.
	 */
	public void initView(){
		btntodelete = (Button) findViewById(R.id.btntodelete);
		btncancel = (Button) findViewById(R.id.btncancel);
		message_title = (LinearLayout) findViewById(R.id.message_title);
		listdatas = new ArrayList<CollectVideo>();
		selectedIds = new ArrayList<Integer>();
		cball = (CheckBox) findViewById(R.id.cball);
		cball.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cball.isChecked()){
					chooseAll();
				}else{
					chooseNone();
				}
			}
		});
		btndelete = (Button)findViewById(R.id.btndelete);
		btndelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectedIds!=null && selectedIds.size()>0){
					cancelCollect();
				}else{
					Toast.makeText(MyCollectActivity.this,"没有选择任何内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		message_title = (LinearLayout)findViewById(R.id.message_title);
		llnoresult = (LinearLayout)findViewById(R.id.noresult);
		refreshview = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshview.setOnRefreshListener(new MyListener());
		gridview = (PullableGridView) findViewById(R.id.gridview);
		// The adapter starts with state 0 (view mode); later mode changes reach it through
		// updateState's setState call.
		mAdapter = new MyCollectGridAdapter(MyCollectActivity.this, listdatas, state,selectedIds);
		gridview.setAdapter(mAdapter);
		// listdatas was created empty a few lines above, so this branch always runs and the first
		// page is requested at startup.
		if ( listdatas == null || listdatas.size() < 1) 
		{
			refreshview.autoRefresh();
		} 
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In delete mode a tap toggles that item's video id. Integer.valueOf makes remove
				// match the value instead of treating the int as an index. Unchecking any item
				// also clears the select-all box.
				if (state == DELETE_STATE) {
					CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
					if(selectedIds.contains(listdatas.get(position).getVideo_id())) {
						selectedIds.remove(Integer.valueOf(listdatas.get(position).getVideo_id()));
						cb.setChecked(false);
						cball.setChecked(false);
					} else {
						selectedIds.add(listdatas.get(position).getVideo_id());
						cb.setChecked(true);
					}
				}else {
					// In view mode the tap opens the player, passing the video's fields as extras.
					CourseVideo bean = listdatas.get(position).getVideo();
					// 跳转到视频播放界面
					Intent intent = new Intent(MyCollectActivity.this, ResourceDetailPlayerActivity.class);
					intent.putExtra("id", bean.getId());
					intent.putExtra("title", bean.getTitle());
					intent.putExtra("body", bean.getBody());
					intent.putExtra("level_id", bean.getLevel_id());
					intent.putExtra("level_name", bean.getLevel_name());
					intent.putExtra("like_flag", bean.getLike_flag());
					intent.putExtra("like_count", bean.getLike_count());
					intent.putExtra("addtime", bean.getAddtime_str());
					intent.putExtra("play_url", bean.getPlay_url());
					startActivity(intent);
					
				}
			}
		});
	}
	/**
	 * 获取数据列表
	 * @param offset
	 */
	private void getMicroList(final int offset) {
		String url = LingziHttpURL.HOSTURL + LingziHttpURL.My_COLLECT_LIST + "?offset="+offset+"&showNum="+pageSize;
		if (user != null) {
			url += "&user_id="+user.getId();
		}
		new AsynHttp(new HttpTask(url ,null) {
			// onFinished reads fm, which stays null unless onSuccess parsed a non-empty body.
			CollectVideoPage fm = null;
			CollectVideoList fList = null;
			@Override
			public void onSuccess(String str) {
				if (!TextUtils.isEmpty(str)) {
					fm=FastjsonUtil.json2object(str, CollectVideoPage.class);
				}
			}
			@Override
			public void onError() {
				if (offset == 0) 
				{
					refreshview.refreshFinish(PullToRefreshLayout.FAIL);
				}
				else 
				{
					refreshview.loadmoreFinish(PullToRefreshLayout.FAIL);
				}
			}
			
			@Override
			public void onFinished() {
				// The page counts as valid only when its error field is the string "0"; any other
				// result reports a failed refresh or load.
				if (fm != null && "0".equals(fm.getError())) 
				{
					fList = fm.getPager();
					if (fList != null && fList.getDatas() != null) 	
					{
						
						// A refresh clears the old entries before the new page is added, so the
						// grid is replaced rather than extended.
						if (offset == 0) {
							listdatas.clear();
							refreshview.refreshFinish(PullToRefreshLayout.SUCCEED);
						}  else 
						{
							refreshview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
						if (fList.getDatas().size()>0) 
						{
							listdatas.addAll(fList.getDatas());
							// Uses the entry's own id (getId), not its video id, as the cursor for
							// the next page.
							min_id = listdatas.get(listdatas.size()-1).getId(); 
						}
						if (mAdapter == null) {
							mAdapter = new MyCollectGridAdapter(MyCollectActivity.this, listdatas, state,selectedIds);
							gridview.setAdapter(mAdapter);
						}else
						{
							mAdapter.notifyDataSetChanged();
						}
						// After a load-more, the grid scrolls back near the position saved in
						// onLoadMore, shifted by two; after a refresh first_list is 0.
						if (offset > 0) {
							gridview.setSelection(first_list+2);
						}else {
							gridview.setSelection(first_list);
						}
						// A short page means no more pages. For example, 7 items with pageSize 10
						// turns off pull-up, while a full 10 keeps it on.
						if (fList.getDatas().size() < pageSize) 
						{
							gridview.setCanPullUp(false);
						} else {
							gridview.setCanPullUp(true);
						}
					} else {
						if (offset == 0) {
							refreshview.refreshFinish(PullToRefreshLayout.FAIL);
						} else {
							refreshview.loadmoreFinish(PullToRefreshLayout.FAIL);
						}
					}
				} else {
					if (offset == 0) {
						refreshview.refreshFinish(PullToRefreshLayout.FAIL);
					} else {
						refreshview.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
				}
				// Runs after every outcome: the empty-result layout shows only when no entries are
				// held at all.
				if (listdatas != null && listdatas.size() > 0) {
					llnoresult.setVisibility(View.GONE);
					refreshview.setVisibility(View.VISIBLE);
				} else {
					llnoresult.setVisibility(View.VISIBLE);
					refreshview.setVisibility(View.GONE);
				}
			}
		});
	}
	public void setdel() {
		refreshview.autoRefresh();
	}
	/**
	 * Refresh reloads from offset 0. Load-more first records the first visible position, then
	 * requests the page after min_id.
	 */
	public class MyListener implements PullToRefreshLayout.OnRefreshListener 
	{
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			first_list = 0;
			getMicroList(0);
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			first_list = gridview.getFirstVisiblePosition();
			getMicroList(min_id);
		}
	}

	/**
	 * Every mode switch clears the selection. Delete mode turns off both pull gestures so the list
	 * cannot change while entries are being chosen.
	 */
	public void updateState(int state) {
		this.state = state;
		selectedIds.clear();
		mAdapter.setState(state);
		mAdapter.notifyDataSetChanged();
		if (state == DELETE_STATE) {
			message_title.setVisibility(View.VISIBLE);
			gridview.setCanPullDown(false);
			gridview.setCanPullUp(false);
		} else {
			message_title.setVisibility(View.GONE);
			cball.setChecked(false);
			gridview.setCanPullDown(true);
			gridview.setCanPullUp(true);
		}
	}

	/**
	 * Replaces the selection with every loaded video id; with no entries it leaves selectedIds
	 * unchanged and only redraws.
	 */
	public void chooseAll() {
		if (listdatas != null && listdatas.size()>0) {
			selectedIds.clear();
			for (int i = 0; i < listdatas.size(); i++) {
				selectedIds.add(listdatas.get(i).getVideo_id());
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void chooseNone() {
		selectedIds.clear();
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Joins the selected video ids with commas and drops the trailing comma, so [12, 30, 5] is
	 * sent as "12,30,5". The request also carries user_id and v set to "0".
	 */
	public void cancelCollect(){
		String url = LingziHttpURL.HOSTURL + LingziHttpURL.ADDLIKE;
		StringBuffer sb = new StringBuffer();
		if (selectedIds == null || selectedIds.size() <= 0) 
		{
			Toast.makeText(MyCollectActivity.this,"没有选择任何内容", Toast.LENGTH_SHORT).show();
			return;
		}
		for (Integer object : selectedIds) 
		{
			sb.append(object + ",");
		}
		if (sb.length() > 0) 
		{
			sb.deleteCharAt(sb.length() - 1);
		}
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("video_id", sb.toString());
		map.put("user_id", ""+user.getId());
		map.put("v", "0");
		new AsynHttp(new HttpTask(url,map) {
			// Filled in onSuccess and read in onFinished; it stays null if the body was never
			// parsed.
			MyResponse myresponse;
			@Override
			public void onSuccess(String str) {
				myresponse = FastjsonUtil.json2object(str, MyResponse.class);
				super.onSuccess(str);
			}
			@Override
			public void onStart() {
				WaitProgressDialog.show(MyCollectActivity.this, true, true);
				super.onStart();
			}
			
			@Override
			public void onFinished() {
				WaitProgressDialog.hideDialog();
				// A successflag of 1 counts as success. For each selected id, only the first
				// matching entry is removed, and the break leaves the loop right after the
				// removal, so the list is not iterated further after it changes.
				if (myresponse != null && myresponse.getSuccessflag() == 1) 
				{
					if (selectedIds != null && selectedIds.size() > 0) 
					{
						for (Integer id : selectedIds) 
						{
							for (CollectVideo collectVideo : listdatas) 
							{
								if (id.intValue() == collectVideo.getVideo_id()) {
									listdatas.remove(collectVideo);
									break;
								}
							}
						}
					}
						// Returns to view mode; updateState clears selectedIds and redraws, so the
						// removed entries disappear from the grid.
						onFinish();
				} else 
				{
					// On failure the server's response body is shown when one was parsed;
					// otherwise a generic retry message is shown.
					Toast.makeText(MyCollectActivity.this, myresponse != null ? myresponse.getResponseBody() : "操作失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				super.onFinished();
			}
			@Override
			public void onError() {
				// The wait dialog opened in onStart is closed here as well, so it does not stay on
				// screen after a network error.
				WaitProgressDialog.hideDialog();
				Toast.makeText(MyCollectActivity.this, "操作失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				super.onError();
			}
		});
	}
}
