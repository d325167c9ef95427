/*
 * Sends clicks inside a UnityDialog to its listeners: the cancel button or cancel area go to the
 * cancel listener, or dismiss the dialog when no listener is set, and the confirm button passes
 * the edit box text to the confirm listener.
 */
package com.midezo.epimapp.widget;

import android.view.View;

class DialogClickListener implements View.OnClickListener {
    final UnityDialog dialog;

    DialogClickListener(UnityDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == this.dialog.cancelButton || v == this.dialog.cancelLayout) {
            if (this.dialog.cancelListener == null) {
                this.dialog.dismiss();
            } else {
                this.dialog.cancelListener.cancel(this.dialog);
            }
        } else if (v == this.dialog.confirmButton
                && this.dialog.confirmListener != null) {
            this.dialog.confirmListener.confirm(this.dialog, this.dialog.contentEdit.getText().toString());
        }
    }
}
