/*
 * Holds one media clip and the effects attached to it, kept in four lists (filter, beauty, text,
 * adjust) and a single transition slot. addEffect, removeEffect, getEffects(Class) and
 * clearEffects(Class) all route by type to those same stores, and getEffects(time) selects the
 * effects active at a playback time. copy rebuilds the clip and attaches a fresh copy of every
 * effect to the new clip. Apart from mFilePath and mDuration, the clip keeps an original path and
 * duration, set by the int-type constructor, their setters and copy.
 */
package com.renvizo.core;

import AppLogger.Logger;

import java.util.LinkedList;
import java.util.List;

public class VeVideoClip extends MediaClip {
    protected List<FilterEffect> mFilterEffects = new LinkedList();
    protected List<BeautyCallback> mBeautyEffects = new LinkedList();
    protected List<TextEffect> mTextEffects = new LinkedList();
    protected List<AdjustEffect> mAdjustEffects = new LinkedList();
    protected TransitionEffect mTransitionEffect;
    protected boolean          mWithAudio;

    /**
     * Set only by the constructor taking an int type, the setters and copy; the constructors
     * taking maxLength leave them null and 0.
     */
    private String mOriginalPath;
    private long originalDuration;

    private String mThemeType;
    private String mThumbPath;

    /**
     * 0L is a long, so this resolves to the maxLength constructor, not the int-type one: the clip
     * gets type 1, max length 0, audio on, and no original path or duration.
     */
    public VeVideoClip(String path, long duration) {
        this(path, duration, 0L);
    }

    /**
     * Records path and duration both as the live values and as the originals.
     */
    public VeVideoClip(String path, long duration, int type) {
        this.mWithAudio = true;
        this.mType = type;
        this.mFilePath = path;
        this.mDuration = duration;
        this.mRealPath = path;
        this.mOriginalPath = path;
        this.originalDuration = duration;
    }

    @Override
    public void addEffect(Effect effect) {
        // The effect must already name this clip, otherwise this throws. Types are tested in this
        // order and the first match wins; a transition replaces any earlier one, and an effect of
        // none of these types is ignored.
        if (effect.clip != this) {
            throw new RuntimeException("VeClip not this!!");
        } else if (effect instanceof BeautyCallback) {
            this.mBeautyEffects.add((BeautyCallback) effect);
        } else if (effect instanceof FilterEffect) {
            this.mFilterEffects.add((FilterEffect) effect);
        } else if (effect instanceof TextEffect) {
            this.mTextEffects.add((TextEffect) effect);
        } else if (effect instanceof AdjustEffect) {
            this.mAdjustEffects.add((AdjustEffect) effect);
        } else if (effect instanceof TransitionEffect) {
            this.mTransitionEffect = (TransitionEffect) effect;
        }
    }

    public void clearEffects() {
        clearEffects(FilterEffect.class);
        clearEffects(BeautyCallback.class);
        clearEffects(TextEffect.class);
        clearEffects(AdjustEffect.class);
        clearEffects(TransitionEffect.class);
    }

    public boolean hasBeautyEffect() {
        return this.mBeautyEffects.size() > 0;
    }

    public boolean isPicture() {
        // The check is case-sensitive, so a path ending in ".JPG" counts as not a picture.
        return this.mFilePath.endsWith(".jpg") || this.mFilePath.endsWith(".png");
    }

