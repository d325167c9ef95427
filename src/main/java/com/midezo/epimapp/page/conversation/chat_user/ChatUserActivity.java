/*
 * Shows another chat user's profile, identified by the "chatInfoOpenId" intent extra. onCreate
 * builds the avatar display options and then starts getChatUserInfo. When that lookup succeeds it
 * stores the contact and fills the avatar, gender and region through init, then chains
 * getCompanyInfo to fill company, department and position. One loading dialog spans both lookups
 * and closes on whichever result ends the chain. The QR-code button passes the loaded contact on
 * to MyQrCodeActivity.
 */
package com.midezo.epimapp.page.conversation.chat_user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.midezo.epimapp.R;
import com.midezo.epimapp.account.RegionManager;
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.data.RoundedDisplayer;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.model.EmployeeProfile;
import com.midezo.epimapp.page.my_info.my_company_info.GetEnterpriseByUserTask;
import com.midezo.epimapp.page.my_info.my_qrcode.MyQrCodeActivity;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;

@ContentView(R.layout.activity_chat_user_info)
public class ChatUserActivity extends BaseActivity {

    /**
     * Built by options() in onCreate before any lookup starts, because init reads it when it loads
     * the avatar.
     */
    private DisplayImageOptions imageOptions;
    @Widget(R.id.iv_logo)
    private ImageView ivLogo;
    @Autowired
    private RegionManager regionManager;

    @Widget(R.id.tv_gander)
    private TextView tvGander;
    @Widget(R.id.tv_area)
    private TextView tvArea;
    @Widget(R.id.tv_company)
    TextView tvCompany;
    @Widget(R.id.tv_position)
    TextView tvPositon;
    @Widget(R.id.tv_my_department)
    TextView tvDepartment;
    /**
     * Read once in onCreate and used as the key for both the contact lookup and the company
     * lookup.
     */
    private String chatInformOpenId;
    EmployeeProfile enterpriseInfo;
    /**
     * Stays null until the contact lookup succeeds.
     */
    Contact user;

    @OnClickBy(R.id.ll_back)
    private void back(View view) {
        finish();
    }

    @OnClickBy(R.id.ll_get_two_dimensional_code)
    private void getTwoDimensionalCode(View view) {
        Intent intent = new Intent(this, MyQrCodeActivity.class);
        // If this is pressed before the contact lookup finishes, user is still null and the extra
        // carries null.
        intent.putExtra("user",  user);
        startActivity(intent);
    }

    /**
     * The dialog shown here is dismissed when either lookup fails, or when getCompanyInfo succeeds.
     */
    private void getChatUserInfo() {
        LoadingDialog.getInstance(this).show("加载中...");
        new GetChatUserTask(this, chatInformOpenId) {
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                // init runs before getCompanyInfo, and the dialog is left open here, so the screen
                // shows a single loading spell until the second lookup answers.
                if (result.getError() == null) {
                    user = (Contact) result.getData();
                    init();
                    getCompanyInfo();
                } else {
                    LoadingDialog.getInstance(ChatUserActivity.this).dismiss();
                    ToastUtil.getInstance(ChatUserActivity.this).show(result.getError().getMessage());
                }
            }
        }.execute();
    }
    /**
     * Runs only after a successful contact lookup, so the two requests never overlap; it queries
     * by the same open id rather than by the loaded contact.
     */
    final void getCompanyInfo() {
        new GetEnterpriseByUserTask(this,chatInformOpenId){
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                if(result.getError()==null){
                    LoadingDialog.getInstance(ChatUserActivity.this).dismiss();
                    enterpriseInfo = (EmployeeProfile)result.getData();
                    // A successful request with no data shows the "no company info" text and
                    // leaves department and position at their layout values.
                    if(enterpriseInfo!=null){
                        System.out.println(enterpriseInfo.getEnterpriseName());
                        tvCompany.setText(enterpriseInfo.getEnterpriseName());
                        tvDepartment.setText(enterpriseInfo.getDepartmentName());
                        tvPositon.setText(enterpriseInfo.getPosition());
                    }else {
                        tvCompany.setText("无企业信息");
                    }
                }else {
                    LoadingDialog.getInstance(ChatUserActivity.this).dismiss();
                    ToastUtil.getInstance(ChatUserActivity.this).show(result.getError().getMessage());
                }
            }
        }.execute();
    }

    final void init() {
        ImageLoaderConfig.getInstance(this).displayImage(user.getHeaderImage(), ivLogo, imageOptions);
        // Any value other than exactly "Female", including "Male", is shown as male.
        if (user.getGender().equals("Female")) {
            tvGander.setText("女");
        }else
        {
            tvGander.setText("男");
        }
        // The address holds comma-separated region codes; an empty string and "0,0,0" both count
        // as "no region" and leave tvArea untouched.
        if (!("".equals(user.getAddress()))&&!"0,0,0".equals(user.getAddress())) {
            String[] regionCodes = user.getAddress().split(",");
            // For "A,B,C", the province name of A and the city name of B are joined with a space,
            // for example "ProvA CityB"; any third code is ignored.
            if (regionCodes.length >= 2) {
                String address = "";
                if (regionManager.findProvince(regionCodes[0]) != null) {
                    address = regionManager.findProvince(regionCodes[0]).getName();
                }
                if (regionManager.findCity(regionCodes[1]) != null) {
                    address = address + " " + regionManager.findCity(regionCodes[1]).getName();
                }
                // If neither code resolves, address stays empty and the area label keeps its
                // previous text.
                if (!address.equals("")) {
                    tvArea.setText(address);
                }
            }
        }


    }


    /**
     * The same round placeholder head is used for an empty URI, while loading and on failure, and
     * images are cached in both memory and disk.
     */
    private void options() {
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_head_round)
                .showImageOnLoading(R.mipmap.ic_head_round)
                .showImageOnFail(R.mipmap.ic_head_round)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//设置图片的解码类型
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedDisplayer(context, 2, -1))
                .build();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // options() must come first, because the lookup started next calls init, which uses
        // imageOptions.
        options();
        chatInformOpenId = getIntent().getStringExtra("chatInfoOpenId");
        getChatUserInfo();
    }
}
