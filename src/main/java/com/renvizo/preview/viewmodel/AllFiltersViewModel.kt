/*
 * Drives the all-filters screen: it reads filter themes from the local Room-style DAO, drops
 * unusable entries, sorts them, and publishes both a flat list and a tag-grouped list through
 * LiveData. The set of selected keys mirrors the database frequentUse flag, where 0 means
 * collected. Selecting or deselecting updates that set at once and writes the flag on an io
 * thread. refreshList pulls the server device list, merges it into the database through syncToDB,
 * then reloads like loadAllFilters. Redeem-code tips and single or batch code exchanges are
 * separate network calls whose outcomes land in paired result and error LiveData. Every
 * subscription goes into compositeDisposable and is dropped in onCleared.
 */
package com.renvizo.preview.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.renvizo.base.basebean.BatchExchangeFilterParamBean
import com.renvizo.base.basebean.BatchExchangeFilterResultBean
import com.renvizo.base.basebean.ExchangeFilterParamBean
import com.renvizo.base.basebean.ExchangeFilterResultBean
import com.renvizo.base.viewmodel.BaseViewModel
import com.renvizo.common.R
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.utils.CommonUtils
import com.renvizo.common.utils.DeviceIdUtils
import com.renvizo.common.utils.NetworkUtils
import com.renvizo.common.utils.SkinUtils
import com.renvizo.common.utils.SpUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.network.ErrorConsumer
import com.renvizo.network.NetworkHolder
import com.renvizo.network.bean.ConfigBean
import com.renvizo.network.bean.HttpResponse
import com.renvizo.network.service.ConfigService
import com.renvizo.preview.adapter.AllFilterListItem
import com.renvizo.preview.bean.IdsBean
import com.renvizo.preview.bean.ResConfigBean
import com.renvizo.preview.bean.ThemeDownloadBean
import com.renvizo.preview.db.ResourceDataBase
import com.renvizo.preview.db.entity.PreviousThemeEntity
import com.renvizo.preview.db.entity.ThemeEntity
import com.renvizo.preview.service.ThemeService
import com.renvizo.preview.utils.TagGroupHelper
import com.renvizo.preview.utils.ThemeOperationHelper
import com.sensetime.community.utils.MainThreadUtil
import com.sensetime.community.utils.NetworkChecker
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.HashMap
import logging.AppLogger
import resource.DeviceInfo
import resource.DeviceInfoComparator
import catalog.ResourceCatalog
import timestamp.TimestampManager

/**
 * 全部滤镜页面 ViewModel
 */
class AllFiltersViewModel : BaseViewModel() {
    companion object {
        private const val TAG = "AllFiltersViewModel"
    }

    // 内部使用的 ThemeService
    private val themeService: ThemeService by lazy {
        // Created on first access, so building the ViewModel does not touch the network factory.
        NetworkHolder.ServiceFactory.instance.getService(ThemeService::class.java)
    }

    // Config 服务，用于获取 RedeemCodeTips 配置
    private val configService: ConfigService by lazy {
        NetworkHolder.ServiceFactory.instance.getService(ConfigService::class.java)
    }

    // SPUtils 实例
    private val mSPUtils: SpUtils by lazy { SPGlobal.packageSPUtils }

    // 兑换口令提示文本
    private var redeemCodeTips: String? = null

    /**
     * RedeemCodeTips 配置实体类
     */
    inner class RedeemCodeTipsBean (
        val desc: String?,  // 兑换码提示内容
        val error: String?  // 错误信息
    ) : Serializable

    /**
     * Holds every Rx subscription started here, so onCleared can dispose them all before a late
     * callback writes to LiveData.
     */
    private val compositeDisposable = CompositeDisposable()
    private val handler = Handler(Looper.getMainLooper())

    // 请求下载滤镜
    val downloadRequestLiveData = MutableLiveData<ThemeEntity>()

    // 滤镜列表数据
    val filtersLiveData = MutableLiveData<List<ThemeEntity>>()

    // 分组后的列表项（header + 滤镜）
    val groupedItemsLiveData = MutableLiveData<List<AllFilterListItem>>()

    // tagName 列表（用于 Tab 显示）
    val tagNamesLiveData = MutableLiveData<List<String>>()

    // 已选中的滤镜（key 集合）
    val selectedFiltersLiveData = MutableLiveData<Set<String>>()

    // 加载状态
    val loadingLiveData = MutableLiveData<Boolean>()

    // 加载错误信息
    val errorLiveData = MutableLiveData<String>()

    // 单个兑换结果
    val exchangeResultLiveData = MutableLiveData<ExchangeFilterResultBean?>()
    
    // 单个兑换错误
    val exchangeErrorLiveData = MutableLiveData<String?>()

    // 批量兑换结果
    val batchExchangeResultLiveData = MutableLiveData<BatchExchangeFilterResultBean?>()

    // 批量兑换错误
    val batchExchangeErrorLiveData = MutableLiveData<String?>()

    // 兑换码提示文本
    val redeemCodeTipsLiveData = MutableLiveData<String?>()

