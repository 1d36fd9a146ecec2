/*
 * Shows a horizontal list of background items for one tag, or the recently used items, and keeps
 * that tag's local store up to date from Firestore. After the view is created, the fragment reads
 * its arguments and shows the items already in DBHelper. For a tag list it then queries Firestore
 * only for items newer than the newest stored date. The new items are inserted on a background
 * thread, and the list is rebuilt from the database. The fragment makes itself the activity's
 * back-press handler on resume and after back-stack changes, and a back press pops the back stack.
 */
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class BackgroundItemFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    RecyclerView recyclerView;
    public double paid;
    public Integer tagId;
    public String sku_id;
    private boolean recent;
    DBHelper dbHelper;
    ProgressDialog progressDialog;
    Context context;
    private PhotoEditorActivity activity;
    private View backArrow;
    /**
     * ItemNo holds the item count of the last adapter; a count below 2 turns on the loading
     * spinner and the error message for the Firestore refresh.
     */
    private int ItemNo;
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_frame_img, container, false);
        // Re-registers on every back-stack change that leaves this fragment on top of its
        // container, so it gets back presses again once it is back on top; onDestroyView removes it.
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The fragment registers only when it is the fragment now in its own container.
                if (activity != null && getFragmentManager().findFragmentById(getId()) == BackgroundItemFragment.this) {
                    activity.setOnBackPressedListener(BackgroundItemFragment.this);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // If the host is not a PhotoEditorActivity, the exception is logged and activity stays
            // null, so onResume and the back-stack listener do not register the handler.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.setOnBackPressedListener(BackgroundItemFragment.this);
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

        Bundle bundle = getArguments();
        // Missing keys in a present bundle read as 0, false, 0.0 and null. With no bundle at all,
        // tag 0, a free, non-recent list and an empty sku are used.
        if (bundle != null) {
            tagId = bundle.getInt("Tag");
            recent = bundle.getBoolean("Recent");
            paid = bundle.getDouble("Paid");
            sku_id = bundle.getString("Sku_id");
        } else {
            tagId = 0;
            recent = false;
            paid = 0.0;
            sku_id = "";
        }
        backArrow=view.findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The recent list always uses a paid value of 0.0 and never queries Firestore.
        if (recent) {
            updateBackgroundItemViewChange(context, dbHelper.get_resent_items(), recyclerView,0.0,sku_id);
        }
        else {
            // Cached items are shown at once; get_all_background_items rebuilds the list again
            // once Firestore answers.
            updateBackgroundItemViewChange(context, dbHelper.get_items_by_tag(tagId), recyclerView,paid,sku_id);
            get_all_background_items(recyclerView, tagId);
        }

    }


    public void get_all_background_items(final RecyclerView recyclerView, final int tag){
        try {
            // ItemNo was just set by the cached display. For example, an empty cache gives 0 and
            // shows the spinner, while 5 cached items show no spinner.
            if (ItemNo<2&&!activity.isFinishing()){
                progressDialog.show();
            }

            FirebaseFirestore db = FirebaseFirestore.getInstance();

            // For tag 3 the path is "Backgrounds/3/items". Only documents dated after the newest
            // stored item are fetched, so each visit downloads only new items.
            db.collection("Backgrounds/" + tag + "/items").whereGreaterThan("date", dbHelper.get_max_item_date_by_tag(tag))
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                            final ArrayList<BackgroundItem> list=new ArrayList<BackgroundItem>();
                            // Parsing and the database insert run off the main thread, and the
                            // list is filled and read only inside doInBackground.
                            new AsyncTask(){

                                @Override
                                protected Object doInBackground(Object[] objects) {
                                    try{
                                        if (task.isSuccessful()) {
                                            for (QueryDocumentSnapshot document : task.getResult()) {
                                                Log.d("Backgrounds", document.getId() + " => " + document.getData());
                                                BackgroundItem backgroundItem = document.toObject(BackgroundItem.class);
                                                list.add(backgroundItem);
                                            }
                                            // An empty result inserts nothing; the rebuild still
                                            // runs in onPostExecute.
                                            if (list.size()>0){
                                                dbHelper.insert_items(list);
                                            }
                                        }
                                        else {
                                            Log.d("Backgrounds", "Error getting documents: ", task.getException());
                                            if (ItemNo<2){
                                                // doInBackground runs on a worker thread, so the
                                                // message is posted to the UI thread.
                                                activity.runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());
                                            }

                                        }
                                    }
                                    catch (Exception e){
                                        Log.e("Backgrounds", e.toString());
                                        Crashlytics.logException(e);
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    // This runs on the UI thread after every query, whether it
                                    // succeeded or failed, and it dismisses the spinner through
                                    // updateBackgroundItemViewChange.
                                    updateBackgroundItemViewChange(context, dbHelper.get_items_by_tag(tagId), recyclerView,paid,sku_id);
                                }
                            }.execute();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed query also reaches onComplete, so on failure the list is rebuilt
                    // from the database twice.
                    updateBackgroundItemViewChange(context, dbHelper.get_items_by_tag(tagId), recyclerView,paid,sku_id);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // With an empty back stack a back press does nothing here.
            if (fragmentManager.getBackStackEntryCount() > 0)
                fragmentManager.popBackStack();
        }
    }

    public void updateBackgroundItemViewChange(final Context context, ArrayList<BackgroundItem> items, final RecyclerView recyclerView, double paid, String Sku_id) {

        // A new adapter is built on every refresh, and its constructor replaces the adapter's
        // shared dialog, analytics instance and DBHelper.
        final BackgroundItemChangeAdapter adapter = new BackgroundItemChangeAdapter(context, items,paid,Sku_id);
        recyclerView.setHasFixedSize(true);
        if (!activity.isFinishing()&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        // The count recorded here decides whether the next refresh shows the spinner and the error
        // message.
        ItemNo=items.size();

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

}
