/*
 * Shows the text-tool strip for the text box selected in PhotoEditorActivity and sends each tap to
 * the matching tool. Tapping Edit stores the selected view's typeface in the static
 * currentEditFont, then starts TextActivity in mode 1 with that view's text and colour. Every
 * other tool adds a fragment over R.id.bottom_tools and puts it on the back stack. Each tap first
 * logs a "Text_Tools" analytics event when the activity has FirebaseAnalytics. close and apply
 * clear the editor selection, call editTextToolsDisable with 1 or 2 and pop the back stack;
 * because onResume registers this fragment as the back listener, a back press runs apply.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.RecyclerItemClickListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TextToolsFragment extends Fragment implements PhotoEditorActivity.onBackPressedListener {

    /**
     * Despite its name, this holds the selected TextView taken from
     * PhotoEditorActivity.currentTextView; here it only supplies a window token for hiding the
     * keyboard.
     */
    public static TextView addTextEditText;
    public static Integer id;
    /**
     * Written only when Edit is tapped with a view selected; otherwise it keeps the typeface from
     * the previous selection.
     */
    public static Typeface currentEditFont;
    RecyclerView textToolsRecyclerView;
    LinearLayout add;
    /**
     * Static, so each attach overwrites it for every instance.
     */
    static Context context;
    int lang = 1;
    private PhotoEditorActivity activity;

    public TextToolsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_tools_layout, container, false);
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        context = c;
        // The host must be a PhotoEditorActivity, or this cast throws ClassCastException.
        activity = (PhotoEditorActivity) c;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            // Registering on every resume makes this fragment the target of the activity's back
            // handling whenever it becomes visible again.
            activity.setOnBackPressedListener(this);
        }
    }

    @Override
    public void onDestroy() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // If no text view was selected when the view was built, there is no token, so hiding
            // is skipped.
            if (addTextEditText!=null)
                imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // A snapshot of the selection at view creation; a later change of
        // PhotoEditorActivity.currentTextView is not seen by onDestroy.
        addTextEditText = PhotoEditorActivity.currentTextView;

        // A new adapter is built each time the view is created, so the tool list is rebuilt from
        // resources.
        final TextToolsAdapter textToolsAdapter = new TextToolsAdapter(context);

        textToolsRecyclerView = view.findViewById(R.id.text_tools);
        LinearLayoutManager layoutManagerUpperItems = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        textToolsRecyclerView.setLayoutManager(layoutManagerUpperItems);
        textToolsRecyclerView.setAdapter(textToolsAdapter);
        textToolsRecyclerView.smoothScrollToPosition(0);
        textToolsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Scrolls the tapped tool into view before its action runs.
                textToolsRecyclerView.smoothScrollToPosition(position);

                // Positions are compared with ToolsID, so this works only while the adapter's list
                // order matches those constants; since every value is distinct, the order of these
                // else-if branches does not matter.
                if (position == TextToolsAdapter.ToolsID.EDIT_TEXT) {

                    // When analytics is null, the event is skipped but the tool still opens.
                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Edit_Text");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Text_Tools", bundle);
                    }

                    // Defaults for when nothing is selected: TextActivity then receives empty text
                    // and black.
                    String text = "";
                    Typeface typeface = Typeface.DEFAULT;
                    int color = Color.BLACK;

                    if (PhotoEditorActivity.currentTextView != null) {
                        text = PhotoEditorActivity.currentTextView.getText().toString();
                        currentEditFont = PhotoEditorActivity.currentTextView.getTypeface();
                        color = PhotoEditorActivity.currentTextView.getCurrentTextColor();
                    }

                    // Mode 1 equals TextMode.Edit. The typeface travels through the static
                    // currentEditFont, because a Typeface cannot be put in the Intent extras.
                    Intent intent = new Intent(TextToolsFragment.this.activity, TextActivity.class);
                    intent.putExtra("Mode", 1);
                    intent.putExtra("Text", text);
                    intent.putExtra("Color", color);
                    TextToolsFragment.this.activity.startActivity(intent);

                } else if (position == TextToolsAdapter.ToolsID.TEXT_FONT) {

                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Text_Font");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Text_Tools", bundle);
                    }
                    // Tool fragments are added over bottom_tools instead of replacing it, each
                    // using its class name as both tag and back-stack name.
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state, but such a transaction may not be restored.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new FontLanguageFragment(), "FontLanguageFragment");
                    transaction.addToBackStack("FontLanguageFragment");
                    transaction.commitAllowingStateLoss();
                } else if (position == TextToolsAdapter.ToolsID.TEXT_COLOR) {

                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Text_Color");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Text_Tools", bundle);
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new ColorFragment(), "ColorFragment");
                    transaction.addToBackStack("ColorFragment");
                    transaction.commitAllowingStateLoss();
                } else if (position == TextToolsAdapter.ToolsID.TEXT_SIZE) {

                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Text_Size");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Text_Tools", bundle);
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new FontSizeFragment(), "FontSizeFragment");
                    transaction.addToBackStack("FontSizeFragment");
                    transaction.commitAllowingStateLoss();
                } else if (position == TextToolsAdapter.ToolsID.TEXT_FILL) {

                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Text_Fill");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Text_Tools", bundle);
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new TextFillFragment(), "TextFillFragment");
                    transaction.addToBackStack("TextFillFragment");
                    transaction.commitAllowingStateLoss();
                } else if (position == TextToolsAdapter.ToolsID.TEXT_OPACITY) {

                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Text_Opacity");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Text_Tools", bundle);
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new TextOpacity(), "TextOpacity");
                    transaction.addToBackStack("TextOpacity");
                    transaction.commitAllowingStateLoss();
                } else if (position == TextToolsAdapter.ToolsID.TEXT_SHADOW) {

                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Text_Shadow");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Text_Tools", bundle);
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new ShadowFragment(), "ShadowFragment");
                    transaction.addToBackStack("ShadowFragment");
                    transaction.commitAllowingStateLoss();
                } else if (position == TextToolsAdapter.ToolsID.TEXT_STROKE) {

                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Text_Stroke");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Text_Tools", bundle);
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new StrokeFragment(), "StrokeFragment");
                    transaction.addToBackStack("StrokeFragment");
                    transaction.commitAllowingStateLoss();
                } else if (position == TextToolsAdapter.ToolsID.TEXT_WIDTH) {

                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Text_Width");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Text_Tools", bundle);
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new WidthFragment(), "WidthFragment");
                    transaction.addToBackStack("WidthFragment");
                    transaction.commitAllowingStateLoss();
                } else if (position == TextToolsAdapter.ToolsID.TEXT_ALIGNMENT) {

                    if (PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Text_Alignment");
                        PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Text_Tools", bundle);
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.bottom_tools, new AlignFragment(), "AlignFragment");
                    transaction.addToBackStack("AlignFragment");
                    transaction.commitAllowingStateLoss();
                }
            }
        }));

        // Close and Done differ only in the code they pass to editTextToolsDisable, 1 for close
        // and 2 for apply.
        View close =view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        View done =view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apply();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Same values as TextLayoutFragment.TextMode; the Edit intent above passes the literal 1,
     * which must stay in step with Edit.
     */
    public class TextMode {
        public static final int New = 0;
        public static final int Edit = 1;
    }

    public void close(){
        // Clears the selection before the tools are hidden, so nothing stays highlighted after
        // closing.
        PhotoEditorActivity.photoEditorSDK.disableSelection();
        activity.editTextToolsDisable(1);
        FragmentManager fm = getFragmentManager();
        // Pops only the top back-stack entry, and does nothing on an empty stack. popBackStack is
        // asynchronous, so the pop finishes after this method returns.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    public void apply(){
        PhotoEditorActivity.photoEditorSDK.disableSelection();
        // Same steps as close except for the code 2, which lets the activity tell apply apart from
        // close.
        activity.editTextToolsDisable(2);
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the Done button, not like Close.
        apply();
    }
}
