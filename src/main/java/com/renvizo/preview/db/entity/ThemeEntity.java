/*
 * Room entity for a theme or sub-filter. It stores display, ordering, trial-count and
 * fit-selection state, and it reads camera settings from an in-memory CameraConfigEntity. The
 * selected fits in mSelectFitList override mDefaultFitList; getSelectFitListMask falls back to
 * copies of the defaults, updateSelect seeds a selection from them, and isSelectDefault compares
 * the two and caches the answer in mDefaultStatus. The sub-theme list is in memory only and must
 * be set before sub-filter switching, while the current index is persisted. Several methods save
 * the row synchronously through the fitting DAO, and costTryOnce saves on AsyncExecutor instead.
 */
package com.renvizo.preview.db.entity;

import AppLogger.Logger2;
import AppLogger.LogUtils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.renvizo.common.utils.SkinUtils;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.preview.bean.IdsBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.utils.PathUtils;
import com.renvizo.preview.utils.AsyncExecutor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import resourcedao.FittingCustomParamsDao;

/**
 * 一级滤镜（主题）或者二级滤镜
 */
@Entity(tableName = ThemeEntity.TABLE_NAME)
public class ThemeEntity extends BaseResEntity {
    private static final String TAG = "ThemeEntity";
    public static final String TABLE_NAME = "EffectEntity";

    /**
     * Upper bound applied by getExpectPictureIntSizeForImport. A config size of 4000 becomes 1440,
     * while 1000 stays 1000.
     */
    public static final int IMPORT_MAX_SIZE = 1440;

    // region constants
    public static final String ORIGIN_CAMERA_KEY = "theme_Origin";
    public static final String OLD_ORIGIN_CAMERA_ID = "-1";
    /**不生效效果（id占位符）*/
    private static final String KEY_NO_FIT = "-1";

    /**视频模式掩码*/
    public static final int VIDEO_MASK = 2;
    /**图片模式掩码*/
    public static final int PICTURE_MASK = 1;

    /**默认支持全部拍摄类型*/
    public static final int SHOOT_TYPE_DEFAULT = 3;

    public static final int RESOURCE_TYPE_VIDEO_TRANSITION = 10;

    /**每天的试用次数*/
    public static final int ONE_DAY_TRY_COUNT = 5;
    /**一天的毫秒数*/
    public static final int ONE_DAY_MILLS = 24*60*60*1000;

    /**普通滤镜*/
    public static final int THEME_TYPE_NORMAL = 0;
    /**KAPI LOG专属滤镜的KLOG能力*/
    public static final int THEME_TYPE_KAPI_LOG = 1;

    /**常用*/
    public static final int FREQUENT_USE_FAVORITE = 0;
    /**非常用*/
    public static final int FREQUENT_USE_NOT_FAVORITE = 1;
    /**没有初始化过*/
    public static final int FREQUENT_USE_UNINITIALIZED = -1;

    /**
     * In trySetFrequentUse, a goodRate equal to this value marks the theme not favorite, and any
     * other value marks it favorite.
     */
    public static final int GOOD_RATE_LEVEL = 2;
    //endregion constants

    //region 每次都保存的数据

    /**边框key列表*/
    @ColumnInfo(name = "borderKeyList")
    public String mBorderKeyList;

    /**客户端排序位置*/
    @ColumnInfo(name = "clientPos")
    public int mClientPos = -1;

    /***默认类型列表(匹配类型)*/
    @ColumnInfo(name = "defaultFitList")
    private List<IdsBean> mDefaultFitList;
    /**关闭面板提示*/
    @ColumnInfo(name = "closePanelTips")
    private String mClosePanelTips;
    /**是否为默认参数：-1未计算，0默认，1已修改*/
    @ColumnInfo(name = "defaultStatus")
    private int mDefaultStatus = -1;
    /**自定义的时间戳时间*/
    @ColumnInfo(name = "timeMarkMills")
    private long mCustomTimeMarkMills = -1;
    /**时间戳模式*/
    @ColumnInfo(name = "timeMarkMode")
    private int mTimeMarkMode = 1;
    /**支持的拍摄类型*/
    @ColumnInfo(name = "supportShootType")
    private int mSupportShootType = SHOOT_TYPE_DEFAULT;

    @NonNull
    @Ignore
    private CameraConfigEntity mCameraConfigEntity = new CameraConfigEntity();

    /**是否含组合效果*/
    @ColumnInfo(name = "hasMixEffect")
    private int mHasMixEffect = 1;

