/*
 * Binds each Dcv017RowData to a row layout inflated from the given resource ID. It fills an icon,
 * a title and a remarks text, and fades rows marked disabled. Views handed back by the list are
 * reused, so every field is rewritten on each call.
 */
package jp.co.belnonex.ten.drecviewer.display.beans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.belnonex.ten.drecviewer.R;

public class Dcv017ModeListAdapter extends ArrayAdapter<Dcv017RowData> {

    /** リソースID */
    private int mResource;
    /** 画面表示データ */
    private List<Dcv017RowData> mItems;
    /** 他Layoutの呼び出し用 */
    private LayoutInflater mInflater;

    public Dcv017ModeListAdapter(Context context, int textViewResourceId, List<Dcv017RowData> objects) {
        super(context, textViewResourceId, objects);

        mResource = textViewResourceId;
        mItems = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // 受け取ったビューがnullなら新しくビューを生成
            view = mInflater.inflate(mResource, null);
        }

        // position indexes the same list that was handed to the ArrayAdapter superclass, so the
        // two stay in step.
        Dcv017RowData item = mItems.get(position);

        // アイコン
        ImageView iconView = (ImageView) view.findViewById(R.id.img_icon);
        iconView.setImageBitmap(item.getIcon());

        // タイトル
        TextView titleView = (TextView) view.findViewById(R.id.txt_title);
        titleView.setText(item.getTitle());

        // 備考
        TextView remarksView = (TextView) view.findViewById(R.id.txt_remarks);
        remarksView.setText(item.getRemarks());

        // 無効状態の場合、元の画像より淡く表示させる
        if(item.getEnabled()){
            view.setAlpha(1.0f);
        }else{
            view.setAlpha(0.5f);
        }

        return view;
    }

}
