/*
 * Uploads the image at the path in the "image" extra to Firebase Storage under "community", then
 * writes a record for it under "Community" in the Realtime Database. onHandleIntent posts a
 * progress notification, checks the path and the last signed-in Google account, and hands off to
 * shareWithCommunity. That method starts the upload and moves the notification's bar as bytes go
 * out. After a successful upload it fetches the download URL and builds a map from local user
 * info, the package version, the account and zeroed counters, which it writes once the instance id
 * call completes. A missing path, account or file, or a failed upload, URL lookup or database
 * write, ends in uploadFailed. mBuilder, notificationManager and notificationId are shared by
 * every callback, so each update replaces the same notification, and results also go out as a
 * local "EVENT_SNACKBAR" broadcast.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Community;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Solrivo.photoeditor.designs.lite.free1.DatabaseHelper;
import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.Solrivo.photoeditor.designs.lite.free1.UserInformation;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class UploadService extends IntentService {

    /**
     * Used both to create the channel on Android O and later and by the builder, so the two must
     * stay equal or notifications post to a channel that does not exist.
     */
    private static final String CHANNEL_ID = "Designs_Community_Upload";
    /**
     * Key of the extra that carries the result text ("Done" or the error string) in the broadcast.
     */
    private static final String EXTRA_RETURN_MESSAGE = "Snapbar_message";
    NotificationCompat.Builder mBuilder;
    NotificationManager notificationManager;
    /**
     * PROGRESS_MAX is 100 because onProgress computes a percentage; PROGRESS_CURRENT is only the
     * starting value of the bar.
     */
    int PROGRESS_MAX = 100, PROGRESS_CURRENT = 0;
    FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Assigned in shareWithCommunity only when the file exists; all listeners are attached to it.
     */
    UploadTask uploadTask;
    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
    /**
     * Set by the instance id callback and copied into the record's "Token" field.
     */
    String token;
    private String selectedOutputPath;
    /**
     * Every notify call passes this same id, so the progress, success and error states all replace
     * one notification instead of stacking.
     */
    private int notificationId = 1;

    /**
     * The system creates services through a no-argument constructor; the name only labels the
     * IntentService worker thread.
     */
    public UploadService() {
        super("UploadService");
    }

    public UploadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        PendingIntent pendingIntent;
        // Tapping the notification opens CommunityTabView; FLAG_UPDATE_CURRENT reuses any matching
        // PendingIntent and replaces its extras.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, CommunityTabView.class), PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating a channel whose id already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Designs_channel";
            String description = "Designs_channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
        }
        // The notification is posted at 0 progress before any input is checked, so even an early
        // failure ends as the error text on this same notification.
        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        mBuilder.setContentTitle(getString(R.string.upload_photo))
                .setContentText(getString(R.string.uploading))
                .setSmallIcon(R.drawable.logo_red)
                .setChannelId(CHANNEL_ID)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setContentIntent(pendingIntent);
        // Determinate bar, starting at 0 of 100.
        mBuilder.setProgress(PROGRESS_MAX, PROGRESS_CURRENT, false);
        notificationManager.notify(notificationId, mBuilder.build());

        if (intent != null) {
            selectedOutputPath = intent.getStringExtra("image");
        }

        // Nothing is uploaded without a non-empty path and a signed-in Google account; the
        // notification then says so.
        if (selectedOutputPath != null && !selectedOutputPath.isEmpty()) {
            GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
            if (signInAccount != null) {
                shareWithCommunity(signInAccount, selectedOutputPath);
                // Returning here keeps uploadFailed from running after the hand-off;
                // shareWithCommunity returns as soon as the upload starts, and outcomes arrive
                // later in its listeners.
                return;
            }
        }
        uploadFailed();
    }

    public void shareWithCommunity(final GoogleSignInAccount account, String path) {

        // One Date feeds both formats, so the day folder and the time part describe the same
        // instant.
        Date date = new Date();
        final UserInformation userInformation = new DatabaseHelper(this).getUserInfo();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // A fixed GMT+03:00 zone makes the folder day independent of the device zone; an upload at
        // 22:15 UTC falls in the next day's folder, with time 01_15_00_000.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        String day = dateFormat.format(date);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH_mm_ss_SSS", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        final String time = timeFormat.format(date);
        // Gives a folder per day and a file named by time to the millisecond, e.g. time
        // 14_05_09_123 becomes <day>/14_05_09_123.jpeg.
        String name = day + "/" + time + ".jpeg";
        final StorageReference storageReference = storage.getReference("community").child(name);
        Log.i("Storage", "storageReference");

        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType("image/jpeg")
                .build();
        final File file = new File(path);
        // A missing file ends the run here with a toast and the error state, and nothing is sent
        // to Storage.
        if (file.exists()) {
            uploadTask = storageReference.putFile(Uri.fromFile(file));
        } else {
            // onHandleIntent runs on a worker thread, so the toast goes to the main thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());
            uploadFailed();
            return;
        }

        Log.i("Storage", "uploadTask");

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
                // Percentage of bytes sent, e.g. 512 of 2048 bytes gives 25.0, which the cast
                // below turns into 25.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                mBuilder.setProgress(PROGRESS_MAX, (int) progress, false);
                notificationManager.notify(notificationId, mBuilder.build());
                Log.i("progress", progress + "");
            }
        });

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Log.i("Storage", "Done");
                // The download URL exists only after the upload succeeds, and it is needed for the
                // record's DownloadUrl field.
                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(final Uri uri) {
                        Handler handler = new Handler();
                        // The record is built and sent 200 ms after the URL arrives.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                String versionString;
                                int versionCode;
                                // If the package cannot be found, the record still goes out, with
                                // version code -1 and "Invalid", and the exception is reported to
                                // Crashlytics.
                                try {
                                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    versionString = packageInfo.versionName;
                                    versionCode = packageInfo.versionCode;
                                } catch (PackageManager.NameNotFoundException e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                    versionCode = -1;
                                    versionString = "Invalid";
                                }

                                Log.i("Storage", " link = " + uri);

                                final Map<String, Object> map = new HashMap<>();
                                // When the local database returns no user info, the DeviceID,
                                // Country, City and CountryCode fields are left out of the record.
                                if (userInformation != null) {
                                    map.put("DeviceID", userInformation.getUserId());
                                    map.put("Country", userInformation.getCountry());
                                    map.put("City", userInformation.getCity());
                                    map.put("CountryCode", userInformation.getCountryCode());
                                }
                                map.put("DeviceOS", Build.VERSION.RELEASE);
                                map.put("VersionString", versionString);
                                map.put("VersionCode", versionCode);
                                map.put("DownloadUrl", uri.toString());
                                map.put("AccountEmail", account.getEmail());
                                // Google accounts can lack a photo URL; an empty string is stored
                                // instead of null.
                                map.put("AccountURl", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
                                map.put("AccountName", account.getDisplayName());
                                // The new post starts with zero likes, views, reports and control.
                                map.put("Likes", 0);
                                map.put("Views", 0);
                                map.put("Reports",0);
                                map.put("Control",0);
                                // ServerValue.TIMESTAMP is a placeholder that the database
                                // replaces with the server's own time on write.
                                map.put("Time", ServerValue.TIMESTAMP);

                                // The record is written once the instance id call has given the token
                                // (or failed, leaving it null).
                                FirebaseInstanceId.getInstance().getInstanceId()
                                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                                // On failure the token field is not changed, so the
                                                // record gets whatever the field already held.
                                                if (!task.isSuccessful()) {
                                                    Log.w("tag", "getInstanceId failed", task.getException());
                                                } else {
                                                    token = task.getResult().getToken();
                                                }
                                                map.put("Token", token);
                                                Log.i("database", "database before send");
                                                // push() makes a new unique child key, so each
                                                // upload gets its own record under Community.
                                                databaseReference.child("Community").push().setValue(map)
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                // Runs on both success and failure; it only logs,
                                                                // and the outcomes are handled by the two listeners
                                                                // below.
                                                                Log.i("database", "AT LAST");
                                                            }
                                                        })
                                                        .addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                Log.i("database", "Failed");
                                                                uploadFailed();
                                                            }
                                                        })
                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {
                                                                Log.i("database", "Success");
                                                                // The success path sends "Done", switches the text
                                                                // to the uploaded message, and removes the bar with
                                                                // setProgress(0, 0, false).
                                                                doSendBroadcast("Done");
                                                                mBuilder.setContentText(getString(R.string.uploaded_to_Community)).setProgress(0, 0, false);
                                                                notificationManager.notify(notificationId, mBuilder.build());

                                                            }
                                                        });
                                            }
                                        });
                            }
                        }, 200);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i("Storage", "Failed", e);
                        uploadFailed();
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.i("Storage", "Failed", e);
                uploadFailed();
            }
        });
    }

    /**
     * Ends the notification's progress with the error text and sends it as the snackbar event.
     */
    private void uploadFailed() {
        // Reached from onHandleIntent, from the missing-file branch and from the failure
        // listeners; each path reuses the builder set up in onHandleIntent.
        doSendBroadcast(getString(R.string.error));
        mBuilder.setContentText(getString(R.string.error)).setProgress(0, 0, false);
        notificationManager.notify(notificationId, mBuilder.build());
    }

    private void doSendBroadcast(String returnMessage) {

        Intent intent = new Intent("EVENT_SNACKBAR");
        // An empty message leaves the extra out, so receivers get the event without a text.
        if (!TextUtils.isEmpty(returnMessage)) {
            intent.putExtra(EXTRA_RETURN_MESSAGE, returnMessage);
        }
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