    // 兑换码提示错误
    val redeemCodeTipsErrorLiveData = MutableLiveData<String?>()

    // 滤镜下载状态
    val downloadStatusLiveData = MutableLiveData<ThemeDownloadBean?>()

    /**
     * 构建分组后的列表项
     */
    private fun buildGroupedItems(filters: List<ThemeEntity>) {
        // The grouping order and the tag names come from TagGroupHelper; this method only converts
        // its output into adapter items.
        val groupResult = TagGroupHelper.groupByTag(
            filters,
            { it.mTagName },
            ""
        )

        // 设置 tagName 列表
        tagNamesLiveData.value = groupResult.tagNames

        // 转换为AllFilterListItem列表
        val resultList = groupResult.groupedItems.map { item ->
            when (item) {
                is TagGroupHelper.GroupItem.Header -> AllFilterListItem.Header(item.tagName)
                is TagGroupHelper.GroupItem.Item<*> -> AllFilterListItem.Filter(item.entity as ThemeEntity)
            }
        }
        // Set after tagNamesLiveData, so an observer of the grouped list can rely on the tab names
        // already being current.
        groupedItemsLiveData.value = resultList
    }

    /**
     * 默认选中所有滤镜（当常用标签失败时使用）
     */
    private fun defaultSelectAllFilters() {
        // Does nothing if filters have not loaded yet, leaving the selection unchanged rather than
        // empty.
        val currentFilters = filtersLiveData.value ?: return
        // Entries with a null key are skipped, and the set collapses duplicate keys, so the logged
        // count can be lower than the list size.
        val allKeys = currentFilters.mapNotNull { it.key }.toSet()
        selectedFiltersLiveData.value = allKeys
        AppLogger.d(
            TAG,
            "默认选中所有滤镜，共${allKeys.size}个",
        )
    }

    /**
     * 触发下载滤镜
     */
    private fun downloadFilter(filter: ThemeEntity) {
        // A filter without a key cannot be tracked for selection, so no download request is sent
        // for it.
        val key = filter.key ?: return
        AppLogger.d(TAG, "请求下载滤镜: ${filter.name} ($key)")
        // Only publishes the request; the observer of downloadRequestLiveData does the download,
        // and the selection set is not changed here.
        downloadRequestLiveData.value = filter
    }

    /**
     * 判断主题是否有效
     */
    private fun isValidTheme(item: ThemeEntity?): Boolean {
        // Rejects null entities, empty keys and the key "default", so those never appear in the
        // list, the groups or the key lookups.
        return item != null && !item.key.isNullOrEmpty() && item.key != "default"
    }

    /**
     * 对滤镜列表按最终展示规则排序。
     *
     * 滤镜皮肤启用时统一按 tagWeight → weight 降序；
     * 非滤镜皮肤时保持原有顺序。
     */
    private fun sortFiltersForDisplay(filters: List<ThemeEntity>): List<ThemeEntity> {
        // With the film skin off, the DAO order is kept as is.
        if (!SkinUtils.isFilmSkinEnabled()) return filters
        // Descending by tag weight, then by weight within a tag. For example, (tagWeight 5, weight
        // 1) comes before (tagWeight 3, weight 9), and (5, 7) comes before (5, 1). sortedWith is
        // stable, so full ties keep their DAO order.
        return filters.sortedWith(
            compareByDescending<ThemeEntity> { it.mTagWeight }.thenByDescending { it.mWeight }
        )
    }

