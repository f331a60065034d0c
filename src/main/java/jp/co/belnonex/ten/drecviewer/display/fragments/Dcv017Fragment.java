/*
 * Shows the main menu as a ListView with two rows, family notification and drive-recorder
 * playback. Tapping an enabled row stores the chosen mode in the Globals application object, opens
 * the matching activity and finishes this one. setEnableFamilyMode greys the family row out, but
 * it acts only once initialize has built the rows.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.utils.CommonUtils;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv018Activity;
import jp.co.belnonex.ten.drecviewer.display.beans.Dcv017ModeListAdapter;
import jp.co.belnonex.ten.drecviewer.display.beans.Dcv017RowData;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;

/**
 * DCV017：メインメニュー画面クラス
 */
public final class Dcv017Fragment extends AbstractFragment implements View.OnClickListener {

    /**
     * アクティビティ
     */
    private AbstractActivity activity = null;

    /**
     * モード選択リスト
     */
    private ListView lvMode = null;

    /**
     * 家族への通知行
     */
    private Dcv017RowData rowDataFamily = null;

    /**
     * ドライブレコーダー再生・報告行
     */
    private Dcv017RowData rowDataPlayback = null;

    /**
     * 家族への通知行の活性状態
     */
    private boolean enableFamilyMode = true;

    /**
     * {@inheritDoc}
     *
     * @see jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment#initialize()
     */
    @Override
    protected void initialize() {

        // A non-null activity means the list is already built; onDestroy clears it so a later call
        // can rebuild.
        if (activity != null) {
            // 再作成時は何もしない
            return;
        }

        // 親アクティビティを設定する
        activity = (AbstractActivity)getActivity();

        // アクティビティのタイトルを設定する
        activity.setTitle(activity.getResources().getString(R.string.title_activity_dcv017));

        // 画面フィールドを設定する
        lvMode = (ListView)getActivity().findViewById(R.id.mode_listview);

        /* 初期処理を実行する */
        // コレクションを作成する
        List<Dcv017RowData> rowDataList = new ArrayList<Dcv017RowData>();

        // 家族への通知行を追加する
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact_mail_pink_192px);
        String contentName = getResources().getString(R.string.dcv017_menu_family_notice_mode);
        String contentText = getResources().getString(R.string.dcv017_menu_family_notice_mode_rmk);
        // The family row's enabled state is the value last stored through setEnableFamilyMode, or
        // true if none was stored.
        rowDataFamily = new Dcv017RowData(bitmap, contentName, contentText);
        rowDataFamily.setEnabled(enableFamilyMode);
        rowDataList.add(rowDataFamily);

        // ドライブレコーダー再生・報告行を追加する
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_library_blue_192px);
        contentName = getResources().getString(R.string.dcv017_menu_playback_mode);
        contentText = getResources().getString(R.string.dcv017_menu_playback_mode_rmk);
        rowDataPlayback = new Dcv017RowData(bitmap, contentName, contentText);
        // The playback row keeps the enabled state Dcv017RowData starts with; nothing here changes
        // it.
        rowDataList.add(rowDataPlayback);

        // リストにアダプタを設定する
        int rid = R.layout.ften_custom_dcv017_row_mode;
        // Both rows are kept in fields so the click handler can identify the tapped row by
        // reference rather than by position.
        Dcv017ModeListAdapter adapter = new Dcv017ModeListAdapter(activity, rid, rowDataList);
        lvMode.setAdapter(adapter);
        lvMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps reach the mode change only when CommonUtils.isClickEvent returns true.
                if (CommonUtils.isClickEvent()) {
                    onItemClickMode(parent, view, position, id);
                }
            }
        });
    }

    /**
     * 動作モード押下処理
     *
     * @param parent
     *            リスト
     * @param view
     *            表示部品
     * @param position
     *            位置
     * @param id
     *            行ID
     */
    private void onItemClickMode(AdapterView<?> parent, View view, int position, long id) {

        // タップされた行を取得する
        Dcv017RowData rowData = (Dcv017RowData) lvMode.getItemAtPosition(position);

        // A disabled row matches neither branch, so tapping the greyed family row does nothing.
        if (rowData == rowDataFamily && rowData.getEnabled()) {
            // 家族への通知行（モード：家族通知モードに変更する）
            // 家族通知モードに設定する
            ((Globals) activity.getApplication()).setMode(Globals.AppMode.FAMILY_NOTICE_MODE);

            // 家族通知アクティビティに遷移する
            activity.moveActivity(Dcv018Activity.class);

            // 動作モード画面を終了する
            activity.finish();
        } else if (rowData == rowDataPlayback && rowData.getEnabled()) {
            // ドライブレコーダー再生・報告行（モード：再生・報告モードに変更する）
            // 再生・報告モードに設定する
            ((Globals) activity.getApplication()).setMode(Globals.AppMode.PLAYBACK_REPORT_MODE);

            // BluetoothConnect実行を行う
            activity.moveActivity(Dcv000Activity.class);
            // The playback path opens Dcv000Activity, then calls startConnect(false) on this
            // activity before finishing it.
            activity.startConnect(false);
            activity.finish();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // オブジェクト領域を解放する
        rowDataFamily = null;
        rowDataPlayback = null;
        // After this, setEnableFamilyMode sees rowDataFamily as null and returns, and initialize
        // can rebuild.
        activity = null;

        super.onDestroy();
    }

    /**
     * 家族への通知行の活性・非活性を設定する
     *
     * @param value
     *            家族への通知行の活性・非活性
     */
    public void setEnableFamilyMode(boolean value) {
        // 画面が初期化されていない場合は何もしない
        if (rowDataFamily == null) {
            // A call before initialize returns without storing the value, so the row is later
            // built with the earlier enableFamilyMode.
            return;
        }

        // 家族への通知行の活性・非活性を設定する
        enableFamilyMode = value;
        // notifyDataSetChanged makes the ListView redraw its rows so the new state shows at once.
        rowDataFamily.setEnabled(enableFamilyMode);

        // リストを再描画する
        ((Dcv017ModeListAdapter)lvMode.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // 処理なし
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        // 処理なし
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @see jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment#getFragmentId()
     */
    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv017;
    }
}
