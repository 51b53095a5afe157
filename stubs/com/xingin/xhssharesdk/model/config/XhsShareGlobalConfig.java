// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served here): settings given at registration.
package com.xingin.xhssharesdk.model.config;

public class XhsShareGlobalConfig {
    public boolean clearCacheWhenShareComplete;
    public String cacheDirPath;
    public String fileProviderAuthority;

    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clear) {
        this.clearCacheWhenShareComplete = clear;
        return this;
    }

    public XhsShareGlobalConfig setCacheDirPath(String cacheDirPath) {
        this.cacheDirPath = cacheDirPath;
        return this;
    }

    public XhsShareGlobalConfig setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
        return this;
    }
}
