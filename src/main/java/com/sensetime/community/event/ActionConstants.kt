/*
 * Named string identifiers for app actions, grouped by the page or feature they concern. Every
 * value is distinct, so code can compare an incoming action string against these constants to pick
 * a handler.
 */
package com.sensetime.community.event

object ActionConstants {
    // 添加mask
    const val APP_MINE_ADD_MASK = "appMineAddMask"
    // 去掉mask
    const val APP_MINE_REMOVE_MASK = "appMineRemoveMask"
    // 登录状态变更
    const val APP_LOGIN_STATE = "appLoginState"
    // 帐号变更
    const val APP_USER_ACCOUNT_CHANGED = "appUserAccountChanged"
    // 分享对应的结果
    const val APP_SHARE_RESULT_EVENT = "appShareResultEvent"
    // 我的页面下拉刷新
    const val APP_MINE_PULL_REFRESH = "appMinePullRefresh"
    // 我的页面刷新数据
    const val APP_MINE_REFRESH_DATA = "appMineRefreshData"
    // 我的页面刷新完成
    const val APP_MINE_PULL_REFRESH_DONE = "appMinePullRefreshDone"
    /**
     * Mine-page action for the page resuming; the value keeps the appMine prefix shared by the
     * other mine-page actions.
     */
    const val APP_MINE_ON_RESUME = "appMineOnResume"
    /**
     * Mine-page action for its list changing, named as coming from a jump.
     */
    const val APP_MINE_LIST_CHANGED_FROM_JUMP = "appMineListChangedFromJump"

    // 显示 loading了
    const val SHOW_PROGRESS = "showProgress"
    // 隐藏 loading了
    const val HIDE_PROGRESS = "hideProgress"

    // 刷新数据
    const val REFRESH_DATA = "refreshData"

    // 发布成功
    const val APP_PUBLISH_SUCCESS = "publishSuccess"

    // 发布失败
    const val APP_PUBLISH_FAILED = "publishFailed"

    /**
     * Home-page counterpart of the mine list change action above.
     */
    const val APP_HOME_LIST_CHANGED = "appHomeListChanged"

    // 微信回调
    const val APP_WX_RESULT_EVENT = "appWXResultEvent"

    // 定制化虚拟人物 历史记录刷新
    const val APP_CUSTOM_ROLE_HISTORY_REFRESH = "customRoleHistoryRefresh"
    // 定制化虚拟人物 结束刷新
    const val APP_CUSTOM_ROLE_HISTORY_REFRESH_DONE = "customRoleHistoryRefreshDone"

    /**
     * Action name not tied to any single page.
     */
    const val APP_GLOBAL_EVENT = "appGlobalEvent"
    const val APP_TEMPLATE_LIST = "appTemplateList"

    /**
     * Named for resuming video list playback.
     */
    const val APP_INTERCEPTOR_VIDEO_LIST_PLAY_RESUME = "appInterceptorVideoListPlayResume"

    // 删除作品
    const val APP_DELETE_WORK = "appDeleteWork"
    // 作品详情选中项更新
    const val UPDATE_WORK_DETAIL_SELECTION = "updateWorkDetailSelection"
    // 不刷新user data
    const val APP_NOT_REFRESH_USER_DATA = "not_refresh_user_data"
    // 更新用户信息
    const val UPDATE_UPDATE_USER_INFO = "updateUserInfo"
}
