/*
 * Shows one shared, non-cancelable alert whose single positive button reports back to the fragment
 * set as its target, passing the pressed button as the result code.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;

public class Dcv022DialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static final short REQUEST_CODE = 0xF0E;
    private static final Dcv022DialogFragment INSTANCE = new Dcv022DialogFragment();

    public static final Dcv022DialogFragment getInstance() {
        return INSTANCE;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Without cancel, back presses and outside taps cannot close it, so the positive button is
        // the only way out.
        this.setCancelable(false);
        final AlertDialog.Builder builder = DisplayUtils.buildAlertDialog(getActivity());
        builder.setMessage(R.string.dcv022_rmk_001);
        builder.setPositiveButton(getText(R.string.dcv022_rmk_002), this);
        return builder.create();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    	// A target fragment must be set before showing; which is DialogInterface.BUTTON_POSITIVE
    	// here, and no data intent is passed.
    	final Fragment fragment = getTargetFragment();
    	fragment.onActivityResult(getTargetRequestCode(), which, null);
        dialog.dismiss();
    }
}
