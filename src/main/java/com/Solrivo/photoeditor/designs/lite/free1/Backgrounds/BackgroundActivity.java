/*
 * Shows the background tags held in the local DBHelper store in a two-column grid and refreshes
 * them from Firestore. onCreate draws the stored tags first, then queries the Backgrounds
 * collection for documents dated after the newest stored tag. When that query completes, an
 * AsyncTask converts the documents to BackgroundTag, inserts them off the UI thread and redraws
 * from the database in onPostExecute. ItemNo, set by each redraw, controls whether the spinner and
 * the error toast appear: they show only when fewer than two tags are stored.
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
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class BackgroundActivity extends AppCompatActivity {

    Context context;
    ProgressDialog progressDialog;
    private  DBHelper dbHelper;
    RecyclerView recyclerView;
    /**
     * The tag count from the last redraw; a value below 2 means the screen is nearly empty, which
     * allows the spinner and the error toast.
     */
    int ItemNo = 0;
    boolean updated = false;

    String URL = "https://api.example/API/";

    private final String TAG = "BackgroundTAGAPI";

    static {
        // Runs once when the class loads and lets vector drawables referenced from resources be
        // used through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_background);

        // add back arrow to toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The application context is used for toasts, including ones raised from the background
        // task, because it does not depend on this activity staying alive.
        context = getApplicationContext();
        progressDialog = new ProgressDialog(BackgroundActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.hold_on));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        dbHelper = new DBHelper(BackgroundActivity.this);
        recyclerView = findViewById(R.id.tg_bg_recyclerView);
        // The stored tags are drawn first so that ItemNo holds the stored count before the fetch
        // decides whether to show the spinner.
        updateBackgroundView(recyclerView);
        get_All_Background_tags(recyclerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();}
        return super.onOptionsItemSelected(item);
    }


    // update backgrounds view
    public void updateBackgroundView(RecyclerView recyclerView) {

        try {
            ArrayList<BackgroundTag> incomingBackgorundsList = dbHelper.get_all_tags();
            BackgroundTagAdapter adapter = new BackgroundTagAdapter(BackgroundActivity.this,incomingBackgorundsList);
            ItemNo = incomingBackgorundsList.size();
            // Dismissing only while the activity is not finishing means the spinner from the fetch
            // is cleared by whichever redraw follows it.
            if (!isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(BackgroundActivity.this, 2));
            recyclerView.setAdapter(adapter);


        } catch (Exception e) {
            // Any failure while reading the tags or binding the grid ends in one generic error
            // toast, and the error is logged to Crashlytics.
            Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            Crashlytics.logException(e);

        }
    }

    public void get_All_Background_tags(final RecyclerView recyclerView) {
        try {
            // For example, on a first launch with an empty database ItemNo is 0, so the spinner
            // shows; with 5 stored tags it does not.
            if(ItemNo < 2 && !isFinishing()){
                progressDialog.show();
            }
            FirebaseFirestore.getInstance()
                    .collection("Backgrounds")
                    .whereGreaterThan("date", dbHelper.get_max_tag_date())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {

                            final ArrayList<BackgroundTag> tags = new ArrayList<>();
                            // The conversion and the database insert run in doInBackground, off
                            // the main thread; onPostExecute runs back on the UI thread, where the
                            // grid can be touched.
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    try {
                                        if (task.isSuccessful()) {
                                            for (QueryDocumentSnapshot document : task.getResult()) {
                                                Log.d(TAG, document.getId() + " => " + document.getData());
                                                BackgroundTag backgroundTag = document.toObject(BackgroundTag.class);
                                                tags.add(backgroundTag);
                                            }
                                            // insert_tags receives the list even when the query
                                            // returned no documents.
                                            dbHelper.insert_tags(tags);
                                        } else {
                                            Log.d(TAG, "Error getting documents: ", task.getException());
                                            if (ItemNo<2) {
                                                // doInBackground is not on the UI thread, so the
                                                // toast is posted with runOnUiThread.
                                                runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                        Crashlytics.logException(e);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    // Runs after both a successful and a failed query, so the
                                    // spinner shown above is always dismissed by this redraw.
                                    updateBackgroundView(recyclerView);
                                }
                            }.execute();

                        }
                    });
        } catch (Exception e) {
        }
    }
}
