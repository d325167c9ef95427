/*
 * Collects a group name and, if it is not empty, opens Group_create_or_invite in group_create mode
 * with that name in the group_name extra. It then finishes itself, so going back from the contact
 * picker skips this step.
 */
package com.midezo.epimapp.page.group.group_create_and_invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.midezo.epimapp.R;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;

@ContentView(R.layout.activity_fill_group_name)
public class FillGroupNameActivity extends BaseActivity {
    @OnClickBy(R.id.ll_back)
    private void back(View view){
        finish();
    }
    @Widget(R.id.et_group_name)
    private EditText etGroupName;
    @OnClickBy(R.id.ll_next)
    private void next(View view){
        String group_name=etGroupName.getText().toString();
        // Only the exact empty string is rejected; the text is not trimmed, so a name made only of
        // spaces passes.
        if("".equals(group_name)){
            ToastUtil.getInstance(FillGroupNameActivity.this).show("群组名称不能为空!!");
        }else{
            Intent i=new Intent(FillGroupNameActivity.this,Group_create_or_invite.class);
            i.putExtra("action","group_create");
            i.putExtra("group_name",group_name);
            startActivity(i);
            // finish runs after startActivity, so this screen leaves the back stack once the
            // picker has been launched.
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
