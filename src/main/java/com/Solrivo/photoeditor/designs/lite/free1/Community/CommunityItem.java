/*
 * Holds one community feed entry: a photo's id, thumbnail and download addresses, uploader account
 * details, like and view counts, a time value and several integer flags. When type is Ads it is an
 * empty placeholder that the adapter inserts between photos. It is Serializable so a whole entry
 * can travel as an Intent extra to the detail screen, and its setters store values without checks.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Community;

import java.io.Serializable;

public class CommunityItem implements Serializable {
    private String Token;
    /**
     * Public, so it can be changed directly as well as through setSelected.
     */
    public boolean selected = false;
    /**
     * Integer flags that start at 0 until set.
     */
    private int Notify = 0, Control = 0, Feature = 0;

    public String getDeviceOS() {
        return DeviceOS;
    }

    public void setDeviceOS(String deviceOS) {
        DeviceOS = deviceOS;
    }

    public String getVersionString() {
        return VersionString;
    }

    public void setVersionString(String versionString) {
        VersionString = versionString;
    }

    public int getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(int versionCode) {
        VersionCode = versionCode;
    }

    private String DeviceOS;
    private String VersionString;
    private int VersionCode;

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    /**
     * Starts at 0 until set.
     */
    private int Report = 0;

    public int getReport() {
        return Report;
    }

    public void setReport(int report) {
        Report = report;
    }

    public int getNotify() {
        return Notify;
    }
    public void setNotify(int notify) {
        Notify = notify;
    }

    public int getControl()
    {
        return Control;
    }
    public void setControl(int control)
    {
        Control = control;
    }

    public int getFeature()
    {
        return Feature;
    }

    public void setFeature(int feature)
    {
        Feature = feature;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private String AccountName;

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    private long Time;

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Defaults to Photo, so entries built with the no-arg constructor count as photos in the
     * adapter's Ads check.
     */
    private int type = Type.Photo;


    /**
     * A long, which the adapter turns into text by concatenation before showing it.
     */
    private long Likes;

    public long getLikes() {
        return Likes;
    }

    public void setLikes(long likes) {
        Likes = likes;
    }


    private long Views;

    public long getViews() {
        return Views;
    }

    public void setViews(long views) {
        Views = views;
    }

    private String AccountEmail;
    private String AccountURl;
    private String ThumbImage;
    /**
     * Sent as the image query value when the adapter reports this entry.
     */
    private String id;
    private String DownloadUrl;

    /**
     * Leaves strings null, numbers zero and type set to Photo.
     */
    public CommunityItem() {

    }

    /**
     * The adapter calls this with Type.Ads for ad placeholders, leaving every other field at its
     * default.
     */
    public CommunityItem(int type) {
        this.type = type;
    }


    public String getAccountEmail() {
        return AccountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        AccountEmail = accountEmail;
    }

    public String getAccountURl() {
        return AccountURl;
    }

    public void setAccountURl(String accountURl) {
        AccountURl = accountURl;
    }

    /**
     * Passed to Picasso as the thumbnail to load into the card image.
     */
    public String getThumbImage() {
        return ThumbImage;
    }

    public void setThumbImage(String thumbImage) {
        ThumbImage = thumbImage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }


    /**
     * Plain int constants rather than an enum, so type is compared with == and setType accepts any
     * int.
     */
    public interface Type {
        int Photo = 0;
        int Ads = 1;
        int MainIcon = 2;
    }


}
