/*
 * Shows a bottom-sheet before/after comparison: two images load through Glide into stacked views,
 * and a slider clips the "after" view so its right edge and a divider follow the thumb's center.
 * One shared listener counts successful loads and reveals the slider only once both have arrived.
 * A single hint animation then sweeps the slider once the dialog is resumed and the samples are
 * ready. The fields binding, animator, hintConsumed and samplesReady are shared across callbacks
 * and reset in onDestroyView. Callers open the dialog through show(), which passes both URLs as
 * arguments.
 */
package com.renvizo.preview.dialog

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.SeekBar

import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.R as MaterialR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.R
import com.renvizo.preview.databinding.PreviewDialogCollageDemoBinding
import kotlin.math.roundToInt

class CollageDemoDialog : BottomSheetDialogFragment() {

    private var binding: PreviewDialogCollageDemoBinding? = null
    private var animator: ValueAnimator? = null
    /**
     * Set true when the hint starts or the user touches the slider, so the sweep runs at most once
     * per view. It is cleared again in onDestroyView.
     */
    private var hintConsumed = false
    /**
     * Set only after both images report success. startHintWhenReady checks it because onResume can
     * run before the loads finish.
     */
    private var samplesReady = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val viewRoot = PreviewDialogCollageDemoBinding.inflate(inflater, container, false)
        binding = viewRoot
        return viewRoot.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return

        val rootLayout = binding.root
        rootLayout.clipToOutline = true

        binding.close.setOnClickListener { this.dismiss() }

        val beforeImageUrl = arguments?.getString(ARG_BEFORE_IMAGE_URL)
        val afterImageUrl = arguments?.getString(ARG_AFTER_IMAGE_URL)

        // A missing or blank URL closes the dialog before any load is started.
        if (beforeImageUrl.isNullOrBlank() || afterImageUrl.isNullOrBlank()) {
            this.dismissAllowingStateLoss()
            return
        }

        val slider = binding.slider
        // The slider and divider stay hidden and inert until both images are shown, so nothing can
        // be dragged over empty views.
        slider.isEnabled = false
        slider.visibility = View.INVISIBLE
        binding.divider.visibility = View.INVISIBLE

