/*
 * Shows each colour in a list as a round swatch and reports the tapped colour through an optional
 * listener. The list is kept by reference, not copied, so colours the owner appends appear once
 * the recycler lays out again. Each bind draws the swatch colour over a white oval as the item's
 * background, and each tap looks the colour up by the holder's current position.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Solrivo.photoeditor.designs.lite.free1.R;

import java.util.List;

public class ColorPickerAdapterTool extends RecyclerView.Adapter<ColorPickerAdapterTool.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Optional. Taps are ignored while this is null.
     */
    private OnColorPickerClickListener onColorPickerClickListener;
    private List<Integer> colorPickerColors;
    private Context context;

    public ColorPickerAdapterTool(@NonNull Context context, @NonNull List<Integer> colorPickerColors) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.colorPickerColors = colorPickerColors;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.color_picker_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The drawables are rebuilt on every bind from the colour at the position, so a recycled
        // holder never keeps the previous colour.
        buildColorPickerView(holder.colorPickerView, colorPickerColors.get(position));
    }

    @Override
    public int getItemCount() {
        return colorPickerColors.size();
    }

    /**
     * This is an inner class, not a static one, so its click handler can read the adapter's
     * listener and list.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View colorPickerView;

        public ViewHolder(View itemView) {
            super(itemView);
            colorPickerView = itemView.findViewById(R.id.color_picker_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onColorPickerClickListener != null) {
                        // The colour is looked up by the holder's adapter position at tap time,
                        // not stored at bind time, so it follows the list as it stands when
                        // tapped.
                        onColorPickerClickListener.onColorPickerClickListener(colorPickerColors.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    // This will add a border to the color
    private void buildColorPickerView(View v, int color) {
        v.setVisibility(View.VISIBLE);
        ShapeDrawable colorOval = new ShapeDrawable(new OvalShape());
        colorOval.setIntrinsicHeight(20);
        colorOval.setIntrinsicWidth(20);
        colorOval.setBounds(new Rect(0, 0, 20, 20));
        colorOval.getPaint().setColor(color);
        ShapeDrawable ringOval = new ShapeDrawable(new OvalShape());
        ringOval.setIntrinsicHeight(5);
        ringOval.setIntrinsicWidth(5);
        ringOval.setBounds(new Rect(0, 0, 5, 5));
        ringOval.getPaint().setColor(Color.WHITE);
        // In a LayerDrawable, a layer's padding insets the layers after it. This padding of 10 on
        // each side therefore places the colour oval 10 px inside the white oval, which leaves the
        // white showing as a rim.
        ringOval.setPadding(10, 10, 10, 10);
        // Array order is drawing order: the white oval is drawn first, and the colour oval on top
        // of it.
        Drawable[] drawables = new Drawable[]{ringOval, colorOval};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        v.setBackgroundDrawable(layerDrawable);
    }

    /**
     * Replaces any earlier listener; passing null stops taps from being reported.
     */
    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }
}
