/*
 * Parses a feed of font tags, then inserts or deletes the whole batch by action code. Each tag
 * object carries an "Items" array of sub-arrays that go to JSONFontItemParser. Those items are
 * therefore written to the database while tags are still being parsed, before the tags themselves
 * are stored or removed.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFontTagParser {
    private FontDatabaseAdapter fontDatabaseAdapter;
    public ArrayList<FontTag> fontTagArrayList = new ArrayList<>();
    Context context;

    /**
     * Needs nine scalar keys plus "Items"; any failure returns null. If a later sub-array fails
     * after an earlier one was processed, the items already written stay.
     */
    public FontTag parseFeed(JSONObject object) {
        try {
            FontTag fontTag = new FontTag(context);
            fontTag.setId(object.getInt("id"));
            fontTag.setName(object.getString("name"));
            fontTag.setLang(object.getInt("lang"));
            fontTag.setUrl(object.getString("url"));
            fontTag.setPaid(object.getDouble("paid"));
            fontTag.setAction(object.getInt("action"));
            fontTag.setSku_id(object.getString("sku_id"));
            fontTag.setPreview_url(object.getString("preview_url"));
            fontTag.setSize(object.getDouble("size"));

            // Each sub-array index doubles as the action: 0 inserts, 1 deletes
            JSONArray itemsArray = object.getJSONArray("Items");
            // For example, Items [[a,b],[c]] inserts a and b and deletes c. A third sub-array
            // would be parsed but not written, since JSONFontItemParser acts only on 0 and 1.
            for (int i = 0; i < itemsArray.length(); i++) {
                // Empty sub-arrays are skipped, so no item parser or database adapter is created
                // for them.
                if (itemsArray.getJSONArray(i).length() > 0) {
                    JSONFontItemParser parser = new JSONFontItemParser();
                    parser.parseArrayFeed(i, itemsArray.getJSONArray(i), context);
                }
            }
            return fontTag;
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("ParseError", e.getMessage());
        }
        return null;
    }

    public void parseArrayFeed(int action, final JSONArray feedsArray, Context context) {
        // Set before the loop because parseFeed and the item parsers it creates use this context.
        this.context = context;
        fontDatabaseAdapter = new FontDatabaseAdapter(context);
        fontTagArrayList.clear();
        try {

            for (int i = 0; i < feedsArray.length(); i++) {
                JSONObject feedObj = feedsArray.getJSONObject(i);
                FontTag tag = parseFeed(feedObj);
                // Unlike the item parser, this adds null results too, so the list passed to
                // insert_tags or delete_tags can hold nulls.
                fontTagArrayList.add(tag);
            }
            // Action 0 inserts the tags, 1 deletes them, and any other code writes nothing; an
            // empty feed writes nothing.
            if (fontTagArrayList.size() > 0) {
                if (action == 0)
                    fontDatabaseAdapter.insert_tags(fontTagArrayList);
                else if (action == 1) {
                    fontDatabaseAdapter.delete_tags(fontTagArrayList);
                }
            }
        } catch (JSONException e) {
            Log.e("ParseArrayError", e.getMessage());
            Crashlytics.logException(e);
            e.printStackTrace();

        }
    }

}
