package com.Solrivo.photoeditor.designs.lite.free1.Text;

/**
 * One entry of a text tools row: its icon, its label and the tool id it stands for.
 */
public class FontToolItem {
    int image;
    String name;
    int id;

    public FontToolItem(int image, String name, int id) {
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

    public int getId() {
        return id;
    }
}
