package jp.co.belnonex.ten.drecviewer.common.sqlite;

/**
 * Marker for the row classes that an {@link AbstractSQLiteDao} reads and writes.
 */
public interface ISQLiteEntity {
}
