/*
 * Shows a two-column grid of font tags for one language and refreshes the local font database from
 * Firestore. Each time the fragment resumes it draws the cached tags and then asks the "Fonts"
 * collection for tags newer than the newest stored tag. A background task walks each new tag in
 * turn, fetches that tag's newer items, stores them, and waits for that to finish before moving
 * on. Tags whose items were stored are saved together at the end, and the grid is then rebuilt
 * from the database. The adapter and list are set in onViewCreated, and both the fetch and the
 * redraw rely on them.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class DownloadFontFragment extends Fragment {
    private final String TAG = "FontAPIAdapter";

    private FontDatabaseAdapter fontDatabaseAdapter;

    Context context;
    private Activity activity;
    RecyclerView recyclerView;

    ProgressDialog progressDialog;
    String URL = "http://catalog.example/API/";

    /**
     * Language passed to get_all_tags. It is read from the "lang" argument, and is 0 when the
     * fragment has no arguments.
     */
    int lang = 1;

    private boolean updated = false;
    /**
     * Number of tags in the database for lang at the last redraw. Below 2 the spinner and the
     * error toasts are shown. At 2 or more the fetch runs silently behind the existing list.
     */
    private int cachedTagCount = 0;
    public static Integer id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_download_fonts, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        activity = getActivity();

    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh dialog is built on each resume, bound to the attached context, so updateFontView
        // always has one to dismiss.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.hold_on));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);

        // Cached tags are drawn first so the list shows while the fetch runs. This call also sets
        // cachedTagCount, which decides whether the spinner and error toasts appear.
        updateFontView(context, recyclerView);
        get_All_font_tags(recyclerView);
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        final Bundle bundle = getArguments();

        if (bundle != null) {
            // getInt gives 0 when the key is absent, so an arguments bundle without "lang" also
            // ends up with language 0.
            lang = bundle.getInt("lang");
        } else {
            lang = 0;
        }



        // The database adapter is created here rather than in onAttach, and the context it needs
        // is already set by then. onResume runs after this, so its redraw and fetch find the
        // adapter ready.
        fontDatabaseAdapter = new FontDatabaseAdapter(context);
        recyclerView = view.findViewById(R.id.font_download_recyclerView);
        recyclerView.setHasFixedSize(true);



    }


    /**
     * Starts the incremental sync and returns at once. The Firestore listener gets the tag query
     * result and hands it to an AsyncTask, because the per-tag waits block their thread. When the
     * task ends, the grid is redrawn on the main thread. The recyclerView parameter is only passed
     * through to that redraw.
     */
    public void get_All_font_tags(final RecyclerView recyclerView) {

        try {

            //Show loading progress dialog
            if (cachedTagCount < 2 && !activity.isFinishing()) {
                progressDialog.show();
            }


            FirebaseFirestore firestore = FirebaseFirestore.getInstance();

            // Only tags with a date later than the newest stored tag date are returned, so a
            // second run with nothing new fetches no tag documents.
            firestore.collection("Fonts")
                    .whereGreaterThan("date", fontDatabaseAdapter.get_max_tag_date())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull final Task<QuerySnapshot> task) {

                            // Collects the tags whose items were stored. It is written to the
                            // database in one insert after the loop.
                            final ArrayList<FontTag> fontTags = new ArrayList<>();
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] objects) {

                                    try {

                                        if (task.isSuccessful()) {

                                            for (final QueryDocumentSnapshot tagDocumentSnapshot : task.getResult()) {

                                                Log.d(TAG, tagDocumentSnapshot.getId() + " => " + tagDocumentSnapshot.getData());

                                                final FontTag fontTag = tagDocumentSnapshot.toObject(FontTag.class);

                                                // The await further down waits on this completion
                                                // source. The item listener either completes it with
                                                // a result or fails it with the query's exception.
                                                final TaskCompletionSource<String> tagTask = new TaskCompletionSource<>();

                                                //Get the new items satisfying the date condition
                                                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                                                // Items live in each tag's own subcollection,
                                                // "Fonts/<id>/items". The date filter uses the
                                                // newest stored item date for this tag, so only
                                                // unseen items come back.
                                                firestore.collection("Fonts/" + fontTag.id + "/items")
                                                        .whereGreaterThan("date", fontDatabaseAdapter.get_max_item_date_by_tag(fontTag.id))
                                                        .get()
                                                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                                final ArrayList<FontItem> fontItems = new ArrayList<>();

                                                                if (task.isSuccessful()) {

                                                                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                                                        Log.d(TAG, documentSnapshot.getId() + " => " + documentSnapshot.getData());

                                                                        fontItems.add(documentSnapshot.toObject(FontItem.class));
                                                                    }

                                                                    //Insert the new items into the database
                                                                    if (fontItems.size() > 0) {
                                                                        // An empty result skips the insert, but the tag
                                                                        // still counts as done.
                                                                        fontDatabaseAdapter.insert_items(fontItems);
                                                                    }

                                                                    tagTask.setResult("done");
                                                                } else {
                                                                    Log.d(TAG, "Error getting documents: ", task.getException());
                                                                    // This listener runs on the main thread, so the
                                                                    // toast is shown directly. The background failure
                                                                    // paths below post theirs through runOnUiThread
                                                                    // instead.
                                                                    if (cachedTagCount < 2)
                                                                        Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();

                                                                    tagTask.setException(task.getException());
                                                                }
                                                            }
                                                        });

                                                //wait for one task to finish then move to the next
                                                try {
                                                    // Blocks until this tag's items are stored or have
                                                    // failed. Tags come oldest first: a failed tag and
                                                    // the newer ones are not stored, so the next fetch
                                                    // asks for them again.
                                                    Tasks.await(tagTask.getTask());
                                                } catch (ExecutionException | InterruptedException e) {
                                                    // Leaving the loop skips this tag and the remaining
                                                    // ones. Tags already collected are still inserted
                                                    // below.
                                                    Tasks.forException(e);
                                                    break;
                                                }


                                                // A tag is recorded only after its items were
                                                // stored. If it were recorded before its items
                                                // failed, its date would raise the tag date filter
                                                // and it would not be asked for again.
                                                fontTags.add(fontTag);
                                            }

                                            fontDatabaseAdapter.insert_tags(fontTags);
                                        } else {
                                            // The tag query itself failed, so nothing is stored.
                                            // The redraw in onPostExecute still runs and dismisses
                                            // the spinner.
                                            Log.d(TAG, "Error getting documents: ", task.getException());
                                            if (cachedTagCount < 2)
                                                activity.runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());

                                        }

                                    } catch (Exception e) {
                                        // Any exception thrown while converting or storing
                                        // documents ends up here, on the background thread. It is
                                        // logged and reported, and the redraw still follows.
                                        Log.e(TAG, e.getMessage() + "error");
                                        Crashlytics.logException(e);
                                        activity.runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());

                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    // onPostExecute runs on the main thread whether the sync
                                    // succeeded or failed. The redraw re-reads the database,
                                    // updates cachedTagCount and closes the spinner.
                                    updateFontView(context, recyclerView);

                                }
                            }.execute();
                        }
                    });

        } catch (Exception e) {
            // Catches failures raised while starting the query, such as building the date filter.
            // No AsyncTask runs in that case, so an open spinner stays until the next redraw.
            Crashlytics.logException(e);
            Log.i(TAG, e.getMessage() + "error");
            Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebuilds the grid from whatever the database holds for lang. A new adapter and a 2-column
     * GridLayoutManager are set on each call, instead of updating the existing adapter. The passed
     * context and recyclerView are used rather than the fields.
     */
    public void updateFontView(Context context, RecyclerView recyclerView) {
        ArrayList<FontTag> fontTagArrayList = fontDatabaseAdapter.get_all_tags(lang);
        // cachedTagCount keeps the cached tag count that get_All_font_tags reads.
        cachedTagCount = fontTagArrayList.size();
        if (!activity.isFinishing()) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        FontTagListAdapter fontTagListAdapter = new FontTagListAdapter(context, fontTagArrayList, activity);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(fontTagListAdapter);
    }

}
