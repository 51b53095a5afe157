package com.hihonor.mcs.media.datacenter.livephoto;

import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.XMPSchemaRegistry;
import com.adobe.xmp.impl.XMPMetaParser;
import com.adobe.xmp.properties.XMPProperty;
import com.oplus.gallery.olive_decoder.jpeg.JpegSection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Xmp Parser
 *
 */
class XmpParser {
    private static final String TAG = "MDC_XmpParser";

    private static XMPSchemaRegistry registry = XMPMetaFactory.getSchemaRegistry();

    static {
        final String cameraNs = "http://ns.google.com/photos/1.0/camera/";
        final String containerNs = "http://ns.google.com/photos/1.0/container/";
        final String itemNs = "http://ns.google.com/photos/1.0/container/item/";
        // 注册命名空间
        try {
            registry.registerNamespace(cameraNs, "GCamera");
            registry.registerNamespace(containerNs, "Container");
            registry.registerNamespace(itemNs, "Item");
        } catch (XMPException xe) {
            Log.e(TAG, "exception   --->   " + xe.getMessage());
        }
    }

    public XmpParser() {
        // do nothing
    }

    private static int getXMPContentEnd(byte[] data) {
        int end;
        for (end = data.length - 1; 1 <= end; --end) {
            if (data[end] == 62 && data[end - 1] != 63) {
                return end + 1;
            }
        }

        return data.length;
    }

    /**
     * 获取XmpInfo
     *
     * @param inputStream 动态照片源输入流
     * @return XmpInfo XmpInfo
     */
    public static XmpInfo getXmpInfo(InputStream inputStream) {
        XmpInfo info = null;
        try {
            if (inputStream != null) {
                ExifInterface exifInterface = new ExifInterface(inputStream);
                String xmpStr = exifInterface.getAttribute(ExifInterface.TAG_XMP);
                if (!TextUtils.isEmpty(xmpStr)) {
                    byte[] xmpBuff = xmpStr.getBytes(StandardCharsets.UTF_8);
                    XMPSchemaRegistry registry = XMPMetaFactory.getSchemaRegistry();
                    XMPMeta xmpMeta = XMPMetaParser.parse(xmpBuff, null);
                    Pair<XMPMeta, XmpInfo> pair = XmpParser.parseMotionPhotoXmpData(xmpMeta);
                    if (pair != null) {
                        info = pair.second;
                    }
                }
            }
        } catch (IOException | XMPException e) {
            androidx.paging.AppHelpers.appendMessageAndLogError(e, new StringBuilder("getXmpInfo error:"), TAG);
        }
        return info;
    }

    private static XMPMeta getXmpMeta(JpegSection xmpSection) {
        if (!isXmpSection(xmpSection.getData())) {
            return null;
        }

        try {
            int nullIndex = 29;
            int xmpContentEnd = getXMPContentEnd(xmpSection.getData()) - nullIndex;
            byte[] xmpBytes = new byte[xmpContentEnd];
            System.arraycopy(xmpSection.getData(), nullIndex, xmpBytes, 0, xmpContentEnd);

            return XMPMetaParser.parse(xmpBytes, null);
        } catch (XMPException e) {
            Log.w(TAG, "getXmpMeta exception:" + e.getMessage());
            return null;
        }
    }

    public static final boolean isXmpSection(byte[] data) {
        if (data.length >= 29 && data.length <= 65502) {
            final int xmpLen = 29;
            byte[] xmpBytes = new byte[xmpLen];
            System.arraycopy(data, 0, xmpBytes, 0, xmpLen);
            return "http://ns.adobe.com/xap/1.0/\u0000"
                    .equalsIgnoreCase(new String(xmpBytes, Charset.forName("UTF-8")));
        } else {
            return false;
        }
    }

    /**
     * 获取XmpMeta和XmpInfo
     *
     * @param xmpSection JpegSection
     * @return Pair<XMPMeta, XmpInfo>
     */
    public static Pair<XMPMeta, XmpInfo> parseFromSection(JpegSection xmpSection) {
        XMPMeta xmpMeta = XmpParser.getXmpMeta(xmpSection);
        if (xmpMeta == null) {
            return null;
        }
        return XmpParser.parseMotionPhotoXmpData(xmpMeta);
    }

