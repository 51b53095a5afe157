/*
 * Rewrites motion-photo XMP metadata on a parsed XMPMeta. updateXmpMeta copies the MotionPhoto
 * flags, presentation timestamp and trim range from an XmpInfo, and removeMotionPhotoXmpMeta
 * clears the motion-photo markers. Both then rebuild the Container:Directory list from an item
 * list through the private overload. The static block must run first so the GCamera, Container and
 * Item prefixes used in the path strings are known to the schema registry. The same XMPMeta object
 * is mutated and returned, and on XMPException the partly updated object is returned instead of
 * failing.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import android.util.Log;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.XMPSchemaRegistry;
import com.adobe.xmp.options.PropertyOptions;

import java.util.List;

/**
 * Xmp generator
 *
 */
class XmpGenerator {
    private static final String TAG = "MDC_XmpGenerator";
    private static XMPSchemaRegistry registry = XMPMetaFactory.getSchemaRegistry();

    static {
        // These URIs match the ones XmpParser registers under the same prefixes, so metadata it
        // reads and this class writes use identical names.
        final String googleCameraNS = "http://ns.google.com/photos/1.0/camera/";
        final String googleContainerNS = "http://ns.google.com/photos/1.0/container/";
        final String googleItemNS = "http://ns.google.com/photos/1.0/container/item/";
        // 注册命名空间
        try {
            registry.registerNamespace(googleCameraNS, "GCamera");
            registry.registerNamespace(googleContainerNS, "Container");
            registry.registerNamespace(googleItemNS, "Item");
        } catch (XMPException xe) {
            // A registration failure is only logged and the class still loads; the prefixed paths
            // used later then depend on the prefixes being registered elsewhere.
            Log.e(TAG, "exception   --->   " + xe.getMessage());
        }
    }

    public XmpGenerator() {
        // do nothing
    }

    /**
     * remove motion
     *
     * @param xmpMeta      xmpMeta
     * @param oldXmpInfo   old xmp info
     */
    public static XMPMeta removeMotionPhotoXmpMeta(XMPMeta xmpMeta, XmpInfo oldXmpInfo) {
        if (xmpMeta == null) {
            return null;
        }
        try {
            // MotionPhoto is given 0 and the version and presentation timestamp are deleted, while
            // the trim start and end properties are left as they are.
            xmpMeta.setPropertyInteger("http://ns.google.com/photos/1.0/camera/",
                    "MotionPhoto", 0);
            xmpMeta.deleteProperty("http://ns.google.com/photos/1.0/camera/",
                    "MotionPhotoVersion");
            xmpMeta.deleteProperty("http://ns.google.com/photos/1.0/camera/",
                    "MotionPhotoPresentationTimestampUs");
            return updateXmpMeta(xmpMeta, oldXmpInfo.getItemList());
        } catch (XMPException e) {
            Log.e(TAG, "removeMotionPhotoXmpMeta exception   --->   " + e.getMessage());
            return xmpMeta;
        }
    }

    /**
     * update xmpMeta data
     *
     * @param oldXmp   old xmp
     * @param xmpInfo  xmp info
     * @return xmpMeta xmpMeta
     */
    public static XMPMeta updateXmpMeta(XMPMeta oldXmp, XmpInfo xmpInfo) {
        if (oldXmp == null) {
            return null;
        }
        try {
            // Five camera-namespace values are written in this order before the directory; an
            // exception partway leaves the earlier ones already changed on oldXmp.
            oldXmp.setPropertyInteger("http://ns.google.com/photos/1.0/camera/", "MotionPhoto",
                    xmpInfo.getMotionPhoto());
            oldXmp.setPropertyInteger("http://ns.google.com/photos/1.0/camera/", "MotionPhotoVersion",
                    xmpInfo.getMotionPhotoVersion());
            oldXmp.setPropertyLong("http://ns.google.com/photos/1.0/camera/",
                    "MotionPhotoPresentationTimestampUs",
                    xmpInfo.getMotionPhotoPresentationTimestampUs());

            oldXmp.setPropertyLong("http://ns.google.com/photos/1.0/camera/",
                    "MotionPhotoVideoTrimStartUs",
                    xmpInfo.getVideoStartUs());
            oldXmp.setPropertyLong("http://ns.google.com/photos/1.0/camera/",
                    "MotionPhotoVideoTrimEndUs",
                    xmpInfo.getVideoEndUs());
            return updateXmpMeta(oldXmp, xmpInfo.getItemList());
        } catch (XMPException e) {
            Log.e(TAG, "updateXmpMeta exception   --->   " + e.getMessage());
            return oldXmp;
        }
    }

    private static XMPMeta updateXmpMeta(XMPMeta oldXmp,
                                         List<XmpInfo.ContainerItem> conItemList) throws XMPException {
        // A null list leaves the existing directory untouched; an empty list still runs the first
        // loop over the existing entries but adds none.
        if (conItemList != null) {
            int oldArraySize = oldXmp.countArrayItems("http://ns.google.com/photos/1.0/container/", "Container:Directory");
            // Walks from the current Container:Directory count down to 1, visiting the highest
            // index first.
            for (int i = oldArraySize; i > 0; i--) {
                oldXmp.deleteArrayItem("http://ns.google.com/photos/1.0/container/", "Container:Directory", i);
            }
            for (int i = 0; i < conItemList.size(); i++) {
                // XMP array indices start at 1, so list item 0 goes to Container:Directory[1]; a
                // list of an image item and a video item yields entries [1] and [2].
                int xmpIndex = i + 1;
                XmpInfo.ContainerItem item = conItemList.get(i);
                PropertyOptions opts = new PropertyOptions();
                opts.setOption(PropertyOptions.ARRAY_ORDERED, true);
                oldXmp.appendArrayItem("http://ns.google.com/photos/1.0/container/", "Container:Directory", opts, null, null);

                PropertyOptions structOpts = new PropertyOptions();
                structOpts.setOption(PropertyOptions.STRUCT, true);
                oldXmp.setArrayItem("http://ns.google.com/photos/1.0/container/", "Container:Directory", xmpIndex, null, structOpts);

                String path = "Container:Directory[" + xmpIndex + "]/Container:Item";

                oldXmp.setStructField("http://ns.google.com/photos/1.0/container/", path, "http://ns.google.com/photos/1.0/container/item/", "Item:Mime",
                        item.getMimeType());
                oldXmp.setStructField("http://ns.google.com/photos/1.0/container/", path, "http://ns.google.com/photos/1.0/container/item/", "Item:Semantic",
                        item.getSemantic());
                // Length and padding are stored as decimal strings, e.g. a length of 2048 becomes
                // "2048".
                oldXmp.setStructField("http://ns.google.com/photos/1.0/container/", path, "http://ns.google.com/photos/1.0/container/item/", "Item:Length",
                        String.valueOf(item.getLength()));
                oldXmp.setStructField("http://ns.google.com/photos/1.0/container/", path, "http://ns.google.com/photos/1.0/container/item/", "Item:Padding",
                        String.valueOf(item.getPadding()));
            }
        }
        return oldXmp;
    }
}
