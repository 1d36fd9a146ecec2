/*
 * Feeds a RecyclerView with community photo entries and inserts an ad entry after every nine
 * photos, so one shared row layout shows either a thumbnail card or a banner ad. The constructor
 * and later refreshes both go through updateList, which rebuilds the adapter's own list and keeps
 * the scroll position. Binding a photo row loads its thumbnail with Picasso, shows like and view
 * counts, and opens the detail screen on tap. Its settings popup can report the image with a GET
 * request through the app's request manager, using the admin endpoint when the signed-in Google
 * account's email is in the admins resource array.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Community;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.APIManager;
import com.Solrivo.photoeditor.designs.lite.free1.Activities.MainActivity;
import com.Solrivo.photoeditor.designs.lite.free1.Application;
import com.Solrivo.photoeditor.designs.lite.free1.DatabaseHelper;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.UserInformation;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.ViewHolder> {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Adapter-owned list of photos plus inserted ad entries, so positions here run ahead of
     * positions in the caller's list once the first ad has been inserted.
     */
    ArrayList<CommunityItem> communityItems = null;
    Context context;
    AppCompatActivity activity;
    AdRequest adRequest;
    RecyclerView recyclerView;
    LayoutInflater layoutInflater;
    /**
     * Number of photos between ads: with 20 photos an ad follows the 9th and the 18th, giving 22
     * entries.
     */
    public static final int spanCount = 9;
    /**
     * Layout manager state captured before each rebuild and reapplied after notifyDataSetChanged.
     */
    private Parcelable recyclerViewState;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * updateList runs before recyclerView is assigned, so on this first call no scroll state is
     * saved or restored; the source list must be non-null, and the cast below needs context to be
     * an AppCompatActivity.
     */
    public CommunityAdapter(Context context, ArrayList<CommunityItem> communityItems, RecyclerView recyclerView) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Created empty here because updateList clears and refills it rather than replacing it.
        this.communityItems = new ArrayList<>();
        updateList(communityItems);
        this.context = context;
        activity = (AppCompatActivity) context;
        adRequest = new AdRequest.Builder().build();
        this.recyclerView = recyclerView;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole content from the given list, which must be non-null; the caller's list is
     * read but never stored.
     */
    public void updateList(ArrayList<CommunityItem> communityItems) {

        // Saved before clearing so the reload does not send the list back to the top.
        if (recyclerView != null)
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

        this.communityItems.clear();

        // an ad item follows every spanCount items
        for (int i = 0; i < communityItems.size(); i++) {
            this.communityItems.add(communityItems.get(i));
            // (i + 1) is the count of photos copied so far; a trailing group shorter than nine
            // gets no ad, and an empty source yields an empty list.
            if ((i + 1) % spanCount == 0)
                this.communityItems.add(new CommunityItem(CommunityItem.Type.Ads));

        }

        notifyDataSetChanged();

        // Restored only after notifyDataSetChanged so the saved position applies to the rebuilt
        // rows.
        if (recyclerViewState != null && recyclerView != null)
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * Returns one of the CommunityItem.Type constants; getItemViewType is not overridden here, so
     * every row shares one holder type and binding toggles which half is visible.
     */
    public int getItemType(int position) {
        return communityItems.get(position).getType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout holds both the photo card and the ad container; onBindViewHolder hides
        // whichever one the entry does not use.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_list, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CommunityItem communityItem = communityItems.get(position);

        if (communityItem.getType() == CommunityItem.Type.Ads) {
            holder.item.setVisibility(View.GONE);
            holder.adsView.setVisibility(View.VISIBLE);
            if (adRequest != null) {
                // A recycled holder whose AdView is still loading keeps that load; otherwise it
                // loads with the shared request, and a fresh request is built for the next ad row.
                if (!holder.adView.isLoading()) {
                    holder.adView.loadAd(adRequest);
                    adRequest = new AdRequest.Builder().build();
                }
            } else {
                if (!holder.adView.isLoading()) {
                    holder.adView.loadAd(new AdRequest.Builder().build());
                }

            }
        } else
        {
            holder.item.setVisibility(View.VISIBLE);
            holder.adsView.setVisibility(View.GONE);
            // Cleared so a recycled holder does not show the previous entry's image while the new
            // one loads.
            holder.communityImage.setImageBitmap(null);

            // The spinner stays visible until Picasso's callback hides it on success or on error,
            // where the watermark icon is shown instead.
            holder.pg.setVisibility(View.VISIBLE);
            Picasso.get().load(communityItem.getThumbImage()).error(R.mipmap.ic_watermark).into(holder.communityImage, new Callback() {
                @Override
                public void onSuccess() {
                    holder.pg.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    Log.e("loadImage", e.getMessage() + " error");
                    holder.pg.setVisibility(View.GONE);
                }
            });

            // Concatenating with an empty string turns the long count into text for setText.
            holder.likes.setText("" + communityItem.getLikes());

            holder.views.setText("" + communityItem.getViews());

            holder.settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new popup anchored to the settings icon is built on each click.
                    PopupMenu popup = new PopupMenu(context, holder.settings);
                    popup.inflate(R.menu.community_report_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_cancel: {

                                }
                                break;
                                case R.id.report: {
                                    // The user counts as admin only when a Google account is
                                    // signed in and its email matches an entry in the admins
                                    // array.
                                    String[] admins = context.getResources().getStringArray(R.array.admins);
                                    List<String> admin = new ArrayList<>(Arrays.asList(admins));
                                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
                                    boolean isAdmin = false;
                                    if (account != null && admin.contains(account.getEmail())) {
                                        isAdmin = true;
                                    }
                                    // The reporter id comes from the stored user record, or from
                                    // the device's ANDROID_ID when no record exists.
                                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                                    UserInformation userAccount = databaseHelper.getUserInfo();
                                    String user;
                                    if (userAccount != null) {
                                        user = userAccount.getUserId();
                                    } else user = Settings.Secure.getString(context.getContentResolver(),
                                            Settings.Secure.ANDROID_ID);

                                    // Both endpoints take the same user and image query values;
                                    // only the path differs.
                                    String reportUrl = "https://reports.example/addReport?user=" +
                                            user + "&image=" + communityItem.getId();
                                    String adminReportUrl = "https://reports.example/addReportAdmin?user=" +
                                            user + "&image=" + communityItem.getId();

                                    String url = reportUrl;
                                    if (isAdmin == true)
                                        url = adminReportUrl;
                                    StringRequest stringRequest = new StringRequest(Request.Method.GET,
                                            url,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {

                                                    // Server replies "0" for a new report, "1" for a
                                                    // repeat, and "2" for an admin report that disabled
                                                    // the image; any other reply shows the generic
                                                    // error.
                                                    if (response.equals("0")) {
                                                        Toast.makeText(context, context.getResources().getString(R.string.reported_successfully), Toast.LENGTH_LONG).show();
                                                    } else if (response.equals("1")) {
                                                        Toast.makeText(context, context.getResources().getString(R.string.already_reported), Toast.LENGTH_LONG).show();
                                                    } else if (response.equals("2")) {
                                                        Toast.makeText(context, "Admin Report, Image Disabled", Toast.LENGTH_LONG).show();
                                                    } else
                                                        Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();

                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                                }
                                            });

                                    // The request is queued only when the network is reachable,
                                    // and offline taps show no message.
                                    if (MainActivity.isNetworkAvailable(context))
                                        Application.getApiManager().addRequest(stringRequest, APIManager.CommunityReport);
                                }
                                break;
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });

            // CommunityItem is Serializable, which lets the whole entry travel as the "item"
            // extra.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CommunityItemActivity.class);
                    intent.putExtra("item", communityItem);
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return communityItems.size();
    }

    /**
     * The id is the position, so it shifts whenever updateList inserts ads or the list changes.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Looks up both halves of the shared row once per holder: the photo card views and the ad
     * container with its AdView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView communityImage, settings;
        ProgressBar pg;
        LinearLayout accountInfo, item, adsView;
        AdView adView;
        TextView views, likes;

        public ViewHolder(View view) {
            super(view);
            communityImage = view.findViewById(R.id.image);
            settings = view.findViewById(R.id.settings);
            pg = view.findViewById(R.id.progress);
            accountInfo = view.findViewById(R.id.account_info);
            item = view.findViewById(R.id.communityItem);
            adsView = view.findViewById(R.id.adsView);
            adView = view.findViewById(R.id.adView);
            views = view.findViewById(R.id.views);
            likes = view.findViewById(R.id.likes);

        }
    }
}
