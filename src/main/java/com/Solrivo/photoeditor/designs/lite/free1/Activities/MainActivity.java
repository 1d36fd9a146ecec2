/*
 * Runs the app's home screen. At creation it sets up Firebase, an interstitial ad, the Google
 * sign-in row, a Firestore-backed grid of featured community images, the navigation drawer, a
 * survey banner and Remote Config flags. The three shortcut buttons and the adapter's item taps
 * all go through openActivity, which logs an analytics event and then opens backgrounds, the
 * community screen (behind a Remote Config switch and a storage permission) or the gallery. User
 * registration and the location lookup are queued on the application's API manager only after
 * isConnected confirms that host names resolve. That check blocks, so it runs on worker threads
 * and hands its result back through the static InternetAvailable field. Shared preferences flags
 * keep font insertion to the first launch and registration to launches until one succeeds.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.APIManager;
import com.Solrivo.photoeditor.designs.lite.free1.Adapters.CommunityItemMain;
import com.Solrivo.photoeditor.designs.lite.free1.Adapters.MainActivityAdapter;
import com.Solrivo.photoeditor.designs.lite.free1.Adapters.NavigationAdapter;
import com.Solrivo.photoeditor.designs.lite.free1.Adapters.SurveyAPIAdapter;
import com.Solrivo.photoeditor.designs.lite.free1.Application;
import com.Solrivo.photoeditor.designs.lite.free1.AssetsArrays;
import com.Solrivo.photoeditor.designs.lite.free1.Backgrounds.BackgroundActivity;
import com.Solrivo.photoeditor.designs.lite.free1.Backgrounds.DBHelper;
import com.Solrivo.photoeditor.designs.lite.free1.Community.CommunityItem;
import com.Solrivo.photoeditor.designs.lite.free1.Community.CommunityTabView;
import com.Solrivo.photoeditor.designs.lite.free1.DatabaseHelper;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.Survey.Survey;
import com.Solrivo.photoeditor.designs.lite.free1.UserInformation;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;
import com.uxcam.OnVerificationListener;
import com.uxcam.UXCam;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on MediaActivity, whose openGallery, startCameraActivity, selectedImagePath and
 * onPhotoTaken hook are used below, and implements OpenMainOptions so the main adapter can call
 * openActivity on this instance.
 */
public class MainActivity extends MediaActivity implements NavigationView.OnNavigationItemSelectedListener, MainActivityAdapter.OpenMainOptions {
    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can load
        // vector drawables referenced from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Written by the lookup thread inside isConnected and read by the caller after join. Because
     * it is static, every instance and every call shares one last result.
     */
    static Boolean InternetAvailable = false;
    /**
     * Base for backend calls; registerUser appends the insert_user.php path and its query to it.
     */
    public static final String PUBLIC_URL = "http://editor-backend.example/API/";
    /**
     * Loaded from the local database in onCreate. Together with a Remote Config flag it decides
     * whether session recording starts.
     */
    public static boolean isPaid = false;
    public TextView accountName, accountEmail;
    public ImageView accountImage;
    public View loginView, accountView;
    /**
     * Request code that onActivityResult matches to pick out the result of the Google sign-in
     * screen.
     */
    public static final int RC_SIGN_IN = 144;
    /**
     * Created and loaded at startup. It is static and public, so it is reachable without this
     * instance and outlives it.
     */
    public static InterstitialAd mInterstitialAdStart;
    DBHelper dbHelper;
    /**
     * Set to true only by openUserCamera; nothing in this class resets it.
     */
    boolean isCamera = false;
    /**
     * Filled only after a Remote Config fetch succeeds; the UXCam check at startup reads Remote
     * Config directly instead of this field.
     */
    boolean remoteEnableRecord = false;
    SurveyAPIAdapter surveyAPIAdapter;
    private MainActivityAdapter communityAdapter;
    /**
     * Taken at field initialization but not used before onCreate applies the persistence settings,
     * so those settings can still be changed.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private CollectionReference collectionReference;
    /**
     * Backing list shared with the grid adapter. Each completed featured-images query clears it
     * and refills it.
     */
    ArrayList<CommunityItemMain> communityItems = new ArrayList<>();
    private LinearLayout communityButton;
    OnCompleteListener valueEventListener;
    FirebaseRemoteConfig firebaseRemoteConfig;
    LinearLayout signin;
    GoogleSignInOptions gso;
    private GoogleSignInClient mGoogleSignInClient;
    private static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static hook through which the adapter calls back into the current screen. It is set
        // before the adapter is built further down, and a later MainActivity instance overwrites
        // it.
        MainActivityAdapter.openMainOptions = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flags come ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Opens the local database at startup; this helper is not kept, and the one created
        // further down is the one closed in onDestroy.
        new DBHelper(this).openData();
        FirebaseApp.initializeApp(this);
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The ad starts loading now, so it can be ready by the time any screen shows it.
        mInterstitialAdStart = new InterstitialAd(this);
        mInterstitialAdStart.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAdStart.loadAd(new AdRequest.Builder().build());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only queues a network lookup and touches no views, so it can run before the layout
        // exists.
        getLocationInfo();
        setContentView(R.layout.main);