    @Override
    public void removeEffect(Effect effect) {
        // There is no clip check here; the lists remove the first equal element, while any
        // TransitionEffect clears the slot even if it is not the one held.
        if (effect instanceof BeautyCallback) {
            this.mBeautyEffects.remove(effect);
        } else if (effect instanceof FilterEffect) {
            this.mFilterEffects.remove(effect);
        } else if (effect instanceof TextEffect) {
            this.mTextEffects.remove(effect);
        } else if (effect instanceof AdjustEffect) {
            this.mAdjustEffects.remove(effect);
        } else if (effect instanceof TransitionEffect) {
            this.mTransitionEffect = null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "{mDuration=" + this.mDuration + ", inPoint=" + this.mInPoint + ", outPoint=" + this.mOutPoint + ", mFilterEffects=" + this.mFilterEffects + ", mBeautyEffects=" + this.mBeautyEffects + ", mTextEffects=" + this.mTextEffects + ", mAdjustEffects=" + this.mAdjustEffects + ", mTransitionEffect=" + this.mTransitionEffect + '}';
    }

    @Override
    public VeVideoClip copy() {
        // The two-argument constructor sets type 1 and leaves the originals unset; MediaClip.copy
        // then receives the new clip, and the fields assigned at the end restore the originals,
        // theme, thumbnail and audio flag.
        VeVideoClip videoClip = new VeVideoClip(this.mFilePath, this.mDuration);
        super.copy(videoClip);
        for (FilterEffect effect : this.mFilterEffects) {
            // Filter and beauty effects are duplicated through createEffect, while text and adjust
            // effects are built fresh and filled by copyTo; each copy is attached over the source
            // effect's own in and out points.
            Effect effectCopy = effect.createEffect();
            effectCopy.attachTo(videoClip, effect.getInPoint(), effect.getOutPoint());
            ((List) videoClip.mFilterEffects).add(effectCopy);
        }
        for (BeautyCallback beautyEffect : this.mBeautyEffects) {
            Effect beautyCopy = beautyEffect.createEffect();
            beautyCopy.attachTo(videoClip, beautyEffect.getInPoint(), beautyEffect.getOutPoint());
            ((List) videoClip.mBeautyEffects).add(beautyCopy);
        }
        for (TextEffect sourceText : this.mTextEffects) {
            Effect textEffect = new TextEffect();
            sourceText.copyTo(textEffect);
            textEffect.attachTo(videoClip, sourceText.getInPoint(), sourceText.getOutPoint());
            ((List) videoClip.mTextEffects).add(textEffect);
        }
        for (AdjustEffect adjustEffect : this.mAdjustEffects) {
            AdjustEffect adjustCopy = new AdjustEffect();
            adjustEffect.copyTo(adjustCopy);
            adjustCopy.value = adjustEffect.value;
            adjustCopy.attachTo(videoClip, adjustEffect.getInPoint(), adjustEffect.getOutPoint());
            videoClip.mAdjustEffects.add(adjustCopy);
        }
        if (this.mTransitionEffect != null) {
            TransitionEffect transitionEffect = new TransitionEffect();
            this.mTransitionEffect.copyTo(transitionEffect);
            videoClip.mTransitionEffect = transitionEffect;
            // The transition copy spans the new clip's in and out points, not the source
            // transition's own range.
            transitionEffect.attachTo(videoClip, videoClip.getInPoint(), videoClip.getOutPoint());
        }
        videoClip.mWithAudio = this.mWithAudio;
        videoClip.originalDuration = this.originalDuration;
        videoClip.mOriginalPath = this.mOriginalPath;
        videoClip.mThemeType = this.mThemeType;
        videoClip.mThumbPath = this.mThumbPath;
        return videoClip;
    }

    /**
     * Classes are compared with ==, so passing a subclass of FilterEffect returns an empty list;
     * the result is a new list, so changing it leaves the clip's own lists untouched.
     */
    public <T extends Effect> List<T> getEffects(Class<T> cls) {
        LinkedList linkedList = new LinkedList();
        if (cls == FilterEffect.class) {
            linkedList.addAll(this.mFilterEffects);
        } else if (cls == BeautyCallback.class) {
            linkedList.addAll(this.mBeautyEffects);
        } else if (cls == TextEffect.class) {
            linkedList.addAll(this.mTextEffects);
        } else if (cls == AdjustEffect.class) {
            linkedList.addAll(this.mAdjustEffects);
        } else if (cls == TransitionEffect.class && this.mTransitionEffect != null) {
            linkedList.add(this.mTransitionEffect);
        }
        return linkedList;
    }

    /**
     * Uses the same exact-class match as getEffects(Class); any other class clears nothing.
     */
    public <T extends Effect> void clearEffects(Class<T> cls) {
        if (cls == FilterEffect.class) {
            this.mFilterEffects.clear();
        } else if (cls == BeautyCallback.class) {
            this.mBeautyEffects.clear();
        } else if (cls == TextEffect.class) {
            this.mTextEffects.clear();
        } else if (cls == AdjustEffect.class) {
            this.mAdjustEffects.clear();
        } else if (cls == TransitionEffect.class) {
            this.mTransitionEffect = null;

        }
    }

    public VeVideoClip(String path, long duration, long maxLength) {
        this(path, duration, maxLength, true);
    }

    /**
     * Type is fixed at 1 here, and the original path and duration stay unset.
     */
    public VeVideoClip(String path, long duration, long maxLength, boolean hasAudio) {
        this.mType = 1;
        this.mFilePath = path;
        this.mRealPath = path;
        this.mDuration = duration;
        this.mMaxLength = maxLength;
        this.mWithAudio = hasAudio;
    }

    /**
     * Leaves out the transition; the order is filter, beauty, text, then adjust.
     */
    public List<Effect> getEffects() {
        LinkedList linkedList = new LinkedList();
        linkedList.addAll(this.mFilterEffects);
        linkedList.addAll(this.mBeautyEffects);
        linkedList.addAll(this.mTextEffects);
        linkedList.addAll(this.mAdjustEffects);
        return linkedList;
    }

    public List<Effect> getEffects(long time) {
        LinkedList linkedList = new LinkedList();
        for (FilterEffect filterEffect : this.mFilterEffects) {
            // Windows are half-open: an effect from 0 to 1000000 matches time 999999 but not
            // 1000000.
            if (time >= filterEffect.getInPoint() && time < filterEffect.getOutPoint()) {
                linkedList.add(filterEffect);
            }
        }
        for (BeautyCallback beautyEffect : this.mBeautyEffects) {
            if (time >= beautyEffect.getInPoint() && time < beautyEffect.getOutPoint()) {
                linkedList.add(beautyEffect);
            }
        }
        // Each call logs the queried time before the text pass.
        Logger.logTime("getEffectsTime", time);
        // text effects are matched with their window shifted back by 33000
        for (TextEffect textEffect : this.mTextEffects) {
            // With in 100000 and out 200000, times 67000 through 166999 match.
            if (time >= textEffect.getInPoint() - 33000 && time < textEffect.getOutPoint() - 33000) {
                linkedList.add(textEffect);
            }
        }
        for (AdjustEffect adjustEffect : this.mAdjustEffects) {
            if (time >= adjustEffect.getInPoint() && time < adjustEffect.getOutPoint()) {
                linkedList.add(adjustEffect);
            }
        }
        return linkedList;
    }

    public long getOriginalDuration() {
        return this.originalDuration;
    }

    public String getOriginalPath() {
        return this.mOriginalPath;
    }

    public String getThemeType() {
        return this.mThemeType;
    }

    public String getThumbPath() {
        return this.mThumbPath;
    }

    public TransitionEffect getTransitionEffect() {
        return this.mTransitionEffect;
    }

    public boolean hasTransition() {
        return this.mTransitionEffect != null;
    }

    public boolean isWithAudio() {
        return this.mWithAudio;
    }

    /**
     * Has the same effect as clearEffects(TransitionEffect.class).
     */
    public void removeTransition() {
        this.mTransitionEffect = null;
    }

    public void setOriginalDuration(long duration) {
        this.originalDuration = duration;
    }

    public void setOriginalPath(String originalPath) {
        this.mOriginalPath = originalPath;
    }

    public void setThemeType(String themeType) {
        this.mThemeType = themeType;
    }

    public void setThumbPath(String thumbPath) {
        this.mThumbPath = thumbPath;
    }
}
