/*
 * Shows one avatar image full screen, loaded with Glide from the URL or path in the AVATAR extra.
 * The close button ends the screen with finishAfterTransition, so a shared-element return
 * animation can play.
 */
package com.sensetime.community

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.renvizo.base.activity.BaseFullActivity

class LargeHeaderActivity : BaseFullActivity() {

    private lateinit var mCloseView: ImageView
    private lateinit var mHeaderView: ImageView

    override fun getLayoutId(): Int = R.layout.activity_large_header

    override fun initData() {

        val avatar = intent.getStringExtra(AVATAR)

        // mHeaderView is lateinit, so initView must assign it before this runs.
        Glide.with(this).load(avatar).into(mHeaderView)

    }

    override fun initListener() {

        mCloseView.setOnClickListener {
            finishAfterTransition()
        }
    }

    override fun initView() {
        mCloseView = findViewById(R.id.iv_close_large)!!
        mHeaderView = findViewById(R.id.iv_large_image)!!
    }

    companion object {
        const val AVATAR = "avatar"
    }
}
