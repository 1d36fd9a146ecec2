/*
 * Shows featured community photos in a three-column grid, fetched from the Firestore "Community"
 * collection and ordered by time, likes or views as chosen in a spinner. onViewCreated wires up
 * the views, logs an analytics open event, may show the start interstitial held by MainActivity,
 * and then calls updateList. updateList sends a query for the first queryLimit matching documents
 * and records it in lastQuery. The shared queryListener accepts only that latest task, replaces
 * the item list, re-sorts it with the comparator for sortMode and hands it to the adapter. The
 * load button raises queryLimit and re-queries, so each page refetches every item from the start.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Community;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.MainActivity;
import com.Solrivo.photoeditor.designs.lite.free1.DatabaseHelper;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.UserInformation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FeaturedFragment extends Fragment {
    CommunityAdapter communityAdapter;
    ArrayList<CommunityItem> communityItems;
    /**
     * Spinner position and query order: 0 is time, 1 is likes, 2 is views, matching the order in
     * which the spinner labels are added.
     */
    int sortMode = 0;
    Context context;
    Activity activity;
    boolean isRequesting = false;
    boolean isWaiting = false;
    private String selectedOutputPath = null;
    /**
     * Gates the start interstitial. It is cleared after the ad is shown and set again by adsTime's
     * onFinish.
     */
    private boolean enableAds = true;
    ProgressBar communityProgress;
    private CountDownTimer adsTime;
    private AdapterView communitySpinner;
    RecyclerView recyclerView;
    FirebaseAnalytics firebaseAnalytics;

    private ProgressDialog mProgressDialog;
    private InterstitialAd mInterstitialAdEnd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_community_featured,container,false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();

    }

    private String TAG = "Community";
    /**
     * Obtained at field initialisation, so it exists before onViewCreated applies the settings and
     * opens the collection.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private CollectionReference collectionReference;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.community_Recycler);

        recyclerView.setHasFixedSize(true);
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        UserInformation user = databaseHelper.getUserInfo();
        // Firestore accepts settings only before the instance is otherwise used, so they are
        // applied before the collection reference is taken and before any query.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);
        collectionReference = db.collection("Community");

        load = view.findViewById(R.id.load);
        loading = view.findViewById(R.id.progress);
        load_more = view.findViewById(R.id.loadmore);
        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages grow by nine: the first press asks for 18, the next for 27. Each query
                // returns the whole prefix, not just the new items.
                queryLimit += 9;
                updateList();
                load_more.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }
        });

        // Runs for 60000 ms with ticks every 30000 ms. Only onFinish matters, and it allows the
        // start ad to be shown again about one minute after the last showing.
        adsTime = new CountDownTimer(60000, 30000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                enableAds = true;
            }
        };
        communitySpinner = view.findViewById(R.id.community_spinner);
        view.findViewById(R.id.community_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission the explanation dialog is shown instead of the picker.
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                    Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    getIntent.setType("image/*");

                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickIntent.setType("image/*");

                    Intent chooser = Intent.createChooser(getIntent, "Select Image");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

                    // Request code 8 identifies this image pick when the result comes back to the
                    // fragment.
                    startActivityForResult(chooser, 8);
                }else{
                    // Caller 2 is anything other than 1, so showMenu asks for the permission with
                    // request code 3.
                    showMenu(2);
                }
            }
        });

        // The label order must match the sortMode values used in updateList and in the sorting
        // switch.
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.Recently));
        list.add(getResources().getString(R.string.Likes));
        list.add(getResources().getString(R.string.Views));
        communitySpinner.setAdapter(new SpinnerAdapter(activity, list));
        communitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position becomes sortMode directly. The adapter is told so that its
                // drop-down marks that row, and the list is then re-queried in the new order.
                sortMode = parent.getSelectedItemPosition();
                ((SpinnerAdapter) communitySpinner.getAdapter()).setSelectedItem(sortMode);
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String userId;
        // When no stored user exists, the device's ANDROID_ID identifies the user in the analytics
        // event instead.
        if (user != null)
            userId = user.getUserId();
        else
            userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (firebaseAnalytics != null) {

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "open");
            params.putString("user", userId);
            firebaseAnalytics.logEvent("Community", params);

        }

        // The ad is shown only if it has loaded and the cooldown has ended. After showing, the
        // next ad is requested at once, and the timer is cancelled and restarted so the one-minute
        // cooldown counts from this showing. If the ad exists but has not loaded, only a new load
        // is requested.
        if (MainActivity.mInterstitialAdStart != null && MainActivity.mInterstitialAdStart.isLoaded()) {
            if (enableAds) {
                adsTime.cancel();
                MainActivity.mInterstitialAdStart.show();
                enableAds = false;
                MainActivity.mInterstitialAdStart.loadAd(new AdRequest.Builder().build());
                adsTime.start();
            }
        } else if (MainActivity.mInterstitialAdStart != null) {
            MainActivity.mInterstitialAdStart.loadAd(new AdRequest.Builder().build());
        }
        // A separate interstitial is created and starts loading here. Nothing in this fragment
        // shows it.
        mInterstitialAdEnd = new InterstitialAd(context);
        mInterstitialAdEnd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAdEnd.loadAd(new AdRequest.Builder().build());
        // Three columns. The span lookup below gives a photo one cell and an ad item all three, so
        // an ad fills a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        communityItems = new ArrayList<>();
        // Realtime Database reference to the "CommunityFeatured" node. The list itself comes from
        // Firestore through collectionReference.
        firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        reference = firebaseDatabase.child("CommunityFeatured");
        communityAdapter = new CommunityAdapter(context, communityItems,recyclerView);
        recyclerView.setAdapter(communityAdapter);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (communityAdapter.getItemType(position)) {
                    case CommunityItem.Type.Photo:
                        return 1;
                    case CommunityItem.Type.Ads:
                        return 3;
                    default:
                        return -1;
                }
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

               // Show the "load more" button when close to the end of the list
               if(recyclerView.getAdapter().getItemCount() - layoutManager.findLastVisibleItemPosition() <= 2){
                   load.setVisibility(View.VISIBLE);
                   load_more.setVisibility(View.VISIBLE);
                   loading.setVisibility(View.GONE);
               }else {
                   load.setVisibility(View.GONE);
               }
            }
        });

        // One listener instance serves every query from updateList, so it uses lastQuery to tell
        // which result is current.
        queryListener = new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // Only the latest query's result is shown; an earlier one that ends later is dropped.
                if (task != lastQuery) return;
                if (task.isSuccessful()) {
                    // Each result already holds the full first queryLimit items, so the old contents
                    // are dropped rather than merged.
                    communityItems.clear();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        Log.d(TAG, document.getId() + " => " + document.getData());
                       CommunityItem item = document.toObject(CommunityItem.class);
                       // The document id is not one of the mapped fields, so it is copied onto the
                       // item by hand.
                       item.setId(document.getId());
                        communityItems.add(item);
                    }
                    // Sorting and the adapter update run on the UI thread. sortMode is read at
                    // this point, and its check in onComplete makes this the latest query's mode.
                    // Re-sorting on the client keeps the same descending key the query used.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (sortMode) {
                                case 0:
                                    Collections.sort(communityItems, new CommunityTimeComparator());
                                    break;
                                case 1:
                                    Collections.sort(communityItems, new CommunityLikesComparator());
                                    break;
                                case 2:
                                    Collections.sort(communityItems, new CommunityViewsComparator());
                                    break;
                                default:
                                    Collections.sort(communityItems, new CommunityTimeComparator());
                                    break;
                            }
                            if (communityAdapter!=null){
                                communityAdapter.updateList(communityItems);
                            }
                            isRequesting = false;
                            // The load bar is hidden two seconds after new data, even though a
                            // scroll near the end may have just shown it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    load.setVisibility(View.GONE);
                                }
                            },2000);


                        }
                    });
                } else {
                    // On failure the list is left as it was; load more is offered again.
                    Log.d(TAG, "Error getting documents: ", task.getException());
                    // Swaps the progress spinner back to the "load more" label so the user can
                    // retry.
                    loading.setVisibility(View.GONE);
                    load_more.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        };
        updateList();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * caller 1 asks for storage permission with request code 4, and any other value uses 3.
     * Declining only shows a toast, and nothing is requested.
     */
    public void showMenu(final int caller) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.access_media_permissions_msg));
        builder.setPositiveButton(getString(R.string.continue_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (caller == 1) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(context, getString(R.string.media_access_denied_msg), Toast.LENGTH_SHORT).show();

            }
        });
        builder.show();
    }

    /**
     * Firebase Realtime Database
     */
    DatabaseReference firebaseDatabase;
    DatabaseReference reference;
    int totalItems, scrollOutItems,currentItems;
    boolean isScrolling = false;
    ProgressBar loading;
    RelativeLayout load;
    TextView load_more;

    /**
     * Number of documents requested per query. It starts at 9 and only ever grows, by 9 per press
     * of the load button.
     */
    int queryLimit = 9;
    /**
     * The query updateList sent last.
     */
    private Task<QuerySnapshot> lastQuery;


    /**
     * Builds one of three queries that differ only in the field ordered on. A sortMode outside 0
     * to 2 sends nothing and leaves lastQuery unchanged. Assigning lastQuery before the listener
     * can run means an earlier, slower task fails the identity check in queryListener.
     */
    private void updateList() {
        switch (sortMode) {
            case 0: //Sort by time
                // Only documents with Feature and Control both equal to 1, newest first, at most
                // queryLimit of them.
                (lastQuery = collectionReference.whereEqualTo("Feature", 1).whereEqualTo("Control",1).orderBy("Time",Query.Direction.DESCENDING).limit(queryLimit).get()).addOnCompleteListener(queryListener);
                break;
            case 1: // Sort by Likes
                (lastQuery = collectionReference.whereEqualTo("Feature", 1).whereEqualTo("Control",1).orderBy("Likes",Query.Direction.DESCENDING).limit(queryLimit).get()).addOnCompleteListener(queryListener);
                break;
            case 2://Sort by Views
                (lastQuery = collectionReference.whereEqualTo("Feature", 1).whereEqualTo("Control",1).orderBy("Views",Query.Direction.DESCENDING).limit(queryLimit).get()).addOnCompleteListener(queryListener);
                break;
        }
    }

    /**
     * Database Listener
     */

    OnCompleteListener queryListener;



    /**
     * Sorts newest first: compare(time 5, time 9) returns 1, so the item with time 9 comes first.
     * Comparing with < and > rather than subtracting avoids overflow on large values.
     */
    class CommunityTimeComparator implements Comparator<CommunityItem> {

        @Override
        public int compare(CommunityItem o1, CommunityItem o2) {
            if (o1.getTime() < o2.getTime())
                return 1;
            else if (o1.getTime() > o2.getTime())
                return -1;
            return 0;
        }
    }

    /**
     * Same descending pattern as the time comparator, keyed on view count, so the most viewed item
     * comes first.
     */
    class CommunityViewsComparator implements Comparator<CommunityItem> {

        @Override
        public int compare(CommunityItem o1, CommunityItem o2) {
            if (o1.getViews() < o2.getViews())
                return 1;
            else if (o1.getViews() > o2.getViews())
                return -1;
            return 0;
        }
    }

    /**
     * Descending by like count. Equal counts return 0, so the stable Collections.sort keeps their
     * query order.
     */
    class CommunityLikesComparator implements Comparator<CommunityItem> {

        @Override
        public int compare(CommunityItem o1, CommunityItem o2) {
            if (o1.getLikes() < o2.getLikes())
                return 1;
            else if (o1.getLikes() > o2.getLikes())
                return -1;
            return 0;
        }
    }
}
