/*
 * Shows the logged-in user's profile (avatar, name, English name, gender and region) and lets each
 * field be edited. Name, English name and gender are chosen in separate screens started for a
 * result. The avatar goes through an ImagePicker bound to a menu layout, the region through a
 * RegionPop popup, and the public setAddress sends a chosen region. Every change goes through
 * editInfo, which runs EditUserInfoTask; on success it stores the returned Contact as the login
 * user, redraws all fields with setUserInfo and refreshes RongIM's cached user info.
 */
package com.midezo.epimapp.page.my_info.myinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.midezo.epimapp.R;
import com.midezo.epimapp.account.RegionManager;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.data.BitmapProcessor;
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.data.RoundedDisplayer;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.page.my_info.edit_info.select_gender.SelectGenderActivity;
import com.midezo.epimapp.page.my_info.edit_info.set_english_name.SetEnglishNameActivity;
import com.midezo.epimapp.page.my_info.edit_info.set_name.SetNameActivity;
import com.midezo.epimapp.page.my_info.edit_info.task.EditUserInfoTask;
import com.midezo.epimapp.page.my_info.edit_info.widget.RegionPop;
import com.midezo.epimapp.widget.ImagePicker;
import com.midezo.epimapp.widget.LoadingDialog;
import com.midezo.epimapp.widget.ToastUtil;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.http.FHttpException;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

@ContentView(R.layout.activity_my_info)
public class MyInfoActivity extends BaseActivity {
    @Widget(R.id.iv_head_image)
    private ImageView ivHeaderImage;
    @Widget(R.id.tv_gender)
    private TextView tvGender;
    @Widget(R.id.tv_name)
    private TextView tvName;
    @Widget(R.id.tv_english_name)
    private TextView tvEnglishName;
    @Widget(R.id.tv_region)
    private TextView tvRegion;
    @Widget(R.id.ll_logo_menu)
    private LinearLayout llLogoMenu;
    @Autowired
    private BitmapProcessor bitmapProcesser;
    @Autowired
    private RegionManager regionManager;
    @Widget(R.id.ll_navigation)
    private LinearLayout llNavigation;

    /**
     * Created on the first region tap and reused afterwards.
     */
    private RegionPop regionPop;
    private ImagePicker imagePicker;
    /**
     * Holds the last avatar decoded from a gallery or camera result.
     */
    private Bitmap headImage;
    DisplayImageOptions imageOptions;
    /**
     * Raw comma-separated address as stored on the user, in the form setUserInfo parses;
     * setAddress sends whatever this holds.
     */
    public String addressId = "";

    @OnClickBy(R.id.back)
    private void back(View v) {
        finish();
    }

    @OnClickBy(R.id.ll_head_image)
    private void setHeaderImage(View v) {
        // Only reveals the avatar menu; setUserInfo hands that menu to the ImagePicker.
        llLogoMenu.setVisibility(View.VISIBLE);
    }

    @OnClickBy(R.id.ll_name)
    private void setName(View v) {
        Intent intent = new Intent(this, SetNameActivity.class);
        // onActivityResult matches request codes 3, 4 and 5 to gender, name and English name.
        startActivityForResult(intent, 4);
    }

    @OnClickBy(R.id.ll_gender)
    private void setGender(View v) {
        Intent intent = new Intent(this, SelectGenderActivity.class);
        // Passes the current gender to the picker; onActivityResult sends nothing if the same
        // value comes back.
        intent.putExtra("gender", UserService.getLoginUser().getGender());
        startActivityForResult(intent, 3);
    }

    @OnClickBy(R.id.ll_english_name)
    private void clickEnglishName(View v) {
        Intent intent = new Intent(this, SetEnglishNameActivity.class);
        startActivityForResult(intent, 5);

    }

    @OnClickBy(R.id.ll_region)
    private void setRegion(View v) {
        // Builds the popup once; every tap shows it anchored to llNavigation's window, with
        // gravity 0 and no offset.
        if (regionPop == null) {
            regionPop = new RegionPop(this);
            regionPop.showAtLocation(llNavigation, 0, 0, 0);
        } else {
            regionPop.showAtLocation(llNavigation, 0, 0, 0);
        }

    }

    final void setUserInfo() {
        // A new ImagePicker is built on every call, including the refresh after each successful
        // edit.
        imagePicker = new ImagePicker(this, llLogoMenu);
        Contact user = UserService.getLoginUser();
        tvName.setText(user.getName());
        tvEnglishName.setText(user.getEnglishName());
        // Only the exact strings Male and Female map to the Chinese labels; any other value,
        // including null, shows the prompt to choose a gender.
        if ("Male".equals(user.getGender())) {
            tvGender.setText("男");
        } else if ("Female".equals(user.getGender())) {
            tvGender.setText("女");
        } else {
            tvGender.setText("请选择性别");
        }
        // An empty address or "0,0,0" means no region, and tvRegion and addressId are left as they
        // are. Otherwise the first two comma fields are province and city ids: for
        // "11,1101,110101" the label becomes the province name, a space and the city name.
        if (!"".equals(user.getAddress()) && !"0,0,0".equals(user.getAddress())) {
            String[] result = user.getAddress().split(",");
            if (result.length >= 2) {
                String region = "";
                try {

                    // If the province is not found, region starts empty, so a found city gives a
                    // leading space. If neither is found, the label is not changed.
                    if (regionManager.findProvince(result[0]) != null) {
                        region = regionManager.findProvince(result[0]).getName();
                    }
                    if (regionManager.findCity(result[1]) != null) {
                        region += " " + regionManager.findCity(result[1]).getName();
                    }
                    if (!region.equals("")) {
                        tvRegion.setText(region);
                    }
                } catch (FHttpException e) {
                    tvRegion.setText("");
                } catch (Exception e) {
                    tvRegion.setText("");
                }


            }

            // The raw address is stored here even when fewer than two fields were parsed.
            addressId = user.getAddress();
        }
        // The avatar is loaded with imageOptions, so initOption must already have run; the options
        // supply the round placeholder for an empty, failed or loading avatar.
        ImageLoaderConfig.getInstance(this).displayImage(user.getHeaderImage(), ivHeaderImage, imageOptions);
    }

