/*
 * Builds the popup's view in code: a centered picture sized from the config's aspect ratio, with a
 * small close label in the top-end corner. Arguments come from newInstance through the fragment's
 * bundle and are read back in onCreateView. Tapping the picture logs a click event, follows the
 * link if there is one, and dismisses. A host can register a Runnable that fires when the fragment
 * is destroyed.
 */
package com.renvizo.preview.dialog

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.renvizo.common.utils.DensityUtils
import logging.AppLogger
import router.SchemeRouter

/**
 * The new-feature popup of the server's popup config: the feature's picture (sized by the
 * config's width and height), a tap opens its link, the close button dismisses it.
 */
class FeatureUpdateDialog : DialogFragment() {

    private var onDestroyListener: Runnable? = null

    /** Told once when this dialog is destroyed (its host drops its reference). */
    fun setOnDestroyListener(listener: Runnable?) {
        onDestroyListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        // The picture is four fifths of the screen width; for example, 1080 px becomes 864 px.
        val widthPx = context.resources.displayMetrics.widthPixels * 4 / 5
        val w = args.getInt(ARG_WIDTH)
        val h = args.getInt(ARG_HEIGHT)
        // Keeps the config's aspect ratio, so width 600 and height 800 give 864 * 800 / 600 = 1152
        // px. If either value is zero or negative, the picture falls back to a square.
        val heightPx = if (w > 0 && h > 0) widthPx * h / w else widthPx
        val root = FrameLayout(context)
        val image = ImageView(context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(Color.DKGRAY)
        }
        root.addView(image, FrameLayout.LayoutParams(widthPx, heightPx, Gravity.CENTER))
        val close = TextView(context).apply {
            // Shows the multiplication sign as a close glyph.
            text = "\u00d7"
            textSize = 22f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            contentDescription = "close"
        }
        val size = DensityUtils.dpToPx(36f)
        // Added after the picture, so the 36dp close box is drawn on top of it.
        root.addView(close, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END))
        closeView = close
        imageView = image

        // Glide ties the load to this fragment's lifecycle, and a null URL leaves the gray
        // background showing.
        Glide.with(this).load(args.getString(ARG_URL)).into(image)
        image.setOnClickListener {
            val schema = args.getString(ARG_SCHEMA)
            AppLogger.logEvent("feature_update_click", hashMapOf("activity_id" to args.getString(ARG_ACTIVITY_ID)))
            // A tap with an empty or missing link still logs the event and dismisses, but routes
            // nowhere.
            if (!TextUtils.isEmpty(schema)) {
                SchemeRouter.route(Uri.parse(schema), "", requireActivity(), false)
            }
            dismissAllowingStateLoss()
        }
        close.setOnClickListener { dismissAllowingStateLoss() }
        return root
    }

    override fun onStart() {
        super.onStart()
        // Clears the window's default background so only the picture and the close label are
        // visible.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onDestroy() {
        super.onDestroy()
        onDestroyListener?.run()
        // Dropped after running, so the listener fires at most once per registration.
        onDestroyListener = null
    }

    /** The picture and close views (for the host's checks). */
    var imageView: ImageView? = null
        private set
    var closeView: View? = null
        private set

    companion object {
        private const val ARG_ACTIVITY_ID = "activity_id"
        private const val ARG_URL = "url"
        private const val ARG_WIDTH = "width"
        private const val ARG_HEIGHT = "height"
        private const val ARG_SCHEMA = "schema"

        /**
         * Arguments are kept in the fragment's bundle rather than in fields, so they survive the
         * fragment being recreated.
         */
        fun newInstance(activityId: String?, url: String?, width: Int, height: Int, schema: String?): FeatureUpdateDialog =
            FeatureUpdateDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_ACTIVITY_ID, activityId)
                    putString(ARG_URL, url)
                    putInt(ARG_WIDTH, width)
                    putInt(ARG_HEIGHT, height)
                    putString(ARG_SCHEMA, schema)
                }
            }
    }
}
