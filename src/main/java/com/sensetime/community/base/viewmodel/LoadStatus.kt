/*
 * The statuses BaseViewModel posts and maps to loading, toast or custom-loading calls.
 */
package com.sensetime.community.base.viewmodel

enum class LoadStatus {
    LOADING,LOADING_NOT_CANCEL,LOADING_UPDATE,LOADING_CUSTOM, SUCCESS, ERROR
}
