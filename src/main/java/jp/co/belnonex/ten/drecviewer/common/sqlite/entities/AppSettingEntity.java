package jp.co.belnonex.ten.drecviewer.common.sqlite.entities;

import jp.co.belnonex.ten.drecviewer.common.sqlite.ISQLiteEntity;

/**
 * アプリケーション設定エンティティ.<br>
 *
 */
public final class AppSettingEntity implements ISQLiteEntity
{
    /** アプリID. */
    public static final int APP_ID = 101;

    /** アプリID. */
    private Integer appId = APP_ID;
    /** パスワード. */
    private String password = null;
    /** タイムゾーン. */
    private String timezone = null;
    /** DSTを使用. */
    private Boolean useDST = null;
    /** 速度の単位. */
    private Integer speedUnit = null;
    /** ドラレコ 一覧取得 日付. */
    private Long requestListDatetime = null;
    /** ヘルプ画面を非表示にする. */
    private Boolean undispHowTo = null;
    /** ライセンスを非表示. */
    private Boolean undispLicense = null;
    /** 家族通知. */
    private Boolean familyNotice = null;
    /** 家族通知：送信先SMS電話番号. */
    private String familyNoticeSmsTelNo = null;
    /** 家族通知：メッセージ. */
    private String familyNoticeMessage = null;
    /** Google Account Credential名. */
    private String googleAccountCredentialName = null;

    /**
     * アプリIDを取得する。<br>
     *
     * @return アプリID.
     */
    public Integer getAppId()
    {
        // Starts as APP_ID instead of null, so a new entity already carries the application ID.
        // Every other field starts as null until it is set.
        return appId;
    }

    /**
     * アプリIDを設定する。<br>
     *
     * @param appId アプリID.
     */
    public void setAppId(final Integer appId)
    {
        // Accepts null, which clears the default ID set at construction.
        this.appId = appId;
    }

    /**
     * パスワードを取得する。<br>
     *
     * @return パスワード.
     */
    public String getPassword()
    {
        // Returns null until a value is set. The same holds for every getter in this class.
        return password;
    }

    /**
     * パスワードを設定する。<br>
     *
     * @param password パスワード.
     */
    public void setPassword(final String password)
    {
        this.password = password;
    }

    /**
     * タイムゾーンを取得する。<br>
     *
     * @return タイムゾーン.
     */
    public String getTimezone()
    {
        return timezone;
    }

    /**
     * タイムゾーンを設定する。<br>
     *
     * @param timezone タイムゾーン.
     */
    public void setTimezone(final String timezone)
    {
        this.timezone = timezone;
    }

    /**
     * DSTを使用するを取得する。<br>
     *
     * @return DSTを使用する.
     */
    public Boolean getUseDST()
    {
        // Returns a Boolean rather than a boolean, so an unset value comes back as null. Unboxing
        // it straight into a boolean throws NullPointerException.
        return useDST;
    }

    /**
     * DSTを使用するを設定する。<br>
     *
     * @param useDST DSTを使用する.
     */
    public void setUseDST(final Boolean useDST)
    {
        this.useDST = useDST;
    }

    /**
     * 速度の単位を取得する。<br>
     *
     * @return 速度の単位.
     */
    public Integer getSpeedUnit()
    {
        // Unboxing a null Integer into an int throws NullPointerException, so check for null
        // first.
        return speedUnit;
    }

    /**
     * 速度の単位を設定する。<br>
     *
     * @param speedUnit 速度の単位.
     */
    public void setSpeedUnit(final Integer speedUnit)
    {
        this.speedUnit = speedUnit;
    }

    /**
     * ドラレコ 一覧取得 日付を取得する。<br>
     *
     * @return ドラレコ 一覧取得 日付.
     */
    public Long getRequestListDatetime()
    {
        // Null until set. Unboxing it straight into a long throws NullPointerException.
        return requestListDatetime;
    }

    /**
     * ドラレコ 一覧取得 日付を設定する。<br>
     *
     * @param requestListDatetime ドラレコ 一覧取得 日付.
     */
    public void setRequestListDatetime(final Long requestListDatetime)
    {
        this.requestListDatetime = requestListDatetime;
    }

    /**
     * ヘルプ画面を非表示にするを取得する。<br>
     *
     * @return ヘルプ画面を非表示にする.
     */
    public Boolean getUndispHowTo()
    {
        return undispHowTo;
    }

    /**
     * ヘルプ画面を非表示にするを設定する。<br>
     *
     * @param undispHowTo ヘルプ画面を非表示にする.
     */
    public void setUndispHowTo(final Boolean undispHowTo)
    {
        this.undispHowTo = undispHowTo;
    }

    /**
     * ライセンスを非表示を取得する。<br>
     *
     * @return ライセンスを非表示.
     */
    public Boolean getUndispLicense()
    {
        return undispLicense;
    }

    /**
     * ライセンスを非表示を設定する。<br>
     *
     * @param undispLicense ライセンスを非表示.
     */
    public void setUndispLicense(final Boolean undispLicense)
    {
        this.undispLicense = undispLicense;
    }

    /**
     * 家族通知を取得する。<br>
     *
     * @return 家族通知.
     */
    public Boolean getFamilyNotice()
    {
        return familyNotice;
    }

    /**
     * 家族通知を設定する。<br>
     *
     * @param familyNotice 家族通知.
     */
    public void setFamilyNotice(final Boolean familyNotice)
    {
        this.familyNotice = familyNotice;
    }

    /**
     * 家族通知：送信先SMS電話番号を取得する。<br>
     *
     * @return 家族通知：送信先SMS電話番号.
     */
    public String getFamilyNoticeSmsTelNo()
    {
        // Kept as a String, so leading zeros or a leading plus sign in the number are preserved as
        // given.
        return familyNoticeSmsTelNo;
    }

    /**
     * 家族通知：送信先SMS電話番号を設定する。<br>
     *
     * @param familyNoticeSmsTelNo 家族通知：送信先SMS電話番号.
     */
    public void setFamilyNoticeSmsTelNo(final String familyNoticeSmsTelNo)
    {
        this.familyNoticeSmsTelNo = familyNoticeSmsTelNo;
    }

    /**
     * 家族通知：メッセージを取得する。<br>
     *
     * @return 家族通知：メッセージ.
     */
    public String getFamilyNoticeMessage()
    {
        return familyNoticeMessage;
    }

    /**
     * 家族通知：メッセージを設定する。<br>
     *
     * @param familyNoticeMessage 家族通知：メッセージ.
     */
    public void setFamilyNoticeMessage(final String familyNoticeMessage)
    {
        this.familyNoticeMessage = familyNoticeMessage;
    }

    /**
     * Google Account Credential名を取得する。<br>
     *
     * @return Google Account Credential名.
     */
    public String getGoogleAccountCredentialName()
    {
        return googleAccountCredentialName;
    }

    /**
     * Google Account Credential名を設定する。<br>
     *
     * @param googleAccountCredentialName Google Account Credential名.
     */
    public void setGoogleAccountCredentialName(final String googleAccountCredentialName)
    {
        this.googleAccountCredentialName = googleAccountCredentialName;
    }
}
