/*
 * Shows the logged-in user's profile summary: name, English name in parentheses when present, and
 * avatar. Taps route to the QR code dialog, the profile, company and message-setting screens, or
 * to logout. setPersonInfo runs only after super.onCreateView has returned the view and after
 * initOption has built the avatar options it uses. The profile is read from the static UserService
 * login user at creation and again on every resume. Logout blanks the stored credentials, clears
 * the in-memory login and restarts at the login screen.
 */
package com.midezo.epimapp.page.main.fragment.myinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.midezo.epimapp.R;
import com.midezo.epimapp.account.RegionManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.data.RoundedDisplayer;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.page.login.LoginActivity;
import com.midezo.epimapp.page.main.fragment.myinfo.widget.CodeLoadingDialog;
import com.midezo.epimapp.page.my_info.message_setting.MessageSettingActivity;
import com.midezo.epimapp.page.my_info.my_company_info.CompanyInfoActivity;
import com.midezo.epimapp.page.my_info.myinfo.MyInfoActivity;
import com.midezo.epimapp.widget.UnityDialog;
import com.midezo.flsdk.android.ActivityManageHalper;
import com.midezo.flsdk.android.BaseFragment;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.http.FHttpException;

@ContentView(R.layout.fragment_myinfo)
public class MyInfoFragment extends BaseFragment {
    @Widget(R.id.iv_head_image)
    private ImageView ivHeadImage;
    @Widget(R.id.tv_name)
    private TextView tvName;
    @Widget(R.id.tv_english_name)
    private TextView tvEnglishName;
    /**
     * Avatar display options are built once in initOption and passed to the image loader by
     * setPersonInfo, so they must exist before the first setPersonInfo call.
     */
    DisplayImageOptions imageOptions;

    @Autowired
    private RegionManager regionManager;

    @Autowired
    PreferenceStore preferenceStore;
    @Autowired
    UserService userManager;

    @OnClickBy(R.id.hv_code)
    private void clickCode(View view) {
        // Gets the dialog kept for this activity; showLoading rebuilds its content and fills it
        // with current user data on each tap.
        CodeLoadingDialog.getInstance(getActivity()).showLoading();
    }

    @OnClickBy(R.id.hv_my_info)
    private void clickMyInfo(View view) {
        startActivity(new Intent(getActivity(), MyInfoActivity.class));
    }


    @OnClickBy(R.id.hv_company)
    private void clickCompanyInfo(View view) {
        startActivity(new Intent(getActivity(), CompanyInfoActivity.class));
    }


    private void initOption() {
        // The empty-URI, failure and loading cases all show the same round head icon. Images are
        // cached in memory but not on disk, and are displayed through RoundedDisplayer.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_myinfo_head_round).showImageOnFail(R.mipmap.ic_myinfo_head_round)
                .showImageOnLoading(R.mipmap.ic_myinfo_head_round).cacheInMemory(true)
                .cacheOnDisk(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedDisplayer(getActivity(), 2))
                .build();
    }

    @OnClickBy(R.id.ll_quit)
    private void onQuit(View view) {
        final UnityDialog d = new UnityDialog(getActivity());
        d.setTitleText("退出账号").setHintText("确认退出当前登陆用户？").setDismissible(false)
                .setCancelButton("取消", new UnityDialog.OnCancelListener() {
                    @Override
                    public void cancel(UnityDialog dialog) {
                        dialog.dismiss();
                    }
                }).setConfirmButton("确定", new UnityDialog.OnConfirmListener() {
            @Override
            public void confirm(UnityDialog dialog, String input) {
                // Stored values are overwritten with empty strings rather than removed. The
                // per-user keys are built from the open id, so an open id of 42 gives "contacts42"
                // and "42,app".
                preferenceStore.save("user", "");
                // getLoginUser is read here and in the next save, before setLoginUser(null) clears
                // it; moving the clearing above these lines would make these calls dereference
                // null.
                preferenceStore.save("contacts" + UserService.getLoginUser().getOpenId(), "");
                preferenceStore.save("accessToken", "");
                preferenceStore.save(UserService.getLoginUser().getOpenId()
                        + "," + "app", "");
                userManager.clearAppAccessToken();
                UserService.setLoginUser(null);
                UserService.setTokenStr("");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // The open activities are closed before the login screen is started, so the
                // logged-out screens are not left behind it.
                ActivityManageHalper.exitAllActivity();
                startActivity(intent);
            }
        }).show();

    }

    @OnClickBy(R.id.ll_message_setting)
    public void clickMessageSetting(View view) {
        startActivity(new Intent(getActivity(), MessageSettingActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        initOption();
        setPersonInfo();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so that changes to the login user made while another screen was
        // in front appear on return.
        setPersonInfo();
    }

    private void setPersonInfo() {
        Contact user = UserService.getLoginUser();
        // With no logged-in user nothing is set or cleared, so the views keep whatever they showed
        // before.
        if (user != null) {
            tvName.setText(user.getName());
            // An empty English name clears the view, rather than showing "()".
            if (!user.getEnglishName().equals("")) {
                tvEnglishName.setText("(" + user.getEnglishName() + ")");
            } else {
                tvEnglishName.setText("");
            }
            if (!"".equals(user.getAddress()) && !"0,0,0".equals(user.getAddress())) {
                String[] list = user.getAddress().split(",");
                if (list.length >= 2) {
                    String text = "";
                    try {
                        if (regionManager.findProvince(list[0]) != null) {
                            text = regionManager.findProvince(list[0]).getName();
                        }
                        if (regionManager.findCity(list[1]) != null) {
                            text += " " + regionManager.findCity(list[1]).getName();
                        }
                    } catch (FHttpException e) {
                    }
                }
            }
            // The header image URL goes through imageOptions, so an empty or failing URL shows the
            // round head icon instead.
            ImageLoaderConfig.getInstance(getActivity()).displayImage(user.getHeaderImage(),
                    ivHeadImage, imageOptions);
        }
    }
}
