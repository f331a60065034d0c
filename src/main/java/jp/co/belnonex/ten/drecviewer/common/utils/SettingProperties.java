/*
 * Loads key-value settings from an asset file once into a shared Properties object and reads them
 * back as strings, lists, booleans and numbers. getInstance returns the single instance.
 * initialize must run before any getter, and later calls do nothing once the file has been loaded.
 * Every getter goes through getString, and the decimal ones parse through getDecimal before
 * narrowing.
 */
package jp.co.belnonex.ten.drecviewer.common.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Properties;

/**
 * setting.properties読み込みクラス。<br>
 *
 */
public final class SettingProperties
{
    /** Instance. */
    private static final SettingProperties INSTANCE = new SettingProperties();
    /** setting.propertiesファイル名. */
    public static final String FILE_NAME = "setting.properties";
    /** Properties. */
    private Properties props;

    private SettingProperties()
    {
    }

    /**
     * このクラスのインスタンスを取得する。<br>
     *
     * @return このクラスのインスタンス
     */
    public static final SettingProperties getInstance()
    {
        return INSTANCE;
    }

    /**
     * setting.propertiesを読み込む。<br>
     *
     * @param assets AssetManager
     */
    public final void initialize(AssetManager assets)
    {
        // A second call returns here once props exists, even if an earlier load left it empty or
        // partial.
        if (props != null)
        {
            return;
        }

        try
        {
            InputStream is = assets.open(FILE_NAME);
            try
            {
                props = new Properties();
                props.load(is);
            }
            finally
            {
                if (is != null)
                {
                    is.close();
                }
            }
        }
        catch (IOException e)
        {
            // If the asset cannot be opened, props stays null and every getter then fails with
            // NullPointerException.
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * 指定のプロパティー値を取得する。<br>
     *
     * @param key プロパティーキー
     * @return 指定のプロパティー値
     */
    public final String getString(String key)
    {
        // Returns null for a missing key.
        return props.getProperty(key);
    }

    /**
     * 指定のプロパティー値を「,」で区切り配列に変換する。<br>
     *
     * @param key プロパティーキー
     * @return 指定のプロパティー値を「,」で区切り配列に変換した結果
     */
    public final String[] getStringArray(String key)
    {
        String value = this.getString(key);
        if (!TextUtils.isEmpty(value))
        {
            // Splits on every comma without trimming, so "a, b" gives "a" and " b"; a missing or
            // empty value gives null, not an empty array.
            return TextUtils.split(value, ",");
        }
        return null;
    }

    /**
     * 指定のプロパティーbooleanを取得する。<br>
     *
     * @param key プロパティーキー
     * @return 指定のプロパティーboolean
     */
    public final boolean getBoolean(String key)
    {
        String value = this.getString(key);
        if ("0".equals(value))
        {
            return false;
        }
        else if ("1".equals(value))
        {
            return true;
        }
        else
        {
            // Apart from 0 and 1, only "true" in any letter case gives true; a missing key gives
            // false.
            return Boolean.valueOf(value);
        }
    }

    /**
     * 指定のプロパティーshort値を取得する。<br>
     *
     * @param key プロパティーキー
     * @return 指定のプロパティーshort値
     */
    public final short getShort(String key)
    {
        // Narrowing drops the fraction and keeps the low 16 bits, so "70000" gives 4464.
        return this.getDecimal(key).shortValue();
    }

    /**
     * 指定のプロパティーdouble値を取得する。<br>
     *
     * @param key プロパティーキー
     * @return 指定のプロパティーdouble値
     */
    public final double getDouble(String key)
    {
        return this.getDecimal(key).doubleValue();
    }

    /**
     * 指定のプロパティーlong値を取得する。<br>
     *
     * @param key プロパティーキー
     * @return 指定のプロパティーlong値
     */
    public final long getLong(String key)
    {
        return this.getDecimal(key).longValue();
    }

    /**
     * 指定のプロパティーinteger値を取得する。<br>
     *
     * @param key プロパティーキー
     * @return 指定のプロパティーinteger値
     */
    public final int getInteger(String key)
    {
        return this.getDecimal(key).intValue();
    }

    /**
     * 指定のプロパティーDecimal値を取得する。<br>
     *
     * @param key プロパティーキー
     * @return 指定のプロパティーDecimal値
     */
    public final BigDecimal getDecimal(String key)
    {
        // A missing key throws NullPointerException, and non-numeric text throws
        // NumberFormatException.
        return new BigDecimal(this.getString(key));
    }

    /**
     * 指定のプロパティーHex値を取得する。<br>
     *
     * @param key プロパティーキー
     * @return 指定のプロパティーHex値
     */
    public final int getHexInteger(String key)
    {
        // Parsed as a long and cut to 32 bits, so "FFFFFFFF" gives -1; a 0x prefix is rejected
        // with NumberFormatException.
        return Long.valueOf(this.getString(key), 16).intValue();
    }
}
