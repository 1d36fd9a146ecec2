/*
 * Fills a RecyclerView with background thumbnails and, when one is tapped, opens
 * PhotoEditorActivity with that image's file path. A thumbnail comes from its local file when
 * present; otherwise negative-tag items copy it from assets through copyFile, and other items load
 * it from its URL with Picasso and save it as a PNG. A tap opens the full image if it exists
 * (checking its MD5 for non-negative tags), copies it from assets for negative tags, or starts the
 * static DownloadTask, which shows the shared progress dialog and opens the file in onPostExecute.
 * The constructor must run before any DownloadTask, because the task reads the static dialog,
 * helper and analytics fields it sets.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Backgrounds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.MainActivity;
import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.MD5Checksum;
import com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK.PhotoEditorSDK;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;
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
import java.util.List;

/**
 * Adapter for the background picker. Items with a negative tag are copied from the app's assets,
 * and all others are downloaded over HTTP. The dialog, DB helper and analytics fields are static
 * and shared with the static DownloadTask, so each new adapter replaces the ones earlier adapters
 * and their running tasks use. The task field is static too, so the shown dialog's cancel button
 * reaches the running download whichever adapter started it.
 */
public class BackgroundItemListAdapter extends RecyclerView.Adapter<BackgroundItemListAdapter.ViewHolder> {
    /**
     * DownloadTask.onPostExecute uses this helper for get_tag_name and item_used. Because it is
     * static, a task started from an older adapter writes through the newest adapter's helper.
     */
    private static DBHelper backgroundDatabaseAdapter;
    /**
     * Package-private and static so DownloadTask can reach it without an adapter reference.
     * onPreExecute shows it, onProgressUpdate fills it and onPostExecute dismisses it.
     */
    static ProgressDialog mProgressDialog;
    /**
     * Every logEvent call is guarded by a null check on this field.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private final String TAG = "BackgroundItemList";
    private LayoutInflater inflater;
    private List<BackgroundItem> backgroundItems;
    private Context context;
    /**
     * Holds only the most recently started task, because each new download overwrites it. Both the
     * Cancel button and the cancel listener act on whatever task is stored here when they fire.
     */
    private static DownloadTask downloadTask;

