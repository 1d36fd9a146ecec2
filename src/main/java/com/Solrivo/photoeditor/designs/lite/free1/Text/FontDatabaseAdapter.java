/*
 * Keeps font packs (rows of font_tag, called tags) and their font files (rows of font_item, called
 * items) in the SQLite database reached through the inherited DatabaseHelper. Sync methods take
 * lists of tags or items and, for each one, delete, update or insert a row depending on its action
 * value and on whether its id is already stored. The max-date queries give the newest stored date.
 * Read methods turn rows back into FontTag and FontItem objects, parse the stored "yyyy-MM-dd
 * HH:mm:ss" date text, and check files on disk and md5 checksums to decide which fonts are listed,
 * ready or still to be downloaded. Most methods wrap their work in openDatabase and closeDatabase,
 * and get_available_tags calls get_items_by_tag while its own cursor is still open, so those pairs
 * nest.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.Solrivo.photoeditor.designs.lite.free1.DatabaseHelper;
import com.Solrivo.photoeditor.designs.lite.free1.MD5Checksum;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.Timestamp;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Data access layer for the font_tag and font_item tables. Every method works from the database
 * through the inherited helper and keeps no cached rows between calls.
 */
public class FontDatabaseAdapter extends DatabaseHelper {

    /**
     * Log tag used when a write fails and its exception is also sent to Crashlytics.
     */
    private final String TAG = "FontDatabaseAdapter";
    /**
     * Kept only so the read methods can construct FontTag and FontItem objects, whose constructors
     * take a Context.
     */
    private Context context;
    /**
     * Value of the confirm_pay column for a pack that has not been bought.
     */
    public static final int NOT_PAID = 0;
    /**
     * Value of the confirm_pay column for a bought pack; check_purchase returns true only when the
     * column equals this.
     */
    public static final int PAID = 1;

    public FontDatabaseAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the stored paths of every item whose tag column equals tag_id, keeping only paths
     * whose file currently exists, in cursor order. It uses getReadableDatabase directly, without
     * the openDatabase and closeDatabase pair, and returns an empty list when there are no rows or
     * no files.
     */
    public ArrayList<String> getAvailableItemsPath(int tag_id) {
        ArrayList<String> availableItems = new ArrayList<>();
        Cursor itemsCursor = getReadableDatabase().rawQuery("SELECT path from font_item where tag = ? ", new String[]{String.valueOf(tag_id)});
        if (itemsCursor.getCount() > 0) {
            itemsCursor.moveToFirst();
            while (!itemsCursor.isAfterLast()) {
                String path = itemsCursor.getString(itemsCursor.getColumnIndex("path"));
                File file = new File(path);
                if (file.exists()) {
                    availableItems.add(path);
                }
                itemsCursor.moveToNext();
            }
        }
        itemsCursor.close();
        return availableItems;
    }

    // Total size of the existing files, in megabytes
    public double getFilesSize(ArrayList<String> availableItems) {
        double filesSize = 0;
        // A path whose file no longer exists adds nothing, so the result is the size of the files
        // present at the time of the call.
        for (int j = 0; j < availableItems.size(); j++) {
            File file = new File(availableItems.get(j));
            if (file.exists()) {
                double fileSize = file.length();
                filesSize+=fileSize;
            }
        }
        // Divides by 1,048,576 bytes. For example, files of 1,048,576 and 524,288 bytes give
        // 1,572,864 bytes, which is 1.5; an empty list gives 0.0.
        filesSize=filesSize/(1024*1024);
        return filesSize;
    }


