package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over prebuilt row views: the row at a position is the view at that index.
 *
 * @param <V> the row view
 */
abstract class ViewListAdapter<V extends View> extends BaseAdapter {

    private final List<V> items;

    ViewListAdapter(List<V> items) {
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
