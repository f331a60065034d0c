/*
 * Persists app-wide settings as one row of the APP_SETTING table, always addressed by app_id 101.
 * Static methods supply the create and drop statements. createContentValues and createResultEntity
 * convert between AppSettingEntity and the row's columns for the inherited AbstractSQLiteDao
 * operations. Each public update method builds a fresh entity with only the fields it changes set,
 * and passes it with the shared app_id filter. createContentValues then puts only those non-null
 * fields into the values. select and delete use the same filter.
 */
package jp.co.belnonex.ten.drecviewer.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import jp.co.belnonex.ten.drecviewer.common.sqlite.AbstractSQLiteDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.AppSettingEntity;

public final class AppSettingDao extends AbstractSQLiteDao<AppSettingEntity>{
    private static final String TABLE_NAME = "APP_SETTING";

    /**
     * Has no if exists clause, so running it when the table is absent raises an SQLite error.
     */
    private static final String DROP_TABLE =
            "drop table " + TABLE_NAME + ";";

    /**
     * Parameterized filter shared by every query, update and delete here; the single ? is bound to
     * the one value in WHERE_COND.
     */
    private static final String WHERE = "app_id" + " = ?";

    /**
     * Binds the filter to the text 101, so each call in this class reads or writes only the row
     * whose app_id is 101.
     */
    private static final String[] WHERE_COND = {String.valueOf(101)};

    public AppSettingDao(Context context) {
        super(context);
    }

