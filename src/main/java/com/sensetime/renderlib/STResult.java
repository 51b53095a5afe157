package com.sensetime.renderlib;

/**
 * Status codes for native calls: 0 is success and every failure is negative.
 */
public interface STResult {
    int ST_OK = 0;                              ///< 正确
    int ST_FAILED = -1;                         ///< 函数调用失败
    int ST_FILE_NOT_EXISTS = -2;                ///< 文件不存在
    int ST_INVALID_STRING = -3;                 ///< 字符串为空串
    /**
     * Also returned when the calling thread has no current OpenGL context.
     */
    int ST_INVALID_GL_CONTEXT = -4;             ///< OpenGL context为空，或者OpenGL context错误，或者当前线程不在OpenGL Context内
    int ST_INVALID_LICENSE = -5;                ///< 无效的license
    int ST_LICENSE_NOT_INITED = -6;             ///< license未初始化
}
