/*
 * Turns a JSON array of font item objects into FontItem objects, then inserts them into the
 * database or deletes them from it, depending on the action code. An object that fails to parse is
 * skipped. An element that is not an object stops the loop, and then nothing is written.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFontItemParser {
    private FontDatabaseAdapter fontDatabaseAdapter;
    public ArrayList<FontItem> fontItemArrayList = new ArrayList<>();
    Context context;

    /**
     * Needs the keys id, tag, url, action and md5; any missing or mistyped key returns null. It
     * reads the context field, which parseArrayFeed sets first.
     */
    public FontItem parseFeed(JSONObject object) {
        try {
            FontItem fontItem = new FontItem(context);
            fontItem.setId(object.getInt("id"));
            fontItem.setTag(object.getInt("tag"));
            fontItem.setUrl(object.getString("url"));
            fontItem.setAction(object.getInt("action"));
            fontItem.setMd5(object.getString("md5"));
            return fontItem;
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.e("ParseError", e.getMessage());

        }
        return null;
    }


    public void parseArrayFeed(int action, final JSONArray feedsArray, Context context) {
        fontDatabaseAdapter = new FontDatabaseAdapter(context);
        // Cleared so that a reused parser does not send the previous batch again.
        fontItemArrayList.clear();
        this.context = context;
        try {

            for (int i = 0; i < feedsArray.length(); i++) {
                JSONObject feedObj = feedsArray.getJSONObject(i);
                FontItem fontItem = parseFeed(feedObj);
                if (fontItem != null) {

                    fontItemArrayList.add(fontItem);

                }
            }
            // An empty result makes no database call. Action 0 inserts, 1 deletes, and any other
            // code writes nothing.
            if (fontItemArrayList.size() > 0) {

                if (action == 0) {
                    fontDatabaseAdapter.insert_items(fontItemArrayList);
                } else if (action == 1) {
                    fontDatabaseAdapter.delete_items(fontItemArrayList);
                }
            }
        } catch (JSONException e) {
            Log.e("ParseArrayError", e.getMessage());
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

}
