/*
 * Shows the child apps in a pull-to-refresh grid and opens one in ChildAppHtmlActivity when it is
 * tapped. init relies on the @Widget fields being set by super.onCreateView; it wires the adapter
 * and listeners, then triggers an automatic refresh. Each refresh runs GetChildAppListTask, whose
 * list replaces appList and the adapter's list and also toggles an empty-state hint. A tap shows a
 * loading dialog, picks the access token stored for that app and runs CheckAccessTokenTask. On
 * success jumpChildApp starts the activity with the AppInfo as a serialized extra; otherwise the
 * error message is shown.
 */
package com.midezo.epimapp.page.main.fragment.childapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.task.BaseTask.TaskResult;
import com.midezo.epimapp.model.AppInfo;
import com.midezo.epimapp.page.child_app_html.ChildAppHtmlActivity;
import com.midezo.epimapp.page.main.fragment.childapp.task.CheckAccessTokenTask;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.flsdk.android.BaseFragment;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;
import com.midezo.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_app)
public class ChildAppFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshLayout.OnRefreshListener {

    @Widget(R.id.pgv_app)
    private GridView pgvApp;

    @Widget(R.id.prl_app)
    PullToRefreshLayout prlApp;

    @Widget(R.id.iv_app_hint)
    ImageView ivAppHint;

    ChildAppAdapter childAppAdapter;

    @Autowired
    private UserService userManager;

    /**
     * Each successful refresh reassigns this list, and onItemClick indexes into it, so it must
     * stay the same list the adapter shows or taps would open the wrong app.
     */
    List<AppInfo> appList = new ArrayList<>();

    private void init() {
        prlApp.setOnRefreshListener(this);
        prlApp.setPullEnabled(true, false);
        childAppAdapter = new ChildAppAdapter(getActivity(), appList);
        pgvApp.setAdapter(childAppAdapter);
        pgvApp.setOnItemClickListener(this);

        childAppAdapter.setChildAppList(appList);
        childAppAdapter.notifyDataSetChanged();
        prlApp.autoRefresh();
    }

    final void jumpChildApp(AppInfo childApp) {
        // Closes the dialog that onItemClick opened before leaving for the app screen.
        LoadingDialog.getInstance(getActivity()).dismiss();
        Intent intent = new Intent(getActivity(), ChildAppHtmlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("childApp", childApp);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Lets other code reload the grid through the same pull-to-refresh trigger that init uses.
     */
    public void autoRefreshList() {
        prlApp.autoRefresh();
    }


    private void getChildAppList() {
        GetChildAppListTask getChildAppListTask = new GetChildAppListTask(getActivity()) {
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                if (null == result.getError()) {
                    // 0: refresh succeeded
                    prlApp.refreshFinish(0);
                    // On success the list task stores a List<AppInfo> as its data, which is what
                    // this unchecked cast relies on; an empty list shows the hint image instead of
                    // a blank grid.
                    appList = (List<AppInfo>) result.getData();
                    if(appList.size()==0){
                        ivAppHint.setVisibility(View.VISIBLE);
                    }else{
                        ivAppHint.setVisibility(View.GONE);
                    }
                    // The adapter gets this same list object, keeping appList and the adapter's
                    // data aligned for onItemClick.
                    childAppAdapter.setChildAppList(appList);
                    childAppAdapter.notifyDataSetChanged();
                } else {
                    // 1: refresh failed
                    prlApp.refreshFinish(1);
                }
            }
        };
        getChildAppListTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // init runs only after super has built the view, because it dereferences the bound widget
        // fields.
        init();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        LoadingDialog.getInstance(getActivity()).show("");
        String token = "12";

        // A token stored for this appId replaces the default value; it is looked up twice, once to
        // test it and once to read it.
        if (userManager.getAppAccessToken(appList.get(position).getAppId()) != null) {
            token = userManager.getAppAccessToken(appList.get(position).getAppId());
        }
        // Captured as final so the callback opens the app that was tapped, even if a refresh
        // replaces appList before the check finishes.
        final AppInfo appInfo = appList.get(position);
        CheckAccessTokenTask checkAccessTokenTask = new CheckAccessTokenTask(getActivity(), token, appList.get(position)) {
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                if (null == result.getError()) {
                    jumpChildApp(appInfo);
                } else {
                    // On a failed check the loading dialog shows the exception message with a 2000
                    // argument, and no activity is started.
                    LoadingDialog.getInstance(getActivity()).showResult(result.getError().getMessage(), false, 2000);
                }
            }
        };
        checkAccessTokenTask.execute();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getChildAppList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }
}
