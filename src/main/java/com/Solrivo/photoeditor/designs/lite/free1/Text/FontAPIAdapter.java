/*
 * Keeps a font database adapter built from the given context, along with that context and
 * activity. It has no methods beyond its constructor.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.app.Activity;
import android.content.Context;

public class FontAPIAdapter {
    private final String TAG = "FontAPIAdapter";

    FontDatabaseAdapter fontDatabaseAdapter;

    String URL = "http://catalog.example/API/";

    public Activity activity;
    public Context context;

    public FontAPIAdapter(Context context, Activity activity) {
        fontDatabaseAdapter = new FontDatabaseAdapter(context);

        this.context = context;
        this.activity = activity;
    }

}
