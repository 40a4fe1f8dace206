/*
 * Shows a paged grid of course videos for one level, which the caller supplies through
 * newInstance, and lets the user narrow it by keyword, grade, course category and uploader.
 * initWidget binds the views and starts three requests that fill the filter tag panels. Every
 * filter change, search and pull-down calls getList(0), which replaces the grid contents. A
 * pull-up calls getList with the offset the server last returned, which appends. Choosing a filter
 * only updates the matching id field, and the next getList reads all four filters together, so
 * they combine. The back key is consumed to close an open filter panel before it reaches anything
 * else.
 */
package com.ralravia.lingzi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravia.chat.ChatApplication;
import com.ralravia.chat.domain.User;
import com.ralravia.http.AsynHttp;
import com.ralravia.http.HttpTask;
import com.ralravia.lingzi.LingziHttpURL;
import com.ralravia.lingzi.R;
import com.ralravia.lingzi.adapter.CourseGridAdapter;
import com.ralravia.lingzi.adapter.TagAdapter;
import com.ralravia.lingzi.domain.Category;
import com.ralravia.lingzi.domain.CourseVideo;
import com.ralravia.lingzi.domain.CourseVideoList;
import com.ralravia.lingzi.domain.CourseVideoPage;
import com.ralravia.lingzi.domain.Grade;
import com.ralravia.player.activity.ResourceDetailPlayerActivity;
import com.ralravia.utils.FastjsonUtil;
import com.ralravia.utils.MyLog;
import com.ralravia.widget.FlowTagLayout;
import com.ralravia.widget.pulltorefresh.PullToRefreshLayout;
import com.ralravia.widget.pulltorefresh.PullableGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The shown code reads the four filter fields (level_id, grade_id, category_id, author_id) only
 * when it builds a request URL, and an id of 0 leaves that filter out of the request.
 */
public class SchoolFragment extends BackHandledFragment {
    /**
     * Bundle key that newInstance writes and onCreate reads, so the level survives the fragment
     * being recreated from its arguments.
     */
    private static final String LEVELID = "level_id";
    /**
     * Level these courses belong to; it is sent with every list, grade, category and uploader
     * request and stays 0 when no arguments were set.
     */
    private int level_id;
    /**
     * Selected filter ids; 0 means no filter, because getList appends each one only when it is
     * greater than 0.
     */
    private int grade_id;
    private int category_id;
    private int author_id;

    private InputMethodManager inputMethodManager;//软键盘管理器
    /**
     * Ensures the automatic pull-down refresh runs only once for this fragment instance, even if
     * initWidget runs again for a new view.
     */
    boolean firstIn = true;
    /**
     * While false, initWidget forces the soft keyboard hidden when the screen opens.
     */
    private boolean search;
    private FlowTagLayout gradeslist;
    private FlowTagLayout categoryslist;
    private FlowTagLayout teacherslist;
    TagAdapter gradesAdapter;
    TagAdapter categorysAdapter;
    TagAdapter teachersAdapter;
    private PullToRefreshLayout refreshview;
    private PullableGridView gridview;
    private CourseGridAdapter mAdapter;
    private LinearLayout resContainer;
    private TextView noresource;
    private ImageButton searchbtn;
    private EditText query;
    private LinearLayout searchtypes;


    private LinearLayout llgrade;
    private TextView tvgrade;

    private LinearLayout llcategory;
    private TextView tvcategory;

    private LinearLayout llteacher;
    private TextView tvteacher;

    /**
     * Number of videos asked for per page; a page shorter than this turns off pull-up loading.
     */
    private int pageSize = 10;
    /**
     * Offset for the next load-more request, taken from the server's reply rather than counted
     * locally.
     */
    private int min_id = 0;
    private int pageNoProfress = 0;
    private String key = "";
    /**
     * First visible grid position saved just before a load-more, so the grid can be scrolled near
     * it after new rows are appended.
     */
    private int first_list;
    private User user;
    /**
     * Backing data for the grid adapter; getList clears or appends to this same list and then
     * notifies the adapter.
     */
    private List<CourseVideo> list = new ArrayList<CourseVideo>();
    /**
     * Filter options as returned by the server, with an "all" entry at index 0 added on arrival,
     * so a tag position maps directly to an index here.
     */
    private List<Grade> grades;
    private List<Category> categories;
    private List<User> postUsers;

