/*
 * Maps the views of an inflated layout into CommunityHeaderRecommendUserBinding. sViewsWithIds
 * gives the vp, iv_logo, tv_no_follow and tv_recommend_title ids slots 1 to 4. mapBindings fills a
 * five-slot array, and the private constructor casts and forwards the slots. executeBindings has
 * no expressions to apply and only resets the dirty flag.
 */
package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.sensetime.community.R;

public class CommunityHeaderRecommendUserBindingImpl extends CommunityHeaderRecommendUserBinding {

    /**
     * Slot 1 holds the ViewPager2, even though it is the last constructor argument.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.vp, 1);
        sViewsWithIds.put(R.id.iv_logo, 2);
        sViewsWithIds.put(R.id.tv_no_follow, 3);
        sViewsWithIds.put(R.id.tv_recommend_title, 4);
    }

    /**
     * Five slots: the root and the four mapped views.
     */
    public CommunityHeaderRecommendUserBindingImpl(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    /**
     * The order here is ivLogo, tvNoFollow, tvRecommendTitle and viewPager, taken from slots 2, 3,
     * 4 and 1.
     */
    private CommunityHeaderRecommendUserBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.viewpager2.widget.ViewPager2) bindings[1]
            );
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        // Records this binding on the root after its tag has been cleared.
        setRootTag(root);
        // Leaves the binding dirty with value 1 and queues its first rebind.
        invalidateAll();
    }

    /**
     * Writes 1 under the lock, then asks for a rebind.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true between invalidateAll and the next executeBindings.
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
     * Ignores the arguments and returns true.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Always false; there is nothing observed to react to.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Resets the flag so hasPendingBindings turns false. The views keep their inflated state.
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
