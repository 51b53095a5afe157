/*
 * Data-binding adapters and view helpers that set compound drawables, margins, backgrounds and
 * images, format a masked phone line, and update list adapters and scrolling. Image loading is
 * delegated to ImageLoader. Sizes given in dp are converted with dp.
 */
package com.sensetime.community.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.community.R
import com.sensetime.community.image.ImageLoader
import com.sensetime.community.utils.ToolUtils.dp
import kotlin.jvm.JvmStatic

object BindingAdapterUtil {

    /**
     * 设置 TextView 左侧 drawable Url
     */
    @JvmStatic
    @BindingAdapter("drawableStartUrl")
    fun TextView.drawableStartUrl(start: String?) {
        // The drawable arrives asynchronously and is set only when the loader reports it ready.
        ImageLoader.loadDrawableToTarget(this, start, onResourceReady = {
            setStartDrawable(this, it)
        })
    }


    private fun setStartDrawable(view: TextView, drawable: Drawable?) {
        view.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * 设置 View 左右 margin
     */
    @JvmStatic
    @BindingAdapter("marginH")
    fun View.marginH(marginH: Int) {
        // Views whose params carry no margins are left unchanged; reassigning layoutParams makes
        // the new margins take effect.
        if (layoutParams !is ViewGroup.MarginLayoutParams) return
        layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginStart = marginH.dp
            marginEnd = marginH.dp
        }
    }

    /**
     * 设置 View 背景
     */
    @JvmStatic
    @BindingAdapter("backgroundShape")
    fun View.setBackgroundShape(shape: Shape) {
        background = ShapeDrawable(shape)
    }

