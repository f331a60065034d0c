package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ドロワーメニューのリストアダプタ
 */
public final class DrawerMenuAdapter extends BaseAdapter {

    /** The prebuilt menu rows; the position is the MenuType value. */
    private final List<DrawerMenuView> items;

    /**
     * コンストラクタ
     *
     * @param items 表示するメニュー
     */
    public DrawerMenuAdapter(List<DrawerMenuView> items) {
        super();
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; the prebuilt view for the position is always returned.
        return items.get(position);
    }
}
