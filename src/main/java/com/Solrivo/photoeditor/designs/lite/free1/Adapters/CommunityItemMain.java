/*
 * Extends the community item with a local image resource id and an attached object, so a list row
 * can also be a locally built tile such as an ad slot or the community tab icon.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Adapters;

import com.Solrivo.photoeditor.designs.lite.free1.Community.CommunityItem;

import java.io.Serializable;

/**
 * Serializable lets MainActivityAdapter pass a whole entry to the details screen as an Intent
 * extra.
 */
public class CommunityItemMain extends CommunityItem implements Serializable {
    private int resource;

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    /**
     * Fills every field through the setters; for the tab tile, MainActivityAdapter passes the
     * label text as the id and shows it as the caption.
     */
    public CommunityItemMain(int type, int resource, String id, Object classObject) {
        setId(id);
        setResource(resource);
        setType(type);
        setClassObject(classObject);
    }

    public CommunityItemMain() {
    }

    public CommunityItemMain(int type) {
        super(type);
    }

    public Object classObject;

    public Object getClassObject() {
        return classObject;
    }

    public void setClassObject(Object classObject) {
        this.classObject = classObject;
    }
}