    /**
     * 将网络请求返回的 resourceList 同步到本地数据库
     */
    private fun syncToDB(themeEntityList: MutableList<ThemeEntity>?, resourceList: MutableList<DeviceInfo>?, isBuiltIn: Boolean) {
        // Reached from refreshList on an io thread, so the DAO calls and the merge below run off
        // the main thread.
        val db = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao()
        // The list is sorted in place before sort indexes are assigned, so a missing index equals
        // the post-sort position.
        if (!resourceList.isNullOrEmpty() && resourceList.size > 1) {
            resourceList.sortWith(DeviceInfoComparator())
        }
        val subList: MutableList<DeviceInfo> = mutableListOf()
        val subListHashMap = HashMap<String, List<DeviceInfo>>()
        // A resource that already has a sort index keeps it; only the others get their index in
        // the sorted list.
        resourceList?.forEachIndexed { index, resource ->
            if (!resource.hasSortIndex()) {
                resource.setSortIndex(index)
            }
            // A container's children are collected twice: into subList, so they are merged as rows
            // of their own, and into subListHashMap under the container key, so the container can
            // later list them as sub filters.
            if (resource.isContainer()) {
                val curSubList = resource.getSubResourceList()
                if (!curSubList.isNullOrEmpty()) {
                    subList.addAll(curSubList)
                    subListHashMap[resource.getKey()] = curSubList
                }
                // 内部排序
                var i = 0
                // Children get indexes 0, 1, 2… in their own list order and point back to the
                // container through parentKey. This numbering restarts for each container and does
                // not use the outer comparator.
                curSubList?.forEach { v ->
                    AppLogger.i(TAG, "subResourceLists key ${v.getKey()} getSwitchIcon = ${v.getSwitchIcon()}", null)
                    v.setSortIndex(i++)
                    v.setParentKey(resource.getKey())
                }
            }
        }
        // Children are appended after all top-level resources, so ResourceCatalog.merge sees one
        // flat list holding both levels.
        resourceList?.addAll(subList)

        // 迁移
        val mOldRecordTypeFitMap = HashMap<String, PreviousThemeEntity>()
        // One-time migration guard. The flag is set true below before the merge runs, but the
        // merge callback reads the local hasTransfer captured here, so the copying of old
        // clientPos values still happens during this first sync.
        val hasTransfer = mSPUtils.sharedPreferences.getBoolean("has_transfer_20_data", false)
        if (!hasTransfer) {
            val previousThemeList = ResourceDataBase.DatabaseHolder.instance.getFitTypeDao().getAll()
            if (!previousThemeList.isNullOrEmpty()) {
                // Old records without a key cannot be matched to new entities and are skipped.
                previousThemeList.forEach { next ->
                    val currentKey = next.key ?: return@forEach
                    mOldRecordTypeFitMap.put(currentKey, next)
                }
            }
            mSPUtils.put("has_transfer_20_data", true)
        }

        // 同步
        ResourceCatalog.merge(
            resourceList ?: mutableListOf(),
            themeEntityList ?: mutableListOf(),
            object : ResourceCatalog.ConvertCallback<DeviceInfo, ThemeEntity> {
                @SuppressLint("SimpleDateFormat")
                override fun convertBean2Entity(
                    resourceBean: DeviceInfo,
                    old: ThemeEntity?
                ): ThemeEntity? {
                    // An existing row is updated in place; a new row starts with clientPos 10001
                    // unless the migration below overrides it.
                    val newEntity = old ?: ThemeEntity().also { it.clientPos = 10001 }
                    newEntity.setBuiltIn(if (isBuiltIn) 1 else 0)

                    // When the server md5 equals the locally stored one, the file on disk is
                    // current, so the status becomes 2. A mismatch leaves the old status, and the
                    // md5 is then replaced with the server value.
                    var isDownloadSuccess: Boolean = resourceBean.getMd5() != null
                            && resourceBean.getMd5() == newEntity.getLocalMd5()
                    if (isDownloadSuccess) {
                        newEntity.setDownloadStatus(2)
                    }
                    newEntity.md5 = resourceBean.getMd5()

                    newEntity.id = resourceBean.getId()
                    newEntity.iconUrl = resourceBean.getIconUrl()
                    newEntity.key = resourceBean.getKey()
                    newEntity.name = resourceBean.getName()
                    newEntity.mServerPosition = resourceBean.getPosition()

                    // 如果是滤镜皮肤，保留已收藏滤镜的本地 position
                    if (SkinUtils.isFilmSkinEnabled() && newEntity.getFrequentUse() == 0) {
                        AppLogger.d(TAG, "syncToDB: 保留已收藏滤镜 position, key=${resourceBean.getKey()}, " +
                                "localPosition=${newEntity.mPosition}, serverPosition=${resourceBean.getPosition()}")
                    } else {
                        // 非滤镜皮肤或非收藏滤镜才使用服务端 position
                        newEntity.mPosition = resourceBean.getPosition()
                    }
                    newEntity.mDetailUrl = resourceBean.getDetailUrl()
                    newEntity.h5Content = resourceBean.getH5Content()
                    newEntity.headPictureUrl = resourceBean.getHeadPictureUrl()
                    newEntity.parentKey = resourceBean.getParentKey()
                    newEntity.resourceType = resourceBean.getResourceType()
                    newEntity.switchIcon = resourceBean.getSwitchIcon()
                    newEntity.themeType = if (resourceBean.isNewMaterial()) 1 else 0
                    // Only compose themes get sub filters, and only if their key was a container
                    // in this response with a non-empty child list; otherwise the earlier sub
                    // filter list is left as it was.
                    if (newEntity.isComposeTheme()) {
                        subListHashMap[newEntity.getKey()]?.let {
                            val idBeans: MutableList<IdsBean> = mutableListOf()
                            it.forEach { beanId ->
                                val bean = IdsBean()
                                bean.setResId(beanId.getId())
                                bean.setResKey(beanId.getKey())
                                idBeans.add(bean)
                            }
                            newEntity.setSubFilterList(idBeans)
                        }
                    }
                    // With the film skin on, only the unset value -1 is turned into 1 (not
                    // collected), so an existing user choice is never overwritten by the server.
                    // Without the film skin, the server value is passed to trySetFrequentUse.
                    if (SkinUtils.isFilmSkinEnabled()) {
                        if (newEntity.getFrequentUse() == -1) {
                            newEntity.setFrequentUse(1)
                        }
                    } else {
                        newEntity.trySetFrequentUse(resourceBean.getFrequentUse(), true)
                    }
                    newEntity.setRemoteUrl(resourceBean.getRemoteUrl())
                    resourceBean.getOperation()?.let {
                        ThemeOperationHelper.Holder.INSTANCE.applyOperation(newEntity, it)
                        // Copied right after applyOperation so the parent red-dot URL matches what
                        // the operation just set.
                        newEntity.mParentRedDotUrl = newEntity.mRedDotUrl
                        newEntity.setTryStatus(it.getTryStatus())
                    }
                    resourceBean.getOperationsNew()?.let {
                        ThemeOperationHelper.Holder.INSTANCE.applyOperationsNew(newEntity, it)
                    }
                    var closePanelTips: String? = null
                    var hasMixEffect = 0
                    try {
                        // An empty or missing config string leaves the close-panel tips null and
                        // the mix-effect flag 0.
                        resourceBean.getConfig()?.takeIf { it.isNotEmpty() }
                            ?.let {
                                val resConfigBean = Gson().fromJson(it, ResConfigBean::class.java)
                                resConfigBean?.let { resConfig ->
                                    closePanelTips = resConfig.getClosePanelTipBean()?.content
                                    var shootTypeMask = 0
                                    resConfig.getShootList()?.let { list ->
                                        if (!list.isNullOrEmpty()) {
                                            // Bits: picture is 1 and video is 2. For example,
                                            // ["picture","video"] gives 3, ["video","gif"] gives
                                            // 2, and unknown names are ignored. If the mask stays
                                            // 0, the stored shoot type is left untouched.
                                            list.forEach { shootType ->
                                                when (shootType) {
                                                    "picture" ->
                                                        shootTypeMask = shootTypeMask or 1
                                                    "video" ->
                                                        shootTypeMask = shootTypeMask or 2
                                                    else -> return@forEach
                                                }
                                            }
                                            if (shootTypeMask != 0) {
                                                newEntity.setSupportShootType(shootTypeMask)
                                            }
                                        }
                                    }
                                    hasMixEffect = if (resConfig.isEffectHasMixFrame) 1 else 0
                                }
                            }
                    } catch (t: Throwable) {
                        AppLogger.e(TAG, "parse configBean error", t)
                        hasMixEffect = 0
                    }
                    newEntity.setHasMixEffect(hasMixEffect)
                    newEntity.setClosePanelTips(closePanelTips)
                    // Happens only during the one-time migration. A new-origin entity takes the
                    // clientPos of the old record keyed "-1", or 0; other entities copy the old
                    // record with the same key, if there is one.
                    if (!hasTransfer) {
                        resourceBean.getKey()?.let { key ->
                            if (newEntity.isNewOrigin()) {
                                newEntity.clientPos = mOldRecordTypeFitMap["-1"]?.clientPos ?: 0
                            } else {
                                mOldRecordTypeFitMap[key]?.let {
                                    newEntity.clientPos = it.clientPos
                                }
                            }
                        }
                    }
                    try {
                        if (!TextUtils.isEmpty(resourceBean.getRedDotOnlineTime())) {
                            // Parsed with the default locale time zone. A bad string is logged and
                            // leaves mRedDotOnlineTime as it was.
                            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .parse(resourceBean.getRedDotOnlineTime())
                            if (date != null) {
                                newEntity.mRedDotOnlineTime = date.time
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        AppLogger.e(TAG, "format data error =${resourceBean.getRedDotOnlineTime()}", null)
                    }

                    newEntity.mWeight = resourceBean.getWeight();

                    // 设置 tag 信息
                    newEntity.mTagId = resourceBean.getTagId()
                    newEntity.mTagName = resourceBean.getTagName()
                    newEntity.mTagWeight = resourceBean.getTagWeight()
                    newEntity.mTagKey = resourceBean.getTagKey()
                    return newEntity
                }

                // The merge decides which entities go into insertList and deleteList; these
                // callbacks only write them through the DAO.
                override fun insertAll(insertList: MutableList<ThemeEntity>) {
                    AppLogger.i(TAG, "insertAll insertList:${CommonUtils.isEmpty(insertList)}", null)
                    db.insert(insertList)
                }
                override fun deleteAll(deleteList: MutableList<ThemeEntity>) {
                    db.delete(deleteList)
                    AppLogger.i(TAG, "deleteList list:$deleteList", null)
                }
            })
    }

    /**
     * 更新滤镜的常用状态
     * @param filterKey 滤镜 key
     * @param frequentUse 常用状态（0=常用，1=非常用）
     * @param lastClickTime 最后点击时间，-1 表示不更新
     */
    private fun updateFilterFrequentUse(filterKey: String, frequentUse: Int, lastClickTime: Long ) {
        // Runs on an io thread and yields the filter name, or "" when no row has this key. The
        // subscriber uses that string to decide whether to log an analytics event.
        Single.fromCallable {
            val themeEntityDao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao()
            val filter = themeEntityDao.getThemeByKey(filterKey)
            if (filter != null) {
                val oldFrequentUse = filter.getFrequentUse()
                // Passes whether the old value was 1 (not collected), together with the current
                // frequent-use count, so updatePositionForFavorite can place the filter.
                val isCollection = oldFrequentUse == 1
                val newFrequentUse = frequentUse
                filter.setFrequentUse(newFrequentUse)
                // lastClickTime only works as a flag here: any value other than -1 stores a fresh
                // System.currentTimeMillis() taken on the io thread, not the passed value.
                if (lastClickTime != -1L) {
                    filter.setLastClickTime(System.currentTimeMillis())
                }

                // 同步 position 字段
                val usedCount = themeEntityDao.getFrequentUseCount() ?: 0
                filter.updatePositionForFavorite(newFrequentUse, isCollection, usedCount)

                themeEntityDao.update(filter)

                val frequentUseText = if (newFrequentUse == 0) "常用" else "非常用"
                AppLogger.d(TAG, "更新滤镜常用状态: $filterKey -> $frequentUseText, " +
                        "position=${filter.mPosition}, redLowPointIconClicked=${filter.redLowPointIconClicked}")
                // A null name becomes "", which also suppresses the analytics event below.
                filter.name ?: ""
            } else {
                AppLogger.w(TAG, "更新滤镜常用状态失败，未找到滤镜: $filterKey", null)
                ""
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ filterName ->
                // 只有在成功找到滤镜时才记录打点
                if (filterName.isNotEmpty()) {
                    val params = mapOf("filter" to filterName)
                    // A value of 0 logs a collect event; any other value logs an uncollect event.
                    if ( frequentUse == 0) {
                        AppLogger.onEvent("filterCollect_success", params)
                    }else{
                        AppLogger.onEvent("filterUncollect_success", params)
                    }
                }
            }, { error ->
                AppLogger.e(TAG, "更新滤镜常用状态失败: $filterKey", error)
            })
            .let { compositeDisposable.add(it) }
    }

    /**
     * 请求兑换码提示配置
     */
    fun checkRedeemCodeTips(context: Context) {
        // 如果已经请求过且不为空，直接返回
        if (redeemCodeTips != null && redeemCodeTips!!.isNotEmpty()) {
            // A non-empty tip fetched earlier is replayed at once without a request. An empty or
            // missing tip always triggers a new request.
            redeemCodeTipsLiveData.setValue(redeemCodeTips)
            return
        }

        NetworkChecker.registerRequestContext("RedeemCodeTips", context)
        // Both LiveData are reset first, so observers see a fresh null before the outcome of this
        // request arrives.
        redeemCodeTipsLiveData.setValue(null)
        redeemCodeTipsErrorLiveData.setValue(null)

        configService.requestConfig(
            "RedeemCodeTips",
            "RedeemCodeTips"
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { response ->
                if (!response.isSuccess()) {
                    // A failed response, or a successful one with an empty config value, becomes a
                    // bean with no desc, which the subscriber routes to the error LiveData.
                    // Otherwise the value is parsed as JSON into desc and error.
                    RedeemCodeTipsBean(null, response.getStatusMessage())
                } else {
                    val configBean = response.getData() as? ConfigBean
                    val strValue = configBean?.value ?: ""
                    if (strValue.isEmpty()) {
                        RedeemCodeTipsBean(null, response.getStatusMessage())
                    } else {
                        Gson().fromJson(strValue, RedeemCodeTipsBean::class.java)
                    }
                }
            }
            .subscribe(
                { tipsBean ->
                    NetworkChecker.unregisterRequestContext("RedeemCodeTips")
                    if (tipsBean == null) {
                        return@subscribe
                    }
                    // Only a non-null desc is cached in redeemCodeTips. The error text may itself
                    // be null.
                    if (tipsBean.desc == null) {
                        redeemCodeTipsErrorLiveData.setValue(tipsBean.error)
                    } else {
                        redeemCodeTips = tipsBean.desc
                        redeemCodeTipsLiveData.setValue(tipsBean.desc)
                    }
                },
                { error ->
                    NetworkChecker.checkNetError(error, "RedeemCodeTips")
                    // Transport failures post an empty string, so observers can tell them from a
                    // server message.
                    redeemCodeTipsErrorLiveData.setValue("")
                }
            )
            .let { compositeDisposable.add(it) }
    }

    /**
     * 根据滤镜 key 获取滤镜信息
     * @param filterKey 滤镜 key
     * @return 滤镜信息，如果不存在则返回 null
     */
    fun getFilterByKey(filterKey: String?): ThemeEntity? {
        if (filterKey.isNullOrEmpty()) {
            return null
        }
        // Searches the filtered, sorted list, so an entity dropped by isValidTheme is never found;
        // returns null before the first load.
        return filtersLiveData.value?.firstOrNull { it.key == filterKey }
    }

    /**
     * 获取选中的滤镜 key 集合
     */
    fun getSelectedFilterKeys(): Set<String> {
        // Before anything has been loaded or selected, callers get an empty set rather than null.
        return selectedFiltersLiveData.value ?: emptySet()
    }

    /**
     * 判断滤镜是否被选中
     * @param filterKey 滤镜 key
     * @return true 表示选中，false 表示未选中
     */
    fun isFilterSelected(filterKey: String): Boolean {
        return selectedFiltersLiveData.value?.contains(filterKey) ?: false
    }

    /**
     * 加载所有滤镜数据
     */
    fun loadAllFilters() {
        // Clears any earlier error before the new load starts.
        loadingLiveData.value = true
        errorLiveData.value = null

        // 从本地数据库读取所有滤镜数据
        Single.fromCallable {
            val themeEntityDao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao()
            themeEntityDao.getAll()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ filters ->
                AppLogger.d(TAG, "加载滤镜数据成功，共${filters.size}个滤镜")
                // 过滤无效主题
                val validFilters = filters.filter { isValidTheme(it) }
                // Filtering happens before sorting, so dropped entries never affect the order.
                val sortedFilters = sortFiltersForDisplay(validFilters)
                filtersLiveData.value = sortedFilters

                // 构建分组后的列表项
                buildGroupedItems(sortedFilters)

                loadingLiveData.value = false

                // 加载常用状态并选中（等待 filtersLiveData 加载完成后再调用）
                loadSelectedFilters()
            }, { error ->
                AppLogger.e(TAG, "加载滤镜数据失败", error)
                // The UI message includes the raw exception message, which may be "null".
                errorLiveData.value = "加载滤镜数据失败: ${error.message}"
                loadingLiveData.value = false
            })
            .let { compositeDisposable.add(it) }
    }

    /**
     * 加载常用状态并选中滤镜（等待 filtersLiveData 加载完成后再调用）
     */
    private fun loadSelectedFilters() {
        // Selection is rebuilt from the rows the DAO reports as frequently used and replaces the
        // whole current set.
        Single.fromCallable {
            val themeEntityDao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao()
            // 获取频繁使用的滤镜
            themeEntityDao.getFrequentUseThemes()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ filters ->
                val filterKeys = filters.mapNotNull { it.key }.toSet()
                AppLogger.d(TAG, "加载常用滤镜成功，共${filterKeys.size}个: ${filterKeys.joinToString()}")
                // Keys are not checked against the displayed list, so the set may hold keys that
                // isValidTheme filtered out.
                selectedFiltersLiveData.value = filterKeys
            }, { error ->
                AppLogger.e(TAG, "加载常用滤镜失败", error)
                // 出错时默认选中所有滤镜
                defaultSelectAllFilters()
            })
            .let { compositeDisposable.add(it) }
    }

    /**
     * 刷新列表数据
     */
    fun refreshList() {
        val themeEntityDao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao()

        // Each step runs on io. A response whose status code is not 200 is filtered out, so
        // nothing below runs for it and the list is not reloaded.
        themeService.requestDeviceList()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .filter { response -> response.getStatusCode() == 200 }
            .map { response ->
                TimestampManager.Holder.instance.storage.prefs.putLong("type_theme_list", System.currentTimeMillis())
                val originEntityList = themeEntityDao.queryAll()
                // The response data is cast unchecked to a DeviceInfo list; a null list merges as
                // empty. This is built-in = false, so every merged entity is marked as not built
                // in.
                syncToDB(originEntityList, response.getData() as MutableList<DeviceInfo>?, false)
                themeEntityDao.getAll()
            }
            .subscribe(object : Consumer<List<ThemeEntity>> {
                override fun accept(result: List<ThemeEntity>?) {
                    result?.let {
                        // The chain ends on io, so LiveData updates are moved to the main thread
                        // here.
                        MainThreadUtil.runOnMainThread {
                            val validFilters = it.filter { item -> isValidTheme(item) }
                            val sortedFilters = sortFiltersForDisplay(validFilters)
                            filtersLiveData.value = sortedFilters
                            // 重新构建分组后的列表项
                            buildGroupedItems(sortedFilters)
                            // Turns loading off, which matters when loadAllFilters set it on
                            // earlier; refreshList itself never sets it to true.
                            loadingLiveData.value = false

                            // 重新加载选中的滤镜（等待 filtersLiveData 刷新后再调用）
                            loadSelectedFilters()
                        }
                    }
                }
            }, object : ErrorConsumer() {
                override fun accept(t: Throwable) {
                    // The base ErrorConsumer runs first, then the error is logged.
                    super.accept(t)
                    AppLogger.e(TAG, "loadThemeList error", t)
                }
            })
            .let { compositeDisposable.add(it) }
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes pending database and network work, so none of their callbacks can touch
        // LiveData after the ViewModel is gone.
        compositeDisposable.clear()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 批量兑换口令（一次请求发送多个口令）
     * @param context 上下文
     * @param codes 口令列表
     */
    @SuppressLint("CheckResult")
    fun processBatchExchange(context: Context, codes: List<String>) {
        NetworkChecker.registerRequestContext("processBatchExchange", context)
        // Both outputs are reset to null before the call, so a repeated identical result or error
        // still reaches observers.
        batchExchangeResultLiveData.setValue(null)
        batchExchangeErrorLiveData.setValue(null)

        val deviceId = DeviceIdUtils.getDeviceId()
        val paramBean = BatchExchangeFilterParamBean(deviceId, codes)
        themeService.batchExchangeFilter(paramBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                NetworkChecker.unregisterRequestContext("processBatchExchange")
                // A failed response, missing result data or an empty results array each post the
                // server status message as the error and stop.
                if (!response.isSuccess()) {
                    batchExchangeErrorLiveData.setValue(response.getStatusMessage())
                    return@subscribe
                }

                val resultData = response.getData() as? BatchExchangeFilterResultBean
                if (resultData == null) {
                    batchExchangeErrorLiveData.setValue(response.getStatusMessage())
                    return@subscribe
                }

                // 检查 results 数组
                if (resultData.getResults().isNullOrEmpty()) {
                    batchExchangeErrorLiveData.setValue(response.getStatusMessage())
                    return@subscribe
                }

                // 只解析接口返回的业务数据，不处理成功/失败的判断
                // 记录每个口令的兑换结果
                val resultStatus = response.getStatusMessage()
                // Per-code results are only logged here; every success or failure decision is left
                // to the observer of batchExchangeResultLiveData.
                resultData.getResults()?.forEachIndexed { index, item ->
                    val isSuccessItem = item.isSuccess
                    val filterId = item.filterId
                    val filterName = item.filterName
                    // 记录日志
                    AppLogger.i(TAG, "批量兑换结果[$index]: success=$isSuccessItem, filterId=$filterId, filterName=$filterName", null)
                }
                AppLogger.i(TAG, "批量兑换 successFilterIds: ${resultData.getSuccessFilterIds()}", null)

                // 直接传递服务端返回的数据，不做任何处理
                batchExchangeResultLiveData.setValue(resultData)
            }, { error ->
                NetworkChecker.checkNetError(error, "processBatchExchange")
                // Falls back to a fixed text when the exception has no message.
                val errorMsg = error.message ?: "批量兑换失败"
                batchExchangeErrorLiveData.setValue(errorMsg)
            })
            .let { compositeDisposable.add(it) }
    }

    /**
     * 处理口令兑换
     * @param context 上下文
     * @param code 口令
     */
    @SuppressLint("CheckResult")
    fun processExchange(context: Context, code: String) {
        NetworkChecker.registerRequestContext("processExchange", context)
        exchangeResultLiveData.setValue(null)
        exchangeErrorLiveData.setValue(null)

        val paramBean = ExchangeFilterParamBean(code)
        themeService.exchangeFilter(paramBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: HttpResponse<ExchangeFilterResultBean?> ->
                NetworkChecker.unregisterRequestContext("processExchange")
                // Success requires a successful response, non-null data and a non-empty filterIds
                // list; any other case posts the status message to exchangeErrorLiveData.
                if (!response.isSuccess()) {
                    exchangeErrorLiveData.setValue(response.getStatusMessage())
                    return@subscribe
                }

                val resultData = response.getData() as? ExchangeFilterResultBean
                if (resultData == null) {
                    exchangeErrorLiveData.setValue(response.getStatusMessage())
                    return@subscribe
                }

                // 检查 filterIds 字段
                if (resultData.getFilterIds().isNullOrEmpty()) {
                    exchangeErrorLiveData.setValue(response.getStatusMessage())
                    return@subscribe
                }
                val filterIds = resultData.getFilterIds()
                val filterNameList = resultData.getFilterNameList()
                AppLogger.i(TAG, "单个兑换成功，filterIds: $filterIds, filterNameList: $filterNameList", null)
                exchangeResultLiveData.setValue(resultData)
            }, { error: Throwable ->
                NetworkChecker.checkNetError(error, "processExchange")
                // Uses the same fallback rule as the batch call, with its own default text.
                val errorMsg = error.message ?: "兑换失败"
                exchangeErrorLiveData.setValue(errorMsg)
            })
            .let { compositeDisposable.add(it) }
    }

