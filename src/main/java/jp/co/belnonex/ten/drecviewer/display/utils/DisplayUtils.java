/*
 * Static screen helpers: the drawer menu and its selection handling, dialog building, media
 * scanning, app-wide font replacement, day labels for timestamps, expandable-list indicator
 * placement, dp-to-pixel conversion and cache file deletion. A drawer choice arrives as an int, is
 * mapped to MenuType, and either moves to another activity through moveActivity or opens the
 * privacy policy URL in a browser.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv008Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv011Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv012Activity;
import jp.co.belnonex.ten.drecviewer.display.view.custom.DrawerMenuAdapter;
import jp.co.belnonex.ten.drecviewer.display.view.custom.DrawerMenuView;

public final class DisplayUtils
{
	/**
	 * コンストラクタ
	 */
	private DisplayUtils()
	{
	}

	/**
	 * ドロワーのリストアダプタを生成します。
	 * 
	 * @param activity {@link Activity}
	 * @return ドロワーのリストアダプタ
	 */
	public final static ListAdapter createDrawerListAdapter(Activity activity)
	{
		// Items are added in the order of the MenuType values 0 to 3.
		List<DrawerMenuView> itemList = new ArrayList<>();

		itemList.add(createDrawerMenuView(activity, R.drawable.icon_live_videos, R.string.action_live_view));
		itemList.add(createDrawerMenuView(activity, R.drawable.icon_settings, R.string.action_settings));
		itemList.add(createDrawerMenuView(activity, R.drawable.icon_instructions, R.string.action_instructions));
        itemList.add(createDrawerMenuView(activity, R.drawable.icon_privacy, R.string.action_privacy_policy));

        return new DrawerMenuAdapter(itemList);
	}

	private final static DrawerMenuView createDrawerMenuView(Activity activity, int imgResId, int titleResId)
	{
		DrawerMenuView menuView = new DrawerMenuView(activity);
		// -1 means no icon; the view then only gets its title.
		if (imgResId != -1)
		{
			menuView.setImageResource(imgResId);
		}
		menuView.setTitleText(titleResId);
		return menuView;
	}

	/**
	 * メニュー(ドロワー)選択時の処理を実行します。
	 * 
	 * @param <T> {@link AbstractActivity} を継承した型
	 * @param activity {@link AbstractActivity}
	 * @param menuType {@link MenuType} (int値)
	 * @param finishFlg activityを終了させたい場合に true
	 */
	public final static <T extends AbstractActivity> void execSelectMenu(
			AbstractActivity activity, int menuType, boolean finishFlg)
	{
		// Unknown ints map to NON and reach the default branch, which only logs.
		MenuType type = MenuType.getType(menuType, MenuType.NON);
		Class<? extends AbstractActivity> cl = null;

		switch (type)
		{
		case LIVE_VIEW:
			// When the current activity already is the target, cl stays null, so nothing moves and
			// nothing finishes.
			if (!(activity instanceof Dcv011Activity))
			{
				cl = Dcv011Activity.class;
			}
			break;
		case SETTINGS:
			if (!(activity instanceof Dcv008Activity))
			{
				cl = Dcv008Activity.class;
			}
			break;
		case INSTRUCTIONS:
			if (!(activity instanceof Dcv012Activity))
			{
				// The instructions screen opens on top; the calling activity is never finished for
				// it.
				finishFlg = false;
				cl = Dcv012Activity.class;
			}
			break;
		case PRIVACY_POLICY:
            String url = activity.getText(R.string.str_web_privacy_policy).toString();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A handler for the URL is looked up first; when none exists, or starting it throws
            // ActivityNotFoundException, the no-browser dialog is shown. cl stays null, so this
            // branch never finishes the activity.
            if (activity.getPackageManager().resolveActivity(
                    intent, PackageManager.MATCH_DEFAULT_ONLY) != null)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    activity.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    activity.showDialogNotDefaultBrowser();
                }
            }else {
                activity.showDialogNotDefaultBrowser();
            }
            break;
		default:
			// WARN
			Log.w(activity.getFragment().getTag(), "not implemented.");
			break;
		}

		if (cl != null)
		{
			activity.moveActivity(cl);

			if (finishFlg)
			{
				activity.finish();
			}
		}
	}

	public final static AlertDialog.Builder buildAlertDialog(Context context)
	{
		return new AlertDialog.Builder(context, Const.THEME_DIALOG);
	}

	/**
	 * {@link MediaScannerConnection} を使用してメディアファイルをスキャンし、
	 * ギャラリ等で読み込まれるようにします。
	 * 
	 * @param context
	 * @param scanCompletedListener
	 * @param path
	 */
	public final static void scanMediaFile(
			Context context,
			MediaScannerConnection.OnScanCompletedListener scanCompletedListener,
			String... path)
	{
		// A null MIME type array lets the scanner infer each type from the file extension.
		MediaScannerConnection.scanFile(context, path, null, scanCompletedListener);
	}

	public final static void setDefaultFont(Activity activity)
	{
		try
		{
			// File names come from SettingProperties and load from the assets font folder;
			// DEFAULT, SERIF and SANS_SERIF all get the default font. Any failure is logged and
			// the remaining replacements are skipped, leaving earlier ones in place.
			String defaultFontName = SettingProperties.getInstance().getString("font.default");
			String monospaceFontName = SettingProperties.getInstance().getString("font.monospace");
			Typeface typefaceDefault = Typeface.createFromAsset(activity.getAssets(), "font/" + defaultFontName);
			Typeface typefaceMonospace = Typeface.createFromAsset(activity.getAssets(), "font/" + monospaceFontName);
			replaceFont("DEFAULT", typefaceDefault);
			replaceFont("SERIF", typefaceDefault);
			replaceFont("SANS_SERIF", typefaceDefault);
			replaceFont("MONOSPACE", typefaceMonospace);
		} catch (Exception e) {
			Log.wtf(DisplayUtils.class.getSimpleName(), "failed to load custom font.", e);
		}
	}

	private final static void replaceFont(
			String fontName,
			Typeface typeface) throws Exception
	{
		// Overwrites a static Typeface field by reflection, so later uses of that constant in the
		// process get the new typeface; the null receiver works because the field is static.
		Field field = Typeface.class.getDeclaredField(fontName);
		field.setAccessible(true);
		field.set(null, typeface);
	}

	public final static String getStringDate(Context context, long time)
	{
		Resources res = context.getResources();

		// Today is tested before yesterday; anything older is formatted with the format_date
		// resource pattern in the DateTimeBuilder zone.
		long now  = DateTimeBuilder.getInstance().now().getTime();

		// 今日表記
		if (DateTimeBuilder.getInstance().isToday(now, time)) {
			return res.getString(R.string.str_today);
		}
		// 昨日表記
		if (DateTimeBuilder.getInstance().isYesterday(now, time)) {
			return res.getString(R.string.str_yesterday);
		}
		// それ以前は年/月/日表記
		return DateTimeBuilder.getInstance().format(res.getString(R.string.format_date), time);
	}

	public final static void setIndicatorBoundsRight(
			Context context,
			final ExpandableListView view,
			float sizeDp,
			float iconSizeDp)
	{
		// Bounds are measured from the right screen edge: width 1080 px, density 3, sizeDp 40 and
		// iconSizeDp 10 give 960 and 1050.
		int endX = context.getResources().getDisplayMetrics().widthPixels;
		int indicatorRight = endX - convDp2Px(context, sizeDp);
		int indicatorLeft = endX - convDp2Px(context, iconSizeDp);

		// From API 18 the relative start and end bounds are set, which follow the layout
		// direction.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			view.setIndicatorBounds(indicatorRight, indicatorLeft);
		}else {
			view.setIndicatorBoundsRelative(indicatorRight, indicatorLeft);
		}
	}

	public static int convDp2Px(Context context, float dpValue)
	{
		// Adding 0.5 before the int cast rounds positive values: 10 dp at density 2.625 gives
		// 26.25 + 0.5 = 26.75, cast to 26.
		return (int)(dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/* メニュー種別列挙型 */
	public enum MenuType
	{
		LIVE_VIEW(0),
		SETTINGS(1),
		INSTRUCTIONS(2),
        PRIVACY_POLICY(3),
		NON(99);

		private int value;

		private MenuType(int v)
		{
			this.value = v;
		}

		public int getValue()
		{
			return this.value;
		}

		/**
		 * Returns null for an unknown value.
		 */
		public static MenuType getType(int value)
		{
			return getType(value, null);
		}

		public static MenuType getType(int value, MenuType defaultValue)
		{
			for (MenuType type : values())
			{
				if (type.getValue() == value)
				{
					return type;
				}
			}

			return defaultValue;
		}
	}/* MenuType */

	/**
	 * Chache削除処理を実施する
	 *
	 * @param actiity
	 * @param fileName
	 * @return true：成功
	 *         false：失敗
	 */
	public static boolean removeChacheFile(AbstractActivity actiity, String fileName) {
		try {
			// The file is resolved under the app root path; false comes back when delete fails,
			// including a missing file, or when any exception is thrown.
			File objFile = new File(actiity.getAppRootPath(), fileName);
			return objFile.delete();
		} catch (Exception e) {
			return false;
		}
	}
}
