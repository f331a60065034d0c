/*
 * List adapter for the drawer menu, whose only code hands the given menu views to ViewListAdapter.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import java.util.List;

/**
 * ドロワーメニューのリストアダプタ
 */
public final class DrawerMenuAdapter extends ViewListAdapter<DrawerMenuView> {

    /**
     * コンストラクタ
     *
     * @param items 表示するメニュー（位置がMenuTypeの値）
     */
    public DrawerMenuAdapter(List<DrawerMenuView> items) {
        super(items);
    }
}
