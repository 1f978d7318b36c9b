/*
 * Stores ad and download records in a local SQLite database with two tables, "download" and "ad",
 * and serves them through a ContentProvider. Its authority is the app package name plus
 * ".immersive.provider". Static helpers build and cache the authority and table URIs, and onCreate
 * builds the shared UriMatcher. Each query, insert, update and delete call maps its URI to a table
 * name and returns an empty cursor, null or 0 when the URI does not match. applyBatch wraps a
 * batch in one transaction when every operation writes to a single table. Any schema version
 * change drops and recreates both tables.
 */
package com.gardenor.core.ads.immersive.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;

public class EasyImmersiveContentProvider extends ContentProvider {

    /**
     * Returned for unmatched URIs, so callers get a non-null cursor with no rows and no columns.
     */
    private static Cursor EMPTY_CURSOR = new AbstractCursor() {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public String[] getColumnNames() {
            return new String[0];
        }

        @Override
        public String getString(int column) {
            return null;
        }

        @Override
        public short getShort(int column) {
            return 0;
        }

        @Override
        public int getInt(int column) {
            return 0;
        }

        @Override
        public long getLong(int column) {
            return 0;
        }

        @Override
        public float getFloat(int column) {
            return 0;
        }

        @Override
        public double getDouble(int column) {
            return 0;
        }

        @Override
        public boolean isNull(int column) {
            return true;
        }
    };

    /**
     * Created in onCreate. SQLiteOpenHelper opens the database file only on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private EasyImmersiveDbHelper mDbHelper;

    private static String sAuthority;

    private static Uri sDownloadUri;

    private static Uri sAdUri;

    private static UriMatcher sUriMatcher;

    /**
     * Computed once from the first context seen. For example, package "com.example.app" gives
     * "com.example.app.immersive.provider".
     */
    public static synchronized String getAuthority(Context context) {
        if (sAuthority == null) {
            sAuthority = context.getPackageName() + ".immersive.provider";
        }
        return sAuthority;
    }

    public static synchronized Uri getDownloadUri(Context context) {
        if (sDownloadUri == null) {
            String authority = getAuthority(context);
            sDownloadUri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(authority)
                    .appendPath("download")
                    .build();
        }
        return sDownloadUri;
    }

    public static synchronized Uri getAddUri(Context context) {
        if (sAdUri == null) {
            String authority = getAuthority(context);
            sAdUri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(authority)
                    .appendPath("ad")
                    .build();
        }
        return sAdUri;
    }

    @Override
    public boolean onCreate() {
        // This call also fills sAuthority, which getType and getTableUri read directly.
        String authority = getAuthority(getContext());
        synchronized (this) {
            if (sUriMatcher == null) {
                sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                // Only the bare single path segments match, so a URI such as ".../ad/5" gets
                // NO_MATCH.
                sUriMatcher.addURI(authority, "download", 1);
                sUriMatcher.addURI(authority, "ad", 2);
            }
        }
        mDbHelper = new EasyImmersiveDbHelper();
        return true;
    }

    private String tableNameFromUri(Uri uri) {
        String table = null;

        // NO_MATCH, or any code other than 1 or 2, leaves table null, and each caller turns that
        // into an empty result.
        switch (sUriMatcher.match(uri)) {

            case 1:
                table = "download";
                break;

            case 2:
                table = "ad";
                break;
        }

        return table;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = tableNameFromUri(uri);
        if (table != null) {
            // No GROUP BY or HAVING clause is used.
            return mDbHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            return EMPTY_CURSOR;
        }
    }

    @Override
    public String getType(Uri uri) {

        String table = tableNameFromUri(uri);
        if (table != null) {
            // For example: "vnd.android.cursor.dir/vnd.com.example.app.immersive.provider.ad".
            return "vnd.android.cursor.dir/vnd." + sAuthority + "." + table;
        }
        return null;
    }

    /**
     * Builds the table URI, not a row URI, so callers of insert cannot learn the new row's id from
     * it.
     */
    private Uri getTableUri(String table) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(sAuthority)
                .appendPath(table)
                .build();
    }

    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        // check the optimization feasibility
        // optimization is possible if the batch only applies for one table
        boolean canOptimize = true;
        String lastTableName = null;
        // Any read operation disables the optimization. The table comparison only starts once the
        // previous operation has given a non-null table name. For example, two inserts into
        // download are optimized, while a download insert followed by an ad update uses the
        // default path.
        for (ContentProviderOperation operation : operations) {
            if (!operation.isWriteOperation()) {
                canOptimize = false;
                break;
            }
            String tableName = tableNameFromUri(operation.getUri());
            if (lastTableName != null) {
                if (tableName == null || !TextUtils.equals(lastTableName, tableName)) {
                    canOptimize = false;
                    break;
                }
            }
            lastTableName = tableName;
        }

        ContentProviderResult[] results;

        if (canOptimize) {
            // optimization available
            results = new ContentProviderResult[operations.size()];
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // Each apply call goes back into insert, update or delete on this provider, which use
            // the same helper's database, so every write joins this transaction. Passing results
            // and i lets later operations use back-references to earlier results. If an operation
            // throws, setTransactionSuccessful is skipped and endTransaction rolls back the whole
            // batch.
            db.beginTransaction();
            try {
                for (int i = 0; i < operations.size(); ++i) {
                    results[i] = operations.get(i).apply(this, results, i);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            // no optimization possible, fall back to standard ContentProvider method
            results = super.applyBatch(operations);
        }

        return results;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri u = null;
        String table = tableNameFromUri(uri);
        if (table != null) {
            // The row id returned by SQLiteDatabase.insert is not used.
            mDbHelper.getWritableDatabase().insert(table, null, values);
            u = getTableUri(table);
        }
        return u;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updatedRows = 0;
        String table = tableNameFromUri(uri);
        if (table != null) {
            // Returns the count of changed rows. An unmatched URI returns 0 without touching the
            // database.
            updatedRows = mDbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
        }
        return updatedRows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedRows = 0;
        String table = tableNameFromUri(uri);
        if (table != null) {
            deletedRows = mDbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        }
        return deletedRows;
    }

    /**
     * This is an inner class because its constructor needs the enclosing provider's context.
     */
    private class EasyImmersiveDbHelper extends SQLiteOpenHelper {

        private static final int VERSION = 3;

        private static final String NAME = "easy_immersive";

        private static final String CREATE_AD = "CREATE TABLE ad (adId INTEGER PRIMARY KEY, start INTEGER,end INTEGER,lastModified INTEGER )";

        /**
         * Downloads are keyed by the (adId, url) pair, so one URL can appear once per ad.
         */
        private static final String CREATE_DL = "CREATE TABLE download (adId INTEGER NOT NULL,url TEXT NOT NULL,assetType INTEGER,width INTEGER,height INTEGER,status INTEGER,path TEXT,thumb_path TEXT,tries INTEGER,PRIMARY KEY (adId,url) )";

        private static final String DELETE_PREFIX = "DROP TABLE IF EXISTS ";

        public EasyImmersiveDbHelper() {
            super(EasyImmersiveContentProvider.this.getContext(), NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_DL);
            db.execSQL(CREATE_AD);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(DELETE_PREFIX + "download");
            db.execSQL(DELETE_PREFIX + "ad");
            onCreate(db);
        }
    }

}
