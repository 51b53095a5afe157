/*
 * Keeps in-memory caches grouped by a cache type, each type with its own key-to-item map, a
 * capacity fixed at creation and a doubly linked list that orders keys from least to most recently
 * touched. put stores an item, moves its key to the list tail and evicts from the head while the
 * map exceeds capacity; get and contains also move hits to the tail. Expired items are dropped
 * when read and swept in bulk by cleanExpired, which put, size, keys and the stats calls run. Each
 * type's map and list share one reentrant read-write lock.
 */
package com.renvizo.common.utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import log.Logger

/**
 * 缓存工具类 支持 cacheType:key:value 的结构，按cacheType独立管理缓存
 * 支持可选的过期时间，自动删除过期项，支持LRU策略
 */
object CacheUtils {

    // 缓存项
    data class CacheItem<T>(
        val data: T,
        val expireTime: Long? = null, // 可空的过期时间，null表示永不过期
        val createTime: Long = System.currentTimeMillis(),
    ) {
        /**
         * Uses a strict comparison, so an item with expireTime 6000 still counts as live when the
         * clock reads exactly 6000; a null expireTime never expires.
         */
        fun isExpired(): Boolean {
            return expireTime != null && System.currentTimeMillis() > expireTime
        }

        override fun toString(): String {
            return "CacheItem(data=$data, expireTime=$expireTime, createTime=$createTime)"
        }
    }

    /**
     * 静态内部类 - 用于隔离LRU节点管理
     * 封装了LRU算法需要的所有数据结构和缓存逻辑
     */
    class CacheTypeData(
        val maxSize: Int, // 最大缓存大小
        val dataMap: ConcurrentHashMap<String, CacheItem<*>> = ConcurrentHashMap(),
        val lock: ReentrantReadWriteLock = ReentrantReadWriteLock(),
    ) {
        // 双向链表头节点
        private val head: LRUNode<String> = LRUNode("__HEAD__")

        // 双向链表尾节点
        private val tail: LRUNode<String> = LRUNode("__TAIL__")

        // 快速查找节点：key -> LRUNode
        private val nodeMap = ConcurrentHashMap<String, LRUNode<String>>()

        /**
         * Links the two sentinels so an empty list is head.next == tail; removeEldest relies on
         * this to detect that nothing is left to evict.
         */
        init {
            head.next = tail
            tail.prev = head
        }

        /**
         * 清除过期项
         */
        fun cleanExpired(): Int {
            // Collects expired keys first and deletes them after the scan, so the map is not
            // changed while being iterated. The nested removeNode calls use tryLock, which
            // succeeds here because this thread already holds the reentrant write lock. Returns
            // the number of keys removed.
            lock.writeLock().withLock {
                var removed = 0
                val iterator = dataMap.iterator()
                val keysToRemove = mutableListOf<String>()

                // 先收集需要删除的key
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val item = entry.value
                    if (item.isExpired()) {
                        keysToRemove.add(entry.key)
                        removed++
                    }
                }

                // 执行删除
                keysToRemove.forEach { key ->
                    dataMap.remove(key)
                    removeNode(key)
                }
                return removed
            }
        }

        /**
         * 清空当前数据
         */
        fun clear() {
            // Resets both maps and the sentinel links under one write lock so the list and the
            // maps become empty together.
            lock.writeLock().withLock {
                dataMap.clear()
                nodeMap.clear()
                // 重置链表
                head.next = tail
                tail.prev = head
            }
        }

        /**
         * 将节点移动到尾部（最新使用）
         */
        fun moveToTail(key: String): Boolean {
            // Waits for the write lock, so the node is always moved. The write lock is reentrant,
            // so a thread that already holds it still succeeds.
            lock.writeLock().lock()
            try {
                // A key seen for the first time gets a fresh node with null links, so the unlink
                // steps below do nothing for it.
                var node = nodeMap[key]
                if (node == null) {
                    // 节点不存在，创建新节点
                    node = LRUNode(key)
                    nodeMap[key] = node
                }
                // 从原位置移除
                node.prev?.next = node.next
                node.next?.prev = node.prev

                // 移动到尾部
                node.prev = tail.prev
                node.next = tail
                tail.prev!!.next = node
                tail.prev = node
            } finally {
                lock.writeLock().unlock()
            }
            return true
        }

