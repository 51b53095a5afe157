/*
 * Supplies RxJava wrappers that apply throttling, a timeout and thread scheduling to request
 * observables in a fixed order.
 */
package com.sensetime.community.base

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Open so repositories can subclass it and wrap their observables with these adapters.
 */
open class BaseRepository {

    /**
     * 直接扩展重要属性变换 (扩展网络请求function)
     * 添加 防抖操作
     * 指定网络请求在 [Schedulers.io] 线程执行
     * 指定响应失败回调方法在 [AndroidSchedulers.mainThread] 线程执行
     * 超时控制 = 30s
     */
    fun <T> composeAdapter(observable: Observable<T>): Observable<T> {
        // throttleFirst passes the first item in each 300 ms window and drops later ones. The 30 s
        // timeout then errors with a TimeoutException if any gap between items exceeds 30 s, and
        // results are delivered on the main thread.
        return observable
            .compose(debounce<T>())
            .compose(timeout<T>())
            .compose(applySchedulers<T>())
    }

    /**
     * 直接扩展重要属性变换 (扩展网络请求function)
     * 添加 防抖操作
     * 指定网络请求在 [Schedulers.io] 线程执行
     * 指定响应失败回调方法在 [Schedulers.io] 线程执行
     * 超时控制 = 30s
     */
    fun <T> syncComposeAdapter(observable: Observable<T>): Observable<T> {
        // Same throttle and timeout, but every callback runs on an io thread, so subscribers must
        // not touch views directly.
        return observable
            .compose(debounce<T>())
            .compose(timeout<T>())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    /**
     * 指定时间内的 防抖操作
     */
    private fun <T> debounce(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream -> upstream.throttleFirst(300, TimeUnit.MILLISECONDS) }

    /**
     * 指定网络请求在 [Schedulers.io] 线程执行
     * 指定响应失败回调方法在 [AndroidSchedulers.mainThread] 线程执行
     */
    private fun <T> applySchedulers(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }

    /**
     * 超时控制 = 30s
     */
    private fun <T> timeout(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream -> upstream.timeout(30, TimeUnit.SECONDS) }
}
