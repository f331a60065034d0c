/*
 * Common base for the app's fragments: it inflates the layout whose id getFragmentId returns,
 * calls initialize on every start, and tracks whether it is between onResume and onPause. Input
 * values are read by key from the fragment arguments and then from the host activity's intent.
 * Activity results reach it through onResult, which keeps the Intent only when the request code's
 * low 16 bits match the fragment id; getResultData then reads it back. It also computes the usable
 * screen size and copies a local file into shared media storage through MediaStore.
 */
package jp.co.belnonex.ten.drecviewer.common.display;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.drecviewer.common.beans.IExtraValue;
import jp.co.belnonex.ten.drecviewer.common.wifi.utils.CardFileIoUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.DateTimeBuilder;

/**
 * <Pre>
 * ■内容
 *   ・Fragmentを継承するアプリ共通規約を定義する親クラス
 * </Pre>
 */
public abstract class AbstractFragment extends Fragment {

	/**
	 * Instruct:  　 ms から sへ変換定数
	 */
	private static final long MILLIS = 1000L;
	/**
	 * Instruct: resultで渡されてきたデータの退避領域
	 */
	private Intent resultValue = null;
	/**
	 * Instruct: activity上で複数のfragmentがある場合、制御するのは
	 * 手動遷移によって、保持してるviewにonpause resumeが被る現象を回避
	 * するため、本フラグをもとに操作を処理を行うかどうかをハンドリングする
	 */
	private boolean isActiveFragment = false;

	/**
	 * 親activityへの参照保持用クラス
	 */
	private AbstractActivity activity = null;

	/**
	 * Because onStart is final, subclasses get initialize on each start, including returns from
	 * the background, so listener setup there must tolerate being repeated.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		//初期化処理
		initialize();
	}

	/**
	 *  <Pre>
	 *  処理概要:初期化処理
	 *  ※ viewのリスナーなどの登録を行う
	 *  </Pre>
	 */
	protected abstract void initialize();

	/**
	 *  <Pre>
	 *  処理概要:fragmentのIDを返す抽象処理
	 *  ※サブクラス側で実装
	 *  </Pre>
	 *  @return fragmentのID
	 */
	public abstract int getFragmentId();

