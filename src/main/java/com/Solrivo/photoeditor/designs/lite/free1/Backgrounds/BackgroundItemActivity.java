/*
 * Shows background images in a three-column grid, either for one tag or for the recently used
 * items. onCreate reads the tag and resent extras. For resent items it draws the stored list and
 * makes no network call. Otherwise it draws the tag's stored items and then fetches newer ones
 * from the tag's Firestore subcollection. The fetched items are stored on a background thread and
 * the grid is redrawn from the database. Each redraw sets ItemNo, which decides whether the
 * spinner and the error toast are shown.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Backgrounds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Adapters.SurveyAPIAdapter;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class BackgroundItemActivity extends AppCompatActivity {


    RecyclerView recyclerView;
    DBHelper dbHelper;
    /**
     * True when the intent asks for recently used items; in that case no Firestore query is made.
     */
    private boolean resent;
    private ProgressDialog progressDialog;
    /**
     * Zero until the first redraw in onCreate, which runs before the fetch, so the spinner check
     * sees the stored item count.
     */
    private int ItemNo;

    SurveyAPIAdapter surveyAPIAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DBHelper(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.hold_on));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        // force portrait only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_back_ground_img);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // create the survey API adapter
        surveyAPIAdapter = new SurveyAPIAdapter(BackgroundItemActivity.this);
        // get the recycler view
        recyclerView = findViewById(R.id.recycle_image);
        // get intent tag clicked on the tag activity
        Bundle extras = getIntent().getExtras();
        // With no extras, tag stays 0 and resent is false, so tag 0's items are shown and fetched.
        int tag = 0;
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, the same result as having no extras.
            tag = extras.getInt("tag");
        }
        resent = extras != null && extras.getBoolean("resent");
        if (resent) {
            // update view with resent items
            updateBackgroundItemView(BackgroundItemActivity.this, dbHelper.get_resent_items(), recyclerView);
        } else {
            // load items from the clicked tag
            updateBackgroundItemView(BackgroundItemActivity.this, dbHelper.get_items_by_tag(tag), recyclerView);
            // fetch new items of the clicked tag
          get_all_background_items(recyclerView, tag);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();}
        return super.onOptionsItemSelected(item);
    }
    /**
     * Reads items of one tag from the collection path built from tag, e.g. tag 3 gives
     * "Backgrounds/3/items", keeping only items dated after the newest stored item of that tag.
     */
    public void get_all_background_items(final RecyclerView recyclerView, final int tag) {
        try {
            // For example, a tag with no stored items shows the spinner, while one with 4 stored
            // items loads without it.
            if(ItemNo < 2 && !isFinishing()){
                progressDialog.show();
            }
            // select items newer than the latest stored item date
            FirebaseFirestore.getInstance()
                    .collection("Backgrounds/"+tag+"/items")
                    .whereGreaterThan("date", dbHelper.get_max_item_date_by_tag(tag))
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            final ArrayList<BackgroundItem> background_items = new ArrayList<BackgroundItem>();
                            // The document conversion and the insert run in doInBackground, off
                            // the main thread; the redraw in onPostExecute runs back on the UI
                            // thread.
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    try {
                                        if (task.isSuccessful()) {
                                            for (QueryDocumentSnapshot document : task.getResult()) {
                                                Log.d("BackgroundItem", document.getId() + " => " + document.getData());
                                                BackgroundItem backgroundItem = document.toObject(BackgroundItem.class);
                                                background_items.add(backgroundItem);
                                            }
                                            // The insert is skipped when the query returned no new
                                            // documents.
                                            if (background_items.size() > 0) {
                                                dbHelper.insert_items(background_items);
                                            }
                                        } else {
                                            Log.d("BackgroundItem", "Error getting documents: ", task.getException());
                                            if (ItemNo<2){
                                                // Posted with runOnUiThread because doInBackground
                                                // runs off the UI thread.
                                                runOnUiThread(() -> Toast.makeText(BackgroundItemActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("BackgroundItem", e.toString());
                                        Crashlytics.logException(e);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    // update the view
                                    updateBackgroundItemView(BackgroundItemActivity.this, dbHelper.get_items_by_tag(tag), recyclerView);
                                }
                            }.execute();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // update the view
                            updateBackgroundItemView(BackgroundItemActivity.this, dbHelper.get_items_by_tag(tag), recyclerView);
                        }
                    });


        } catch (Exception e) {
            // Only errors raised while starting the query land here; errors in the listeners
            // happen later, outside this try.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Each call builds a new adapter and layout manager, replacing the whole grid rather than
     * updating it. The passed context is used for both.
     */
    public void updateBackgroundItemView(Context context, ArrayList<BackgroundItem> backgroundItems, RecyclerView recyclerView) {
        if (!isFinishing()&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // set number of items
        ItemNo = backgroundItems.size();
        BackgroundItemListAdapter adapter = new BackgroundItemListAdapter(context,backgroundItems);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
    }
}
