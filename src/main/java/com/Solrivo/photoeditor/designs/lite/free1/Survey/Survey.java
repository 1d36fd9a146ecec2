package com.Solrivo.photoeditor.designs.lite.free1.Survey;

/**
 * Plain data holder for a row of table Survey: the Arabic (sa) and English (se) text and link of
 * one survey, and whether it was clicked.
 */
public class Survey {
    int sid;
    String saUrl;
    String seUrl;
    String saText;
    String seText;
    int isclicked;

    public Survey() {
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getSaUrl() {
        return saUrl;
    }

    public void setSaUrl(String saUrl) {
        this.saUrl = saUrl;
    }

    public String getSeUrl() {
        return seUrl;
    }

    public void setSeUrl(String seUrl) {
        this.seUrl = seUrl;
    }

    public String getSaText() {
        return saText;
    }

    public void setSaText(String saText) {
        this.saText = saText;
    }

    public String getSeText() {
        return seText;
    }

    public void setSeText(String seText) {
        this.seText = seText;
    }

    public int getIsclicked() {
        return isclicked;
    }

    public void setIsclicked(int isclicked) {
        this.isclicked = isclicked;
    }
}
