/*
 * Callbacks fired when an image element or a text element is removed.
 */
package com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK;

public interface OnElementRemoveListener {
    void onImageRemoveListener();
    void onTextRemoveListener();
}
