package com.renvizo.preview.utils

import com.renvizo.common.global.EntranceItem
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.NetworkUtils
import logging.Logger2
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Fallback entrance data and utilities for network failure scenarios
 * 
 * This class provides:
 * 1. Static entrance data that can be displayed without network
 * 2. Network status detection utilities
 * 3. Entrance data filtering based on network availability
 */
object FallbackEntranceData {
    
    private const val TAG = "FallbackEntranceData"
    /**
     * This bound applies only to the ping in isNetworkQualityGood. The quick ping test uses its
     * own 1500 ms value.
     */
    private const val NETWORK_TIMEOUT_MS = 3000L // 3 seconds timeout for network quality check
    
    /**
     * Network status enumeration
     */
    enum class NetworkStatus {
        NO_NETWORK,      // No network connection
        WEAK_NETWORK,    // Network connected but poor quality
        GOOD_NETWORK     // Network connected with good quality
    }
    
    /**
     * Check current network status with quality detection
     * Uses intelligent network quality detection to determine if network is good enough for data sync
     */
    fun checkNetworkStatus(): NetworkStatus {
        // With no connection the quality detector is never consulted.
        if (!NetworkUtils.isNetworkConnected()) {
            Logger2.i(TAG, "Network not connected", null)
            return NetworkStatus.NO_NETWORK
        }
        
        // Quality and bandwidth are read in two separate calls, so the logged bandwidth need not
        // match the sample behind the quality value.
        val networkQuality = NetworkQualityDetector.getCurrentNetworkQuality()
        val bandwidthKbps = NetworkQualityDetector.getCurrentBandwidthKbps().toInt()
        
        Logger2.i(TAG, "Network quality: $networkQuality, bandwidth: ${bandwidthKbps} kbps", null)
        
        // The when has no else branch, so a new NetworkQuality value would have to be mapped here
        // before this compiles.
        return when (networkQuality) {
            NetworkQualityDetector.NetworkQuality.POOR -> {
                Logger2.i(TAG, "Poor network quality detected", null)
                NetworkStatus.WEAK_NETWORK
            }
            NetworkQualityDetector.NetworkQuality.MODERATE -> {
                Logger2.i(TAG, "Moderate network quality detected", null)
                // Moderate quality is considered acceptable for most operations
                NetworkStatus.GOOD_NETWORK
            }
            NetworkQualityDetector.NetworkQuality.GOOD,
            NetworkQualityDetector.NetworkQuality.EXCELLENT -> {
                Logger2.i(TAG, "Good/Excellent network quality detected", null)
                NetworkStatus.GOOD_NETWORK
            }
            NetworkQualityDetector.NetworkQuality.UNKNOWN -> {
                // Only UNKNOWN quality falls through to the type-based check, which may block on a
                // ping for up to 3 seconds.
                Logger2.i(TAG, "Unknown network quality, fallback to traditional detection", null)
                // Fallback to traditional network type detection
                checkNetworkStatusTraditional()
            }
        }
    }
    
    /**
     * Check network status from the network type (traditional method - fallback)
     */
    private fun checkNetworkStatusTraditional(): NetworkStatus {
        // Use network type as a simple quality indicator
        val networkType = NetworkUtils.getNetworkType()
        
        // Any type other than 2G, 3G, 4G or Wi-Fi, including an unrecognised one, counts as weak
        // and is never pinged.
        return when (networkType) {
            NetworkUtils.NetworkType.NETWORK_2G -> {
                // 2G is considered weak quality
                Logger2.i(TAG, "Network type: 2G - considered weak", null)
                NetworkStatus.WEAK_NETWORK
            }
            NetworkUtils.NetworkType.NETWORK_3G,
            NetworkUtils.NetworkType.NETWORK_4G,
            NetworkUtils.NetworkType.NETWORK_WIFI -> {
                // 3G and above still need a quality check
                if (isNetworkQualityGood()) {
                    NetworkStatus.GOOD_NETWORK
                } else {
                    NetworkStatus.WEAK_NETWORK
                }
            }
            else -> {
                // Unknown network type is considered weak for safety
                Logger2.i(TAG, "Unknown network type: $networkType", null)
                NetworkStatus.WEAK_NETWORK
            }
        }
    }
    
