/*
 * Shows a non-cancelable password dialog with OK and Cancel buttons and sends the typed text back
 * to the target fragment. onCreateDialog inflates the layout, keeps the password field, and
 * registers this object for both button clicks and the field's focus changes. onClick wraps the
 * text in a Dcv000DialogExtraValue, stores it in an Intent under the value's own name, and calls
 * the target fragment's onActivityResult with the target request code and the pressed button. The
 * soft keyboard is shown while the field has focus and hidden when it loses focus.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv000DialogExtraValue;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;

public final class Dcv000DialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener, View.OnFocusChangeListener {

    public static final short REQUEST_CODE = 2048;

    private EditText txtPass = null;

    @Override
    public void onDestroy() {
        // Drops the field reference so the destroyed fragment no longer holds the dialog's view.
        txtPass = null;
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        Activity parent = getActivity();
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fragment_dcv000_dialog, null);
        txtPass = (EditText) v.findViewById(R.id.edittxt_dcv000_dialog_password);

        AlertDialog.Builder builder = DisplayUtils.buildAlertDialog(parent);
        builder.setPositiveButton(getText(R.string.str_ok), this);
        builder.setNegativeButton(getText(R.string.str_cancel), this);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        txtPass.setOnFocusChangeListener(this);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Dcv000DialogExtraValue ev = new Dcv000DialogExtraValue();
        // Making the field unfocusable takes focus away from it, which calls onFocusChange with
        // false and hides the keyboard before the dialog closes.
        txtPass.setFocusable(false);
        ev.setPassword(txtPass.getText().toString());
        dialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra(ev.getName(), ev);
        // The result code is the button id, DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        // The password is sent for both buttons, so the receiver must check the code before using
        // it.
        getTargetFragment().onActivityResult(getTargetRequestCode(), which, intent);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        } else {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}
