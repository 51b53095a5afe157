/*
 * Indexes the hook params by dataType on first use. Entries whose dataType is null or empty are
 * dropped. When two entries share a dataType, the later one replaces the earlier one.
 */
package com.renvizo.preview.utils.border

class FittingHookData (private val hookParams: FittingHookParams? = null) {
    private val paramMap: HashMap<String, FittingHookParam> by lazy {
        HashMap<String, FittingHookParam>().apply {
            hookParams?.params?.forEach { param ->
                param.dataType?.takeIf { it.isNotEmpty() }?.let { put(it, param) }
            }
        }
    }

    val isEmpty get() = paramMap.isEmpty()

    fun findHookParamByDataType(dataType: String?): FittingHookParam? {
        // A null or empty key returns null without building the index.
        return if (dataType.isNullOrEmpty()) null else paramMap[dataType]
    }
}
