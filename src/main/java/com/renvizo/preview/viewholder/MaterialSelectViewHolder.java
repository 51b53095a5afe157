/*
 * Finds the strip cell's picture view once, when the holder is created, so binding can set the
 * image directly; this holder wires no click handling.
 */
package com.renvizo.preview.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.preview.R;

/** One chosen item in the picker's selection strip: its picture. */
public class MaterialSelectViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;

    public MaterialSelectViewHolder(@NonNull View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.iv_pick_select_image);
    }
}