    private static Pair<XMPMeta, XmpInfo> parseMotionPhotoXmpData(XMPMeta xmpMeta) {
        try {
            XmpInfo xmpInfo = new XmpInfo();
            int motionPhoto;
            XMPProperty motionPhotoProp = xmpMeta.getProperty("http://ns.google.com/photos/1.0/camera/",
                    "MotionPhoto");
            if (motionPhotoProp != null && motionPhotoProp.getValue() != null) {
                motionPhoto = Integer.parseInt(motionPhotoProp.getValue());
            } else {
                motionPhoto = 0;
            }
            int motionPhotoVersion;
            XMPProperty motionPhotoVersionProp = xmpMeta.getProperty("http://ns.google.com/photos/1.0/camera/",
                    "MotionPhotoVersion");
            if (motionPhotoVersionProp != null && motionPhotoVersionProp.getValue() != null) {
                motionPhotoVersion = Integer.parseInt(motionPhotoVersionProp.getValue());
            } else {
                motionPhotoVersion = 0;
            }
            long motionPhotoPresentationTimestampUs;
            XMPProperty motionPresentationTimestampUsProp = xmpMeta.getProperty(
                    "http://ns.google.com/photos/1.0/camera/", "MotionPhotoPresentationTimestampUs");
            if (motionPresentationTimestampUsProp != null && motionPresentationTimestampUsProp.getValue() != null) {
                motionPhotoPresentationTimestampUs = Long.parseLong(motionPresentationTimestampUsProp.getValue());
            } else {
                motionPhotoPresentationTimestampUs = -1;
            }
            long videoStartUs;
            XMPProperty videoStartUsProp = xmpMeta.getProperty("http://ns.google.com/photos/1.0/camera/",
                    "MotionPhotoVideoTrimStartUs");
            if (videoStartUsProp != null && videoStartUsProp.getValue() != null) {
                videoStartUs = Long.parseLong(videoStartUsProp.getValue());
            } else {
                videoStartUs = 0;
            }
            long videoEndUs;
            XMPProperty videoEndUsProp = xmpMeta.getProperty("http://ns.google.com/photos/1.0/camera/",
                    "MotionPhotoVideoTrimEndUs");
            if (videoEndUsProp != null && videoEndUsProp.getValue() != null) {
                videoEndUs = Long.parseLong(videoEndUsProp.getValue());
            } else {
                videoEndUs = 1000000;
            }
            xmpInfo.setMotionPhoto(motionPhoto);
            xmpInfo.setMotionPhotoVersion(motionPhotoVersion);
            xmpInfo.setMotionPhotoPresentationTimestampUs(motionPhotoPresentationTimestampUs);
            xmpInfo.setVideoStartUs(videoStartUs);
            xmpInfo.setVideoEndUs(videoEndUs);
            int arrayLength = xmpMeta.countArrayItems("http://ns.google.com/photos/1.0/container/", "Container:Directory");
            if (arrayLength > 0) {
                List<XmpInfo.ContainerItem> containerItemList = new ArrayList<>();
                for (int i = 0; i < arrayLength; i++) {
                    XmpInfo.ContainerItem item = XmpParser.parserContainerItem(xmpMeta, i);
                    if (item.getMimeType().startsWith("video")) {
                        xmpInfo.setMotionPhotoVideoLength(item.getLength());
                    }
                    containerItemList.add(item);
                }
                xmpInfo.setItemList(containerItemList);
            }
            return new Pair<>(xmpMeta, xmpInfo);
        } catch (XMPException | NumberFormatException e) {
            androidx.paging.AppHelpers.appendMessageAndLogError(e, new StringBuilder("parseMotionPhotoXmpData exception: "), TAG);
            return null;
        }
    }

    private static XmpInfo.ContainerItem parserContainerItem(XMPMeta xmpInfo, int index) {
        XmpInfo.ContainerItem containerItem = new XmpInfo.ContainerItem();
        try {
            String path = "Container:Directory["
                    + (index + 1) + "]/Container:Item";
            String mimeDataTemp = "";
            XMPProperty mimeDataKey = xmpInfo.getStructField("http://ns.google.com/photos/1.0/container/", path, "http://ns.google.com/photos/1.0/container/item/", "Item:Mime");
            if (mimeDataKey != null && mimeDataKey.getValue() != null) {
                mimeDataTemp = mimeDataKey.getValue();
            }
            containerItem.setMimeType(mimeDataTemp);
            String semanticTmp = "";
            XMPProperty semantic = xmpInfo.getStructField("http://ns.google.com/photos/1.0/container/", path, "http://ns.google.com/photos/1.0/container/item/", "Item:Semantic");
            if (semantic != null && semantic.getValue() != null) {
                semanticTmp = semantic.getValue();
            }
            containerItem.setSemantic(semanticTmp);
            int length;
            XMPProperty lengthKey = xmpInfo.getStructField("http://ns.google.com/photos/1.0/container/", path, "http://ns.google.com/photos/1.0/container/item/", "Item:Length");
            if (lengthKey != null && lengthKey.getValue() != null) {
                length = Integer.parseInt(lengthKey.getValue());
            } else {
                length = 0;
            }
            containerItem.setLength(length);
            int padding;
            XMPProperty paddingKey = xmpInfo.getStructField("http://ns.google.com/photos/1.0/container/", path, "http://ns.google.com/photos/1.0/container/item/", "Item:Padding");
            if (paddingKey != null && paddingKey.getValue() != null) {
                padding = Integer.parseInt(paddingKey.getValue());
            } else {
                padding = 0;
            }
            containerItem.setPadding(padding);
        } catch (XMPException e) {
            Log.w(TAG, "parserContainerItem fail: " + e.getMessage());
        }

        return containerItem;
    }

    /**
     * setXmpStr
     *
     * @param file   file
     * @param xmpStr xmpStr
     */
    public static void setXmpStr(File file, String xmpStr) {
        if (file != null) {
            try {
                ExifInterface exifInterface = new ExifInterface(file);
                exifInterface.setAttribute(ExifInterface.TAG_XMP, xmpStr);
                exifInterface.saveAttributes();
            } catch (IOException e) {
                Log.w(TAG, "setXmpInfo error:" + e.getMessage());
            }
        }
    }
}
