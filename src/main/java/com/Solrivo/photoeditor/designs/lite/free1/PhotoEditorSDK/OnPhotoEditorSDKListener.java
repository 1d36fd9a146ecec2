/*
 * Callbacks for editor view events: a view change starting or stopping, views added or removed
 * with the current count, and item selection.
 */
package com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK;

import android.view.View;

public interface OnPhotoEditorSDKListener {

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(int numberOfAddedViews);

    void onSelectedItem(int pos, View mView);
}
