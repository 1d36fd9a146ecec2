/*
 * Builds two fixed lists of bundled font records and writes each list, after its tag, into the
 * font database. insertFonts creates a FontDatabaseAdapter from the stored Context and runs four
 * inserts in order: tag -2, the items from getAssetFontEn, tag -1, then the items from
 * getAssetFontAr. Each getter assigns a new list to its public field on every call. Each getter
 * also derives each item id from the list size just before that item is added, so ids come out as
 * consecutive negative numbers. Every local path is built from the Context handed to the
 * constructor.
 */
package com.Solrivo.photoeditor.designs.lite.free1;

import android.content.Context;

import com.Solrivo.photoeditor.designs.lite.free1.Text.FontDatabaseAdapter;
import com.Solrivo.photoeditor.designs.lite.free1.Text.FontItem;
import com.Solrivo.photoeditor.designs.lite.free1.Text.FontTag;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps no database state of its own. The two list fields are filled only as a side effect of the
 * getters, so they stay null until getAssetFontEn or getAssetFontAr has run.
 */
public class AssetsArrays {
  /**
   * Last list built by getAssetFontEn: 28 items, all with tag value -2. Each call replaces it
   * rather than appending to it.
   */
  public ArrayList<FontItem> assetFontEn;
  /**
   * Last list built by getAssetFontAr: 29 items, all with tag value -1. Each call replaces it.
   */
  public ArrayList<FontItem> assetFontAr;
  /**
   * Package-private and set only by the constructor. It is passed into every FontTag and FontItem,
   * and its getFilesDir() is the base of every local path.
   */
  Context context;

  /**
   * Each tag is inserted just before its own items: -2 with font30 to font57, then -1 with font01
   * to font29. Because it calls both getters, both list fields hold fresh lists once it returns.
   */
  public void insertFonts() {
    // This single adapter, built from the stored Context, serves all four inserts below.
    FontDatabaseAdapter db = new FontDatabaseAdapter(context);
    // The tag reuses the first font of its list (font30) as its asset path and that font's local
    // path, built on the parent of getFilesDir(), which is the app's data directory. Timestamp(new
    // Date(0)) is the Unix epoch, a constant rather than the current time.
    db.insert_tag(new FontTag(context,-2,"Default Fonts",0,
            "dfonts/font30.ttf",0.0,1,new Timestamp(new Date(0)),
            context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font30.ttf"));
    // getAssetFontEn rebuilds assetFontEn here. The items inserted carry ids -49 through -22 and
    // tag value -2, which matches the tag just inserted.
    db.insert_items(getAssetFontEn());

    // Second tag: id -1, an Arabic-script label, and 1 as the fourth argument where the first tag
    // has 0. Its asset path and local path repeat those of font01, the first entry of
    // getAssetFontAr, so renaming that font means editing both places. Its local path joins
    // "-1/dfonts/..." straight onto the data directory, with no "files" segment.
    db.insert_tag(new FontTag(context,-1,"خطوط افتراضية",1,"dfonts/font01.ttf",
            0.0,1,new Timestamp(new Date(0)),
            context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font01.ttf"));
    // Inserts the 29 items from a fresh getAssetFontAr call: ids -99 through -71, all with tag
    // value -1.
    db.insert_items(getAssetFontAr());
  }

    /**
     * Builds the list for tag -1, font01 to font29 in order. Each id is size()-100+1, evaluated
     * before the add. The first entry gets 0-100+1 = -99, the second -98, and so on. Inserting,
     * removing or reordering an entry shifts the id of every entry after it.
     */
    public ArrayList<FontItem> getAssetFontAr() {
    // Assigns a new list rather than clearing the old one, so a list returned by an earlier call
    // keeps its contents.
    assetFontAr = new ArrayList<>();
        // Per-entry arguments: the running id, tag value -1, a relative "dfonts/" path, the
        // constant 1, the epoch Timestamp, and a local path under the data directory. In every
        // entry the local path ends in the same file name as the relative path.
        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font01.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font01.ttf"));

        // A few entries (font02, font05, font07, font11, font25) end in .otf rather than .ttf. The
        // extension appears in both paths of each entry, so a change to it must be made in both.
        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font02.otf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font02.otf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font03.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font03.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font04.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font04.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font05.otf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font05.otf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font06.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font06.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font07.otf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font07.otf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font08.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font08.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font09.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font09.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font10.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font10.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font11.otf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font11.otf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font12.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font12.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font13.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font13.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font14.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font14.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font15.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font15.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font16.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font16.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font17.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font17.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font18.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font18.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font19.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font19.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font20.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font20.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font21.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font21.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font22.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font22.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font23.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font23.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font24.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font24.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font25.otf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font25.otf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font26.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font26.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font27.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font27.ttf"));

        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font28.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font28.ttf"));

        // Last entry: size() is 28 before this add, so its id is 28-100+1 = -71.
        assetFontAr.add(new FontItem(context,assetFontAr.size()-100+1,-1,
                "dfonts/font29.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/"+"-1/dfonts/font29.ttf"));

    // Returns the same object that is now held in assetFontAr.
    return assetFontAr;
  }
    /**
     * Builds the list for tag -2, font30 to font57. Ids use size()-50+1, running from -49 for
     * font30 to -22 for font57, apart from the -99 to -71 range of getAssetFontAr. The ranges stay
     * negative and apart while this list has at most 49 entries, because a 50th would get 49-50+1
     * = 0. They also need the Arabic list to have at most 50 entries, because its 51st would get
     * -49 and clash with font30.
     */
    public ArrayList<FontItem> getAssetFontEn() {
        // As in the Arabic getter, a new list is assigned on each call.
        assetFontEn = new ArrayList<>();
        // Local paths here are getFilesDir()'s parent plus "/files/-2/dfonts/", the same form the
        // -2 tag uses in insertFonts. Every entry in this list is .ttf.
        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font30.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font30.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font31.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font31.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font32.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font32.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font33.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font33.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font34.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font34.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font35.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font35.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font36.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font36.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font37.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font37.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font38.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font38.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font39.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font39.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font40.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font40.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font41.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font41.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font42.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font42.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font43.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font43.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font44.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font44.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font45.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font45.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font46.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font46.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font47.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font47.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font48.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font48.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font49.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font49.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font50.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font50.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font51.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font51.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font52.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font52.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font53.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font53.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font54.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font54.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font55.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font55.ttf"));

        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font56.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font56.ttf"));

        // Last entry: size() is 27 before the add, giving 27-50+1 = -22.
        assetFontEn.add(new FontItem(context,assetFontEn.size()-50+1,-2,
                "dfonts/font57.ttf",1,new Timestamp(new Date(0)),
                context.getFilesDir().getParentFile().getPath() + "/files/-2/dfonts/font57.ttf"));
        // Returns the list just stored in assetFontEn.
        return assetFontEn;
    }

  /**
   * The only constructor, and it builds no lists; nothing is created until a getter or insertFonts
   * runs. Every method calls getFilesDir() on the stored Context, so a null Context here fails at
   * the first such call.
   */
  public AssetsArrays(Context context) {

      this.context = context;

  }
}
