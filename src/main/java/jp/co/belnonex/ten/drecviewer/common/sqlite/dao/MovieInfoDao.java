/*
 * Maps MovieInfoEntity objects to rows of the MOVIE_INFO table, which holds per-entry event
 * fields, picture names, and movie and thumbnail file paths, plus a second set of name and paths.
 * Static methods give the create and drop statements. createContentValues and createResultEntity
 * convert in each direction for the inherited AbstractSQLiteDao operations. The class defines no
 * query methods of its own.
 */
package jp.co.belnonex.ten.drecviewer.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.belnonex.ten.drecviewer.common.sqlite.AbstractSQLiteDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.MovieInfoEntity;

public class MovieInfoDao extends AbstractSQLiteDao<MovieInfoEntity> {
    private static final String TABLE_NAME = "MOVIE_INFO";

    /**
     * Has no if exists clause, so running it when the table is absent raises an SQLite error.
     */
    private static final String DROP_TABLE =
            "drop table " + TABLE_NAME + ";";

    public MovieInfoDao(Context context) {
        super(context);
    }

    /**
     * Builds the CREATE TABLE statement. The composite key over list_type and row_id lets a row_id
     * repeat once per list type: (1, 5) and (2, 5) can coexist, but a second (1, 5) is rejected.
     * The final ')' closes the column list after the key clause has closed its own.
     */
    public final static String getSqlCreateTable() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append(TABLE_NAME);
        sql.append('(');
        sql.append("list_type").append(" integer").append(',');
        sql.append("row_id").append(" integer").append(',');
        sql.append("event_type").append(" integer").append(',');
        sql.append("detect_date").append(" integer").append(',');
        sql.append("trigger_type").append(" integer").append(',');
        sql.append("picture_id").append(" integer").append(',');
        sql.append("picture_name").append(" text").append(',');
        sql.append("file_path_movie").append(" text").append(',');
        sql.append("file_path_thumb").append(" text").append(',');
        sql.append("picture_name_2").append(" text").append(',');
        sql.append("file_path_movie_2").append(" text").append(',');
        sql.append("file_path_thumb_2").append(" text").append(',');
        sql.append("event_timestamp").append(" integer").append(',');
        sql.append("frame_no").append(" integer").append(',');
        sql.append("file_index").append(" integer").append(',');
        sql.append("primary key (")
                .append("list_type")
                .append(", ")
                .append("row_id")
                .append(')');
        sql.append(')');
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
    protected MovieInfoEntity createResultEntity(Cursor cursor) {
        MovieInfoEntity result = new MovieInfoEntity();
        result.setListType((byte)cursor.getInt(cursor.getColumnIndex("list_type")));
        result.setRowId(cursor.getInt(cursor.getColumnIndex("row_id")));
        result.setEventType((byte)cursor.getInt(cursor.getColumnIndex("event_type")));
        result.setDetectDate(cursor.getLong(cursor.getColumnIndex("detect_date")));
        result.setTriggerType((byte)cursor.getInt(cursor.getColumnIndex("trigger_type")));
        result.setPictureId((byte)cursor.getInt(cursor.getColumnIndex("picture_id")));
        result.setPictureName(cursor.getString(cursor.getColumnIndex("picture_name")));
        result.setFilePathMovie(cursor.getString(cursor.getColumnIndex("file_path_movie")));
        result.setFilePathThumb(cursor.getString(cursor.getColumnIndex("file_path_thumb")));
        result.setPictureName2(cursor.getString(cursor.getColumnIndex("picture_name_2")));
        result.setFilePathMovie2(cursor.getString(cursor.getColumnIndex("file_path_movie_2")));
        result.setFilePathThumb2(cursor.getString(cursor.getColumnIndex("file_path_thumb_2")));
        result.setEventTimestamp(cursor.getLong(cursor.getColumnIndex("event_timestamp")));
        result.setFrameNo(cursor.getInt(cursor.getColumnIndex("frame_no")));
        result.setFileIndex(cursor.getInt(cursor.getColumnIndex("file_index")));
        return result;
    }

    @Override
    protected ContentValues createContentValues(MovieInfoEntity row) {
        final ContentValues values = new ContentValues();
        if (row.getListType() != null) {
            values.put("list_type", row.getListType());
        }
        if (row.getRowId() != null) {
            values.put("row_id", row.getRowId());
        }
        if (row.getEventType() != null) {
            values.put("event_type", row.getEventType());
        }
        if (row.getDetectDate() != null) {
            values.put("detect_date", row.getDetectDate().toString());
        }
        if (row.getTriggerType() != null) {
            values.put("trigger_type", row.getTriggerType());
        }
        if (row.getPictureId() != null) {
            values.put("picture_id", row.getPictureId());
        }
        if (row.getPictureName() != null) {
            values.put("picture_name", row.getPictureName());
        }
        if (row.getFilePathMovie() != null) {
            values.put("file_path_movie", row.getFilePathMovie());
        }
        if (row.getFilePathThumb() != null) {
            values.put("file_path_thumb", row.getFilePathThumb());
        }
        if (row.getPictureName2() != null) {
            values.put("picture_name_2", row.getPictureName2());
        }
        if (row.getFilePathMovie2() != null) {
            values.put("file_path_movie_2", row.getFilePathMovie2());
        }
        if (row.getFilePathThumb2() != null) {
            values.put("file_path_thumb_2", row.getFilePathThumb2());
        }
        if (row.getEventTimestamp() != null) {
            values.put("event_timestamp", row.getEventTimestamp());
        }
        if (row.getFrameNo() != null) {
            values.put("frame_no", row.getFrameNo());
        }
        if (row.getFileIndex() != null) {
            values.put("file_index", row.getFileIndex());
        }
        return values;
    }
}
