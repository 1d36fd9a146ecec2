package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;

import com.Solrivo.photoeditor.designs.lite.free1.Application;
import com.google.firebase.Timestamp;

/**
 * Plain data holder for one font file of a tag (a row of font_item). The path is normally derived
 * from tag and url.
 */
public class FontItem {
    Context context;
    int id;
    int tag;
    String url;
    String path;
    int action;
    Timestamp date;
    String md5;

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
        // The path is <parent of files dir>/font_item/<tag>/<last url segment>, like FontTag's
        // path. The tag must already be set, or 0 is used.
        String[] urlParts = url.split("/");
        setPath(Application.getStaticContext().getFilesDir().getParentFile().getPath() + "/font_item/" + tag + "/" + urlParts[urlParts.length - 1]);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public FontItem() {
    }

    public FontItem(Context context) {
        this.context = context;
    }

    public FontItem(Context context, int id, int tag, String url, int action, Timestamp date, String path) {
        this.context = context;
        // setTag has to run before setUrl, because setUrl builds the path from tag. The explicit
        // path then replaces the derived one.
        setId(id);
        setTag(tag);
        setUrl(url);
        setAction(action);
        setDate(date);
        setPath(path);
    }
}
