/*
 * Shows a user's community submissions in a RecyclerView and lets the user delete them. Each row
 * shows a Picasso-loaded thumbnail, like and view counts, or an awaiting panel when the item's
 * type is 4. Tapping a row opens CommunityItemActivity with the item. The row's menu calls
 * deleteItem, which removes the record remotely and then removes it from the shared communityItems
 * list before redrawing every row.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Community

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.Solrivo.photoeditor.designs.lite.free1.R
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * The list is held by reference, so deletions made here also change the caller's list.
 */
class ControlAdapter(internal var context: Context, internal var communityItems: ArrayList<CommunityItem>) : RecyclerView.Adapter<ControlAdapter.ViewHolder>() {
    private val TAG = "ControlAdapter"
    private val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    /**
     * The cast throws ClassCastException unless the adapter is built with an AppCompatActivity.
     */
    internal var activity: AppCompatActivity = context as AppCompatActivity

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var communityImage: ImageView = itemView.findViewById(R.id.communityImage)

        internal var pg: ProgressBar = itemView.findViewById(R.id.pbHeaderProgress)

        /**
         * menuAnchor and settings look up the same id, so they are the same view; the popup
         * anchors to the icon that opens it.
         */
        internal var menuAnchor: ImageView = itemView.findViewById(R.id.settings)

        internal var item: LinearLayout = itemView.findViewById(R.id.communityItem)

        internal var settings: ImageView = itemView.findViewById(R.id.settings)

        internal var likes: TextView = itemView.findViewById(R.id.community_likes)

        internal var views: TextView = itemView.findViewById(R.id.community_views)

        internal var communityDetails: LinearLayout = itemView.findViewById(R.id.community_details)

        internal var communityAwaiting: LinearLayout = itemView.findViewById(R.id.community_Awaiting)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.community_control_list,
                parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return communityItems.size
    }

    /**
     * The id is the row position, so it changes for later items whenever an item is removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val communityItem = communityItems[position]

        holder.apply {
            // type 4 marks an item still awaiting approval
            if (communityItem.type == 4) {
                communityAwaiting.visibility = View.VISIBLE
                communityDetails.visibility = View.GONE
            } else {
                communityAwaiting.visibility = View.GONE
                communityDetails.visibility = View.VISIBLE
            }
            // A recycled holder would otherwise show the previous item's bitmap until the new
            // thumbnail loads.
            communityImage.setImageBitmap(null)
            menuAnchor.visibility = View.VISIBLE
            // The progress bar stays visible until Picasso's onSuccess hides it; onError does
            // nothing to it.
            pg.visibility = View.VISIBLE
            likes.text = "" + communityItem.likes.toString()
            views.text = "" + communityItem.views.toString()

            Picasso.get().load(communityItem.thumbImage).into(communityImage, object : Callback {
                override fun onSuccess() {
                    pg.visibility = View.GONE
                }

                override fun onError(e: Exception?) {}
            })

            // The listener is set again on every bind, so it captures the communityItem for the
            // current position.
            settings.setOnClickListener { view ->
                val popupMenu = PopupMenu(context, menuAnchor)
                popupMenu.inflate(R.menu.community_control_menu)
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_delete -> deleteItem(communityItem)
                        else -> { }
                    }
                    // Returning false reports the menu click as not consumed.
                    false
                }
                popupMenu.show()
            }

            item.setOnClickListener {
                val intent = Intent(context, CommunityItemActivity::class.java)
                // Passing the item as an extra needs CommunityItem to be Parcelable or
                // Serializable.
                intent.putExtra("item", communityItem)
                context.startActivity(intent)
            }
        }
    }

    /**
     * The item's type picks the store. For example, an item with type 4 is removed from the
     * Realtime Database node Community/<id>. An item of any other type is removed from the
     * Firestore document Community/<id>. On success, both branches show a toast, drop the item
     * from the list and redraw every row.
     */
    internal fun deleteItem(communityItem: CommunityItem) {
        if (communityItem.type == 4) {
            val database = FirebaseDatabase.getInstance()
            database.reference.child("Community").child(communityItem.id).removeValue()
                    .addOnSuccessListener {
                        Toast.makeText(context, context.resources.getString(R.string.deleted), Toast.LENGTH_SHORT).show()
                        // remove() uses CommunityItem's equals to find the entry.
                        communityItems.remove(communityItem)
                        notifyDataSetChanged()
                    }.addOnFailureListener {
                        Toast.makeText(context, context.resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }
        } else {
            val db = FirebaseFirestore.getInstance()
            // addOnCompleteListener runs on both outcomes, so isSuccessful chooses which toast to
            // show.
            db.collection("Community").document(communityItem.id).delete()
                    .addOnCompleteListener { task: Task<Void> ->
                        if (task.isSuccessful) {
                            Toast.makeText(context, context.resources.getString(R.string.deleted), Toast.LENGTH_SHORT).show()
                            communityItems.remove(communityItem)
                            notifyDataSetChanged()
                        } else {
                            Toast.makeText(context, context.resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                        }
                    }
        }
    }
}
