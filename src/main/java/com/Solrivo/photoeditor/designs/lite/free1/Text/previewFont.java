package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.squareup.picasso.Picasso;

/**
 * Shows a font pack's preview image under the pack's name. Started by
 * FontTagListAdapter.previewClicked with the extras id, preview_url and name.
 */
public class previewFont extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_font);
        Bundle extras = getIntent().getExtras();
        TextView name = findViewById(R.id.preview_name);
        ImageView image = findViewById(R.id.preview_image);
        name.setText(extras.getString("name"));
        Picasso.get().load(extras.getString("preview_url"))
                .placeholder(R.drawable.loade)
                .into(image);
    }
}