    /**
     * Keeps the level in the arguments Bundle instead of a field, so it is restored when the
     * system recreates the fragment with the empty constructor.
     */
    public static SchoolFragment newInstance(int school_type) {
        SchoolFragment fragment = new SchoolFragment();
        Bundle args = new Bundle();
        args.putInt(LEVELID, school_type);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 功能描述:后退键处理逻辑
     */
    @Override
    protected boolean onBackPressed() {
        // Returns true only when the filter container is open; it then hides all three panels and
        // deselects all three headers, so the back press closes the panel instead of leaving the
        // screen.
        MyLog.v("onBackPressed", "back key click!");
        boolean handle = false;
        if (searchtypes.getVisibility() == View.VISIBLE) {
            searchtypes.setVisibility(View.GONE);
            handle = true;
            gradeslist.setVisibility(View.GONE);
            categoryslist.setVisibility(View.GONE);
            teacherslist.setVisibility(View.GONE);

            llgrade.setSelected(false);
            llcategory.setSelected(false);
            llteacher.setSelected(false);
        }
        return handle;
    }

    public SchoolFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, which leaves level_id at 0.
            level_id = getArguments().getInt(LEVELID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_school, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initWidget looks up every view through
        // getView(), which needs the inflated layout.
        user = ChatApplication.getInstance().getLoginUser();
        initWidget();
    }

    /**
     * Order matters: searchtypes and the three tag lists must be bound before any header or tag
     * listener can run. The refresh listener must be set before autoRefresh, because the refresh
     * calls back into getList, which uses the grid adapter created further down.
     */
    private void initWidget() {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN stops the keyboard opening just because the query field
        // gets focus when the screen is shown.
        if (!search) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            hideSoftKeyboard();
        }

        //关键字搜索
        query = (EditText) getView().findViewById(R.id.query);
        // Restores the last keyword into the field before the watcher is added, so this setText
        // does not fire a request.
        query.setText(key);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Requests only when the text differs from the last key, so an edit that leaves
                // the same text does not refetch; offset 0, so the results are replaced.
                if (!key.equals(s.toString())) {
                    key = s.toString();
                    getList(0);
                }
            }
        });

        //搜索按钮按下
        searchbtn = (ImageButton) getView().findViewById(R.id.searchbtn);
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the text watcher, the button refetches even when the keyword is
                // unchanged, so pressing it acts as a manual reload.
                key = query.getText().toString();
                getList(0);
                hideSoftKeyboard();
            }
        });
        searchtypes = (LinearLayout) getView().findViewById(R.id.searchtypes);

        //年级搜索
        llgrade = (LinearLayout) getView().findViewById(R.id.llgrade);

        tvgrade = (TextView) getView().findViewById(R.id.tvgrade);

        gradeslist = (FlowTagLayout) getView().findViewById(R.id.gradelist);
        gradesAdapter = new TagAdapter(getActivity(), new ArrayList<String>());
        gradeslist.setAdapter(gradesAdapter);

        // The header toggles its panel: if the grade panel is hidden, it opens the container with
        // only that panel and marks only this header selected; otherwise it hides the container
        // and all panels. The category and uploader headers repeat this pattern for their own
        // panels.
        llgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                if (gradeslist.getVisibility() == View.GONE) {
                    searchtypes.setVisibility(View.VISIBLE);
                    gradeslist.setVisibility(View.VISIBLE);
                    categoryslist.setVisibility(View.GONE);
                    teacherslist.setVisibility(View.GONE);
                    llgrade.setSelected(true);
                    llcategory.setSelected(false);
                    llteacher.setSelected(false);
                    Log.e("AAA", "onClick: 显示");
                } else {
                    searchtypes.setVisibility(View.GONE);
                    gradeslist.setVisibility(View.GONE);
                    categoryslist.setVisibility(View.GONE);
                    teacherslist.setVisibility(View.GONE);

                    llgrade.setSelected(false);
                    Log.e("AAA", "onClick: 隐藏");
                }
            }
        });

        // The selected position indexes grades directly, because the tag labels were built from
        // grades in the same order, "all" entry included.
        gradeslist.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
            @Override
            public void onItemClick(FlowTagLayout parent, View view, int position) {
                hideSoftKeyboard();
                gradesAdapter.setSelectPosition(position);
                // Picking the "all" entry sets grade_id to 0, so getList drops the grade_id
                // parameter and the filter is cleared.
                grade_id = grades.get(position).getId();
                getList(0);

                searchtypes.setVisibility(View.GONE);
                gradeslist.setVisibility(View.GONE);

                // The chosen name is shown beside the header only for a real grade; for the "all"
                // entry (id 0) the label is hidden. For example, picking a grade with id 5 shows
                // its name, while picking position 0 hides it.
                tvgrade.setText(grades.get(position).getName());
                if (grade_id > 0) {
                    tvgrade.setVisibility(View.VISIBLE);
                } else {
                    tvgrade.setVisibility(View.GONE);
                }
                llgrade.setSelected(false);
            }
        });


        //课程分类搜索
        llcategory = (LinearLayout) getView().findViewById(R.id.llcategory);

        tvcategory = (TextView) getView().findViewById(R.id.tvcategory);

        categoryslist = (FlowTagLayout) getView().findViewById(R.id.categorylist);
        categorysAdapter = new TagAdapter(getActivity(), new ArrayList<String>());
        categoryslist.setAdapter(categorysAdapter);

        // Same toggle as the grade header, applied to the category panel.
        llcategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                if (categoryslist.getVisibility() == View.GONE) {
                    searchtypes.setVisibility(View.VISIBLE);
                    gradeslist.setVisibility(View.GONE);
                    categoryslist.setVisibility(View.VISIBLE);
                    teacherslist.setVisibility(View.GONE);

                    llgrade.setSelected(false);
                    llcategory.setSelected(true);
                    llteacher.setSelected(false);
                    Log.e("AAA", "onClick: 显示");
                } else {
                    searchtypes.setVisibility(View.GONE);
                    gradeslist.setVisibility(View.GONE);
                    categoryslist.setVisibility(View.GONE);
                    teacherslist.setVisibility(View.GONE);
                    llcategory.setSelected(false);
                    Log.e("AAA", "onClick: 隐藏");
                }
            }
        });

        // Same flow as the grade tags: position indexes categories, "all" at 0 clears category_id,
        // and the label shows only when the id is above 0.
        categoryslist.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
            @Override
            public void onItemClick(FlowTagLayout parent, View view, int position) {
                hideSoftKeyboard();
                categorysAdapter.setSelectPosition(position);
                category_id = categories.get(position).getId();
                getList(0);

                searchtypes.setVisibility(View.GONE);
                categoryslist.setVisibility(View.GONE);

                tvcategory.setText(categories.get(position).getName());
                if (category_id > 0) {
                    tvcategory.setVisibility(View.VISIBLE);
                } else {
                    tvcategory.setVisibility(View.GONE);
                }
                llcategory.setSelected(false);
            }
        });
        //上传人
        llteacher = (LinearLayout) getView().findViewById(R.id.llteacher);

        tvteacher = (TextView) getView().findViewById(R.id.tvteacher);

        teacherslist = (FlowTagLayout) getView().findViewById(R.id.teacherlist);
        teachersAdapter = new TagAdapter(getActivity(), new ArrayList<String>());
        teacherslist.setAdapter(teachersAdapter);

        // Same toggle as the grade header, applied to the uploader panel.
        llteacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                if (teacherslist.getVisibility() == View.GONE) {
                    searchtypes.setVisibility(View.VISIBLE);
                    gradeslist.setVisibility(View.GONE);
                    categoryslist.setVisibility(View.GONE);
                    teacherslist.setVisibility(View.VISIBLE);

                    llgrade.setSelected(false);
                    llcategory.setSelected(false);
                    llteacher.setSelected(true);
                    Log.e("AAA", "onClick: 显示");
                } else {
                    searchtypes.setVisibility(View.GONE);
                    gradeslist.setVisibility(View.GONE);
                    categoryslist.setVisibility(View.GONE);
                    teacherslist.setVisibility(View.GONE);

                    llteacher.setSelected(false);
                    Log.e("AAA", "onClick: 隐藏");
                }
            }
        });

        // Same flow as the grade tags, but the chosen id is sent to the server as user_id.
        teacherslist.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
            @Override
            public void onItemClick(FlowTagLayout parent, View view, int position) {
                hideSoftKeyboard();
                teachersAdapter.setSelectPosition(position);
                author_id = postUsers.get(position).getId();
                getList(0);

                searchtypes.setVisibility(View.GONE);
                teacherslist.setVisibility(View.GONE);


                tvteacher.setText(postUsers.get(position).getName());
                if (author_id > 0) {
                    tvteacher.setVisibility(View.VISIBLE);
                } else {
                    tvteacher.setVisibility(View.GONE);
                }
                llteacher.setSelected(false);
            }
        });


        //资源列表
        resContainer = (LinearLayout) getView().findViewById(R.id.resContainer);
        noresource = (TextView) getView().findViewById(R.id.noresource);

        refreshview = (PullToRefreshLayout) getView().findViewById(R.id.refresh_view);
        // MyListener routes pull-down to getList(0) and pull-up to getList(min_id).
        refreshview.setOnRefreshListener(new MyListener());

        // autoRefresh shows the refresh state and goes through the listener, so the first load
        // uses the same getList(0) path as a manual pull-down.
        if (firstIn) {
            refreshview.autoRefresh();
            firstIn = false;
        }

        gridview = (PullableGridView) getView().findViewById(R.id.reslist);
        gridview.setClickable(true);
        // The adapter is given the fragment's list itself, so later clear and addAll calls in
        // getList only need notifyDataSetChanged.
        mAdapter = new CourseGridAdapter(list, getActivity());
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes list directly, since the adapter shows that same list
                // in order.
                CourseVideo courseVideo = list.get(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), ResourceDetailPlayerActivity.class);
                intent.putExtra("id", courseVideo.getId());
                intent.putExtra("title", courseVideo.getTitle());
                intent.putExtra("body", courseVideo.getBody());
                intent.putExtra("level_id", courseVideo.getLevel_id());
                intent.putExtra("level_name", courseVideo.getLevel_name());
                intent.putExtra("like_flag", courseVideo.getLike_flag());
                intent.putExtra("like_count", courseVideo.getLike_count());
                intent.putExtra("addtime", courseVideo.getAddtime_str());
                intent.putExtra("play_url", courseVideo.getPlay_url());
                startActivity(intent);
            }
        });

        // Resets every filter to "all" on each new view, matching the tag lists, which start empty
        // until their requests finish.
        grade_id = 0;
        category_id = 0;
        author_id = 0;
        getGradeList();
        getCategoryList();
        getAuthorList();

        if (firstIn) {
            refreshview.autoRefresh();
            firstIn = false;
        }

    }

    /**
     * Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and
     * some view has focus, because hideSoftInputFromWindow needs a window token from the focused
     * view.
     */
    void hideSoftKeyboard() {
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void getList(final int offset) {
        // offset selects where the page starts and shownum its size; with offset 0 the reply
        // replaces the grid.
        String url = LingziHttpURL.HOSTURL + LingziHttpURL.COURSE_LIST + "?offset=" + offset + "&shownum="
                + pageSize;

        // The keyword is always sent, empty or not, and Uri.encode escapes spaces and reserved
        // characters. For example, level 2 with no keyword and grade 3 gives
        // "?offset=0&shownum=10&level_id=2&key=&grade_id=3".
        url += "&level_id=" + level_id + "&key=" + Uri.encode(key);

        if (category_id > 0)
            url += "&category_id=" + category_id;

        if (grade_id > 0)
            url += "&grade_id=" + grade_id;

        if (author_id > 0)
            url += "&user_id=" + author_id;


        // onSuccess only parses into fm; all UI changes wait for onFinished, which then has to
        // handle a missing or failed reply itself.
        new AsynHttp(new HttpTask(url, null) {
            CourseVideoPage fm = null;
            CourseVideoList fList = null;

            public void onSuccess(String response) {

                if (!TextUtils.isEmpty(response)) {
                    // fm stays null for an empty body, and onFinished then takes the failure
                    // branch.
                    fm = FastjsonUtil.json2object(response, CourseVideoPage.class);
                }
            }

            public void onFinished() {
                // An error field of exactly "0" marks success; any other value, or a missing one,
                // ends the refresh or load-more as FAIL and leaves the list as it was.
                if (fm != null && "0".equals(fm.getError())) {
                    fList = fm.getPager();
                    if (fList != null && fList.getDatas() != null) {
                        // Offset 0 replaces the list and ends a pull-down refresh; any other
                        // offset appends to the list and ends a load-more instead.
                        if (offset == 0) {
                            list.clear();
                            refreshview.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            refreshview.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                        // An empty page changes nothing in the list and leaves pull-up as it was.
                        // When offset is 0 the list has already been cleared, so no results leaves
                        // the grid empty.
                        if (fList.getDatas().size() > 0) {
                            list.addAll(fList.getDatas());
                            if (offset > 0) {
                                // Jumps near where the user was before loading. For example, if
                                // position 4 was first visible when the pull-up started, the grid
                                // selects position 6.
                                gridview.setSelection(first_list + 2);
                            }
                            // A short page means no more data. With pageSize 10, a page of 7 turns
                            // pull-up off, while a full page of 10 keeps it on, so the next
                            // request may come back empty.
                            if (fList.getDatas().size() < pageSize) {
                                gridview.setCanPullUp(false);
                            } else {
                                gridview.setCanPullUp(true);
                            }
                        }
                        // The reply's offset is stored as the start of the next load-more, so it
                        // must be decimal integer text for Integer.parseInt.
                        min_id = Integer.parseInt(fList.getOffset());

                        // The null branch builds the adapter over the same list in case this reply
                        // arrives before the grid adapter exists.
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                        else {
                            mAdapter = new CourseGridAdapter(list, getActivity());
                            gridview.setAdapter(mAdapter);
                        }
                    } else {
                        // A success reply with no pager or no data array still ends the gesture as
                        // FAIL, and the list is left unchanged.
                        if (offset == 0)
                            refreshview.refreshFinish(PullToRefreshLayout.FAIL);
                        else
                            refreshview.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                } else {
                    // The offset picks which finish call to make: refreshFinish ends a pull-down
                    // and loadmoreFinish ends a pull-up, so the indicator that started the request
                    // is the one that stops.
                    if (offset == 0)
                        refreshview.refreshFinish(PullToRefreshLayout.FAIL);
                    else
                        refreshview.loadmoreFinish(PullToRefreshLayout.FAIL);
                }

                // The empty-state text depends on the whole list, not on this page, so a failed
                // load-more keeps the rows already loaded visible.
                if (list != null && list.size() >= 1) {
                    noresource.setVisibility(View.GONE);
                } else {
                    noresource.setVisibility(View.VISIBLE);
                }
            }

            // On a request error the list is left as it was; only the refresh or load-more
            // indicator and the empty-state text are updated.
            public void onError() {
                if (offset == 0)
                    refreshview.refreshFinish(PullToRefreshLayout.FAIL);
                else
                    refreshview.loadmoreFinish(PullToRefreshLayout.FAIL);

                if (list != null && list.size() >= 1) {
                    noresource.setVisibility(View.GONE);
                } else {
                    noresource.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Loads the grade options for this level into the grade tag panel; the category and uploader
     * loaders follow the same steps.
     */
    private void getGradeList() {
        String url = LingziHttpURL.HOSTURL + LingziHttpURL.GRADE_LIST;

        url += "?level_id=" + level_id;

        new AsynHttp(new HttpTask(url, null) {

            public void onSuccess(String response) {

                if (!TextUtils.isEmpty(response)) {
                    grades = FastjsonUtil.json2list(response, Grade.class);
                }
            }

            public void onFinished() {

                if (grades != null && grades.size() > 0) {
                    // The "all" entry gets id 0, so choosing it clears grade_id. It is added only
                    // when the server returned at least one grade, so a null or empty reply leaves
                    // the panel with no tags.
                    grades.add(0, new Grade(0, "全部年级", level_id, ""));
                    String[] names = new String[grades.size()];
                    for (int i = 0; i < grades.size(); i++) {
                        names[i] = grades.get(i).getName();
                    }
                    // The labels array is built in the same order as grades, which keeps a tag
                    // position equal to the grades index that the tag listener reads.
                    gradesAdapter.setLabels(names);
                    gradesAdapter.notifyDataSetChanged();
                }
            }

            public void onError() {
                super.onError();
            }
        });
    }

    /**
     * Loads the course categories for this level and prepends an "all" entry with id 0 before
     * filling the category panel.
     */
    private void getCategoryList() {
        String url = LingziHttpURL.HOSTURL + LingziHttpURL.CATEGORY_LIST;

        url += "?level_id=" + level_id;

        new AsynHttp(new HttpTask(url, null) {

            public void onSuccess(String response) {

                if (!TextUtils.isEmpty(response)) {
                    categories = FastjsonUtil.json2list(response, Category.class);
                }
            }

            public void onFinished() {

                if (categories != null && categories.size() > 0) {
                    // Index 0 becomes "all", which shifts every server category by one and keeps
                    // the labels and the categories list aligned.
                    categories.add(0, new Category(0, "全部课程"));
                    String[] names = new String[categories.size()];
                    for (int i = 0; i < categories.size(); i++) {
                        names[i] = categories.get(i).getName();
                    }
                    categorysAdapter.setLabels(names);
                    categorysAdapter.notifyDataSetChanged();
                }
            }

            public void onError() {
                super.onError();
            }
        });
    }

    /**
     * Loads the uploaders for this level as User objects and prepends an "all" entry with id 0
     * before filling the uploader panel.
     */
    private void getAuthorList() {
        String url = LingziHttpURL.HOSTURL + LingziHttpURL.POSTUSER_LIST;

        url += "?level_id=" + level_id;

        new AsynHttp(new HttpTask(url, null) {

            public void onSuccess(String response) {

                if (!TextUtils.isEmpty(response)) {
                    postUsers = FastjsonUtil.json2list(response, User.class);
                }
            }

            public void onFinished() {

                if (postUsers != null && postUsers.size() > 0) {
                    // The id 0 entry lets the user clear author_id; its name is the tag label at
                    // position 0.
                    postUsers.add(0, new User(0, "全部上传人"));

                    String[] names = new String[postUsers.size()];
                    for (int i = 0; i < postUsers.size(); i++) {
                        names[i] = postUsers.get(i).getName();
                    }
                    teachersAdapter.setLabels(names);
                    teachersAdapter.notifyDataSetChanged();
                }
            }

            public void onError() {
                super.onError();
            }
        });
    }

    /**
     * Bridges the pull gestures to getList: a pull-down reloads from offset 0, and a pull-up
     * continues from min_id.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            getList(0);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Saved before the request so onFinished can scroll relative to where the user was
            // once the new rows are added.
            first_list = gridview.getFirstVisiblePosition();
            getList(min_id);
        }
    }


}
