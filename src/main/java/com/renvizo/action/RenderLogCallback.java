/*
 * Passes render library log messages on to utilcode LogUtils. Warning level maps to priority 5 and
 * info to 4, and every other level, debug included, becomes 6; these are the android.util.Log
 * WARN, INFO and ERROR values. A null message is logged as the text "null".
 */
package com.renvizo.action;

import com.blankj.utilcode.util.LogUtils;
import com.renvizo.common.utils.RlLogFormatter;
import com.sensetime.renderlib.RlLogUtil;

public final class RenderLogCallback implements RlLogUtil.ILogCallback {

    @Override
    public final void onReceiveLog(int logLevel, String tag, String content) {
        if (logLevel == RlLogUtil.LOG_LEVEL_W) {
            // The same null handling and formatting repeat in each branch; only the priority
            // passed to LogUtils differs.
            content = content == null ? "null" : content.toString();
            RlLogFormatter.prepare();
            LogUtils.log(5, null, RlLogFormatter.format(tag, content, null));
        } else if (logLevel == RlLogUtil.LOG_LEVEL_I) {
            content = content == null ? "null" : content.toString();
            RlLogFormatter.prepare();
            LogUtils.log(4, null, RlLogFormatter.format(tag, content, null));
        } else {
            content = content == null ? "null" : content.toString();
            RlLogFormatter.prepare();
            LogUtils.log(6, null, RlLogFormatter.format(tag, content, null));
        }
    }
}
