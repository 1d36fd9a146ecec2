/*
 * Supplies the fixed toolbar of text tools to a RecyclerView. Each row shows an icon and a
 * localized label inflated from the tool item layout. The constructor builds seven items in the
 * same order as the ToolsID constants. A row's position therefore matches its tool id, from
 * EDIT_TEXT at 0 to TEXT_STROKE at 6.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.R;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class DrawableTextToolsAdapter extends RecyclerView.Adapter<DrawableTextToolsAdapter.ViewHolder> {

    private ArrayList<FontToolItem> ToolItemData = new ArrayList<>();
    private Context mContext;
    /**
     * Starts at -1, meaning no tool chosen. setPosition stores the value and rebinds every row.
     */
    int position = -1;


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public LinearLayout linearLayout;

        public ViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.theLayout);
            imageView = view.findViewById(R.id.upper_items_imageView);
            textView = view.findViewById(R.id.upper_items_textView);
        }
    }

    //Constructor , Use to pass the context from the activity
    public DrawableTextToolsAdapter(Context c) {
        mContext = c;

        // Keep these adds in ToolsID order. Inserting or moving one shifts each later position
        // away from its id value.
        ToolItemData.add(new FontToolItem(R.drawable.ic_edit_text, mContext.getResources().getString(R.string.editText), ToolsID.EDIT_TEXT));
        ToolItemData.add(new FontToolItem(R.drawable.ic_font, mContext.getResources().getString(R.string.textFont), ToolsID.TEXT_FONT));

        ToolItemData.add(new FontToolItem(R.drawable.ic_color_wheel, mContext.getResources().getString(R.string.colorText), ToolsID.TEXT_COLOR));
        ToolItemData.add(new FontToolItem(R.drawable.ic_text_size, mContext.getResources().getString(R.string.sizeText), ToolsID.TEXT_SIZE));

        ToolItemData.add(new FontToolItem(R.mipmap.redraw_text, mContext.getResources().getString(R.string.TEXT_REDRAW), ToolsID.TEXT_REDRAW));

        ToolItemData.add(new FontToolItem(R.drawable.ic_opacity, mContext.getResources().getString(R.string.opacityText), ToolsID.TEXT_OPACITY));

        ToolItemData.add(new FontToolItem(R.drawable.ic_stroke, mContext.getResources().getString(R.string.strokeText), ToolsID.TEXT_STROKE));







    }

    @Override
    public DrawableTextToolsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_tool_items, parent, false);

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(DrawableTextToolsAdapter.ViewHolder holder,
                                 int position) {

        // The position is always within the seven items, since getItemCount reports the list size.
        FontToolItem toolItem = ToolItemData.get(position);
        holder.textView.setText(toolItem.getName());

        try {

            // If setting the image throws, the error is logged and reported, and the row keeps its
            // label without an icon.
            holder.imageView.setImageResource(toolItem.getImage());
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("TextTools", "Error");
        }

    }

    @Override
    public int getItemCount() {

        return ToolItemData.size();
    }


    public void setPosition(int position) {
        this.position = position;
        // notifyDataSetChanged rebinds all seven rows, not only the old and new positions.
        notifyDataSetChanged();
    }


    //IDs of the text tools
    public class ToolsID {
        public static final int EDIT_TEXT = 0;
        public static final int TEXT_FONT = 1;
        public static final int TEXT_COLOR = 2;
        public static final int TEXT_SIZE = 3;
        public static final int TEXT_REDRAW = 4;
        public static final int TEXT_OPACITY = 5;
        public static final int TEXT_STROKE = 6;


    }

}