    /**
     * Check if network quality is good enough for data sync (synchronous with timeout)
     */
    private fun isNetworkQualityGood(): Boolean {
        // Use Executor with timeout to prevent blocking
        val executor = Executors.newSingleThreadExecutor()
        return try {
            val future = executor.submit(Callable {
                try {
                    NetworkUtils.isReachableByPing()
                } catch (e: Exception) {
                    Logger2.e(TAG, "Network quality check failed: ${e.message}", null)
                    false
                }
            })
            // Blocks the caller for up to NETWORK_TIMEOUT_MS (3000 ms); call it off the main
            // thread. The inner catch turns a ping exception into false, so only a timeout or an
            // interruption reaches the outer catches.
            val result: Boolean = future.get(NETWORK_TIMEOUT_MS, TimeUnit.MILLISECONDS) as Boolean
            // The finally block below shuts the executor down, on timeout or error interrupting
            // the ping.
            Logger2.i(TAG, "Network quality check result: $result", null)
            result
        } catch (e: TimeoutException) {
            Logger2.w(TAG, "Network quality check timeout - considered weak network", null)
            // A timeout is reported as false, so the caller maps a slow ping on 3G, 4G or Wi-Fi to
            // WEAK_NETWORK.
            false // Safety first: timeout means weak network
        } catch (e: Exception) {
            Logger2.e(TAG, "Network quality check error: ${e.message}", null)
            false // Error means network issues, consider weak
        } finally {
            executor.shutdownNow()
        }
    }
    
    /**
     * Quick ping test with timeout to avoid blocking
     */
    private fun quickPingTest(): Boolean {
        return try {
            val executor = Executors.newSingleThreadExecutor()
            val future = executor.submit(Callable { NetworkUtils.isReachableByPing() })
            // Same pattern with a shorter 1500 ms wait. This method is private and nothing in this
            // object calls it.
            val result: Boolean = future.get(1500, TimeUnit.MILLISECONDS) as Boolean
            executor.shutdown()
            result
        } catch (e: TimeoutException) {
            Logger2.w(TAG, "Quick ping test timeout", null)
            false
        } catch (e: Exception) {
            Logger2.e(TAG, "Quick ping test error: ${e.message}", null)
            false
        }
    }
    
    /**
     * Get fallback entrance list (simplified data for offline mode)
     */
    fun getFallbackEntranceList(): List<EntranceItem> {
        // The environment is checked on every call, and each call builds a new list.
        return if (AppUtils.isProductionEnv()) {
            // Production environment fallback - showing 4 entrances
            getProductionEntranceList()
        } else {
            // Test environment fallback
            getTestEntranceList()
        }
    }
    
    /**
     * Get production environment entrance list (4 entrances)
     */
    private fun getProductionEntranceList(): List<EntranceItem> {
        // These ids match the production ids in isFallbackEntrance; change both places together.
        // Weights 100, 90, 80 and 70 are all distinct.
        return listOf(
            EntranceItem(
                id = "42242912938885121",
                name = "滤镜修图",
                icon = "preview_icon_entrance_import",
                previewImage = "https://oss.example/prod/resource/import/previewImage/img2286_9032.png?auth_key=AUTH_KEY_PLACEHOLDER",
                subtitle = "30+滤镜任你选择，打造复古氛围感",
                description = "30+滤镜任你选择，打造复古氛围感",
                weight = 100,
                isH5 = 0,
                pageType = 1,
                h5Url = "",
                badge = "",
                showTips = 0
            ),
            EntranceItem(
                id = "42242678561177601",
                name = "复古写真",
                icon = "preview_icon_entrance_retro",
                previewImage = "https://oss.example/prod/resource/import/previewImage/img1877_8667.png?auth_key=AUTH_KEY_PLACEHOLDER",
                subtitle = "选择一张人物照片，重现经典复古大片",
                description = "复古写真AI玩法，只需上传一张人像摄影作品，即可为你生成专属复古风格的写真。多种模板、创意玩法等你选择。",
                weight = 90,
                isH5 = 1,
                pageType = 3,
                h5Url = "https://h5.example/h5/ai-retro-photo/?entranceId=42242678561177601",
                badge = "https://oss.example/prod/resource/import/badge/img4625_6467.png?auth_key=AUTH_KEY_PLACEHOLDER",
                showTips = 1
            ),
            EntranceItem(
                id = "43832354271133697",
                name = "废片拯救",
                icon = "preview_icon_entrance_save",
                previewImage = "https://oss.example/prod/resource/import/previewImage/img0305_4039.png?auth_key=AUTH_KEY_PLACEHOLDER",
                subtitle = "无惧废片，每一张照片都值得珍藏",
                description = "路人太多，色彩不好看，曝光不对？废片拯救让照片不再因为失误而被浪费，每一张照片都可以被更完美地呈现。",
                weight = 80,
                isH5 = 0,
                pageType = 3,
                h5Url = "https://h5.example/h5/ai-save-photo/?entranceId=43832354271133697",
                badge = "https://oss.example/prod/resource/import/badge/img6033_3871.png?auth_key=AUTH_KEY_PLACEHOLDER",
                showTips = 1
            ),
            EntranceItem(
                id = "43266352223354881",
                name = "暗房冲洗",
                icon = "preview_icon_entrance_darkroom",
                previewImage = "https://oss.example/prod/resource/import/previewImage/img5572_3071.png?auth_key=AUTH_KEY_PLACEHOLDER",
                subtitle = "复刻经典暗房，体验胶片冲洗的惊喜感",
                description = "复刻经典暗房体验，在数码世界中重温胶片冲洗的仪式感。上传任意照片，即可获得胶片冲洗的漏光体验。",
                weight = 70,
                isH5 = 0,
                pageType = 2,
                h5Url = "",
                badge = "",
                showTips = 0
            )
        )
    }
    
