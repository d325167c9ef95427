/*
 * Shows custom text-and-image chat messages in a RongIM conversation list and opens their link on
 * tap. newView inflates the row, sizes the image, stores a ViewHolder as the view's tag, and saves
 * the Context and image options. bindView reuses that holder to fill the title, content and image,
 * so it depends on newView having run first for that view. A click passes the message's url and
 * title to MessageHtmlActivity.
 */
package com.midezo.epimapp.page.conversation.message_page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.page.conversation.html_view.MessageHtmlActivity;
import com.midezo.flsdk.android.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Registers this provider for TextImgRequestMessage content, with no sender portrait and a summary
 * shown without the sender name.
 */
@ProviderTag(messageContent = TextImgRequestMessage.class,showPortrait = false, showSummaryWithName =false )
public class TextImgMessageItemProvider extends IContainerItemProvider.MessageProvider<TextImgRequestMessage> {
    /**
     * Set in newView and used by bindView to reach ImageLoaderConfig; it holds whichever Context
     * created the most recent row.
     */
    private Context context;
    private DisplayImageOptions options;

    @Override
    public void bindView(View v, int position, TextImgRequestMessage content, UIMessage message) {
        // The holder comes from newView's setTag, so this cast only works on views that this
        // provider inflated.
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        viewHolder.tvTitle.setText(content.getTitle());
        viewHolder.tvContent.setText(content.getContent());
        ImageLoaderConfig.getInstance(context).displayImage(content.getImgUrl(), viewHolder.ivImage, options);
    }

    @Override
    public Spannable getContentSummary(TextImgRequestMessage content) {
        // Every message of this type gets the same fixed summary text, whatever its title or
        // content.
        return new SpannableString("名片");
    }

    @Override
    public void onItemClick(View view, int i, TextImgRequestMessage content, UIMessage message) {
        // Starts the activity from the static BaseActivity.context rather than from the clicked
        // view's context.
        Intent intent = new Intent(BaseActivity.context, MessageHtmlActivity.class);
        intent.putExtra("url", content.getUrl());
        intent.putExtra("title", content.getTitle());
        BaseActivity.context.startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int i, TextImgRequestMessage content, UIMessage message) {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflating with a null parent means the layout's root layout params are not applied to
        // the row.
        View v = LayoutInflater.from(context).inflate(R.layout.item_message_textimg, null);
        this.context = context;
        ViewHolder holder = new ViewHolder();
        holder.ivImage = (ImageView) v.findViewById(R.id.iv_image);
        holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
        holder.tvContent = (TextView) v.findViewById(R.id.tv_content);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float density = context.getResources().getDisplayMetrics().density;
        // Image width is the screen width minus 20dp, rounded, and height is 5/9 of it with
        // integer division first. For example, 1080px at density 3 gives 1080 - 60 = 1020, and
        // 1020 / 9 * 5 = 565.
        int width = wm.getDefaultDisplay().getWidth() - (int) (20 * density + 0.5f);
        int height = width / 9 * 5;
        // Any exception while applying the size is only printed, and the image keeps the size set
        // in its layout.
        try {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            holder.ivImage.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        v.setTag(holder);
        // Rebuilt on every newView: the same placeholder covers empty URI, loading and failure,
        // and images are cached and stretched exactly to the view.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_generalize)
                .showImageOnLoading(R.mipmap.bg_generalize)
                .showImageOnFail(R.mipmap.bg_generalize)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        return v;
    }

    class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        TextView tvContent;
    }
}
