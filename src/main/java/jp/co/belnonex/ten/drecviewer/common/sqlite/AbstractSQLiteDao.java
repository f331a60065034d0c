package jp.co.belnonex.ten.drecviewer.common.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.MovieInfoDao;

/**
 * Base of the table DAOs. Every DAO works on the same database file through one
 * {@link SQLiteOpenHelper} per process, which creates all tables on the first open.
 *
 * @param <T> the row class of the table
 */
public abstract class AbstractSQLiteDao<T extends ISQLiteEntity> {

    /** データベースファイル名 */
    private static final String DATABASE_NAME = "drecviewer.db";

    /** データベースのバージョン */
    private static final int DATABASE_VERSION = 1;

    /** The helper shared by all DAOs; see {@link #getHelper(Context)}. */
    private static DatabaseHelper helper = null;

    private final DatabaseHelper dbHelper;

    /**
     * コンストラクタ
     *
     * @param context {@link Context}
     */
    protected AbstractSQLiteDao(Context context) {
        this.dbHelper = getHelper(context);
    }

    /**
     * Returns the process-wide helper. It is bound to the application context, so a new
     * application object (as each Robolectric test has) gets its own helper.
     */
    private static synchronized DatabaseHelper getHelper(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (helper == null || helper.appContext != appContext) {
            helper = new DatabaseHelper(appContext);
        }
        return helper;
    }

    /**
     * @return テーブル名
     */
    protected abstract String getTableName();

    /**
     * 登録・更新する値を生成します。
     *
     * @param row 行データ
     * @return 列名と値
     */
    protected abstract ContentValues createContentValues(T row);

    /**
     * カーソルの現在行から行データを生成します。
     *
     * @param cursor 全列を取得したカーソル
     * @return 行データ
     */
    protected abstract T createResultEntity(Cursor cursor);

    /**
     * 1行を登録します。
     *
     * @param row 行データ
     * @return 登録した行のrowid。失敗した場合（主キーの重複など）は -1
     */
    public long insert(T row) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert(getTableName(), null, createContentValues(row));
    }

    /**
     * 複数行を1トランザクションで登録します。登録できない行（主キーの重複など）は飛ばします。
     *
     * @param rows 行データ
     * @return 登録した行数
     */
    public long insert(List<T> rows) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long count = 0;
        db.beginTransaction();
        try {
            for (T row : rows) {
                if (db.insert(getTableName(), null, createContentValues(row)) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * 条件に一致する行を更新します。
     *
     * @param row 更新する値（createContentValuesに含まれる列のみ）
     * @param where 条件（"?" で値を指定）
     * @param args 条件の値
     * @return 更新した行数
     */
    public long update(T row, String where, String[] args) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update(getTableName(), createContentValues(row), where, args);
    }

    /**
     * 条件に一致する行を取得します。
     *
     * @param where 条件（"?" で値を指定。null の場合は全行）
     * @param args 条件の値
     * @return 行データ一覧（該当なしの場合は空）
     */
    public List<T> select(String where, String[] args) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(getTableName(), null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                result.add(createResultEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * 全行を取得します。
     *
     * @return 行データ一覧（該当なしの場合は空）
     */
    public List<T> selectAll() {
        return select(null, null);
    }

    /**
     * 条件に一致する行を削除します。
     *
     * @param where 条件（"?" で値を指定。null の場合は全行）
     * @param args 条件の値
     * @return 削除した行数
     */
    public long delete(String where, String[] args) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(getTableName(), where, args);
    }

    /**
     * Opens the database file and creates or re-creates all tables of the app.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {

        private final Context appContext;

        DatabaseHelper(Context appContext) {
            super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
            this.appContext = appContext;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(AppSettingDao.getSqlCreateTable());
            db.execSQL(MovieInfoDao.getSqlCreateTable());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(AppSettingDao.getSqlDropTable());
            db.execSQL(MovieInfoDao.getSqlDropTable());
            onCreate(db);
        }
    }
}