    /**
     * Get test environment entrance list
     */
    private fun getTestEntranceList(): List<EntranceItem> {
        // These ids match the test ids in isFallbackEntrance; keep both places in step. Weights run
        // 500, 404, 90, 10. previewImage and badge are empty here, while the production list fills them
        // with links.
        return listOf(
            EntranceItem(
                id = "3",
                name = "滤镜修图",
                icon = "preview_icon_entrance_import",
                previewImage = "",
                subtitle = "30+滤镜任你选择",
                description = "使用AI智能滤镜，一键为你的照片添加专业级效果，支持多种风格选择",
                weight = 500,
                isH5 = 0,
                pageType = 1,
                h5Url = "",
                badge = "",
                showTips = 0
            ),
            EntranceItem(
                id = "6",
                name = "复古写真",
                icon = "preview_icon_entrance_retro",
                previewImage = "",
                subtitle = "一次性体验多种复古写真玩法",
                description = "这是一段用于复古写真在社区聚合页面展示的文字介绍，具体内容暂时没想好，先占着位置",
                weight = 404,
                isH5 = 1,
                pageType = 3,
                h5Url = "https://h5-test.example/h5/ai-retro-photo/?entranceId=6",
                badge = "",
                showTips = 1
            ),
            EntranceItem(
                id = "2", 
                name = "暗房冲洗",
                icon = "preview_icon_entrance_darkroom",
                previewImage = "",
                subtitle = "体验胶片冲洗乐趣",
                description = "模拟真实暗房冲洗过程，为数字照片带来胶片质感和怀旧风情",
                weight = 90,
                isH5 = 0,
                pageType = 2,
                h5Url = "",
                badge = "",
                showTips = 0
            ),
            EntranceItem(
                id = "43654370876719105",
                name = "拯救废片",
                icon = "preview_icon_entrance_save",
                previewImage = "",
                subtitle = "无惧废片，每一张照片都值得珍藏",
                description = "废片拯救快来体验吧~",
                weight = 10,
                isH5 = 0,
                pageType = 3,
                h5Url = "https://h5-test.example/h5/ai-save-photo/?entranceId=43654370876719105",
                badge = "",
                showTips = 1
            )
        )
    }
    
    /**
     * Check if entrance should be available without network
     */
    fun isFallbackEntrance(item: EntranceItem): Boolean {
        // Allow entrances with predefined IDs (offline-capable entrances)
        val offlineCapableIds = listOf(
            "3", "6", "2", "43654370876719105",  // Test environment IDs
            "42242912938885121", "42242678561177601", "43832354271133697", "43266352223354881"  // Production environment IDs
        )
        
        // Always allow entrances with offline_ prefix
        if (item.id.startsWith("offline_")) {
            // The "offline_" prefix wins before the id list or the icon is looked at.
            return true
        }
        
        // Allow entrances whose icon is a local resource name (non-empty, no URL)
        val hasLocalIcon = !(item.icon.isNullOrEmpty() || 
                              item.icon.contains("://") || 
                              item.icon.startsWith("http"))
                              
        // An item passes if its id is in the built-in list, or if its icon is a resource name.
        // Both lists are accepted in either environment, so a test id also passes in production.
        return item.id in offlineCapableIds || hasLocalIcon
    }
    
    /**
     * Check if entrance requires network for full functionality
     */
    fun isNetworkRequiredEntrance(item: EntranceItem): Boolean {
        // Only pageType 3 counts as needing network. Every fallback item uses pageType 1 or 2, so
        // none of them is flagged.
        return item.pageType == 3
    }
    
    /**
     * Determine if fallback data should be used based on network connectivity
     */
    fun shouldUseFallbackData(): Boolean {
        // Only connectivity is checked here, not quality; a weak but connected network still
        // returns false.
        if (!NetworkUtils.isNetworkConnected()) {
            Logger2.i(TAG, "No network connection - use fallback", null)
            return true
        }
        return false
    }
}
