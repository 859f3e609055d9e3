package cn.com.garrolix.oneapps.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Reads and writes {@link AppMedia} records. Safe to call from any thread.
 */
public class AppMediaHelper {

    private AppMediaHelper() {
    }

    /**
     * Inserts the records in one transaction; a record whose id exists replaces the old one.
     * Null records and records without an id are skipped.
     */
    public static void insertAll(List<AppMedia> medias) {
        if (medias == null || medias.isEmpty()) {
            return;
        }
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            for (AppMedia media : medias) {
                if (media == null || media.getId() == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(AppDatabase.COLUMN_ID, media.getId());
                values.put(AppDatabase.COLUMN_TYPE, media.getType());
                values.put(AppDatabase.COLUMN_PATH, media.getPath());
                db.insertWithOnConflict(AppDatabase.TABLE_APP_MEDIA, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The record with exactly this id, or null when there is none.
     */
    public static AppMedia queryByMediaId(String mediaId) {
        if (mediaId == null) {
            return null;
        }
        SQLiteDatabase db = AppDatabase.getInstance().getReadableDatabase();
        try (Cursor cursor = db.query(AppDatabase.TABLE_APP_MEDIA,
                new String[]{AppDatabase.COLUMN_ID, AppDatabase.COLUMN_TYPE, AppDatabase.COLUMN_PATH},
                AppDatabase.COLUMN_ID + " = ?", new String[]{mediaId},
                null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            AppMedia media = new AppMedia();
            media.setId(cursor.getString(0));
            media.setType(cursor.getString(1));
            media.setPath(cursor.getString(2));
            return media;
        }
    }

    /**
     * Deletes the record with the media's id. The file it points at is left alone.
     */
    public static void delete(AppMedia media) {
        if (media == null || media.getId() == null) {
            return;
        }
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        db.delete(AppDatabase.TABLE_APP_MEDIA, AppDatabase.COLUMN_ID + " = ?", new String[]{media.getId()});
    }
}
