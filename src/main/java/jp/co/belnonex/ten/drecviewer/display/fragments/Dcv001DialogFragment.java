/*
 * Non-cancelable confirmation dialog with a title, a message, OK and Cancel that passes the
 * pressed button to the target fragment's onActivityResult with no data. getInstance hands every
 * caller the same fragment object, created when the class loads.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;

public final class Dcv001DialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {

    public static final short REQUEST_CODE = 3855;

    private static final Dcv001DialogFragment INSTANCE = new Dcv001DialogFragment();

    /**
     * Because the instance is shared, onClick reports to whatever target fragment and request code
     * were last set on this one object.
     */
    public static final Dcv001DialogFragment getInstance() {
        return INSTANCE;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        AlertDialog.Builder builder = DisplayUtils.buildAlertDialog(getActivity());
        builder.setTitle(R.string.dcv001_rmk_001);
        builder.setMessage(R.string.dcv001_rmk_002);
        builder.setPositiveButton(getText(R.string.str_ok), this);
        builder.setNegativeButton(getText(R.string.str_cancel), this);
        AlertDialog dialog;
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result code is the button id, BUTTON_POSITIVE or BUTTON_NEGATIVE, and the Intent is
        // null, so the receiver must not read extras from it.
        getTargetFragment().onActivityResult(getTargetRequestCode(), which, null);
        dialog.dismiss();
    }

}
