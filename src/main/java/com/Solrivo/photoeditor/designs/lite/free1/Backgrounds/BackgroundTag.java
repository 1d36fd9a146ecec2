package com.Solrivo.photoeditor.designs.lite.free1.Backgrounds;

import android.content.Context;

import com.Solrivo.photoeditor.designs.lite.free1.Application;
import com.google.firebase.Timestamp;

/**
 * Plain data holder for a background tag (a row of background_tag, or a document of the Firestore
 * collection "Backgrounds"). The path is normally derived from id and url.
 */
public class BackgroundTag {
    Context context;
    int id;
    String ar_name;
    String en_name;
    String url;
    String path;
    double paid;
    int action;
    Timestamp date;
    String sku_id;
    double size;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAr_name() {
        return ar_name;
    }

    public void setAr_name(String ar_name) {
        this.ar_name = ar_name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        // With no stored path, the path is <parent of files dir>/background_tag/<id>/<last url
        // segment>, as FontTag builds it. Firestore sets the fields in no fixed order, so it is
        // built here, when id and url are both known, and not in setUrl.
        if (path == null) {
            String[] name = url.split("/");
            path = Application.getStaticContext().getFilesDir().getParentFile().getPath() + "/background_tag/" + id + "/" + name[name.length - 1];
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public double getPaid() {
        return paid;
    }

    public void setPaid(double paid) {
        this.paid = paid;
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

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public BackgroundTag() {
    }

    /**
     * Leaves every other field at its default.
     */
    public BackgroundTag(Context context) {
        this.context = context;
    }

    public BackgroundTag(Context context, int id, String ar_name, String en_name, String url, double paid, int action, Timestamp date) {
        this.context = context;
        setId(id);
        setAr_name(ar_name);
        setEn_name(en_name);
        setUrl(url);
        setPaid(paid);
        setAction(action);
        setDate(date);
    }

    public BackgroundTag(Context context, int id, String ar_name, String en_name, String url, double paid, int action, Timestamp date, String path) {
        this(context, id, ar_name, en_name, url, paid, action, date);
        setPath(path);
    }
}
