/*
 * Holds the fields of one font tag: id, name, language, download url, price, action code, date,
 * preview url, store SKU and size. Setting the url also derives a local path, font_tag/<id>/<last
 * url segment>, under the parent of the app's files directory, so the id must be set before the
 * url. The nine-argument constructor then overwrites that derived path with the path it is given.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;

import com.Solrivo.photoeditor.designs.lite.free1.Application;
import com.google.firebase.Timestamp;

public class FontTag {
    Context context;
    int id;
    String name;
    int lang;
    String url;
    String path;
    int action;
    Timestamp date;
    double paid;
    String preview_url;
    String sku_id;
    double size;

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // url must not be null. A url with no "/" uses the whole string, and trailing empty parts
        // are dropped by split, so "a/b/" yields "b". For id 7 and ".../arabic.zip", the path ends
        // in /font_tag/7/arabic.zip.
        String[] urlParts = url.split("/");
        // The directory comes from Application.getStaticContext(), not from the context field.
        setPath(Application.getStaticContext().getFilesDir().getParentFile().getPath() + "/font_tag/" + id + "/" + urlParts[urlParts.length - 1]);
    }

    /**
     * Leaves path null until setUrl or setPath is called.
     */
    public FontTag() {
    }

    public FontTag(Context context, int id, String name, int lang, String url, double paid, int action, Timestamp date) {
        this.context = context;
        // The id is set before the url so that the derived path contains the right id.
        setId(id);
        setName(name);
        setLang(lang);
        setUrl(url);
        setPaid(paid);
        setAction(action);
        setDate(date);
    }

    public FontTag(Context context, int id, String name, int lang, String url, double paid, int action, Timestamp date, String path) {
        this.context = context;
        setId(id);
        setName(name);
        setLang(lang);
        setUrl(url);
        setPaid(paid);
        // Runs after setUrl, so the given path replaces the derived one.
        setPath(path);
        setAction(action);
        setDate(date);
    }

    public FontTag(Context context) {
        this.context = context;
    }
}
