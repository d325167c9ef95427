/*
 * Shows a pop-up card with the logged-in user's QR code, avatar, name, gender icon and position.
 * One instance is kept per context: getInstance reuses it for the same context, and otherwise
 * dismisses any visible dialog and replaces it. showLoading creates the AlertDialog only once and
 * shows it. It then resets the window content, looks up the views again and fills them from
 * UserService, so the view fields are valid only after a showLoading call.
 */
package com.midezo.epimapp.page.main.fragment.myinfo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.midezo.epimapp.R;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.data.BitmapProcessor;
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.data.RoundedDisplayer;
import com.midezo.epimapp.model.Contact;
import com.midezo.flsdk.core.Autowired;

public class CodeLoadingDialog {

    private static CodeLoadingDialog instance;
    public AlertDialog alert;
    private Context context;

    private ImageView ivHeaderImage;
    private ImageView ivGender;
    private ImageView ivCode;
    private TextView tvName;
    private TextView tvEnglishName;
    private TextView tvProfessional;
    private DisplayImageOptions imageOptions;

    @Autowired
    private BitmapProcessor bitmapProcessor;
    private Window window;

    private CodeLoadingDialog(Context context) {

        this.context = context;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_head_round).showImageOnFail(R.mipmap.ic_head_round)
                .showImageOnLoading(R.mipmap.ic_head_round).cacheInMemory(true)
                .cacheOnDisk(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedDisplayer(context, 2))
                .build();
    }

    public static CodeLoadingDialog getInstance(Context context) {
        if (instance == null) {
            instance = new CodeLoadingDialog(context);
        } else {
            // This is an identity comparison, so any different Context object, even another
            // instance of the same activity class, replaces the instance and its dialog.
            if (context != instance.context) {
                if (instance.alert != null && instance.alert.isShowing()) {
                    instance.alert.dismiss();
                }
                instance = new CodeLoadingDialog(context);
            }
        }
        return instance;
    }

    private void showData() {
        // Precondition: a user is logged in, and the English name, gender and position are
        // non-null, because each is dereferenced directly.
        Contact user = UserService.getLoginUser();
        tvName.setText(user.getName());
        // An empty English name leaves the view as the freshly set layout defines it, because
        // showLoading resets the content before each call.
        if (!user.getEnglishName().equals("")) {
            tvEnglishName.setText("(" + user.getEnglishName() + ")");
        }

        // Only the exact string "Male" selects the male icon; any other value, "male" included,
        // shows the female icon.
        if (user.getGender().equals("Male")) {
            ivGender.setBackgroundResource(R.mipmap.ic_male);
        } else {
            ivGender.setBackgroundResource(R.mipmap.ic_female);
        }

        // An empty position shows a fixed placeholder text instead of a blank line.
        if (user.getPosition().equals("")) {
            tvProfessional.setText("暂无职位");
        } else {
            tvProfessional.setText(user.getPosition());
        }
        // The QR code loads with the loader's default options, while the avatar uses the round
        // placeholder options built in the constructor.
        ImageLoaderConfig.getInstance(context).displayImage(user.getQrCodeImage(), ivCode);
        ImageLoaderConfig.getInstance(context).displayImage(user.getHeaderImage(),
                ivHeaderImage, imageOptions);
    }

    public void showLoading() {
        if (alert == null) {
            alert = new AlertDialog.Builder(context).create();
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);//对话框的标题
            window = alert.getWindow();
            //去掉白色边框
            window.setBackgroundDrawableResource(android.R.color.transparent);
            //去掉黑屏效果
            window.setBackgroundDrawable(new BitmapDrawable());

        }
        try {
            // Show is skipped when the dialog is already visible, and a failing show is only
            // logged, so the content setup below still runs on the existing window.
            if (!alert.isShowing()) {
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Setting the content replaces the whole view tree on every call, which is why each view
        // reference is looked up again before showData.
        window.setContentView(R.layout.view_code_dialog);

        ivHeaderImage = (ImageView) window.findViewById(R.id.iv_header_image);
        tvName = (TextView) window.findViewById(R.id.tv_name);
        tvEnglishName = (TextView) window.findViewById(R.id.tv_english_name);
        ivGender = (ImageView) window.findViewById(R.id.iv_gender);
        tvProfessional = (TextView) window.findViewById(R.id.tv_professional);
        ivCode = (ImageView) window.findViewById(R.id.iv_code);

        showData();
    }
}