        // Asks for the email address on top of the default sign-in, because both the account row
        // and the uploads query below use it.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Null when no one is signed in on this device; updateUI then shows the sign-in row.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        // These views are looked up before updateUI runs, because updateUI writes into them.
        accountEmail = findViewById(R.id.account_email);
        accountName = findViewById(R.id.account_name);
        accountImage = findViewById(R.id.account_image);
        loginView = findViewById(R.id.sign_in);
        accountView = findViewById(R.id.account_info);
        updateUI(account, this);

        dbHelper = new DBHelper(this);
        // Must be read before the UXCam check near the end of onCreate, which depends on it.
        isPaid = dbHelper.check_if_paid();

        // Null when the activity starts without extras; checked further down to decide whether to
        // register the user.
        Bundle extras = getIntent().getExtras();
        RecyclerView recyclerView = findViewById(R.id.main_activity_recyclerView);
        recyclerView.setHasFixedSize(true);

        //offline persistence
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();

        // Firestore accepts settings only before its first operation, so this comes ahead of both
        // queries below.
        db.setFirestoreSettings(settings);
        collectionReference = db.collection("Community");

        // For a signed-in user, fetches their own uploads and marks each one with Notify 0 as seen
        // by writing Notify 1. Example: three documents, two with Notify 0, give two updates,
        // newlyNotified ends at 2 and the snackbar shows; on the next launch all three hold 1, so
        // it stays hidden.
        if (account != null) {
            FirebaseFirestore.getInstance().collection("Community").whereEqualTo("AccountEmail", account.getEmail()).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                if (task.getResult().size() > 0) {
                                    int newlyNotified = 0;
                                    for (DocumentSnapshot d : task.getResult()) {
                                        CommunityItem item = d.toObject(CommunityItem.class);
                                        item.setId(d.getId());
                                        if (item.getNotify() == 0) {
                                            newlyNotified = newlyNotified + 1;
                                            FirebaseFirestore.getInstance().collection(
                                                    "Community").document(item.getId()).update("Notify", 1);
                                        }

                                    }
                                    // Built whenever the user has any uploads but shown only when
                                    // at least one was newly marked. LENGTH_INDEFINITE keeps it on
                                    // screen until the dismiss action is tapped.
                                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout),
                                            getResources().getString(R.string.Image_Accepted), Snackbar.LENGTH_INDEFINITE);
                                    snackbar.setActionTextColor(getResources().getColor(R.color.BLUE));
                                    View snackbarView = snackbar.getView();
                                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                    // Lets the accepted-image message wrap up to five lines
                                    // instead of being cut short.
                                    textView.setMaxLines(5);
                                    snackbar.setAction(getString(R.string.dismiss), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (snackbar != null) {
                                                snackbar.dismiss();
                                            }
                                        }
                                    });

                                    if (newlyNotified > 0) {
                                        snackbar.show();
                                    }
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("failed", e.getMessage() + "erorr");
                }
            });
        }

        // The shortcut buttons share openActivity with the adapter, so analytics and the community
        // checks apply the same way whichever one is tapped.
        findViewById(R.id.open_backgrounds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MainActivityAdapter.activityType.BackgroundActivity);
            }
        });

        findViewById(R.id.open_community).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MainActivityAdapter.activityType.CommunityActivity);
            }
        });

        findViewById(R.id.open_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MainActivityAdapter.activityType.Gallery);
            }
        });

        communityAdapter = new MainActivityAdapter(this, communityItems, recyclerView);
        recyclerView.setAdapter(communityAdapter);
        // Twelve columns, so the span sizes below can split a row evenly into quarters or fill it
        // whole.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 12);
        recyclerView.setLayoutManager(layoutManager);

        // Photo and MainIcon items take 3 of the 12 columns, so four fit on a row; an Ads item
        // takes all 12 and sits on a row of its own.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (communityAdapter.getItemType(position)) {
                    case CommunityItem.Type.Photo:
                        return 3;
                    case CommunityItem.Type.Ads:
                        return 12;
                    case CommunityItem.Type.MainIcon:
                        return 3;
                    default:
                        return -1;
                }
            }
        });

        // On success, clears communityItems and refills it from the result, so each query replaces
        // the grid instead of adding to it. Each item also gets its document id. The adapter
        // update is posted to the UI thread; a failed query leaves the current list and only logs.
        valueEventListener = new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (task.isSuccessful()) {
                    communityItems.clear();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        CommunityItemMain item = document.toObject(CommunityItemMain.class);
                        item.setId(document.getId());
                        communityItems.add(item);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (communityAdapter != null) {
                                communityAdapter.updateList(communityItems);
                            }
                        }
                    });
                } else {
                    Log.d("Main", "Error getting documents: ", task.getException());
                }
            }
        };

        // Only documents with both Feature and Control equal to 1, newest Time first, at most 200.
        collectionReference.whereEqualTo("Feature", 1).whereEqualTo("Control", 1).orderBy("Time", Query.Direction.DESCENDING)
                .limit(200).get().addOnCompleteListener(valueEventListener);

        // Registers only when the launch is not marked as referred, and only while the saved
        // isRegistered flag is false. A failed request never sets the flag, so the next such
        // launch tries again.
        if (extras == null || extras.getBoolean("referred") == false) {
            SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
            boolean isRegistered = sharedPreferences.getBoolean("isRegistered", false);
            if (!isRegistered) {
                registerUser("none");
            }
        }
        surveyAPIAdapter = new SurveyAPIAdapter(this);
        surveyAPIAdapter.get_Survey();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // syncState matches the toolbar's drawer icon to whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        ListView listView = findViewById(R.id.nav_listView);

        NavigationAdapter navigationAdapter = new NavigationAdapter(this);
        listView.setAdapter(navigationAdapter);

        signin = findViewById(R.id.google_login);

        // The sign-in result comes back through onActivityResult under RC_SIGN_IN.
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        // Hides any open soft keyboard. When nothing has focus, a new view stands in so there is
        // still a view to take a window token from.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v == null)
            v = new View(this);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }


        getSharedPreferences("whats_new", MODE_PRIVATE);
        SharedPreferences assetspref = getSharedPreferences("assets", MODE_PRIVATE);
        SharedPreferences.Editor assetsEditor = assetspref.edit();

        // Fonts are inserted only on the first launch. The flag is written after insertFonts
        // returns, so a run cut short before that point inserts them again next time.
        boolean isInserted = assetspref.getBoolean("Insert_assets", false);

        if (!isInserted) {
            AssetsArrays assetsArrays = new AssetsArrays(this);
            assetsArrays.insertFonts();

            assetsEditor.putBoolean("Insert_assets", true);
            assetsEditor.apply();

        }

        // With developer mode off, fetch keeps to the cache expiration passed below.
        firebaseRemoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());

        // These defaults answer getBoolean and getString until fetched values are activated. Keys
        // not listed, such as community_enable, read as false from Remote Config.
        HashMap<String, Object> map = new HashMap<>();
        map.put("remote_enable_recording",false);
        map.put("enable_UXCAM",false);
        map.put("enable_share",false);
        map.put("enable_watermark",false);
        map.put("watermark_image","http://editor-backend.example/watermark/ic_watermark.png");
        map.put("BetaDisable",false);
        firebaseRemoteConfig.setDefaults(map);

        // Values fetched less than one hour (3600 seconds) ago are reused instead of asking the
        // server. On success the fetched values are activated and the recording flag is copied
        // into remoteEnableRecord.
        firebaseRemoteConfig.fetch(TimeUnit.HOURS.toSeconds(1))
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        firebaseRemoteConfig.activateFetched();

                        remoteEnableRecord = firebaseRemoteConfig.getBoolean("remote_enable_recording");
                        Log.i("fetch", "enable_record");
                    }
                });

        // Runs as soon as the fetch has been started, so it reads values activated on an earlier
        // launch, or the defaults above, not this fetch's result. Recording starts only when
        // enable_UXCAM is true and either the user is paid or remote_enable_recording is true.
        if (firebaseRemoteConfig.getBoolean("enable_UXCAM")) {
            if(isPaid || firebaseRemoteConfig.getBoolean("remote_enable_recording")) {
                Log.i("UXCam","Enabled");
                UXCam.startWithKey("YOUR_UXCAM_KEY");
                UXCam.addVerificationListener(new OnVerificationListener() {
                    @Override
                    public void onVerificationSuccess() {
                        // After verification, the replay links for the current session and user
                        // are attached to crash reports as custom keys.
                        Crashlytics.setString("UXCam: Session Recording link", UXCam.urlForCurrentSession());
                        Crashlytics.setString("UXCam: User Recordings link", UXCam.urlForCurrentUser());

                    }

                    @Override
                    public void onVerificationFailed(String s) {

                    }
                });
            }
        } else {
            Log.i("UXCam","Disabled");
        }

        if (toolbar != null) {
            toolbar.invalidate();
        }
    }


    /**
     * With a null account, shows the sign-in row and hides the account row. Otherwise fills in the
     * name, the email and the photo, which Picasso loads with the Google icon as a placeholder
     * until the image arrives.
     */
    public void updateUI(@Nullable GoogleSignInAccount account, Context context) {
        if (account == null) {
            Log.i("account", "null");
            loginView.setVisibility(View.VISIBLE);
            accountView.setVisibility(View.GONE);

        } else {
            Log.i("account", "name is " + account.getDisplayName());
            loginView.setVisibility(View.GONE);
            accountView.setVisibility(View.VISIBLE);

            accountName.setText(account.getDisplayName());
            accountEmail.setText(account.getEmail());
            Picasso.get().load(account.getPhotoUrl()).placeholder(R.mipmap.ic_google).into(accountImage);

        }
    }


    /**
     * Returning false leaves the tapped item unselected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        return false;
    }

    public void openUserGallery() {
        openGallery();

    }

    public void openUserCamera() {
        // The flag is set before the camera starts, so it is already true when the capture result
        // comes back.
        isCamera = true;
        startCameraActivity();
    }

    /**
     * Each branch logs a SELECT_CONTENT event with its own item name, but only when analytics has
     * been set up. The community branch opens only when Remote Config's community_enable is true;
     * otherwise a dialog offers to open the store page through dialogClickListener. A type that
     * matches no branch does nothing.
     */
    @Override
    public void openActivity(int type) {

        if (type == MainActivityAdapter.activityType.BackgroundActivity) {
            if(mFirebaseAnalytics != null){
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"openBackground");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            }
            this.openBackground();

        } else if (type == MainActivityAdapter.activityType.CommunityActivity) {
            if (firebaseRemoteConfig.getBoolean("community_enable")) {
                if(mFirebaseAnalytics != null){
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"openCommunity");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
                }
                this.openCommunity();
            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                builder1.setMessage(getResources().getString(R.string.update_designs_community));
                builder1.setPositiveButton(getResources().getString(R.string.update), dialogClickListener);
                builder1.setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener);
                builder1.show();
            }

        } else if(type == MainActivityAdapter.activityType.Gallery){
            if(mFirebaseAnalytics != null){
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"openUserGallery");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            }
            this.openUserGallery();
        }
    }

    /**
     * Blocks until the host lookups in isConnected finish, so callers here run it on a worker
     * thread.
     */
    public static boolean isNetworkAvailable(Context ctx) {

        return isConnected(ctx);
    }

    /**
     * The URL carries the locally registered id and the referral value, which onCreate passes as
     * "none". Errors are ignored, so isRegistered stays false after a failure.
     */
    public void registerUser(String referral) {
        DatabaseHelper helper = new DatabaseHelper(this);
        String userId = helper.registerId();
        String url = PUBLIC_URL + "insert_user.php?user_id=" + userId + "&referred_by=" + referral;

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("registerUser", response);
                // The flag is saved only on a successful response, which is what stops later
                // launches from registering again.
                SharedPreferences.Editor editor = getSharedPreferences("user_info", MODE_PRIVATE).edit();
                editor.putBoolean("isRegistered", true);
                editor.apply();
                Application.getApiManager().disableRequest(APIManager.INSERT_USER);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // the connection check waits on host lookups, so it runs off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isNetworkAvailable(MainActivity.this)) {
                    Application.getApiManager().addRequest(stringRequest, APIManager.INSERT_USER);
                }
            }
        }).start();
    }

    /**
     * Asks a public IP lookup service for country, country code, city and timezone, then saves
     * them through DatabaseHelper. If any of those four keys is missing, getString throws
     * JSONException: the error is logged to Crashlytics, nothing is saved and the request stays
     * enabled.
     */
    public void getLocationInfo() {
        new DatabaseHelper(this);

        String url = "http://ip-api.com/json";
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("response", "Response: " + response.toString());

                try {
                    UserInformation userInformation = new UserInformation();
                    DatabaseHelper databaseHelper = new DatabaseHelper(MainActivity.this);
                    userInformation.setCountry(response.getString("country"));
                    userInformation.setCountryCode(response.getString("countryCode"));
                    userInformation.setCity(response.getString("city"));
                    userInformation.setTimezone(response.getString("timezone"));

                    databaseHelper.updateUserInfo(userInformation);
                    // Runs only after the information has been stored, so a failed parse leaves
                    // the USER_COUNTRY request enabled.
                    Application.getApiManager().disableRequest(APIManager.USER_COUNTRY);

                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // the connection check waits on host lookups, so it runs off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isNetworkAvailable(MainActivity.this)) {
                    Application.getApiManager().addRequest(jsonObjectRequest, APIManager.USER_COUNTRY);
                }
            }
        }).start();
    }

    /**
     * Returns false at once, with no lookups, when there is no connected active network. Otherwise
     * starts the lookup thread and joins it, so the caller waits for the result, which arrives
     * through the static InternetAvailable field. An exception in the lookup, or an interrupted
     * wait, gives false.
     */
    private static boolean isConnected(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        Boolean isConnected = activeNetwork != null
                && activeNetwork.isConnected();
        if (isConnected) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        InternetAvailable = isInternetAvailable(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        InternetAvailable = false;
                    }
                }
            });
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                InternetAvailable = false;
            }

            // Read only after join returns, so the lookup thread has already finished writing it.
            return InternetAvailable;
        }


        return false;
    }

    /**
     * Resolves a public host name and then the backend's host name. A name that cannot be resolved
     * makes getByName throw; the exception is logged to Crashlytics and turned into false. So true
     * means both names resolved.
     */
    private static boolean isInternetAvailable(Context context) {
        try {
            InetAddress address = InetAddress.getByName("google.com");
            Boolean isServerOnline = !address.equals("");
            if (isServerOnline) {
                InetAddress serverAddress = InetAddress.getByName("editor-backend.example");
                boolean isServer = !serverAddress.equals("");

                if (!isServer) {
                    if(mFirebaseAnalytics != null){
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Server Failed");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"connection");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
                    }

                }

                return isServer;
            }

            return false;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Solrivo.photoeditor.designs.lite.free")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.Solrivo.photoeditor.designs.lite.free")));
                    }

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                    builder1.setMessage(getResources().getString(R.string.update_live));
                    builder1.setPositiveButton(getResources().getString(R.string.install), dialogClickListener2);
                    builder1.setNegativeButton(getResources().getString(R.string.close), dialogClickListener2);
                    builder1.setCancelable(false);
                    builder1.show();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    finish();
                    break;
            }
        }
    };

    /**
     * The positive button opens this app's store page through the market: scheme. If no app
     * handles that scheme, it falls back to the web store page. The negative button only closes
     * the dialog.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the helper created in onCreate; the null check covers a destroy that happens
        // before that assignment.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first for every request code, so results handled by MediaActivity still reach
        // it.
        if (requestCode == RC_SIGN_IN) {
            // the signed-in account goes to the account row, as getLastSignedInAccount's does at start
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A failed or cancelled sign-in gives null, which brings the sign-in row back.
            updateUI(task.isSuccessful() ? task.getResult() : null, this);
        }
    }

    @Override
    protected void onPhotoTaken() {
        // Sends the inherited selectedImagePath to the editor with EnterType Gallery, whatever the
        // value of isCamera.
        Intent intent = new Intent(this, PhotoEditorActivity.class);
        intent.putExtra("selectedImagePath", selectedImagePath);
        intent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Gallery);
        startActivity(intent);
    }

    public void openCommunity() {

        // Uses request code 23. shouldShowRequestPermissionRationale is false on the first request
        // and after "don't ask again", so in those cases the request goes out directly. The
        // explanation dialog is shown only after an earlier plain denial.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
            } else {
                // denied once before: explain why, then ask again
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(getResources().getString(R.string.access_media_permissions_msg));
                builder.setPositiveButton(getResources().getString(R.string.continue_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.not_now), null);
                builder.show();
            }
        } else {
            // Reached only when the storage permission is already granted.
            startActivity(new Intent(this, CommunityTabView.class));
        }
    }

    public void openBackground() {
        Intent backgroundIntent = new Intent(this, BackgroundActivity.class);
        startActivity(backgroundIntent);
    }

    /**
     * Shows the survey banner as a text tile with a random Material color and a 5-pixel border.
     * The Arabic text and URL are used when the device language is "ar", and the other text and
     * URL otherwise.
     */
    public void set_Survey(final Survey survey) {

        final ImageView Surveyimage = findViewById(R.id.Surveyimage);
        Surveyimage.setVisibility(View.VISIBLE);
        int color = ColorGenerator.MATERIAL.getRandomColor();
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .withBorder(5)
                .fontSize(getResources().getDimensionPixelSize(R.dimen.edTxt_text_size))
                .endConfig()
                .rect()
                .build(Locale.getDefault().getLanguage().equals("ar") ? survey.getSaText() : survey.getSeText(), color);
        Surveyimage.setImageDrawable(drawable);

        Surveyimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click is saved locally and logged with the survey's id before the browser
                // opens; the banner is then hidden for the rest of this screen's life.
                dbHelper.set_Survey_Clicked(survey.getSid());
                Intent i = new Intent(Intent.ACTION_VIEW);
                if(mFirebaseAnalytics != null){
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"Survey_clicked");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"click");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"Survey");
                    bundle.putInt(FirebaseAnalytics.Param.ITEM_ID,survey.getSid());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
                }

                i.setData(Uri.parse((Locale.getDefault().getLanguage().equals("ar") ? survey.getSaUrl() : survey.getSeUrl())));
                startActivity(i);

                Surveyimage.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only with the drawer shut does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true without inflating anything, so the options menu is allowed but stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
