// Stand-in for ShareSDK's ShareContentInfo (cn.sharesdk.framework.share.content, not served here):
// the summary of shared content a platform hands back from filterShareContent.
package cn.sharesdk.framework.share.content;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareContentInfo {
    public static class Content {
        public String text;
        public ArrayList<String> urls = new ArrayList<>();
        public Object image;
        public ArrayList<String> images;
        public HashMap<String, Object> extras;
    }
}
