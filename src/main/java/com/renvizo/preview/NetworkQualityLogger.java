/*
 * Listener for NetworkQualityDetector that only writes logs. Each change is first logged at debug
 * level using the detector's own description of the quality. Then one info line is written per
 * quality band, with GOOD and EXCELLENT sharing the same message. It changes no settings itself.
 */
package com.renvizo.preview;

import com.renvizo.preview.utils.NetworkQualityDetector;

import util.Logger2;

/**
 * 网络质量变化监听器（用于日志记录）
 */
public final class NetworkQualityLogger implements NetworkQualityDetector.NetworkQualityChangeListener {
    @Override
    public final void onNetworkQualityChanged(NetworkQualityDetector.NetworkQuality quality) {
        Logger2.debug(PreviewApplication.TAG, "Network quality changed: " +
                NetworkQualityDetector.INSTANCE.getQualityDescription(quality));
        
        switch (quality) {
            case POOR:
                Logger2.info(PreviewApplication.TAG, "Poor network detected, switching to conservative mode", null);
                break;
            case MODERATE:
                Logger2.info(PreviewApplication.TAG, "Moderate network detected, using balanced mode", null);
                break;
            case GOOD:
            case EXCELLENT:
                Logger2.info(PreviewApplication.TAG, "Good network detected, enabling full features", null);
                break;
            case UNKNOWN:
                Logger2.info(PreviewApplication.TAG, "Unknown network quality, using fallback detection", null);
                break;
            // Any value not listed above writes no info line.
            default:
                break;
        }
    }
}
