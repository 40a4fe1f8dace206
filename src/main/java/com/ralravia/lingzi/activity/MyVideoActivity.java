/*
 * Shows the logged-in user's videos in a pull-to-refresh grid, loads them page by page from the
 * server, and offers a multi-select mode for deleting entries. onCreate calls initView, which
 * binds the views and starts an automatic refresh. The refresh listener calls getMicroList with
 * offset 0 to refresh, or with min_id (the id of the last loaded item) to load more, and the
 * response is appended to listdatas. listdatas, selectedIds and the state value are shared with
 * MyCourseGridAdapter, and updateState switches between viewing and deleting. cancelCollect posts
 * the selected ids, then on success removes them locally and returns to viewing mode through
 * onFinish.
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
import com.ralravia.lingzi.adapter.MyCourseGridAdapter;
import com.ralravia.lingzi.domain.CourseVideo;
import com.ralravia.lingzi.domain.CourseVideoList;
import com.ralravia.lingzi.domain.CourseVideoPage;
import com.ralravia.player.activity.ResourceDetailPlayerActivity;
import com.ralravia.utils.FastjsonUtil;
import com.ralravia.widget.WaitProgressDialog;
import com.ralravia.widget.pulltorefresh.PullToRefreshLayout;
import com.ralravia.widget.pulltorefresh.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的视频列表页面
 *
 */
public class MyVideoActivity extends BaseActivity
{
	/**
	 * These are the only two values updateState assigns to state, and setState passes the same
	 * value on to the adapter.
	 */
	private final static int VIEW_STATE = 0; // 查看状态
	private final static int DELETE_STATE = 1; // 删除状态

	private static String TAG = "ProfileMyCollectActivity";

	private Button btndelete, btntodelete, btncancel; // 删除、编辑、取消按钮
	private LinearLayout message_title;
	private User user; // 当前登录用户

	private LinearLayout llnoresult;// 无结果页面
	private PullToRefreshLayout refreshview; // 下拉刷新数据或上拉加载更多数据Layout
	private PullableGridView gridview; // 视频列表网格
	private MyCourseGridAdapter mAdapter;
	/**
	 * listdatas and selectedIds are the same list instances the adapter holds, so the grid is
	 * updated by changing them in place and calling notifyDataSetChanged; reassigning either would
	 * cut the adapter off.
	 */
	private ArrayList<CourseVideo> listdatas;
	private ArrayList<Integer> selectedIds; // 选中删除的数据ID
	/**
	 * Starts at 0, which equals VIEW_STATE, so the adapter built in initView begins in viewing
	 * mode.
	 */
	int state; // 状态
	/**
	 * Grid position restored after a load: 0 on refresh, or the first visible position captured
	 * just before a load-more.
	 */
	int first_list;
	private CheckBox cball;
	/**
	 * Id of the last item in listdatas, sent as the offset of the next page; for example, if the
	 * last loaded item has id 41, load-more requests offset=41.
	 */
	int min_id = 0;
	int pageSize = 10;
	boolean hasMore = true;
	String title;

