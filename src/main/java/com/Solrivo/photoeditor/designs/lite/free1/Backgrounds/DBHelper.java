/*
 * Keeps a local SQLite copy of background tags, background items and surveys, reached through the
 * inherited DatabaseHelper. Most methods call openDatabase(), take a handle from
 * getReadableDatabase() or getWritableDatabase(), run one query and then call closeDatabase(), so
 * no handle is kept between calls. Server lists are applied through insert_tags and insert_items:
 * action 3 deletes a row, otherwise the row is updated or inserted. Dates are stored as
 * "yyyy-MM-dd HH:mm:ss" text and read back as Firebase Timestamps. Item files on disk are checked
 * against stored MD5 checksums to decide what must be downloaded again.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Backgrounds;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import com.Solrivo.photoeditor.designs.lite.free1.DatabaseHelper;
import com.Solrivo.photoeditor.designs.lite.free1.MD5Checksum;
import com.Solrivo.photoeditor.designs.lite.free1.Survey.Survey;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.Timestamp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Tag objects and item objects are built here from cursor rows and receive this helper's context.
 * Unreadable date text becomes the epoch rather than an exception.
 */
public class DBHelper extends DatabaseHelper {

    /**
     * Values of the confirm_pay column in background_tag. check_purchase compares against PAID,
     * and update_purchase writes whichever state it is given.
     */
    public static final int PAID = 1;
    public static final int NOT_PAID = 0;
    /**
     * Passed into every BackgroundTag and BackgroundItem created from a row.
     */
    public Context context;

    public DBHelper(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the en_name of the tag with this id, or an empty string when no row matches. For
     * example, id 7 with no row gives "".
     */
    public String get_tag_name(int id) {

        openDatabase();

        String name = "";

        String selectQuery = "SELECT en_name from background_tag where id = ?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(
                selectQuery,
                new String[]{String.valueOf(id)});
        if (c.getCount() > 0) {
            c.moveToFirst();
            name = c.getString(c.getColumnIndex("en_name"));
        }

        c.close();
        closeDatabase();
        return name;


    }

    /**
     * Always returns a BackgroundTag object. When no row has this id, the returned tag is freshly
     * constructed and none of its setters are called.
     */
    public BackgroundTag get_tag_by_id(int id) {

        openDatabase();


        String selectQuery = "SELECT DISTINCT * from background_tag where id = " + id + " ";
        SQLiteDatabase db = this.getReadableDatabase();

        BackgroundTag tag = new BackgroundTag(this.context);

        Cursor c = db.rawQuery(
                selectQuery,
                null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            tag.setId(c.getInt(c.getColumnIndex("id")));
            tag.setAr_name(c.getString(c.getColumnIndex("ar_name")));
            tag.setEn_name(c.getString(c.getColumnIndex("en_name")));
            tag.setUrl(c.getString(c.getColumnIndex("url")));
            tag.setPaid(c.getDouble(c.getColumnIndex("paid")));
            tag.setAction(c.getInt(c.getColumnIndex("action")));
            // The same pattern is used when writing dates, so this text parses back exactly. Text
            // that does not parse gives new Date(0), the epoch.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            try {
                date = fmt.parse(c.getString(c.getColumnIndex("date")));
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date(0);
            }
            // The parsed java.util.Date is wrapped because the tag stores a Firebase Timestamp.
            tag.setDate(new Timestamp(date));
            tag.setPath(c.getString(c.getColumnIndex("path")));
            tag.setSku_id(c.getString(c.getColumnIndex("sku_id")));
            tag.setSize(c.getDouble(c.getColumnIndex("size")));
        }

        c.close();
        closeDatabase();