    public void setAddress(String address) {
        tvRegion.setText(address);
        // The argument only changes the label. The request carries addressId as it stands when
        // this is called.
        tvRegion.setTextColor(Color.rgb(75, 75, 75));
        editInfo(null, "", "", "", addressId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Codes 1 and 2 carry gallery and camera results, and both are decoded through
            // imagePicker.
            case 1:
                if (data != null) {
                    headImage = imagePicker.loadGalleryBitmap(data);
                    // A gallery result that cannot be decoded is dropped without sending a
                    // request.
                    if (headImage == null) {
                        break;
                    }
                    // The corner radius is half the width, so a 200 px square becomes a circle of
                    // radius 100. The upload uses the bytes of the unrounded bitmap.
                    ivHeaderImage.setImageBitmap(bitmapProcesser.getRoundedCornerBitmap(headImage, headImage.getWidth() / 2));
                    editInfo(bitmapProcesser.Bitmap2Bytes(headImage), "", "", "", "");
                }
                break;
            case 2:
                if (data != null) {
                    headImage = imagePicker.loadCameraBitmap(data);
                    ivHeaderImage.setImageBitmap(bitmapProcesser.getRoundedCornerBitmap(headImage, headImage.getWidth() / 2));
                    editInfo(bitmapProcesser.Bitmap2Bytes(headImage), "", "", "", "");
                }
                break;
            case 3:
                if (data != null) {
                    String gender = data.getStringExtra("gender");

                    Contact user = UserService.getLoginUser();
                    // The new gender is saved on the local login user and shown at once, before
                    // the server answers; an unchanged value sends nothing. Any value other than
                    // Female is shown as 男.
                    if (!gender.equals(user.getGender())) {
                        user.setGender(gender);
                        UserService.setLoginUser(user);

                        if ("Female".equals(gender)) {
                            tvGender.setText("女");
                        } else {
                            tvGender.setText("男");
                        }

                        editInfo(null, "", "", gender, "");
                    }
                }
                break;
            case 4:
                if (data != null) {
                    String name = data.getStringExtra("name");
                    // The name and English name labels change only after the server confirms,
                    // through setUserInfo in editInfo's success path.
                    editInfo(null, name, "", "", "");
                }
                break;
            case 5:
                if (data != null) {
                    String englishName = data.getStringExtra("englishName");
                    editInfo(null, "", englishName, "", "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initOption runs first because setUserInfo loads the avatar with imageOptions.
        initOption();
        setUserInfo();
    }

    /**
     * Each caller fills only the field it changes, passing null for the image and empty strings
     * for the other fields.
     */
    private void editInfo(byte[] headerImage, String name, String englishName,
                          String gender, String address) {
        LoadingDialog.getInstance(this).show("正在修改...");
        new EditUserInfoTask(this, headerImage, name, englishName, gender,
                address) {
            @Override
            protected void onPostExecute(TaskResult result) {
                super.onPostExecute(result);
                if (result.getError() == null) {
                    LoadingDialog.getInstance(MyInfoActivity.this).dismiss();
                    ToastUtil.getInstance(MyInfoActivity.this).show("修改成功");
                    Contact contact = (Contact) result.getData();
                    // The returned Contact replaces the login user, and setUserInfo redraws every
                    // field from it.
                    UserService.setLoginUser(contact);
                    setUserInfo();
                    // Refreshes RongIM's cached user info, with the talk id as a string id, the
                    // contact's name and an avatar URI parsed from the header image.
                    RongIM.getInstance().refreshUserInfoCache(
                            new UserInfo("" + contact.getTalkId(), contact
                                    .getName(), Uri.parse(contact
                                    .getHeaderImage())));
                } else {
                    LoadingDialog.getInstance(MyInfoActivity.this).showResult(result.getError().getMessage(), false, 2000);
                }
            }
        }.execute();
    }

    /**
     * Avatars are cached in memory but not on disk, downsampled by powers of two, decoded as
     * ARGB_8888 and drawn through a RoundedDisplayer built with this context and 2.
     */
    private void initOption() {
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_head_round)
                .showImageOnFail(R.mipmap.ic_head_round)
                .showImageOnLoading(R.mipmap.ic_head_round)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedDisplayer(this, 2))
                .build();
    }
}
