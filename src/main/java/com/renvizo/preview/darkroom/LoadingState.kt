package com.renvizo.preview.darkroom

/**
 * 资源加载状态
 */
enum class LoadingState { IDLE, LOADING, SUCCESS, ERROR }
