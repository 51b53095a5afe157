/*
 * Concrete binding for the comment load-state layout, which has no variables to bind. Construction
 * maps the root and four id'd views into a slot array, hands them to the superclass, tags the root
 * and requests a first rebind. That rebind, like every later one, only resets mDirtyFlags.
 * invalidateAll, hasPendingBindings and executeBindings touch the flag only inside
 * synchronized(this), so they agree across threads.
 */
package com.sensetime.community.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensetime.community.R;
import com.sensetime.community.widget.FadeTextView;

public class CommunityItemCommentLoadStateBindingImpl extends CommunityItemCommentLoadStateBinding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so
        // four ids need 5 slots in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textRetry, 1);
        sViewsWithIds.put(R.id.btnRetry, 2);
        sViewsWithIds.put(R.id.loadingView, 3);
        sViewsWithIds.put(R.id.endView, 4);
    }

    public CommunityItemCommentLoadStateBindingImpl(Object bindingComponent, View root, FadeTextView btnRetry,
            TextView textRetry, ProgressBar loadingView, ConstraintLayout rootLayout, FadeTextView endView) {
        super(bindingComponent, root, btnRetry, textRetry, loadingView, rootLayout, endView);
    }

    public CommunityItemCommentLoadStateBindingImpl(@androidx.annotation.NonNull View root,
            @androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // mapBindings walks root's view tree and fills a 5-slot array, using sViewsWithIds to
        // place each id'd view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    /**
     * Each slot of bindings is the view whose id sViewsWithIds maps to that index; slot 0 is the
     * root view.
     */
    private CommunityItemCommentLoadStateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root
                , (com.sensetime.community.widget.FadeTextView) bindings[2]
                , (android.widget.TextView) bindings[1]
                , (android.widget.ProgressBar) bindings[3]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (com.sensetime.community.widget.FadeTextView) bindings[4]);
        ((View) bindings[0]).setTag(null);
        // The root's plain tag is cleared first; setRootTag then records this binding on the root,
        // so DataBindingUtil can find the binding from that view.
        setRootTag(root);
        // This runs last, so the first rebind is requested only once every field and tag is in
        // place.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Setting the flag to 1 marks the binding dirty until executeBindings resets it to
                // 0.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // True from invalidateAll until executeBindings clears the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for any variableId and stores nothing.
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means ViewDataBinding never schedules a rebind from an observed field
        // change.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
}
