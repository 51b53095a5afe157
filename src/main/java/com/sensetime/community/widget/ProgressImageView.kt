/*
 * Shows a loading indicator inside a transparent frame. The indicator is stopped when the view is
 * built and is driven only by start and stop.
 */
package com.sensetime.community.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout

import com.renvizo.common.widget.CommonLoadingView
import com.sensetime.community.R

class ProgressImageView(context: Context) : FrameLayout(context) {

    companion object {
        private const val SHADOW_ELEVATION: Int = 4
    }

    private val mProgressBar: CommonLoadingView

    init {
        setBackgroundColor(Color.TRANSPARENT)
        inflate(context, R.layout.view_pull_header, this)
        mProgressBar = findViewById(R.id.lav_loading_view)!!
        stop()
    }

    /**
     * Sizes the loading view as a square half the parent's width, whatever the height. For
     * example, a width spec of 200 px gives the child an exact 100 by 100 spec.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        val childSize = (MeasureSpec.getSize(widthMeasureSpec) / 2)
        val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY)
        val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY)
        mProgressBar.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }

    fun start(){
        mProgressBar.startLoading()
    }
    fun stop(){
        mProgressBar.stopLoading()
    }
    fun setProgress(progress:Float){

    }
}