	/**
	 *  <Pre>
	 *  処理概要:Backキーの実行
	 *  ※サブクラス側で実装
	 *  </Pre>
	 *  @param event キー入力のイベント
	 */
	public abstract boolean onKeyEventBack(KeyEvent event);


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws if the host is not an AbstractActivity; the reference is kept only to
		// forward activity results and is cleared in onDestroy.
		activity = (AbstractActivity) getActivity();
	}

	/**
	 *   <Pre>
	 *   処理概要:ResultForFragmentにおける
	 *            ActivityResultの受け取り  implement時はsuper.onResultを呼び出すこと
	 *   </Pre>
	 *   @param requestCode
	 *   @param resultCode
	 *   @param data
	 */
	public void onResult(int requestCode, int resultCode, Intent data){
		//下位16ビットで自身宛てのリクエストかを判定する
		if((short) getFragmentId() == (short) requestCode){
			// Only the low 16 bits are compared, e.g. id 0x7f0b0012 and request code 0x00010012
			// both become 0x0012 and match.
			this.resultValue = data;
		}
	}

	/**
	 * <Pre>
	 *  処理概要:自身に渡された引数の取得（実装クラスごとに実態を用意して返却して下さい。）
	 * 　※Bundleクラス保持のため,nullはありえる
	 * </Pre>
	 * @param key 引数に紐づいたキー
	 * @param type 挿入先のクラス型
	 * @return 挿入先のクラス
	 */
	public final  <T extends IExtraValue> T getExtraValue(String key, Class<T> type) {
		// Looks in this fragment's arguments first and falls back to the host activity's intent
		// only when the key is absent or null there; type.cast throws ClassCastException if the
		// stored object is of another type.
		Bundle args = getArguments();
		Serializable extraValue = null;
		if(null != args){
			extraValue = args.getSerializable(key);
		}
		if(null == extraValue){
			extraValue = getActivity().getIntent().getSerializableExtra(key);
		}
		return null == extraValue ? null : type.cast(extraValue);
	}

	/**
	 * <Pre>
	 *  処理概要:自身に渡された引数の削除
	 * 　(自身以外に渡された値は削除しないため)
	 * </Pre>
	 * @param key 引数に紐づいたキー
	 */
	public final void removeExtraValue(String key) {
		Bundle args = getArguments();
		//自身に紐づいた値の削除
		if(null != args){
			// Removes the key from both places getExtraValue reads, so a later lookup cannot fall
			// back to the intent copy.
			args.remove(key);
		}
		//親に渡された値の削除
		getActivity().getIntent().removeExtra(key);
	}

	/**
	 * <Pre>
	 *  処理概要:　Activityの戻り値をセットする
	 * </Pre>
	 * @param data
	 */
	public final void setResultData(IExtraValue data) {

		// 戻り値をセットするIntent
		Intent intent = new Intent();
		// The extra's key is data.getName(), so the receiver must pass that same name as resultKey
		// to getResultData.
		intent.putExtra(data.getName(), data);

		// 戻り値の設定
		getActivity().setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * <Pre>
	 *  処理概要:resultで渡されたデータを取得する
	 * 　※ExtraValueはclkstatic　として定義して下さい。
	 * </Pre>
	 * @param resultKey 取得するデータの要素文字列
	 * @return resultで渡されたデータ
	 */
	public final  <T extends IExtraValue> T getResultData(String resultKey, Class<T> type) {
		// result情報を取得(前画面から戻ったときのみ引数有り)
		Intent result = resultValue;
		// Returns null until onResult has stored a matching Intent, and again after
		// removeResultData or onDestroy.
		return null != result ? type.cast(result.getSerializableExtra(resultKey)) : null;
	}


	/**
	 * <Pre>
	 *  処理概要:resultで渡されたデータを削除する
	 * </Pre>
	 */
	public final void removeResultData() {
		resultValue = null;
	}

	/**
	 * <Pre>
	 *  処理概要:当該フラグメントが最前面にあるかどうかを返す
	 * 　重複するfragmentのハンドリングで利用する
	 * </Pre>
	 * @return 最前面にいる場合：true,　いない場合：false
	 */
	public final  boolean getIsActiveFragment() {
		return isActiveFragment;
	}

	/**
	 * <Pre>
	 *  実機の画面解像度を取得します。
	 *  ただし、実機のシステムで予約済みエリア(最下行のナビゲーター領域等)を除いたサイズを返却します。
	 * </Pre>
	 * @return 実際に利用可能な領域の解像度（ただし、判定上不要のため　dpi等の考慮はされていないサイズとなります。）
	 */
	public Point getDisplaySize() {
		//ディスプレイの取得
		WindowManager dispWindowMgr = getActivity().getWindowManager();
		// On API 30 and later the size is the window bounds minus navigation bar and cutout
		// insets, e.g. 1080x2400 bounds with a 126 px bottom bar and 80 px top cutout give
		// 1080x2194; older versions use the display's reported size.
		Point size = new Point();

		// API level 30以降の場合は getCurrentWindowMetrics()を使用する
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics metrics = dispWindowMgr.getCurrentWindowMetrics();
			WindowInsets insets = metrics.getWindowInsets();
			Insets barSize = insets.getInsetsIgnoringVisibility(//表示領域を除く領域のサイズを取得
					  // Nav バーの領域とノッチ領域が対象
					   WindowInsets.Type.navigationBars()
					  | WindowInsets.Type.displayCutout());
			int insetsWidth = barSize.right + barSize.left;//横幅の差分を取得
			int insetsHeight = barSize.top + barSize.bottom;//縦の差分を取得
			//表示可能領域のBoundsを取得
			Rect display = metrics.getBounds();

			size.x = display.width()  - insetsWidth;
			size.y = display.height() - insetsHeight;

		} else {
			//非推奨のバージョンなので、ここの警告は許容
			dispWindowMgr.getDefaultDisplay().getSize(size);
		}
		return size;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment id doubles as the layout resource inflated here and as the request-code key
		// in onResult.
		return inflater.inflate(getFragmentId(), container, false);
	}

	@Override
	public void onResume() {
		// The flag is set before super so code run from the base onResume already sees this
		// fragment as active.
		isActiveFragment = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		isActiveFragment = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		activity = null;
		resultValue = null;
		super.onDestroy();
	}

	/**
	 *   <Pre>
	 *   FragmentManagerの取得
	 *   </Pre>
	 *   @return FragmentManagerインスタンス
	 */
	public FragmentManager getFragmentMgr(){
		FragmentManager fragmentMgr = null;
		// Below Lollipop the manager that holds this fragment is returned; otherwise this
		// fragment's child manager, so callers get different scopes by API level.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			//非推奨のメソッドだが、api levelが下回っているためこのまま
			fragmentMgr = this.getFragmentManager();
		} else {
			fragmentMgr = this.getChildFragmentManager();
		}
		return fragmentMgr;
	}

	/**
	 *   <Pre>
	 *   処理概要:Activtyから派生したIntent委譲命令処理を受け取り
	 *            Activityに委譲します。
	 *   </Pre>
	 *   @see androidx.fragment.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 *   @param requestCode
	 *   @param resultCode
	 *   @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Forwarding happens only while activity is set, between onActivityCreated and onDestroy.
		super.onActivityResult(requestCode, resultCode, data);

		//nullによる判定を行う
		if(null != activity){
			//activityへの委譲
			activity.onFragmentResult(requestCode, resultCode, data);
		}
	}

	protected String getSaveDirectoryByMimeType(String mimeType){
		String saveDir = "";

		// Matching uses contains, checking image before video, e.g. "video/mp4" goes to Movies and
		// "text/plain" to Downloads.
		if(mimeType.contains("image")) {
			saveDir = Environment.DIRECTORY_PICTURES;
		} else if (mimeType.contains("video")) {
			saveDir = Environment.DIRECTORY_MOVIES;
		} else {
			saveDir = Environment.DIRECTORY_DOWNLOADS;
		}

		return saveDir;
	}

	protected Uri saveToContentResolver(String srcPath, String copyName, String mimeType){
		// コンテントリゾルバーからの外部ストレージの保存先を取得
		ContentResolver resolver = getActivity().getBaseContext().getContentResolver();
		String saveDir = getSaveDirectoryByMimeType(mimeType);
		Uri collection ;
		// The collection follows the same image, video, other order as the directory so the
		// relative path fits the chosen collection.
		if(mimeType.contains("image")) {
			collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if (mimeType.contains("video")) {
			collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else {
			collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
		}

		final String MEDIA_IS_PENDING = "is_pending";
		ContentValues values = new ContentValues();
		// DATE_ADDED is in seconds, so milliseconds are divided by 1000, e.g. 12,345 ms becomes
		// 12.
		values.put(MediaStore.MediaColumns.DATE_ADDED, DateTimeBuilder.getInstance().now().getTime()/MILLIS);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, copyName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, saveDir);
		values.put(MediaStore.MediaColumns.IS_PENDING, 1);// コピー完了まで保留状態で登録する
		// The row is created pending first, so other apps do not see the file while bytes are
		// still being written.
		Uri savePath = resolver.insert(collection,values);
		OutputStream os = null;
		InputStream is = null;
		// On IOException the pending row is deleted and null returned, so callers must treat null
		// as nothing saved.
		try {
			// 保存先を書き込み可能で対象リソースを取得
			os = resolver.openOutputStream(savePath);
			// コピー元を読み込みモードで取得
			is = new FileInputStream(srcPath);

			// 1MBのバッファを用いてコピーする
			CardFileIoUtils.copy(is, os, ByteBuffer.allocate(0x100000).array());
		} catch (IOException e) {
			//失敗した場合の考慮を行う
			e.printStackTrace();
			//先ほど仮登録したファイルを削除する
			resolver.delete(savePath, null, null);
			//作成できなかったものとする
			return null;
		} finally {
			// Each stream is closed in its own try so a failure closing the output does not skip
			// closing the input; close errors are ignored.
			try {
				if(null != os){
					os.close();
				}
			} catch (IOException e) {
			}
			try {
				if(null != is){
					is.close();
				}
			} catch (IOException e) {
			}
		}

		//読み込み可能にする
		values.clear();
		// Values are cleared first so the update changes only the pending flag, making the copied
		// file visible.
		values.put(MEDIA_IS_PENDING, 0);
		resolver.update(savePath, values, null, null);

		return savePath;
	}
}
