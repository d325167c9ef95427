/*
 * Shows the user's discussion groups in a pull-to-refresh list, filtered by the text in the search
 * box. The flow is built around showDiscussionList, which rebuilds the visible list from the
 * manager's cached groups, keeps only the names that contain the search text, and switches between
 * the empty-state hint and the no-match hint. It runs on create and resume, on the keyboard send
 * or Enter action, and after DiscussionListTask returns, which refreshFinish then closes. Tapping
 * a row opens a discussion chat in RongIM, and the menu button opens the screen that creates a
 * discussion.
 */
package com.midezo.epimapp.page.group.discussion_list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.DiscussionGroupManager;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.page.group.group_create_and_invite.Group_create_or_invite;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;
import com.midezo.pulltorefresh.PullToRefreshLayout;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_discussion_list)
public class DiscussionListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
    @Autowired
    private DiscussionGroupManager discussionGroupManager;

    @Widget(R.id.iv_discussion_hint)
    private ImageView ivDiscussionHint;

    @Widget(R.id.tv_search_hint)
    private TextView tvSearchHint;

    /**
     * The search box; its current text is the filter applied every time showDiscussionList runs.
     */
    @Widget(R.id.et_search)
    EditText etSearch;

    @Widget(R.id.prl_discussion)
    PullToRefreshLayout prlDiscussion;

    @Widget(R.id.plv_discussion)
    private ListView plvDiscussion;

    /**
     * Starts as the list given to the adapter in init, and each call to showDiscussionList
     * replaces it with the filtered list, which the adapter is then given too. Row positions from
     * clicks index into this list.
     */
    private List<TalkGroup> discussionGroupList;
    private DiscussionAdapter  discussionAdapter;


    @OnClickBy(R.id.iv_back)
    private void back(View view) {
        finish();
    }

    @OnClickBy(R.id.iv_menu)
    private void menu(View view) {
        Intent intent=new Intent(this, Group_create_or_invite.class);
        intent.putExtra("action", "discussion_create");
        startActivity(intent);
    }

    @OnClickBy(R.id.iv_close)
    private void clickClose(View view) {
        // Clearing the text before re-filtering makes an empty search string, which every name
        // contains, so all groups are shown again.
        etSearch.setText("");
        showDiscussionList(false);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }


    /**
     * 获取讨论组列表
     */
    private void getDiscussionList() {
        // A finished fetch closes the refresh header with 0 on success and 1 on failure. Only a
        // success rebuilds the list from the manager.
        new DiscussionListTask(this) {
            @Override
            protected void onPostExecute(TaskResult taskResult) {
                super.onPostExecute(taskResult);
                if (taskResult.getError() == null) {
                    prlDiscussion.refreshFinish(0);
                    showDiscussionList(false);
                } else {
                    prlDiscussion.refreshFinish(1);
                }
            }
        }.execute();
    }

    /**
     * Must run before any call to showDiscussionList, since that method uses the list and adapter
     * created here; onCreate calls it before onResume.
     */
    private void init() {
        prlDiscussion.setOnRefreshListener(this);
        prlDiscussion.setPullEnabled(true, false);

        //讨论组
        discussionGroupList=new ArrayList<>();
        discussionAdapter=new DiscussionAdapter(this,discussionGroupList);
        plvDiscussion.setAdapter(discussionAdapter);
        // Passing true here also starts a fetch: through autoRefresh when the cache gives no
        // matching groups, or directly otherwise.
        showDiscussionList(true);

        plvDiscussion.setOnItemClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send action and any Enter key event both run the search; returning true
                // consumes the event, so the editor does not handle it further.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //调用搜索方法

                    showDiscussionList(false);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });
    }



    /**
     * 显示讨论组列表
     */
    final void showDiscussionList(boolean isGetList) {
        // The rebuild always starts from the manager's full cached list, so an earlier filter
        // never narrows a later one.
        discussionGroupList.clear();
        discussionGroupList.addAll(discussionGroupManager.getDiscussionGroupList());

        //讨论组
        String searchStr =etSearch.getText().toString();
        List<TalkGroup> searchList = new ArrayList<>();
        for(int i=0;i<discussionGroupList.size();i++){
            // Matching is a case-sensitive substring test. With the search text "ab", "Lab team"
            // is kept and "AB team" is dropped.
            if (discussionGroupList.get(i).getName().indexOf(searchStr) != -1) { //name包含搜索关键字
                searchList.add(discussionGroupList.get(i));
            }
        }
        discussionGroupList = searchList;
        discussionAdapter.setDiscussionList(discussionGroupList);
        // Only a call with true starts a network fetch; the calls from resume, search, close and a
        // finished fetch pass false, which prevents a loop through getDiscussionList.
        if (isGetList) {
            if (discussionGroupList.size() == 0) {
                prlDiscussion.autoRefresh();
            } else {
                getDiscussionList();
            }
        }
        discussionAdapter.notifyDataSetChanged();
        // With nothing to show, the discussion hint appears when the manager holds no groups at
        // all, and the search hint appears when groups exist but none match the text.
        if (discussionGroupList.size() == 0) {
            if (discussionGroupManager.getDiscussionGroupList().size() == 0) {
                ivDiscussionHint.setVisibility(View.VISIBLE);
                tvSearchHint.setVisibility(View.GONE);
            } else {
                tvSearchHint.setVisibility(View.VISIBLE);
                ivDiscussionHint.setVisibility(View.GONE);
            }
        } else {
            ivDiscussionHint.setVisibility(View.GONE);
            tvSearchHint.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        //讨论组的下拉刷新方法
       getDiscussionList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        //讨论组不需要上拉加载
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after init on the first start as well, so a new screen filters the list twice.
        showDiscussionList(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //讨论组列表跳转

        TalkGroup discussionGroup = discussionGroupList.get(i);
        // The group comes from the filtered list, matching the positions the adapter shows; the
        // chat is opened by the group's target id.
        RongIM.getInstance().startDiscussionChat(this, discussionGroup.getTargetId(),"讨论组");
    }


}
