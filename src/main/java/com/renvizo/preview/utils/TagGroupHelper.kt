/*
 * Groups a list by a tag string into one flat list of header and item entries for sectioned
 * display, and finds where the headers sit. groupByTag buckets items in order of each tag's first
 * appearance. buildSectionPositions takes its groupedItems and returns the header indexes.
 */
package com.renvizo.preview.utils

/**
 * 标签分组工具类
 * 负责将数据按照标签进行分组
 */
object TagGroupHelper {

    /**
     * 分组后的数据项
     */
    sealed class GroupItem<out T> {
        /**
         * Header is typed with Nothing so it fits a GroupItem of any item type.
         */
        data class Header(val tagName: String) : GroupItem<Nothing>()
        data class Item<T>(val entity: T) : GroupItem<T>()
    }

    /**
     * 分组结果
     */
    data class GroupResult<T>(
        val tagNames: List<String>,           // 标签名称列表
        val groupedItems: List<GroupItem<T>>  // 分组后的项目列表
    )

    /**
     * 将数据按照标签分组
     * @param items 原始数据列表
     * @param tagExtractor 标签提取函数
     * @param defaultTag 默认标签名（用于空标签的分组）
     * @return 分组结果
     */
    fun <T> groupByTag(
        items: List<T>,
        tagExtractor: (T) -> String?,
        defaultTag: String
    ): GroupResult<T> {
        // 按标签分组数据
        val groupedData = mutableMapOf<String, MutableList<T>>()

        items.forEach { item ->
            val tagName = tagExtractor(item)
            // Null or empty tags fall into defaultTag; if defaultTag is itself empty, those items
            // get no header and no tag name entry.
            val actualTagName = if (tagName.isNullOrEmpty()) {
                defaultTag
            } else {
                tagName
            }
            // mutableMapOf keeps insertion order, so tags ["A", null, "A"] with default "Other"
            // yield Header A, items 1 and 3, Header Other, then item 2.
            groupedData.getOrPut(actualTagName) { mutableListOf() }.add(item)
        }

        // 生成标签名称列表
        val tagNames = groupedData.keys.filter { it.isNotEmpty() }

        // 生成分组后的数据项
        val groupedItems = mutableListOf<GroupItem<T>>()

        groupedData.forEach { (tagName, items) ->
            // 添加Section头部
            if (tagName.isNotEmpty()) {
                groupedItems.add(GroupItem.Header(tagName))
            }
            // 添加项目
            items.forEach { item ->
                groupedItems.add(GroupItem.Item(item))
            }
        }

        return GroupResult(tagNames, groupedItems)
    }

    /**
     * 生成Section位置列表
     * @param items 分组后的项目列表
     * @return Section头部的位置索引列表
     */
    fun <T> buildSectionPositions(items: List<GroupItem<T>>): List<Int> {
        // For that example the result is [0, 3].
        return items.mapIndexedNotNull { index, item ->
            if (item is GroupItem.Header) index else null
        }
    }
}