    /**剩余试用次数*/
    @ColumnInfo(name = "remainTryCount")
    protected int mRemainTryCount = -1;
    /**try状态*/
    @ColumnInfo(name = "tryStatus")
    protected int mTryStatus = 0;
    /**上次更新试用次数的时间*/
    @ColumnInfo(name = "lastUpdateTryCountTime")
    protected long mLastUpdateTryCountTime = 0;

    /***标签id*/
    @ColumnInfo(name = "tagId")
    public int mTagId;
    /***标签名字*/
    @ColumnInfo(name = "tagName")
    public String mTagName;
    /***标签先后顺序*/
    @ColumnInfo(name = "tagWeight")
    public int mTagWeight;
    /***标签key*/
    @ColumnInfo(name = "tagKey")
    public String mTagKey;

    /**是否频繁使用。
     * 含 {@link ThemeEntity#FREQUENT_USE_UNINITIALIZED}、{@link ThemeEntity#FREQUENT_USE_FAVORITE}、
     * {@link ThemeEntity#FREQUENT_USE_NOT_FAVORITE}
     */
    @ColumnInfo(name = "frequentUse")
    protected int mFrequentUse = FREQUENT_USE_UNINITIALIZED;

    /**非持久化*/
    @Ignore
    public String mParentRedDotUrl;

    /**详情链接*/
    @ColumnInfo(name = "detailUrl")
    public String mDetailUrl;
    /***H5内容*/
    @ColumnInfo(name = "h5Content")
    protected String mH5Content;
    /**非持久化，子主题列表*/
    @Ignore
    private List<ThemeEntity> mSubThemeList;

    /***排序位置*/
    @ColumnInfo(name = "position")
    public int mPosition;

    /**服务端排序位置 */
    @ColumnInfo(name = "serverPosition")
    public int mServerPosition = -1;

    /**
     * 资源类型
     */
    @ColumnInfo(name = "resourceType")
    private int mResourceType;
    @ColumnInfo(name = "switchIcon")
    private String mSwitchIcon;
    /**子滤镜*/
    @ColumnInfo(name = "subFilters")
    private List<IdsBean> mSubFilterList;
    /**子滤镜的索引*/
    @ColumnInfo(name = "subFilterIndex")
    private int mCurrSubFilterIndex = 0;
    /**父级key*/
    @ColumnInfo(name = "parentKey")
    private String mParentKey;
    /**头图地址*/
    @ColumnInfo(name = "headPic")
    private String mHeadPictureUrl;
    /**当前选中的适配列表*/
    @ColumnInfo(name = "selectFitList")
    private List<IdsBean> mSelectFitList;
    /**
     * 主题类型
     * v: @see {@link ThemeEntity#THEME_TYPE_KAPI_LOG}
     */
    @ColumnInfo(name = "themeType")
    public int themeType = THEME_TYPE_NORMAL;

    /**最后进入样片时间*/
    @ColumnInfo(name = "lastEnterSampleTime")
    private long mLastEnterSampleTime;
    //endregion 每次都保存的数据

    //region method

    /**重置参数*/
    public void resetParam() {
        // Status 0 makes isSelectDefault() return true without comparing lists. The stored
        // selection itself is not cleared here.
        mDefaultStatus = 0;
        mTimeMarkMode = 1;
    }

    public void changeParam() {
        // Status 1 makes isSelectDefault() return false until resetParam or setDefaultStatus(-1)
        // runs.
        mDefaultStatus = 1;
    }
    /**
     * Returns true for every mode, so each mode-taking variant below returns from its first
     * branch.
     */
    public boolean useOrigin(int mode) {
        return true;
    }

    public List<Integer> getRatioIntList() {
        return mCameraConfigEntity.getRatioIntList();
    }

    public List<Integer> getRatioIntList4Import() {
        return mCameraConfigEntity.getRatioIntList4Import();
    }

    /**
     * Returns the current sub-theme's key, or this theme's own key when there are no sub-themes.
     */
    public String getCurrFilterKey() {
        BaseResEntity curr = getCurrSubFilter();
        return curr == null ? null : curr.getKey();
    }


    /**
     * 子阶滤镜切换
     * @return path
     */
    public String switchSubFilter() {
        // Without sub-themes there is nothing to switch, and the index is left unchanged.
        if (AppUtils.isEmpty(mSubThemeList)) {
            return null;
        }
        // Round robin: with 3 sub-themes, index 2 becomes 3 and wraps to 0. The save persists the
        // new index in subFilterIndex on the calling thread.
        mCurrSubFilterIndex++;
        if (mCurrSubFilterIndex >= mSubThemeList.size()) {
            mCurrSubFilterIndex = 0;
        }
        ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().save(this);
        return mSubThemeList.get(mCurrSubFilterIndex).mInstallPath;
    }

