/*
 * Company address book screen: the departments of the first cached company are shown as
 * always-expanded groups, with their employees as the rows, and the list can be filtered by name
 * or pinyin. searchConfirm is the hub: it reads cached data from ContactsComponent, can start a
 * network fetch, rebuilds the parallel group and child lists, switches the hint views, sizes the
 * list to fit every row and then binds the adapter. A pull-to-refresh runs CompanyListTask, and on
 * success it calls searchConfirm again to show the new data with the current filter.
 */
package com.midezo.epimapp.page.company;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.ContactsComponent;
import com.midezo.epimapp.account.RongImManager;
import com.midezo.epimapp.data.StringUtils;
import com.midezo.epimapp.model.Company;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.model.Department;
import com.midezo.epimapp.page.company.task.CompanyListTask;
import com.midezo.epimapp.page.main.fragment.contact.adapter.MyContactAdapter;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;
import com.midezo.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司通讯录界面
 * 
 */
@ContentView(R.layout.activity_company)
public class CompanyActivity extends BaseActivity implements
		ExpandableListView.OnChildClickListener, PullToRefreshLayout.OnRefreshListener {

	@Widget(R.id.et_search)
	EditText etSearch;
	@Widget(R.id.plv_company)
	private ExpandableListView expandableListView;
	@Widget(R.id.tv_company_name)
	private TextView tvCompanyName;
	@Widget(R.id.iv_company_hint)
	private ImageView ivCompanyHint;
	@Widget(R.id.tv_search_hint)
	private TextView tvSearchHint;

	/**
	 * group and child are parallel: child.get(i) holds the employees of group i, and onChildClick
	 * relies on that indexing.
	 */
	private List<String> group; // 大组列表
	private List<List<Contact>> child; // 子列表
	private MyContactAdapter companyAdapter;

	@Widget(R.id.refresh_view)
	PullToRefreshLayout ptrLayout;
	private List<Company> companyList;
	@Autowired
	private ContactsComponent companyGroupManager;
	@Autowired
	private RongImManager workIMMessageManager;

	/**
	 * Display density, set in init before the first searchConfirm, used there to turn dp heights
	 * into pixels.
	 */
	private float scale;

	@OnClickBy(R.id.iv_back)
	private void back(View view) {
		finish();
	}

	@OnClickBy(R.id.tv_cancel)
	private void clickClose(View view) {
		// An empty search text makes searchConfirm skip filtering, which restores the full list.
		etSearch.setText("");
		searchConfirm(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

	private void getCompanyList() {
		new CompanyListTask(this) {
			@Override
			protected void onPostExecute(TaskResult result) {
				super.onPostExecute(result);
				// 0: 刷新成功, 1: 刷新失败
				if (result.getError() == null) {
					ptrLayout.refreshFinish(0);
					searchConfirm(false);
				} else {
					ptrLayout.refreshFinish(1);
				}

			}
		}.execute();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		group = new ArrayList<String>();
		child = new ArrayList<List<Contact>>();

		// 下拉刷新
		ptrLayout.setOnRefreshListener(this);
		ptrLayout.setPullEnabled(true, false);

		// 展开列表
		expandableListView.setOnChildClickListener(this);
		scale = this.getResources().getDisplayMetrics().density;

		// 点击大组事件，阻断
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming group clicks stops departments from collapsing; together with the
				// expandGroup loop, every department stays open.
				return true;
			}
		});

		// 初始化搜索栏
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// The IME send action and a hardware Enter both trigger search; event is null for
				// plain IME actions, hence the check.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchConfirm(false);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		// The first load passes true, so opening the screen also starts a fetch from the network.
		searchConfirm(true);
	}

	public void initExpandableListView() {
		// The adapter is created only once; later calls hand it the current lists because
		// searchConfirm may have replaced group and child with filtered ones.
		if (companyAdapter == null) {
			companyAdapter = new MyContactAdapter(this, group, child);
			companyAdapter.setIsCreated(false);
			expandableListView.setAdapter(companyAdapter);
			expandableListView.setOnChildClickListener(this);
		} else {
			companyAdapter.setGroup(group);
			companyAdapter.setChild(child);
			companyAdapter.notifyDataSetChanged();
		}
		// Every group is expanded again after each rebind, so newly bound data is shown fully
		// open.
		for (int i = 0; i < companyAdapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Indexes the child list that is currently bound, which is the filtered one during a
		// search, so positions match what is on screen.
		Contact contact = child.get(groupPosition).get(childPosition);

		workIMMessageManager.intentChatActivity(this, contact);
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		getCompanyList();
	}

	/**
	 * 搜索栏
	 * 
	 * isLoadData true为第一次加载页面
	 */
	public void searchConfirm(boolean isLoadData) {
		// Reads only cached data; the network fetch happens through getCompanyList or the refresh
		// layout.
		companyList = companyGroupManager.getContactsGroups();
		if (isLoadData) {
			// 公司人员群第一次创建
			if (companyList.size() == 0) {
				ptrLayout.autoRefresh();
			} else {
				getCompanyList();
			}
		}
		int memberCount = 0;
		group.clear();
		child.clear();
		if (companyList.size() > 0) {
			// Only the first company is shown.
			Company company = companyList.get(0);
			tvCompanyName.setText(company.getName());
			// Trimmed and upper-cased, as are the names and pinyin below, so matching is a
			// case-insensitive substring test: "li" becomes "LI" and matches "Li Na" upper-cased
			// to "LI NA".
			String filter = etSearch.getText().toString().trim().toUpperCase();
			List<Department> departments = company.getDepartments();
			for (Department department : departments) {
				group.add(department.getName());
				child.add(department.getEmployees());
				memberCount += department.getEmployees().size();
			}
			ivCompanyHint.setVisibility(View.GONE);
			tvSearchHint.setVisibility(View.GONE);
			tvCompanyName.setVisibility(View.VISIBLE);

			if (!filter.equals("")) {
				List<String> filterGroup = new ArrayList<String>();
				List<List<Contact>> filterChild = new ArrayList<List<Contact>>();
				// Reset so that the height counts only the matched employees.
				memberCount = 0;
				for (int i = 0; i < group.size(); i++) {
					List<Contact> itemList = child.get(i);
					List<Contact> matchedEmployees = new ArrayList<Contact>();
					boolean hasMatch = false;
					for (Contact employee : itemList) {
						String employeeName = employee.getName()
								.toUpperCase();
						String employeePinyin = StringUtils.toPinyin(
								employeeName).toUpperCase();

						// Pinyin is checked only when the name did not match, so each employee is
						// added at most once.
						if (employeeName.indexOf(filter) != -1) {
							matchedEmployees.add(employee);
							hasMatch = true;
						} else if (employeePinyin.indexOf(filter) != -1) {
							hasMatch = true;
							matchedEmployees.add(employee);
						}
					}
					// Departments with no matching employee are dropped entirely.
					if (hasMatch) {
						filterGroup.add(group.get(i));
						filterChild.add(matchedEmployees);
						memberCount += matchedEmployees.size();
					}
				}

				// The no-result hint appears only when departments exist but none matched.
				if (child.size() != 0 && filterChild.size() == 0) {
					tvSearchHint.setVisibility(View.VISIBLE);
					tvCompanyName.setVisibility(View.GONE);
					ivCompanyHint.setVisibility(View.GONE);
				} else {
					tvSearchHint.setVisibility(View.GONE);
					tvCompanyName.setVisibility(View.VISIBLE);
					ivCompanyHint.setVisibility(View.GONE);
				}

				// The fields now point at the filtered lists; the next call clears them and
				// rebuilds from companyList, so filters never stack.
				group = filterGroup;
				child = filterChild;
			}

		} else {
			// No cached company: only the company hint is shown.
			ivCompanyHint.setVisibility(View.VISIBLE);
			tvSearchHint.setVisibility(View.GONE);
			tvCompanyName.setVisibility(View.GONE);
		}

		// 更改高度设置
		int groupPx = (int) (25 * scale + 0.5f); // 25为布局总高度
		int headPx = (int) (55 * scale + 0.5f); // 55为布局总高度
		int paddingBottomPx = (int) (20 * scale + 0.5f); // 20为底部空格
		// The height is 25dp per group header plus 55dp per row plus 20dp of bottom space, each
		// rounded by +0.5: at density 2 with 3 departments and 10 members that is 50*3 + 110*10 +
		// 40 = 1290 px.
		int height = groupPx * group.size() + headPx * (memberCount)
				+ paddingBottomPx;
		// This cast requires the list's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) expandableListView
				.getLayoutParams();
		lp.height = height;
		lp.width = LinearLayout.LayoutParams.FILL_PARENT;
		expandableListView.setLayoutParams(lp);
		// The adapter is bound last, after group and child hold their final lists.
		initExpandableListView();
	}
}
