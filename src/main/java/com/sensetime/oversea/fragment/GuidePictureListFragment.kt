/*
 * The guide's picture list: each guide filter's picture with its name, one under the other, from
 * the same filters GuideFragment pages through.
 */
package com.sensetime.oversea.fragment

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.renvizo.base.fragment.BaseFragment

class GuidePictureListFragment : BaseFragment() {
    /**
     * Builds the page in code, with no layout file: a vertical list inside a ScrollView, so the
     * pictures can scroll.
     */
    override fun initContentView(container: ViewGroup?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Each picture is as tall as the screen is wide and fills the width, e.g. 1080 px tall on
        // a 1080 px wide screen, so it shows square, cropped to fit.
        val height = resources.displayMetrics.widthPixels
        // A new GuideFragment is created only to read its filter list; the names and pictures
        // follow its order.
        GuideFragment().filters.forEach { filter ->
            list.addView(TextView(context).apply {
                text = filter.filter
                gravity = Gravity.CENTER
                setTextColor(0xFFFFFFFF.toInt())
            })
            list.addView(ImageView(context).apply {
                setImageResource(filter.imgWithFilter)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        }
        return ScrollView(context).apply { addView(list) }
    }
}
