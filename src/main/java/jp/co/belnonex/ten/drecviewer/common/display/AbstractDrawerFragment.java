/*
 * Base fragment whose inflated layout root must be a DrawerLayout; once the activity exists it
 * builds a ListView from the subclass's adapter and adds it as an end-side drawer two thirds of
 * the usable screen width. Item taps go to the subclass first and then toggle the drawer, and
 * pushMenuInfo lets the host toggle it from a menu button.
 */
package jp.co.belnonex.ten.drecviewer.common.display;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 <Pre>
 ■内容概要
 　　・タイトルバーをメニューボタンでポップアップ表示させる基底画面クラス
 </Pre>
 **/

public abstract class AbstractDrawerFragment extends AbstractFragment implements OnItemClickListener {

	private DrawerLayout	drawerLayout = null;
	private ListView		drawerList = null;

	/**
	 * viewの初期化
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//画面を生成して、DrawerLayoutにキャストする
		drawerLayout = (DrawerLayout)super.onCreateView(inflater, container, savedInstanceState);
		// The cast throws ClassCastException if the layout's root view is not a DrawerLayout;
		// onActivityCreated needs this field set before it adds the list.
		return drawerLayout;
	}

	/**
	 *activity 作成後の処理
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//表示サイズを取得する
		Point displaySize = getDisplaySize();

		/////////////////////////
		//ポップアップメニューの描画
		/////////////////////////
		//引き出し領域のパラメーターを設定する
		DrawerLayout.LayoutParams param =
				new DrawerLayout.LayoutParams((displaySize.x/3)*2, DrawerLayout.LayoutParams.MATCH_PARENT,
						Gravity.END);

		//listviewのパラメーターを設定する
		drawerList = new ListView(getActivity());
		//背景色を設定する
		drawerList.setBackgroundColor(Color.rgb(88, 89, 91));
		//選択モードを単一選択にする
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		//区切り線を表示しない
		drawerList.setDivider(null);
		//アダプタを設定する
		drawerList.setAdapter(createDrawerListAdapter());
		//リスナを設定する
		drawerList.setOnItemClickListener(this);

		// Drawer width is (width/3)*2 with integer division first, e.g. 1080 px gives 720 and 1000
		// px gives 333*2 = 666.
		drawerLayout.addView(drawerList, param);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onSelectedItem(view, position, id);
		// After the subclass handles the tap, the same toggle as the menu button runs, which
		// closes the open drawer.
		pushMenuInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isDrawerOpen checks drawerLayout for null, so after destruction it reports closed rather
		// than failing.
		drawerLayout = null;
		drawerList = null;
	}

	/*
	 * view　に表示するlistviewのadapterを作成する
	 */
	protected abstract ListAdapter createDrawerListAdapter();

	/*
	 * view の子要素がタップされた時に呼び出し側に処理を委譲する
	 */
	protected abstract void onSelectedItem(View view, int position, long id);

	/**
	 * 親からのメニューボタンの押下時に呼び出される
	 */
	public final void pushMenuInfo() {
		// Needs onActivityCreated to have run, since drawerLayout and drawerList are only set up
		// there.
		if(isDrawerOpen() == false) {
			drawerLayout.openDrawer(drawerList);
		} else {
			drawerLayout.closeDrawer(drawerList);
		}
	}

	public final boolean isDrawerOpen() {
		//引き出しクラスがないときは開いてない
		if(null == drawerLayout) {
			return false;
		}
		return drawerLayout.isDrawerOpen(drawerList);
	}

}
