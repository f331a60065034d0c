package jp.co.belnonex.ten.drecviewer.display.view.custom;

import java.util.List;

/**
 * 共有先アプリ選択のリストアダプタ
 */
public final class ShareAppAdapter extends ViewListAdapter<ShareAppView> {

    /**
     * コンストラクタ
     *
     * @param items 表示する共有先アプリ（ダイアログの which の順）
     */
    public ShareAppAdapter(List<ShareAppView> items) {
        super(items);
    }
}
