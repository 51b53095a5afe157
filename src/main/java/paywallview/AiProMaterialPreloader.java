package paywallview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.renvizo.common.bean.SubscribeListBean;
import com.renvizo.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import z5.WifiWaitCallback;

/**
 * Downloads the AI-Pro paywall's materials (hero videos and benefit images of both tiers, urls from
 * the server's subscribe info) into the app's cache, on Wi-Fi only; the page shows a material only
 * once it is cached ({@link #resolveMaterial}). While no Wi-Fi is there, one default-network
 * callback waits for it with the newest subscribe info (the four static fields, guarded by the
 * class lock).
 */
public final class AiProMaterialPreloader {
    private static final String TAG = "AiProMaterialPreloader";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Context appContext;
    public static SubscribeListBean pendingBean;
    public static ConnectivityManager connectivityManager;
    public static WifiWaitCallback wifiCallback;

    private AiProMaterialPreloader() {
    }

    /** Wi-Fi came: the waiting callback goes, and the newest subscribe info's materials download. */
    public static void onWifiConnected() {
        Context context;
        SubscribeListBean bean;
        synchronized (AiProMaterialPreloader.class) {
            context = appContext;
            bean = pendingBean;
            unregister();
        }
        if (context != null && bean != null) {
            preload(context, bean);
        }
    }

    /** Drops a waiting Wi-Fi callback and what it was waiting with. */
    public static void cancelPreload() {
        synchronized (AiProMaterialPreloader.class) {
            unregister();
        }
    }

    private static void unregister() {
        if (connectivityManager != null && wifiCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(wifiCallback);
            } catch (RuntimeException e) {
                LogUtils.warn(TAG, "unregister Wi-Fi wait failed", e);
            }
        }
        appContext = null;
        pendingBean = null;
        connectivityManager = null;
        wifiCallback = null;
    }

    /** Downloads the bean's materials not cached yet, off the main thread. */
    public static void preload(Context context, SubscribeListBean bean) {
        if (bean == null) {
            return;
        }
        final File dir = materialDir(context);
        for (final String url : new String[]{bean.getProVideoMaterial(), bean.getAiProVideoMaterial(),
                bean.getProBenefitsMaterial(), bean.getAiProBenefitsMaterial()}) {
            if (TextUtils.isEmpty(url) || cacheFile(dir, url).exists()) {
                continue;
            }
            Schedulers.io().scheduleDirect(() -> download(dir, url));
        }
    }

    public static void download(File dir, String url) {
        File target = cacheFile(dir, url);
        File partial = new File(dir, target.getName() + ".part");
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                LogUtils.warn(TAG, "material download failed: " + response.code(), null);
                return;
            }
            dir.mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            if (!partial.renameTo(target)) {
                partial.delete();
            }
        } catch (IOException | IllegalArgumentException e) {
            partial.delete();
            LogUtils.warn(TAG, "material download failed", e);
        }
    }

    /** The cached copy of this material (a file uri), or "" while it is not cached. */
    public static String resolveMaterial(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        File file = cacheFile(materialDir(Utils.getApp()), url);
        return file.exists() ? Uri.fromFile(file).toString() : "";
    }

    /** Where the hero player reads its (cached, local) videos from. */
    public static DataSource.Factory dataSourceFactory(Context context) {
        return new DefaultDataSource.Factory(context);
    }

    public static File materialDir(Context context) {
        return new File(context.getCacheDir(), "ai_pro_materials");
    }

    public static File cacheFile(File dir, String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            name = Integer.toHexString(url.hashCode());
        }
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return new File(dir, dot >= 0 ? name + path.substring(dot) : name);
    }
}
