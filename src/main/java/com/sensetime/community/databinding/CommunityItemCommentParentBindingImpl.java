/*
 * Concrete binding for the parent-comment item layout, which has no variables to bind. The public
 * constructor collects the root and the ten views listed in sViewsWithIds into an 11-slot array.
 * It then casts each slot to the type its superclass parameter expects, tags the root and requests
 * a first rebind. Each rebind only resets mDirtyFlags, which invalidateAll, hasPendingBindings and
 * executeBindings touch only inside synchronized(this).
 */
package com.sensetime.community.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensetime.community.R;

public class CommunityItemCommentParentBindingImpl extends CommunityItemCommentParentBinding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Index 0 is reserved for the root, so the ten ids take slots 1 to 10, and mapBindings is
        // asked for 11 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(R.id.ll_user_info, 2);
        sViewsWithIds.put(R.id.titleView, 3);
        sViewsWithIds.put(R.id.titleViewTag, 4);
        sViewsWithIds.put(R.id.msgView, 5);
        sViewsWithIds.put(R.id.textTime, 6);
        sViewsWithIds.put(R.id.btnReply, 7);
        sViewsWithIds.put(R.id.likeContainer, 8);
        sViewsWithIds.put(R.id.iconLike, 9);
        sViewsWithIds.put(R.id.textLikeCount, 10);
    }

    public CommunityItemCommentParentBindingImpl(Object bindingComponent, View root, TextView btnReply,
            ImageView icon, ImageView iconLike, LinearLayout llUserInfo, TextView msgView,
            ConstraintLayout likeContainer, TextView textTime, TextView titleView, TextView titleViewTag,
            TextView textLikeCount) {
        super(bindingComponent, root, btnReply, icon, iconLike, llUserInfo, msgView, likeContainer, textTime,
                titleView, titleViewTag, textLikeCount);
    }

    public CommunityItemCommentParentBindingImpl(@androidx.annotation.NonNull View root,
            @androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // mapBindings searches root's tree for every id in sViewsWithIds. A slot whose view is not
        // found stays null, and a cast on null passes null through to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }

    /**
     * Each slot of bindings is the view whose id sViewsWithIds maps to that index; slot 0 is the
     * root view.
     */
    private CommunityItemCommentParentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root
                , (android.widget.TextView) bindings[7]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.TextView) bindings[5]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[10]);
        ((View) bindings[0]).setTag(null);
        // Runs after the root's plain tag is cleared, so the root then carries this binding for
        // DataBindingUtil lookups.
        setRootTag(root);
        // Called last so the first rebind is requested only after all fields are assigned and the
        // root is tagged.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 1 marks the binding dirty; executeBindings later sets it back to 0.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means a rebind is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variableId, stores nothing and reports success.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is tracked, so no change ever triggers a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // The only work a rebind does is clearing the dirty flag; no view is updated.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
}