	// 页面加载完成
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myvideo);
		// getMicroList appends user_id only when this is non-null.
		user = ChatApplication.getInstance().getLoginUser(); // 获取当前用户
		initView(); // 初始化页面
	}

	/**
	 * 返回事件
	 *
	 * @param view
	 */
	@Override
	public void back(View view)
	{
		finish();
	}

	/**
	 * 操作完成，还原到查看状态
	 */
	public void onFinish()
	{
		// Called after a successful delete; updateState also clears selectedIds and notifies the
		// adapter, so removed rows disappear from the grid.
		btntodelete.setVisibility(View.VISIBLE);
		btncancel.setVisibility(View.GONE);
		message_title.setVisibility(View.VISIBLE);
		updateState(VIEW_STATE);
	}

	// 删除
	public void delete(View view)
	{
		// Enters selection mode; updateState clears any earlier selection and disables both pull
		// directions so paging cannot change the list while items are chosen.
		btntodelete.setVisibility(View.GONE);
		btncancel.setVisibility(View.VISIBLE);
		updateState(DELETE_STATE);

	}

	// 取消
	public void cancel(View view)
	{
		btntodelete.setVisibility(View.VISIBLE);
		btncancel.setVisibility(View.GONE);
		updateState(VIEW_STATE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	/**
	 * 初始化页面
	 */
	public void initView()
	{
		btntodelete = (Button) findViewById(R.id.btntodelete);
		btncancel = (Button) findViewById(R.id.btncancel);
		message_title = (LinearLayout) findViewById(R.id.message_title);

		listdatas = new ArrayList<CourseVideo>();
		selectedIds = new ArrayList<Integer>();
		cball = (CheckBox) findViewById(R.id.cball);
		// Checking this box selects every loaded id and unchecking clears them all; deselecting a
		// single row also unchecks it.
		cball.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (cball.isChecked()) {
					chooseAll(); // 选中所有
				} else {
					chooseNone(); // 全部不选
				}
			}
		});
		btndelete = (Button) findViewById(R.id.btndelete);
		btndelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (selectedIds != null && selectedIds.size() > 0) {
					cancelCollect(); // 删除选中的视频
				} else {
					Toast.makeText(MyVideoActivity.this, "没有选择任何内容", Toast.LENGTH_SHORT).show();
				}
			}
		});

		message_title = (LinearLayout) findViewById(R.id.message_title);
		llnoresult = (LinearLayout) findViewById(R.id.noresult);

		refreshview = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshview.setOnRefreshListener(new MyListener());
		gridview = (PullableGridView) findViewById(R.id.gridview);
		// state is an int and is passed by value here (0 at this point); later mode changes reach
		// the adapter only through setState in updateState.
		mAdapter = new MyCourseGridAdapter(MyVideoActivity.this, listdatas, state, selectedIds);
		gridview.setAdapter(mAdapter);
		// 列表为空时自动刷新
		if (listdatas == null || listdatas.size() < 1)
		{
			refreshview.autoRefresh();
		}
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// In delete mode a tap toggles the row's id in selectedIds and sets the row
				// checkbox directly, without a full adapter refresh; Integer.valueOf makes remove
				// match by value instead of by index.
				if (MyVideoActivity.this.state == DELETE_STATE) {
					CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
					if (selectedIds.contains(listdatas.get(position).getId())) {
						selectedIds.remove(Integer.valueOf(listdatas.get(position).getId()));
						cb.setChecked(false);
						cball.setChecked(false);
					} else {
						selectedIds.add(listdatas.get(position).getId());
						cb.setChecked(true);
					}

				} else {  // 打开视频详情
					// In viewing mode the tapped video's fields are passed as extras to the player
					// screen.
					CourseVideo video = listdatas.get(position);
					Intent intent = new Intent(MyVideoActivity.this, ResourceDetailPlayerActivity.class);
					intent.putExtra("id", video.getId());
					intent.putExtra("title", video.getTitle());
					intent.putExtra("body", video.getBody());
					intent.putExtra("level_id", video.getLevel_id());
					intent.putExtra("level_name", video.getLevel_name());
					intent.putExtra("like_flag", video.getLike_flag()); // 点赞标记
					intent.putExtra("like_count", video.getLike_count()); // 点赞数目
					intent.putExtra("addtime", video.getAddtime_str());
					intent.putExtra("play_url", video.getPlay_url()); // 视频地址
					startActivity(intent);
				}
			}

		});
	}

	/**
	 * 下拉刷新及加载更多监听事件
	 *
	 */
	public class MyListener implements PullToRefreshLayout.OnRefreshListener
	{
		/**
		 * 下拉刷新数据
		 */
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
		{
			// 下拉刷新操作
			first_list = 0;
			// Resetting first_list makes the grid return to the top once the refreshed page
			// arrives.
			getMicroList(0);
		}

		/**
		 * 加载更多数据
		 */
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
		{
			// 加载操作
			first_list = gridview.getFirstVisiblePosition();
			getMicroList(min_id);
		}
	}

	/**
	 * 请求服务器获取我的视频列表数据
	 */
	private void getMicroList(int offset)
	{
		// For example, a refresh builds ...?offset=0&showNum=10, followed by &user_id=<id> when a
		// user is logged in.
		String path = LingziHttpURL.HOSTURL + LingziHttpURL.My_VIDEO_LIST + "?offset=" + offset + "&showNum=" + pageSize;
		if (user != null)
		{
			path += "&user_id=" + user.getId();
		}
		// onSuccess only parses into fm, and onFinished reads it; if no result was parsed, fm
		// stays null and the failure branch runs.
		HttpTask task = new HttpTask(path, null)
		{
			CourseVideoPage fm = null;
			CourseVideoList fList = null;

			@Override
			public void onSuccess(String result)
			{
				if (!TextUtils.isEmpty(result))
				{
					fm = FastjsonUtil.json2object(result, CourseVideoPage.class);
				}
			}

			@Override
			public void onError()
			{
				// offset tells a refresh (0) from a load-more, which decides whether refreshFinish
				// or loadmoreFinish closes the pull indicator.
				if (offset == 0)
				{
					refreshview.refreshFinish(PullToRefreshLayout.FAIL);
				} else
				{
					refreshview.loadmoreFinish(PullToRefreshLayout.FAIL);
				}
			}

			@Override
			public void onFinished()
			{
				// Only an error code of exactly "0" counts as success.
				if (fm != null && "0".equals(fm.getError()))
				{
					fList = fm.getPager();
					if (fList != null && fList.getDatas() != null)
					{
						if (offset == 0)
						{
							// The list is cleared only after a good refresh response, so a failed
							// refresh keeps the items already shown.
							listdatas.clear();
							refreshview.refreshFinish(PullToRefreshLayout.SUCCEED);
						} else
						{
							refreshview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
						if (fList.getDatas().size() > 0)
						{
							listdatas.addAll(fList.getDatas());
							min_id = listdatas.get(listdatas.size() - 1).getId();
						}

						if (mAdapter == null)
						{
							mAdapter = new MyCourseGridAdapter(MyVideoActivity.this, listdatas, state, selectedIds);
							gridview.setAdapter(mAdapter);
						} else
						{
							mAdapter.notifyDataSetChanged();
						}
						if (offset > 0)
						{
							// After a load-more the grid jumps two positions past the earlier
							// first visible item; for example, from 8 it moves to 10.
							gridview.setSelection(first_list + 2);
						} else
						{
							gridview.setSelection(first_list);
						}

						// A short page marks the end: 7 items with a pageSize of 10 disables
						// pull-up, while exactly 10 keeps it enabled, so one more (possibly empty)
						// page can be requested.
						if (fList.getDatas().size() < pageSize)
						{
							gridview.setCanPullUp(false);
						}else{
							gridview.setCanPullUp(true);
						}
					} else
					{
						if (offset == 0)
						{
							refreshview.refreshFinish(PullToRefreshLayout.FAIL);
						} else
						{
							refreshview.loadmoreFinish(PullToRefreshLayout.FAIL);
						}
					}
				} else
				{
					if (offset == 0)
					{
						refreshview.refreshFinish(PullToRefreshLayout.FAIL);
					} else
					{
						refreshview.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
				}
				// Runs after every outcome, so the empty view appears whenever no items are
				// loaded, including after a failed first load.
				if (listdatas != null && listdatas.size() > 0)
				{
					llnoresult.setVisibility(View.GONE);
					refreshview.setVisibility(View.VISIBLE);
				} else
				{
					llnoresult.setVisibility(View.VISIBLE);
					refreshview.setVisibility(View.GONE);
				}
			}

		};

		new AsynHttp(task);
	}

	public void setdel()
	{
		// Reloads from the first page through the same refresh path as a manual pull.
		refreshview.autoRefresh();
	}

	/**
	 * 更新状态，修改列表显示
	 *
	 * @param state
	 */
	public void updateState(int state)
	{
		this.state = state;

		// Every mode switch drops the current selection, so entering or leaving delete mode always
		// starts with nothing chosen.
		selectedIds.clear();
		mAdapter.setState(state);
		mAdapter.notifyDataSetChanged();
		if (state == DELETE_STATE) {
			message_title.setVisibility(View.VISIBLE);
			gridview.setCanPullDown(false); // 不能下拉刷新
			gridview.setCanPullUp(false);
		} else {
			message_title.setVisibility(View.GONE);
			cball.setChecked(false);
			gridview.setCanPullDown(true);
			gridview.setCanPullUp(true);
		}
	}

	/**
	 * 全部选择
	 */
	public void chooseAll() {
		// Rebuilds the selection from scratch so that ids are not duplicated when some rows were
		// already checked.
		if (listdatas != null && listdatas.size() > 0) {
			selectedIds.clear();
			for (int i = 0; i < listdatas.size(); i++) {
				selectedIds.add(listdatas.get(i).getId());
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 全部取消
	 */
	public void chooseNone() {
		selectedIds.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除选中的视频
	 */
	public void cancelCollect()
	{

		// Selected ids are joined with commas and the trailing comma is removed; for example, 3, 7
		// and 9 become "3,7,9", sent as video_id together with user_id and v=0.
		String path = LingziHttpURL.HOSTURL + LingziHttpURL.ADD_COMMENT;
		StringBuffer sb = new StringBuffer();
		if (selectedIds != null && selectedIds.size() > 0)
		{
			for (Integer id : selectedIds)
			{
				sb.append(id + ",");
			}
			if (sb.length() > 0)
			{
				sb.deleteCharAt(sb.length() - 1);
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("video_id", sb.toString());
			params.put("user_id", "" + user.getId());
			params.put("v", "0");
			HttpTask task = new HttpTask(path, params)
			{

				MyResponse myresponse;

				@Override
				public void onSuccess(String result)
				{
					myresponse = FastjsonUtil.json2object(result, MyResponse.class);
					super.onSuccess(result);
				}

				@Override
				public void onStart()
				{
					// 请求开始时显示等待框
					WaitProgressDialog.show(MyVideoActivity.this, true, true);
					super.onStart();
				}

				@Override
				public void onFinished()
				{
					// 关闭进度框
					WaitProgressDialog.hideDialog();
					// A successflag of 1 means success; each selected id removes its first
					// matching item, and the break stops iterating over listdatas right after the
					// removal, which a for-each loop cannot survive.
					if (myresponse != null && myresponse.getSuccessflag() == 1)
					{
						//删除对应的listdatas里的对应的数据
						if(selectedIds!=null && selectedIds.size()>0){
							for(Integer id:selectedIds){
								for(CourseVideo c:listdatas){
									if(id==c.getId()){
										listdatas.remove(c);
										break;
									}
								}
							}
						}
						// This must run after the removal loop, because updateState clears
						// selectedIds, which the loop reads.
						onFinish();
					} else
					{
						// Shows the server's response body when one was parsed, otherwise a
						// generic failure message.
						Toast.makeText(MyVideoActivity.this, myresponse != null ? myresponse.getResponseBody() : "操作失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
					super.onFinished();
				}

				@Override
				public void onError()
				{
					// 操作失败
					WaitProgressDialog.hideDialog();
					Toast.makeText(MyVideoActivity.this, "操作失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					super.onError();
				}

			};
			new AsynHttp(task);
		} else
		{
			Toast.makeText(this, "没有选择任何内容", Toast.LENGTH_SHORT).show();
		}
	}
}
