package com.renvizo.preview.darkroom

/**
 * 暗房处理状态
 */
enum class ProcessingState { IDLE, PROCESSING, SUCCESS, ERROR }
