package com.renvizo.action;

import com.blankj.utilcode.util.k_2;
import com.renvizo.common.utils.RlLogFormatter;
import com.sensetime.renderlib.RlLogUtil;

public final class RenderLogCallback implements RlLogUtil.ILogCallback {

    @Override
    public final void onReceiveLog(int logLevel, String tag, String content) {
        if (logLevel == RlLogUtil.LOG_LEVEL_W) {
            content = content == null ? "null" : content.toString();
            RlLogFormatter.prepare();
            k_2.e(5, RlLogFormatter.format(tag, content, null));
        } else if (logLevel == RlLogUtil.LOG_LEVEL_I) {
            content = content == null ? "null" : content.toString();
            RlLogFormatter.prepare();
            k_2.e(4, RlLogFormatter.format("AppApplication", content, null));
        } else {
            content = content == null ? "null" : content.toString();
            RlLogFormatter.prepare();
            k_2.e(6, RlLogFormatter.format(tag, content, null));
        }
    }
}
