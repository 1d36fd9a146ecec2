package com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK;

/**
 * Kind of element on the photo that an OnPhotoEditorSDKListener event is about.
 */
public enum ViewType {
    TEXT
}
