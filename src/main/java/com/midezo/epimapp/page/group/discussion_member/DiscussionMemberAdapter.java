/*
 * Adapter that draws one row per discussion member, with an avatar, a name and a delete control. A
 * confirmed delete is routed to DiscussionMemberActivity.onDel with the row index. The delete
 * control is hidden on the row whose open id equals the logged-in user's, so users cannot remove
 * themselves here. Rows are reused through a ViewHolder kept as the view tag. The list can be
 * swapped with setMemberList before calling notifyDataSetChanged.
 */
package com.midezo.epimapp.page.group.discussion_member;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.midezo.epimapp.R;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.data.RoundedDisplayer;
import com.midezo.epimapp.model.UserProfile;
import com.midezo.epimapp.widget.UnityDialog;
import com.midezo.flsdk.android.BaseActivity;

import java.util.List;

public class DiscussionMemberAdapter extends BaseAdapter {
    private Context context;
    private List<UserProfile> memberList;
    private DisplayImageOptions option;
    private ViewHolder viewHolder;
    DiscussionMemberActivity discussionMemberActivity;


    public DiscussionMemberAdapter(Context context, List<UserProfile> memberList) {
        super();
        this.context = context;
        this.memberList = memberList;
        // Avatars show the same round head image while loading, on failure and for an empty URI,
        // and are cached both in memory and on disk.
        option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_head_round)
                .showImageOnLoading(R.mipmap.ic_head_round)
                .showImageOnFail(R.mipmap.ic_head_round)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedDisplayer(context, 2, -1)).build();
        // The cast means the context passed in must be a DiscussionMemberActivity; any other
        // context throws ClassCastException when the adapter is built.
        discussionMemberActivity = (DiscussionMemberActivity) context;
    }

    @Override
    public int getCount() {
        return memberList.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, so ids shift after a removal.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return memberList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discussion_member, null);
            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.llDel = (LinearLayout) convertView.findViewById(R.id.ll_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because a reused row may still carry the previous
        // row's state.
        if (UserService.getLoginUser().getOpenId().equals(memberList.get(position).getOpenId())) {
            viewHolder.llDel.setVisibility(View.GONE);
        } else {
            viewHolder.llDel.setVisibility(View.VISIBLE);
        }
        viewHolder.tvName.setText(memberList.get(position).getName());
        ImageLoaderConfig.getInstance(context).displayImage(memberList.get(position).getPortraitUri(), viewHolder.ivLogo, option);
        // A fresh listener is attached on every bind, so the captured position always matches the
        // row now on screen.
        viewHolder.llDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is built on BaseActivity.context, not on the adapter's own
                // context.
                new UnityDialog(BaseActivity.context).setTitleText("删除成员")
                        .setHintText("您确定要删除该成员吗?").setDismissible(false)
                        .setConfirmButton("确定", new UnityDialog.OnConfirmListener() {
                            @Override
                            public void confirm(UnityDialog dialog, String text) {
                                // The dialog is dismissed first; onDel then shows its own loading
                                // dialog and starts the removal.
                                dialog.dismiss();
                               discussionMemberActivity.onDel(position);
                            }
                        })
                        .setCancelButton("取消", null)
                        .show();

            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView ivLogo;
        private TextView tvName;
        private LinearLayout llDel;
    }

    public List<UserProfile> getMemberList() {
        return memberList;
    }

    /**
     * Only replaces the reference; callers must call notifyDataSetChanged afterwards, as onDel
     * does.
     */
    public void setMemberList(List<UserProfile> memberList) {
        this.memberList = memberList;
    }
}
