/*
 * Shows the user's group chats in three fixed categories, filtered by the text in the search box,
 * and lets the user open a chat. showGroupList reads the locally held enterprise, department and
 * personal lists from GroupManager. It filters them and rebuilds the header and child lists that
 * the adapter shares, then re-attaches the adapter. A pull to refresh, or the first display, runs
 * GroupListTask to reload the lists on the server side, and a successful load calls showGroupList
 * again. The other buttons close the screen, open group creation, or clear the search.
 */
package com.midezo.epimapp.page.group.group_list;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.GroupManager;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.epimapp.page.group.group_create_and_invite.FillGroupNameActivity;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;
import com.midezo.pulltorefresh.PullToRefreshLayout;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 群组列表
 */

@ContentView(R.layout.activity_group_list)
public class GroupListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, PullToRefreshLayout.OnRefreshListener {
    @Widget(R.id.pelv_group)
    private ExpandableListView pelvGroup;
    @Widget(R.id.et_search)
    EditText etSearch;
    @Widget(R.id.iv_group_hint)
    private ImageView ivGroupHint;
    @Widget(R.id.tv_search_hint)
    private TextView tvSearchHint;
    @Widget(R.id.prl_group)
    PullToRefreshLayout prlGroup;
    @Autowired
    private GroupManager groupManager;
    private GroupAdapter groupAdapter;
    private List<String> groupList;
    /**
     * Created at declaration because the adapter and showGroupList mutate this same instance.
     * groupList is created in init for the same sharing.
     */
    private List<List<GroupChat>> childList = new ArrayList<>();
    /**
     * 获取群列表任务
     */
    private void getGroupList() {
        // Success ends the refresh with state 0 and redraws from the manager's refreshed lists
        // without starting another fetch. Failure ends it with state 1 and leaves the current list
        // shown.
        new GroupListTask(this) {
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                if (result.getError() == null) {
                    prlGroup.refreshFinish(0);
                    showGroupList(false);
                }else {
                    prlGroup.refreshFinish(1);
                }
            }
        }.execute();
    }

    private void init() {
        prlGroup.setOnRefreshListener(this);
        prlGroup.setPullEnabled(true,false);
        groupList = new ArrayList<>();
        groupAdapter = new GroupAdapter(this, groupList, childList);
        pelvGroup.setAdapter(groupAdapter);
        // Returning true consumes header clicks, so users cannot collapse categories. All groups
        // are instead expanded programmatically in showGroupList.
        pelvGroup.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        pelvGroup.setOnChildClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event can be null when the IME reports an action, hence the null check
                // before reading its key code. Either the Send action or the Enter key reruns the
                // filter locally without a server fetch.
                if ((actionId == EditorInfo.IME_ACTION_SEND) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    showGroupList(false);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        // The first display shows whatever is held locally and also asks for a server refresh.
        showGroupList(true);
    }

    /**
     * 展示群列表
     */
    void showGroupList(boolean fetchFromServer) {
        /***
         * 获取企业，部门，个人列表
         */
        List<GroupChat> enterprisesList = groupManager.getEnterprisesList();
        // Each category is filtered separately with a case-sensitive substring match. For example,
        // the keyword "dev" keeps "devteam" but not "Dev". An empty keyword keeps every chat,
        // because indexOf("") returns 0.
        List<GroupChat> departmentsList = groupManager.getDepartmentsList();
        List<GroupChat> personalList = groupManager.getPersonalList();
        String keyword = etSearch.getText().toString();
        List<GroupChat> enterprisesChatList = new ArrayList<>();
        List<GroupChat> departmentsChatList = new ArrayList<>();
        List<GroupChat> personalChatList = new ArrayList<>();
        GroupChat groupChat;
        for (int i = 0; i < enterprisesList.size(); i++) {
            groupChat = enterprisesList.get(i);
            if (groupChat.getName().indexOf(keyword) != -1) {
                enterprisesChatList.add(groupChat);
            }
        }
        for (int i = 0; i < departmentsList.size(); i++) {
            groupChat = departmentsList.get(i);
            if (groupChat.getName().indexOf(keyword) != -1) {
                departmentsChatList.add(groupChat);
            }
        }
        for (int i = 0; i < personalList.size(); i++) {
            groupChat = personalList.get(i);
            if (groupChat.getName().indexOf(keyword) != -1) {
                personalChatList.add(groupChat);
            }
        }
        // The lists are cleared in place, not replaced, because the adapter holds these same
        // instances.
        childList.clear();
        groupList.clear();
        // Only categories with matches get a header, and each header is added with its child list
        // so the two lists stay aligned. For example, if no department matches, groupList becomes
        // [公司, 个人] and childList holds two lists.
        if (enterprisesChatList.size() > 0) {
            childList.add(enterprisesChatList);
            groupList.add("公司");
        }
        if (departmentsChatList.size() > 0) {
            childList.add(departmentsChatList);
            groupList.add("部门");
        }
        if (personalChatList.size() > 0) {
            childList.add(personalChatList);
            groupList.add("个人");
        }
        groupAdapter.setGroupList(groupList);
        groupAdapter.setChildList(childList);
        // When nothing is held locally, the pull-to-refresh layout is asked to refresh itself,
        // which shows its refresh state. Otherwise the current lists stay on screen while
        // getGroupList reloads them.
        if (fetchFromServer) {
            if (groupList.size() == 0) {
                prlGroup.autoRefresh();
            } else {
                getGroupList();
            }
        }
        // A new adapter is attached so the list rebuilds from the updated lists. Every group is
        // then expanded, because header clicks cannot expand them.
        groupAdapter = new GroupAdapter(this, groupList, childList);
        pelvGroup.setAdapter(groupAdapter);
        for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
            pelvGroup.expandGroup(i);
        }
        // 显示无群组或无搜索结果的提示
        if (childList.size()==0){
            if (groupManager.getEnterprisesList().size()==0&&groupManager.getDepartmentsList().size()==0&&groupManager.getPersonalList().size()==0){
                ivGroupHint.setVisibility(View.VISIBLE);
                tvSearchHint.setVisibility(View.GONE);
            }else {
                tvSearchHint.setVisibility(View.VISIBLE);
                ivGroupHint.setVisibility(View.GONE);
            }
        }else {
            ivGroupHint.setVisibility(View.GONE);
            tvSearchHint.setVisibility(View.GONE);
        }
    }

    /**
     * 点击返回按钮
     */
    @OnClickBy(R.id.iv_back)
    private void back(View view) {
        finish();
    }

    /**
     * 点击菜单按钮
     */
    @OnClickBy(R.id.iv_menu)
    private void menu(View view) {
        Intent intent = new Intent(this, FillGroupNameActivity.class);
        startActivity(intent);
    }

    /**
     * 点击搜索框中的关闭按钮
     */
    @OnClickBy(R.id.iv_close)
    private void clickClose(View view) {
        etSearch.setText("");
        showGroupList(false);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Positions index the activity's childList, which is the same list the adapter displays,
        // so they refer to the tapped row.
        GroupChat groupChat = childList.get(groupPosition).get(childPosition);
        //启动群聊界面。
        RongIM.getInstance().startGroupChat(this, "" + groupChat.getId(), "群组");
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull gesture reuses the same fetch that the first display uses. The result handler
        // ends the refresh animation.
        getGroupList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after onCreate too, so on first launch the list is drawn once by init and
        // again here. It also picks up group changes made on other screens, using the current
        // search text.
        showGroupList(false);
    }
}
