/*
 * Shows, in full screen, the image whose location arrives in the "image" intent extra. The action
 * bar is hidden, and Picasso loads the image into a PhotoView.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Community

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.Solrivo.photoeditor.designs.lite.free1.R
import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso

class FullscreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)

        //hide toolbar
        supportActionBar!!.hide()
        // A missing extra gives null here, and that null goes straight to Picasso.
        var image = intent.getStringExtra("image")
        Picasso.get().load(image).into(findViewById<PhotoView>(R.id.communityImage))
    }
}
