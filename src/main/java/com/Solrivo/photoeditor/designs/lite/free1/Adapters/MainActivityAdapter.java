/*
 * Feeds a RecyclerView from a list of community entries, inserting an ad row after every spanCount
 * entries and, when the list is non-empty, a community tab tile at the end. updateList rebuilds
 * the internal list and saves the layout manager state before notifyDataSetChanged, then restores
 * it afterwards so the scroll position survives the refresh. Every row inflates the same layout,
 * and onBindViewHolder switches its ad, photo and icon sections on or off by entry type. Photo
 * rows load thumbnails with Picasso and open CommunityItemActivity, while the tab row calls the
 * static openMainOptions callback.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Community.CommunityItem;
import com.Solrivo.photoeditor.designs.lite.free1.Community.CommunityItemActivity;
import com.Solrivo.photoeditor.designs.lite.free1.Community.CommunityTabView;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainActivityAdapter extends RecyclerView.Adapter<MainActivityAdapter.ViewHolder> {
    /**
     * Count of real entries between ads: with 45 entries, ads follow entries 20 and 40, giving 45
     * + 2 ads + 1 tab = 48 rows.
     */
    public static final int spanCount = 20;
    ArrayList<CommunityItemMain> communityItems;
    Context context;
    AppCompatActivity activity;
    LayoutInflater layoutInflater;
    RecyclerView recyclerView; boolean hasItems = true;
    private final String TAG = "MainActivityAdapter";
    private Parcelable recyclerViewState;
    private FirebaseAnalytics mFirebaseAnalytics;
    AdRequest adRequest;
    /**
     * The context must be an AppCompatActivity or the cast throws; updateList runs before
     * recyclerView is assigned, so the first call saves no scroll state.
     */
    public MainActivityAdapter(Context context, ArrayList<CommunityItemMain> list, RecyclerView recyclerView) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        communityItems = new ArrayList<>();
        this.context = context;
        activity = ((AppCompatActivity)context);
        updateList(list);
        adRequest = new AdRequest.Builder().build();
        this.recyclerView = recyclerView;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void updateList(ArrayList<CommunityItemMain> list){
        if (recyclerView != null){
            // Requires a layout manager to be set on the RecyclerView, or this call throws.
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
        // An empty list yields no tab tile either, so the adapter then reports zero rows.
        if(list.size() == 0)
            hasItems = false;
        else
            hasItems = true;
        // The rows are rebuilt from scratch on each call; the caller's list object itself is not
        // kept.
        this.communityItems.clear();
        for (int i = 0; i < list.size(); i++) {
            communityItems.add(list.get(i));
            // type 1: an ad after every spanCount items
            if ((i+1)%spanCount == 0)
                communityItems.add(new CommunityItemMain(CommunityItem.Type.Ads));
        }
        // type 2: the community tab entry
        if (hasItems)
            communityItems.add(new CommunityItemMain(CommunityItem.Type.MainIcon, R.mipmap.ic_account_gallery, context.getResources().getString(R.string.community), new CommunityTabView()));

        // Restoring after the refresh reapplies the saved scroll position to the new rows.
        notifyDataSetChanged();
        if (recyclerViewState != null && recyclerView != null)
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * Not an override of getItemViewType, so the RecyclerView sees a single view type and all rows
     * share one layout.
     */
    public int getItemType(int position) {
        return communityItems.get(position).getType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
            // One layout holds the ad, photo and icon sections; onBindViewHolder hides whichever
            // are unused.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.community_list_main, viewGroup, false);
            return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CommunityItemMain entry = communityItems.get(position);
        // Holders are recycled, so sections and the image left by the previous row are reset
        // before binding.
        holder.community_item_type.setVisibility(View.GONE);
        holder.community_item_type_background.setVisibility(View.GONE);
        holder.mainImage.setVisibility(View.GONE);
        holder.communityImage.setImageDrawable(null);
        if (entry.getType() == CommunityItem.Type.Ads) { // ad
            holder.mainImage.setVisibility(View.GONE);
            holder.communityImage.setVisibility(View.GONE);
            holder.item.setVisibility(View.GONE);
            holder.adsView.setVisibility(View.VISIBLE);
            // Each ad row uses the prepared request and then prepares a fresh one for the next
            // row; an AdView still loading is left alone.
            if (adRequest != null){
                if (!holder.adView.isLoading()) {
                    holder.adView.loadAd(adRequest);
                    adRequest = new AdRequest.Builder().build();
                }
            }else
                if (!holder.adView.isLoading())
                    holder.adView.loadAd(new AdRequest.Builder().build());
        }else if (entry.getType() == CommunityItem.Type.Photo) { // community item
            holder.item.setVisibility(View.VISIBLE);
            holder.adsView.setVisibility(View.GONE);
            holder.mainImage.setVisibility(View.GONE);
            holder.communityImage.setVisibility(View.VISIBLE);
            // The spinner stays visible until Picasso reports success or failure.
            holder.pg.setVisibility(View.VISIBLE);
            Picasso.get().load(entry.getThumbImage()).into(holder.communityImage, new Callback() {
                @Override
                public void onSuccess() {
                    //hide the progress after loading the image
                    holder.pg.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    //log the error and show the watermark instead
                    Log.e("loadImage", e.getMessage() + " error");
                    // On failure the spinner is hidden and the watermark image is shown in place
                    // of the thumbnail.
                    holder.pg.setVisibility(View.GONE);
                    if (entry.getType() == CommunityItem.Type.Photo) {
                        holder.communityImage.setImageResource(R.mipmap.ic_watermark);
                        holder.communityImage.invalidate();
                    }
                }
            });
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open the item details
                    Intent intent = new Intent(context, CommunityItemActivity.class);
                    // The entry travels as a Serializable extra, so everything it holds, including
                    // classObject, is serialized with it.
                    intent.putExtra("item", entry); //the item object
                    context.startActivity(intent);
                }
            });
            }else if (entry.getType() == CommunityItem.Type.MainIcon) { // community tab
            holder.item.setVisibility(View.VISIBLE);
            holder.adsView.setVisibility(View.GONE);
            holder.communityImage.setVisibility(View.GONE);
            holder.pg.setVisibility(View.GONE);
            holder.mainImage.setVisibility(View.VISIBLE);
            // The resource and label come from the tab entry built in updateList.
            holder.mainImage.setImageResource(entry.getResource());
            holder.community_item_type_background.setVisibility(View.VISIBLE);
            holder.community_item_type.setVisibility(View.VISIBLE);
            holder.community_item_type.setText(entry.getId()); // the label
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // openMainOptions is static and must be assigned before the tab is tapped, or
                    // this throws.
                    openMainOptions.openActivity(activityType.CommunityActivity);
                }
            });
            }
        }

    @Override
    public int getItemCount() {
        return communityItems.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they shift whenever an ad or entry is inserted before a row.
        return i;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item, adsView; //the item layout and the ad layout
        ImageView communityImage, mainImage; //the article image

        ProgressBar pg; //loading the community item
        LinearLayout community_item_type_background; //the type show background
        TextView community_item_type; //show the type text
        AdView adView; //the ad view
        //Init views
        public ViewHolder(View view) { //view: the layout
            super(view);

            communityImage = view.findViewById(R.id.communityImage); //Find the community picture
            mainImage = view.findViewById(R.id.mainImage); //The main image
            pg = view.findViewById(R.id.pg); //the loading status
            item = view.findViewById(R.id.communityItem); //the main layout
            adsView = view.findViewById(R.id.adsView); //ad main linear layout
            adView = view.findViewById(R.id.adView); //the main Ad view
            community_item_type_background = view.findViewById(R.id.community_item_type_background);
            community_item_type = view.findViewById(R.id.community_item_type);
        }
    }

    /**
     * Shared by every adapter instance; the host screen sets it to handle the tab tile click.
     */
    public static OpenMainOptions openMainOptions;

    /**
     * Codes passed to OpenMainOptions.openActivity; this adapter only sends CommunityActivity.
     */
    public interface activityType {
        int Gallery = 1;
        int BackgroundActivity = 2;
        int CommunityActivity = 3;
        int PreviousActivity = 4;
        int OldActivity = 5;
    }

    public interface OpenMainOptions {
        void openActivity(int type);
    }

}
