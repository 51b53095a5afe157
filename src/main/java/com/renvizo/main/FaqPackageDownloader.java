/*
 * Turns the "APP_FAQ" config reply into the local folder path of the FAQ package. A failed or
 * empty reply throws, which sends the stream to its error handler; otherwise the value JSON is
 * parsed for the version and resUrl. If that version is recorded and its faq_list.html exists, the
 * folder is emitted without network access. Otherwise the zip is fetched with a blocking OkHttp
 * call and unpacked, and only then is the version recorded.
 */
package com.renvizo.main;

import com.google.gson.Gson;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.main.bean.DetailBean;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.bean.ConfigBean;
import com.renvizo.network.bean.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import tasks.FittingTask;

/**
 * The "APP_FAQ" config names the FAQ pages' package ({version, resUrl}): the zip is downloaded and
 * unpacked once per version into files/faq/VERSION, whose path is emitted (it holds
 * faq_list.html). A version already unpacked is used as it is.
 */
public final class FaqPackageDownloader implements Function<HttpResponse<ConfigBean>, ObservableSource<String>> {
    /**
     * Preference key for the last fully unpacked version; -1 is read when the key is absent.
     */
    static final String KEY_VERSION = "key_faq_package_version";

    public final FaqDetailViewModel viewModel;

    public FaqPackageDownloader(FaqDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public ObservableSource<String> apply(HttpResponse<ConfigBean> response) throws IOException {
        ConfigBean config = response.getData();
        if (!response.isSuccess() || config == null || config.getValue() == null) {
            throw new IOException("no faq package config: " + response.getStatusMessage());
        }
        DetailBean detail = new Gson().fromJson(config.getValue(), DetailBean.class);
        File dir = new File(AppUtils.getContext().getFilesDir(), "faq/" + detail.mVersion);
        if (viewModel.spUtils.preferences.getInt(KEY_VERSION, -1) == detail.mVersion
                && new File(dir, "faq_list.html").exists()) {
            return Observable.just(dir.getPath());
        }
        Call call = NetworkHolder.getOkHttpClient().newCall(new Request.Builder().url(detail.mResUrl).build());
        // The call is kept on the view model as releasable while the download runs.
        viewModel.releasable = new FittingTask(call);
        // execute blocks, so this function must run off the main thread. The response is closed
        // when unpacking ends or fails.
        try (Response r = call.execute()) {
            if (!r.isSuccessful() || r.body() == null) {
                throw new IOException("faq package download failed: " + r.code());
            }
            unzip(r.body().byteStream(), dir);
        }
        // Recorded only after unzip succeeds, so a failed unpack leaves the old version in place
        // and is retried next time. For example, with 2 stored and 3 in the config, the zip goes
        // into faq/3 and 3 is stored.
        viewModel.spUtils.putInt(KEY_VERSION, detail.mVersion);
        return Observable.just(dir.getPath());
    }

    static void unzip(InputStream in, File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The trailing separator keeps a sibling folder such as faq/30 from matching the prefix of
        // faq/3.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                File out = new File(dir, e.getName());
                // Any entry whose canonical path leaves dir, such as "../x", aborts the whole
                // unpack with an IOException.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + e.getName());
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // Copies in 8192-byte chunks until read returns -1 at the end of the entry.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