    /**
     * Builds one progress dialog per adapter and wires its Cancel button to the static
     * downloadTask.
     */
    public BackgroundItemListAdapter(@NonNull Context context, @NonNull List<BackgroundItem> backgroundItems) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.backgroundItems = backgroundItems;
        backgroundDatabaseAdapter = new DBHelper(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getString(R.string.image_download));
        // The dialog starts without a percentage. onProgressUpdate switches it to determinate, and
        // nothing here switches it back, so later downloads reuse it in that mode.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The back key and outside touches cannot close the dialog, so its negative button is the
        // way a user stops a download.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only a RUNNING task is cancelled, so a PENDING or FINISHED task is left
                        // alone. cancel(true) makes isCancelled() true; doInBackground checks it
                        // once per buffer, and onCancelled then deletes the partial file.
                        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING)
                        {
                            downloadTask.cancel(true);
                        }
                    }
                });

    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bg_row, parent, false);
        // Each row is at least a quarter of the parent's measured height, so an 800 px list gives
        // rows of at least 200 px. If the parent is not yet measured, the minimum is 0.
        view.setMinimumHeight(parent.getMeasuredHeight()/4);
        return new ViewHolder(view);
    }

    /**
     * Opens the editor only when the item has no stored MD5 or the stored value equals the file's
     * checksum. On a mismatch it shows a toast and deletes the file, so the row's next tap takes
     * the download branch. If the checksum throws, the error is logged and nothing opens. The
     * method returns true in every case.
     */
    private boolean checkBackground(final BackgroundItem item){
        if(item.getMd5()!=null && !item.getMd5().isEmpty() ){
            try {
                // String.equals is case-sensitive, so the stored value must use the same letter
                // case as MD5Checksum's output.
                if(item.getMd5().equals(MD5Checksum.getMD5Checksum(item.getPath()))) {

                    Intent intent = new Intent(context, PhotoEditorActivity.class);
                    intent.putExtra("selectedImagePath", item.getPath());
                    intent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Background);
                    context.startActivity(intent);
                  Log.i("md5", "Valid");
                }else{
                    Log.i("md5","ERROR");
                    Toast.makeText(context,context.getResources().getString(R.string.Invalid_file),Toast.LENGTH_LONG).show();
                    File file=new File(item.getPath());
                    if(file.exists()){
                        // Deleting the file also makes the next bind show the download icon again.
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }else{
            Intent intent = new Intent(context, PhotoEditorActivity.class);
            intent.putExtra("selectedImagePath", item.getPath());
            intent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Background);
            context.startActivity(intent);
            Log.i("md5","Not Checked");
        }
        return true;
    }
        /**
         * Copies an asset to a file path, creating parent folders first. Failures are only logged
         * and leave no partial file, so callers check that the target exists afterwards.
         */
        private void copyFile(Context context, String fromPath, String toPath) {
        AssetManager assetManager = context.getAssets();
        int read;

        try (InputStream in = assetManager.open(fromPath)) {

            File target = new File(toPath);
            if (!target.getParentFile().exists())
                target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(toPath)) {
                // Copies in 1024-byte chunks until read() returns -1 at the end of the asset.
                byte[] buffer = new byte[1024];
                read = in.read(buffer);
                while (read != -1) {
                    out.write(buffer, 0, read);
                    read = in.read(buffer);
                }
            }
        } catch (Exception e) {
            e.getMessage();
            Crashlytics.logException(e);
            new File(toPath).delete();
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final BackgroundItem backgroundItem = backgroundItems.get(position);
        // Holders are recycled, so both overlays are reset on every bind before this item's state
        // is applied. The lock is always hidden.
        holder.lock.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        // The download icon stays visible only while the full image is missing from its local
        // path.
        if (new File(backgroundItem.getPath()).exists()) {
            holder.downloadIcon.setVisibility(View.GONE);
        }
        // Negative-tag items are bundled assets, so they never show the download icon, even before
        // they have been copied.
        if (backgroundItem.getTag() < 0) {
            holder.downloadIcon.setVisibility(View.GONE);
            if (new File(backgroundItem.getThumb_path()).exists()) {
                // A width of 0 tells Picasso to keep the aspect ratio while scaling to a height of
                // 200 dp converted to pixels.
                Picasso.get().load(new File(backgroundItem.getThumb_path())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200,context)).into(holder.imageView);
            } else {
                // For asset items, thumb_url is an asset name that AssetManager.open reads. If the
                // copy fails, no file exists and this row starts no load.
                copyFile(context, backgroundItem.getThumb_url(), backgroundItem.getThumb_path());
                if (new File(backgroundItem.getThumb_path()).exists()) {
                    Picasso.get().load(new File(backgroundItem.getThumb_path())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200,context)).into(holder.imageView);
                }
            }
        } else {
            if (new File(backgroundItem.getThumb_path()).exists()) {
                Picasso.get().load(new File(backgroundItem.getThumb_path())).placeholder(R.drawable.loade).resize(0, PhotoEditorActivity.convertDiptoPix(200,context)).into(holder.imageView);
            } else {
                // A remote thumbnail is fetched into the view. On success, the callback writes the
                // displayed drawable to thumb_path, so later binds take the local-file branch
                // above.
                Picasso.get().load(backgroundItem.getThumb_url()).placeholder(R.drawable.loade).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        File thumbFile = new File(backgroundItem.getThumb_path());
                        try {
                            if (!thumbFile.getParentFile().getParentFile().exists()) {
                                thumbFile.getParentFile().getParentFile().mkdirs();
                            }
                            if (!thumbFile.getParentFile().exists()) {
                                thumbFile.getParentFile().mkdirs();
                            }

                            thumbFile.createNewFile();
                            try (FileOutputStream out = new FileOutputStream(thumbFile)) {
                                // The bitmap is rebuilt from the drawable now in the view. PNG is
                                // lossless, so the quality value of 100 has no effect.
                                PhotoEditorSDK.drawableToBitmap(holder.imageView.getDrawable()).compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                            }

                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("Exception", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                });
            }
        }
        // The listener captures the bind-time position and reads the item from the list at click
        // time.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    BackgroundItem backgroundItem = backgroundItems.get(position);
                    // The branch depends on whether the full image already exists at the item's
                    // path, not on the download icon.
                    if (new File(backgroundItem.getPath()).exists()) {
                        if (mFirebaseAnalytics!=null)
                        {
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.ITEM_NAME, backgroundItem.getUrl());
                            // The analytics category is the tag's name looked up through DBHelper,
                            // and the item name is its URL.
                            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, backgroundDatabaseAdapter.get_tag_name(backgroundItem.getTag()));
                            mFirebaseAnalytics.logEvent("Background",params);
                        }
                        // Asset items skip the MD5 check and open directly.
                        if(backgroundItem.getTag()<0){
                            Intent intent = new Intent(context, PhotoEditorActivity.class);
                            intent.putExtra("selectedImagePath", backgroundItem.getPath());
                            intent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Background);
                            context.startActivity(intent);
                        }else{
                            checkBackground(backgroundItem);
                        }
                        // Runs after checkBackground whether or not the checksum matched.
                        backgroundDatabaseAdapter.item_used(backgroundItem.getId());
                    } else  {

                        if (backgroundItem.getTag() < 0) {
                            // For asset items, getUrl() is an asset name. The editor opens only if
                            // the copy produced a file; otherwise nothing visible happens.
                            copyFile(context, backgroundItem.getUrl(), backgroundItem.getPath());
                            if (new File(backgroundItem.getPath()).exists()) {
                                Intent intent = new Intent(context, PhotoEditorActivity.class);
                                intent.putExtra("selectedImagePath", backgroundItem.getPath());
                                intent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Background);
                                if (mFirebaseAnalytics!=null)
                                {
                                    Bundle params = new Bundle();
                                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, backgroundItem.getUrl());
                                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, backgroundDatabaseAdapter.get_tag_name(backgroundItem.getTag()));
                                    mFirebaseAnalytics.logEvent("Background",params);
                                }
                                backgroundDatabaseAdapter.item_used(backgroundItem.getId());
                                context.startActivity(intent);
                            }
                        } else {
                            if (!new File(backgroundItem.getPath()).getParentFile().getParentFile().exists()) {
                                new File(backgroundItem.getPath()).getParentFile().getParentFile().mkdirs();
                            }
                            if (!new File(backgroundItem.getPath()).getParentFile().exists()) {
                                new File(backgroundItem.getPath()).getParentFile().mkdirs();
                            }
                            // Without a connection, a toast is shown and no task starts.
                            if (MainActivity.isNetworkAvailable(context)) {
                                // The download goes to the item's own path, so the next click
                                // finds it there and checks it; onPostExecute opens that path.
                                downloadTask = new DownloadTask(context, holder.downloadIcon, backgroundItem);

                                // params[0] is the source URL and params[1] is the destination
                                // path; doInBackground reads them in that order.
                                downloadTask.execute(
                                        backgroundItem.getUrl(),
                                        backgroundItem.getPath());
                                // The listener reads the static field when it fires, so it cancels
                                // whichever task was started last.
                                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        downloadTask.cancel(true);
                                    }
                                });
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }catch(Exception e){
                    // Any failure in the click path, such as a missing parent folder, is reported
                    // to Crashlytics and logged. The tap then does nothing further.
                    Crashlytics.logException(e);
                    Log.e("Background",e.getMessage());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return backgroundItems.size();
    }

    /**
     * A result of null means the file was fully written, and any other string is an error
     * description for onPostExecute. Progress values are whole percentages from 0 to 100.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private final String TAG = "BackgroundItemList";
        /**
         * Stays "" until the server answers HTTP 200, so onPostExecute uses an empty path for
         * failures before that point.
         */
        String fpath = "";
        private ImageView downloadIcon;
        BackgroundItem backgroundItem;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Holds the same value as fpath; onCancelled uses it to find the partial file.
         */
        String CurrentPath;
        public DownloadTask(Context context, ImageView downloadIcon, BackgroundItem backgroundItem) {
            this.context = context;
            this.downloadIcon = downloadIcon;
            this.backgroundItem = backgroundItem;
        }
        /**
         * Releases the wake lock and deletes the partial file. CurrentPath is set only after an HTTP 200, so a cancel before
         * that leaves nothing to delete.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            if(CurrentPath!=null&&!CurrentPath.isEmpty()){
                File file =new File(CurrentPath);
            if(file.exists()){
                Log.i("onCancelled before","Deleted?"+file.delete());}}
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // Requesting no compression keeps getContentLength equal to the number of bytes
                // the loop reads, so the percentage can reach 100.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // getContentLength returns -1 when the length is unknown, and then no progress is
                // published.
                int fileLength = connection.getContentLength();
                fpath = params[1];
                CurrentPath=params[1];
                if (!new File(fpath).getParentFile().getParentFile().exists()) {

                    new File(fpath).getParentFile().getParentFile().mkdirs();
                }
                if (!new File(fpath).getParentFile().exists()) {

                    new File(fpath).getParentFile().mkdirs();

                }
                input = connection.getInputStream();
                // An existing file at the path is overwritten from the start.
                output = new FileOutputStream(params[1]);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task has been cancelled
                    if (isCancelled()) {
                        try {
                            if (output != null)
                                output.close();
                            if (input != null)
                                input.close();
                        } catch (IOException ignored) {
                            Crashlytics.logException(ignored);
                        }
                        // After cancel(true), AsyncTask calls onCancelled instead of
                        // onPostExecute, so this null is never treated as success. The finally
                        // block still runs and disconnects.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {// only if total length is known
                        // total is a long, so multiplying by 100 cannot overflow. For example,
                        // 2048 bytes of 8192 gives 204800 / 8192 = 25.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }

            } catch (Exception e) {

                Crashlytics.logException(e);
                // Any exception becomes a non-null result, so onPostExecute deletes the file and
                // shows the network error toast.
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
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Runs on the UI thread before doInBackground starts.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm!=null) {
                    // This is a partial lock, so the CPU keeps running during the download. The
                    // 120000 ms (2 minute) timeout releases it even if onPostExecute never runs.
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            getClass().getName());
                    mWakeLock.acquire(120000);
                }

                // The context must be an Activity. Otherwise the cast throws, the error is logged
                // and no dialog appears, although the wake lock is already held.
                final Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    // Already on the UI thread, so runOnUiThread runs the Runnable immediately. A
                    // finishing Activity gets no dialog, which avoids showing a window for it.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.show();
                        }
                    });
                }


            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("BackgroundItemList",  e.getMessage());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            try {
                // The first progress value turns the spinner into a 0 to 100 bar.
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(progress[0]);
            } catch (Exception e) {
                Log.e("BackgroundItemList",  e.getMessage());
                Crashlytics.logException(e);
            }
        }


        @Override
        protected void onPostExecute(String result) {
            try {

                // The lock is released as soon as the result arrives, rather than waiting for the
                // 2 minute timeout.
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                final Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });
                }

                // Any non-null result is a failure: an HTTP status text or an exception string.
                if (result != null) {
                    // A failed download leaves no partial file at the item's path.
                    new File(fpath).delete();
                    Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                } else {
                    // Success also requires the file to exist before the icon is hidden and the
                    // editor is opened with fpath.
                    if (new File(fpath).exists()) {
                        downloadIcon.setVisibility(View.GONE);

                        if (mFirebaseAnalytics!=null)
                        {
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.ITEM_NAME, backgroundItem.getUrl());
                            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, backgroundDatabaseAdapter.get_tag_name(backgroundItem.getTag()));
                            mFirebaseAnalytics.logEvent("Background",params);
                        }
                        if (backgroundItem.getTag() < 0) {
                            Intent intent = new Intent(context, PhotoEditorActivity.class);
                            intent.putExtra("selectedImagePath", fpath);
                            intent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Background);
                            context.startActivity(intent);
                        } else {

                            Intent intent = new Intent(context, PhotoEditorActivity.class);
                            intent.putExtra("selectedImagePath", fpath);
                            intent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Background);
                            context.startActivity(intent);
                        }
                        // Marks the item as used only after the editor has been started for it.
                        backgroundDatabaseAdapter.item_used(backgroundItem.getId());
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.i("BackgroundItemList",  e.getMessage());
            }
        }
    }

    /**
     * Holds the row's thumbnail, download icon and lock views, which onBindViewHolder updates on
     * every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView,downloadIcon;
        ImageView lock;

        public ViewHolder(View itemView) {
            super(itemView);
            downloadIcon=itemView.findViewById(R.id.imageViewDownloadDone);
            imageView  = itemView.findViewById(R.id.row_image_view_font_download);
            lock=itemView.findViewById(R.id.lock_background);
        }
    }


}