        /**
         * Picks head.next, the key touched least recently, and unlinks only its node; the caller
         * must remove the matching map entry. Returns null when only the sentinels remain.
         */
        fun removeEldest(): String? {
            lock.writeLock().withLock {
                val eldest = head.next
                if (eldest != null && eldest != tail) {
                    removeNode(eldest.key)
                    return eldest.key
                }
                return null
            }
        }

        /**
         * 获取当前缓存大小
         */
        fun size(): Int {
            // Counts map entries, which can include items that have expired but have not been
            // swept yet.
            lock.readLock().withLock {
                return dataMap.size
            }
        }

        /**
         * 移除节点
         */
        fun removeNode(key: String): Boolean {
            // Non-blocking: returns false without unlinking when the lock is held elsewhere.
            if (!lock.writeLock().tryLock()) return false
            try {
                // A key with no node is ignored, yet the method still returns true once the lock
                // was acquired.
                nodeMap.remove(key)?.let { node ->
                    node.prev?.next = node.next
                    node.next?.prev = node.prev
                }
            } finally {
                lock.writeLock().unlock()
            }
            return true
        }
    }

    /**
     * LRU节点
     */
    class LRUNode<K>(
        val key: K,
        var prev: LRUNode<K>? = null,
        var next: LRUNode<K>? = null,
    )

    // 按cacheType存储对应的ConcurrentHashMap和maxSize
    private val cacheMap: ConcurrentHashMap<String, CacheTypeData> = ConcurrentHashMap()

    /**
     * 获取或创建缓存类型的数据结构
     */
    private fun getOrCreateCache(cacheType: String, maxSize: Int): CacheTypeData {
        /**
         * The first call for a type fixes its capacity; later calls with a different maxSize only
         * log a warning and keep the existing one.
         */
        val cacheTypeData = cacheMap.computeIfAbsent(cacheType) {
            CacheTypeData(maxSize)
        }

        // 验证 maxSize 是否一致
        if (maxSize != cacheTypeData.maxSize) {
            Logger.w("CacheUtils", "Cache type '$cacheType' maxSize mismatch: requested=$maxSize, actual=${cacheTypeData.maxSize}. Using existing cache.", null)
        }

        return cacheTypeData
    }

    /**
     * 存入数据
     * @param cacheType 业务类型
     * @param key 缓存的key
     * @param value 缓存的值
     * @param expireTime 过期时间，单位毫秒，可选，默认不过期
     * @param maxSize 最大缓存大小
     */
    fun <T> put(
        cacheType: String,
        key: String,
        value: T,
        expireTime: Long? = null,
        maxSize: Int
    ) {
        // An empty type or key, or a non-positive maxSize, is rejected with a warning and nothing
        // is stored.
        if (cacheType.isEmpty() || key.isEmpty()) {
            Logger.w("CacheUtils", "put: cacheType and key cannot be empty", null)
            return
        }

        if (maxSize <= 0) {
            Logger.w("CacheUtils", "put: maxSize must be greater than 0", null)
            return
        }

        val cacheTypeData = getOrCreateCache(cacheType, maxSize)
        // expireTime is a duration in milliseconds turned into an absolute time: called at 1000
        // with 5000, the item expires after 6000.
        val expiryTime = expireTime?.let { System.currentTimeMillis() + it }
        val cacheItem = CacheItem(value, expiryTime, System.currentTimeMillis())
        // 使用 put 方法并获取旧值
        val existingItem = cacheTypeData.dataMap.put(key, cacheItem)
        // 标记是否是新增Entry
        val isNewEntry = existingItem == null
        // 移动到尾部（最新使用）
        cacheTypeData.moveToTail(key)
        // Evicts only when the map outgrows capacity. Example: maxSize 2 holding A then B; putting
        // C makes the size 3, so the loop removes A from the list head and from the map, leaving
        // size 2.
        if (cacheTypeData.dataMap.size > cacheTypeData.maxSize) {
            // If tryLock fails because another thread holds the write lock, eviction is skipped
            // for this call and the map stays above capacity until a later put evicts.
            if (cacheTypeData.lock.writeLock().tryLock()) {
                try {
                    // 如果超过最大容量，删除最老的条目
                    while (cacheTypeData.dataMap.size > cacheTypeData.maxSize) {
                        // 清理缓存
                        val eldestKey = cacheTypeData.removeEldest()
                        // 没有需要清理的缓存了，那就终止循环(不太可能发生)
                        if (eldestKey == null) break
                        // 删除缓存
                        cacheTypeData.dataMap.remove(eldestKey)
                    }
                } finally {
                    cacheTypeData.lock.writeLock().unlock()
                }
            }
        }
        // 只有当我们不是更新现有条目时才清理过期项
        if (isNewEntry) {
            // Replacing an existing key skips the expiry sweep; only adding a new key triggers it.
            cacheTypeData.cleanExpired()
        }
    }

    /**
     * 根据指定cacheType的key获取value，使用LRU策略更新热度
     * @param cacheType 业务类型
     * @param key 缓存的key
     * @param defaultValue 默认值
     * @return 缓存的值，如果不存在或已过期返回默认值
     */
    fun <T> get(cacheType: String, key: String, defaultValue: T): T {
        // A stored null, a missing key or an expired item all produce defaultValue.
        return get<T>(cacheType, key) ?: defaultValue
    }

    /**
     * 根据指定cacheType的key获取value，使用LRU策略更新热度
     * @param cacheType 业务类型
     * @param key 缓存的key
     * @return 缓存的值，如果不存在或已过期返回null
     */
    fun <T> get(cacheType: String, key: String): T? {
        if (cacheType.isEmpty() || key.isEmpty()) return null

        val cacheTypeData = cacheMap[cacheType] ?: return null
        // The cast only checks that the entry is a CacheItem; T is erased and the data's type is
        // not checked here.
        val item = cacheTypeData.dataMap[key] as? CacheItem<T>
        if (item == null) return null

        // 检查是否过期
        return if (item.isExpired()) {
            // An expired hit is removed from both the map and the list and reported as absent.
            cacheTypeData.dataMap.remove(key)
            cacheTypeData.removeNode(key)
            null
        } else {
            // 使用LRU.移动到尾部，表示最近使用
            cacheTypeData.moveToTail(key)
            item.data
        }
    }

    /**
     * 删除指定cacheType的key
     * @param cacheType 业务类型
     * @param key 缓存的key
     * @return 被删除的值，如果不存在返回null
     */
    fun <T> remove(cacheType: String, key: String): T? {
        if (cacheType.isEmpty() || key.isEmpty()) return null

        val cacheTypeData = cacheMap[cacheType] ?: return null
        // Returns null both when the key is missing and when the stored value itself was null.
        val item = cacheTypeData.dataMap.remove(key) as? CacheItem<T> ?: return null
        cacheTypeData.removeNode(key)
        return item.data
    }

    /**
     * 清空指定cacheType的缓存
     */
    fun clear(cacheType: String) {
        if (cacheType.isEmpty()) return

        val cacheTypeData = cacheMap[cacheType] ?: return
        cacheTypeData.clear()
    }

    /**
     * 清空所有类型的缓存
     */
    fun clearAll() {
        // Clears every type, then drops the types themselves, so a later put creates the type
        // again with the maxSize it passes.
        cacheMap.values.forEach { cacheTypeData ->
            cacheTypeData.clear()
        }
        cacheMap.clear()
    }

    /**
     * 主动清理指定元素的过期数据
     * @param cacheType 业务类型
     * @return 清理掉的过期数量
     */
    fun removeExpired(cacheType: String): Int {
        if (cacheType.isEmpty()) return 0

        val cacheTypeData = cacheMap[cacheType] ?: return 0
        return cacheTypeData.cleanExpired()
    }

    /**
     * 获取指定cacheType缓存的大小（自动清理过期项）
     * @param cacheType 业务类型
     * @return 有效缓存项数量
     */
    fun size(cacheType: String): Int {
        if (cacheType.isEmpty()) return 0

        val cacheTypeData = cacheMap[cacheType] ?: return 0
        // Sweeps expired items first so the count covers only live entries; isEmpty does the same,
        // so a type holding only expired items reports empty.
        cacheTypeData.cleanExpired()
        return cacheTypeData.size()
    }

    /**
     * 检查指定cacheType是否为空
     */
    fun isEmpty(cacheType: String): Boolean {
        if (cacheType.isEmpty()) return true
        val cacheTypeData = cacheMap[cacheType] ?: return true
        cacheTypeData.cleanExpired()
        return cacheTypeData.size() == 0
    }

    /**
     * 检查指定cacheType是否包含指定key
     */
    fun contains(cacheType: String, key: String): Boolean {
        if (cacheType.isEmpty() || key.isEmpty()) return false

        val cacheTypeData = cacheMap[cacheType] ?: return false
        // Like get, a live hit also refreshes the key's recency, so calling contains changes which
        // key is evicted next.
        val item = cacheTypeData.dataMap[key] ?: return false

        // 检查是否过期
        if (item.isExpired()) {
            cacheTypeData.dataMap.remove(key)
            cacheTypeData.removeNode(key)
            return false
        }

        // 更新LRU位置
        cacheTypeData.moveToTail(key)
        return true
    }

    /**
     * 获取指定cacheType所有key
     */
    fun keys(cacheType: String): Set<String> {
        if (cacheType.isEmpty()) return emptySet()

        val cacheTypeData = cacheMap[cacheType] ?: return emptySet()
        cacheTypeData.cleanExpired()
        // Returns a copy of the keys, so later cache changes do not alter the returned set.
        return cacheTypeData.dataMap.keys.toSet()
    }

    /**
     * 获取所有缓存类型
     */
    fun getCacheTypes(): Set<String> {
        // Includes types emptied by clear(cacheType), since that call keeps the type entry in the
        // map.
        return cacheMap.keys.toSet()
    }

    /**
     * 获取指定cacheType的统计信息
     */
    fun getStats(cacheType: String): String {
        if (cacheType.isEmpty()) {
            return "CacheStats(cacheType='', size=0, maxSize=0)"
        }

        val cacheTypeData = cacheMap[cacheType]
        if (cacheTypeData == null) {
            return "CacheStats(cacheType='$cacheType', size=0, maxSize=0)"
        }
        cacheTypeData.cleanExpired()
        val size = cacheTypeData.size()
        val maxSize = cacheTypeData.maxSize
        return "CacheStats(cacheType='$cacheType', size=$size, maxSize=$maxSize)"
    }

    /**
     * 获取所有缓存类型的统计信息
     */
    fun getAllStats(): String {
        // Sweeps each type before counting, as getStats does, and builds one line per type.
        val statsList = cacheMap.map { entry ->
            val cacheType = entry.key
            val cacheTypeData = entry.value
            cacheTypeData.cleanExpired()
            val size = cacheTypeData.size()
            val maxSize = cacheTypeData.maxSize
            "CacheStats(cacheType='$cacheType', size=$size, maxSize=$maxSize)"
        }
        val stringBuilder=statsList.joinToString("\n")
        // With no cache types the joined string is empty, so a fixed message is returned instead.
        if (stringBuilder.isEmpty()){
            return   "No cache exists"
        }
        return stringBuilder
    }
}
