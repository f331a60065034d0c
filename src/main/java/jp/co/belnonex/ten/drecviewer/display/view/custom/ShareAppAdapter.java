package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 共有先アプリ選択のリストアダプタ
 */
public final class ShareAppAdapter extends BaseAdapter {

    /** The prebuilt rows, in the order of the dialog's "which" index. */
    private final List<ShareAppView> items;

    /**
     * コンストラクタ
     *
     * @param items 表示する共有先アプリ
     */
    public ShareAppAdapter(List<ShareAppView> items) {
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