        return tag;


    }

    /**
     * Existence check on background_tag by id. update_tags, delete_tags and insert_tags use it to
     * choose between update and insert.
     */
    public boolean is_tag_available(int id) {

        openDatabase();
        String selectQuery = "SELECT  id from background_tag where id = ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{String.valueOf(id)});
        boolean isExist = cursor.getCount() > 0 ? true : false;
        cursor.close();
        closeDatabase();
        return isExist;
    }

    /**
     * Matches on id alone, whatever tag the item belongs to. update_items and insert_items use
     * this form to choose update or insert.
     */
    public boolean is_item_available(int id) {
        openDatabase();
        String selectQuery = "SELECT  id from background_item where id = ? ";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{String.valueOf(id)});
        boolean isExist = cursor.getCount() > 0 ? true : false;
        cursor.close();
        closeDatabase();
        return isExist;
    }

    /**
     * Returns at most 10 items, the most used first, based on countItem as raised by item_used.
     * SQLite sorts NULL as the lowest value, so items never used come after used ones in DESC
     * order.
     */
    public ArrayList<BackgroundItem> get_resent_items() {
        ArrayList<BackgroundItem> itemsList = new ArrayList<>();


        openDatabase();

        // most used items first
        String selectQuery = "SELECT DISTINCT * from background_item  ORDER BY countItem DESC limit 10" ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BackgroundItem newBackgroundItem = new BackgroundItem(this.context);
                newBackgroundItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
                newBackgroundItem.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
                newBackgroundItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                newBackgroundItem.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_url")));
                newBackgroundItem.setPath(cursor.getString(cursor.getColumnIndex("path")));
                newBackgroundItem.setThumb_path(cursor.getString(cursor.getColumnIndex("thumb_path")));
                newBackgroundItem.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                // The text is parsed the same way as in get_tag_by_id, and falls back to the epoch
                // on a parse failure.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    date = fmt.parse(cursor.getString(cursor.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date(0);
                }
                newBackgroundItem.setDate(new Timestamp(date));
                newBackgroundItem.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
                newBackgroundItem.setMd5(cursor.getString(cursor.getColumnIndex("md5")));


                itemsList.add(newBackgroundItem);
                cursor.moveToNext();
            }
        }
        cursor.close();

        closeDatabase();
        return itemsList;
    }

    /**
     * Reads confirm_pay from the first tag row with this sku_id. The result is true only when that
     * value equals PAID (1). No matching row, or any other value such as 0, gives false.
     */
    public boolean check_purchase(@NonNull String sku_id) {


        openDatabase();

        String q = "SELECT confirm_pay from background_tag where sku_id = ? " ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{sku_id});
        boolean paid = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            int confirm_pay = cursor.getInt(cursor.getColumnIndex("confirm_pay"));
            if (confirm_pay == PAID )
                paid = true;
             else
                paid = false;



        } else
            paid = false;


        cursor.close();

        closeDatabase();

        return paid;
    }

    /**
     * Writes state into confirm_pay for the tag with this id. Any exception is logged to
     * Crashlytics instead of being thrown, and closeDatabase still runs afterwards.
     */
    public void update_purchase(int id, int state) {
        openDatabase();
        String table = "background_tag";
        ContentValues data = new ContentValues();
        try {
            data.put("confirm_pay", state);
            SQLiteDatabase db = this.getWritableDatabase();
            db.update(table, data, " id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Crashlytics.logException(e);
        }closeDatabase();

    }

    /**
     * Matches on both id and tag. delete_items uses it, so an item is only deleted when both
     * values agree with the stored row.
     */
    public boolean is_item_available(int id, int tag) {

        openDatabase();
        String selectQuery = "SELECT  id from background_item where id = "+id+" and tag = "+tag;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        boolean isExist = cursor.getCount() > 0 ? true : false;
        cursor.close();
        closeDatabase();
        return isExist;
    }


    /**
     * Upsert for each tag. Each existence check and each write opens and closes the database on
     * its own, so a list of n tags takes 2n open/close cycles.
     */
    public void update_tags(ArrayList<BackgroundTag> tags) {

        for (BackgroundTag tag : tags) {
            if (is_tag_available(tag.getId()))
                update_tag(tag);
            else
                insert_tag(tag);
        }
    }

    /**
     * Tags with no stored row are skipped. Only existing rows reach delete_tag.
     */
    public void delete_tags(ArrayList<BackgroundTag> tags) {
        for (BackgroundTag tag : tags) {
            if (is_tag_available(tag.getId()))
                delete_tag(tag);
        }
    }

    /**
     * Removes the row with this tag's id. An exception is logged and the method still reaches
     * closeDatabase.
     */
    private void delete_tag(BackgroundTag backgroundTag) {
        openDatabase();
        String table = "background_tag";

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(table, "id = " + backgroundTag.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();
    }

    /**
     * Overwrites every descriptive column of the existing row. confirm_pay is not among the
     * values, so a recorded purchase survives server updates. If any getter or the date formatting
     * throws, the exception is logged and the row stays as it was, because the update call is
     * never reached.
     */
    private void update_tag(BackgroundTag tag) {
        openDatabase();
        String table = "background_tag";
        ContentValues data = new ContentValues();

        try {
            data.put("id", tag.getId());
            data.put("en_name", tag.getEn_name());
            data.put("ar_name", tag.getAr_name());
            data.put("url", tag.getUrl());
            data.put("path", tag.getPath());
            data.put("paid", tag.getPaid());
            data.put("action", tag.getAction());
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The date is written in the same pattern get_max_tag_date relies on, so string order
            // matches time order.
            data.put("date", fmt.format(tag.getDate().toDate()));
            data.put("sku_id", tag.getSku_id());
            data.put("size", tag.getSize());
            SQLiteDatabase db = this.getWritableDatabase();
            db.update(table, data, " id = " + tag.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();

    }

    /**
     * Upsert by id only. Because the existence check ignores the tag, an item that moved to
     * another tag is updated in place, not duplicated.
     */
    public void update_items(ArrayList<BackgroundItem> items) {

        for (BackgroundItem item : items) {
            if (is_item_available(item.getId()))
                update_item(item);
            else
                insert_item(item);
        }
    }

    /**
     * An item is deleted only when a row matches both its id and its tag. delete_item then removes
     * by id alone.
     */
    public void delete_items(ArrayList<BackgroundItem> items) {
        for (BackgroundItem item : items) {
            if (is_item_available(item.getId(), item.getTag()))
                delete_item(item);
        }
    }

    /**
     * Deletes the background_item row by id. Failures are logged and closeDatabase still runs.
     */
    private void delete_item(BackgroundItem item) {
        openDatabase();
        String table = "background_item";

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(table, "id = " + item.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();

    }

    /**
     * thumb_url, thumb_path and countItem are not among the values, so an update keeps the stored
     * thumbnails and the usage count. md5 is overwritten with whatever the item carries.
     */
    private void update_item(BackgroundItem item) {
        openDatabase();
        String table = "background_item";
        ContentValues data = new ContentValues();
        try {
            data.put("id", item.getId());
            data.put("tag", item.getTag());
            data.put("url", item.getUrl());
            data.put("path", item.getPath());
            data.put("action", item.getAction());
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            data.put("date", fmt.format(item.getDate().toDate()));
            data.put("size", item.getSize());
            data.put("md5", item.getMd5());
            SQLiteDatabase db = this.getWritableDatabase();
            db.update(table, data, "id = " + item.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        closeDatabase();
    }

    /**
     * Applies a server tag list row by row. Deleting an id that is not stored removes nothing. The
     * method returns true once the loop finishes.
     */
    public boolean insert_tags(ArrayList<BackgroundTag> tags) {

        for (BackgroundTag tag : tags) {
            // action 3 marks a tag to be removed
            if (tag.getAction() == 3)
                delete_tag(tag);
            else if (is_tag_available(tag.getId()))
                update_tag(tag);
            else
                insert_tag(tag);

        }


        return true;
    }

    /**
     * The same per-row rule as insert_tags, applied to items. The existence check is by id only.
     */
    public boolean insert_items(ArrayList<BackgroundItem> items) {

        for (BackgroundItem item : items) {
            // action 3 marks an item to be removed
            if (item.getAction() == 3)
                delete_item(item);
            else if (is_item_available(item.getId()))
                update_item(item);
            else
                insert_item(item);

        }


        return true;
    }

    /**
     * Hands each survey to add_Survey, which drops any survey whose sid is not positive. The
     * method returns true after the loop.
     */
    public boolean insert_Survey(ArrayList<Survey> surveys) {


        for (Survey survey : surveys) {
            add_Survey(survey);
        }


        return true;
    }


    /**
     * Finds the newest stored tag date. Because "yyyy-MM-dd HH:mm:ss" text sorts the same way as
     * time, max() over the strings gives the latest moment. For example, "2023-05-01 10:00:00" is
     * greater than "2023-04-30 23:59:59".
     */
    public Timestamp get_max_tag_date() {

        // The default is one millisecond after the epoch. It is returned when the table is empty.
        Timestamp resultDate = new Timestamp(new Date(1));
        openDatabase();

        String selectQuery = "SELECT DISTINCT max(date) as 'date' from background_tag ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // An aggregate query without GROUP BY always returns one row. Its date is NULL when
            // background_tag has no rows, which leads to the default above.
            if (cursor.getString(cursor.getColumnIndex("date")) == null)
                resultDate = new Timestamp(new Date(1));
            else {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    // A parse failure here gives the epoch (0 ms). That is distinct from the 1 ms
                    // returned for an empty table.
                    date = fmt.parse(cursor.getString(cursor.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date(0);
                }
                resultDate = new Timestamp(date);

            }

        }
        cursor.close();

        closeDatabase();

        return resultDate;
    }

    /**
     * Works like get_max_tag_date, but is limited to items whose tag column equals this value. If
     * that tag has no items, the result is the 1 ms default.
     */
    public Timestamp get_max_item_date_by_tag(int tag) {
        Timestamp resultDate = new Timestamp(new Date(1));
        openDatabase();

        String selectQuery = "SELECT DISTINCT max(date) as 'date' from background_item where tag = " + tag;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            if (cursor.getString(cursor.getColumnIndex("date")) == null)
                resultDate = new Timestamp(new Date(1));
            else {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    date = fmt.parse(cursor.getString(cursor.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date(0);
                }
                resultDate = new Timestamp(date);
            }


        }
        cursor.close();
        closeDatabase();
        return resultDate;
    }


    /**
     * Returns the highest stored survey sid. Any result of zero or below is clamped to 0.
     */
    public int Get_MaxSurvey() {
        openDatabase();

        String selectQuery = "SELECT DISTINCT max(sid) as 'sid' from Survey";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                null);
        cursor.moveToFirst();
        int maxSurveyID = cursor.getInt(cursor.getColumnIndex("sid"));
        cursor.close();

        closeDatabase();

        // Keeps the result non-negative. For example, a maximum of -2 is returned as 0.
        if (maxSurveyID <= 0)
            maxSurveyID = 0;

        return maxSurveyID;
    }
    /**
     * Returns the unclicked survey with the highest sid. When none exists, it returns a Survey
     * whose sid is set to 0, which the caller can test for.
     */
    public Survey Get_Survey() {
        openDatabase();

        String selectQuery = "SELECT DISTINCT * from Survey where isclicked=0 ORDER BY sid DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                null);
        cursor.moveToFirst();
        Survey survey = new Survey();
        // The loop body returns on its first pass, so it runs at most once. It acts as an "if a
        // row exists" test.
        while (!cursor.isAfterLast()) {
            survey.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
            survey.setSaUrl(cursor.getString(cursor.getColumnIndex("saUrl")));
            survey.setSeUrl(cursor.getString(cursor.getColumnIndex("seUrl")));
            survey.setSaText(cursor.getString(cursor.getColumnIndex("saText")));
            survey.setSeText(cursor.getString(cursor.getColumnIndex("seText")));
            cursor.close();
            closeDatabase();
            return survey;
        }

        // no unclicked survey found
        survey.setSid(0);
        cursor.close();
        closeDatabase();

        return survey;
    }
    /**
     * Gives the same result as get_tag_name: the en_name for the id, or "" when there is no row.
     * It reads column 0, which is en_name, the only selected column.
     */
    public String get_tag_name_by_id(int tagID)
    {
        String TagName="";
        openDatabase();

        String selectQuery = "SELECT DISTINCT en_name from background_tag where id="+tagID;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TagName=cursor.getString(0);
            cursor.close();
            closeDatabase();
            return TagName;
        }

        cursor.close();
        closeDatabase();

        return TagName;
    }
    /**
     * Adds a new background_tag row. confirm_pay is not set, so the new row takes that column's
     * table default. The method returns true after the insert call has been made.
     */
    public boolean insert_tag(BackgroundTag tag) {

        openDatabase();

        boolean result = false;
        ContentValues data = new ContentValues();
        data.put("id", tag.getId());
        data.put("ar_name", tag.getAr_name());
        data.put("en_name", tag.getEn_name());
        data.put("url", tag.getUrl());
        data.put("path", tag.getPath());
        data.put("paid", tag.getPaid());
        data.put("action", tag.getAction());
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatted with the pattern that the readers parse and that the max(date) queries compare
        // as text.
        data.put("date", fmt.format(tag.getDate().toDate()));
        data.put("sku_id", tag.getSku_id());
        data.put("size", tag.getSize());
        SQLiteDatabase db = this.getWritableDatabase();

        db.insert("background_tag", null, data);
        result = true;
        closeDatabase();
        return result;
    }

    /**
     * Adds a new background_item row. Unlike update_item, this also stores thumb_url and
     * thumb_path. countItem is left to its column default until item_used runs.
     */
    public boolean insert_item(BackgroundItem item) {
        openDatabase();


        boolean result = false;
        ContentValues data = new ContentValues();
        data.put("id", item.getId());
        data.put("tag", item.getTag());
        data.put("url", item.getUrl());
        data.put("thumb_url", item.getThumb_url());
        data.put("path", item.getPath());
        data.put("thumb_path", item.getThumb_path());


        data.put("action", item.getAction());
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        data.put("date", fmt.format(item.getDate().toDate()));
        data.put("md5",item.getMd5());
        data.put("size",item.getSize());

        SQLiteDatabase db = this.getWritableDatabase();

        db.insert("background_item", null, data);
        result = true;
        closeDatabase();
        return result;
    }
    /**
     * Only surveys with a positive sid are stored. The method still opens and closes the database
     * and returns true when a survey is skipped.
     */
    public boolean add_Survey(Survey survey) {

        openDatabase();

       if(survey.getSid()>0) {
            ContentValues data = new ContentValues();
            data.put("sid", survey.getSid());
            data.put("saUrl", survey.getSaUrl());
            data.put("seUrl", survey.getSeUrl());
            data.put("saText", survey.getSaText());
            data.put("seText", survey.getSeText());
            // The stored isclicked value decides whether Get_Survey can return this survey. It
            // only picks rows with isclicked=0.
            data.put("isclicked", survey.getIsclicked());


            SQLiteDatabase db = this.getWritableDatabase();

            db.insert("Survey", null, data);
        }

        closeDatabase();

        return true;
    }
    /**
     * Copies an asset file to a filesystem path, creating missing parent directories first. Any
     * exception, such as a missing asset, is logged to Crashlytics and not rethrown.
     */
    private void copyFile(Context context, String filePathAssest, String filePathnew) {
        AssetManager assetManager = context.getAssets();
        InputStream in;
        OutputStream out;
        try {
            in = assetManager.open(filePathAssest);
            File outFile = new File(filePathnew);
            if (!outFile.getParentFile().exists()) {
                outFile.getParentFile().mkdirs();
            }

            out = new FileOutputStream(filePathnew);
            // Copies in chunks of up to 1024 bytes. Only the bytes actually read are written, so
            // the last partial chunk is not padded. For example, a 2500-byte asset is copied as
            // 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.getMessage();
            Crashlytics.logException(e);

        }
    }

    /**
     * Returns every tag, highest id first. The whole body is inside a try block, so an exception
     * is logged and the list built so far is returned, possibly empty.
     */
    public ArrayList<BackgroundTag> get_all_tags() {

        ArrayList<BackgroundTag> tagsList = new ArrayList<>();

        try {
            openDatabase();

            String selectQuery = "SELECT DISTINCT * from background_tag ORDER BY id DESC";


            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(
                    selectQuery,
                    null);
            if (c.getCount() > 0) {
                // A Crashlytics breadcrumb, written only when at least one tag row exists.
                Crashlytics.log("afterBackgroundAllTagsCount");
                c.moveToFirst();
                while (!c.isAfterLast()) {


                    BackgroundTag newTag = new BackgroundTag(this.context);


                    newTag.setId(c.getInt(c.getColumnIndex("id")));
                    newTag.setAr_name(c.getString(c.getColumnIndex("ar_name")));
                    newTag.setEn_name(c.getString(c.getColumnIndex("en_name")));
                    newTag.setUrl(c.getString(c.getColumnIndex("url")));
                    newTag.setPaid(c.getDouble(c.getColumnIndex("paid")));
                    newTag.setAction(c.getInt(c.getColumnIndex("action")));
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date;
                    try {
                        date = fmt.parse(c.getString(c.getColumnIndex("date")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = new Date(0);
                    }
                    newTag.setDate(new Timestamp(date));
                    newTag.setPath(c.getString(c.getColumnIndex("path")));
                    newTag.setSku_id(c.getString(c.getColumnIndex("sku_id")));
                    newTag.setSize(c.getDouble(c.getColumnIndex("size")));
                    tagsList.add(newTag);
                    c.moveToNext();
                }
            }
            c.close();

            closeDatabase();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return tagsList;
    }

    /**
     * Marks a survey as clicked so that Get_Survey no longer returns it. Always returns true.
     */
    public boolean set_Survey_Clicked(int sid) {
        openDatabase();

        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery = "update Survey set isclicked=1 where sid=" + sid;
        db.execSQL(updateQuery);
        closeDatabase();

        return true;
    }

    /**
     * Returns all items of one tag in ascending id order. There is no count check: on an empty
     * cursor moveToFirst fails and isAfterLast is true, so the loop never runs and an empty list
     * is returned.
     */
    public ArrayList<BackgroundItem> get_items_by_tag(int tag_id) {
        ArrayList<BackgroundItem> itemsList = new ArrayList<>();


        openDatabase();

        String selectQuery = "SELECT DISTINCT * from background_item where tag=" + tag_id + "  ORDER BY id";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            BackgroundItem newBackgroundItem = new BackgroundItem(this.context);
            newBackgroundItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
            newBackgroundItem.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
            newBackgroundItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            newBackgroundItem.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_url")));
            newBackgroundItem.setPath(cursor.getString(cursor.getColumnIndex("path")));
            newBackgroundItem.setThumb_path(cursor.getString(cursor.getColumnIndex("thumb_path")));
            newBackgroundItem.setAction(cursor.getInt(cursor.getColumnIndex("action")));
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            try {
                date = fmt.parse(cursor.getString(cursor.getColumnIndex("date")));
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date(0);
            }
            newBackgroundItem.setDate(new Timestamp(date));
            newBackgroundItem.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
            newBackgroundItem.setSize(cursor.getDouble(cursor.getColumnIndex("size")));

            itemsList.add(newBackgroundItem);
            cursor.moveToNext();
        }

        cursor.close();

        closeDatabase();
        return itemsList;
    }

    /**
     * Adds one to the item's usage count, which get_resent_items sorts by. ifnull turns a NULL
     * count into 0 first, so the first use stores 1, not NULL.
     */
    public void item_used(int id) {
        openDatabase();

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String updateQuery = "update background_item set countItem = ifnull(countItem, 0) + 1 where id =  ? ";
            db.execSQL(updateQuery, new Object[]{id});
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", e.getMessage());
            Crashlytics.logException(e);
        }
        closeDatabase();

    }

    /**
     * Stores a new checksum for one item by id. get_items_for_download later compares files on
     * disk against this value.
     */
    public void update_md5(int id, String md5) {
        openDatabase();

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String updateQuery = "update background_item set md5 = ? where id =  ? ";
            db.execSQL(updateQuery, new Object[]{md5, id});
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", e.getMessage());
            Crashlytics.logException(e);
        }
        closeDatabase();

        // The md5 string itself is used as the log tag.
        Log.i(md5, id + " updated with md5 = " + md5 );

    }

    /**
     * Returns the stored paths of this tag's items whose files exist on disk. Unlike most methods
     * here, it takes a handle directly and never calls openDatabase or closeDatabase.
     */
    public ArrayList<String> getAvailableItemsPath(int tag_id) {
        ArrayList<String> itemsPathList = new ArrayList<>();

        String selectQuery = "SELECT path from background_item where tag = ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{String.valueOf(tag_id)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                File file = new File(path);
                if (file.exists()) itemsPathList.add(path);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return itemsPathList;
    }

    // total size of the existing files in megabytes
    public double getFilesSize(ArrayList<String> itemsPathList) {
        // Adds up the byte lengths of the listed files that exist, then converts the total to
        // megabytes. For example, three files of 524288 bytes give 1572864 / 1048576 = 1.5.
        double size = 0;
        for (int i = 0; i < itemsPathList.size(); i++) {
            File file = new File(itemsPathList.get(i));
            if (file.exists()) size += file.length();
        }
        return size / (1024 * 1024);
    }

    /**
     * Only requests a writable handle. It does not call openDatabase and does not close anything.
     */
    public void openData() {
        this.getWritableDatabase();
        Log.i("database", "getWritableDatabase");

    }

    // true if any tag of any kind has a confirmed purchase
    public boolean check_if_paid() {
        // Queries background_tag, font_tag, frame_tag and sticker_tag in that order. It returns at
        // the first table with a row where confirm_pay is 1, so later tables are only queried when
        // earlier ones have none. When none match, or an exception is logged, the result is false.
        openDatabase();
        try {
            String selectQuery = "SELECT confirm_pay from background_tag where confirm_pay = ? ";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(
                    selectQuery,
                    new String[]{String.valueOf(1)});

            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            else{
                // Reached only when no background tag is confirmed. The same steps repeat for each
                // later table.
                String query = "SELECT confirm_pay from font_tag where confirm_pay = ? ";
                 db = this.getReadableDatabase();
                 c = db.rawQuery(
                        query,
                        new String[]{String.valueOf(1)});
                if (c.getCount() > 0) {
                    c.close();
                    return true;
                }
                else {
                    String query1 = "SELECT confirm_pay from frame_tag where confirm_pay = ? ";
                     db = this.getReadableDatabase();
                     c = db.rawQuery(
                            query1,
                            new String[]{String.valueOf(1)});
                    if (c.getCount() > 0) {
                        c.close();
                        return true;
                    }
                    else {
                        String query1s = "SELECT confirm_pay from sticker_tag where confirm_pay = ? ";
                         db = this.getReadableDatabase();
                         c = db.rawQuery(
                                query1s,
                                new String[]{String.valueOf(1)});
                        if (c.getCount() > 0) {
                            c.close();
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception ex){
            Log.e("check_if_paid",  "Cant open "+ ex.getMessage());
            Crashlytics.logException(ex);
        }
        closeDatabase();
        return false;
    }

    // deletes the local file when its checksum does not match; true means it has to be downloaded
    private boolean checkMd5forDownload(String path, String md5){
        // With no stored checksum, the file is left alone and true is returned. A matching
        // checksum keeps the file and returns false. A mismatch deletes the file and returns true.
        // An exception during hashing returns true without deleting the file.
        if (md5 == null || md5.isEmpty()) {
            return true;
        }else{
            try {
                String localMd5 = MD5Checksum.getMD5Checksum(path);
                if (md5.equals(localMd5)){
                    return false;
                }else{
                    File file = new File(path);
                    if (file.exists()){
                        file.delete();
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return true;
            }
        }
    }

    /**
     * Lists the items of one tag whose files are missing after checksum checks. An existing file
     * whose MD5 differs from the stored value is deleted here, so its item is listed. The return
     * value of checkMd5forDownload is ignored, and the choice rests only on whether the file
     * exists afterwards. So an existing file with no stored md5 stays and its item is not listed.
     */
    public ArrayList<BackgroundItem> get_items_for_download(int tag_id) {
        ArrayList<BackgroundItem> itemsList = new ArrayList<>();
        openDatabase();

        String selectQuery = "SELECT DISTINCT * from background_item where tag=" + tag_id + " ORDER BY id";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String md5 = cursor.getString(cursor.getColumnIndex("md5"));

                File file = new File(path);
                // Only existing files are hashed. A missing file is not passed to
                // checkMd5forDownload and goes straight to the list.
                if (file.exists()) checkMd5forDownload(path, md5);
                // The file is checked again because checkMd5forDownload may just have deleted it.
                File fileAfterCheck = new File(path);
                if (!fileAfterCheck.exists()) {
                    BackgroundItem newBackgroundItem = new BackgroundItem(this.context);
                    newBackgroundItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    newBackgroundItem.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
                    newBackgroundItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    newBackgroundItem.setThumb_url(cursor.getString(cursor.getColumnIndex("thumb_url")));
                    // Reuses the path and md5 already read from this row instead of reading the
                    // columns a second time.
                    newBackgroundItem.setPath(path);
                    newBackgroundItem.setThumb_path(cursor.getString(cursor.getColumnIndex("thumb_path")));
                    newBackgroundItem.setAction(cursor.getInt(cursor.getColumnIndex("action")));
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date;
                    try {
                        date = fmt.parse(cursor.getString(cursor.getColumnIndex("date")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = new Date(0);
                    }
                    newBackgroundItem.setDate(new Timestamp(date));
                    newBackgroundItem.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
                    newBackgroundItem.setMd5(md5);

                    itemsList.add(newBackgroundItem);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        closeDatabase();
        return itemsList;
    }

}
