package kotlinx.android.synthetic.main.activity_communitt_control

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.Solrivo.photoeditor.designs.lite.free1.R

// The view property the kotlin-android-extensions plugin generated for the layout
// activity_communitt_control, which CommunityControl imports with `.*`.
val Activity.controlRecycler: RecyclerView
    get() = findViewById(R.id.controlRecycler)
