/*
 * Wires the root and twelve id-tagged views of an item layout into
 * CommunityItemCommentChildBinding. Three constructors chain together. The public (root,
 * component) constructor has mapBindings fill a 13-slot array, the private one casts each slot,
 * and the public view-taking one passes the views to the superclass. After construction,
 * invalidateAll marks the binding dirty. executeBindings only resets that flag and writes to no
 * view.
 */
package com.sensetime.community.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensetime.community.R;

public class CommunityItemCommentChildBindingImpl extends CommunityItemCommentChildBinding {

    /**
     * Twelve ids map to slots 1 to 12, for example btnReply to 9 and textLikeCount to 12. The root
     * fills slot 0, for 13 slots in all.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(R.id.titleView, 2);
        sViewsWithIds.put(R.id.titleViewTag, 3);
        sViewsWithIds.put(R.id.iconOtherTitle, 4);
        sViewsWithIds.put(R.id.otherTitleView, 5);
        sViewsWithIds.put(R.id.otherTitleViewTag, 6);
        sViewsWithIds.put(R.id.msgView, 7);
        sViewsWithIds.put(R.id.textTime, 8);
        sViewsWithIds.put(R.id.btnReply, 9);
        sViewsWithIds.put(R.id.likeContainer, 10);
        sViewsWithIds.put(R.id.iconLike, 11);
        sViewsWithIds.put(R.id.textLikeCount, 12);
    }

    /**
     * Takes views that are already resolved, in superclass order, and only forwards them. On its
     * own it neither clears the root tag nor calls invalidateAll; the private constructor does
     * both after calling it.
     */
    public CommunityItemCommentChildBindingImpl(Object bindingComponent, View root, TextView btnReply,
            ImageView icon, ImageView iconLike, ImageView iconOtherTitle, LinearLayout likeContainer,
            TextView msgView, TextView otherTitleView, TextView otherTitleViewTag, ConstraintLayout rootLayout,
            TextView titleView, TextView titleViewTag, TextView textTime, TextView textLikeCount) {
        // The root is passed separately and again as rootLayout.
        super(bindingComponent, root, btnReply, icon, iconLike, iconOtherTitle, likeContainer, msgView,
                otherTitleView, otherTitleViewTag, rootLayout, titleView, titleViewTag, textTime, textLikeCount);
    }

    public CommunityItemCommentChildBindingImpl(@androidx.annotation.NonNull View root,
            @androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // 13 is the slot count: the root plus twelve mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    /**
     * Each slot of bindings is the view whose id sViewsWithIds maps to that index; slot 0 is the
     * root view.
     */
    private CommunityItemCommentChildBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root in slot 0 is used twice: as rootLayout and as the view whose tag is cleared.
        // iconLike, for instance, comes from slot 11.
        this(bindingComponent, root
                , (android.widget.TextView) bindings[9]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.LinearLayout) bindings[10]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[6]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[12]);
        ((View) bindings[0]).setTag(null);
        // Records this binding on the root view.
        setRootTag(root);
        // mDirtyFlags has no initializer and starts at 0, so this call is what makes the first
        // rebind pending.
        invalidateAll();
    }

    /**
     * Writes 1 under the lock, then asks the base class to schedule executeBindings.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns false for a binding made only through the view-taking constructor until
     * invalidateAll is called.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports success for any id while keeping nothing.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * No observed field exists, so changes never trigger a rebind.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Resetting the flag to 0 is all that a rebind does here.
     */
    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
}
