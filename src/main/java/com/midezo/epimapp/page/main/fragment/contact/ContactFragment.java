/*
 * Shows contacts as letter groups in an expandable list inside a scroll view, with a side letter
 * index, a search box and pull-to-refresh. searchConfirm is the hub: it reads the contacts held by
 * ContactsManager, keeps those whose name or pinyin contains the search text, and passes them to
 * initContactGroupData and then initExpandableListView. initContactGroupData refills the shared
 * group and child lists and the index, and initExpandableListView binds them. A pull refresh runs
 * ContactsGroupTask and, on success, calls searchConfirm again. The lists are matched by position
 * (child.get(i) holds group.get(i)'s contacts), and init must run first because it creates them
 * and sets scale.
 */
package com.midezo.epimapp.page.main.fragment.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.account.EnterpriseManager;
import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.data.StringUtils;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.page.company.CompanyActivity;
import com.midezo.epimapp.page.group.discussion_list.DiscussionListActivity;
import com.midezo.epimapp.page.group.group_list.GroupListActivity;
import com.midezo.epimapp.page.main.fragment.contact.adapter.MyContactAdapter;
import com.midezo.epimapp.page.main.fragment.contact.adapter.MySortAdapter;
import com.midezo.epimapp.page.main.fragment.contact.task.ContactsGroupTask;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.android.BaseFragment;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.fragment_contact)
public class ContactFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, PullToRefreshLayout.OnRefreshListener {

    @Widget(R.id.et_search)
    EditText etSearch;
    @Widget(R.id.psl_contact)
    ScrollView pslContact;
    /**
     * Initials in this string get their own group; any other first character goes under "#".
     */
    private final String sortString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Entries for lvSort: "*" at position 0, then the group letters in group order.
     */
    List<String> sortList = new ArrayList<>();
    /**
     * Contacts per group, index-matched to group; the adapter is handed these same list objects,
     * so they are cleared and refilled rather than replaced.
     */
    List<List<Contact>> child;
    /**
     * Screen density, used to turn dp sizes into pixels; it is zero until init runs.
     */
    float scale;
    PullToRefreshLayout ptrLayout;
    private List<String> group;
    @Widget(R.id.celv_contacts)
    private ExpandableListView expandableListView;
    @Autowired
    private RongImManager workIMMessageManager;
    @Autowired
    private EnterpriseManager enterpriseManager;
    @Autowired
    private ContactsManager contactsGroupManager;
    @Widget(R.id.tv_search_hint)
    private TextView tvSearchHint;
    private MyContactAdapter myContactAdapter;
    @Widget(R.id.lv_sort)
    private ListView lvSort;
    private MySortAdapter mySortAdapter;
    /**
     * Latest full contact list read in searchConfirm, before any filtering.
     */
    private List<Contact> contactsGroupList;

    @OnClickBy(R.id.tv_discussion)
    private void clickDiscussion(View view) {
        startActivity(new Intent(getActivity(), DiscussionListActivity.class));
    }

    @OnClickBy(R.id.tv_company)
    private void clickCompany(View view) {
        Intent intent = new Intent(getActivity(), CompanyActivity.class);
        startActivity(intent);
    }

    @OnClickBy(R.id.ll_my_group)
    private void clickGroup(View view) {
        Intent intent = new Intent(getActivity(), GroupListActivity.class);
        startActivity(intent);
    }

    private void init(View view) {
        enterpriseManager = ComponentEngine.getInstance(EnterpriseManager.class);
        contactsGroupManager = ComponentEngine.getInstance(ContactsManager.class);
        scale = getActivity().getResources().getDisplayMetrics().density;

        group = new ArrayList<>();
        child = new ArrayList<>();

        ptrLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        ptrLayout.setOnRefreshListener(this);
        ptrLayout.setPullEnabled(true, false);

        expandableListView.setOnChildClickListener(this);
        // Returning true consumes header clicks, so the framework never collapses a group and
        // every group stays as initExpandableListView left it, expanded.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;

                // Searches on the send action or on an Enter key event; event can be null for
                // editor actions, so it is checked before use.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    searchConfirm();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    flag = true;
                }

