package com.Solrivo.photoeditor.designs.lite.free1;

/**
 * One entry of the editor's main tools bar: icon, label and tool id (MainToolsID).
 */
public class UpperItems {
    int image;
    String name;
    int id;

    public UpperItems(int image, String name, int id) {
        this.image = image;
        this.name = name;
        this.id = id;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
