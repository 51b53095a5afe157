// Stand-in for ShareSDK's file provider (cn.sharesdk.framework.utils.ShareSDKFileProvider, not
// served here): an androidx FileProvider under "<package>.cn.sharesdk.ShareSDKFileProvider" through
// which platforms hand files to other apps.
package cn.sharesdk.framework.utils;

import androidx.core.content.FileProvider;

public class ShareSDKFileProvider extends FileProvider {
}