    public List<String> getSubFilterKeyList() {
        List<String> result = new ArrayList<>();
        // Reads the persisted IdsBean references, not the in-memory mSubThemeList, and returns
        // their resource keys in the same order.
        for (IdsBean ids : mSubFilterList) {
            result.add(ids.getResKey());
        }
        return result;
    }

    public ThemeEntity getCurrSubFilter() {
        if (mSubThemeList != null) {
            LogUtils.debug(TAG, "getCurrSubFilter " + mSubThemeList.size() + ",mCurrSubFilterIndex = " + mCurrSubFilterIndex, null);
        }
        // A theme with no sub-themes acts as its own current filter.
        if (AppUtils.isEmpty(mSubThemeList)) {
            return this;
        }
        // A persisted index can exceed a shorter list that was reloaded later, for example index 4
        // with 2 entries. In that case the index is reset to 0 and saved right away.
        if (mCurrSubFilterIndex >= mSubThemeList.size()) {
            mCurrSubFilterIndex = 0;
            ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().save(this);
        }
        return mSubThemeList.get(mCurrSubFilterIndex);
    }

    public boolean isTryFilter(){
        // A trial filter is a level-1 resource, the same test as needVip, whose try status is
        // still 0.
        return mResLevel == 1 && mTryStatus == 0;
    }

    public int getTryCount(int mode) {
        // Refreshes first, so a new or expired allowance is reported as ONE_DAY_TRY_COUNT.
        tryUpdateTryCount(mode);

        return mRemainTryCount;
    }

    private void tryUpdateTryCount(int mode) {
        // A positive mode is the refresh period in days; otherwise the period is 100000 days.
        // oneDay is a long, so oneDay * ONE_DAY_MILLS is computed in long arithmetic.
        long oneDay = mode > 0 ? mode : 100000L;
        //第一次 ||  过期
        if (mRemainTryCount == -1 || System.currentTimeMillis() - mLastUpdateTryCountTime > oneDay * ONE_DAY_MILLS) {
            mRemainTryCount = ONE_DAY_TRY_COUNT;
            //更新上次更新try count的时间
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            mLastUpdateTryCountTime = calendar.getTime().getTime();
        }
    }

