package jp.co.belnonex.ten.drecviewer.display.view.calendar;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * A {@link ViewFlipper} that survives the {@link IllegalArgumentException} some platform versions
 * throw from {@link ViewFlipper#onDetachedFromWindow()} (its receiver is already unregistered).
 */
public class FixableViewFlipper extends ViewFlipper {

    public FixableViewFlipper(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // The receiver was not registered; just make sure flipping stops.
            stopFlipping();
        }
    }
}
