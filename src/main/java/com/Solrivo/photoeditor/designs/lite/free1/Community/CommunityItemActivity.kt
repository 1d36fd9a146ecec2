/*
 * Shows one community image passed in under the "item" extra, lets the user share, save or edit
 * it, tracks likes and views, and lists the same account's other items in a grid. The Picasso
 * callback sets the local imageLoaded flag, and the share, editor and download buttons read that
 * flag before they touch the image's bitmap. Like and view counts go through GET requests queued
 * on Application's API manager, and each reply updates the item and its views. The account grid is
 * backed by communityItems, which a one-shot Firestore query and a Realtime Database listener both
 * fill; databaseItems records which entries came from the listener. onCreate registers that
 * listener, and onDestroy removes it.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Community

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.Solrivo.photoeditor.designs.lite.free1.APIManager
import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity
import com.Solrivo.photoeditor.designs.lite.free1.Application
import com.Solrivo.photoeditor.designs.lite.free1.DatabaseHelper
import com.Solrivo.photoeditor.designs.lite.free1.R
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommunityItemActivity : AppCompatActivity() {
    /**
     * The list behind AccountAdapter. The Firestore task and the Realtime Database listener both
     * write to it, and each one replaces only its own entries, so both sources can add to the list
     * in either order.
     */
    var communityItems = ArrayList<CommunityItem>()
    // Asked for on first use, once the activity has its base context.
    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this@CommunityItemActivity) }
    // The Realtime Database query of the account's items and its listener, removed in onDestroy.
    private var accountQuery: Query? = null
    private var accountListener: ValueEventListener? = null

    /**
     * Builds the whole screen in one pass. The progress bar is shown first and hidden only by
     * Picasso's onSuccess, so after a failed image load it stays visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_item)
        val pb = findViewById<ProgressBar>(R.id.pbHeaderProgress)
        pb.visibility = View.VISIBLE
        val context: Context = this@CommunityItemActivity
        var userId: String
        val userInfo = DatabaseHelper(context).userInfo
        // The stored user's id is used when DatabaseHelper has one, otherwise the device's
        // ANDROID_ID. This value becomes the "user" analytics parameter and the user query
        // parameter of every like and view request.
        userId = if (userInfo != null) {
            userInfo.userId
        } else {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        }
        val adRequest = AdRequest.Builder().build()
        val adView = findViewById<AdView>(R.id.adView)
        adView.loadAd(adRequest)
        run {
            // A failed ad request sets the banner to GONE, so it takes no layout space.
            adView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(errorCode)
                    adView.visibility = View.GONE
                }
            }
        }
        // Callers must put a CommunityItem under "item". A missing extra makes this cast throw,
        // and the activity stops here.
        val item = intent.getSerializableExtra("item") as CommunityItem
        // Set once Picasso has loaded the image; the error placeholder does not count.
        var imageLoaded = false

        //Analytics
        if (firebaseAnalytics != null) {
            // Every action logs the same "CommunityItem" event with the same three parameters.
            // Only ITEM_CATEGORY differs: "open" here, then "share", "Editor" and "Download" in
            // the button handlers.
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.downloadUrl)
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "open")
            bundle.putString("user", userId)
            firebaseAnalytics.logEvent("CommunityItem", bundle)
        }
        // Sharing writes the shown bitmap to a PNG in the app cache and sends it through a
        // FileProvider content URI. Without storage permission the tap only asks for it with
        // request code 23 and does nothing more, so the user has to tap again after granting.
        findViewById<ImageView>(R.id.community_share).setOnClickListener(View.OnClickListener {
            val communityImage = findViewById<ImageView>(R.id.communityImage)
            // Until Picasso has loaded the image (a failed load shows only the placeholder) there
            // is nothing to share.
            if (imageLoaded) {
                if (ContextCompat.checkSelfPermission(this@CommunityItemActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@CommunityItemActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 23)
                } else {
                    try {
                        val bitmap = (communityImage.getDrawable() as BitmapDrawable).bitmap
                        // The file name is fixed, so each share overwrites the previous image.png
                        // rather than piling up files in the cache.
                        val path = File(cacheDir, "images")
                        path.mkdirs()
                        val fos = FileOutputStream(path.absolutePath + "/image.png")
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                        fos.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this@CommunityItemActivity, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    }
                    val imagePath = File(cacheDir, "images")
                    val newFile = File(imagePath, "image.png")
                    // FileProvider.getUriForFile throws IllegalArgumentException if the file is
                    // outside the paths configured for that authority. The authority is built from
                    // packageName plus ".provider".
                    val contentUri = FileProvider.getUriForFile(this@CommunityItemActivity, packageName + ".provider", newFile)
                    if (contentUri != null) {
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // temp permission for receiving app to read this file
                        // The resolver gives the MIME type from the content URI, so receiving apps
                        // are offered a typed image stream.
                        shareIntent.setDataAndType(contentUri, contentResolver.getType(contentUri))
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share_dialog_title)))
                    }
                    //Analytics
                    if (firebaseAnalytics != null) {
                        val bundle = Bundle()
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.downloadUrl)
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "share")
                        bundle.putString("user", userId)
                        firebaseAnalytics.logEvent("CommunityItem", bundle)
                    }
                }
            } else {
                Toast.makeText(this@CommunityItemActivity, resources.getString(R.string.wait_download), Toast.LENGTH_SHORT).show()
            }
        })
        // On a failed load Picasso shows ic_logo instead, and imageLoaded stays false. All three
        // action buttons then only show the wait message.
        Picasso.get().load(item.downloadUrl).error(R.mipmap.ic_logo).into(findViewById<ImageView>(R.id.communityImage), object : Callback {
            override fun onSuccess() {
                imageLoaded = true
                pb.visibility = View.GONE
            }

            override fun onError(e: Exception?) {
                Toast.makeText(this@CommunityItemActivity, resources.getString(R.string.error), Toast.LENGTH_LONG).show()
            }
        })
        // Fullscreen view gets the download URL, not the bitmap, so it opens even before or after
        // a failed local load.
        findViewById<ImageView>(R.id.communityImage).setOnClickListener(View.OnClickListener {
            val intent = Intent(this, FullscreenActivity::class.java)
            intent.putExtra("image", item.downloadUrl)
            startActivity(intent)
        })
        val likes = findViewById<TextView>(R.id.community_likes)
        likes.text = item.likes.toString()
        val views = findViewById<TextView>(R.id.community_views)
        views.text = item.views.toString()
        val accountNameTxt = findViewById<TextView>(R.id.account_name)
        accountNameTxt.text = item.accountName
        // Opening in the editor first saves a JPEG copy to a DesignsCommunity folder on external
        // storage. It then passes that file's path, so the editor works on the saved file rather
        // than the cached network image.
        findViewById<ImageView>(R.id.community_open_in_editor).setOnClickListener(View.OnClickListener {
            // Only a loaded image is opened (the inner check then always holds), so only the outer
            // else ever shows the wait message.
            if (imageLoaded) {
                if (findViewById<ImageView>(R.id.communityImage).getDrawable() != null) {
                    if (ContextCompat.checkSelfPermission(this@CommunityItemActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this@CommunityItemActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 23)
                    } else {
                        val communityImage = findViewById<ImageView>(R.id.communityImage)
                        val bitmap = (communityImage.getDrawable() as BitmapDrawable).bitmap
                        // Locale.US keeps the digits ASCII on every device locale. The pattern has
                        // one-second resolution, so two saves within the same second get the same
                        // name, and the second overwrites the first.
                        @SuppressLint("SimpleDateFormat") val timeStamp = SimpleDateFormat(
                                "yyyyMMdd_HHmmss", Locale.US).format(Date())
                        val imageFileName = "IMG_$timeStamp.jpg"
                        val dir = File(Environment.getExternalStorageDirectory(), "DesignsCommunity")
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        val file = File(dir.path + File.separator + imageFileName)
                        val out = FileOutputStream(file)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.flush()
                        out.close()
                        // The media scan lets galleries list the new file. Its completion callback
                        // does nothing.
                        MediaScannerConnection.scanFile(this, arrayOf(file.absolutePath), null) { path, uri -> }
                        val intent = Intent(this@CommunityItemActivity, PhotoEditorActivity::class.java)
                        intent.putExtra("selectedImagePath", file.absolutePath)
                        // Background is the EnterType this screen passes to PhotoEditorActivity
                        // along with the saved path.
                        intent.putExtra("EnterType", PhotoEditorActivity.Enter_type.Background)
                        startActivity(intent)

                        //Analytics
                        if (firebaseAnalytics != null) {
                            val bundle = Bundle()
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.downloadUrl)
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Editor")
                            bundle.putString("user", userId)
                            firebaseAnalytics.logEvent("CommunityItem", bundle)
                        }
                    }
                }
            } else {
                Toast.makeText(this@CommunityItemActivity, resources.getString(R.string.wait_download), Toast.LENGTH_SHORT).show()
            }
        })
        // Saving repeats the editor's JPEG export into DesignsCommunity but stays on this screen
        // and confirms with the Save_done toast. The permission and imageLoaded gates are the same
        // as for sharing.
        findViewById<ImageView>(R.id.community_download).setOnClickListener(View.OnClickListener {
            if (imageLoaded) {
                if (ContextCompat.checkSelfPermission(this@CommunityItemActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@CommunityItemActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 23)
                } else {
                    val communityImage = findViewById<ImageView>(R.id.communityImage)
                    val bitmap = (communityImage.getDrawable() as BitmapDrawable).bitmap
                    @SuppressLint("SimpleDateFormat") val timeStamp = SimpleDateFormat(
                            "yyyyMMdd_HHmmss", Locale.US).format(Date())
                    val imageFileName = "IMG_$timeStamp.jpg"
                    val dir = File(Environment.getExternalStorageDirectory(), "DesignsCommunity")
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    val file = File(dir.path + File.separator + imageFileName)
                    val out = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                    MediaScannerConnection.scanFile(this@CommunityItemActivity, arrayOf(file.absolutePath), null) { path, uri -> }
                    Toast.makeText(this@CommunityItemActivity, resources.getString(R.string.Save_done), Toast.LENGTH_SHORT).show()

                    //Analytics
                    if (firebaseAnalytics != null) {
                        val bundle = Bundle()
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.downloadUrl)
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Download")
                        bundle.putString("user", userId)
                        firebaseAnalytics.logEvent("CommunityItem", bundle)
                    }
                }
            } else {
                Toast.makeText(this@CommunityItemActivity, resources.getString(R.string.wait_download), Toast.LENGTH_SHORT).show()
            }
        })
        // Three columns. With nested scrolling off, the grid scrolls with its parent instead of on
        // its own.
        val gridLayoutManager = GridLayoutManager(context, 3)
        val account_recycler = findViewById<RecyclerView>(R.id.account_recycler)
        account_recycler.layoutManager = gridLayoutManager
        val database = FirebaseDatabase.getInstance().reference
        val accountAdapter = AccountAdapter(context, communityItems)
        account_recycler.isNestedScrollingEnabled = false
        account_recycler.adapter = accountAdapter
        // The items the last onDataChange added, replaced by the next call's.
        val databaseItems = ArrayList<CommunityItem>()
        // Turns each matching child node into a CommunityItem, skipping hidden or reported ones.
        // It then hands the whole shared list to the adapter, so the grid shows the Firestore
        // entries and these together.
        val accountItemsListener: ValueEventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The entries of the previous call go before the children are added again.
                communityItems.removeAll(databaseItems)
                databaseItems.clear()
                for (child in dataSnapshot.children) {
                    val communityItem = CommunityItem()
                    communityItem.id = child.key
                    val control = child.child("Control")
                    var controlNum: Long = 0
                    if (control.value != null) {
                        // Realtime Database returns whole numbers as Long, which is what this cast
                        // expects.
                        controlNum = control.value as Long
                    }
                    val reports = child.child("Reports")
                    var reportsNum: Long = 0
                    if (reports.value != null) {
                        reportsNum = reports.value as Long
                    }

                    // When the remote-config flag community_control is on, only children whose
                    // Control is exactly 1 are shown. For example, Control 0 with no reports is
                    // skipped.
                    if (FirebaseRemoteConfig.getInstance().getBoolean("community_control")) {
                        if (controlNum != 1L) {
                            continue
                        }
                    }
                    // With the flag off, a child is hidden when Control is -1 or Reports is at
                    // least 3, unless Control is 1. So Control 0 with Reports 3 is skipped,
                    // Control 1 with Reports 5 is kept, and Control 0 with Reports 2 is kept. An
                    // absent Control or Reports counts as 0.
                    if ((controlNum == -1L || reportsNum >= 3) && controlNum != 1L) {
                        continue
                    }
                    val downloadUrl = child.child("DownloadUrl")
                    if (downloadUrl.value != null) {
                        communityItem.downloadUrl = downloadUrl.value.toString()
                    }
                    val ThumbImage = child.child("ThumbImage")
                    if (ThumbImage.value != null) {
                        communityItem.thumbImage = ThumbImage.value.toString()
                    }
                    val AccountName = child.child("AccountName")
                    if (AccountName.value != null) {
                        communityItem.accountName = AccountName.value.toString()
                    }
                    val AccountEmail = child.child("AccountEmail")
                    if (AccountEmail.value != null) {
                        communityItem.accountEmail = AccountEmail.value.toString()
                    }
                    val AccountURl = child.child("AccountURl")
                    if (AccountURl.value != null) {
                        communityItem.accountURl = AccountURl.value.toString()
                    }
                    val Views = child.child("Views")
                    if (Views.value != null) {
                        communityItem.views = Views.value as Long
                    }
                    val Likes = child.child("Likes")
                    if (Likes.value != null) {
                        communityItem.likes = Likes.value as Long
                    }
                    val Time = child.child("Time")
                    if (Time.value != null) {
                        communityItem.time = Time.value as Long
                    }
                    // Adding to both lists lets the next onDataChange remove exactly these entries
                    // and leave the Firestore ones in place.
                    databaseItems.add(communityItem)
                    communityItems.add(communityItem)
                }
                // Realtime Database delivers callbacks on the main thread, and runOnUiThread runs
                // at once when already there.
                runOnUiThread {
                    accountAdapter.updateList(communityItems)
                    account_recycler.adapter!!.notifyDataSetChanged()
                }
            }

            // Errors are ignored, so the grid keeps whatever the last successful call put in the
            // list.
            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        // The avatar is tried from Picasso's cache only (NetworkPolicy.OFFLINE). On a cache miss,
        // onError loads it again from the network with ic_google as the error image. A final
        // failure is only logged.
        if (item.accountURl != null) {
            if (item.accountURl!!.isNotBlank())
                // isNotBlank already implies a length above zero, so this second check always
                // holds once the first does.
                if (item.accountURl!!.length > 0) run {
                    Picasso.get().load(item.accountURl).transform(CircularTransformation()).networkPolicy(NetworkPolicy.OFFLINE).into(findViewById<ImageView>(R.id.account_image), object : Callback {
                        override fun onSuccess() {}
                        override fun onError(e: Exception?) {
                            Picasso.get().load(item.accountURl).error(R.mipmap.ic_google)
                                    .into(findViewById<ImageView>(R.id.account_image), object : Callback {
                                        override fun onSuccess() {}
                                        override fun onError(e: Exception?) {
                                            Log.v("Picasso", "Could not fetch image")
                                        }
                                    })
                        }
                    })
                }
        }
        // Everything below needs the item's id: the like check, the view count, the like button,
        // and both account queries. With a null id the grid stays empty and the heart keeps its
        // layout image.
        if (item.id != null) {
            val checkLikeUrl = "https://functions.example/checkLike?user=$userId&image=${item.id}"
            val checkLike = StringRequest(Request.Method.GET, checkLikeUrl, Response.Listener { response ->
                Log.d("checkLike", response)
                // A reply of exactly "1" shows the red heart. Any other reply, including an empty
                // one, shows the white heart.
                if (response == "1") {
                    findViewById<ImageView>(R.id.likesImage).setImageResource(R.mipmap.ic_heart_red)
                } else findViewById<ImageView>(R.id.likesImage).setImageResource(R.mipmap.ic_heart_white)
            }, Response.ErrorListener { error -> Log.i("checkLike", "error") })
            // The request is queued on the app's API manager under CommunityLike, the same tag as
            // the like request sent from the heart button.
            Application.getApiManager().addRequest(checkLike, APIManager.CommunityLike)


            //add views +1
            val addViewUrl = "https://functions.example/addView?user=$userId&image=${item.id}"
            val addView = StringRequest(Request.Method.GET, addViewUrl, Response.Listener { response ->
                Log.d("checkView", response)
                // The shown count goes up only when the server replies "1". The existing views
                // value must be non-null here, because the !! throws on null.
                if (response == "1") {
                    item.views = item.views!! + 1
                    findViewById<TextView>(R.id.community_views).text = item.views.toString()
                }
            }, Response.ErrorListener { error -> Log.i("checkView", "error" + error.message) })
            Application.getApiManager().addRequest(addView, APIManager.CommunityView)
            // Each tap shows a spinner that cannot be dismissed by the user. Either the success or
            // the error listener closes it, so further taps are blocked until the request ends.
            findViewById<ImageView>(R.id.likesImage).setOnClickListener(View.OnClickListener {

                //progress show
                val progressDialog = ProgressDialog(this@CommunityItemActivity)
                progressDialog.setMessage(resources.getString(R.string.pleasewait))
                progressDialog.isIndeterminate = true
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                progressDialog.setCancelable(false)
                progressDialog.setCanceledOnTouchOutside(false)
                progressDialog.show()
                val addLikeUrl = "https://functions.example/addLike?user=$userId&image=${item.id}"
                val addLike = StringRequest(Request.Method.GET, addLikeUrl, Response.Listener { response ->
                    Log.d("checkLike", response)
                    // Here the success reply is "0", not "1" as in checkLike. Only "0" turns the
                    // heart red and adds one to the shown likes, and every other reply shows the
                    // error toast. As with views, likes must be non-null for the !!.
                    if (response == "0") {
                        findViewById<ImageView>(R.id.likesImage).setImageResource(R.mipmap.ic_heart_red)
                        item.likes = item.likes!! + 1
                        findViewById<TextView>(R.id.community_likes).text = item.likes.toString()
                    } else {
                        Toast.makeText(this@CommunityItemActivity, resources.getString(R.string.error), Toast.LENGTH_LONG).show()
                    }
                    // The dialog is dismissed only while the activity is not finishing and the
                    // dialog is still showing. Dismissing a dialog whose window is gone would
                    // throw.
                    if (!isFinishing) {
                        if (progressDialog != null && progressDialog.isShowing) {
                            progressDialog.dismiss()
                        }
                    }
                }, Response.ErrorListener { error ->
                    Log.i("checkLike", "error")
                    if (!isFinishing) {
                        if (progressDialog != null && progressDialog.isShowing) {
                            progressDialog.dismiss()
                        }
                    }
                    Toast.makeText(this@CommunityItemActivity, resources.getString(R.string.error), Toast.LENGTH_LONG).show()
                })
                Application.getApiManager().addRequest(addLike, APIManager.CommunityLike)
            })

            // A single Firestore read of the Community collection for the same AccountEmail.
            // Unlike the database listener, it is not repeated when data changes.
            val db = FirebaseFirestore.getInstance()
            db.collection("Community")
                    .whereEqualTo("AccountEmail", item.accountEmail)
                    .get()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // This list is shared with the Realtime Database listener below. Here
                            // all but its entries go before refilling; onDataChange replaces only
                            // its own entries.
                            communityItems.retainAll(databaseItems)
                            // When isSuccessful is true, the result is present, so the !! does not
                            // throw here.
                            for (document in task.result!!) {
                                val communityItem = CommunityItem()
                                communityItem.id = document.id
                                if (document["DownloadUrl"] != null) {
                                    communityItem.downloadUrl = document["DownloadUrl"].toString()
                                }
                                if (document["ThumbImage"] != null) {
                                    communityItem.thumbImage = document["ThumbImage"].toString()
                                }
                                if (document["AccountName"] != null) {
                                    communityItem.accountName = document["AccountName"].toString()
                                }
                                if (document["AccountEmail"] != null) {
                                    communityItem.accountEmail = document["AccountEmail"].toString()
                                }
                                if (document["AccountURl"] != null) {
                                    communityItem.accountURl = document["AccountURl"].toString()
                                }
                                if (document["Views"] != null) {
                                    // Firestore returns integer fields as Long, which is what
                                    // these casts expect. A field stored as a double would throw
                                    // here.
                                    communityItem.views = document["Views"] as Long
                                }
                                if (document["Likes"] != null) {
                                    communityItem.likes = document["Likes"] as Long
                                }
                                if (document["Time"] != null) {
                                    communityItem.time = document["Time"] as Long
                                }
                                // Firestore items go only into communityItems, never into
                                // databaseItems, so a later onDataChange leaves them in place.
                                communityItems.add(communityItem)
                            }
                            runOnUiThread {
                                accountAdapter.updateList(communityItems)
                                account_recycler.adapter!!.notifyDataSetChanged()
                            }
                        }
                    }
            // addValueEventListener calls onDataChange on the first read and again on every later
            // change under the matching children, until onDestroy removes it. Each call replaces
            // the matching children it added before in communityItems.
            accountQuery = database.child("Community").orderByChild("AccountEmail").equalTo(item.accountEmail)
            accountListener = accountQuery!!.addValueEventListener(accountItemsListener)
        }
    }

    /**
     * Removing the listener stops onDataChange from touching this activity's views and adapter
     * after destruction. If item.id was null, no listener was added and nothing happens.
     */
    override fun onDestroy() {
        accountListener?.let { accountQuery?.removeEventListener(it) }
        super.onDestroy()
    }
}