    /**
     * 选中滤镜
     * @param filter 滤镜实体
     * @param isCollected 是否收藏（=常用），如果为 true，会将滤镜加入常用状态
     */
    fun selectFilter(filter: ThemeEntity, isCollected: Boolean) {
        val elementKey = filter.key ?: return
        // -1 means "do not record a click time". When red dots are enabled for this page, the
        // in-memory entity is stamped right away, so the UI can clear the dot before the database
        // write finishes.
        val lastClickTime = if (filter.isEnableRedDotForAllFilterPage())   {
            val now = System.currentTimeMillis()
            filter.setLastClickTime(now)
            now
        } else {
               -1L
        }
        // Without isCollected, only the in-memory selection changes and the database keeps its
        // frequentUse value.
        if (isCollected) {
            updateFilterFrequentUse(elementKey,0,lastClickTime)
        }
        // 添加到选中列表
        val currentSet = selectedFiltersLiveData.value ?: emptySet()
        // Set plus makes a new set instance, so LiveData observers always get a changed value.
        // Adding a key that is already present is harmless.
        val newSet = currentSet + elementKey
        selectedFiltersLiveData.value = newSet

        AppLogger.d(TAG, "选中滤镜: ${filter.name}")
    }

    /**
     * 根据滤镜 ID 列表选中滤镜
     * 通过 ID 找到滤镜，然后选中并设置常用状态
     *
     * @param filterIds 滤镜 ID 列表
     */
    fun selectFiltersByIds(filterIds: List<String>) {
        if (filterIds.isEmpty()) {
            return
        }

        // Does nothing until filters have loaded, because the IDs are matched against the
        // displayed list.
        val allFilters = filtersLiveData.value ?: return
        val currentSet = selectedFiltersLiveData.value?.toMutableSet() ?: mutableSetOf()

        for (id in filterIds) {
            // Matches by id, not by key, and takes the first hit; an id with no valid entity is
            // only logged.
            val filter = allFilters.firstOrNull { it.id == id }
            val elementKey = filter?.key
            if (filter != null && elementKey != null) {
                currentSet.add(elementKey)
                // Each match starts its own database write; the click time is never updated on
                // this path.
                updateFilterFrequentUse(elementKey, 0, -1L)
                AppLogger.d(TAG, "通过ID选中滤镜: ${filter.name} (id=$id, key=${filter.key})")
            } else {
                AppLogger.w(TAG, "未找到滤镜 ID: $id", null)
            }
        }
        // Posted once after the loop, so observers see a single update for the whole batch.
        selectedFiltersLiveData.value = currentSet
    }