    /**
     * Builds the CREATE TABLE statement. app_id is the integer primary key, so at most one row can
     * carry id 101. The flag columns are filled with the text true or false by
     * createContentValues, even where they are declared integer.
     */
    public final static String getSqlCreateTable() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append(TABLE_NAME);
        sql.append('(');
        sql.append("app_id").append(" integer primary key").append(',');
        sql.append("password").append(" text").append(',');
        sql.append("timezone").append(" text").append(',');
        sql.append("use_dst").append(" integer").append(',');
        sql.append("speed_unit").append(" integer").append(',');
        sql.append("req_list_datetime").append(" integer").append(',');
        sql.append("undisp_how_to").append(" text").append(',');
        sql.append("undisp_license").append(" text").append(',');
        sql.append("family_notice").append(" integer").append(',');
        sql.append("family_notice_sms_tel_no").append(" text").append(',');
        sql.append("family_notice_message").append(" text").append(',');
        sql.append("google_account_credential_name").append(" text").append(')');
        return sql.toString();
    }

    public final static String getSqlDropTable() {
        return DROP_TABLE;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected ContentValues createContentValues(AppSettingEntity row) {
        final ContentValues values = new ContentValues();
        if (row .getAppId() != null) {
            values.put("app_id", row.getAppId().toString());
        }
        if (row.getPassword() != null) {
            values.put("password", row.getPassword());
        }
        if (row .getTimezone() != null) {
            values.put("timezone", row.getTimezone());
        }
        if (row.getUseDST() != null) {
            values.put("use_dst", row.getUseDST().toString());
        }
        if (row.getSpeedUnit() != null) {
            values.put("speed_unit", row.getSpeedUnit().toString());
        }
        if (row.getRequestListDatetime() != null) {
            values.put("req_list_datetime", row.getRequestListDatetime().toString());
        }
        if (row.getUndispHowTo() != null) {
            values.put("undisp_how_to", row.getUndispHowTo().toString());
        }
        if (row.getUndispLicense() != null) {
            values.put("undisp_license", row.getUndispLicense().toString());
        }
        if (row.getFamilyNotice() != null) {
            values.put("family_notice", row.getFamilyNotice().toString());
        }
        if (row.getFamilyNoticeSmsTelNo() != null) {
            values.put("family_notice_sms_tel_no", row.getFamilyNoticeSmsTelNo());
        }
        if (row.getFamilyNoticeMessage() != null) {
            values.put("family_notice_message", row.getFamilyNoticeMessage());
        }
        if (row.getGoogleAccountCredentialName() != null) {
            values.put("google_account_credential_name", row.getGoogleAccountCredentialName());
        }
        return values;
    }

    @Override
    protected AppSettingEntity createResultEntity(Cursor cursor) {
        AppSettingEntity r = new AppSettingEntity();
        r.setAppId(cursor.getInt(cursor.getColumnIndex("app_id")));
        r.setPassword(cursor.getString(cursor.getColumnIndex("password")));
        r.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
        r.setUseDST(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("use_dst"))));
        r.setSpeedUnit(cursor.getInt(cursor.getColumnIndex("speed_unit")));
        r.setRequestListDatetime(cursor.getLong(cursor.getColumnIndex("req_list_datetime")));
        r.setUndispHowTo(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("undisp_how_to"))));
        r.setUndispLicense(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("undisp_license"))));
        r.setFamilyNotice(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("family_notice"))));
        r.setFamilyNoticeSmsTelNo(cursor.getString(cursor.getColumnIndex("family_notice_sms_tel_no")));
        r.setFamilyNoticeMessage(cursor.getString(cursor.getColumnIndex("family_notice_message")));
        r.setGoogleAccountCredentialName(cursor.getString(cursor.getColumnIndex("google_account_credential_name")));
        return r;
    }

    /*
     * queryを実装
     */
    public final long updateSpeedUnit(int speedUnit){
        AppSettingEntity speedUnitEntity = new AppSettingEntity();
        speedUnitEntity.setSpeedUnit(speedUnit);
        return super.update(speedUnitEntity, WHERE, WHERE_COND);
    }

    /**
     * Same single-field pattern; a null password leaves the entity empty, so createContentValues
     * produces no columns at all.
     */
    public final long updatePassword(String password){
        AppSettingEntity passwordEntity = new AppSettingEntity();
        passwordEntity.setPassword(password);
        return super.update(passwordEntity, WHERE, WHERE_COND);
    }

    public final long updateReqListDatetime(long reqListDatetime){
        AppSettingEntity entity = new AppSettingEntity();
        entity.setRequestListDatetime(reqListDatetime);
        return super.update(entity, WHERE, WHERE_COND);
    }

    /**
     * Timezone and DST flag are written together. The primitive flag is boxed, so it is always
     * non-null and always written, while a null timezone is skipped.
     */
    public final long updateTimezone(String timezone, boolean isUseDST){
        AppSettingEntity entity = new AppSettingEntity();
        entity.setTimezone(timezone);
        entity.setUseDST(isUseDST);
        return super.update(entity, WHERE, WHERE_COND);
    }

    /**
     * The argument is stored unchanged in undisp_how_to, with no inversion despite the method
     * name; the same holds for updateDispLicense.
     */
    public final long updateDispHowTo(boolean undispHowTo){
        AppSettingEntity entity = new AppSettingEntity();
        entity.setUndispHowTo(undispHowTo);
        return super.update(entity, WHERE, WHERE_COND);
    }

    public final long updateDispLicense(boolean undispLicense){
        AppSettingEntity entity = new AppSettingEntity();
        entity.setUndispLicense(undispLicense);
        return super.update(entity, WHERE, WHERE_COND);
    }

    /**
     * The flag is always set, so family_notice is always written. Even when the flag is true, a
     * null phone number or message is dropped by createContentValues.
     */
    public final long updateFamilyNotice(boolean familyNotice, String smsTelNo, String message){
        AppSettingEntity entity = new AppSettingEntity();
        entity.setFamilyNotice(familyNotice);
        // noticeがfalse = OFFの場合は数値のみ更新する
        if(familyNotice) {
            entity.setFamilyNoticeSmsTelNo(smsTelNo);
            entity.setFamilyNoticeMessage(message);
        }
        return super.update(entity, WHERE, WHERE_COND);
    }

    public final long updateGoogleAccountCredentialName(String credentialName){
        AppSettingEntity entity = new AppSettingEntity();
        entity.setGoogleAccountCredentialName(credentialName);
        return super.update(entity, WHERE, WHERE_COND);
    }

    /**
     * Callers must handle null, which is returned when the inherited select finds no app_id 101
     * row. Because app_id is the primary key, the list holds at most one entry, so index 0 is that
     * row.
     */
    public final AppSettingEntity select(){
        List<AppSettingEntity> selectedList = super.select(WHERE, WHERE_COND);
        if(selectedList.size() == 0){
            return null;
        }
        return selectedList.get(0);
    }

    /**
     * Removes the app_id 101 row through the inherited delete and returns its result; a later
     * select then returns null.
     */
    public final long delete(){
        return super.delete(WHERE, WHERE_COND);
    }
}
