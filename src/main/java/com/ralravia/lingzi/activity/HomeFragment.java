/*
 * Home screen fragment that shows an image slideshow and four course sections, each a grid with a
 * "more" button, all loaded from the server. After the activity exists, initWidget binds the
 * views, wires touch and click handlers and builds four lists and adapters, then refreshes once on
 * first entry. A refresh (MyListener.onRefresh) starts the slideshow request and four course-list
 * requests. Each course-list callback refills the list for its index and shows or hides that
 * section. The index 0 to 3 is shared by courses, adapters, llcourses, gridViews and btnMores, so
 * the same number always means the same section. "More" clicks go to the host through
 * OnFragmentInteractionListener, and grid item clicks open ResourceDetailPlayerActivity.
 */
package com.ralravia.lingzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravia.chat.ChatApplication;
import com.ralravia.chat.domain.User;
import com.ralravia.http.AsynHttp;
import com.ralravia.http.HttpTask;
import com.ralravia.lingzi.LingziHttpURL;
import com.ralravia.lingzi.R;
import com.ralravia.lingzi.adapter.CourseGridAdapter;
import com.ralravia.lingzi.domain.CourseVideo;
import com.ralravia.lingzi.domain.CourseVideoList;
import com.ralravia.lingzi.domain.CourseVideoPage;
import com.ralravia.player.activity.ResourceDetailPlayerActivity;
import com.ralravia.utils.FastjsonUtil;
import com.ralravia.widget.AdDomain;
import com.ralravia.widget.NoScrollGridView;
import com.ralravia.widget.SlideShowView_School;
import com.ralravia.widget.pulltorefresh.PullToRefreshLayout;
import com.ralravia.widget.pulltorefresh.PullableScrollView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BackHandledFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Holds the four per-section lists in index order. They are the same objects as courses0 to
     * courses3 and were handed to the adapters, so getCourseList clears and refills them in place
     * rather than replacing them.
     */
    List<List<CourseVideo>> courses;
    private List<CourseVideo> courses0;
    private List<CourseVideo> courses1;
    private List<CourseVideo> courses2;
    private List<CourseVideo> courses3;
    List<CourseGridAdapter> adapters;
    private CourseGridAdapter adapter0;
    private CourseGridAdapter adapter1;
    private CourseGridAdapter adapter2;
    private CourseGridAdapter adapter3;

    private OnFragmentInteractionListener mListener;

    LinearLayout[] llcourses;
    NoScrollGridView[] gridViews;
    Button[] btnMores;

    PullableScrollView scrollview;
    private SlideShowView_School slideshowView;
    PullToRefreshLayout refreshview;
    public RelativeLayout errorItem;
    public TextView errorText;
    ArrayList<AdDomain> ads;

    User user;
    /**
     * Raw screen coordinates of the last ACTION_DOWN on the slideshow. Each ACTION_MOVE measures
     * its drag distance from this point, not from the previous move.
     */
    int lastX, lastY;
    /**
     * Makes the automatic refresh happen only on the first initWidget call of this instance. A
     * later view recreation leaves loading to a manual pull.
     */
    boolean firstIn = true;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both parameters in the fragment arguments, so that onCreate can read them back after
     * Android recreates the fragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance; both parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        user = ChatApplication.getInstance().getLoginUser();
        initWidget();
    }

    @Override
    protected boolean onBackPressed() {
        // Returns false on every back press; this fragment does no back handling of its own.
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any activity hosting this fragment must implement the listener, or attaching it throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. The "more" handlers check for null, so a click that arrives after
        // detach does nothing.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        /**
         * Receives the index (0 to 3) of the section whose "more" button was pressed.
         */
        void onFragmentInteraction(int index);
    }

    private void initWidget() {
        errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);

        refreshview = (PullToRefreshLayout) getView().findViewById(R.id.refresh_view);

        // 只允许下拉刷新，禁止上拉加载
        scrollview = (PullableScrollView) getView().findViewById(R.id.pullableScrollView);
        // Pull-up loading is turned off here, which matches the empty onLoadMore.
        scrollview.setCanPullUp(false);

        // 设置下拉刷新的监听
        refreshview.setOnRefreshListener(new MyListener());

        // Four entries each, one per section, indexed like courses and adapters.
        llcourses = new LinearLayout[4];
        gridViews = new NoScrollGridView[4];
        btnMores = new Button[4];

        slideshowView = (SlideShowView_School) getView().findViewById(R.id.slideshowView);
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the scroll view lets the parent intercept again, undoing the lock the
                // slideshow sets. Returning false leaves the scroll view's own scrolling and
                // pulling intact.
                slideshowView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        slideshowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every slideshow touch first blocks the parent from intercepting, so horizontal
                // swipes reach the slideshow.
                slideshowView.getParent().requestDisallowInterceptTouchEvent(true);
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastX = x;
                        lastY = y;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int oReslutY = y - lastY;
                        int oReslutX = x - lastX;
                        // The gesture goes back to the parent only when it is almost purely
                        // vertical. For example, a drag of dx 3 and dy 40 gives 30 < 40, so the
                        // parent may intercept and scroll. A drag of dx 5 and dy 40 gives 50 >=
                        // 40, so the slideshow keeps the gesture.
                        if (Math.abs(oReslutX) * 10 < Math.abs(oReslutY)) {
                            slideshowView.getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            slideshowView.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    }
                }
                // Returns false so the slideshow still handles the event itself; this listener
                // only steers interception.
                return false;
            }
        });
        // Section 0 is filled by getCourseList(4, 0), which sends no level_id. Sections 1 to 3
        // request level_id 1, 2 and 3.
        llcourses[0] = (LinearLayout) getView().findViewById(R.id.lest_course);
        gridViews[0] = (NoScrollGridView) getView().findViewById(R.id.gridview0);
        btnMores[0] = (Button) getView().findViewById(R.id.btnmore0);
        btnMores[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(0);
                }
            }
        });

        llcourses[1] = (LinearLayout) getView().findViewById(R.id.kindergarten_course);
        gridViews[1] = (NoScrollGridView) getView().findViewById(R.id.gridview1);
        btnMores[1] = (Button) getView().findViewById(R.id.btnmore1);
        btnMores[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(1);
                }
            }
        });

        llcourses[2] = (LinearLayout) getView().findViewById(R.id.primary_course);
        gridViews[2] = (NoScrollGridView) getView().findViewById(R.id.gridview2);
        btnMores[2] = (Button) getView().findViewById(R.id.btnmore2);
        btnMores[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(2);
                }
            }
        });

        llcourses[3] = (LinearLayout) getView().findViewById(R.id.middle_course);
        gridViews[3] = (NoScrollGridView) getView().findViewById(R.id.gridview3);
        btnMores[3] = (Button) getView().findViewById(R.id.btnmore3);
        btnMores[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(3);
                }
            }
        });

        // The lists start empty and are filled only by getCourseList. Their order here fixes which
        // section each index refers to.
        courses = new ArrayList<List<CourseVideo>>();
        courses0 = new ArrayList<CourseVideo>();
        courses1 = new ArrayList<CourseVideo>();
        courses2 = new ArrayList<CourseVideo>();
        courses3 = new ArrayList<CourseVideo>();
        courses.add(courses0);
        courses.add(courses1);
        courses.add(courses2);
        courses.add(courses3);

        adapters = new ArrayList<CourseGridAdapter>();
        // Each adapter is bound to one section list and attached to the grid with the same index
        // below.
        adapter0 = new CourseGridAdapter(courses0, this.getActivity());
        adapter1 = new CourseGridAdapter(courses1, this.getActivity());
        adapter2 = new CourseGridAdapter(courses2, this.getActivity());
        adapter3 = new CourseGridAdapter(courses3, this.getActivity());
        adapters.add(adapter0);
        adapters.add(adapter1);
        adapters.add(adapter2);
        adapters.add(adapter3);
        gridViews[0].setAdapter(adapters.get(0));
        gridViews[1].setAdapter(adapters.get(1));
        gridViews[2].setAdapter(adapters.get(2));
        gridViews[3].setAdapter(adapters.get(3));

        gridViews[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the section's current list. Its fields are passed to
                // ResourceDetailPlayerActivity as extras under these keys.
                CourseVideo cv = courses.get(0).get(position);
                Intent intent = new Intent(HomeFragment.this.getActivity(),
                        ResourceDetailPlayerActivity.class);
                intent.putExtra("id", cv.getId());
                intent.putExtra("title", cv.getTitle());
                intent.putExtra("body", cv.getBody());
                intent.putExtra("level_id", cv.getLevel_id());
                intent.putExtra("level_name", cv.getLevel_name());
                intent.putExtra("like_flag", cv.getLike_flag());
                intent.putExtra("like_count", cv.getLike_count());
                intent.putExtra("addtime", cv.getAddtime_str());
                intent.putExtra("play_url", cv.getPlay_url());
                startActivity(intent);
            }
        });
        gridViews[1].setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseVideo cv = courses.get(1).get(position);
                Intent intent = new Intent(HomeFragment.this.getActivity(),
                        ResourceDetailPlayerActivity.class);
                intent.putExtra("id", cv.getId());
                intent.putExtra("title", cv.getTitle());
                intent.putExtra("body", cv.getBody());
                intent.putExtra("level_id", cv.getLevel_id());
                intent.putExtra("level_name", cv.getLevel_name());
                intent.putExtra("like_flag", cv.getLike_flag());
                intent.putExtra("like_count", cv.getLike_count());
                intent.putExtra("addtime", cv.getAddtime_str());
                intent.putExtra("play_url", cv.getPlay_url());
                startActivity(intent);
            }
        });
        gridViews[2].setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseVideo cv = courses.get(2).get(position);
                Intent intent = new Intent(HomeFragment.this.getActivity(),
                        ResourceDetailPlayerActivity.class);
                intent.putExtra("id", cv.getId());
                intent.putExtra("title", cv.getTitle());
                intent.putExtra("body", cv.getBody());
                intent.putExtra("level_id", cv.getLevel_id());
                intent.putExtra("level_name", cv.getLevel_name());
                intent.putExtra("like_flag", cv.getLike_flag());
                intent.putExtra("like_count", cv.getLike_count());
                intent.putExtra("addtime", cv.getAddtime_str());
                intent.putExtra("play_url", cv.getPlay_url());
                startActivity(intent);
            }
        });
        gridViews[3].setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseVideo cv = courses.get(3).get(position);
                Intent intent = new Intent(HomeFragment.this.getActivity(),
                        ResourceDetailPlayerActivity.class);
                intent.putExtra("id", cv.getId());
                intent.putExtra("title", cv.getTitle());
                intent.putExtra("body", cv.getBody());
                intent.putExtra("level_id", cv.getLevel_id());
                intent.putExtra("level_name", cv.getLevel_name());
                intent.putExtra("like_flag", cv.getLike_flag());
                intent.putExtra("like_count", cv.getLike_count());
                intent.putExtra("addtime", cv.getAddtime_str());
                intent.putExtra("play_url", cv.getPlay_url());
                startActivity(intent);
            }
        });

        // The flag is cleared right after the first refresh, so returning to this fragment does
        // not reload automatically.
        if (firstIn) {
            refreshview.autoRefresh();
            firstIn = false;
        }

    }

    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            getAdDomains();
            // Section 0 asks for 4 items with no level filter. Sections 1 to 3 ask for 2 items
            // each, filtered by their own index as level_id. Each result is applied in its own
            // onFinished.
            getCourseList(4, 0);
            getCourseList(2, 1);
            getCourseList(2, 2);
            getCourseList(2, 3);
            // The indicator is closed with SUCCEED after a fixed 2000 ms, whether or not the
            // requests above have finished or failed.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 千万别忘了告诉控件刷新完毕了哦！
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }.sendEmptyMessageDelayed(0, 2000);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }

    }

    @Override
    public void onStart() {
        // Playback runs only between onStart and onStop. onDestroy stops it again and frees the
        // slideshow bitmaps.
        slideshowView.startPlay();
        super.onStart();
    }

    @Override
    public void onStop() {
        slideshowView.stopPlay();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        slideshowView.stopPlay();
        slideshowView.destoryBitmaps();
        super.onDestroy();
    }

    private void getAdDomains() {
        // A new list is created on each refresh. The slideshow receives it through setDatas once
        // data arrives.
        ads = new ArrayList<>();
        String path = LingziHttpURL.HOSTURL + LingziHttpURL.SLIDE_LIST;
        new AsynHttp(new HttpTask(path, null) {
            ArrayList<AdDomain> datas;

            @Override
            public void onSuccess(String response) {
                if (response == null || !TextUtils.isEmpty(response)) {
                    datas = FastjsonUtil.json2list(response, AdDomain.class);
                }
            }

            @Override
            public void onFinished() {
                // An empty or failed result hides the slideshow. Otherwise playback is stopped
                // while the list is replaced, and restarted after setDatas.
                if (datas == null || datas.size() <= 0) {
                    slideshowView.setVisibility(View.GONE);
                } else {
                    ads.clear();
                    slideshowView.stopPlay();
                    ads.addAll(datas);
                    slideshowView.setVisibility(View.VISIBLE);
                    slideshowView.setDatas(ads);
                    slideshowView.startPlay();
                }
            }
        });
    }

    /**
     * Builds the list URL from size and index. For example, getCourseList(2, 3) requests HOSTURL +
     * "/api/video_list?offset=0&shownum=2&level_id=3", and getCourseList(4, 0) requests
     * "?offset=0&shownum=4" with no level_id.
     */
    private void getCourseList(int size, final int index) {
        String path = LingziHttpURL.HOSTURL + LingziHttpURL.COURSE_LIST;
        path += "?offset=0" + "&shownum=" + size;
        // Index 0 sends no level_id, so that section gets the unfiltered list.
        if (index > 0) {
            path += "&level_id=" + index;
        }
        new AsynHttp(new HttpTask(path, null) {
            CourseVideoPage fm = null;
            CourseVideoList fList = null;

            @Override
            public void onSuccess(String response) {
                // An empty response leaves fm null, so onFinished keeps the section's previous
                // items.
                if (!TextUtils.isEmpty(response)) {
                    fm = FastjsonUtil.json2object(response, CourseVideoPage.class);
                }
            }

            @Override
            public void onFinished() {
                // The list is replaced only when the error field is "0" and the pager carries a
                // data list. Any other outcome keeps the old items, so a failed refresh still
                // shows earlier results.
                if (fm != null && "0".equals(fm.getError())) {
                    fList = fm.getPager();
                    if (fList != null && fList.getDatas() != null) {
                        // Clearing and refilling keeps the same list object that the section's
                        // adapter was built with. An empty data list leaves the section empty.
                        courses.get(index).clear();
                        if (fList.getDatas().size() > 0) {
                            courses.get(index).addAll(fList.getDatas());
                        }
                    }
                }

                // A section is hidden whenever its list is empty, including when the first load
                // fails.
                if (courses.get(index).size() < 1) {
                    llcourses[index].setVisibility(View.GONE);
                } else {
                    llcourses[index].setVisibility(View.VISIBLE);
                    if (adapters.get(index) == null) {
                        CourseGridAdapter adapter = new CourseGridAdapter(courses.get(index), HomeFragment.this.getActivity());
                        adapters.add(index, adapter);
                        gridViews[index].setAdapter(adapters.get(index));
                    } else {
                        // The adapter already holds this list, so it only needs telling that the
                        // contents changed.
                        adapters.get(index).notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
