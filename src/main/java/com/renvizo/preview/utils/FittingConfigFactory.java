package com.renvizo.preview.utils;

import com.blankj.utilcode.util.GsonUtils;
import com.renvizo.preview.bean.BaseBorderBean;
import com.renvizo.preview.bean.ContinuousNodeBean;
import com.renvizo.preview.bean.DBEffectParamBean;
import com.renvizo.preview.bean.DiscreteNodeBean;
import com.renvizo.preview.bean.EffectNodeParamBean;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.utils.border.FittingConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Builds a border's fitting config, and a fitting's parameter nodes from its param file and the stored entity that holds their values. */
public final class FittingConfigFactory {

    /**
     * The fitting config of a border installed at installPath: its border description (the package's
     * config.json: outside/inside border files, capture effect), the border's own settings and, when
     * the border has a param file, the parameter entity of the theme (themeKey) with this border.
     */
    public static FittingConfig create(String installPath, BorderEntity border, String themeKey) throws Exception {
        FittingConfig config = new FittingConfig();
        config.setBorderEntity(border);
        config.setResKey(border.getKey());
        config.setTypeId(border.getTypeId());
        config.setDependsConfig(border.getDependsConfig());
        config.setInstallPath(installPath);
        if (installPath == null) {
            return config;
        }
        File beanFile = new File(installPath, "config.json");
        if (beanFile.exists()) {
            String text = new String(Files.readAllBytes(beanFile.toPath()), StandardCharsets.UTF_8);
            config.setFittingBean(GsonUtils.getGson().fromJson(text, BaseBorderBean.class));
        }
        String paramPath = installPath + File.separator + border.getParamRelativePath();
        if (border.hasParam() && new File(paramPath).exists()) {
            config.setEffectParamEntity(createParamEntity(
                    EffectParamEntity.buildKey(themeKey, border.getKey()), parseParamList(paramPath)));
        }
        return config;
    }

    /**
     * The param file is a JSON array (or {"params": [...]}) of nodes: type ("variable", "variable2"
     * two-way, else discrete), name, bindingUniform, valueList, nameList and default (a value, or
     * for a discrete node the index of its value).
     */
    public static List<EffectNodeParamBean> parseParamList(String path) throws Exception {
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
        JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("params");
        List<EffectNodeParamBean> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject node = array.getJSONObject(i);
            String type = node.optString("type");
            EffectNodeParamBean bean;
            if (type.startsWith("variable")) {
                ContinuousNodeBean continuous = new ContinuousNodeBean();
                continuous.setNameList(floats(node.optJSONArray("nameList")));
                continuous.setDefaultValue((float) node.optDouble("default", 0));
                bean = continuous;
            } else {
                DiscreteNodeBean discrete = new DiscreteNodeBean();
                List<String> names = new ArrayList<>();
                JSONArray nameArray = node.optJSONArray("nameList");
                for (int j = 0; nameArray != null && j < nameArray.length(); j++) {
                    names.add(nameArray.getString(j));
                }
                discrete.setNameList(names);
                discrete.setDefaultIndex(node.optInt("default", 0));
                bean = discrete;
            }
            bean.setType(type);
            bean.setName(node.optString("name"));
            bean.setBindingUniform(node.optInt("bindingUniform"));
            bean.setValueList(floats(node.optJSONArray("valueList")));
            list.add(bean);
        }
        return list;
    }

    private static List<Float> floats(JSONArray array) throws Exception {
        List<Float> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add((float) array.getDouble(i));
        }
        return list;
    }

    /** An entity under key holding each node's default value for its uniform. */
    public static EffectParamEntity createParamEntity(String key, List<EffectNodeParamBean> params) {
        EffectParamEntity entity = new EffectParamEntity();
        entity.setComposeKey(key);
        List<DBEffectParamBean> beans = new ArrayList<>();
        for (EffectNodeParamBean node : params) {
            DBEffectParamBean bean = new DBEffectParamBean();
            bean.setBindUniform(node.getBindingUniform());
            bean.setUniformValueMask(node.getSDKDefaultValue());
            beans.add(bean);
        }
        entity.setDBEffectParamBeanList(beans);
        return entity;
    }
}
