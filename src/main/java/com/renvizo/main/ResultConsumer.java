package com.renvizo.main;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvizo.main.bean.FaqBean;
import com.renvizo.main.bean.FaqHttpBean;
import com.renvizo.network.bean.ConfigBean;
import com.renvizo.network.bean.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

/**
 * The "Android_FAQ" config (a JSON list of groups, each a type name and its questions) as the FAQ
 * list's rows: a title row (type 1) per group, its questions (type 0), a line (type 2) between
 * groups.
 */
public final class ResultConsumer implements Function<HttpResponse<ConfigBean>, List<FaqBean>> {
    @Override
    public List<FaqBean> apply(HttpResponse<ConfigBean> response) {
        ConfigBean config = response.getData();
        if (!response.isSuccess() || config == null || config.getValue() == null) {
            throw new IllegalStateException("no faq config: " + response.getStatusMessage());
        }
        List<FaqHttpBean> groups = new Gson().fromJson(config.getValue(),
                new TypeToken<List<FaqHttpBean>>() {
                }.getType());
        List<FaqBean> rows = new ArrayList<>();
        if (groups == null) {
            return rows;
        }
        for (FaqHttpBean group : groups) {
            if (!rows.isEmpty()) {
                FaqBean line = new FaqBean();
                line.setType(2);
                rows.add(line);
            }
            FaqBean title = new FaqBean();
            title.setTitle(group.getTitle());
            title.setType(1);
            rows.add(title);
            if (group.getFaqList() != null) {
                for (FaqBean question : group.getFaqList()) {
                    question.setType(0);
                    rows.add(question);
                }
            }
        }
        return rows;
    }
}
