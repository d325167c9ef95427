/*
 * Member grid for a discussion group, built on GroupSettingAdapter with true as its third
 * constructor argument.
 */
package com.midezo.epimapp.page.group.discussion_setting;

import android.content.Context;

import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.page.group.group_setting.GroupSettingAdapter;

import java.util.List;

/**
 * 讨论组成员格子：与GroupSettingAdapter相同，最后一格为邀请按钮，但显示全部成员
 */
public class DiscussionSettingAdapter extends GroupSettingAdapter {

    public DiscussionSettingAdapter(Context context, List<UserProfile> memberList) {
        super(context, memberList, true);
    }

    @Override
    public int getCount() {
        // The count follows the member list size exactly, so an empty list gives no cells.
        return getMemberList().size();
    }
}
