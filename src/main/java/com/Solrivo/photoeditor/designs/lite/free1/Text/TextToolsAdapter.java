/*
 * Supplies the horizontal strip of ten text-tool buttons, each row showing the icon and label of a
 * FontToolItem. The constructor builds the list once, in a fixed order whose indices equal the
 * ToolsID constants. TextToolsFragment compares the tapped adapter position directly with those
 * constants, so reordering the list without renumbering ToolsID would open the wrong tool. Rows
 * are inflated from image_tool_items and bound by index.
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

public class TextToolsAdapter extends RecyclerView.Adapter<TextToolsAdapter.ViewHolder> {

    /**
     * Built once in the constructor and never changed afterwards, so the item count is fixed at
     * ten.
     */
    private ArrayList<FontToolItem> ToolItemData = new ArrayList<>();
    private Context mContext;
    /**
     * -1 means no index has been set yet; only setPosition writes this field.
     */
    int position = -1;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public ImageView imageView;
        public LinearLayout linearLayout;

        public ViewHolder(View itemView) {

            super(itemView);

            linearLayout = itemView.findViewById(R.id.theLayout);
            imageView = itemView.findViewById(R.id.upper_items_imageView);
            textView = itemView.findViewById(R.id.upper_items_textView);

        }
    }

    /**
     * Labels are resolved from string resources here, so the context must be non-null and ready to
     * serve resources when the adapter is created.
     */
    public TextToolsAdapter(Context mContext) {

        this.mContext = mContext;

        // The add order must follow the ToolsID values 0 to 9, because a row's index doubles as
        // its tool id.
        ToolItemData.add(new FontToolItem(R.drawable.ic_edit_text, mContext.getResources().getString(R.string.editText), ToolsID.EDIT_TEXT));
        ToolItemData.add(new FontToolItem(R.drawable.ic_font, mContext.getResources().getString(R.string.textFont), ToolsID.TEXT_FONT));
        ToolItemData.add(new FontToolItem(R.drawable.ic_color_wheel, mContext.getResources().getString(R.string.colorText), ToolsID.TEXT_COLOR));
        ToolItemData.add(new FontToolItem(R.drawable.ic_bold, mContext.getResources().getString(R.string.text_width), ToolsID.TEXT_WIDTH));
        ToolItemData.add(new FontToolItem(R.drawable.ic_text_size, mContext.getResources().getString(R.string.sizeText), ToolsID.TEXT_SIZE));
        ToolItemData.add(new FontToolItem(R.drawable.ic_fill, mContext.getResources().getString(R.string.TEXT_FILL), ToolsID.TEXT_FILL));
        ToolItemData.add(new FontToolItem(R.drawable.ic_opacity, mContext.getResources().getString(R.string.opacityText), ToolsID.TEXT_OPACITY));
        ToolItemData.add(new FontToolItem(R.drawable.ic_shadow, mContext.getResources().getString(R.string.shadowText), ToolsID.TEXT_SHADOW));
        ToolItemData.add(new FontToolItem(R.drawable.ic_stroke, mContext.getResources().getString(R.string.strokeText), ToolsID.TEXT_STROKE));
        ToolItemData.add(new FontToolItem(R.drawable.ic_align_center, mContext.getResources().getString(R.string.alignText), ToolsID.TEXT_ALIGNMENT));

    }


    /**
     * If setting the icon throws, the error is logged and the row keeps its label without an
     * image.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FontToolItem currentItem = ToolItemData.get(position);

        holder.textView.setText(currentItem.getName());

        try {
            holder.imageView.setImageResource(currentItem.getImage());
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("TextTools", "Error");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent gives the row correct layout params, and false leaves
        // attaching to RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_tool_items, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Stores the index, then notifyDataSetChanged rebinds every visible row.
     */
    public void setPosition(int number) {
        position = number;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return ToolItemData.size();
    }

    /**
     * Each constant equals the position of its tool in ToolItemData, from EDIT_TEXT at 0 to
     * TEXT_ALIGNMENT at 9.
     */
    public class ToolsID {

        public static final int EDIT_TEXT = 0;
        public static final int TEXT_FONT = 1;
        public static final int TEXT_COLOR = 2;
        public static final int TEXT_WIDTH = 3;
        public static final int TEXT_SIZE = 4;
        public static final int TEXT_FILL = 5;
        public static final int TEXT_OPACITY = 6;
        public static final int TEXT_SHADOW = 7;
        public static final int TEXT_STROKE = 8;
        public static final int TEXT_ALIGNMENT = 9;

    }
}
