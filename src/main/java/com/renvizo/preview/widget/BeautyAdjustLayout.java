/*
 * A beauty-adjust panel for the camera preview. The first time it becomes visible it builds a
 * horizontal list of beauty items, and it keeps their tints, selection dots and the "reset" and
 * "no beauty" entries in step with the values stored in the BeautyDataManager singleton. Item
 * taps, reset and disable clicks, and slider callbacks from BeautyValueAdjustLayout all come
 * through here and are forwarded to PreviewActivity, which holds the beautyOpen and beautyChanged
 * flags and the beauty filter. beautyParams and itemHolders are parallel lists that share each
 * index, while paramsByKey and holdersByKey reach the same objects by bean key. setPreviewActivity
 * must be called before the first setVisibility(VISIBLE), because that path reads
 * previewActivity.beautyOpen without a null check. The film skin and the other skin use different
 * layouts, drawables and tint colours.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.BeautyBean;
import com.renvizo.preview.bean.BeautyParamBean;
import com.renvizo.preview.BeautyUpdateTask;
import com.renvizo.preview.dialog.AlbumLoginCallback;
import com.sensetime.community.widget.DotView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BeautyAdjustLayout extends FrameLayout {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Ordered item definitions, filled on the first visible call. Index i here matches index i in
     * itemHolders, and applyBeautyValues and disableBeauty rely on that pairing.
     */
    public final ArrayList beautyParams = new ArrayList();

    /**
     * Maps each bean's Integer key to its bean. onResetClicked uses it to find the bean behind the
     * slider's current param.
     */
    public final HashMap paramsByKey = new HashMap();

    /**
     * Maps each bean key to its list-item holder. Keys 0 and 1 are looked up directly for the
     * reset and "no beauty" entries.
     */
    public final HashMap holdersByKey = new HashMap();

    /**
     * List-item holders in the same order as beautyParams, added one per bean in the build loop.
     */
    public final ArrayList itemHolders = new ArrayList();

    /**
     * Read once when the view is constructed. It chooses layouts, drawables and colours, and the
     * grow-in animation is skipped when it is true; hide() reads SkinUtils again instead of using
     * this field.
     */
    public final boolean filmSkin = SkinUtils.isFilmSkinEnabled();

    public PreviewActivity previewActivity;
    public View itemContainer;

    /**
     * Run at the end of every hide() call, whichever skin is active.
     */
    public Runnable onHiddenRunnable;
    /**
     * When non-null, isBeautyShowing reports this view's visibility instead of the layout's own.
     */
    public View anchorView;
    /**
     * Shows the icon of the selected item; onResetClicked uses its visibility to choose between
     * resetting one item and a full auto reset.
     */
    public ImageView currentItemIcon;

    /**
     * The bean whose selection dot is visible, or null when toggleItem has just deselected an
     * item.
     */
    public BeautyParamBean currentParam;
    public LinearLayout itemList;
    public HorizontalScrollView scrollView;
    public BeautyValueAdjustLayout valueAdjustLayout;

    public ImageView disableIcon;

    public ImageView beautyIcon;

    public ImageView resetIcon;

    /**
     * Guards the one-time inflation and list build in setVisibility.
     */
    public boolean inflated;

    /**
     * Half the screen width, used as the horizontal pivot for the background's scale-in.
     */
    public int pivotX;

    /**
     * Sends the event with a single "state" parameter set to "on" or "off".
     */
    public static void reportBeautyState(String event, boolean on) {
        HashMap params = new HashMap();
        params.put("state", on ? "on" : "off");
        Logger2.reportEventWithParams(event, params);
    }

    /**
     * Bottom panel height used when no item is selected and the value slider is collapsed.
     */
    private int getDefaultHeight() {
        return getResources().getDimensionPixelSize(R.dimen.common_116dp);
    }

    /**
     * Bottom panel height used while an item is selected and its value slider is shown.
     */
    private int getMaxHeight() {
        return getResources().getDimensionPixelSize(R.dimen.common_169dp);
    }

    /**
     * Rotates the list to match device orientation. The film skin turns each whole item view,
     * while the other skin turns only the icon, so the text stays put. It needs the views found
     * during inflation, so it may only run after the first visible call.
     */
    public final void rotateItems(int degrees, boolean animate) {
        Iterator<BeautyItemHolder> holderIterator = this.itemHolders.iterator();

        while (holderIterator.hasNext()) {
            BeautyItemHolder h = holderIterator.next();
            if (this.filmSkin) {
                if (animate) {
                    // Animated rotations run for 250 ms.
                    h.itemView.animate().rotation(degrees).setDuration(250L).start();
                } else {
                    h.itemView.setRotation(degrees);
                }
            } else if (animate) {
                h.icon.animate().rotation(degrees).setDuration(250L).start();
            } else {
                h.icon.setRotation(degrees);
            }
        }

        // Both branches rotate disableIcon, beautyIcon and resetIcon.
        if (animate) {
            this.disableIcon.animate().rotation(degrees).setDuration(250L).start();
            androidx.paging.AppHelpers.animateRotation(this.beautyIcon, degrees, 250L);
            androidx.paging.AppHelpers.animateRotation(this.resetIcon, degrees, 250L);
        } else {
            this.disableIcon.setRotation(degrees);
            this.beautyIcon.setRotation(degrees);
            this.resetIcon.setRotation(degrees);
        }

        // The value slider is optional, so it is rotated only when one has been attached.
        if (this.valueAdjustLayout != null) {
            this.valueAdjustLayout.rotateViews(degrees, animate);
        }
    }

    /**
     * Copies stored values into the adjustable beans (keys above 1) and retints each item. If
     * previewActivity reports beauty unchanged, every matched bean is set to 0, so all items draw
     * inactive; a null activity counts as changed. Keys missing from the map keep their old value
     * and tint. Example: a map where 201 holds 0.3 and the rest hold 0 tints only the face item,
     * and "no beauty" is not highlighted.
     */
    public final void applyBeautyValues(HashMap beautyMap) {
        boolean beautyChanged = this.previewActivity != null ? this.previewActivity.beautyChanged : true;
        boolean show = false;

        for(int i = 0; i < this.beautyParams.size(); ++i) {
            BeautyParamBean bean = (BeautyParamBean)this.beautyParams.get(i);
            BeautyBean beautyBean = (BeautyBean)beautyMap.get(bean.getKey());
            // Keys 0 and 1 are the reset and "no beauty" entries and carry no adjustable value.
            if (beautyBean != null && bean.getKey() > 1) {
                bean.setValue(beautyChanged ? beautyBean.value : 0.0F);
                // Picks the holder by the same index as the bean, which relies on the two lists
                // being built in the same order.
                BeautyItemHolder holder = (BeautyItemHolder)this.itemHolders.get(i);
                // Any value that is not exactly 0.0 counts as active, so even a tiny slider value
                // lights the item.
                boolean item = Float.compare(bean.getValue(), 0.0F) != 0;
                this.updateItemTint(item, holder);
                if (item) {
                    show = true;
                }
            }
        }

        // "No beauty" is highlighted only when no adjustable item ended up non-zero.
        this.setDisableStatus(!show);
    }

    /**
     * Highlights the "no beauty" entry when highlighted is true. The film skin styles the list
     * item for key 1, while the other skin tints the separate disableIcon.
     */
    private void setDisableStatus(boolean highlighted) {
        ColorStateList disableColor;
        if (this.filmSkin) {
            // Key 1 is only added in the film skin, so this branch finds a holder only there.
            BeautyItemHolder disableHolder = (BeautyItemHolder)this.holdersByKey.get(1);
            if (disableHolder != null) {
                disableColor = highlighted ? (ColorStateList.valueOf(this.getResources().getColor(R.color.common_theme_color_light))) : ColorStateList.valueOf(Color.WHITE);
                disableHolder.icon.setImageTintList(disableColor);
                disableHolder.itemView.setSelected(highlighted);
                int disTextColor = highlighted ? this.getResources().getColor(R.color.common_theme_color_light) : Color.WHITE;
                if (disableHolder.nameView != null) {
                    disableHolder.nameView.setTextColor(disTextColor);
                }
            }
        } else {
            // The non-film skin highlights with common_theme_color_new instead of the film skin's
            // light theme colour.
            disableColor = highlighted ? (ColorStateList.valueOf(this.getResources().getColor(R.color.common_theme_color_new))) : ColorStateList.valueOf(Color.WHITE);

            this.disableIcon.setImageTintList(disableColor);
        }

    }

    /**
     * Shows the reset entry (key 0) as already applied when applied is true: dimmed to 40%
     * alpha and selected. This affects only the film skin, where key 0 exists as a list item.
     */
    private void setResetStatus(boolean applied) {
        // Key 0 exists only in the film skin, so in the other skin the lookup returns null and
        // nothing changes.
        BeautyItemHolder holder = (BeautyItemHolder)this.holdersByKey.get(0);
        if (holder != null) {
            float alpha = applied ? 0.4F : 1.0F;
            holder.icon.setAlpha(alpha);
            holder.itemView.setSelected(applied);
            if (holder.nameView != null) {
                holder.nameView.setAlpha(alpha);
            }
        }

    }

    /**
     * On VISIBLE, builds the list on first use or clears the selection on later calls, then
     * refreshes values, status entries and rotation, and in the non-film skin prepares a grow-in
     * animation. Any other visibility value goes straight to the superclass. The superclass call
     * comes last, so the children exist before the layout is shown.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            // Only the first visible call inflates and builds the items; later ones reuse them.
            if (!this.inflated) {
                this.inflated = true;
                LayoutInflater.from(this.getContext()).inflate(this.filmSkin ? R.layout.preview_layout_beauty_adjust_film : R.layout.preview_layout_beauty_adjust, this, true);
                this.beautyIcon = this.findViewById(R.id.ivBeauty);
                this.setOnTouchListener(new BeautyTouchListener());
                this.beautyIcon.setOnClickListener(new BeautyToggleClickListener(this));
                this.itemList = this.findViewById(R.id.itemList);
                this.disableIcon = this.findViewById(R.id.ivBeautyDisable);
                this.currentItemIcon = this.findViewById(R.id.ivBeautyItem);
                this.scrollView = this.findViewById(R.id.hsv);
                Resources res = this.getContext().getResources();
                // The list is cleared before filling so it holds exactly the items built below.
                this.beautyParams.clear();
                // In the film skin the list is 0, 1, 103, 201, 202, 306, 315, 316, 101 (nine
                // items); otherwise it holds the last seven. Listener indices and the last-item
                // check below shift with this.
                if (this.filmSkin) {
                    this.beautyParams.add(new BeautyParamBean(0, 0.0F, res.getString(R.string.preview_beauty_default), R.drawable.preview_ic_reset_film, "shootPage_beauty_skin_click", "shootPage_beauty_skin_adjust", "shootPage_beauty_skin_auto"));
                    this.beautyParams.add(new BeautyParamBean(1, 0.0F, this.getResources().getString(R.string.preview_beauty_no), R.drawable.preview_ic_beauty_disable, "shootPage_beauty_skin_click", "shootPage_beauty_skin_adjust", "shootPage_beauty_skin_auto"));
                }

                this.beautyParams.add(new BeautyParamBean(103, 0.0F, res.getString(R.string.preview_beauty_shrink_smooth_skin), this.filmSkin ? R.drawable.preview_ic_smooth_skin_film : R.drawable.preview_ic_smooth_skin, "shootPage_beauty_skin_click", "shootPage_beauty_skin_adjust", "shootPage_beauty_skin_auto"));
                this.beautyParams.add(new BeautyParamBean(201, 0.0F, res.getString(R.string.preview_beauty_shrink_face), this.filmSkin ? R.drawable.preview_ic_shrink_face_film : R.drawable.preview_ic_shrink_face, "shootPage_beauty_face_click", "shootPage_beauty_face_adjust", "shootPage_beauty_face_auto"));
                this.beautyParams.add(new BeautyParamBean(202, 0.0F, res.getString(R.string.preview_beauty_shrink_big_eye), this.filmSkin ? R.drawable.preview_ic_bigger_eye_film : R.drawable.preview_ic_bigger_eye, "shootPage_beauty_eye_click", "shootPage_beauty_eye_adjust", "shootPage_beauty_eye_auto"));
                this.beautyParams.add(new BeautyParamBean(306, 0.0F, res.getString(R.string.preview_beauty_shrink_nose), this.filmSkin ? R.drawable.preview_ic_shrink_nose_film : R.drawable.preview_ic_shrink_nose, "shootPage_beauty_nose_click", "shootPage_beauty_nose_adjust", "shootPage_beauty_nose_auto"));
                this.beautyParams.add(new BeautyParamBean(315, 0.0F, res.getString(this.filmSkin ? R.string.preview_remove_dark_circles_film : R.string.preview_remove_dark_circles), this.filmSkin ? R.drawable.preview_ic_remove_dark_circles_film : R.drawable.preview_ic_remove_dark_circles, "shootPage_beauty_darkeye_click", "shootPage_beauty_darkeye_adjust", "shootPage_beauty_darkeye_auto"));
                this.beautyParams.add(new BeautyParamBean(316, 0.0F, res.getString(this.filmSkin ? R.string.preview_remove_nasolabial_folds_film : R.string.preview_remove_nasolabial_folds), this.filmSkin ? R.drawable.preview_ic_remove_nasolabial_folds_film : R.drawable.preview_ic_remove_nasolabial_folds, "shootPage_beauty_smileline_click", "shootPage_beauty_smileline_adjust", "shootPage_beauty_smileline_auto"));
                this.beautyParams.add(new BeautyParamBean(101, 0.0F, res.getString(R.string.preview_beauty_beauty_white), R.drawable.preview_ic_beauty_white, "shootpage_beauty_white_click", "shootpage_beauty_white_adjust", "shootpage_beauty_white_auto"));
                // Rebuilt from the list just filled; each key appears once, so each maps to one
                // bean.
                this.paramsByKey.clear();
                Iterator paramIterator = this.beautyParams.iterator();

                while(paramIterator.hasNext()) {
                    BeautyParamBean param = (BeautyParamBean)paramIterator.next();
                    this.paramsByKey.put(param.getKey(), param);
                }

                this.itemHolders.clear();
                LayoutInflater listInflater = LayoutInflater.from(this.getContext());
                this.itemContainer = this.findViewById(R.id.itemContainer);
                // In the non-film skin the item container is clipped to a rounded outline with a
                // 30 dp radius.
                if (!this.filmSkin) {
                    this.itemContainer.setClipToOutline(true);
                    int rad = DensityUtils.dp2px(this.getContext(), 30.0F);
                    this.itemContainer.setOutlineProvider(new RoundOutlineProvider(rad));
                }

                this.holdersByKey.clear();

                // Builds one view per bean. Its holder goes into itemHolders at index i and into
                // holdersByKey under the bean's key.
                for(int i = 0; i < this.beautyParams.size(); ++i) {
                    BeautyParamBean bean = (BeautyParamBean)this.beautyParams.get(i);
                    // Inflated against itemList without attaching, so the view is added explicitly
                    // further down.
                    View itemView = listInflater.inflate(this.filmSkin ? R.layout.preview_layout_beauty_item_list_film : R.layout.preview_layout_beauty_item_list, this.itemList, false);
                    View dot = itemView.findViewById(R.id.dot);
                    // Only in the film skin is the dot treated as a DotView and given the light
                    // theme colour.
                    if (this.filmSkin) {
                        ((DotView)dot).setMColor(this.getResources().getColor(R.color.common_theme_color_light));
                    }

                    ImageView icon = itemView.findViewById(R.id.iv);
                    TextView name = itemView.findViewById(R.id.tv_name);
                    BeautyItemHolder holder = new BeautyItemHolder();
                    holder.dot = dot;
                    holder.icon = icon;
                    holder.nameView = name;
                    holder.itemView = itemView;
                    icon.setImageResource(bean.getResId());
                    String itemName = bean.getName();
                    // The name view is null-checked, so an item layout without a tv_name still
                    // works.
                    if (name != null) {
                        name.setText(itemName);
                    }

                    if (!this.filmSkin) {
                        // The last item gets a 50 dp right margin. In the non-film skin that is
                        // index 6, key 101.
                        if (i == this.beautyParams.size() - 1) {
                            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                            if (layoutParams instanceof MarginLayoutParams) {
                                MarginLayoutParams rightMargin = (MarginLayoutParams)layoutParams;
                                rightMargin.rightMargin = DensityUtils.dp2px(this.getContext(), 50.0F);
                            }
                        }

                        // The key 101 icon gets 8.34 dp of padding on every side in the non-film
                        // skin.
                        if (bean.getKey() == 101) {
                            int padding = DensityUtils.dp2px(this.getContext(), 8.34F);
                            icon.setPadding(padding, padding, padding, padding);
                        }
                    }

                    // Each click listener captures this item's holder, bean and list index.
                    itemView.setOnClickListener(new BeautyItemClickListener(this, holder, bean, i));
                    this.itemHolders.add(holder);
                    if (this.filmSkin) {
                        // Film-skin items are added with MATCH_PARENT sizes and vertical centring;
                        // the other skin uses the inflated layout params.
                        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        this.itemList.addView(itemView, lp);
                    } else {
                        this.itemList.addView(itemView);
                    }

                    // New items start unselected; selection is shown later through the dot and
                    // setSelected.
                    itemView.setSelected(false);
                    this.holdersByKey.put(bean.getKey(), holder);
                }

                // resetIcon is looked up only after the item loop, so it exists before its click
                // listener is set.
                this.disableIcon.setOnClickListener(new DisableClickListener(this));
                this.resetIcon = this.findViewById(R.id.ivReset);
                this.resetIcon.setOnClickListener(new ResetClickListener2(this));
                this.currentItemIcon.setOnClickListener(new CurrentItemClickListener(this));
            } else {
                // On later shows every dot is hidden and every item is unselected. currentParam
                // itself is left as it was.
                Iterator keyIterator = this.holdersByKey.keySet().iterator();

                while(keyIterator.hasNext()) {
                    Integer key = (Integer)keyIterator.next();
                    BeautyItemHolder holder = (BeautyItemHolder)this.holdersByKey.get(key);
                    if (holder != null) {
                        holder.dot.setVisibility(View.INVISIBLE);
                        holder.itemView.setSelected(false);
                    }
                }

                if (this.previewActivity != null) {
                    // The panel goes back to its collapsed height, since no item is selected now.
                    this.previewActivity.bottomPanel.setPanelHeight(this.getDefaultHeight());
                }
            }

            // Each show starts the list scrolled to its beginning.
            if (this.scrollView != null) {
                this.scrollView.scrollTo(0, 0);
            }

            com.renvizo.preview.utils.BeautyDataManager dataManager = com.renvizo.preview.utils.BeautyDataManager.BeautyDataManagerHolder.INSTANCE;
            // Tints come from the values stored in the data manager singleton.
            this.applyBeautyValues(dataManager.getBeautyMap());
            // While beauty is open, the reset entry is drawn as already applied.
            this.setResetStatus(this.previewActivity.beautyOpen);
            if (this.previewActivity != null) {
                // In the non-film skin with beauty closed, "no beauty" is highlighted whatever the
                // stored values are.
                if (!this.previewActivity.beautyOpen && !this.filmSkin) {
                    this.setDisableStatus(true);
                }

                // Orientation is applied without animation because the panel is only now
                // appearing.
                this.rotateItems(this.previewActivity.getOrientation(), false);
            }

            // The scroll view and disableIcon are made visible together whenever the scroll view
            // is found not visible.
            if (this.scrollView.getVisibility() != View.VISIBLE) {
                this.scrollView.setVisibility(View.VISIBLE);
                this.disableIcon.setVisibility(View.VISIBLE);
            }

            // Non-film grow-in setup: the layout starts at 0.2 alpha, and the background is
            // squeezed to 10% width around the screen centre, with a pivotY of 23.4 dp.
            // BeautyShowRunnable is posted, so it runs only after this call has finished.
            if (!this.filmSkin) {
                this.setAlpha(0.2F);
                View bgView = this.findViewById(R.id.bgView);
                bgView.setVisibility(View.VISIBLE);
                this.itemContainer.setBackground(null);
                this.pivotX = ScreenUtils2.getScreenWidth() / 2;
                bgView.setPivotX((float)this.pivotX);
                this.setPivotY((float) DensityUtils.dp2px(this.getContext(), 23.4F));
                bgView.setScaleX(0.1F);
                this.post(new BeautyShowRunnable(this, bgView));
            }
        }

        super.setVisibility(visibility);
    }

    /**
     * When active, the icon is tinted with the skin's theme colour, and the name text always uses
     * the light theme colour whichever skin is active. When inactive, both are white.
     */
    public final void updateItemTint(boolean active, BeautyItemHolder holder) {
        ColorStateList csl;
        int color;
        if (active) {
            if (this.filmSkin) {
                csl = ColorStateList.valueOf(this.getResources().getColor(R.color.common_theme_color_light));
            } else {
                csl = ColorStateList.valueOf(this.getResources().getColor(R.color.common_theme_color_new));
            }
        } else {
            csl = ColorStateList.valueOf(Color.WHITE);
        }

        color = active ? this.getResources().getColor(R.color.common_theme_color_light) : Color.WHITE;

        if (holder.nameView != null) {
            holder.nameView.setTextColor(color);
        }

        holder.icon.setImageTintList(csl);
    }

    /**
     * Reports visibility of anchorView when set, otherwise of this layout.
     */
    public final boolean isBeautyShowing() {
        return this.anchorView != null ? this.anchorView.getVisibility() == View.VISIBLE : this.getVisibility() == View.VISIBLE;
    }

    /**
     * In the film skin this only logs and leaves every visibility unchanged; in the other skin it
     * hides the layout, plus the slider and current icon when a slider is attached.
     * onHiddenRunnable runs in both cases.
     */
    public final void hide() {
        if (SkinUtils.isFilmSkinEnabled()) {
            Logger2.debug("BeautyAdjustLayout", "hide: " + this, null);
        } else {
            this.setVisibility(View.GONE);
            if (this.valueAdjustLayout != null) {
                this.valueAdjustLayout.setVisibility(View.GONE);
                this.currentItemIcon.setVisibility(View.GONE);
            }
        }

        if (this.onHiddenRunnable != null) {
            this.onHiddenRunnable.run();
        }

    }

    /**
     * A dot that is already visible means the item is selected, so tapping deselects it and
     * collapses the panel. Otherwise the item is selected, scrolled toward the screen centre, the
     * panel is raised to max height, a tip is shown and a slider update is posted. Afterwards
     * every other holder's dot is hidden, so at most one item stays selected. The show event is
     * reported as "on" in both cases.
     */
    public static void toggleItem(BeautyAdjustLayout beautyAdjustLayout, BeautyItemHolder holder, BeautyParamBean bean) {
        boolean show = holder.dot.getVisibility() == View.VISIBLE;
        View dot = holder.dot;
        if (show) {
            beautyAdjustLayout.currentParam = null;
            if (beautyAdjustLayout.previewActivity != null && beautyAdjustLayout.valueAdjustLayout != null) {
                beautyAdjustLayout.previewActivity.bottomPanel.setPanelHeight(beautyAdjustLayout.getDefaultHeight());
                beautyAdjustLayout.post(new AlbumLoginCallback(beautyAdjustLayout, 6));
            }
            dot.setVisibility(View.INVISIBLE);
        } else {
            dot.setVisibility(View.VISIBLE);
            beautyAdjustLayout.currentParam = bean;
            beautyAdjustLayout.currentItemIcon.setImageResource(bean.getResId());
            if (beautyAdjustLayout.previewActivity != null) {
                // Scroll offset example: on a 1080 px wide screen the centre is 540. An item at x
                // = 700 and 100 px wide centres at 750, so dx = -210 and the list scrolls by +210,
                // moving the item left toward the centre.
                int screenCenterX = ScreenUtils2.getScreenWidth() / 2;
                int[] pos = new int[2];
                View view = holder.itemView;
                view.getLocationOnScreen(pos);
                int dx;
                // At 0 and 180 degrees the item's width is used. At 90 and other angles its height
                // is used instead: half the height is subtracted at 90 and added otherwise.
                if (beautyAdjustLayout.previewActivity.getOrientation() == 0 || beautyAdjustLayout.previewActivity.getOrientation() == 180) {
                    int itemCenterX = pos[0] + view.getWidth() / 2;
                    dx = screenCenterX - itemCenterX;
                } else if (beautyAdjustLayout.previewActivity.getOrientation() == 90) {
                    int itemCenterX = pos[0] - view.getHeight() / 2;
                    dx = screenCenterX - itemCenterX;
                    beautyAdjustLayout.scrollView.smoothScrollBy(-dx, 0);
                } else {
                    int itemCenterX = pos[0] + view.getHeight() / 2;
                    dx = screenCenterX - itemCenterX;
                    beautyAdjustLayout.scrollView.smoothScrollBy(-dx, 0);
                }

                beautyAdjustLayout.scrollView.smoothScrollBy(-dx, 0);
                if (beautyAdjustLayout.valueAdjustLayout != null) {
                    beautyAdjustLayout.previewActivity.bottomPanel.setPanelHeight(beautyAdjustLayout.getMaxHeight());
                    beautyAdjustLayout.previewActivity.showTips(bean.getName(), false);
                    // Which task is posted depends on whether the value slider is already visible.
                    if (beautyAdjustLayout.valueAdjustLayout.getVisibility() != View.VISIBLE) {
                        beautyAdjustLayout.post(new BeautyUpdateTask(beautyAdjustLayout, bean, 12));
                    } else {
                        beautyAdjustLayout.post(new androidx.camera.camera2.interop.UiUpdateRunnable(beautyAdjustLayout, bean, 28));
                    }
                }
            }
        }

        // Hides the dots of all other holders, including the reset and disable entries in the film
        // skin.
        Iterator entryIterator = beautyAdjustLayout.holdersByKey.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry<Integer, BeautyItemHolder> e = (Map.Entry)entryIterator.next();
            BeautyItemHolder h = e.getValue();
            if (h != holder) {
                h.dot.setVisibility(View.INVISIBLE);
            }
        }

        reportBeautyState(bean.getShowEvent(), true);
    }

    /**
     * With an item selected (its icon visible), only that item is reset: its default is looked up
     * in the smooth or normal bean list and pushed to the activity, the bean, the slider and
     * storage. Otherwise a full auto reset clears custom values, switches beauty on, persists both
     * flags and reapplies auto values to every item.
     */
    public static void onResetClicked(BeautyAdjustLayout beautyAdjustLayout) {
        float value;
        if (beautyAdjustLayout.currentItemIcon.getVisibility() == View.VISIBLE) {
            Logger2.info("BeautyAdjustLayout", "reset item");
            // The single-item reset needs an attached slider with both a listener and a current
            // param; without them only the event below may fire.
            if (beautyAdjustLayout.valueAdjustLayout != null && beautyAdjustLayout.valueAdjustLayout.listener != null && beautyAdjustLayout.valueAdjustLayout.param != null) {
                int key = beautyAdjustLayout.valueAdjustLayout.param.getKey();
                value = 0.0F;
                Float found = null;
                com.renvizo.preview.utils.BeautyDataManager beautyDataManager = com.renvizo.preview.utils.BeautyDataManager.BeautyDataManagerHolder.INSTANCE;
                // The first bean with a matching key wins. Example: key 201 with smoothEnabled and
                // a smooth entry of 0.35 gives value 0.35; a missing key leaves 0.
                Iterator beanIterator = (beautyDataManager.smoothEnabled ? beautyDataManager.smoothBeans : beautyDataManager.normalBeans).iterator();

                while(beanIterator.hasNext()) {
                    BeautyBean b = (BeautyBean)beanIterator.next();
                    if (key == b.key) {
                        found = b.value;
                        break;
                    }
                }

                if (found != null) {
                    value = found;
                }

                if (beautyAdjustLayout.previewActivity != null) {
                    // The activity takes the key as a decimal string, such as "201".
                    beautyAdjustLayout.previewActivity.setBeautyValue(value, String.valueOf(key));
                }

                BeautyParamBean bean = (BeautyParamBean)beautyAdjustLayout.paramsByKey.get(key);
                if (bean != null) {
                    bean.setValue(value);
                    if (beautyAdjustLayout.valueAdjustLayout != null) {
                        beautyAdjustLayout.valueAdjustLayout.updateView(bean);
                    }
                }

                Logger2.debug("BeautyAdjustLayout", "handleResetKey value = " + value + ",key = " + key, null);
                beautyDataManager.setValue(value, key);
                beautyDataManager.save();
            }

            // The reset event is reported whenever currentParam is set, even if the value reset
            // above was skipped.
            if (beautyAdjustLayout.currentParam != null) {
                Logger2.reportEvent(beautyAdjustLayout.currentParam.getResetEvent());
            }
        } else {
            Logger2.info("BeautyAdjustLayout", "reset");
            if (beautyAdjustLayout.previewActivity != null) {
                beautyAdjustLayout.setResetStatus(true);
                beautyAdjustLayout.setDisableStatus(false);
                com.renvizo.preview.utils.BeautyDataManager beautyDataManager = com.renvizo.preview.utils.BeautyDataManager.BeautyDataManagerHolder.INSTANCE;
                // Custom values are dropped and saved before the auto values are applied.
                beautyDataManager.customValues.clear();
                beautyDataManager.save();
                PreviewActivity previewActivity = beautyAdjustLayout.previewActivity;
                boolean beSmooth = beautyDataManager.smoothEnabled;
                // The beauty filter is added only when absent, so the filter group never holds it
                // twice.
                if (!previewActivity.filterGroup.filters.contains(previewActivity.beautyFilter)) {
                    previewActivity.filterGroup.addFilter(previewActivity.beautyFilter);
                }

                if (!previewActivity.beautyOpen) {
                    previewActivity.beautyOpen = true;
                    previewActivity.preferences.putBoolean("key_beauty_open", true);
                }

                // beautyChanged is set and persisted here before applyBeautyValues runs below, so
                // that call uses real values instead of zeros.
                if (!previewActivity.beautyChanged) {
                    previewActivity.beautyChanged = true;
                    previewActivity.preferences.putBoolean("key_beauty_changed", true);
                    // The bottom panel's changed state is updated only when the beauty fragment is
                    // attached.
                    if (previewActivity.beautyFragment != null && previewActivity.beautyFragment.isAdded()) {
                        previewActivity.bottomPanel.setBeautyChanged(true);
                    }
                }

                previewActivity.showTips(previewActivity.getString(R.string.common_tips_auto_beauty), false);
                previewActivity.applyAutoBeauty(beSmooth);
                HashMap beautyMap = beautyDataManager.getAutoBeautyMap();
                beautyAdjustLayout.applyBeautyValues(beautyMap);
                // The selected item's bean is synced to the auto map so the slider shows the new
                // value; a key missing from the map becomes 0.
                if (beautyAdjustLayout.currentParam != null) {
                    BeautyBean b = (BeautyBean)beautyMap.get(beautyAdjustLayout.currentParam.getKey());
                    if (b != null) {
                        beautyAdjustLayout.currentParam.setValue(b.value);
                    } else {
                        beautyAdjustLayout.currentParam.setValue(0.0F);
                    }

                    if (beautyAdjustLayout.valueAdjustLayout != null) {
                        beautyAdjustLayout.valueAdjustLayout.updateView(beautyAdjustLayout.currentParam);
                    }
                }
            }

            // The auto-click event is reported even when no activity is attached.
            Logger2.reportEvent("shootPage_beauty_auto_click");
        }

    }

    /**
     * Static access to the private status setters for callers such as the slider listener.
     */
    public static void forceDisableStatus(BeautyAdjustLayout beautyAdjustLayout, boolean highlighted) {
        beautyAdjustLayout.setDisableStatus(highlighted);
    }

    public static void forceResetStatus(BeautyAdjustLayout beautyAdjustLayout, boolean applied) {
        beautyAdjustLayout.setResetStatus(applied);
    }

    /**
     * Runs only when beauty is open or changed, or in the film skin. It highlights "no beauty",
     * clears the reset state and all item selections, turns both activity flags off and persists
     * them, zeroes the filter intensity for every stored key, collapses the panel, then zeroes and
     * untints every adjustable item and saves.
     */
    public static void disableBeauty(BeautyAdjustLayout beautyAdjustLayout) {
        if (beautyAdjustLayout.previewActivity != null) {
            if (beautyAdjustLayout.previewActivity.beautyOpen || beautyAdjustLayout.previewActivity.beautyChanged || beautyAdjustLayout.filmSkin) {
                beautyAdjustLayout.setDisableStatus(true);
                beautyAdjustLayout.setResetStatus(false);
                Iterator keyIterator = beautyAdjustLayout.holdersByKey.keySet().iterator();

                while(keyIterator.hasNext()) {
                    Integer key = (Integer)keyIterator.next();
                    // Keys 0 and 1 keep their selection state; only adjustable items are cleared.
                    if (key > 1) {
                        BeautyItemHolder holder = (BeautyItemHolder)beautyAdjustLayout.holdersByKey.get(key);
                        if (holder != null) {
                            holder.dot.setVisibility(View.INVISIBLE);
                            holder.itemView.setSelected(false);
                        }
                    }
                }

                PreviewActivity previewActivity = beautyAdjustLayout.previewActivity;
                Logger2.debug("PreviewActivity", "disableBeautyClick", null);
                previewActivity.beautyOpen = false;
                previewActivity.preferences.putBoolean("key_beauty_open", false);
                previewActivity.beautyChanged = false;
                previewActivity.updateBeautyState(false);
                previewActivity.preferences.putBoolean("key_beauty_open", previewActivity.beautyOpen);
                previewActivity.preferences.putBoolean("key_beauty_changed", previewActivity.beautyChanged);
                previewActivity.bottomPanel.setBeautyChanged(previewActivity.beautyChanged);
                // beautyOpen was set to false above, so the close tip is always chosen here and
                // the status below is "off".
                previewActivity.showTips(previewActivity.getString(previewActivity.beautyOpen ? R.string.preview_one_key_beauty_open : R.string.preview_one_key_beauty_close), false);
                HashMap statusMap = new HashMap();
                statusMap.put("status", previewActivity.beautyOpen ? "on" : "off");
                Logger2.reportEventWithParams("shoot_shootPage_oneClickBeauty_click", statusMap);
                // Only the filter intensities are zeroed here; the stored values are set to 0 in
                // the loop further down.
                Iterator valueIterator = com.renvizo.preview.utils.BeautyDataManager.BeautyDataManagerHolder.INSTANCE.getBeautyMap().entrySet().iterator();

                while(valueIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)valueIterator.next();
                    previewActivity.beautyFilter.setIntensity(0.0F, String.valueOf(entry.getKey()));
                }

                Logger2.reportEvent("shootPage_beauty_off_click");
                if (beautyAdjustLayout.previewActivity != null && beautyAdjustLayout.valueAdjustLayout != null) {
                    beautyAdjustLayout.previewActivity.bottomPanel.setPanelHeight(beautyAdjustLayout.getDefaultHeight());
                    beautyAdjustLayout.post(new AlbumLoginCallback(beautyAdjustLayout, 6));
                }

                com.renvizo.preview.utils.BeautyDataManager beautyDataManager = com.renvizo.preview.utils.BeautyDataManager.BeautyDataManagerHolder.INSTANCE;

                // Walks the parallel lists so each bean above key 1 is zeroed in the bean, in
                // storage and in its holder's tint.
                for(int i = 0; i < beautyAdjustLayout.beautyParams.size(); ++i) {
                    BeautyParamBean bean = (BeautyParamBean)beautyAdjustLayout.beautyParams.get(i);
                    if (bean.getKey() > 1) {
                        BeautyItemHolder holder = (BeautyItemHolder)beautyAdjustLayout.itemHolders.get(i);
                        bean.setValue(0.0F);
                        beautyDataManager.setValue(0.0F, bean.getKey());
                        beautyAdjustLayout.updateItemTint(false, holder);
                    }
                }

                // Saved once, after all values are zeroed.
                beautyDataManager.save();
            }
        }
    }

    /**
     * Must be called before the first visible call, because the build path reads this activity
     * without a null check.
     */
    public void setPreviewActivity(PreviewActivity previewActivity) {
        this.previewActivity = previewActivity;
    }

    public void setRunnableOnHidden(Runnable runnable) {
        this.onHiddenRunnable = runnable;
    }

    public BeautyAdjustLayout(@NonNull Context context) {
        super(context);
    }

    public BeautyAdjustLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attaches the slider and routes its callbacks. User changes update the reset and disable
     * entries according to the reported index, make resetIcon visible and forward the value to the
     * activity. Non-user changes are only logged.
     */
    public void setBeautyValueAdjustLayout(BeautyValueAdjustLayout beautyValueAdjustLayout) {
        this.valueAdjustLayout = beautyValueAdjustLayout;
        this.valueAdjustLayout.setBeautyValueListener(new BeautyValueAdjustLayout.BeautyValueListener() {
            public void onFilterIntensityChanged(float value, String key, boolean fromUser, int index) {
                if (fromUser) {
                    // Index 2 and above clears the reset state; index 0 with beauty closed clears
                    // both status entries; index 1 disables beauty completely.
                    if (index >= 2) {
                        BeautyAdjustLayout.forceResetStatus(BeautyAdjustLayout.this, false);
                    } else if (index == 0 && !BeautyAdjustLayout.this.previewActivity.beautyOpen) {
                        BeautyAdjustLayout.forceDisableStatus(BeautyAdjustLayout.this, false);
                        BeautyAdjustLayout.forceResetStatus(BeautyAdjustLayout.this, false);
                    } else if (index == 1) {
                        BeautyAdjustLayout.disableBeauty(BeautyAdjustLayout.this);
                    }

                    Logger2.info("BeautyAdjustLayout", "ValueAdjustListener onFilterIntensityChanged index = " + index + ",key = " + key);
                    BeautyAdjustLayout.this.resetIcon.setVisibility(View.VISIBLE);
                    BeautyAdjustLayout.this.previewActivity.setBeautyValue(value, key);
                } else {
                    Logger2.info("BeautyAdjustLayout", "onFilterIntensityChanged, !fromUser");
                }

            }

            // In the film skin, starting a drag on any index except 1 while beauty is closed
            // highlights "no beauty" and clears the reset state.
            public void seekBarStartTrackingTouch(int index) {
                if (BeautyAdjustLayout.this.filmSkin && 1 != index) {
                    if (!BeautyAdjustLayout.this.previewActivity.beautyOpen) {
                        BeautyAdjustLayout.forceDisableStatus(BeautyAdjustLayout.this, true);
                        BeautyAdjustLayout.forceResetStatus(BeautyAdjustLayout.this, false);
                    }
                }

            }

            // In the film skin, releasing the drag on index 1 clears the reset state and turns
            // beauty off.
            public void seekBarStopTrackingTouch(int index) {
                if (BeautyAdjustLayout.this.filmSkin && 1 == index) {
                    BeautyAdjustLayout.forceResetStatus(BeautyAdjustLayout.this, false);
                    BeautyAdjustLayout.disableBeauty(BeautyAdjustLayout.this);
                }

            }

            public void onChangeStart(int index) {
            }
        });
    }

    /**
     * Restores full alpha on this layout and on the slider, undoing the 0.2 start alpha set in
     * setVisibility.
     */
    public void setShowAlpha() {
        this.setAlpha(1.0F);
        if (this.valueAdjustLayout != null) {
            this.valueAdjustLayout.setAlpha(1.0F);
        }

    }

    /**
     * Holds the views of one list item; the build loop fills dot, icon, nameView and itemView, and
     * nameView may be null.
     */
    public static final class BeautyItemHolder {
        public View dot;
        public ImageView icon;
        public TextView nameView;
        public View itemView;
        public int index;
    }
}