    /**
     * 设置初始选中的滤镜（总是选中，不切换）
     * @param filterKeys 要选中的滤镜 key 集合
     */
    fun setInitialSelectedFilters(filterKeys: Set<String>) {
        AppLogger.d(TAG, "设置初始选中滤镜: ${filterKeys.joinToString()}")
        // 先更新数据库中这些滤镜的常用状态为常用（frequentUse=0）
        Single.fromCallable {
            val themeEntityDao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao()
            // Rewrites every row, not just the given keys. For example, with keys {a}, a row with
            // key a gets 0 (collected) and a row with key b gets 1.
            val allFilters = themeEntityDao.getAll()
            allFilters.forEach { filter ->
                val elementKey = filter.key ?: return@forEach
                // 如果在传入的 key 集合中，设置为常用，否则设为非常用
                val shouldBeFrequent = !filterKeys.contains(elementKey)
                // shouldBeFrequent is true for keys outside the set, and those rows get 1; keys
                // inside the set get 0.
                filter.setFrequentUse(if (shouldBeFrequent) 1 else 0)
                themeEntityDao.update(filter)
            }
            // 返回选中的 key 集合
            filterKeys
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ selectedKeys ->
                // 更新 selectedFiltersLiveData
                selectedFiltersLiveData.value = selectedKeys
                // The selection is replaced by exactly the given keys, and only after all rows are
                // written; on error, the selection is not touched.
                AppLogger.d(TAG, "批量更新滤镜常用状态完成")
            }, { error ->
                AppLogger.e(TAG, "批量更新滤镜常用状态失败", error)
            })
            .let { compositeDisposable.add(it) }
    }

    /**
     * 切换滤镜选中状态（点击滤镜时调用）
     * @param filter 滤镜实体
     */
    fun toggleFilterSelection(filter: ThemeEntity) {
        val elementKey = filter.key ?: return
        val currentSet = selectedFiltersLiveData.value ?: emptySet()
        // Deselecting writes 1 (not collected) to the database and removes the key in the same
        // call, without waiting for the write.
        if (currentSet.contains(elementKey)) {
            // 取消选中：先取消收藏，再取消选中
            updateFilterFrequentUse(elementKey,1,-1L)
            val newSet = currentSet - elementKey
            selectedFiltersLiveData.value = newSet
            AppLogger.d(TAG, "取消选中滤镜: ${filter.name}")
        } else {
            // 选中前，滤镜皮肤需检查下载状态与网络连通性
            if (SkinUtils.isFilmSkinEnabled()) {
                // With the film skin on, only a downloaded filter can be selected at once.
                // Otherwise, the network is checked first, and if it is offline the user sees a
                // toast and nothing changes.
                if (filter.isDownloaded()) {
                    selectFilter(filter, isCollected = true)
                } else {
                    // 新增一层网络状态判断
                    if (!NetworkUtils.isNetworkConnected()) {
                        AppLogger.w(TAG, "网络未连接，无法下载滤镜: ${filter.name}", null)
                        ToastUtils.show(R.string.commons_tips_not_net_failed, Toast.LENGTH_SHORT)
                        return
                    }
                    AppLogger.d(TAG, "滤镜未下载，开始下载: ${filter.name}")
                    // The download request leaves the selection as it was, so the key stays
                    // unselected until another call selects it.
                    downloadFilter(filter)
                }
            } else {
                // Without the film skin, the download state is not checked, and the filter is
                // selected and collected right away.
                selectFilter(filter, isCollected = true)
            }
        }
    }
}