        // Start the hint animation only after both demo assets report success. Sharing one load
        // failure flag prevents duplicate dismissals when both samples fail.
        var loadedImages = 0
        var loadFailed = false
        val imageLoadListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                // Comparing against the captured binding drops callbacks that arrive after this
                // view was destroyed. The flag makes two failures produce one toast and one
                // dismissal. The work is posted so that toast and dismiss run outside Glide's
                // callback, and the check is repeated because the view may be torn down before the
                // post runs.
                if (this@CollageDemoDialog.binding === binding && !loadFailed) {
                    loadFailed = true
                    rootLayout.post {
                        if (this@CollageDemoDialog.binding === binding) {
                            ToastUtils.showShortToast(R.string.preview_loading_error)
                            this@CollageDemoDialog.dismissAllowingStateLoss()
                        }
                    }
                }
                // Returning false leaves Glide's normal handling of the target in place.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                if (this@CollageDemoDialog.binding === binding && !loadFailed) {
                    // Both requests share this listener, so the second success brings the count to
                    // 2. A failure on either request blocks any further counting.
                    loadedImages++
                    if (loadedImages == 2) {
                        samplesReady = true
                        binding.slider.isEnabled = true
                        binding.slider.visibility = View.VISIBLE
                        binding.divider.visibility = View.VISIBLE
                        // This call covers the case where onResume already ran before the images
                        // arrived.
                        startHintWhenReady()
                    }
                }
                return false
            }
        }

        Glide.with(this)
            .load(beforeImageUrl)
            .listener(imageLoadListener)
            .into(binding.before)
        Glide.with(this)
            .load(afterImageUrl)
            .listener(imageLoadListener)
            .into(binding.after)

        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The animator sets progress with fromUser false, so its own updates only move the
                // clip and never cancel the hint.
                if (fromUser) {
                    hintConsumed = true
                    animator?.cancel()
                }
                updateComparison()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                hintConsumed = true
                animator?.cancel()
                // Keeps ancestors such as the bottom sheet from claiming the drag while the thumb
                // is held. The request is released when tracking stops.
                seekBar.parent.requestDisallowInterceptTouchEvent(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seekBar.parent.requestDisallowInterceptTouchEvent(false)
            }
        })

        // A layout pass can move the thumb or resize the "after" view, so the clip is recomputed.
        rootLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateComparison()
        }
    }

    override fun onStart() {
        super.onStart()
        val bottomSheetDialog = dialog as? BottomSheetDialog ?: return
        bottomSheetDialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.8f)
        }
        // The sheet container is made transparent so the root's outline-clipped shape is what
        // shows.
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(MaterialR.id.design_bottom_sheet) ?: return
        bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        bottomSheetDialog.behavior.apply {
            skipCollapsed = true
            // The sheet opens fully expanded, and skipCollapsed makes a downward drag hide it
            // rather than collapse it.
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onResume() {
        super.onResume()
        startHintWhenReady()
    }

    private fun startHintWhenReady() {
        val binding = binding ?: return
        binding.root.post {
            // Both onResume and the second load call this method, and whichever happens last
            // passes all three checks and starts the hint.
            if (this@CollageDemoDialog.binding === binding && isResumed && samplesReady) {
                updateComparison()
                if (!hintConsumed) {
                    hintConsumed = true
                    animator?.cancel()
                    // Progress moves 500 → 250 → 500 over 1440 ms after a 100 ms delay. The
                    // existing animator is cancelled first so two sweeps never overlap.
                    animator = ValueAnimator.ofInt(500, 250, 500).apply {
                        duration = 1_440L
                        startDelay = 100L
                        interpolator = AccelerateDecelerateInterpolator()
                        addUpdateListener { updatedAnimator ->
                            binding.slider.progress =
                                updatedAnimator.animatedValue as Int
                        }
                        start()
                    }
                }
            }
        }
    }

    private fun updateComparison() {
        val binding = binding ?: return
        val seekBar = binding.slider
        val thumb = seekBar.thumb ?: return
        // Keep the divider and clipped image edge aligned with the thumb's center.
        val thumbCenterX = seekBar.x +
            seekBar.paddingLeft -
            seekBar.thumbOffset +
            thumb.bounds.exactCenterX()
        // Example: seekBar.x 0, paddingLeft 40, thumbOffset 20 and thumb center 300 give 320. That
        // value is clamped to 0..after.width, so the clip never runs past the view.
        val clipRight =
            thumbCenterX.roundToInt().coerceIn(0, binding.after.width)
        // Only columns 0..clipRight of "after" are drawn, so the underlying view shows to the
        // right of the thumb.
        binding.after.clipBounds = Rect(
            0,
            0,
            clipRight,
            binding.after.height
        )
        // This centers the divider on the thumb. With a 4 px divider and a center of 320, x is
        // 318.
        binding.divider.x = thumbCenterX - binding.divider.width / 2.0f
    }

    override fun onPause() {
        // hintConsumed is already true by now, so the sweep does not replay on the next resume.
        animator?.cancel()
        super.onPause()
    }

    /**
     * Clearing the Glide requests and nulling binding makes any late load callback or posted block
     * fail its identity check. Resetting the flags lets a recreated view load and hint again.
     */
    override fun onDestroyView() {
        animator?.cancel()
        animator = null
        samplesReady = false
        hintConsumed = false
        binding?.let { viewBinding ->
            Glide.with(this).clear(viewBinding.before)
            Glide.with(this).clear(viewBinding.after)
        }
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "CollageDemoDialog"
        private const val ARG_BEFORE_IMAGE_URL = "beforeImageUrl"
        private const val ARG_AFTER_IMAGE_URL = "afterImageUrl"

        @JvmStatic
        fun show(
            fragmentManager: FragmentManager,
            beforeImageUrl: String,
            afterImageUrl: String
        ) {
            // This returns without showing once state is saved, because showNow would throw then.
            // It also returns if a dialog with this tag exists, and because showNow commits
            // synchronously, an immediate second call finds it.
            if (fragmentManager.isStateSaved ||
                fragmentManager.findFragmentByTag(TAG) != null
            ) return

            val dialog = CollageDemoDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_BEFORE_IMAGE_URL, beforeImageUrl)
                    putString(ARG_AFTER_IMAGE_URL, afterImageUrl)
                }
            }
            dialog.showNow(fragmentManager, TAG)
        }
    }
}