    /**
     * 根据资源获取 Drawable
     */
    @JvmStatic
    @SuppressLint("DiscouragedApi")
    private fun getDrawable(context: Context, res: Any?): Drawable? {
        // Accepts a Drawable as is, an Int resource id, or a drawable resource name. Any other
        // type, or a name that does not resolve, leaves resId at 0 and yields null.
        if (res is Drawable) return res
        var resId = 0
        when (res) {
            is Int -> {
                resId = res
            }

            is String? -> {
                // The nullable pattern also matches null, so a null argument returns null here.
                if (res.isNullOrBlank()) return null
                resId = context.resources.getIdentifier(
                    res,
                    "drawable",
                    context.packageName
                )
            }
        }
        if (resId == 0) return null
        return AppCompatResources.getDrawable(context, resId)?.apply {
            // setCompoundDrawables draws with the existing bounds, so they are set to the
            // intrinsic size first.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    /**
     * 设置 View 左右上下 Drawable
     */
    @JvmStatic
    @BindingAdapter(
        value = ["drawableStartVme", "drawableTopVme", "drawableEndVme",
            "drawableBottomVme"], requireAll = false
    )
    /**
     * Because requireAll is false, omitted attributes arrive as null and clear that side.
     */
    fun TextView.setCompoundDrawablesVme(start: Any?, top: Any?, end: Any?, bottom: Any?) {
        val startDrawable = getDrawable(context, start)
        val topDrawable = getDrawable(context, top)
        val endDrawable = getDrawable(context, end)

        val bottomDrawable = getDrawable(context, bottom)
        setCompoundDrawables(
            startDrawable,
            topDrawable,
            endDrawable,
            bottomDrawable
        )
    }


    /**
     * 设置高斯模糊图片
     */
    @JvmStatic
    @BindingAdapter("imageBlurRes")
    fun ImageView.setImageResWitBlur(resID: Int) {
        ImageLoader.loadBlurImage(this, resID)
    }


    /**
     * 设置普通图片
     */
    @JvmStatic
    @BindingAdapter("imageUrl")
    fun ImageView.setImageUrl(any: Any?) {
        ImageLoader.loadNormalImage(this, any)
    }

    /**
     * 设置椭圆图片
     */
    @JvmStatic
    @BindingAdapter("imageOvalUrl")
    fun ImageView.setImageUrlWithOval(any: Any?) {
        ImageLoader.loadOvalImage(this, any)
    }


    /**
     * 设置圆角图片
     * @param round 圆角大小 dp
     */
    @JvmStatic
    @BindingAdapter(value = ["imageRoundUrl", "imageUrlRound"])
    fun ImageView.setImageUrlWithRound(url: String?, round: Int) {
        // With both attributes required, the binding applies only when the url and the radius are
        // both set.
        ImageLoader.loadRadiusImage(this, url, round.dp)
    }

    /**
     * 设置圆角图片
     * @param round 圆角大小 dp
     */
    @JvmStatic
    @BindingAdapter(value = ["imageRoundRes", "imageResRound"])
    fun ImageView.setImageResWithRound(drawable: Drawable, round: Int) {
        ImageLoader.loadRadiusImage(this, drawable, round.dp)
    }


    /**
     * 设置图片 url 高斯模糊
     */
    @JvmStatic
    @BindingAdapter("imageBlurUrl")
    fun ImageView.setImageUrlWithBlur(url: String?) {
        ImageLoader.loadBlurImage(this, url)
    }

    /**
     * 设置手机号码显示
     */
    @JvmStatic
    @BindingAdapter(value = ["setVmeArea", "setVmePhone"])
    fun TextView.setPhone(area: String, phone: String) {
        val sb = StringBuilder().apply {
            append("验证码已发送至 ")
            append(area)
            append(" ")
            // An 11-digit number is split 3-4-4, so "12345678901" becomes "123 4567 8901 "; any
            // other length is appended unchanged.
            if (phone.length != 11) {
                append(phone)
            } else {
                append(phone.substring(0, 3))
                append(" ")
                append(phone.substring(3, 7))
                append(" ")
                append(phone.substring(7, 11))
                append(" ")
            }
        }
        text = sb
    }


    fun addSpan(
        context: Context,
        spannableString: SpannableStringBuilder,
        title: String?,
        url: String?
    ): SpannableStringBuilder {
        val str = "《$title》"
        spannableString.append(str)

        // The span range is found by searching for the first occurrence of the bracketed title in
        // the builder.
        val firstIndex = spannableString.indexOf(str)
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The link is drawn in the common black colour without an underline, so it
                    // looks like plain text.
                    ds.color = context.getColor(R.color.common_black)
                    ds.isUnderlineText = false
                }
            },
            firstIndex,
            firstIndex + str.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    fun <T, K : BaseViewHolder> BaseQuickAdapter<T, K>.refreshData(dataList: List<T>) {
        // Chooses a notification by size. Sizes that stay the same are reported as changes, with
        // the new list as payload. Otherwise everything is reported as removed and then inserted,
        // for example removing 0 to 5 and inserting 0 to 3 when 5 items become 3.
        if (data.isEmpty()) {
            data.addAll(dataList)
            notifyItemRangeInserted(0, dataList.size)
        } else {
            if (data.size == dataList.size) {
                val oldSize = data.size
                data.clear()
                data.addAll(dataList)
                notifyItemRangeChanged(0, oldSize, dataList)
            } else {
                val oldSize = data.size
                data.clear()
                notifyItemRangeRemoved(0, oldSize)
                data.addAll(dataList)
                notifyItemRangeInserted(0, dataList.size)
            }
        }
    }

    fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
        // The same snap mode is used for both axes, so SNAP_TO_START aligns the item's start edge
        // with the list's start whatever the orientation.
        val smoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(context) {
            override fun getHorizontalSnapPreference(): Int {
                return snapMode
            }

            override fun getVerticalSnapPreference(): Int {
                return snapMode
            }
        }
        smoothScroller.targetPosition = position
        // Without a layout manager the call does nothing.
        layoutManager?.startSmoothScroll(smoothScroller)
    }
}
