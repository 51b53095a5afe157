package com.renvizo.preview.utils;

import com.google.gson.Gson;
import com.renvizo.common.utils.CacheUtils;
import com.renvizo.preview.bean.BordBean;
import com.renvizo.preview.bean.DeviceDetailBean;
import com.renvizo.preview.bean.FitBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.service.ThemeService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import resourcedao.StartUpDao;

/**
 * Builds a theme's border list (BordBean) from its device detail: the parts become border rows
 * (keeping what the stored row of the same key knows about its install), grouped by part type.
 * The last detail the server sent for a device is kept on disk so the list can be built offline,
 * and every built list is cached in memory and in CacheUtils ("border_bean_cache").
 */
public final class BorderLoadHelper {

    public static final String CACHE_TYPE = "border_bean_cache";

    private static final int CACHE_SIZE = 50;

    public final ThemeService themeService;

    public boolean enableBorderFit = true;
    /** The borders are loaded for a photo (else for a video). */
    public boolean pictureMode;

    public final HashMap<String, BordBean> bordCacheMap = new HashMap<>();

    private final Gson gson = new Gson();

    public BorderLoadHelper(ThemeService themeService) {
        this.themeService = themeService;
    }

    /** The border list of a device detail; stores the borders and, when given, the theme's default selection. */
    public BordBean buildBordBean(DeviceDetailBean detail, ThemeEntity theme, String deviceId, int bindTypeNum) {
        StartUpDao dao = ResourceDataBase.DatabaseHolder.instance.getStartUpDao();
        List<FitBean> parts = detail.getFitBeanList() == null ? new ArrayList<>() : detail.getFitBeanList();
        List<String> keys = new ArrayList<>();
        for (FitBean part : parts) {
            keys.add(part.getKey());
        }
        Map<String, BorderEntity> stored = new HashMap<>();
        if (!keys.isEmpty()) {
            for (BorderEntity border : dao.queryByKeys(keys)) {
                stored.put(border.getKey(), border);
            }
        }
        List<BorderEntity> borders = new ArrayList<>();
        Map<String, List<BorderEntity>> fitMap = new LinkedHashMap<>();
        for (int i = 0; i < parts.size(); i++) {
            FitBean part = parts.get(i);
            BorderEntity border = stored.get(part.getKey());
            if (border == null) {
                border = new BorderEntity();
            }
            border.key = part.getKey();
            border.id = part.getId();
            border.name = part.getName();
            border.iconUrl = part.getIcon();
            border.md5 = part.getMd5();
            border.setRemoteUrl(part.getUrl());
            border.setTypeId(part.getTypeId());
            border.setResLevel(part.getResLevel());
            border.setConfigJson(part.getConfigJson());
            border.mPosition = i;
            if (part.getOperation() != null) {
                ThemeOperationHelper.Holder.INSTANCE.applyOperation(border, part.getOperation());
            }
            borders.add(border);
            List<BorderEntity> group = fitMap.get(part.getTypeId());
            if (group == null) {
                group = new ArrayList<>();
                fitMap.put(part.getTypeId(), group);
            }
            group.add(border);
        }
        if (!borders.isEmpty()) {
            dao.saveAll(borders);
        }
        if (theme != null && detail.getDefaultSelectList() != null) {
            theme.setDefaultFitList(detail.getDefaultSelectList());
            ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().save(theme);
        }
        BordBean bordBean = new BordBean(deviceId, borders, bindTypeNum);
        bordBean.mFitTypeEntityList = detail.getFitTypeList() == null ? new ArrayList<>() : detail.getFitTypeList();
        bordBean.mFitMap = fitMap;
        bordBean.mThemeEntity = theme;
        return bordBean;
    }

    /** Keeps a built list in memory and in CacheUtils under {@code cacheKey}. */
    public void cache(String cacheKey, BordBean bordBean) {
        bordCacheMap.put(cacheKey, bordBean);
        CacheUtils.INSTANCE.put(CACHE_TYPE, cacheKey, bordBean, null, CACHE_SIZE);
    }

    /** Stores the server's detail of a device for offline use. */
    public void saveDetail(String deviceId, int bindTypeNum, DeviceDetailBean detail) throws IOException {
        File file = detailFile(deviceId, bindTypeNum);
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(detail, writer);
        }
    }

    /** The stored detail of a device, or null when the server never sent one. */
    public DeviceDetailBean loadDetail(String deviceId, int bindTypeNum) throws IOException {
        File file = detailFile(deviceId, bindTypeNum);
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, DeviceDetailBean.class);
        }
    }

    private static File detailFile(String deviceId, int bindTypeNum) {
        return new File(new File(PathUtils.getRootPath(), "border_detail"), deviceId + "_" + bindTypeNum + ".json");
    }
}
