/*
 * Extends BaseListDataBean of RecommendItemBean, adding a nullable deviceResourceInfo typed as
 * FilterResourceInfo.
 */
package com.sensetime.community.bean

import com.sensetime.community.base.BaseListDataBean

class FilterRecordsData(var deviceResourceInfo: FilterResourceInfo? = null) : BaseListDataBean<RecommendItemBean>() {

}
