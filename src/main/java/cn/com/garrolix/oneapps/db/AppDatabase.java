package cn.com.garrolix.oneapps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.garrolix.oneapps.common.util.Utils;

/**
 * The app's SQLite database, "oneapps.db". It holds the table app_media (see {@link AppMedia}).
 */
public class AppDatabase extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "oneapps.db";
    static final int DATABASE_VERSION = 1;

    static final String TABLE_APP_MEDIA = "app_media";
    static final String COLUMN_ID = "id";
    static final String COLUMN_TYPE = "type";
    static final String COLUMN_PATH = "path";

    private static AppDatabase sInstance;
    private static Context sContext;

    private AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Opens the database, creating it on first use. Calling it again with the same context does
     * nothing; a different context reopens the database through it.
     */
    public static synchronized void init(Context applicationContext) {
        Context context = applicationContext.getApplicationContext() != null
                ? applicationContext.getApplicationContext() : applicationContext;
        if (sInstance != null && sContext == context) {
            return;
        }
        if (sInstance != null) {
            sInstance.close();
        }
        sContext = context;
        sInstance = new AppDatabase(context);
        sInstance.getWritableDatabase();
    }

    /**
     * The open helper; opened with the running application when {@link #init(Context)} has not
     * been called yet.
     */
    static synchronized AppDatabase getInstance() {
        if (sInstance == null) {
            init(Utils.getApp());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APP_MEDIA + " ("
                + COLUMN_ID + " TEXT PRIMARY KEY, "
                + COLUMN_TYPE + " TEXT, "
                + COLUMN_PATH + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }
}