                // Any other action returns false and keeps its default handling.
                return flag;
            }
        });
        searchConfirm();
    }

    /**
     * Rebuilds the index from group and makes lvSort tall enough to show every entry at 20dp per
     * row. Example: density 2 with groups A, B and C gives the entries *, A, B, C, rows of
     * (int)40.5 = 40 px and a height of 160 px.
     */
    private void showSort() {
        sortList.clear();

        for (int i = 0; i < group.size(); i++) {
            sortList.add(group.get(i));
        }

        // The click handler depends on "*" sitting at index 0: position 0 scrolls to the top and
        // position p maps to group p - 1.
        sortList.add(0, "*");

        if (mySortAdapter == null) {
            mySortAdapter = new MySortAdapter(getActivity(), sortList);
            lvSort.setAdapter(mySortAdapter);
        } else {
            mySortAdapter.setSortList(sortList);
            mySortAdapter.notifyDataSetChanged();
        }
        int height = (int) (20 * scale + 0.5);
        int realHeight = sortList.size() * height;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lvSort.getLayoutParams();
        params.height = realHeight;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lvSort.setLayoutParams(params);

        lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    pslContact.scrollTo(0, 0);
                } else {
                    // scroll offset: heights of all groups before the selected letter
                    int cellHeight = 0;

                    // Sums the header and rows of every group before the tapped one, then adds
                    // three contact-row heights. Example: density 2, tapping C (position 3) after
                    // A with 2 contacts and B with 1: (50 + 2*110) + (50 + 110) = 430, plus 330
                    // gives a scroll of 760 px.
                    for (int i = 0; i < position - 1; i++) {
                        int groupHeight = (int) (25 * scale + 0.5F);
                        int contactHeight = (int) (55 * scale + 0.5F);
                        cellHeight += groupHeight + child.get(i).size() * contactHeight;
                    }

                    cellHeight += (int) (55 * scale + 0.5F) * 3;
                    pslContact.scrollTo(0, cellHeight);
                }
            }
        });
    }

    public void autoRefreshList() {
        ptrLayout.autoRefresh();
    }

    /**
     * Runs ContactsGroupTask and ends the pull animation with 0 on success or 1 on error. Success
     * rebuilds the list through searchConfirm, so the current search text is applied to the new
     * data.
     */
    public void getContactsGroup() {
        ContactsGroupTask task = new ContactsGroupTask(getActivity()) {

            @Override
            protected void onPostExecute(final BaseTask.TaskResult result) {
                super.onPostExecute(result);
                if (result.getError() == null) {
                    ptrLayout.refreshFinish(0);
                    searchConfirm();
                } else {
                    ptrLayout.refreshFinish(1);
                }
            }
        };
        task.execute();
    }

    /**
     * Refills group and child in place from list, then sizes the list view and rebuilds the index.
     * The name sort followed by a stable pinyin sort (Collections.sort is stable) leaves names as
     * the tie-breaker among equal pinyin.
     */
    public void initContactGroupData(List<Contact> list) {
        group.clear();
        child.clear();

        // The "no results" hint shows only when the filtered list is empty while stored contacts
        // exist, so an empty address book shows no hint.
        if (list.size() == 0 && contactsGroupManager.getContactsGroups().size() != 0) {

            tvSearchHint.setVisibility(View.VISIBLE);

        } else {
            tvSearchHint.setVisibility(View.GONE);
        }

        Collections.sort(list, new StringUtils.NameComparator());
        Collections.sort(list, new StringUtils.PinyinComparator());
        List<Contact> childList = null;
        Map<String, String> map = new HashMap<>();
        // Each contact goes into the last group created, so contacts that share an initial must be
        // adjacent after sorting. Example: pinyin "li" gives group "L"; pinyin beginning with "1"
        // is not in sortString and goes under "#".
        for (int i = 0; i < list.size(); i++) {
            String initial = StringUtils.toPinyin(list.get(i).getName()).substring(0, 1).toUpperCase();

            if (sortString.indexOf(initial) != -1) {
                if (map.get(initial) == null) {
                    map.put(initial, initial);
                    group.add(initial);
                }

            } else {
                if (map.get("#") == null) {
                    map.put("#", "#");
                    group.add("#");
                }
            }

            // A child list is added only right after a new group, keeping child and group the same
            // length.
            if (child.size() < group.size()) {
                child.add(new ArrayList<Contact>());
            }
            childList = child.get(group.size() - 1);
            childList.add(list.get(i));
        }

        // Gives the list an explicit height covering every header and row plus 20dp, so it is laid
        // out at full length and pslContact does the scrolling. Example: density 1.5, 2 groups and
        // 5 contacts: 38*2 + 83*5 = 491, plus 30 makes 521 px.
        int groupHeight = (int) (25 * scale + 0.5F);
        int contactHeight = (int) (55 * scale + 0.5F);
        int height = groupHeight * group.size() + contactHeight * list.size();

        int realHeight = height + (int) (20 * scale + 0.5F);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandableListView.getLayoutParams();
        params.height = realHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        expandableListView.setLayoutParams(params);

        showSort();
    }

    /**
     * Creates the adapter once over the shared lists. Later calls pass the same, now refilled,
     * lists and notify the adapter. Each rebuild then expands every group.
     */
    public void initExpandableListView() {
        if (myContactAdapter == null) {
            myContactAdapter = new MyContactAdapter(getActivity(), group, child);
            // False hides the selection icon on every row.
            myContactAdapter.setIsCreated(false);
            expandableListView.setAdapter(myContactAdapter);
            expandableListView.setOnChildClickListener(this);
        } else {
            myContactAdapter.setGroup(group);
            myContactAdapter.setChild(child);
            myContactAdapter.notifyDataSetChanged();
        }

        for (int i = 0; i < myContactAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * Uses the same group and child indexes as the adapter to find the tapped contact, then opens
     * a chat with it. workIMMessageManager is set only by injection, not in init.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Contact contact = child.get(groupPosition).get(childPosition);
        workIMMessageManager.intentChatActivity(getActivity(), contact);
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        init(view);
        return view;
    }


    /**
     * Clears the search, rebuilds the full list and hides the keyboard.
     */
    @OnClickBy(R.id.img_close)
    private void clickClose(View view) {
        etSearch.setText("");
        searchConfirm();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getContactsGroup();
    }

    /**
     * The key is trimmed and upper-cased, and an empty key shows every contact. Otherwise a
     * contact matches when the key is a substring of its upper-cased name or of that name's
     * pinyin. Example: key "ZH" matches a name whose pinyin contains "zh" even if the name has no
     * Latin letters. The continue keeps a contact that matches both from being added twice.
     */
    public void searchConfirm() {
        contactsGroupList = contactsGroupManager.getContactsGroups();

        String key = etSearch.getText().toString().trim().toUpperCase();
        if (key.equals("")) {

            initContactGroupData(contactsGroupList);

            initExpandableListView();

        } else {

            List<Contact> list = new ArrayList<Contact>();

            for (int i = 0; i < contactsGroupList.size(); i++) {

                String name = contactsGroupList.get(i).getName().toUpperCase();
                String pinyin = StringUtils.toPinyin(name).toUpperCase();

                if (name.indexOf(key) != -1) {

                    list.add(contactsGroupList.get(i));

                    continue;
                }

                if (pinyin.indexOf(key) != -1) {

                    list.add(contactsGroupList.get(i));

                    continue;
                }
            }

            initContactGroupData(list);
            initExpandableListView();
        }
    }

}
