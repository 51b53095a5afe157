package cache;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** The effects each recorded video was shot with, by file path (a later video at the same path replaces its entry). */
public final class EffectListCache {
    public static final EffectListCache INSTANCE = new EffectListCache();

    public final ConcurrentHashMap<String, List> effectsByPath = new ConcurrentHashMap<>();

    private EffectListCache() {
    }
}
