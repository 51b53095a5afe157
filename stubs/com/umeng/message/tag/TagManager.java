// Stand-in for Umeng push (com.umeng.message): keeps the device's push tags locally (there is no
// push server here) and answers each call through its callback.
package com.umeng.message.tag;

import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
    private final Set<String> tags = new LinkedHashSet<>();

    public void addTags(UPushTagCallback<ITagManager.Result> callback, String... add) {
        synchronized (tags) {
            tags.addAll(Arrays.asList(add));
        }
        callback.onMessage(true, new ITagManager.Result(ITagManager.SUCCESS, "", 64 - tags.size()));
    }

    public void deleteTags(UPushTagCallback<ITagManager.Result> callback, String... remove) {
        synchronized (tags) {
            tags.removeAll(Arrays.asList(remove));
        }
        callback.onMessage(true, new ITagManager.Result(ITagManager.SUCCESS, "", 64 - tags.size()));
    }

    public Set<String> getTags() {
        synchronized (tags) {
            return new LinkedHashSet<>(tags);
        }
    }
}
