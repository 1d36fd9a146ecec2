package com.Solrivo.photoeditor.designs.lite.free1.Backgrounds;

import android.content.Context;

import com.Solrivo.photoeditor.designs.lite.free1.Application;
import com.google.firebase.Timestamp;

/**
 * Plain data holder for one background (a row of background_item, or a document of the Firestore
 * collection "Backgrounds/<tag>/items"). Path and thumb_path are normally derived from tag and the
 * urls.
 */
public class BackgroundItem {
    Context context;
    int id;
    int tag;
    String url;
    String thumb_url;
    String path;
    String thumb_path;
    int action;
    Timestamp date;
    double size;
    String md5;

    public BackgroundItem() {
    }

    /**
     * Leaves every other field at its default.
     */
    public BackgroundItem(Context context) {
        this.context = context;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getPath() {
        // With no stored path, the path is <parent of files dir>/background_item/<tag>/<last url
        // segment>, like FontItem's. Firestore sets the fields in no fixed order, so it is built
        // here, when tag and url are both known.
        if (path == null) {
            String[] name = url.split("/");
            path = Application.getStaticContext().getFilesDir().getParentFile().getPath() + "/background_item/" + tag + "/" + name[name.length - 1];
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumb_path() {
        // Same rule from thumb_url, in the folder background_thumb.
        if (thumb_path == null) {
            String[] name = thumb_url.split("/");
            thumb_path = Application.getStaticContext().getFilesDir().getParentFile().getPath() + "/background_thumb/" + tag + "/" + name[name.length - 1];
        }
        return thumb_path;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Timestamp getDate() {
        return date;
    }

    public void setDate(Timestamp date) {
        this.date = date;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
