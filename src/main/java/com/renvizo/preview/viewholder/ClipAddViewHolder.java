/*
 * Backs one list cell that acts as an import or "add" tile in a RecyclerView, with an outer
 * layout, a text label and an icon. The constructor looks up the three child views once so that
 * binding code can use the fields directly.
 */
package com.renvizo.preview.viewholder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.preview.R;

public class ClipAddViewHolder extends RecyclerView.ViewHolder {
    public final View itemLayout;
    public final TextView importText;
    public final ImageView iconView;

    public ClipAddViewHolder(@NonNull View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.itemLayout);
        importText = itemView.findViewById(R.id.tv_import);
        iconView = itemView.findViewById(R.id.iv_icon);

    }

   /**
    * Gives the icon a fresh wrap-content params object centered by gravity, which discards any
    * margins or sizes it had before. The gravity only takes effect when the icon's parent is a
    * FrameLayout.
    */
   public final void centerIcon() {
        FrameLayout.LayoutParams layoutParams =  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        iconView.setLayoutParams(layoutParams);
    }
}
