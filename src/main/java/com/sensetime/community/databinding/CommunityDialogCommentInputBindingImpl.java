/*
 * Concrete comment-input binding that locates its views by id and keeps one dirty bit. The public
 * View constructor has mapBindings fill a three-slot array, slot 0 being the root and slots 1 and
 * 2 the two ids listed in sViewsWithIds, and the private constructor casts the slots into the
 * superclass fields before tagging the root and marking itself dirty. invalidateAll sets the bit
 * and requests a rebind, executeBindings clears it without writing any view, and
 * hasPendingBindings reports it.
 */
package com.sensetime.community.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensetime.community.R;
import com.sensetime.community.ui.comment.CommentInputView;

public class CommunityDialogCommentInputBindingImpl extends CommunityDialogCommentInputBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // view id -> index in the bindings array
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.commentInputView, 1);
        sViewsWithIds.put(R.id.view_place, 2);
    }

    public CommunityDialogCommentInputBindingImpl(Object bindingComponent, View root,
            CommentInputView commentInputView, ConstraintLayout rootLayout, View placeView) {
        super(bindingComponent, root, commentInputView, rootLayout, placeView);
    }

    public CommunityDialogCommentInputBindingImpl(@androidx.annotation.NonNull View root,
            @androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    /**
     * Each slot of bindings is the view whose id sViewsWithIds maps to that index; slot 0 is the
     * root view.
     */
    private CommunityDialogCommentInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // rootLayout is slot 0, the root itself, so the root has to be a ConstraintLayout; only
        // commentInputView and view_place need ids.
        this(bindingComponent, root
                , (com.sensetime.community.ui.comment.CommentInputView) bindings[1]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.view.View) bindings[2]);
        ((View) bindings[0]).setTag(null);
        // Records this binding on the root so later lookups on that view return this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id and reports it as set, storing nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }
    // dirty flag
    public long mDirtyFlags;
}
