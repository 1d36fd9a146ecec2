/*
 * Shows a list of community posts as cards, each with a thumbnail, its like and view counts, and a
 * tap that opens CommunityItemActivity for that post. The constructor copies the caller's list
 * into the adapter's own list through updateList, and onBindViewHolder and getItemCount both read
 * that copy. The context passed in must be an AppCompatActivity, because the constructor casts it.
 * Each thumbnail is first requested from Picasso's cache only, and only if that fails is it
 * fetched over the network.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Community;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {

    Context context;
    LayoutInflater layoutInflater;
    AppCompatActivity activity;
    private FirebaseAnalytics mFirebaseAnalytics;
    private final String TAG = "AccountAdapter";
    ArrayList<CommunityItem> communityItems;

    public static final int spanCount = 8;
    int pad = 0;

    /**
     * A context that is not an AppCompatActivity throws ClassCastException at the cast below.
     */
    public AccountAdapter(Context context, ArrayList<CommunityItem>communityItems) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        this.communityItems = new ArrayList<>();
        updateList(communityItems);

        this.context = context;
        pad = PhotoEditorActivity.convertDiptoPix(10, context);

        activity = ((AppCompatActivity) context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears the adapter's list and then copies each element, so the adapter keeps its own list
     * while sharing the item objects. Later changes to the caller's list do not show until this is
     * called again. A null argument throws at size().
     */
    public void updateList( ArrayList<CommunityItem> communityItems) {
        this.communityItems.clear();

        for(int i = 0;i < communityItems.size();i++){
            this.communityItems.add(communityItems.get(i));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_list_account, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        final CommunityItem communityItem = communityItems.get(i);
        // Recycled holders still hold the previous post's bitmap, so it is cleared before the new
        // load starts.
        holder.communityImage.setImageBitmap(null);
        holder.pg.setVisibility(View.VISIBLE);
            // OFFLINE makes Picasso use only its caches; an image not cached there lands in
            // onError.
            Picasso.get().load(communityItem.getThumbImage()).networkPolicy(NetworkPolicy.OFFLINE).into(holder.communityImage, new Callback() {
                public void onSuccess() {
                    holder.pg.setVisibility(View.GONE);
                }
                public void onError(Exception e) {
                    // Second attempt with the default network policy; if this also fails,
                    // ic_watermark is shown.
                    Picasso.get().load(communityItem.getThumbImage()).error(R.mipmap.ic_watermark).into(holder.communityImage, new Callback() {
                        public void onSuccess() {
                            holder.pg.setVisibility(View.GONE);
                        }

                        public void onError(Exception e) {
                            Log.v("Picasso", "Could not fetch image");
                            holder.pg.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

        // Concatenating with an empty string turns the count into text.
        holder.likes.setText(communityItem.getLikes() + "");
        holder.views.setText(communityItem.getViews() + "");

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommunityItemActivity.class);
                // If a CommunityItemActivity is already in the task, the activities above it are
                // closed and that instance receives this intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Compiles only because CommunityItem can travel in an Intent extra.
                intent.putExtra("item", communityItem);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so an item's id changes whenever the list is reordered.
        return i;
    }

    @Override
    public int getItemCount() {
        return communityItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView communityImage;
        LinearLayout communityItem;
        LinearLayout communityDetails;
        LinearLayout communityAwaiting;
        ProgressBar pg;
        LinearLayout accountInfo;
        LinearLayout item;
        TextView views;
        TextView likes;


        public ViewHolder(View view) {
            super(view);
            communityImage = view.findViewById(R.id.community_image);
            // communityItem and item both look up R.id.communityItem, so they refer to the same
            // layout; the click listener in onBindViewHolder is set on item.
            communityItem = view.findViewById(R.id.communityItem);
            communityDetails = view.findViewById(R.id.community_details);
            communityAwaiting = view.findViewById(R.id.community_Awaiting);
            pg = view.findViewById(R.id.pgBar);
            accountInfo = view.findViewById(R.id.account_info);
            item = view.findViewById(R.id.communityItem);
            views = view.findViewById(R.id.community_views);
            likes = view.findViewById(R.id.community_likes);
        }
    }
}
