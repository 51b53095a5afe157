/*
 * Indexes an optional FittingCustomParams item list by item id so that callers can look up one
 * entry.
 */
package com.renvizo.preview.utils.border

import java.util.HashMap

/**
 * 自定义模板内的自定义内容数据： 存储单个自定义内容类
 */
class FittingCustomData(private val customParams: FittingCustomParams? = null) {
    // 资源id -> 修改后存储的自定义内容数据 的关联集合
    private val paramMap: HashMap<String, FittingCustomParam> by lazy {
        // The map is built on the first lookup only. Items with a null id are skipped, a duplicate
        // id keeps the last item, and a null input gives an empty map.
        val tmpParamMap = HashMap<String, FittingCustomParam>()
        customParams?.params?.let {
            for (param in it) {
                param.id?.let { paramId -> tmpParamMap.put(paramId, param) }
            }
        }
        tmpParamMap
    }

    fun findCustomParamById(id: String): FittingCustomParam? {
        return paramMap[id]
    }
}
