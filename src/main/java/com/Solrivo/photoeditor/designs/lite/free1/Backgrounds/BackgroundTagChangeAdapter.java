/*
 * Shows background categories as a RecyclerView list whose first three rows (Recent, Gallery,
 * Color) are inserted into the caller's list by the constructor. onBindViewHolder picks a
 * thumbnail source for each tag: a built-in drawable for the fixed rows, a local file if one
 * exists, an asset copied to that path for negative ids, or a network image that Picasso shows and
 * then saves as PNG, so later binds take the local-file branch. Taps go to onItemClicked, which
 * uses the static PhotoEditorActivity instance to open a fragment in the bottom tool area or start
 * gallery picking. The inner DownloadTask fetches a list of items on a background thread, updates
 * progress views and the shared DownloadedItems counter, and on completion releases its wake lock,
 * dismisses progressDialog and rebinds the list.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Backgrounds;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK.PhotoEditorSDK;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.Timestamp;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BackgroundTagChangeAdapter extends RecyclerView.Adapter<BackgroundTagChangeAdapter.ViewHolder> {
    /**
     * Holds the same list object the caller passed in, not a copy, so the three fixed rows also
     * appear in the caller's list.
     */
    ArrayList<BackgroundTag> backgroundTags;
    Context context;
    AppCompatActivity activity;
    private final DBHelper backgroundDatabaseAdapter;
    LayoutInflater layoutInflater;
    private  final String TAG = "BackgroundTagChange";
    /**
     * Dismissed by DownloadTask.onPostExecute, so it must be assigned before any task finishes.
     */
    Dialog   progressDialog;
    DownloadTask downloadTask = null;
    /**
     * Written on the download thread and read on the UI thread in onProgressUpdate. The task never
     * resets it, so a later task starts from the previous count unless it is reset elsewhere.
     */
    int DownloadedItems =0;
    /**
     * Inserts at indices 0, 1 and 2 so the fixed rows come first and the caller's tags shift down
     * by three. Building a second adapter on the same list inserts them again. The context must be
     * an AppCompatActivity, or the cast below throws ClassCastException.
     */
    public BackgroundTagChangeAdapter(Context context, ArrayList<BackgroundTag> backgroundTags) {
        // Recent uses the nine-argument constructor, while Gallery and Color use eight. All three
        // carry a timestamp one millisecond after the epoch.
        backgroundTags.add(0, new BackgroundTag(context,0,"مؤخراً","Recent","url",0, 1, new Timestamp(new Date(1)),"url"));
        backgroundTags.add(1,new BackgroundTag(context,0,"الإستوديو","Gallery","https://image.freepik.com/free-icon/gallery_318-131678.jpg",0, 1, new Timestamp(new Date(1))));
        backgroundTags.add(2,new BackgroundTag(context,0,"الوان","Color","https://image.freepik.com/free-icon/gallery_318-131678.jpg",0, 1, new Timestamp(new Date(1))));
        this.backgroundTags= backgroundTags;
        this.context = context;
        // Kept so onPostExecute can check isFinishing() before dismissing the dialog.
        activity= (AppCompatActivity)context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        backgroundDatabaseAdapter = new DBHelper(context);
    }
    /**
     * Copies an asset to destPath and creates the parent directories first. Any error, including a
     * missing asset, is only logged and leaves no partial file, so callers must check afterwards
     * that the file exists, as the negative-id branch does.
     */
    private void copyFile(Context context, String filename, String destPath) {
        AssetManager assetManager = context.getAssets();

        // The try-with-resources closes the asset stream even when creating the directory or
        // writing the file fails.
        try (InputStream in = assetManager.open(filename)) {
            File file = new File(destPath);
            // A destPath with no directory part has a null parent, and the NullPointerException
            // ends up in the logging catch block below.
            if( !file.getParentFile().exists())
                file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(destPath)) {

                // Copies the asset in 1024-byte chunks until read returns -1. For example, a
                // 2500-byte asset is written as 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int read = in.read(buffer);
                while (read != -1) {
                    out.write(buffer, 0, read);
                    read = in.read(buffer);
                }
            }

        } catch (Exception e) {
            e.getMessage();
            Crashlytics.logException(e);
            new File(destPath).delete();
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // create a new view
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.background_tag_change_list, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Clears the old bitmap because holders are recycled. Without this, a previous row's
        // thumbnail would stay visible while the new image loads, or indefinitely if the
        // negative-id copy fails.
        final BackgroundTag backgroundTag = backgroundTags.get(position);
        holder.tg_background.setImageBitmap(null);
        // Only the device language "ar" selects the Arabic name; every other language shows the
        // English name.
        String language= Locale.getDefault().getLanguage();
        if(language.equals("ar"))
            holder.tg_name.setText(backgroundTag.getAr_name());
        else
            holder.tg_name.setText(backgroundTag.getEn_name());
        // The spinner starts visible. Every branch except the network one hides it at once; the
        // network branch hides it only on success.
        holder.pg.setVisibility(View.VISIBLE);
        // Branch order matters. The fixed rows are matched by English name first, and an existing
        // local file then wins over both the asset copy and the network download.
        if(backgroundTag.getEn_name().equals("Recent")){
            holder.tg_background.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_resent));
            if(holder.pg!=null)
                holder.pg.setVisibility(View.GONE);
        }
        else if(backgroundTag.getEn_name().equals("Gallery")){
            holder.pg.setVisibility(View.GONE);
            holder.tg_background.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_gallery));
        }
        else if(backgroundTag.getEn_name().equals("Color")) {
            holder.pg.setVisibility(View.GONE);
            holder.tg_background.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_color_wheel));
        }
        else if(new File(backgroundTag.getPath()).exists()){
            holder.pg.setVisibility(View.GONE);
            Picasso.get()
                    .load(new File(backgroundTag.getPath()))
                    .placeholder(R.drawable.loade)
                    .resize(0, PhotoEditorActivity.convertDiptoPix(200,context))
                    .into(holder.tg_background);

        }
        else if(backgroundTag.getId()<0){
            if(holder.pg!=null)
                holder.pg.setVisibility(View.GONE);
            copyFile(context,backgroundTag.getUrl(),backgroundTag.getPath());
            if(new File(backgroundTag.getPath()).exists())
                Picasso.get()
                        .load(new File(backgroundTag.getPath()))
                        .placeholder(R.drawable.loade)
                        .resize(0, PhotoEditorActivity.convertDiptoPix(200,context))
                        .into(holder.tg_background);

        }
        else {
            // Loads the remote image without resizing. After a successful load, onSuccess saves
            // the displayed drawable to the tag's path, so the next bind reads from disk.
            Picasso.get()
                    .load(backgroundTag.getUrl())
                    .placeholder(R.drawable.loade)
                    .into(holder.tg_background, new Callback() {
                        @Override
                        public void onSuccess() {
                            if(holder.pg!=null)
                                holder.pg.setVisibility(View.GONE);
                            File file = new File(backgroundTag.getPath());

                            try {
                                if( !file.getParentFile().getParentFile().exists())
                                    file.getParentFile().getParentFile().mkdirs();
                                if( !file.getParentFile().exists())
                                    file.getParentFile().mkdirs();
                                // Returns false if the file already exists. The stream below
                                // truncates the file either way.
                                file.createNewFile();
                                try (FileOutputStream ostream = new FileOutputStream(file)) {
                                    // Reads the bitmap back from the ImageView, so the file holds
                                    // what Picasso decoded. The PNG quality argument of 100 does
                                    // not matter because PNG is lossless.
                                    Bitmap bitmap =  PhotoEditorSDK.drawableToBitmap(holder.tg_background.getDrawable());
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                    ostream.flush();
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                Log.e("Exception", e.getMessage());

                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // On failure the spinner stays visible and nothing is saved, so the
                            // next bind of this row tries the network again.
                            holder.pg.setVisibility(View.VISIBLE);
                        }
                    });
        }
        // Each bind installs a new listener for this row's tag, replacing the one left from the
        // holder's previous binding.
        holder.tg_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClicked(backgroundTag);
            }
        });

    }

    /**
     * Dispatches on the English name, like binding does. It uses the static
     * PhotoEditorActivity.photoEditorActivity rather than this.activity, so that static field must
     * be set whenever a row is tapped.
     */
    public void onItemClicked(BackgroundTag backgroundTag){

        if(backgroundTag.getEn_name().equals("Recent")){
            FragmentManager fragmentManager = PhotoEditorActivity.photoEditorActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = new BackgroundItemFragment();
            Bundle bundle = new Bundle();
            // The Recent row passes its id, Recent=true, its price and its sku to the item
            // fragment.
            bundle.putInt("Tag",backgroundTag.getId());
            bundle.putBoolean("Recent",true);
            bundle.putDouble("Paid",backgroundTag.getPaid());
            bundle.putString("Sku_id", backgroundTag.getSku_id());
            fragment.setArguments(bundle);
            // Adds the fragment over bottom_tools instead of replacing it, and the back-stack
            // entry lets Back remove it.
            fragmentTransaction.add(R.id.bottom_tools, fragment, "BackgroundItemFragment");
            fragmentTransaction.addToBackStack("BackgroundItem");
            // commitAllowingStateLoss does not throw after onSaveInstanceState, but the
            // transaction can then be lost if the activity state is restored.
            fragmentTransaction.commitAllowingStateLoss();
            // The analytics event is logged only when the activity's FirebaseAnalytics instance
            // exists. Each fixed row logs its own item_category.
            if(PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics!=null) {
                Bundle param = new Bundle();
                param.putString("item_category", "Recent");
                PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Background_Change", param);
            }
        }

        else if(backgroundTag.getEn_name().equals("Gallery")){
            // Gallery opens no fragment; the activity handles picking the image.
            PhotoEditorActivity.photoEditorActivity.openGalleryBackground();
            if(PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics!=null) {
                Bundle param = new Bundle();
                param.putString("item_category", "GalleryInside");
                PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Background_Change", param);
            }
        }
        else if(backgroundTag.getEn_name().equals("Color")){
            FragmentManager fragmentManager = PhotoEditorActivity.photoEditorActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The color picker fragment goes into the same container and is tagged
            // "BackgroundTagFragment".
            fragmentTransaction.add(R.id.bottom_tools, new ColorBackgroundFragment(), "BackgroundTagFragment");
            fragmentTransaction.addToBackStack("BackgroundColor");
            fragmentTransaction.commitAllowingStateLoss();
            if(PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics!=null) {
                Bundle param = new Bundle();
                param.putString("item_category", "Color_Inside");
                PhotoEditorActivity.photoEditorActivity.mFirebaseAnalytics.logEvent("Background_Change", param);
            }
        }
        else{
            // Every downloaded or bundled tag opens the item fragment for its id. No analytics
            // event is logged for these.
            FragmentManager fragmentManager = PhotoEditorActivity.photoEditorActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = new BackgroundItemFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("Tag",backgroundTag.getId());
            bundle.putBoolean("Resent",false);
            bundle.putDouble("Paid",backgroundTag.getPaid());
            bundle.putString("Sku_id", backgroundTag.getSku_id());
            fragment.setArguments(bundle);
            fragmentTransaction.add(R.id.bottom_tools, fragment, "BackgroundItemFragment");
            fragmentTransaction.addToBackStack("BackgroundItem");
            fragmentTransaction.commitAllowingStateLoss();

        }

    }
    /**
     * Returns the position as the id, so ids shift whenever entries are inserted or removed before
     * a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return backgroundTags.size();
    }
    /**
     * Downloads the items passed to the constructor one after another; the varargs URLs are not
     * read. The result is null on success or cancellation, or an error message that ends the whole
     * batch at the failing item.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        ArrayList<BackgroundItem> downloadFiles;
        ProgressBar progressbarItem,progressbarTag;
        TextView progressItem,progressTag;
        String filePath="";
        /**
         * Divisor for the tag-level progress. If it is 0, the float division gives NaN or
         * Infinity, which cast to 0 or Integer.MAX_VALUE.
         */
        int taskNumber=0;

        public DownloadTask(Context context, ArrayList<BackgroundItem> downloadFiles, ProgressBar progressbarItem, TextView progressItem, ProgressBar progressbarTag, TextView progressTag, int taskNumber) {
            this.context = context;
            this.downloadFiles = downloadFiles;
            this.progressbarItem = progressbarItem;
            this.progressbarTag = progressbarTag;
            this.taskNumber = taskNumber;
            this.progressItem = progressItem;
            this.progressTag = progressTag;
        }
        /**
         * Runs instead of onPostExecute after a cancel. It deletes the existing file of every item
         * whose path contains "/data/data/", including items that already finished, and leaves
         * paths elsewhere untouched.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            for (BackgroundItem item:downloadFiles) {
                String path = item.getPath();
                if(path.contains("/data/data/")){
                    File file= new File(path);
                    if(file.exists())
                        file.delete();
                }
            }
        }
        @Override
        protected String doInBackground(String... sUrl) {
            for (BackgroundItem item:downloadFiles) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(item.getUrl());
                    connection = (HttpURLConnection) url.openConnection();
                    // Requesting identity encoding keeps the reported content length equal to the
                    // bytes read, so the percentage stays meaningful.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // download the file
                    filePath = item.getPath();
                    // Creates the grandparent and parent directories of the target file before the
                    // output stream opens it.
                    if( !new File(filePath).getParentFile().getParentFile().exists())
                        new File(filePath).getParentFile().getParentFile().mkdirs();
                    if( !new File(filePath).getParentFile().exists())
                        new File(filePath).getParentFile().mkdirs();

                    input = connection.getInputStream();
                    output = new FileOutputStream(filePath);

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // allow canceling
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("Download", e.toString());
                    // Any exception stops the remaining items and returns its text, and
                    // onPostExecute then shows the error toast.
                    return e.toString();
                } finally {
                    // The finally block runs for every item, including early returns, so streams
                    // are closed and the connection is released.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                        Crashlytics.logException(ignored);

                    }

                    if (connection != null)
                        connection.disconnect();
                }
                // Counted only after an item completes without returning early.
                DownloadedItems++;

            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                //Only when power manager object is created successfully
                if (pm != null) {
                    // A partial wake lock keeps the CPU running during the download. The 120000 ms
                    // timeout releases it automatically if it is not released earlier.
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            getClass().getName());
                    mWakeLock.acquire(2 * 60 * 1000L /*2 minutes*/);
                }


            }

            catch (Exception e) {
                Log.i(TAG, e.getMessage());
                Crashlytics.logException(e);
            }


        }

        /**
         * Shows the current file's percentage. Tag progress reflects items finished before the
         * current one: for example, 3 of 12 gives 25 and "3/12". The tag views are skipped when
         * progressbarTag is null.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            try {
                Log.i("download", progress[0] + "%");
                progressbarItem.setProgress(progress[0]);
                progressItem.setText(progress[0] + "%");
                if(progressbarTag!=null) {
                    float value= ((float) DownloadedItems / taskNumber)*100;
                    progressbarTag.setProgress((int) value);

                    progressTag.setText(DownloadedItems+"/"+taskNumber);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                Crashlytics.logException(e);

            }
            super.onProgressUpdate(progress);
        }

        /**
         * Runs only when the task was not cancelled, so after a cancel the wake lock is released
         * only by its timeout.
         */
        @Override
        protected void onPostExecute(String result) {
            // An exception here, such as from an unset progressDialog, skips the remaining steps,
            // including the refresh and the error toast.
            try {
                if (mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();
                if (!activity.isFinishing())
                    progressDialog.dismiss();
                // Rebinds every row so thumbnails match the files now on disk.
                BackgroundTagChangeAdapter.this.notifyDataSetChanged();

                if (result != null)
                    Toast.makeText(context, context.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Caches the row's views. Some binding branches null-check pg before using it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tg_name;
        public ImageView tg_background;
        ProgressBar pg;
        public ViewHolder(View view) {
            super(view);
            tg_name = view.findViewById(R.id.background_tag_name);
            tg_background=view.findViewById(R.id.background_tag);
            pg = view.findViewById(R.id.stHeaderProgress);

        }

    }
}
