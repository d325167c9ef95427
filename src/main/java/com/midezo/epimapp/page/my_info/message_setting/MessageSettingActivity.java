/*
 * Reads the stored push-message preference from the injected PushSettings and lets the user flip
 * it, showing the value as an image. init runs once from onCreate to draw the starting image. Each
 * tap on the setting row flips the stored value and swaps the image.
 */
package com.midezo.epimapp.page.my_info.message_setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.PushSettings;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;

@ContentView(R.layout.activity_message_setting)
public class MessageSettingActivity extends BaseActivity {

    @Autowired
    private PushSettings messageSettingManager;

    @Widget(R.id.iv_message)
    private ImageView ivMessage;

    @OnClickBy(R.id.back)
    private void back(View v) {
        finish();
    }

    @OnClickBy(R.id.ll_message_setting)
    private void clickMessageSetting(View v) {
        // Flips the stored flag and redraws the image to match. A stored true is drawn with
        // ic_select_of and a stored false with ic_select_on, the same pairing init uses.
        if(messageSettingManager.getPushMessage()) {
            messageSettingManager.setPushMessage(false);
            ivMessage.setBackgroundResource(R.mipmap.ic_select_on);
        } else {
            messageSettingManager.setPushMessage(true);
            ivMessage.setBackgroundResource(R.mipmap.ic_select_of);
        }
    }

    private void init() {
        if(messageSettingManager.getPushMessage()) {
            ivMessage.setBackgroundResource(R.mipmap.ic_select_of);
        } else {
            ivMessage.setBackgroundResource(R.mipmap.ic_select_on);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws the first image from the stored flag; nothing else sets it before the first tap.
        init();
    }
}
