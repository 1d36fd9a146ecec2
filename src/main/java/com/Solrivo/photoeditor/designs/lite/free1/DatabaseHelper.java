/*
 * Manages the app's SQLite file design.db. It can copy a prebuilt design.db from the assets folder
 * into the databases directory, creates the survey, background, font and user tables when the
 * helper creates the database, and can drop all user tables or stamp one fixed date on item and
 * tag rows. A single user_info row holds identity, location and a premium flag. getUserInfo reads
 * that row and then closes the helper; the update methods and registerId call getUserInfo before
 * writing, and rely on getWritableDatabase to reopen the database.
 */
package com.Solrivo.photoeditor.designs.lite.free1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    protected final String TAG = "SQLiteOpenHelper";
    //The Android's default system path of your application database.
    protected String path;
    /**
     * Used both as the helper's database name and as the asset file name, so the file copied from
     * assets is the same file the helper opens.
     */
    private static final String DATABASE_NAME = "design.db";
    private static final int DATABASE_VERSION = 1;
    protected Context context;


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Takes the parent of the files directory and appends databases, which is the folder
        // SQLiteOpenHelper uses for a database given only by name.
        path = context.getFilesDir().getParentFile().getPath() + "/databases/";
    }

    public boolean checkPremium() {
        UserInformation userInfo = getUserInfo();
        // True only when a user_info row exists and its premium is 1; the inserts in this class
        // never set premium, so a new row reads the column default of 0 and gives false.
        return userInfo != null && userInfo.getPremium() == 1;
    }


    /**
     * Check if the database file already exists.
     *
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDatabase() {

        // Tests only that the file exists, not whether it holds the expected tables.
        File database = new File(path + DATABASE_NAME);

        return database.exists();
    }

    /**
     * Copies the database from the local assets folder into the databases folder.
     * This is done by transferring byte stream.
     */
    public void copyDatabase() {

        try {
            // create needed directories; if any
            File createPath = new File(path);
            // mkdirs returns false when the folder already exists; if the folder cannot be made,
            // opening the output stream below throws and is caught.
            createPath.mkdirs();

            InputStream databaseInput = context.getAssets().open(DATABASE_NAME);
            String outputFileName = path + DATABASE_NAME;

            // FileOutputStream replaces any existing design.db, so calling this after the app has
            // written data overwrites that data with the asset copy.
            OutputStream databaseOutput = new FileOutputStream(outputFileName);

            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes just read, so a short last chunk is not padded.
            while ((length = databaseInput.read(buffer)) > 0) {
                databaseOutput.write(buffer, 0, length);
            }

            databaseOutput.flush();
            databaseOutput.close();
            databaseInput.close();
        } catch (Exception e) {
            // Any failure, including a missing asset, is logged and sent to Crashlytics and not
            // rethrown, so the caller gets no return value or exception either way.
            Log.e(TAG, "Database Cant be copied because " + e.getMessage());
            Crashlytics.logException(e);
        }
    }

    public void openDatabase() {
    }

    public void closeDatabase() {
        // Closes the helper's database; a later getReadableDatabase or getWritableDatabase call
        // opens it again.
        close();
    }

    /**
     * SQLiteOpenHelper calls this when it opens a database whose version is still unset; IF NOT
     * EXISTS lets it run on a file that already holds these tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create tables
        String createSQL = "CREATE TABLE IF NOT EXISTS  `Survey` (\n" +
                "\t`sid`\tINTEGER,\n" +
                "\t`saUrl`\tTEXT,\n" +
                "\t`seUrl`\tTEXT,\n" +
                "\t`saText`\tTEXT,\n" +
                "\t`seText`\tTEXT,\n" +
                "\t`isclicked`\tINTEGER\n" +
                ");";
        db.execSQL(createSQL);

        createSQL = "CREATE TABLE IF NOT EXISTS `background_item` (\n" +
                "\t`id`\tINTEGER,\n" +
                "\t`tag`\tINTEGER,\n" +
                "\t`url`\tTEXT,\n" +
                "\t`thumb_url`\tTEXT,\n" +
                "\t`path`\tTEXT,\n" +
                "\t`thumb_path`\tTEXT,\n" +
                "\t`action`\tINTEGER,\n" +
                "\t`date`\tTEXT,\n" +
                "\t`countItem`\tINTEGER DEFAULT 0,\n" +
                "\t`md5`\tTEXT DEFAULT '',\n" +
                "\t`size`\tREAL DEFAULT 0,\n" +
                "\tPRIMARY KEY(`id`)\n" +
                ");";
        db.execSQL(createSQL);

        createSQL = "CREATE TABLE IF NOT EXISTS `background_tag` (\n" +
                "\t`id`\tINTEGER,\n" +
                "\t`ar_name`\tTEXT,\n" +
                "\t`en_name`\tINTEGER,\n" +
                "\t`url`\tINTEGER,\n" +
                "\t`path`\tINTEGER,\n" +
                "\t`paid`\tREAL DEFAULT 0,\n" +
                "\t`action`\tINTEGER,\n" +
                "\t`date`\tTEXT,\n" +
                "\t`count`\tINTEGER DEFAULT 0,\n" +
                "\t`confirm_pay`\tINTEGER DEFAULT 0,\n" +
                "\t`sku_id`\tTEXT,\n" +
                "\t`size`\tREAL DEFAULT 0,\n" +
                "\tPRIMARY KEY(`id`)\n" +
                ");";
        db.execSQL(createSQL);

        createSQL = "CREATE TABLE IF NOT EXISTS `font_item` (\n" +
                "\t`id`\tINTEGER,\n" +
                "\t`tag`\tINTEGER,\n" +
                "\t`url`\tTEXT,\n" +
                "\t`path`\tTEXT,\n" +
                "\t`action`\tINTEGER,\n" +
                "\t`date`\tTEXT,\n" +
                "\t`countItem`\tINTEGER DEFAULT 0,\n" +
                "\t`size`\tREAL DEFAULT 0,\n" +
                "\t`md5`\tTEXT DEFAULT '',\n" +
                "\tPRIMARY KEY(`id`)\n" +
                ");";
        db.execSQL(createSQL);
        createSQL = "CREATE TABLE IF NOT EXISTS `font_tag` (\n" +
                "\t`id`\tINTEGER,\n" +
                "\t`name`\tINTEGER,\n" +
                "\t`lang`\tINTEGER,\n" +
                "\t`url`\tTEXT,\n" +
                "\t`paid`\tREAL DEFAULT 0,\n" +
                "\t`path`\tTEXT,\n" +
                "\t`action`\tINTEGER,\n" +
                "\t`date`\tTEXT,\n" +
                "\t`count`\tINTEGER DEFAULT 0,\n" +
                "\t`confirm_pay`\tINTEGER DEFAULT 0,\n" +
                "\t`sku_id`\tTEXT,\n" +
                "\t`preview_url`\tTEXT,\n" +
                "\t`size`\tREAL DEFAULT 0,\n" +
                "\tPRIMARY KEY(`id`)\n" +
                ");";
        db.execSQL(createSQL);

        // user_info has no key; the methods below treat it as a single row and update it with no
        // where clause.
        createSQL = "Create Table if not exists user_info(" +
                "user_id TEXT ," +
                "account_id TEXT," +
                " country TEXT ," +
                " countryCode TEXT ," +
                " city TEXT ," +
                "timezone TEXT ," +
                " premium int default 0" +
                "); ";
        db.execSQL(createSQL);


    }

    /**
     * Collects table names first and drops them only after the cursor is closed, skipping
     * android_metadata and sqlite_sequence, which Android and SQLite manage themselves.
     */
    public void delete_tables(SQLiteDatabase sqLiteDatabase) {
        List<String> tableNames = new ArrayList<>();

        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
        // On an empty result isAfterLast is already true, so the loop does not run and nothing is
        // dropped.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column 1 of sqlite_master is the table name; column 0 is the type.
            String tableName = cursor.getString(1);
            if (!tableName.equals("android_metadata") &&
                    !tableName.equals("sqlite_sequence")) {
                tableNames.add(tableName);
            }
            cursor.moveToNext();
        }
        cursor.close();

        for (String table : tableNames) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }

    /**
     * Sets date on every row of the two item and two tag tables to one fixed string, using the
     * caller's db rather than opening one; an error stops the remaining updates and is only
     * reported.
     */
    public void ResetTime(SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            values.put("date", "1-1-2018");
            db.update("font_item", values, null, null);
            db.update("font_tag", values, null, null);
            db.update("background_item", values, null, null);
            db.update("background_tag", values, null, null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts a row when user_info is empty, otherwise rewrites the four location fields on every
     * row; user_id, account_id and premium are left as they are.
     */
    public void updateUserInfo(UserInformation userInformation) {
        ContentValues values = new ContentValues();

        if (getUserInfo() == null) {
            values.put("country", userInformation.getCountry());
            values.put("countryCode", userInformation.getCountryCode());
            values.put("city", userInformation.getCity());
            values.put("timezone", userInformation.getTimezone());
            // getUserInfo closed the helper, so getWritableDatabase reopens it here.
            getWritableDatabase().insert("user_info", null, values);
        } else {
            values.put("country", userInformation.getCountry());
            values.put("countryCode", userInformation.getCountryCode());
            values.put("city", userInformation.getCity());
            values.put("timezone", userInformation.getTimezone());
            getWritableDatabase().update("user_info", values, null, null);
        }
    }

    /**
     * Same insert-or-update choice, but writes only user_id; a row inserted here has null location
     * fields until the other overload runs.
     */
    public void updateUserInfo(String user_id) {
        ContentValues values = new ContentValues();

        values.put("user_id", user_id);
        if (getUserInfo() == null) {
            getWritableDatabase().insert("user_info", null, values);
        } else {
            getWritableDatabase().update("user_info", values, null, null);
        }
    }

    /**
     * Returns the first user_info row, or null when the table is empty. It closes the whole helper
     * before returning, so a database this helper returned to a caller before the call is closed
     * too.
     */
    public UserInformation getUserInfo() {
        SQLiteDatabase db = getReadableDatabase();

        UserInformation userInformation = null;
        Cursor cursor = db.rawQuery("SELECT * from user_info ", null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            userInformation = new UserInformation();
            // Columns are looked up by name, so their order in the table does not matter.
            userInformation.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            userInformation.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
            userInformation.setCountry(cursor.getString(cursor.getColumnIndex("country")));
            userInformation.setCountryCode(cursor.getString(cursor.getColumnIndex("countryCode")));
            userInformation.setCity(cursor.getString(cursor.getColumnIndex("city")));
            userInformation.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
            userInformation.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
        }
        cursor.close();
        closeDatabase();
        return userInformation;
    }

    /**
     * Returns the stored user_id when a row exists, which is null if only location was ever saved.
     * Otherwise it reads ANDROID_ID and stores it, so later calls return that value from the
     * table.
     */
    public String registerId() {
        // register id
        String userId;

        UserInformation userInformation = getUserInfo();
        if (userInformation != null) {
            userId = userInformation.getUserId();
        } else {
            userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            updateUserInfo(userId);
        }

        return userId;
    }


}
