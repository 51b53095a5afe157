/*
 * Abstract ARouter provider base whose init does nothing, so subclasses override it only when
 * needed.
 */
package com.renvizo.base.arouter

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

/** 提供服务的父类。 */
abstract class ServiceProvider : IProvider {

  companion object {
    private const val TAG = "ServiceProvider"
  }

  open override fun init(context: Context?) {}
}