    public void costTryOnce(int mode) {
        // This check runs before tryUpdateTryCount, so a count of zero is refilled only through
        // getTryCount.
        if (mRemainTryCount == 0) {
            //不允许试用
            LogUtils.error(TAG, "costTryOnce no try count");
            return;
        }
        tryUpdateTryCount(mode);
        // The decrement takes effect in memory at once. The value is copied into the final b so
        // the inner Runnable can capture it.
        final int b = --mRemainTryCount;
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The background task loads the stored row by id and changes only the count and
                // its time. The row's other columns stay as stored and are not overwritten by this
                // object's in-memory state.
                FittingCustomParamsDao dao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao();
                ThemeEntity themeEntity = dao.getById(getId());
                themeEntity.mRemainTryCount = b;
                themeEntity.mLastUpdateTryCountTime = mLastUpdateTryCountTime;
                dao.update(themeEntity);
            }
        });
    }

    /**
     * mSupportShootType acts as a bitmask, with PICTURE_MASK 1, VIDEO_MASK 2 and 3 for both.
     * Values of 3 or more support every mode; otherwise isPro requires exactly 1 and false
     * requires exactly 2.
     */
    public boolean supportMode(boolean isPro) {
        if (supportAllType()) {
            return true;
        }
        return isPro ? mSupportShootType == 1
                : mSupportShootType == 2;
    }

    public boolean supportAllType() {
        return mSupportShootType >= SHOOT_TYPE_DEFAULT;
    }

    public boolean isSubTheme() {
        // Resource type 3 marks a sub-theme and type 2 a compose theme. getRenderPath depends on
        // the compose check.
        return mResourceType == 3;
    }

    /**是否是合成（定制）主题*/
    public boolean isComposeTheme() {
        return mResourceType == 2;
    }

    public boolean isNewOrigin() {
        return ORIGIN_CAMERA_KEY.equals(key);
    }

    public String getPreprocess() {
        return mCameraConfigEntity.getPreProcess();
    }

    public boolean isPicture2VideoMode() {
        // True only when the camera config's convert mode is exactly "img2vid".
        return "img2vid".equals(mCameraConfigEntity.getConvertMode());
    }

    public String getShootEffectPath() {
        return mCameraConfigEntity.getShootEffectPath();
    }

    public String getConvertMode() {
        return mCameraConfigEntity.getConvertMode();
    }

    public String getShootEffectType() {
        return mCameraConfigEntity.getShootEffectType();
    }
    public String getThumbnailEffectPath() {
        return mCameraConfigEntity.getThumbnailEffectPath();
    }

    public List<String> getShootList() {
        return mCameraConfigEntity.getShootList();
    }

    public int getExpectPictureIntSize() {
        return mCameraConfigEntity.getExpectPictureIntSize();
    }

    public int getExpectPictureIntSizeForImport() {
        // Caps the config's expected size at IMPORT_MAX_SIZE.
        return Math.min(mCameraConfigEntity.getExpectPictureIntSize(), IMPORT_MAX_SIZE);
    }

    /**是否是频繁使用*/
    public boolean isFrequentUse() {
        return mFrequentUse == FREQUENT_USE_FAVORITE;
    }

    public void setFrequentUse() {
        mFrequentUse = FREQUENT_USE_FAVORITE;
    }

    public void trySetFrequentUse(int goodRate, boolean lastSave) {
        // Only the first call decides; any later call returns unchanged. For example, goodRate 2
        // sets not-favorite and goodRate 0 sets favorite. The lastSave argument is not read.
        if (mFrequentUse != FREQUENT_USE_UNINITIALIZED) {
            //已经设置过
            return;
        }
        if (GOOD_RATE_LEVEL == goodRate) {
            mFrequentUse = FREQUENT_USE_NOT_FAVORITE;
        } else {
            mFrequentUse = FREQUENT_USE_FAVORITE;
        }
    }

    /**红点在线期间且未点击过、未进入过样片页时显示*/
    public boolean isEnableRedDotForSamplePage() {
        // The dot shows inside the half-open window [online, end) only if neither a click nor a
        // sample-page visit happened after the window opened. With online 1000, end 2000, now
        // 1500, lastClick 900 and lastEnterSample 0, the result is true.
        long now = System.currentTimeMillis();
        return mShowRedDot == 1 && now >= mRedDotOnlineTime && now < mRedDotOnlineEndTime
                && mLastClickTime <= mRedDotOnlineTime && mLastEnterSampleTime <= mRedDotOnlineTime;
    }

    public boolean isEnableRedDotForAllFilterPage() {
        long now = System.currentTimeMillis();
        // Repeats the sample-page conditions and also requires isEnableRedDotForSamplePage, so it
        // is true exactly when the sample-page dot is.
        return mShowRedDot == 1 && now >= mRedDotOnlineTime && now < mRedDotOnlineEndTime
                && mLastClickTime <= mRedDotOnlineTime && isEnableRedDotForSamplePage();
    }

    @Override
    public String toString() {
        // Includes only inherited identity, red-dot and activity fields, not the selection or
        // trial state.
        final StringBuilder sb = new StringBuilder("ThemeEntity{");
        sb.append("id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", iconUrl='").append(iconUrl).append('\'');
        sb.append(", md5='").append(md5).append('\'');
        sb.append(", mShowRedDot='").append(mShowRedDot).append('\'');
        sb.append(", mOnlineTime='").append(mRedDotOnlineTime).append('\'');
        sb.append(", mRedDotOnlineEndTime='").append(mRedDotOnlineEndTime).append('\'');
        sb.append(", mActiveEndTime='").append(mActiveEndTime).append('\'');
        sb.append(", mActiveStartTime='").append(mActiveStartTime).append('\'');
        sb.append(", mTagIconUrl='").append(mTagIconUrl).append('\'');
        sb.append(", key='").append(key).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public void updatePositionForFavorite(int tag, boolean hasFavorite,
            int size) {
        // Position changes only when the film skin is enabled.
        if (!SkinUtils.isFilmSkinEnabled()) {
            return;
        }
        // Tag 1 pins the theme to position 0. Tag 0 with favorites uses size - 1, but 0 and -1 map
        // to -2. So size 5 gives 4, and sizes 1 and 0 give -2. Any other tag, or tag 0 without
        // favorites, leaves the position unchanged.
        if (tag == 1) {
            mPosition = 0;
        } else if (tag == 0) {
            if (hasFavorite) {
                int pos = size - 1;
                if (pos == 0 || pos == -1) {
                    pos = -2;
                }
                mPosition = pos;
            }
        }
    }

    /**更新选中的适配项*/
    public void updateSelect(String targetType, BorderEntity nextBorder, boolean immediately) {
        // An empty type id is ignored and nothing changes.
        if (TextUtils.isEmpty(targetType)) {
            LogUtils.warn(TAG, "updateSelect fitTypeId null", null);
            return;
        }
        LogUtils.debug(TAG, "updateSelect mSelectFitList = " + mSelectFitList, null);
        // The first edit seeds the selection from copies of the defaults, so later edits never
        // change mDefaultFitList. The target type is skipped here because it is added or updated
        // below.
        if (mSelectFitList == null) {
            mSelectFitList = new ArrayList<>();
            if (!AppUtils.isEmpty(mDefaultFitList)) {
                for (IdsBean ids : mDefaultFitList) {
                    if (targetType.equals(ids.getTypeId())) {
                        continue;
                    }
                    mSelectFitList.add(ids.copy());
                }
            }
        }

        IdsBean target = null;
        // Only the first entry with the target type is updated in place; if none exists, a new
        // bean is appended. nextBorder must not be null because it is dereferenced below.
        for (IdsBean ids : mSelectFitList) {
            if (targetType.equals(ids.getTypeId())) {
                target = ids;
                break;
            }
        }
        LogUtils.debug(TAG, "updateSelect getKey = " + nextBorder.getKey() + ",target = " + target, null);
        if (target == null) {
            target = new IdsBean();
            target.setTypeId(targetType);
            mSelectFitList.add(target);
        }
        target.setResId(nextBorder.getId());
        target.setResKey(nextBorder.getKey());

        // When immediately is false, the caller must persist the change.
        if (immediately) {
            ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().save(this);
        }
    }

    public String selectId2Str() {
        // Returns "none" for an empty selection, a single key as-is, or the keys sorted by type id
        // and joined with commas. For example, types b→k2 and a→k1 give "k1,k2". The sort runs on
        // the list getSelectFitListMask returns, which can be mSelectFitList itself, so the stored
        // order may change.
        List<IdsBean> list = getSelectFitListMask();
        if (AppUtils.isEmpty(list)) {
            return "none";
        } else {
            if (list.size() == 1) {
                return list.get(0).getResKey();
            } else {
                Collections.sort(list, new TypeIdComparator());
                StringBuilder sb = new StringBuilder();
                boolean isFirst = true;
                for (IdsBean ids : list) {
                    if (!isFirst) {
                        sb.append(",");
                    }
                    isFirst = false;
                    sb.append(ids.getResKey());
                }
                return sb.toString();
            }
        }
    }

    //endregion method

    public Set<String> calculateSelectTypeSetId(int mode) {
        // Can return null when the no-argument version does.
        Set<String> ids = calculateSelectTypeSetId();
        if (useOrigin(mode)) {
            return ids;
        }
        //去掉边框类型
        ids.removeIf(getSetPredicateFilter());

        return ids;
    }

    /**选中项中实际生效的类型id集合*/
    public Set<String> calculateSelectTypeSetId() {
        // Returns null when there is neither a selection nor a default list. Entries whose
        // resource key ends with KEY_NO_FIT are left out, so the set holds only type ids whose
        // effect is active.
        List<IdsBean> selectFitListMask = getSelectFitListMask();
        if (selectFitListMask == null) {
            return null;
        }
        Set<String> typeIds = new HashSet<>();
        for (IdsBean ids : selectFitListMask) {
            if (isNoFitKey(ids.getResKey())) {
                continue;
            }
            typeIds.add(ids.getTypeId());
        }
        return typeIds;
    }

    private void removeOutBorderType(Collection<IdsBean> listData){
        // Removes border-type beans from the given collection in place, so callers pass copies.
        listData.removeIf(getListPredicateFilter());
    }
    /**
     * Two empty or null lists count as equal. Otherwise the sizes must match, and every type id
     * present in both lists must have the same resource id; nulls and types present in only one
     * list are ignored. For example, select {A:1,B:2} and default {A:1,C:3} compare as the same.
     */
    private boolean isSame(List<IdsBean> selectFitList, List<IdsBean> defaultFitList) {
        if (AppUtils.isEmpty(defaultFitList)) {
            return AppUtils.isEmpty(selectFitList);
        }
        int selectCount = selectFitList.size();
        int dateCount = defaultFitList.size();
        if(selectCount != dateCount) {
            return false;
        }
        Map<String, String> mapIdsBean= new HashMap<>();//key:TypeId, id:ResId
        for(IdsBean item: selectFitList){
            if(item==null){
                continue;
            }
            String typeId=item.getTypeId();
            if(typeId==null){
                continue;
            }
            mapIdsBean.put(typeId, item.getResId());
        }
        for(IdsBean item: defaultFitList){
            if(item==null){
                continue;
            }
            String typeId=item.getTypeId();
            if(typeId==null){
                continue;
            }
            String selectId = mapIdsBean.get(typeId);
            if(selectId==null){
                continue;
            }
            if(!selectId.equals(item.getResId())) {
                return false;
            }
        }
        return true;
    }
    /**是否选中默认适配项*/
    public boolean isSelectDefault(int mode) {
        if (useOrigin(mode)) {
            return isSelectDefault();
        }
        // The copies keep the border stripping from touching the stored lists.
        List<IdsBean> selectMask = new ArrayList<>(getSelectFitListMask());
        List<IdsBean> defMask = new ArrayList<>(mDefaultFitList);
        removeOutBorderType(selectMask);
        removeOutBorderType(defMask);
        boolean result = isSame(selectMask, defMask);
        Logger2.logBoolean("isSelectDefault takeMode = ", result, TAG, null);
        return result;
    }

    public boolean isSelectDefault() {
        // -1 means not yet computed. A computed result is cached as 0 or 1 and saved synchronously
        // on the calling thread.
        if (mDefaultStatus != -1) {
            return mDefaultStatus == 0;
        }
        List<IdsBean> selectFitListMask = getSelectFitListMask();
        boolean result=isSame(selectFitListMask, mDefaultFitList);
        mDefaultStatus = result? 0 : 1;
        ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().save(this);
        return result;
    }

    public List<IdsBean> getDefaultFitList(int mode) {
        // Returns a new empty list, never null, when there are no defaults.
        if (AppUtils.isEmpty(mDefaultFitList)) {
            return new ArrayList<>();
        }
        if (useOrigin(mode)) {
            return mDefaultFitList;
        }
        List<IdsBean> defaultFitList = new ArrayList<>();
        removeOutBorderType(defaultFitList);
        return defaultFitList;
    }

    public List<IdsBean> getSelectFitListMask(int mode) {
        // The mode argument is ignored.
        return getSelectFitListMask();
    }
    /**选中列表为空时返回默认列表的副本*/
    public List<IdsBean> getSelectFitListMask() {
        // An empty selection yields fresh copies of the defaults, or null if the defaults are
        // null. A non-empty selection returns the stored list itself, so a caller that changes it
        // changes the entity.
        if (AppUtils.isEmpty(mSelectFitList)) {
            if (mDefaultFitList == null) {
                return null;
            }
            List<IdsBean> list = new ArrayList<>(mDefaultFitList.size());
            for (IdsBean t : mDefaultFitList) {
                list.add(t.copy());
            }
            return list;
        }
        LogUtils.debug(TAG, "getSelectFitList = " + mSelectFitList, null);

        return mSelectFitList;
    }


    public void setSelectFitListMask(List<IdsBean> selectFitList) {
        LogUtils.debug(TAG, "setSelectFitList key = " + getKey() + ", selectFitList = " + selectFitList, null);
        // An empty input clears the selection to null, so readers fall back to the defaults.
        if (AppUtils.isEmpty(selectFitList)) {
            mSelectFitList = null;
            return;
        }
        // Passing the stored list back returns early, which keeps clear() below from emptying the
        // very list being copied.
        if (mSelectFitList == selectFitList) {
            return;
        }
        if (mSelectFitList != null) {
            mSelectFitList.clear();
        } else {
            mSelectFitList = new ArrayList<>();
        }
        for (IdsBean t : selectFitList) {
            mSelectFitList.add(t.copy());
        }
    }
    /**
     * Checks whether a bean's type id is one of the two border type ids below.
     */
    public static boolean isBorderTypeBean(IdsBean ids) {
        return matchesBorderTypeBean(ids);
    }

    public static boolean isBorderTypeId(String typeId) {
        return matchesBorderTypeId(typeId);
    }

    private static final String TYPE_ID_XIANGZHI1 = "1802624104227524609";
    private static final String TYPE_ID_XIANGZHI2 = "1859904393030782977";
    private static boolean matchesBorderTypeId(final String typeId) {
        // Check against both patterns
        return TYPE_ID_XIANGZHI1.equals(typeId) ||
                TYPE_ID_XIANGZHI2.equals(typeId);
    }

    private static boolean matchesBorderTypeBean(final IdsBean ids) {
        // Check against both patterns
        return TYPE_ID_XIANGZHI1.equals(ids.getTypeId()) ||
                TYPE_ID_XIANGZHI2.equals(ids.getTypeId());
    }

    /**
     * 创建过滤边框类型IdsBean的断言
     */
    private Predicate<IdsBean> getListPredicateFilter() {
        // Predicate form of the border-type test, used by removeIf in removeOutBorderType.
        return new Predicate<IdsBean>() {
            @Override
            public boolean test(IdsBean idsBean) {
                return matchesBorderTypeBean(idsBean);
            }
        };
    }

    /**
     * 创建过滤边框类型id的断言
     */
    private Predicate<String> getSetPredicateFilter(){
        // String version of the border-type predicate, used to strip border ids from the type-id
        // set.
        return new Predicate<String>() {
            @Override
            public boolean test(String typeId) {
                return matchesBorderTypeId(typeId);
            }
        };
    }

    public boolean isSaveBorderOpen() {
        // Returns true unconditionally.
        return true;
    }

    public static ThemeEntity createDefaultTheme() {
        // Builds an in-memory theme with key "default", download status 2 and the install path
        // from PathUtils. It is not saved here.
        ThemeEntity info = new ThemeEntity();
        info.setKey("default");
        info.setDownloadStatus(2);
        info.setInstallPath(PathUtils.getDefaultThemePath());
        info.setId("1869667694347530241");
        return info;
    }
    public static boolean isNoFitKey(String key) {
        // A null key is not a no-fit key. Any key that ends with KEY_NO_FIT counts, not only an
        // exact match.
        return key != null && key.endsWith(KEY_NO_FIT);
    }

    public ThemeEntity copy() {
        // Inherited fields are copied by copy(info), and both fit lists are deep-copied, while the
        // camera config is shared. Sub-theme data, the sub-filter index, parent key, resource
        // type, shoot type, theme type, frequent-use flag, H5 content, border keys and
        // sample-entry time keep their defaults on the copy.
        ThemeEntity info = new ThemeEntity();
        copy(info);

        info.mSelectFitList = copyIdsList(mSelectFitList);
        info.mPosition = mPosition;
        info.mDetailUrl = mDetailUrl;
        info.mClientPos = mClientPos;
        info.mDefaultFitList = copyIdsList(mDefaultFitList);
        info.mClosePanelTips = mClosePanelTips;

        info.mDefaultStatus = mDefaultStatus;
        info.mCustomTimeMarkMills = mCustomTimeMarkMills;
        info.mTimeMarkMode = mTimeMarkMode;
        info.mCameraConfigEntity = mCameraConfigEntity;
        info.mHasMixEffect = mHasMixEffect;
        info.mTryStatus = mTryStatus;
        info.mRemainTryCount = mRemainTryCount;
        info.mLastUpdateTryCountTime = mLastUpdateTryCountTime;
        info.mTagId = mTagId;
        info.mTagName = mTagName;
        info.mTagWeight = mTagWeight;
        info.mTagKey = mTagKey;
        info.mServerPosition = mServerPosition;
        return info;
    }

    public List<IdsBean> copyIdsList(List<IdsBean> selectFitList) {
        // A null list stays null, and each element is copied through IdsBean.copy.
        if (selectFitList == null) {
            return null;
        }
        List<IdsBean> result = new ArrayList<>();
        for (IdsBean it : selectFitList) {
            result.add(it.copy());
        }

        return result;
    }

    //get set methods below ---------------------------------------------
    public String getBorderKeyList() {
        return mBorderKeyList;
    }

    public CameraConfigEntity getCameraConfigEntity() {
        return mCameraConfigEntity;
    }

    public int getClientPos() {
        return mClientPos;
    }

    public String getClosePanelTips() {
        return mClosePanelTips;
    }

    public int getCurrSubFilterIndex() {
        return mCurrSubFilterIndex;
    }

    public long getCustomTimeMarkMills() {
        return mCustomTimeMarkMills;
    }

    public List<IdsBean> getDefaultFitList() {
        return mDefaultFitList;
    }

    public int getDefaultStatus() {
        return mDefaultStatus;
    }

    public String getEffectPath() {
        // Always returns this theme's own install path, unlike getRenderPath.
        return mInstallPath;
    }

    public int getFrequentUse() {
        return mFrequentUse;
    }

    public String getH5Content() {
        return mH5Content;
    }

    public int getHasMixEffect() {
        return mHasMixEffect;
    }

    public String getHeadPictureUrl() {
        return mHeadPictureUrl;
    }

    public long getLastEnterSampleTime() {
        return mLastEnterSampleTime;
    }

    public long getLastUpdateTryCountTime() {
        return mLastUpdateTryCountTime;
    }

    public String getParentKey() {
        return mParentKey;
    }

    public String getRenderPath() {
        // A compose theme renders the current sub-theme's path, or its own path when it has no
        // sub-themes.
        if (isComposeTheme()) {
            return getCurrSubFilter().mInstallPath;
        }
        return mInstallPath;
    }

    public int getRemainTryCount() {
        return mRemainTryCount;
    }

    public int getResourceType() {
        return mResourceType;
    }

    public List<IdsBean> getSelectFitList() {
        return mSelectFitList;
    }

    public List<IdsBean> getSubFilterList() {
        return mSubFilterList;
    }

    public List<ThemeEntity> getSubThemeList() {
        return mSubThemeList;
    }

    public int getSupportShootType() {
        return mSupportShootType;
    }

    public String getSwitchIcon() {
        return mSwitchIcon;
    }

    public int getThemeType() {
        return themeType;
    }

    public int getTimeMarkMode() {
        return mTimeMarkMode;
    }

    public int getTryStatus() {
        return mTryStatus;
    }

    public boolean hasInspiration() {
        // Any non-null H5 content counts, including an empty string.
        return mH5Content != null;
    }

    public boolean hasMixEffect() {
        // The field defaults to 1, so a theme has a mix effect unless the value is set otherwise.
        return mHasMixEffect == 1;
    }

    public boolean isKapiLog() {
        return themeType == THEME_TYPE_KAPI_LOG;
    }

    public boolean needRate2Unlock() {
        // Returns false unconditionally.
        return false;
    }

    public boolean needVip() {
        return mResLevel == 1;
    }

    public void setCameraConfigEntity(CameraConfigEntity mCameraConfigEntity) {
        // Null is ignored, so the field stays non-null.
        if (mCameraConfigEntity == null) {
            return;
        }
        this.mCameraConfigEntity = mCameraConfigEntity;
    }

    public void setClientPos(int mClientPos) {
        this.mClientPos = mClientPos;
    }

    public void setClosePanelTips(String mClosePanelTips) {
        this.mClosePanelTips = mClosePanelTips;
    }

    public void setCurrSubFilterIndex(int mCurrSubFilterIndex) {
        // No range check is done here; getCurrSubFilter resets an out-of-range index to 0.
        this.mCurrSubFilterIndex = mCurrSubFilterIndex;
    }

    public void setCustomTimeMarkMills(long mCustomTimeMarkMills) {
        this.mCustomTimeMarkMills = mCustomTimeMarkMills;
    }

    public void setDefaultFitList(List<IdsBean> mDefaultFitList) {
        // Stores the caller's list reference without copying it, unlike setSelectFitListMask.
        this.mDefaultFitList = mDefaultFitList;
    }

    public void setDefaultStatus(int mDefaultStatus) {
        this.mDefaultStatus = mDefaultStatus;
    }

    public void setFrequentUse(int mFrequentUse) {
        this.mFrequentUse = mFrequentUse;
    }

    public void setH5Content(String mH5Content) {
        this.mH5Content = mH5Content;
    }

    public void setHasMixEffect(int mHasMixEffect) {
        this.mHasMixEffect = mHasMixEffect;
    }

    public void setHeadPictureUrl(String mHeadPictureUrl) {
        this.mHeadPictureUrl = mHeadPictureUrl;
    }

    public void setLastEnterSampleTime(long mLastEnterSampleTime) {
        this.mLastEnterSampleTime = mLastEnterSampleTime;
    }

    public void setLastUpdateTryCountTime(long mLastUpdateTryCountTime) {
        this.mLastUpdateTryCountTime = mLastUpdateTryCountTime;
    }

    public void setParentKey(String mParentKey) {
        this.mParentKey = mParentKey;
    }

    public void setRemainTryCount(int mRemainTryCount) {
        this.mRemainTryCount = mRemainTryCount;
    }

    public void setResourceType(int mResourceType) {
        this.mResourceType = mResourceType;
    }

    public void setSelectFitList(List<IdsBean> mSelectFitList) {
        // Stores the reference directly, so the empty-to-null and copy rules of
        // setSelectFitListMask do not apply here.
        this.mSelectFitList = mSelectFitList;
    }

    public void setSubFilterList(List<IdsBean> mSubFilterList) {
        this.mSubFilterList = mSubFilterList;
    }

    public void setSubThemeList(List<ThemeEntity> mSubThemeList) {
        this.mSubThemeList = mSubThemeList;
    }

    public void setSupportShootType(int mSupportShootType) {
        this.mSupportShootType = mSupportShootType;
    }

    public void setSwitchIcon(String mSwitchIcon) {
        this.mSwitchIcon = mSwitchIcon;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public void setTimeMarkMode(int mTimeMarkMode) {
        this.mTimeMarkMode = mTimeMarkMode;
    }

    public void setTryStatus(int mTryStatus) {
        this.mTryStatus = mTryStatus;
    }
    //endregion
}
