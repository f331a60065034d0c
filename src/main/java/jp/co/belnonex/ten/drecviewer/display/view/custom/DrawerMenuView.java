/*
 * Drawer menu entry that inflates an icon-and-title layout into itself from any of the four
 * standard View constructors, so it can be built in code or from XML. The two setters take
 * resource ids for the icon drawable and the title string.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.belnonex.ten.drecviewer.R;

public final class DrawerMenuView extends LinearLayout {

    private ImageView imgIcon = null;
    private TextView  txtTitle = null;

    public DrawerMenuView(Context context) {
        super(context);
        initialize(context);
    }

    public DrawerMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DrawerMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public DrawerMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Every constructor calls this, so imgIcon and txtTitle are set before either setter can run;
     * the inflated layout must contain img_icon and txt_title.
     */
    private void initialize(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ften_custom_drawer_menu_view, this);
        imgIcon = findViewById(R.id.img_icon);
        txtTitle = findViewById(R.id.txt_title);
    }

    public final void setImageResource(int res) {
        imgIcon.setImageResource(res);
    }

    /**
     * res is a string resource id, not the text itself.
     */
    public final void setTitleText(int res) {
        txtTitle.setText(res);
    }
}
