/*
 * Shows posts from the Firestore "Community" collection that have Feature 0 and Control 1, in a
 * three-column grid. A spinner sorts them by time, likes or views, and a "load more" bar raises
 * the query limit. onViewCreated wires up the views, ads, adapter and queryListener, then calls
 * updateList. updateList sends the query and records the task in lastQuery. queryListener ignores
 * any task that is not lastQuery, rebuilds communityItems, sorts them by sortMode and hands them
 * to the adapter. updateList needs collectionReference and queryListener to be set, which is why
 * the first call comes last in onViewCreated.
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
import androidx.annotation.Nullable;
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

public class AllFragment extends Fragment {

    RecyclerView recyclerView;
    CommunityAdapter communityAdapter;
    ArrayList<CommunityItem> communityItems;

    DatabaseReference firebaseDatabase, reference;

    Context context;
    Activity activity;
    int currentItems, scrollOutItems, totalItems;
    ProgressBar loading;
    RelativeLayout load;
    TextView load_more;

    OnCompleteListener queryListener;

    FirebaseAnalytics firebaseAnalytics;
    boolean isScrolling = false;
    private CollectionReference collectionReference;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private AdapterView communitySpinner;
    /**
     * 0 sorts by time, 1 by likes and 2 by views, matching the spinner entries added in
     * onViewCreated.
     */
    int sortMode = 0;
    boolean isRequesting = false,isWaiting = false;
    private String selectedOutputPath = null;
    private InterstitialAd mInterstitialAdEnd;
    private boolean enableAds = true;
    /**
     * Started after the start interstitial is shown. When it finishes a minute later, enableAds is
     * restored, so this fragment instance shows that ad at most once per minute.
     */
    private CountDownTimer adsTime;
    private ProgressDialog mProgressDialog;
    private String TAG = "Community";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_community_all, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.community_Recycler);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout on updates.
        recyclerView.setHasFixedSize(true);


        DatabaseHelper databaseHelper;
        databaseHelper = new DatabaseHelper(context);
        // May be null when no user is stored; the analytics code below then falls back to the
        // device's ANDROID_ID.
        final UserInformation userInfo = databaseHelper.getUserInfo();

        load = view.findViewById(R.id.load);
        loading = view.findViewById(R.id.progress);
        load_more = view.findViewById(R.id.loadmore);

        // Firestore settings must be applied before any other call on the instance, so this
        // precedes collection() and every query. Persistence lets results come from the local
        // cache.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);

        collectionReference = db.collection("Community");

        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A limit, not an offset: each tap fetches from the top again with 9
                // more, e.g. 9 → 18 → 27, and the whole list is replaced.
                queryLimit += 9;
                updateList();
                // The spinner replaces the "load more" text until the result arrives. On success
                // the bar is hidden two seconds later, and on failure the text comes back.
                load_more.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }
        });

        // Runs for 60 s and ticks every 30 s; only onFinish does anything.
        adsTime = new CountDownTimer(60000, 30000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                enableAds = true;
            }
        };

        communitySpinner = view.findViewById(R.id.community_spinner);
        final ArrayList<String> spinnerstrings = new ArrayList<>();
        spinnerstrings.add(getResources().getString(R.string.Recently));
        spinnerstrings.add(getResources().getString(R.string.Likes));
        spinnerstrings.add(getResources().getString(R.string.Views));

        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(activity, spinnerstrings);
        communitySpinner.setAdapter(spinnerAdapter);

        communitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android usually reports the initial selection as well, so this can fire once on
                // startup. The query it sends supersedes the one from onViewCreated, and the
                // lastQuery check drops the older result.
                sortMode = adapterView.getSelectedItemPosition();
                // mark the chosen sort mode in the spinner
                ((SpinnerAdapter)communitySpinner.getAdapter()).setSelectedItem(sortMode);
                //updating
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        String userId;
        if (userInfo != null)
            userId = userInfo.getUserId();
        else
            userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "open");
            bundle.putString("user", userId);
            firebaseAnalytics.logEvent("Community", bundle);
        }

        // The start interstitial lives on MainActivity and is shared. If it is loaded and allowed,
        // it is shown, a fresh load is requested for next time, and the one-minute timer starts.
        // If it is not loaded, only a load is requested.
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

        mInterstitialAdEnd = new InterstitialAd(context);
        mInterstitialAdEnd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAdEnd.loadAd(new AdRequest.Builder().build());

        // Three columns. The span lookup below gives a photo one cell and an ad a full row of
        // three.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        communityItems = new ArrayList<>();
        firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        reference = firebaseDatabase.child("CommunityAccepted");

        view.findViewById(R.id.community_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser offers both a GET_CONTENT picker and the gallery PICK intent under
                // request code 8.
                int storagePermission = PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (storagePermission == PermissionChecker.PERMISSION_GRANTED) {
                    Intent getIntent = new Intent();
                    getIntent.setType("image/*");
                    getIntent.setAction(Intent.ACTION_GET_CONTENT);
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("image/*");
                    Intent chooser = Intent.createChooser(getIntent, "Select Image");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{photoPickerIntent});
                    startActivityForResult(chooser, 8);
                } else {
                    // Caller 2 makes showMenu request storage permission with request code 3.
                    showMenu(2);
                }
            }
        });

        communityAdapter = new CommunityAdapter(context, communityItems, recyclerView);
        recyclerView.setAdapter(communityAdapter);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (communityAdapter.getItemType(position)) {
                    case CommunityItem.Type.Photo:
                        return 1;
                    case CommunityItem.Type.Ads:
                        return 3;
                }
                return -1;
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // For example, with 20 items and position 18 the last one visible, itemsLeft is 2
                // and the bar appears. On an empty grid the position is -1, so itemsLeft is 1 and
                // the bar also shows.
                int itemsLeft = adapter.getItemCount() - gridLayoutManager.findLastVisibleItemPosition(); //items left below the last visible one
                if (itemsLeft <= 2)
                {
                    load.setVisibility(View.VISIBLE);
                    load_more.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                } else {
                    load.setVisibility(View.GONE);
                }
            }
        });

        //Fills the list from the query results
        queryListener = new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // Only the latest query's result is shown; an earlier one that ends later is dropped.
                if (task != lastQuery) return;
                if (task.isSuccessful()) {
                    // The query always fetches from the top with the current limit, so the list is
                    // rebuilt from scratch rather than appended to.
                    communityItems.clear();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        Log.d(TAG, document.getId() + " => " + document.getData());
                        CommunityItem communityItem = new CommunityItem();

                        communityItem.setId(document.getId());

                        // Each field is copied only when the document has it; a missing field
                        // keeps CommunityItem's own default.
                        if (document.get("DownloadUrl") != null)
                            communityItem.setDownloadUrl(document.get("DownloadUrl").toString());

                        if (document.get("ThumbImage") != null)
                            communityItem.setThumbImage(document.get("ThumbImage").toString());

                        if (document.get("AccountName") != null)
                            communityItem.setAccountName(document.get("AccountName").toString());

                        if (document.get("AccountEmail") != null)
                            communityItem.setAccountEmail(document.get("AccountEmail").toString());

                        if (document.get("AccountURl") != null)
                            communityItem.setAccountURl(document.get("AccountURl").toString());

                        // Firestore returns whole numbers as Long, which is the type these casts
                        // expect.
                        if (document.get("Views") != null)
                            communityItem.setViews((Long) document.get("Views"));

                        if (document.get("Likes") != null)
                            communityItem.setLikes((Long) document.get("Likes"));

                        if (document.get("Time") != null)
                            communityItem.setTime((Long) document.get("Time"));

                        communityItems.add(communityItem);
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sorts by the sortMode of the latest query, the one whose result
                            // this is.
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

                            // The sorted list is copied into the adapter through its updateList.
                            if (communityAdapter != null) communityAdapter.updateList(communityItems);

                            isRequesting = false;

                            // Hides the load bar two seconds after the new items are handed over.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    load.setVisibility(View.GONE);
                                }
                            }, 2000);
                        }
                    });
                } else {
                    // On failure the list is left as it was; load more is offered again.
                    Log.d(TAG, "Error getting documents: ", task.getException());
                    loading.setVisibility(View.GONE);
                    load_more.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        };

        updateList();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Explains why storage access is needed before asking for it. Caller 1 requests with code 4
     * and any other caller with code 3. ActivityCompat.requestPermissions delivers the answer to
     * the activity's onRequestPermissionsResult, not to this fragment. Declining only shows a
     * toast.
     */
    public void showMenu(final int caller) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.access_media_permissions_msg));
        builder.setPositiveButton(getString(R.string.continue_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (caller == 1) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(context, getString(R.string.media_access_denied_msg), Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }

    /**
     * Puts newer items first. It compares with < and > instead of subtracting, so a long
     * difference cannot overflow an int; equal times return 0.
     */
    class CommunityTimeComparator implements Comparator<CommunityItem> {
        @Override
        public int compare(CommunityItem item1, CommunityItem item2) {
            if (item1.getTime() < item2.getTime())
                return 1;
            else if (item1.getTime() > item2.getTime())
                return -1;
            return 0;
        }
    }

    /**
     * Puts higher like counts first; equal counts return 0.
     */
    class CommunityLikesComparator implements Comparator<CommunityItem> {
        @Override
        public int compare(CommunityItem item1, CommunityItem item2) {
            if (item1.getLikes() < item2.getLikes())
                return 1;
            else if (item1.getLikes() > item2.getLikes())
                return -1;
            return 0;
        }
    }

    /**
     * Puts higher view counts first; equal counts return 0.
     */
    class CommunityViewsComparator implements Comparator<CommunityItem> {
        @Override
        public int compare(CommunityItem item1, CommunityItem item2) {
            if (item1.getViews() < item2.getViews())
                return 1;
            else if (item1.getViews() > item2.getViews())
                return -1;
            return 0;
        }
    }

    /**
     * Starts at 9, three full rows of three, and grows by 9 with each "load more" tap. It is not
     * reset when the sort mode changes, so a new sort fetches as many items as are already shown.
     */
    int queryLimit = 9;
    /**
     * The query updateList sent last.
     */
    private Task<QuerySnapshot> lastQuery;
    /**
     * Sends one Firestore query filtered on Feature 0 and Control 1, ordered descending by the
     * field that sortMode selects, and capped at queryLimit. The task is stored in lastQuery
     * before the listener is attached, so when queryListener runs it can tell the newest request
     * from earlier ones. A sortMode outside 0 to 2 sends no query.
     */
    private void updateList(){
        switch (sortMode) {
            case 0:
                (lastQuery = collectionReference.whereEqualTo("Feature", 0).whereEqualTo("Control", 1).orderBy("Time", Query.Direction.DESCENDING).limit(queryLimit).get()).addOnCompleteListener(queryListener);
                break;
            case 1:
                (lastQuery = collectionReference.whereEqualTo("Feature", 0).whereEqualTo("Control", 1).orderBy("Likes", Query.Direction.DESCENDING).limit(queryLimit).get()).addOnCompleteListener(queryListener);
                break;
            case 2:
                (lastQuery = collectionReference.whereEqualTo("Feature", 0).whereEqualTo("Control", 1).orderBy("Views", Query.Direction.DESCENDING).limit(queryLimit).get()).addOnCompleteListener(queryListener);
                break;
        }
    }
}
