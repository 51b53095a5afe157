/*
 * Fills CommunityHeaderCommentListBinding from a view tree. mapBindings places the root at slot 0
 * and seven id-tagged views at slots 1 to 7, and the private constructor casts them into the
 * superclass's fields. The dirty flag only marks that a rebind is pending; executeBindings clears
 * it without touching any view.
 */
package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.sensetime.community.R;

public class CommunityHeaderCommentListBindingImpl extends CommunityHeaderCommentListBinding {

    /**
     * Slot numbers follow the table: top_line is 1 and tv_empty_text is 7, so mapBindings needs 8
     * slots.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_line, 1);
        sViewsWithIds.put(R.id.tv_comment_count, 2);
        sViewsWithIds.put(R.id.iv_avatar, 3);
        sViewsWithIds.put(R.id.tv_say_something, 4);
        sViewsWithIds.put(R.id.empty_layout, 5);
        sViewsWithIds.put(R.id.iv_empty_icon, 6);
        sViewsWithIds.put(R.id.tv_empty_text, 7);
    }

    /**
     * Lets mapBindings resolve all eight views in one pass before any cast happens.
     */
    public CommunityHeaderCommentListBindingImpl(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }
    /**
     * Arguments follow the superclass parameters, not slot order: empty_layout from slot 5 comes
     * first and top_line from slot 1 fourth. The root must be a ConstraintLayout for the
     * tag-clearing cast.
     */
    private CommunityHeaderCommentListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            );
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        // The root's tag is cleared first, then this binding is recorded on it, and only then is
        // the first rebind scheduled.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Writes 1 under the lock before requesting the rebind.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Stays true from construction until the first executeBindings, because invalidateAll in the
     * constructor sets the flag.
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
     * Every call is reported as accepted, though nothing is stored.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Nothing is observed, so this returns false for every change.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clearing the flags is the whole rebind. hasPendingBindings then returns false until the next
     * invalidateAll.
     */
    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
