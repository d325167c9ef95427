/*
 * Lets the user pick contacts from one deduplicated list of personal contacts and company
 * employees. The list is shown as an expandable list grouped by pinyin initial, with a side index,
 * and the picked contacts are used to create a group or discussion or to add members to an
 * existing one. The mode comes from the "action" extra that showTitle reads. onCreate runs its
 * setup steps in a fixed order because each later step reads lists, fields or the adapter set by
 * an earlier one. Selection state lives in selectedMap, which onChildClick toggles and create
 * reads to build the member string and the target id list. Discussion actions call RongIM before
 * the server task, while group actions call only the server task.
 */
package com.midezo.epimapp.page.group.group_create_and_invite;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.ContactsComponent;
import com.midezo.epimapp.account.ContactsManager;
import com.midezo.epimapp.account.EnterpriseManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.task.BaseTask.TaskResult;
import com.midezo.epimapp.data.StringUtils;
import com.midezo.epimapp.model.Company;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.model.Department;
import com.midezo.epimapp.model.GroupChat;
import com.midezo.epimapp.model.TalkGroup;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.page.group.group_create_and_invite.task.AddMemberToDisscusionTask;
import com.midezo.epimapp.page.group.group_create_and_invite.task.AddMemberToGroupTask;
import com.midezo.epimapp.page.group.group_create_and_invite.task.CreateDisscussionTask;
import com.midezo.epimapp.page.group.group_create_and_invite.task.CreateGroupTask;
import com.midezo.epimapp.page.main.fragment.contact.adapter.MyContactAdapter;
import com.midezo.epimapp.page.main.fragment.contact.adapter.MySortAdapter;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_discussion_invite)
 public class Group_create_or_invite extends BaseActivity implements ExpandableListView.OnChildClickListener {
    @Widget(R.id.et_search)
    EditText etSearch;
    @Widget(R.id.elv_contacts)
    ExpandableListView expandableListView;
    @Widget(R.id.iv_back)
    private ImageView ivBack;
    @Widget(R.id.tv_back)
    private TextView tvBack;
    @Widget(R.id.tv_title)
    private TextView tvTitle;
    @Widget(R.id.tv_next)
    private TextView tvNext;
    @Widget(R.id.lv_sort)
    private ListView lvSort;
    /**
     * Section headers (initials or "#") and, at the same index in child, the contacts under each
     * header. initContactGroupData clears and refills both lists, and they are the lists handed to
     * the adapter.
     */
    private List<String> group;
    private List<List<Contact>> child;
    private Handler handler;
    private MyContactAdapter myContactAdapter;
    private MySortAdapter mySortAdapter;
    /**
     * Maps an openId string to "0" (deselected), "1" (selected) or "2" (existing member). The map
     * is created in initAdapter, so onChildClick and create need initAdapter to have run.
     */
    private Map<String, String> selectedMap;
    /**
     * Merged list built once by initData; every search filters this list instead of the adapter's
     * data.
     */
    private List<Contact> contactsUserList;
    @Widget(R.id.iv_company_hint)
    private ImageView ivComanyHint;
    @Widget(R.id.tv_search_hint)
    private TextView tvSearchHint;
    /**
     * Screen density set in init; showSort uses it to turn 20dp index rows into pixels.
     */
    private float scale;
    /**
     * groupName is filled only for group_create, while discussionGroupName and member are rebuilt
     * on every create click.
     */
    private String groupName="";String discussionGroupName="";String member="";
    private GroupChat targetGroup;
    TalkGroup discussionGroup;
    private UserProfile chatInform;
    @Autowired
    private EnterpriseManager enterpriseManager;
    @Autowired
    private ContactsManager contactsGroupManager;
    @Autowired
    private ContactsComponent companyGroupManager;
    List<String> sortList=new ArrayList<>();
    /**
     * An initial found in this string gets its own section; any other initial goes to the "#"
     * section.
     */
    private final String sortString="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private String action="";
    @OnClickBy(R.id.ll_back)
    private void clickBack(View view){
            finish();
}
    @OnClickBy(R.id.tv_next)
    private void create(View view){
     // If the action extra was absent, showTitle leaves action null and the click does nothing.
     if(action!=null){
        List<Contact>selectContacts=new ArrayList<>();
         List<String> targetIds=new ArrayList<>();
        // member is reset so that repeated clicks do not append to an earlier selection.
        member="";
        for(Contact contact:contactsUserList){
            // Only "1" entries count, so existing members ("2") and deselected contacts ("0") are
            // left out, and the order follows contactsUserList. Example: selected openIds 7 then 9
            // give member "7,9".
            if(selectedMap.get(contact.getOpenId()+"")!=null&&selectedMap.get(contact.getOpenId()+"").equals("1")){
                if("".equals(member)){
                    member=contact.getOpenId()+"";
                }else{
                    member=member+","+contact.getOpenId();
                }
                selectContacts.add(contact);
            }
         }
        // With nothing selected, only a toast is shown and no request is sent.
        if(selectContacts.size()<=0) {
            ToastUtil.getInstance(this).show("至少选择一位成员");
        }else{
            String name="";
            for(Contact contact:selectContacts){
                // targetIds carries talk ids for RongIM, while member carries openIds for the
                // server tasks.
                targetIds.add(contact.getTalkId());
                if(name.equals("")){
                    name=name+contact.getName();
                }else{
                    name=name+"、"+contact.getName();
                }

            }
            // The logged-in user's name comes first, followed by each selected name, all joined by
            // "、". The name is built for every action, but only createDiscussion sends it.
            discussionGroupName=UserService.getLoginUser().getName()+"、"+name;
            // The four checks are independent, so an action matching none of them does nothing
            // after validation.
            if("group_create".equals(action)){createGroup();}
            if("discussion_create".equals(action)){ createDiscussion(targetIds);}

            if("group_invite".equals(action)){ addMemberTogroup();}
            if("discussion_invite".equals(action)){ addMemberToDiscussion(targetIds);}
        }
    }
}

  private  void addMemberToDiscussion(List<String> targetIds){
      // Without a RongIM instance the method returns without showing the dialog or any message.
      if (RongIM.getInstance() != null) {
          String discussionId = discussionGroup.getTargetId()+"";
          LoadingDialog.getInstance(Group_create_or_invite.this).show("正在添加成员...");
              // RongIM adds the talk ids first, and only its success callback sends the openId
              // string to the server. A RongIM error therefore skips the server call.
              RongIM.getInstance().getRongIMClient().addMemberToDiscussion(discussionId, targetIds, new RongIMClient.OperationCallback() {
                  @Override
                  public void onSuccess() {
                      AddMemberToDisscusionTask addMemberToDisscusionTask = new AddMemberToDisscusionTask(Group_create_or_invite.this,"" + discussionGroup.getTargetId(),member) {
                          @Override
                          protected void onPostExecute(TaskResult result) {
                              super.onPostExecute(result);
                              // On success the updated discussion goes back to the caller as the
                              // "discussion" extra with RESULT_OK. On failure the screen stays
                              // open with the selection intact.
                              if (result.getError() == null) {
                                  LoadingDialog.getInstance(Group_create_or_invite.this).dismiss();
                                  ToastUtil.getInstance(Group_create_or_invite.this).show("添加成功");
                                  TalkGroup talkGroup=(TalkGroup) result.getData();
                                  Intent i = new Intent();
                                  i.putExtra("discussion", talkGroup);
                                  setResult(RESULT_OK, i);
                                  finish();
                              } else {
                                  LoadingDialog.getInstance(Group_create_or_invite.this).dismiss();
                                  ToastUtil.getInstance(Group_create_or_invite.this).show("添加失败");
                              }
                          }

                      };
                      addMemberToDisscusionTask.execute();
                  }

                  @Override
                  public void onError(RongIMClient.ErrorCode e) {
                      LoadingDialog.getInstance(Group_create_or_invite.this).dismiss();
                      ToastUtil.getInstance(Group_create_or_invite.this).show("添加失败");
                  }
              });

          }
      }

    private void addMemberTogroup() {
        // Unlike the discussion path, no RongIM call is made here; only the server task runs, with
        // member as the comma-separated openIds.
        LoadingDialog.getInstance(Group_create_or_invite.this).show("正在添加成员...");
        // targetGroup comes from the "group" extra, which showTitle reads only for "group_invite".
        AddMemberToGroupTask addMemberToGroupTask = new AddMemberToGroupTask(Group_create_or_invite.this,targetGroup.getId(),member) {
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                // On success the updated group goes back to the caller as the "group" extra with
                // RESULT_OK; on failure the picker stays open.
                if (result.getError() == null) {
                    LoadingDialog.getInstance(Group_create_or_invite.this).dismiss();
                    ToastUtil.getInstance(Group_create_or_invite.this).show("添加成功!!!");
                    GroupChat groupChat=(GroupChat) result.getData();
                    Intent i = new Intent();
                    i.putExtra("group",groupChat);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    LoadingDialog.getInstance(Group_create_or_invite.this).dismiss();
                    ToastUtil.getInstance(Group_create_or_invite.this).show("添加失败");
                }
            }

        };
        addMemberToGroupTask.execute();
    }

    /**
     * RongIM creates the discussion first, and its returned discussionId is then registered through
     * CreateDisscussionTask along with member and the name.
     */
    private void createDiscussion(List<String> targetIds) {
        LoadingDialog.getInstance(Group_create_or_invite.this).show("正在创建...");
        RongIM.getInstance().getRongIMClient().createDiscussion(discussionGroupName, targetIds, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String discussionId) {
                CreateDisscussionTask createDisscussionTask = new CreateDisscussionTask(Group_create_or_invite.this,member,discussionId,discussionGroupName) {
                    @Override
                    protected void onPostExecute(TaskResult result) {
                        super.onPostExecute(result);
                        if (result.getError() == null) {
                            LoadingDialog.getInstance(Group_create_or_invite.this).dismiss();
                            TalkGroup talkGroup=(TalkGroup) result.getData();
                            ToastUtil.getInstance(Group_create_or_invite.this).show("创建成功");
                            // The chat is opened with the target id from the server result, and
                            // finish then removes the picker, so going back from the chat skips
                            // it.
                            RongIM.getInstance().startDiscussionChat(Group_create_or_invite.this, talkGroup.getTargetId(), "讨论组");
                            finish();
                        } else {
                            LoadingDialog.getInstance(Group_create_or_invite.this).dismiss();
                            ToastUtil.getInstance(Group_create_or_invite.this).show("创建失败！！");
                        }
                    }
                };
                createDisscussionTask.execute();
             }
            @Override
            public void onError(RongIMClient.ErrorCode e) {
                LoadingDialog.getInstance(Group_create_or_invite.this).dismiss();
                ToastUtil.getInstance(Group_create_or_invite.this).show("创建失败！！");
            }
        });
    }
    private void createGroup() {
            LoadingDialog.getInstance(Group_create_or_invite.this).show("正在创建中...");
            // groupName is the value showTitle read from the group_name extra, which
            // FillGroupNameActivity sets.
            CreateGroupTask createGroupTask = new CreateGroupTask(Group_create_or_invite.this,groupName,member) {
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                if (result.getError() == null) {
                    LoadingDialog.getInstance(Group_create_or_invite.this).dismiss();
                    GroupChat  group=(GroupChat) result.getData();
                    ToastUtil.getInstance(Group_create_or_invite.this).show("创建成功");
                    // The new group's id is turned into a string to open its chat before the
                    // picker closes.
                    RongIM.getInstance().startGroupChat(Group_create_or_invite.this, group.getId() +"", "群组");
                    finish();
                } else {
                    LoadingDialog.getInstance(Group_create_or_invite.this).dismiss();
                    ToastUtil.getInstance(Group_create_or_invite.this).show("创建失败！！");
                }
            }
        };
        createGroupTask.execute();
     }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init() {
        // These lists must exist before initData, whose search fills them through
        // initContactGroupData.
        group = new ArrayList<String>();
        child = new ArrayList<List<Contact>>();
        expandableListView.setOnChildClickListener(this);
        // Density must be set before initData reaches showSort, which sizes the index with it.
        scale = getResources().getDisplayMetrics().density;
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event can be null for editor actions, hence the check. Search runs on the
                // send action or an Enter key, and returning true consumes it, while other actions
                // pass through.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchData();
                    //隐藏键盘
                    ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            etSearch.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
     }


    /**
     * Must run after showTitle, which sets action, targetGroup and discussionGroup, and after the
     * adapter exists. Existing members are marked "2", so they appear as fixed and cannot be
     * toggled.
     */
    private void initAdapter() {
        // A fresh map replaces any earlier selection state.
        selectedMap = new HashMap<>();
        if(chatInform!=null){
            // For discussion_create, the optional chatInform user starts as "1". It can therefore
            // be deselected like any other contact and counts toward member.
            selectedMap.put(chatInform.getOpenId()+"","1");
            myContactAdapter.setSelectedMap(selectedMap);
        }
        if("discussion_invite".equals(action)||"group_invite".equals(action)){
            List<UserProfile> members=new ArrayList<>();
            if("group_invite".equals(action)){
                members=targetGroup.getMembers();
            }
            if("discussion_invite".equals(action)){
                members=discussionGroup.getMembers();
            }
            for(UserProfile discussionMember:members){
                selectedMap.put(discussionMember.getOpenId()+"","2");
            }
            myContactAdapter.setSelectedMap(selectedMap);
            // Refreshes the already-built rows so the existing members show their new state.
            myContactAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
         // Personal contacts are added first, so if an openId also appears among employees, the
         // personal entry is the one kept.
         List<Contact> personContactsList=contactsGroupManager.getContactsGroups();
        Map<Object,Object>openIdMap=new HashMap<>();
        contactsUserList=new ArrayList<>();
        if(personContactsList!=null){
            for(Contact contact:personContactsList){
                // openIdMap is keyed by the raw openId value, not its string form, and only
                // records which ids were already added.
                if(openIdMap.get(contact.getOpenId())==null){
                    openIdMap.put(contact.getOpenId(),contact.getOpenId());
                    contactsUserList.add(contact);
                }
            }
        }
         if(companyGroupManager.getContactsGroups()!=null&&companyGroupManager.getContactsGroups().size()>0){
            // Only the first company in the list is read, and its employees are walked department
            // by department.
            Company company=companyGroupManager.getContactsGroups().get(0);
             for(Department department:company.getDepartments()){
                 for(Contact contact:department.getEmployees()){
                     if(openIdMap.get(contact.getOpenId())==null){
                         openIdMap.put(contact.getOpenId(),contact.getOpenId());
                         contactsUserList.add(contact);
                     }
                 }
             }
        }
         // With the search box empty at startup, searchData shows the whole merged list.
         searchData();
    }

    @OnClickBy(R.id.iv_close)
    private void clickClose(View view) {
        // Clearing the text before searching brings back the full list.
        etSearch.setText("");
        searchData();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    final void searchData() {
        // Both the search word and the candidates are upper-cased, so case is ignored. A contact
        // matches when the word is a substring of its name or of the string StringUtils.toPinyin
        // returns for that name.
        String searchWord = etSearch.getText().toString().toUpperCase();
        if (searchWord.equals("")) {
            tvSearchHint.setVisibility(View.GONE);
           // With no search word, the no-result hint is hidden and the company hint shows only
           // when there are no contacts at all.
           if(contactsUserList.size()==0){
               ivComanyHint.setVisibility(View.VISIBLE);
            }else{
                ivComanyHint.setVisibility(View.GONE);
            }
            initContactGroupData(contactsUserList);
        } else {
            List<Contact> personContacts = new ArrayList<>();
            for(Contact contact:contactsUserList){
                String name = contact.getName().toUpperCase();
                String pinyin = StringUtils.toPinyin(name).toUpperCase();
                if(name.indexOf(searchWord) != -1){
                    personContacts.add(contact);
                }else if(pinyin.indexOf(searchWord) != -1){
                    personContacts.add(contact);
                }
            }

             // During a search the company hint is always hidden, and the no-result hint appears
             // only when nothing matched.
             ivComanyHint.setVisibility(View.GONE);
            if (personContacts.size() == 0) {
                tvSearchHint.setVisibility(View.VISIBLE);
            } else {
                tvSearchHint.setVisibility(View.GONE);
            }
            initContactGroupData(personContacts);
        }
    }

    private void showSort() {
        // sortList copies group in order, so an index position equals the matching section
        // position, which the click handler below relies on.
        sortList.clear();
          for(int i=0;i<group.size();i++){
              sortList.add(group.get(i));
          }
        if (mySortAdapter == null) {
            mySortAdapter = new MySortAdapter(this, sortList);
            lvSort.setAdapter(mySortAdapter);
        } else {
            mySortAdapter.setSortList(sortList);
            mySortAdapter.notifyDataSetChanged();
        }
         // Each index row is 20dp in pixels, rounded. At density 1.5, 20*1.5+0.5 = 30.5 truncates
         // to 30, so 26 sections make the list 780 pixels tall.
         int length = (int) (20 * scale + 0.5);
        int sortLen = sortList.size() * length;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lvSort.getLayoutParams();
        params.height = sortLen;
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lvSort.setLayoutParams(params);
        lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expandableListView.setSelectedGroup(position);
            }
        });
    }

    private void showTitle() {
        // action is null when the extra is absent, and then none of the branches below run.
        action=getIntent().getStringExtra("action");
        if ((action!=null)&&action.equals("discussion_invite")) {
            // Invite modes read the existing discussion or group here, and initAdapter and the add
            // methods read these fields later.
            discussionGroup=(TalkGroup)getIntent().getExtras().get("discussionGroup");
            tvTitle.setText("邀请新成员");
            tvNext.setText("完成");
            tvBack.setText("返回");
            ivBack.setBackgroundResource(R.mipmap.ic_back);
        }
        if ((action!=null)&&action.equals("group_invite")) {
            targetGroup=(GroupChat)getIntent().getExtras().get("group");
            tvTitle.setText("邀请新成员");
            tvNext.setText("完成");
            tvBack.setText("返回");
            ivBack.setBackgroundResource(R.mipmap.ic_back);
        }
        if (action!=null&&"discussion_create".equals(action)) {
            // chatInform is optional; when present, initAdapter preselects it.
            if(getIntent().getExtras().get("chatInform")!=null){
            chatInform=(UserProfile)getIntent().getExtras().get("chatInform");
            }
            tvTitle.setText("创建讨论组");
         }
        if (action!=null&&"group_create".equals(action)) {
            tvTitle.setText("创建群组");
             groupName=getIntent().getStringExtra("group_name");
           }
        }

    public void initContactGroupData( List<Contact> personContacts){
        group.clear();
        child.clear();
        // The second sort sets the final order. Collections.sort is stable, so contacts that
        // PinyinComparator treats as equal keep the order NameComparator gave them.
        Collections.sort(personContacts, new StringUtils.NameComparator());
        Collections.sort(personContacts, new StringUtils.PinyinComparator());
         Map<Object,Object> sortMap=new HashMap<>();
        for(int index=0;index<personContacts.size();index++){
            // The section key is the first character of the toPinyin result, upper-cased.
            String initial=StringUtils.toPinyin(personContacts.get(index).getName()).substring(0, 1).toUpperCase();
            // A section is opened the first time its initial is seen. A letter initial gets its
            // own section, and every other initial shares the single "#" section.
            if(sortString.indexOf(initial)!=-1){
                if(sortMap.get(initial)==null){
                    sortMap.put(initial,initial);
                    group.add(initial);
                }
            }else{
                if( sortMap.get("#")==null){
                    sortMap.put("#","#");
                    group.add("#");
                }
            }
            // A child list is added only right after a new section is opened, and each contact
            // goes into the last section. Example: initials A, A, B give group [A, B] and child
            // [[c1, c2], [c3]].
            if(child.size()<group.size()){
                List<Contact> section=new ArrayList<>();
                child.add(section);
            }
            child.get(group.size()-1).add(personContacts.get(index));
        }
        // This runs on every search, so the expandable list and the side index are rebuilt each
        // time.
        initExpandableListView();
        showSort();
    }

    public void initExpandableListView() {
        // The first call creates the adapter; later calls hand it the same lists and refresh it.
        if (myContactAdapter == null) {
            myContactAdapter = new MyContactAdapter(this, group, child);
            myContactAdapter.setIsCreated(true);
            expandableListView.setAdapter(myContactAdapter);
            expandableListView.setOnChildClickListener(this);
        } else {
            myContactAdapter.setGroup(group);
            myContactAdapter.setChild(child);
            myContactAdapter.notifyDataSetChanged();
        }
        // Every section is expanded after each rebuild, so the list never shows collapsed
        // sections.
        for (int i = 0; i < myContactAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The positions index into child, the same lists the adapter displays.
        Contact contact = child.get(groupPosition).get(childPosition);
        // A missing or "0" entry becomes "1", and "1" becomes "0". Any other value, such as "2",
        // matches neither branch and stays unchanged.
        if (selectedMap.get(contact.getOpenId()+"") == null || selectedMap.get(contact.getOpenId()+"").equals("0")) {
            selectedMap.put(contact.getOpenId()+"", "1");
        } else if (selectedMap.get(contact.getOpenId()+"").equals("1")) {
            selectedMap.put(contact.getOpenId()+"", "0");
        }
        myContactAdapter.setSelectedMap(selectedMap);
        myContactAdapter.notifyDataSetChanged();
         return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init creates the lists and reads the density, and showTitle sets action and the target
        // fields. initData then builds the contacts and the adapter through searchData, and
        // initAdapter finally fills the selection map that the adapter and click handlers use.
        init();
        showTitle();
        initData();
        // The adapter already exists at this point, so this call only refreshes the list and
        // re-expands the sections.
        initExpandableListView();
        initAdapter();
    }

}
