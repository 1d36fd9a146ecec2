/*
 * Shows the photo editor's three main tool buttons (change background, text, crop) in a
 * RecyclerView and runs the chosen tool when one is tapped. The order of items added in the
 * constructor must match MainToolsID, because the click handler compares the adapter position
 * against those ids. Each click turns brush mode off, disables the image and text tools on the
 * hosting PhotoEditorActivity, logs a Firebase event and records PhotoEditorActivity.lastClicked.
 * It then adds the background fragment, starts TextActivity, or saves the image and opens the
 * cropper.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.Backgrounds.BackgroundTagFragment;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.Text.TextActivity;
import com.Solrivo.photoeditor.designs.lite.free1.UpperItems;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

public class MainToolsAdapter extends RecyclerView.Adapter<MainToolsAdapter.ViewHolder> {
    private ArrayList<UpperItems> upperItemData;
    private Context context;
    private PhotoEditorActivity activity;
    int position = 1;

    public MainToolsAdapter(Context context) {

        upperItemData = new ArrayList<>();
        this.context = context;
        // The context must be a PhotoEditorActivity or the cast throws.
        activity = (PhotoEditorActivity) context;
        // Added in the order 0, 1, 2 so that each item's position equals its MainToolsID value.
        upperItemData.add(new UpperItems(R.drawable.ic_change_background, context.getResources().getString(R.string.background_change), MainToolsID.CHANGE_BACKGROUND));
        upperItemData.add(new UpperItems(R.drawable.ic_text, context.getResources().getString(R.string.text2), MainToolsID.TEXT));
        upperItemData.add(new UpperItems(R.drawable.ic_crop, context.getResources().getString(R.string.crop2), MainToolsID.CROP));
    }

    RecyclerView recyclerView;

    /**
     * Kept so a tapped tool can be scrolled fully into view.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull @Nullable RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public MainToolsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upper_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        UpperItems item = upperItemData.get(position);
        holder.textView.setText(item.getName());
        holder.imageView.setImageResource(item.getImage());
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView != null)
                    recyclerView.smoothScrollToPosition(position);
                // Position 0: the background tool.
                if (position == MainToolsID.CHANGE_BACKGROUND) {//Background
                    activity.isBrush = false;

                    activity.editImageToolsDisable(2);
                    activity.editTextToolsDisable(2);
                    // Analytics goes through the static PhotoEditorActivity instance rather than
                    // the activity field; only the analytics object is null-checked.
                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null){
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Change_Background");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                    }
                    PhotoEditorActivity.lastClicked = MainToolsID.CHANGE_BACKGROUND;
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    // The tag lets the fragment be found again by name, and the back-stack entry
                    // lets Back remove it; commitAllowingStateLoss does not throw if the activity
                    // state was already saved.
                    transaction.add(R.id.bottom_tools, new BackgroundTagFragment(), "BackgroundTagFragment");
                    transaction.addToBackStack("background");
                    transaction.commitAllowingStateLoss();
                } else if (position == MainToolsID.TEXT) {//Text
                    activity.isBrush = false;

                    activity.editImageToolsDisable(2);
                    activity.editTextToolsDisable(2);
                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null){
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Add_Text");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                    }
                    PhotoEditorActivity.lastClicked = MainToolsID.TEXT;
                    Intent textIntent = new Intent(activity, TextActivity.class);
                    // Mode 0 is passed to TextActivity when opening it from this tool.
                    textIntent.putExtra("Mode", 0);
                    activity.startActivity(textIntent);
                } else if (position == MainToolsID.CROP) {//CROP
                    activity.isBrush = false;

                    activity.editImageToolsDisable(2);
                    activity.editTextToolsDisable(2);
                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null){
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Crop");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Main_Tools", bundle);
                    }
                    PhotoEditorActivity.lastClicked = MainToolsID.CROP;
                        // The progress dialog is shown only if it exists and is not already
                        // showing.
                        if(activity.pd != null)
                            if (!activity.pd.isShowing())
                                activity.pd.show();

                    // Posting the work 100 ms later returns to the main loop first, so the dialog
                    // can draw before saveImage runs on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // saveImage returns a file path that becomes the cropper's input URI;
                            // zero padding starts the crop window at the full image, and
                            // start(activity) returns the result to the activity.
                            CropImage.activity(Uri.fromFile(new File(activity.saveImage())))
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .setGuidelinesColor(context.getResources().getColor(R.color.pink))
                                    .setBorderCornerColor(context.getResources().getColor(R.color.pink))
                                    .setActivityMenuIconColor(context.getResources().getColor(R.color.pink))
                                    .setInitialCropWindowPaddingRatio(0).setMultiTouchEnabled(true)
                                    .start(activity);
                        }
                    }, 100);
                }
            }

        });
    }


    @Override
    public int getItemCount() {
        return upperItemData.size();
    }

    /**
     * Each id equals the item's adapter position, not an independent key.
     */
    public class MainToolsID {
        public static final int CHANGE_BACKGROUND = 0;
        public static final int  TEXT = 1;
        public static final int CROP = 2;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayout;
        public ImageView imageView;
        public TextView textView;


        /**
         * Looks up the tool's container, icon and label views in the upper_items layout.
         */
        public ViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.theLayout);
            imageView = view.findViewById(R.id.upper_items_imageView);
            textView = view.findViewById(R.id.upper_items_textView);
        }
    }

    /**
     * Stores into the position field; the click handler uses the bound position instead.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
