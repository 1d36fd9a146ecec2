package com.Solrivo.photoeditor.designs.lite.free1.Backgrounds;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

/**
 * The editor's background panel: a horizontal strip of the stored background tags, after the
 * Recent, Gallery and Color entries that BackgroundTagChangeAdapter puts first. Like
 * BackgroundActivity it then pulls the tags newer than the latest stored date from Firestore and
 * redraws. Takes the activity's back presses while it is the panel on top (PhotoEditorActivity
 * hands them back to it when a panel opened over it is popped).
 */
public class BackgroundTagFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    RecyclerView recyclerView;
    DBHelper dbHelper;
    ProgressDialog progressDialog;
    Context context;
    private PhotoEditorActivity activity;
    private int ItemNo;
    private final String TAG = "BackgroundTagFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_frame_img, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.setOnBackPressedListener(BackgroundTagFragment.this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        dbHelper = new DBHelper(context);
        recyclerView = view.findViewById(R.id.recycle_image);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.hold_on));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The stored tags show first; this sets ItemNo, which decides whether the spinner appears.
        updateBackgroundTagView(recyclerView);
        get_all_background_tags(recyclerView);
    }

    public void get_all_background_tags(final RecyclerView recyclerView) {
        try {
            if (ItemNo < 2 && !activity.isFinishing()) {
                progressDialog.show();
            }
            FirebaseFirestore.getInstance()
                    .collection("Backgrounds")
                    .whereGreaterThan("date", dbHelper.get_max_tag_date())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                            final ArrayList<BackgroundTag> tags = new ArrayList<>();
                            // Mapping and the database writes run off the main thread; the strip
                            // is rebuilt from the database in onPostExecute.
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    try {
                                        if (task.isSuccessful()) {
                                            for (QueryDocumentSnapshot document : task.getResult()) {
                                                Log.d(TAG, document.getId() + " => " + document.getData());
                                                tags.add(document.toObject(BackgroundTag.class));
                                            }
                                            dbHelper.insert_tags(tags);
                                        } else {
                                            Log.d(TAG, "Error getting documents: ", task.getException());
                                            if (ItemNo < 2) {
                                                activity.runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());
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
                                    updateBackgroundTagView(recyclerView);
                                }
                            }.execute();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds a new adapter over the stored tags each call, closes the spinner and records the
     * number of stored tags in ItemNo.
     */
    public void updateBackgroundTagView(RecyclerView recyclerView) {
        ArrayList<BackgroundTag> tags = dbHelper.get_all_tags();
        // Counted before the adapter puts its three fixed entries into the same list.
        ItemNo = tags.size();
        BackgroundTagChangeAdapter adapter = new BackgroundTagChangeAdapter(context, tags);
        if (!activity.isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Pops only when there is a back-stack entry; otherwise the press does nothing.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0)
                fragmentManager.popBackStack();
        }
    }
}
