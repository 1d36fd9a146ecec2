/*
 * Shows the community uploads of the signed-in Google account in a two-column staggered grid,
 * drawing them from two sources filtered by the same account email: a live Realtime Database query
 * and a one-time Firestore query. Both sources feed the shared communityItems list through
 * addCommunityItem, which matches entries by id, and then refresh the one adapter. Realtime items
 * are marked type 4 so that each new snapshot can replace them without touching the Firestore
 * items. With no signed-in account the activity shows an error and finishes, and onDestroy
 * detaches the live listener.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Community

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.Solrivo.photoeditor.designs.lite.free1.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.android.synthetic.main.activity_communitt_control.*

class CommunityControl : AppCompatActivity() {

    // Backing list handed to ControlAdapter; both query callbacks mutate it and then call
    // notifyDataSetChanged.
    val communityItems = ArrayList<CommunityItem>()
    private var firebaseDatabase: DatabaseReference = FirebaseDatabase.getInstance().reference
    // Outer activity reference, used for Toast contexts inside the anonymous listener.
    val activity = this@CommunityControl
    // The Realtime Database query of the account's uploads and its listener, removed in onDestroy.
    private var uploadsQuery: Query? = null
    private var uploadsListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_communitt_control)
        controlRecycler.setHasFixedSize(true)
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        controlRecycler.layoutManager = layoutManager
        // Null when no Google account is signed in; updateList needs the account's email for both
        // queries.
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account != null) {
            updateList(account)
        } else {
            Toast.makeText(this, resources.getString(R.string.sign_in_error), Toast.LENGTH_SHORT)
                .show()
            finish()
        }
        // The adapter is also set on the finishing path, so the list view exists but stays empty.
        controlRecycler.adapter = ControlAdapter(this, communityItems)


    }

    fun updateList(account: GoogleSignInAccount) {
        // One spinner serves both queries, and whichever callback runs first dismisses it.
        val dialog = ProgressDialog(this)
        dialog.setMessage(resources.getString(R.string.hold_on))
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        // addValueEventListener keeps listening until onDestroy, so onDataChange runs again on
        // every change under this email.
        uploadsQuery = this.firebaseDatabase.child("Community")
            .orderByChild("AccountEmail").equalTo(account.email)
        uploadsListener = uploadsQuery!!.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    // Dismissing is skipped once the activity is finishing, which avoids touching
                    // a dialog whose window is going away.
                    if (!isFinishing) {
                        dialog.dismiss()
                    }
                    Toast.makeText(
                        activity,
                        resources.getString(R.string.no_image_found),
                        Toast.LENGTH_LONG
                    ).show();
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The Realtime Database items (type 4) are listed anew, so deleted ones go.
                    communityItems.removeAll { it.type == 4 }
                    // A child is kept only when both DownloadUrl and ThumbImage exist and contain
                    // the prefix checked below; any other child is skipped silently.
                    for (snapshotChild in dataSnapshot.children) {
                        val downloadLinkData: Any? =
                            snapshotChild.child("DownloadUrl").value
                        if (downloadLinkData != null) {
                            val downloadLink = snapshotChild.child("DownloadUrl").value!!
                            if (downloadLink.toString().contains("https://links.example")) {
                                val thumbImageData: Any? = snapshotChild.child("ThumbImage").value
                                if (thumbImageData != null) {
                                    val thumbLink = snapshotChild.child("ThumbImage").value!!
                                    if (thumbLink.toString().contains("https://links.example")) {
                                        // getValue can yield null, so id and type are set through
                                        // safe calls before the null check.
                                        val communityItem =
                                            snapshotChild.getValue(CommunityItem::class.java)
                                        communityItem?.id = snapshotChild.key
                                        communityItem?.type = 4
                                        if (communityItem != null) {
                                            addCommunityItem(communityItem)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The list is changed before this refresh is posted, so the adapter sees the
                    // complete new set.
                    activity.runOnUiThread {
                        controlRecycler.adapter!!.notifyDataSetChanged()
                        if (!isFinishing) {
                            dialog.dismiss()
                        }
                    }
                }
            })
        // This query runs once, with no listener, so later Firestore changes appear only when the
        // activity is opened again.
        FirebaseFirestore.getInstance().collection("Community")
            .whereEqualTo("AccountEmail", account.email)
            .get().addOnCompleteListener {
                if (it.isSuccessful) {
                    for (documentChild in it.result!!) {
                        val item = documentChild.toObject(CommunityItem::class.java)
                        // The document id becomes the item id, and the type comes from the
                        // document itself, so the type-4 sweep in onDataChange leaves these items
                        // alone.
                        item.id = documentChild.id
                        addCommunityItem(item)
                    }

                    runOnUiThread {
                        runOnUiThread {
                            controlRecycler.adapter!!.notifyDataSetChanged()
                            if (!isFinishing) {
                                dialog.dismiss()
                            }
                        }
                    }
                } else {
                    // On failure the dialog closes and a toast shows, while any realtime items
                    // already loaded stay listed.
                    if (!isFinishing) {
                        dialog.dismiss()
                    }
                    Toast.makeText(
                        activity,
                        resources.getString(R.string.no_image_found),
                        Toast.LENGTH_LONG
                    ).show();
                }
            }
    }


    override fun onDestroy() {
        // Without this removal the listener would keep updating the list and adapter of a
        // destroyed activity.
        uploadsListener?.let { uploadsQuery?.removeEventListener(it) }
        super.onDestroy()
    }

    // Upsert by id: with ids [a, b], a new item with id b overwrites index 1, while id c is
    // appended as the third entry. Two null ids count as equal, so the second replaces the first.
    fun addCommunityItem(newItem: CommunityItem) {
        //Replace or Add data
        var index = 0
        // A linear scan, so each insertion costs O(n) and loading n items costs O(n²).
        for (item in communityItems) {
            if (item.id == newItem.id) {
                communityItems[index] = newItem
                return
            }
            index++
        }
        communityItems.add(newItem)
    }
}
