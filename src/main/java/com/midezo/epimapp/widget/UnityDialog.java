/*
 * Configurable dialog: fluent setters store the title, hint, button labels and listeners in
 * fields, and onCreate applies them once the content view is built, so setters must be called
 * before the dialog is first shown. Button and fallback-panel clicks go to a DialogClickListener
 * built with this dialog, which is why those views and listeners are package-private. When
 * maxLineCount is nonzero the dialog watches its own edit box and trims input that exceeds that
 * many lines.
 */
package com.midezo.epimapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midezo.epimapp.R;

public class UnityDialog extends Dialog implements TextWatcher {
	private TextView titleView;
	private TextView hintView;
	EditText contentEdit;
	TextView cancelButton;
	TextView confirmButton;
	private LinearLayout handleLayout;
	LinearLayout cancelLayout;
	OnCancelListener cancelListener;
	OnConfirmListener confirmListener;
	
	private String title = null;
	private String hint = null;
	private SpannableString hintSpannable = null;
	private boolean editable = false;
	private String editHint = null;
	private String editText = null;
	private String cancelText = null;
	private String confirmText = null;
	private int minLines = 0;
	private int maxLines = 0;
	private int maxLineCount = 0;
	private int maxLength = 0;
	/**
	 * One listener shared by both buttons and the cancel panel; it is created with the dialog, so
	 * it exists before onCreate binds it.
	 */
	private View.OnClickListener clickListener = new DialogClickListener(this);

	public UnityDialog(Context context) {
		super(context);
	}
	
	public UnityDialog setTitleText(String title) {
		this.title = title;
		return this;
	}

	public UnityDialog setHintText(String hint) {
		this.hint = hint;
		return this;
	}

	public UnityDialog setCancelButton(String text, OnCancelListener listener) {
		this.cancelText = text;
		this.cancelListener = listener;
		return this;
	}
	
	public UnityDialog setConfirmButton(String text, OnConfirmListener listener) {
		this.confirmText = text;
		this.confirmListener = listener;
		return this;
	}
	
	/**
	 * Controls whether the Back key can dismiss the dialog.
	 */
	public UnityDialog setDismissible(boolean cancelable) {
		super.setCancelable(cancelable);
		return this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_uniuty_dialog);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		hintView = (TextView) findViewById(R.id.tv_hint);
		contentEdit = (EditText) findViewById(R.id.et_content);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		confirmButton = (TextView) findViewById(R.id.tv_confirm);
		handleLayout = (LinearLayout) findViewById(R.id.ll_handle);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		
		if (title != null) {
			titleView.setText(title);
		}
		if (hint != null) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(hint);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(hintSpannable);
			hintView.setMovementMethod(new LinkMovementMethod());
		}
		if (editable) {
			contentEdit.setVisibility(View.VISIBLE);
			contentEdit.setHint(editHint);
			contentEdit.setText(editText);
		} else {
			// In read-only mode the hint keeps at least three lines, so the dialog does not shrink
			// to a single row.
			hintView.setMinLines(3);
			hintView.setVisibility(View.VISIBLE);
		}
		if (cancelText != null) {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(clickListener);
		}
		if (confirmText != null) {
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText(confirmText);
			confirmButton.setOnClickListener(clickListener);
		}
		// With neither button label set, the button row is hidden and the standalone cancel panel
		// becomes the only clickable way out.
		if (cancelText == null && confirmText == null) {
			handleLayout.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.VISIBLE);
			cancelLayout.setOnClickListener(clickListener);
		}
		
		// Zero means unset for each limit below, so the EditText keeps its layout values.
		if (minLines != 0) {
			contentEdit.setMinLines(minLines);
		}
		if (maxLines != 0) {
			contentEdit.setMaxLines(maxLines);
		}
		if (maxLength != 0) {
			// Replaces any input filters set in the layout with just this length cap.
			contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
		}
		if (maxLineCount != 0) {
			// The dialog is its own TextWatcher; only onTextChanged does any work.
			contentEdit.addTextChangedListener(this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Drop the just-typed character once the text exceeds the allowed line count
		if (contentEdit.getLineCount() > maxLineCount) {
			String changedStr = s.toString();
			int selectIndex = contentEdit.getSelectionStart();
			// With a caret and no selection inside the text, remove the character before the
			// caret: "abXc" with the caret at 3 becomes "ab" + "c" = "abc". Otherwise the last
			// character is dropped.
			if (selectIndex == contentEdit.getSelectionEnd() && selectIndex < changedStr.length() && selectIndex >= 1) {
				changedStr = changedStr.substring(0, selectIndex-1) + changedStr.substring(selectIndex);
			} else {
				changedStr = changedStr.substring(0, s.length() - 1);
			}
			// setText calls this watcher again, so the check runs on the trimmed text too.
			contentEdit.setText(changedStr);
			// The caret moves to the end, even when the removed character was mid-text.
			contentEdit.setSelection(contentEdit.getText().length());
		} else {
			String currentStr = contentEdit.getText().toString();
		}		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	public interface OnCancelListener {
		public void cancel(UnityDialog dialog);
	}
	
	public interface OnConfirmListener {
		/**
		 * Receives the dialog so the handler can act on it, along with the input text.
		 */
		public void confirm(UnityDialog dialog, String inputText);
	}
}
