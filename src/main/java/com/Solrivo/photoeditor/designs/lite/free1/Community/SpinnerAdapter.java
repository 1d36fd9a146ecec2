/*
 * Supplies the sort-mode spinner with its rows: a label in the closed view, and a label plus a
 * selected or unselected icon in the drop-down. The fragment calls setSelectedItem whenever a mode
 * is chosen, so the drop-down marks the current mode.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Community;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Solrivo.photoeditor.designs.lite.free1.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String>{
   private List<String> itemList;
   private Context context;
   LayoutInflater layoutInflater;
   /**
    * Position shown with the selected icon. It starts at 0, matching the fragment's default sort
    * mode.
    */
   int selected = 0;

   public SpinnerAdapter(Activity context, List<String> itemList){
       super(context, R.layout.community_spinner_view, 0,itemList);
        this.context = context;
        this.itemList = itemList;
        layoutInflater = context.getLayoutInflater();
   }

    public void setSelectedItem(int selected) {
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       // A new row is inflated on every call and convertView is not reused, so each call builds
       // its view from scratch.
       convertView = layoutInflater.inflate(R.layout.community_spinner_view,parent,false);
       ((TextView)convertView.findViewById(R.id.spinner_itemName)).setText(itemList.get(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView,final ViewGroup parent) {
       convertView = layoutInflater.inflate(R.layout.community_spinner_dropview,parent,false);
        TextView text = convertView.findViewById(R.id.spinner_itemName);
        ImageView image = convertView.findViewById(R.id.itemImage);
        text.setText(itemList.get(position));
        // Only the row equal to selected gets the checked icon. Every other row gets the
        // unselected one, so exactly one row is marked while selected is within range.
        if (position==selected){
            image.setImageResource(R.mipmap.ic_item_selected);
        }else {
            image.setImageResource(R.mipmap.ic_item_not_selected);
        }

        return convertView;
    }
}