    /**
     * True only when a font_tag row with this sku_id exists and its confirm_pay equals PAID. If
     * several rows share the sku, only the first one the cursor returns is read. No row gives
     * false.
     */
    public boolean check_purchase(@NonNull String sku) {
        boolean value = false;
        openDatabase();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT confirm_pay from font_tag where sku_id = ? ", new String[]{String.valueOf(sku)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            value = cursor.getInt(cursor.getColumnIndex("confirm_pay")) == PAID;

        } else {
            value = false;
        }
        closeDatabase();
        return value;
    }


    /**
     * Returns the name of the tag with this id, or an empty string when no such row exists.
     */
    public String get_tag_name(int id_tag) {
        String nameTag = "";
        openDatabase();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name from font_tag where id = ?", new String[]{String.valueOf(id_tag)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            nameTag = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        closeDatabase();
        return nameTag;
    }

    /**
     * Writes value into confirm_pay for the tag with this id, normally NOT_PAID or PAID. A failing
     * update is only logged to Crashlytics, and closeDatabase still runs because it sits after the
     * catch.
     */
    public void update_purchase(int id_tag, int value) {
        openDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("confirm_pay", value);
            SQLiteDatabase db = getWritableDatabase();
            db.update("font_tag", contentValues, " id = ?", new String[]{String.valueOf(id_tag)});

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        closeDatabase();
    }

    /**
     * max(id) is an aggregate, so the cursor always has one row. On an empty table that value is
     * NULL, which getInt reads as 0, so 0 means either no tags or a largest id of 0.
     */
    public int get_max_tag_id() {
        int id = 0;
        openDatabase();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT max(id) as 'id' from font_tag", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        closeDatabase();
        return id;
    }

    /**
     * Existence check by id. It opens and closes the database on its own and is called before
     * every tag write, so each sync step costs a separate query.
     */
    public boolean is_tag_available(int tag_id) {
        boolean available;
        openDatabase();
        SQLiteDatabase db = getReadableDatabase();
        Cursor tag = db.rawQuery("SELECT  id from font_tag where id = ? ", new String[]{String.valueOf(tag_id)});
        available = tag.getCount() > 0;
        tag.close();
        closeDatabase();
        return available;
    }

    /**
     * Existence check for an item id, used by the item sync methods to choose between update and
     * insert.
     */
    public boolean is_item_available(int item_id) {
        boolean available;
        openDatabase();
        SQLiteDatabase db = getReadableDatabase();
        Cursor item = db.rawQuery("SELECT  id from font_item where id = ? ", new String[]{String.valueOf(item_id)});
        available = item.getCount() > 0;
        item.close();
        closeDatabase();
        return available;
    }

    /**
     * Upserts each tag. Unlike insert_tags, it does not look at the action value, so a tag marked
     * 3 is stored rather than deleted.
     */
    public void update_tags(ArrayList<FontTag> tagList) {
        for (FontTag tag : tagList) {
            if (is_tag_available(tag.getId())) {
                update_tag(tag);
            } else {
                insert_tag(tag);
            }
        }
    }
    /**
     * Deletes each listed tag that is stored and skips unknown ids. delete_tag checks existence
     * again itself.
     */
    public void delete_tags(ArrayList<FontTag> tagList) {
        for (FontTag tag : tagList) {
            if (is_tag_available(tag.getId())) {
                delete_tag(tag);
            }
        }
    }

    /**
     * Removes the tag row by id only. Its item rows in font_item are not touched here.
     */
    public void delete_tag(FontTag tag) {
        if (is_tag_available(tag.getId())) {
            openDatabase();
            try {
                SQLiteDatabase db = getWritableDatabase();
                // The id is put straight into the where clause; the delete affects at most the
                // rows with that id.
                db.delete("font_tag", "id = " + tag.getId(), null);
            } catch (Exception e) {
                Crashlytics.logException(e);
                // A failure is both reported and logged, and closeDatabase below still runs.
                Log.e(TAG, e.getMessage());

            }
            closeDatabase();
        }
    }

    /**
     * Overwrites every listed column of an existing tag, or inserts the tag when its id is not
     * stored. confirm_pay is not in the values, so an update keeps the stored purchase state.
     */
    public void update_tag(FontTag tag) {
        if (is_tag_available(tag.getId())) {
            openDatabase();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", tag.getId());
                contentValues.put("name", tag.getName());
                contentValues.put("lang", tag.getLang());
                contentValues.put("url", tag.getUrl());
                contentValues.put("path", tag.getPath());
                contentValues.put("paid", tag.getPaid());
                contentValues.put("action", tag.getAction());
                // This same fixed-width, zero-padded format is used for every write and parse of
                // dates. Because of that, text comparison and max(date) in SQLite follow
                // chronological order.
                SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                contentValues.put("date", sqlDateFormat.format(tag.getDate().toDate()));
                contentValues.put("sku_id", tag.getSku_id());
                contentValues.put("size", tag.getSize());
                contentValues.put("preview_url", tag.getPreview_url());
                SQLiteDatabase db = getWritableDatabase();
                db.update("font_tag", contentValues, " id = " + tag.getId(), null);
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage());
            }
            closeDatabase();
        } else {
            insert_tag(tag);
        }
    }

    /**
     * Upserts each item by id. It ignores the action value, which insert_items uses for deletion.
     */
    public void update_items(ArrayList<FontItem> list) {
        for (FontItem item : list) {
            if (is_item_available(item.getId())) {
                update_item(item);
            } else {
                insert_item(item);
            }
        }
    }
    /**
     * Deletes only the items whose id is stored. delete_item itself does no check.
     */
    public void delete_items(ArrayList<FontItem> list) {
        for (FontItem item : list) {
            if (is_item_available(item.getId())) {
                delete_item(item);
            }
        }
    }

    /**
     * Deletes the item row by id without checking existence first; an unknown id simply deletes
     * nothing. The font file on disk stays.
     */
    public void delete_item(FontItem item) {
        openDatabase();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("font_item", "id = " + item.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }
        closeDatabase();
    }

    /**
     * Rewrites the listed columns of the item with this id. countItem is not included, so the
     * usage count from item_used survives an update.
     */
    public void update_item(FontItem item) {
        openDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", item.getId());
            contentValues.put("tag", item.getTag());
            contentValues.put("url", item.getUrl());
            contentValues.put("path", item.getPath());
            contentValues.put("action", item.getAction());
            SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            contentValues.put("date", sqlDateFormat.format(item.getDate().toDate()));
            contentValues.put("md5", item.getMd5());
            SQLiteDatabase db = getWritableDatabase();
            db.update("font_item", contentValues, "id = " + item.getId(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }
        closeDatabase();
    }

    /**
     * Returns the newest date among this tag's items. An empty tag gives a NULL max, which becomes
     * 1 ms after the epoch, and unparseable text becomes the epoch itself. Either way the result
     * is older than any real date.
     */
    public Timestamp get_max_item_date_by_tag(int tagId) {
        openDatabase();
        Timestamp o_max_date = new Timestamp(new Date(1));
        SQLiteDatabase db = getReadableDatabase();
        // max over the date text gives the latest date only because every stored date uses the
        // same "yyyy-MM-dd HH:mm:ss" layout.
        Cursor cursor = db.rawQuery("SELECT DISTINCT max(date) as 'date' from font_item where tag = " + tagId, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getString(cursor.getColumnIndex("date")) == null) {
                o_max_date = new Timestamp(new Date(1));
            } else {
                Date o_date;
                SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    o_date = sqlDateFormat.parse(cursor.getString(cursor.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    o_date = new Date(0);
                }
                o_max_date = new Timestamp(o_date);
            }

        }
        cursor.close();
        closeDatabase();
        return o_max_date;
    }

    /**
     * Same as get_max_item_date_by_tag but over all tags. An empty table yields 1 ms after the
     * epoch and a parse failure yields the epoch.
     */
    public Timestamp get_max_tag_date() {
        openDatabase();
        Timestamp o_max_date = new Timestamp(new Date(1));
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT max(date) as 'date' from font_tag", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getString(cursor.getColumnIndex("date")) == null) {
                o_max_date = new Timestamp(new Date(1));
            } else {
                Date o_date;
                SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    o_date = sqlDateFormat.parse(cursor.getString(cursor.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    o_date = new Date(0);
                }
                o_max_date = new Timestamp(o_date);
            }

        }
        cursor.close();
        closeDatabase();
        return o_max_date;
    }

    /**
     * Applies a sync batch of tags. Action 3 means delete, and any other action upserts by id. It
     * returns true whatever happened, because failures are only logged inside the helpers.
     */
    public boolean insert_tags(ArrayList<FontTag> tagsList) {
        for (FontTag tag : tagsList) {
            if (tag.getAction() == 3) {
                delete_tag(tag);
            } else if (is_tag_available(tag.getId())) {
                update_tag(tag);
            } else {
                insert_tag(tag);
            }
        }
        return true;
    }

    /**
     * Inserts the tag only when its id is absent, so a second call with the same id changes
     * nothing. Unlike update_tag, it has no try block, so an exception here reaches the caller.
     */
    public void insert_tag(FontTag tag) {
        if (!is_tag_available(tag.getId())) {
            openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", tag.getId());
            contentValues.put("name", tag.getName());
            contentValues.put("lang", tag.getLang());
            contentValues.put("url", tag.getUrl());
            contentValues.put("path", tag.getPath());
            contentValues.put("paid", tag.getPaid());
            contentValues.put("action", tag.getAction());
            SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            contentValues.put("date", sqlDateFormat.format(tag.getDate().toDate()));
            contentValues.put("sku_id", tag.getSku_id());
            contentValues.put("size", tag.getSize());
            contentValues.put("preview_url", tag.getPreview_url());
            SQLiteDatabase db = getWritableDatabase();
            db.insert("font_tag", null, contentValues);
            closeDatabase();
        }
    }

    /**
     * Lists the tags of one language that have at least one item, ordered by id. Each tag also
     * needs its first item's file, by item id, on disk. A null or unparseable date becomes the
     * epoch.
     */
    public ArrayList<FontTag> get_available_tags(int lang) {
        ArrayList<FontTag> tagsArray = new ArrayList<>();
        openDatabase();
        SQLiteDatabase db = getReadableDatabase();
        Cursor tags = db.rawQuery("SELECT DISTINCT * from font_tag x " +
                " where x.lang = " + lang + " and (SELECT DISTINCT count(id) from font_item where tag = x.id) > 0 ORDER BY x.id ", null);
        if (tags.getCount() > 0) {
            tags.moveToFirst();
            while (!tags.isAfterLast()) {

                // This nested call opens and closes the database again while the tags cursor is
                // still being read. Only the path of the lowest-id item is used.
                ArrayList<FontItem> items = get_items_by_tag(tags.getInt(tags.getColumnIndex("id")), Integer.parseInt(tags.getString(tags.getColumnIndex("lang"))));
                File itemFile = new File(items.get(0).getPath());
                // Tags with negative ids are listed even when their first file is missing
                if (itemFile.exists() || tags.getInt(tags.getColumnIndex("id")) < 0) {
                    FontTag tag = new FontTag(context);
                    tag.setId(tags.getInt(tags.getColumnIndex("id")));
                    tag.setName(tags.getString(tags.getColumnIndex("name")));
                    tag.setLang(tags.getInt(tags.getColumnIndex("lang")));
                    tag.setUrl(tags.getString(tags.getColumnIndex("url")));
                    tag.setPaid(tags.getDouble(tags.getColumnIndex("paid")));
                    tag.setAction(tags.getInt(tags.getColumnIndex("action")));
                    Date o_date;
                    SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        o_date = sqlDateFormat.parse(tags.getString(tags.getColumnIndex("date")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        o_date = new Date(0);
                    }
                    tag.setDate(new Timestamp(o_date));
                    tag.setPath(tags.getString(tags.getColumnIndex("path")));
                    tag.setSku_id(tags.getString(tags.getColumnIndex("sku_id")));
                    tag.setSize(tags.getDouble(tags.getColumnIndex("size")));

                    tagsArray.add(tag);
                }
                tags.moveToNext();
            }
        }
        tags.close();
        closeDatabase();
        return tagsArray;
    }

    /**
     * Returns the tag with this id with all columns copied, including preview_url. When no row
     * matches, it returns a freshly constructed FontTag rather than null.
     */
    public FontTag get_tag_by_id(int id) {
        FontTag tag = new FontTag(context);
        openDatabase();
        SQLiteDatabase db = getReadableDatabase();
        Cursor tags = db.rawQuery("SELECT DISTINCT * from font_tag " +
                " where id = " + id + " ", null);
        if (tags.getCount() > 0) {
            tags.moveToFirst();

            tag.setId(tags.getInt(tags.getColumnIndex("id")));
            tag.setName(tags.getString(tags.getColumnIndex("name")));
            tag.setLang(tags.getInt(tags.getColumnIndex("lang")));
            tag.setUrl(tags.getString(tags.getColumnIndex("url")));
            tag.setPaid(tags.getDouble(tags.getColumnIndex("paid")));
            tag.setAction(tags.getInt(tags.getColumnIndex("action")));
            Date o_date;
            SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                o_date = sqlDateFormat.parse(tags.getString(tags.getColumnIndex("date")));
            } catch (ParseException e) {
                e.printStackTrace();
                o_date = new Date(0);
            }
            tag.setDate(new Timestamp(o_date));
            tag.setPath(tags.getString(tags.getColumnIndex("path")));
            tag.setSku_id(tags.getString(tags.getColumnIndex("sku_id")));
            tag.setSize(tags.getDouble(tags.getColumnIndex("size")));
            tag.setPreview_url(tags.getString(tags.getColumnIndex("preview_url")));

        }
        tags.close();
        closeDatabase();
        return tag;
    }

    /**
     * Lists every tag of one language, newest id first, whether or not its files exist. Only tags
     * with an id above zero are returned, so ids of zero or below are dropped here.
     */
    public ArrayList<FontTag> get_all_tags(int lang) {
        ArrayList<FontTag> tagsArray = new ArrayList<>();
        openDatabase();
        SQLiteDatabase db = getReadableDatabase();
        Cursor tags = db.rawQuery("SELECT DISTINCT * from font_tag " +
                " where lang = " + lang + " ORDER BY id DESC ", null);
        if (tags.getCount() > 0) {
            tags.moveToFirst();
            while (!tags.isAfterLast()) {
                FontTag tag = new FontTag(context);
                tag.setId(tags.getInt(tags.getColumnIndex("id")));
                tag.setName(tags.getString(tags.getColumnIndex("name")));
                tag.setLang(tags.getInt(tags.getColumnIndex("lang")));
                tag.setUrl(tags.getString(tags.getColumnIndex("url")));
                tag.setPaid(tags.getDouble(tags.getColumnIndex("paid")));
                tag.setAction(tags.getInt(tags.getColumnIndex("action")));
                Date o_date;
                SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    o_date = sqlDateFormat.parse(tags.getString(tags.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    o_date = new Date(0);
                }
                tag.setDate(new Timestamp(o_date));
                tag.setPath(tags.getString(tags.getColumnIndex("path")));
                tag.setSku_id(tags.getString(tags.getColumnIndex("sku_id")));
                tag.setSize(tags.getDouble(tags.getColumnIndex("size")));
                tag.setPreview_url(tags.getString(tags.getColumnIndex("preview_url")));
                // For example, of stored ids 5, 2, 0 and -1, only 5 and 2 are added.
                if (tag.getId() > 0) {
                    tagsArray.add(tag);
                }
                tags.moveToNext();
            }
        }
        tags.close();
        closeDatabase();
        return tagsArray;
    }

    /**
     * Returns the lang column of the tag, or 0 when the tag does not exist.
     */
    public int get_TagLang(int tag_id) {
        int taglang=0;
        openDatabase();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT lang from font_tag where id=" + tag_id, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();


            taglang = cursor.getInt(cursor.getColumnIndex("lang"));
        }
        cursor.close();
        closeDatabase();
        return taglang;
    }

    /**
     * Largest item id within a tag. As with get_max_tag_id, a tag without items gives a NULL max,
     * read as 0.
     */
    public int Get_max_item_by_tag(int id_tag) {
        openDatabase();
        int max = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT max(id) as 'id' from font_item where tag=" + id_tag, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            max = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        closeDatabase();
        return max;
    }

    /**
     * Item counterpart of insert_tags. Action 3 deletes, a known id updates and a new id inserts.
     * It always returns true.
     */
    public boolean insert_items(ArrayList<FontItem> items) {
        for (FontItem item : items) {
            if (item.getAction() == 3) {
                delete_item(item);
            } else if (is_item_available(item.getId())) {
                update_item(item);
            } else {
                insert_item(item);
            }
        }
        return true;
    }

    /**
     * Inserts without checking for an existing id; insert_items and update_items only call it
     * after is_item_available returned false. It always returns true.
     */
    public boolean insert_item(FontItem item) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", item.getId());
        contentValues.put("tag", item.getTag());
        contentValues.put("url", item.getUrl());
        contentValues.put("path", item.getPath());
        contentValues.put("action", item.getAction());
        SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        contentValues.put("date", sqlDateFormat.format(item.getDate().toDate()));
        contentValues.put("md5", item.getMd5());
        SQLiteDatabase db = getWritableDatabase();
        db.insert("font_item", null, contentValues);
        closeDatabase();
        return true;
    }


    // Returns false and deletes the file when its checksum does not match the stored md5
    private boolean checkFont(FontItem font) {
        // A null or empty md5 counts as good without reading the file. A checksum that cannot be
        // computed counts as bad but does not delete the file.
        boolean isGood = true;
        if (font.getMd5() != null && !font.getMd5().isEmpty()) {
            try {
                if (font.getMd5().equals(MD5Checksum.getMD5Checksum(font.getPath()))) {
                    return isGood;
                } else {
                    isGood = false;
                    Log.i("md5", "ERROR");
                    File f = new File(font.getPath());
                    if (f.exists())
                        f.delete();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                isGood = false;
                e.printStackTrace();
            }
        }
        return isGood;
    }

    /**
     * Builds an item for every row of the tag, ordered by id, whatever the state of the file on
     * disk. The lang argument is not part of the query.
     */
    public ArrayList<FontItem> get_items_by_tag(int tag, int lang) {
        ArrayList<FontItem> items = new ArrayList<>();
        openDatabase();
        SQLiteDatabase db = getReadableDatabase();
        Cursor fontItems = db.rawQuery("SELECT DISTINCT * from font_item where tag=" + tag + " ORDER BY id", null);
        if (fontItems.getCount() > 0) {
            fontItems.moveToFirst();
            while (!fontItems.isAfterLast()) {
                FontItem item = new FontItem(context);
                item.setId(fontItems.getInt(fontItems.getColumnIndex("id")));
                item.setTag(fontItems.getInt(fontItems.getColumnIndex("tag")));
                item.setUrl(fontItems.getString(fontItems.getColumnIndex("url")));
                item.setPath(fontItems.getString(fontItems.getColumnIndex("path")));
                item.setAction(fontItems.getInt(fontItems.getColumnIndex("action")));
                Date o_date;
                SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    o_date = sqlDateFormat.parse(fontItems.getString(fontItems.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    o_date = new Date(0);
                }
                item.setDate(new Timestamp(o_date));
                item.setMd5(fontItems.getString(fontItems.getColumnIndex("md5")));

                items.add(item);
                fontItems.moveToNext();
            }
        }
        fontItems.close();
        closeDatabase();
        return items;
    }

    /**
     * Same rows as get_items_by_tag, but each item must pass checkFont. Calling it can delete
     * files whose checksum no longer matches, so those items drop out now and show up in
     * get_items_for_download later.
     */
    public ArrayList<FontItem> get_items_by_tag_ready(int tag) {
        ArrayList<FontItem> items = new ArrayList<>();
        openDatabase();
        SQLiteDatabase db = getReadableDatabase();
        Cursor fontItems = db.rawQuery("SELECT DISTINCT * from font_item where tag=" + tag + " ORDER BY id", null);
        if (fontItems.getCount() > 0) {
            fontItems.moveToFirst();
            while (!fontItems.isAfterLast()) {
                FontItem item = new FontItem(context);
                item.setId(fontItems.getInt(fontItems.getColumnIndex("id")));
                item.setTag(fontItems.getInt(fontItems.getColumnIndex("tag")));
                item.setUrl(fontItems.getString(fontItems.getColumnIndex("url")));
                item.setPath(fontItems.getString(fontItems.getColumnIndex("path")));
                item.setAction(fontItems.getInt(fontItems.getColumnIndex("action")));
                Date o_date;
                SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    o_date = sqlDateFormat.parse(fontItems.getString(fontItems.getColumnIndex("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    o_date = new Date(0);
                }
                item.setDate(new Timestamp(o_date));
                item.setMd5(fontItems.getString(fontItems.getColumnIndex("md5")));
                if(checkFont(item)) {
                    items.add(item);
                }
                fontItems.moveToNext();
            }
        }
        fontItems.close();
        closeDatabase();
        return items;
    }

    // Returns true when the font still needs to be downloaded
    private boolean checkFontforDownload(@NonNull String itemPath,@Nullable String md5) {
        // Traced cases: a matching checksum returns false. A mismatch with the file present
        // deletes it and falls through to true. A mismatch with no file returns true. A null or
        // empty md5 returns true, and a failing checksum also returns true.
        boolean isBadFont = true;
        if (md5 != null && !md5.isEmpty()) {
            try {
                if (md5.equals(MD5Checksum.getMD5Checksum(itemPath))) {
                    return false;
                } else {
                    File itemFile = new File(itemPath);
                    if (itemFile.exists())
                        itemFile.delete();
                    else return true;
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                return true;
            }
        }
        return isBadFont;
    }
    /**
     * Lists the tag's items, by id order, whose file is missing and which checkFontforDownload
     * says still need fetching. Rows whose file exists are never listed here, even if its checksum
     * is wrong.
     */
    public ArrayList<FontItem> get_items_for_download(int tag) {
        ArrayList<FontItem> items = new ArrayList<>();
        openDatabase();
        SQLiteDatabase db = getReadableDatabase();
        Cursor fontItems = db.rawQuery("SELECT DISTINCT * from font_item where tag=" + tag + " ORDER BY id", null);
        if (fontItems.getCount() > 0) {
            fontItems.moveToFirst();
            while (!fontItems.isAfterLast()) {
                String path  = fontItems.getString(fontItems.getColumnIndex("path"));
                String md5 = fontItems.getString(fontItems.getColumnIndex("md5"));
                File file = new File(path);
                // The file-exists test comes first, so the checksum helper only runs for missing
                // files. Short-circuit evaluation skips it when the file is present.
                if(!file.exists() && checkFontforDownload(path,md5)){
                    FontItem item = new FontItem(context);
                    item.setId(fontItems.getInt(fontItems.getColumnIndex("id")));
                    item.setTag(fontItems.getInt(fontItems.getColumnIndex("tag")));
                    item.setUrl(fontItems.getString(fontItems.getColumnIndex("url")));
                    item.setPath(path);
                    item.setAction(fontItems.getInt(fontItems.getColumnIndex("action")));
                    Date o_date;
                    SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        o_date = sqlDateFormat.parse(fontItems.getString(fontItems.getColumnIndex("date")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        o_date = new Date(0);
                    }
                    item.setDate(new Timestamp(o_date));
                    item.setMd5(md5);
                    items.add(item);
                }
                fontItems.moveToNext();
            }
        }
        fontItems.close();
        closeDatabase();
        return items;
    }

    /**
     * Adds one to the item's usage counter; ifnull treats a never-used NULL as 0, so NULL becomes
     * 1 and 4 becomes 5. get_resent_items_by_lang sorts by this counter.
     */
    public void item_used(int id) {
        openDatabase();
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("update font_item set countItem = ifnull(countItem, 0) + 1 where id =  ? ", (new Object[]{id}));
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }
        closeDatabase();
    }

    /**
     * Returns every tag id of one language as a string, newest first, including ids of zero or
     * below, unlike get_all_tags. It reads through getReadableDatabase without the openDatabase
     * and closeDatabase pair.
     */
    public ArrayList<String> get_all_tags_id(int lang) {
        ArrayList<String> tagsArray = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor tags = db.rawQuery("SELECT DISTINCT * from font_tag " +
                " where lang = " + lang + " ORDER BY id DESC ", null);
        if (tags.getCount() > 0) {
            tags.moveToFirst();
            while (!tags.isAfterLast()) {
                String tagId = String.valueOf(tags.getInt(tags.getColumnIndex("id")));
                tagsArray.add(tagId);
                tags.moveToNext();
            }
        }
        tags.close();
        return tagsArray;
    }

    /**
     * Returns up to 10 items of the language's tags, most used first by countItem, keeping only
     * items whose file exists. In SQLite, NULL counts sort last under DESC, so unused items come
     * after used ones.
     */
    public ArrayList<FontItem> get_resent_items_by_lang(int lang) {
        ArrayList<FontItem> items = new ArrayList<>();
        openDatabase();
        int recentFontLimit = 10;
        int itemCount = 0;
        SQLiteDatabase db = getReadableDatabase();
        // The ORDER BY inside the IN subquery does not affect the result; only the outer ORDER BY
        // countItem DESC sets the order.
        Cursor fontItems = db.rawQuery("SELECT DISTINCT * from font_item where tag in ( SELECT DISTINCT id from font_tag  where lang = ? ORDER BY id DESC   ) ORDER BY countItem DESC ", new String[]{String.valueOf(lang)});
        if (fontItems.getCount() > 0) {
            fontItems.moveToFirst();
            // The limit counts added items, not rows read. For example, if three of the first
            // thirteen rows point at missing files, thirteen rows are read to collect ten items.
            while (!fontItems.isAfterLast() && itemCount != recentFontLimit) {
                File file = new File(fontItems.getString(fontItems.getColumnIndex("path")));
                if (file.exists()) {
                    FontItem item = new FontItem(context);
                    item.setId(fontItems.getInt(fontItems.getColumnIndex("id")));
                    item.setTag(fontItems.getInt(fontItems.getColumnIndex("tag")));
                    item.setUrl(fontItems.getString(fontItems.getColumnIndex("url")));
                    item.setPath(fontItems.getString(fontItems.getColumnIndex("path")));
                    item.setAction(fontItems.getInt(fontItems.getColumnIndex("action")));
                    Date o_date;
                    SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        o_date = sqlDateFormat.parse(fontItems.getString(fontItems.getColumnIndex("date")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        o_date = new Date(0);
                    }
                    item.setDate(new Timestamp(o_date));
                    item.setMd5(fontItems.getString(fontItems.getColumnIndex("md5")));

                    items.add(item);
                    itemCount++;
                }
                fontItems.moveToNext();
            }
        }
        fontItems.close();
        closeDatabase();
        return items;
    }


}
