/*
 * Shows the QR code image of a contact. The contact is the one passed as the serializable "user"
 * extra if present, otherwise the logged-in user. setPage runs once from onCreate and hands that
 * contact's QR image URL to the shared image loader.
 */
package com.midezo.epimapp.page.my_info.my_qrcode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.data.ImageLoaderConfig;
import com.midezo.epimapp.model.Contact;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;

@ContentView(R.layout.activity_qr_code)
public class MyQrCodeActivity extends BaseActivity {
	@Widget(R.id.iv_qr_code)
	private ImageView ivQrCode;

	@OnClickBy(R.id.back)
	private void back(View v) {
		finish();
	}

	private void setPage() {
		Contact user = null;
		// Without the extra the screen falls back to the login user, so a bare intent also works;
		// with the extra, the cast assumes it holds a Contact.
		if (getIntent().getSerializableExtra("user") == null) {
			user = UserService.getLoginUser();
		} else {
			user = (Contact) getIntent().getSerializableExtra("user");
		}
		ImageLoaderConfig.getInstance(this).displayImage(user.getQrCodeImage(),ivQrCode);
		// Requests a redraw of the view right after the load has been started.
		ivQrCode.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPage();
	}

}
