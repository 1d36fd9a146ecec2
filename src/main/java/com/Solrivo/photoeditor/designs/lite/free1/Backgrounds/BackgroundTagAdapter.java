/*
 * Supplies a RecyclerView with background categories and first inserts a synthetic Recent entry at
 * the head of the caller's list. Binding chooses the Arabic or English name and shows a fixed icon
 * for Recent. For other tags it loads the local cache file when one exists; otherwise Picasso
 * loads the URL and the displayed image is then written to the cache path, so later binds read
 * from disk. Tapping a tag opens BackgroundItemActivity with the tag's id, price, sku and a Recent
 * flag. A nested AsyncTask downloads a list of items one after another to their paths, reporting
 * per-file percentage and a files-done count that is shared through an adapter field.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Backgrounds;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK.PhotoEditorSDK;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BackgroundTagAdapter extends RecyclerView.Adapter<BackgroundTagAdapter.ViewHolder> {
    /**
     * This is the caller's own list object, not a copy, so the Recent entry inserted by the
     * constructor is visible to the caller too.
     */
    ArrayList<BackgroundTag> backgroundTags;
    Context context;
    LayoutInflater layoutInflater;
    AppCompatActivity activity;
    private final DBHelper backgroundDatabaseAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    private final String TAG = BackgroundTagAdapter.class.getSimpleName();

    public BackgroundTagAdapter(Context context, ArrayList<BackgroundTag> backgroundTags) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.backgroundTags = backgroundTags;
        // Recent is inserted at index 0 so it is always the first row; building a second adapter
        // over the same list would insert a second Recent entry.
        backgroundTags.add(0, new BackgroundTag(context, 0, "مؤخراً", "Recent", "url", 0, 1, new Timestamp(new Date(1)), "url"));
        this.context = context;
        // The cast throws ClassCastException unless the context passed in is an AppCompatActivity.
        activity = ((AppCompatActivity) context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        backgroundDatabaseAdapter = new DBHelper(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.background_tag_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Position indexes the list directly, so position 0 is always the inserted Recent entry.
        final BackgroundTag backgroundTag = backgroundTags.get(position);
        // Holders are recycled, so the previous tag's image and the Recent icon are cleared before
        // the new one loads.
        holder.tg_background.setImageBitmap(null);
        holder.tg_background.setBackground(null);
        // Only an Arabic default locale shows the Arabic name; every other language falls back to
        // the English name.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            holder.tg_name.setText(backgroundTag.getAr_name());
        } else {
            holder.tg_name.setText(backgroundTag.getEn_name());
        }

        // The spinner starts visible on every bind, and each branch hides it once an image is
        // ready.
        holder.pg.setVisibility(View.VISIBLE);
        // Recent is detected by English name, so a server tag whose English name is Recent is also
        // treated as the local Recent entry.
        if (backgroundTag.getEn_name().equals("Recent")) {
            Resources res = context.getResources();
            holder.tg_background.setBackground(res.getDrawable(R.drawable.ic_resent));
            if (holder.pg != null)
                holder.pg.setVisibility(View.GONE);
        } else {
            // Cache hit: the tag image was saved earlier by the network branch below, so no
            // download is needed.
            if (new File(backgroundTag.getPath()).exists()) {
                holder.pg.setVisibility(View.GONE);
                // A width of 0 lets Picasso keep the aspect ratio while scaling the height to
                // 200dp converted to pixels.
                Picasso.get().load(new File(backgroundTag.getPath())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200, context)).into(holder.tg_background);
            } else {
                Picasso.get().load(backgroundTag.getUrl()).placeholder(R.drawable.loade).into(holder.tg_background,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                if (holder.pg != null)
                                    holder.pg.setVisibility(View.GONE);

                                // The drawable Picasso just displayed is saved to the tag's path,
                                // so the next bind takes the cache branch above.
                                File file = new File(backgroundTag.getPath());
                                try {
                                    // The grandparent and parent folders are created in that order
                                    // before the file; any failure here is only logged and the
                                    // image stays on screen.
                                    if (!(file.getParentFile().getParentFile().exists()))
                                        file.getParentFile().getParentFile().mkdirs();
                                    if (!(file.getParentFile().exists()))
                                        file.getParentFile().mkdirs();
                                    file.createNewFile();
                                    try (FileOutputStream out = new FileOutputStream(file)) {
                                        // The saved bitmap is taken back from the ImageView, so it
                                        // is the image as Picasso decoded it, not the raw
                                        // downloaded bytes.
                                        Bitmap bitmap = PhotoEditorSDK.drawableToBitmap(holder.tg_background.getDrawable());
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.flush();
                                    }
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                    Log.e("Exception", ex.getMessage());
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // On failure the spinner stays visible and nothing is cached, so
                                // the download is retried on the next bind.
                                holder.pg.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }

        // The listener is set again on every bind so a recycled holder opens the tag now shown,
        // not the one it held before.
        holder.tg_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(backgroundTag);
            }
        });
    }


    @Override
    public int getItemCount() {
        return backgroundTags.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tg_name;
        public ImageView tg_background;
        ProgressBar pg;

        public ViewHolder(View view) {
            super(view);
            tg_name = view.findViewById(R.id.tg_name);
            tg_background = view.findViewById(R.id.tg_background);
            pg = view.findViewById(R.id.pg);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever entries are inserted before it.
        return position;
    }

    public void onItemClicked(BackgroundTag background) {

        // Both branches send the same extras and differ only in the resent flag; the analytics
        // event is logged only for Recent.
        if (background.getEn_name().equals("Recent")) {
            Intent i = new Intent(context, BackgroundItemActivity.class);
            Bundle b = new Bundle();
            b.putInt("tag", background.getId());
            b.putDouble("paid", background.getPaid());
            b.putString("sku_id", background.getSku_id());
            b.putBoolean("resent", true);
            i.putExtras(b);
            if (mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Recent");
                mFirebaseAnalytics.logEvent("Background", bundle);
            }
            context.startActivity(i);
        } else {
            Intent i = new Intent(context, BackgroundItemActivity.class);
            Bundle b = new Bundle();
            b.putInt("tag", background.getId());
            b.putDouble("paid", background.getPaid());
            b.putString("sku_id", background.getSku_id());
            b.putBoolean("resent", false);
            i.putExtras(b);
            context.startActivity(i);
        }
    }

    /**
     * These fields are shared with DownloadTask: onPostExecute dismisses progressDialog and reads
     * activity, and DownloadedItems feeds the tag progress bar.
     */
    Dialog progressDialog;
    DownloadTask downloadTask = null;
    /**
     * Only ever incremented in this code, so it counts files finished by every DownloadTask run
     * through this adapter.
     */
    int DownloadedItems = 0;

    /**
     * Results: null means every file downloaded, and a non-null string carries the first error and
     * makes onPostExecute show the error toast.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        ArrayList<BackgroundItem> downloadFiles;
        ProgressBar progressbarItem, progressbarTag;
        TextView progressItem, progressTag;
        private PowerManager.WakeLock mWakeLock;
        private Context context;
        String filePath = "";
        /**
         * Total file count used as the denominator for the tag-level progress bar and the
         * done/total text.
         */
        int taskNumber = 0;

        public DownloadTask(Context context, ArrayList<BackgroundItem> downloadFile, ProgressBar progressbarItem, TextView textProgressItem, ProgressBar progressbarTag, TextView textProgressTag, int taskNumber) {
            this.context = context;
            this.downloadFiles = downloadFile;
            this.progressbarItem = progressbarItem;
            this.progressbarTag = progressbarTag;
            this.taskNumber = taskNumber;
            this.progressItem = textProgressItem;
            this.progressTag = textProgressTag;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Cancellation deletes the file of every item in the list whose path is under
            // /data/data/, including files that already finished.
            for (BackgroundItem background : downloadFiles) {
                String filePath = background.getPath();
                if (filePath.contains("/data/data/")) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // Items are downloaded strictly in order; the first failure returns immediately, so
            // later items are not attempted.
            for (BackgroundItem item : downloadFiles) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;

                try {
                    URL url = new URL(item.getUrl());
                    connection = (HttpURLConnection) url.openConnection();
                    // Asking for identity encoding keeps the body uncompressed, so the reported
                    // content length matches the bytes counted in the loop.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.connect();
                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length

                    int fileLength = connection.getContentLength();
                    // Also stored in a task field, so it holds the path of the file currently
                    // being written.
                    filePath = item.getPath();

                    //make parent folder
                    if (!(new File(filePath).getParentFile().getParentFile().exists()))
                        new File(filePath).getParentFile().getParentFile().mkdirs();
                    //make tag folder
                    if (!(new File(filePath).getParentFile().exists()))
                        new File(filePath).getParentFile().mkdirs();


                    // download the file
                    input = connection.getInputStream();

                    // An existing file at this path is truncated and overwritten.
                    output = new FileOutputStream(filePath);
                    byte[] data = new byte[4096];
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
                    // Counted only after the whole stream has been copied, so a cancelled or
                    // failed file is never counted.
                    DownloadedItems++;

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("Download", e.toString());
                    // The exception text becomes the task result, which stops the loop and
                    // triggers the error toast.
                    return e.toString();
                } finally {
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
            }
            // Reached only after every item succeeded.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm!=null) {
                    // A partial wake lock keeps the CPU running while the screen may turn off
                    // during the download.
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                    // The wake lock times out after 120000 ms (two minutes) even if onPostExecute
                    // never releases it; onPostExecute then skips the release.
                    mWakeLock.acquire(120000);
                }
            }catch (Exception ex){
                Crashlytics.logException(ex);
                Log.i(TAG,ex.getMessage());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            try{
                Log.i("download", progress[0] + "%");
                progressbarItem.setProgress(progress[0]);
                progressItem.setText(progress[0] + "%");
                if (progressbarTag != null) {
                    // Example: 3 files done of taskNumber 12 gives 3 / 12.0 * 100 = 25, shown with
                    // the text 3/12.
                    progressbarTag.setProgress((int) (DownloadedItems / (float) taskNumber * 100));
                    progressTag.setText(DownloadedItems + "/" + taskNumber);
                }
            }catch (Exception ex){
                Crashlytics.logException(ex);
                Log.i(TAG,ex.getMessage());
            }

            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                if (mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();

                // The dialog is dismissed only while the activity is still alive, which avoids
                // touching a window that is being torn down.
                if (!activity.isFinishing())
                    progressDialog.dismiss();

                // Rebinding the rows lets tags pick up any files that are now on disk.
                notifyDataSetChanged();
                if (result != null)
                    Toast.makeText(context, context.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            }catch (Exception ex){
                Log.i(TAG,ex.getMessage());
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Adds each item's size; an empty list gives 0.
     */
    public double getFilesSize(ArrayList<BackgroundItem> items) {
        double size = 0;
        for (BackgroundItem item : items) {
            size = size + item.getSize();
        }
        return size;
    }

    /**
     * An English locale always uses a dot for decimals whatever the device language, and at most
     * two fraction digits are kept with grouping left on, e.g. 1234.5678 becomes 1,234.57.
     */
    public static String nFormate(double value) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(2);
        return nf.format(value);
    }

}
