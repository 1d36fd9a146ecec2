/*
 * Shows three alignment buttons and a back arrow that act on the text view held in
 * PhotoEditorActivity's static currentTextView. Attaching stores the host activity, and each
 * resume registers this panel as that activity's back-press listener, so the hardware back key and
 * the on-screen arrow take the same path and pop the fragment back stack. Each alignment button
 * sets both the text alignment and a gravity value on the shared view at the moment it is tapped.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;

public class AlignFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {
    static  Context context;
    private PhotoEditorActivity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.align_layout, container, false);

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This is a static field, so all instances share it; it keeps this context until the
        // next attach overwrites it or a panel is destroyed.
        AlignFragment.context = context;
        try {
            // The cast throws ClassCastException if the host is another activity; that is logged,
            // and activity stays null, so onResume then skips registering the listener.
            activity = (PhotoEditorActivity) getActivity();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }




    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not once, so the listener is set again whenever this panel
        // comes back to the front. It is skipped when the cast in onAttach failed.
        if (activity != null) activity.setOnBackPressedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets go of the activity, which the static field would otherwise keep after it is gone.
        context = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayout alignCenter = view.findViewById(R.id.align_center);
        LinearLayout alignLeft = view.findViewById(R.id.align_left);
        LinearLayout alignRight = view.findViewById(R.id.align_right);


        // Each handler reads PhotoEditorActivity.currentTextView when tapped, not a view captured
        // here, so it acts on whichever text is current at that moment; a current text view is
        // assumed to exist.
        alignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditorActivity.currentTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                PhotoEditorActivity.currentTextView.setGravity(4);
            }
        });
        alignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIEW_START and VIEW_END follow the layout direction, so in a right-to-left
                // layout the left button aligns the text to the right edge.
                PhotoEditorActivity.currentTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                PhotoEditorActivity.currentTextView.setGravity(5);

            }
        });

        alignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditorActivity.currentTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                PhotoEditorActivity.currentTextView.setGravity(6);
            }
        });

        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

    }
    /**
     * Pops only when the back stack has an entry, so with an empty stack both the arrow and the
     * back key do nothing here.
     */
    public void backPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0){
            fm.popBackStack();
        }
    }

    /**
     * Reached from the activity once this panel is its registered listener, and shares the arrow's
     * path.
     */
    @Override
    public void onBackPressed() {
        backPressed();
    }

}
