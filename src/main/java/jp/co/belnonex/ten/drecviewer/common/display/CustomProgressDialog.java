package jp.co.belnonex.ten.drecviewer.common.display;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.belnonex.ten.drecviewer.R;

/**
 * <Pre>
 * ■内容
 * ・プログレスダイアログ
 * </Pre>
 */
public class CustomProgressDialog extends AlertDialog {

	/**
	 * Any style value other than STYLE_HORIZONTAL shows the spinner.
	 */
	public static final int STYLE_SPINNER = 0;
	public static final int STYLE_HORIZONTAL = 1;

	private View mRootView = null;
	private int mProgressStyle = STYLE_SPINNER;
	private CharSequence mMessage = null;
	private int mProgressMax = 0;
	private int mProgressValue = 0;

	/**
	 * <Pre>
	 * 処理概要:コンストラクタ
	 * </Pre>
	 * @param context コンテキスト
	 */
	public CustomProgressDialog(Context context) {
		super(context);
	}

	/**
	 * <Pre>
	 * 処理概要:コンストラクタ
	 * </Pre>
	 * @param context コンテキスト
	 * @param theme ダイアログのテーマ
	 */
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * <Pre>
	 * {@inheritDoc}
	 * </Pre>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//ダイアログのレイアウト
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflater.inflate(R.layout.dialog_progress, null);
		// Setters called before creation only store fields, and those values are replayed here
		// once the view exists. setView must come before super.onCreate so AlertDialog builds with
		// this view.
		setView(mRootView);
		setMessage(mMessage);
		setProgressStyle(mProgressStyle);
		setMax(mProgressMax);
		setProgress(mProgressValue);

		super.onCreate(savedInstanceState);
	}

	/**
	 * メッセージの設定
	 * <Pre>
	 * メッセージを設定する
	 * </Pre>
	 * @param message メッセージ
	 */
	@Override
	public void setMessage(CharSequence message) {

		mMessage = message;

		//テキストを変更
		if(mRootView != null && message != null) {
			TextView textMessage = (TextView)mRootView.findViewById(R.id.textMessage);
			textMessage.setText(message);
		}
	}

	/**
	 * プログレスの形状を設定
	 * <Pre>
	 * プログレスの形状を設定する
	 * </Pre>
	 * @param style 形状
	 */
	public void setProgressStyle(int style) {

		mProgressStyle = style;

		//スタイル変更
		if(mRootView != null) {
			if(style == STYLE_HORIZONTAL) {
				mRootView.findViewById(R.id.progressSpinner).setVisibility(View.GONE);
				mRootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			} else {
				mRootView.findViewById(R.id.progressSpinner).setVisibility(View.VISIBLE);
				mRootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * プログレスの最大値を設定
	 * <Pre>
	 * プログレスの最大値を設定する
	 * </Pre>
	 * @param max 最大値
	 */
	public void setMax(int max) {

		mProgressMax = max;

		//最大値設定
		if(mRootView != null) {
			// Max and progress apply only to the horizontal bar; the spinner ignores them.
			ProgressBar bar = (ProgressBar)mRootView.findViewById(R.id.progressBar);
			bar.setMax(max);
		}
	}

	/**
	 * プログレスの進捗状況を設定
	 * <Pre>
	 * プログレスの進捗状況を設定する
	 * </Pre>
	 * @param progress 進捗状況
	 */
	public void setProgress(int progress) {

		mProgressValue = progress;

		//進捗設定
		if(mRootView != null) {
			ProgressBar bar = (ProgressBar)mRootView.findViewById(R.id.progressBar);
			bar.setProgress(progress);
		}
	}

}
