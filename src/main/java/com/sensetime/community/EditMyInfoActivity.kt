/*
 * Lets the signed-in user edit their avatar, nickname and bio, then saves them. The starting
 * values come from intent extras in initData. A new avatar is picked from the gallery and cropped
 * in CircleCropActivity, and the cropped file path is kept in mCroppedImagePath. On save, if a
 * cropped file exists, OssUploadViewModel uploads it and its _uploadResult URL feeds
 * doUpdateUserInfo; otherwise the old avatar URL goes straight to EditMyInfoViewModel. The update
 * result LiveData hides the loading view, shows a toast and closes the page, and analytics events
 * are tracked on entry, save and destroy, keyed by userId.
 */
package com.sensetime.community

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import applog.Logger2
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.applyPressedAlpha
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.common.widget.CommonLoadingView
import com.renvizo.network.TokenRequest
import com.sensetime.community.service.OssUploadHelper
import com.sensetime.community.utils.MainThreadUtil
import com.sensetime.community.utils.NetworkChecker
import com.sensetime.community.utils.removeLeadingSpaces
import com.sensetime.community.viewmodel.EditMyInfoViewModel
import com.sensetime.community.viewmodel.OssUploadViewModel

/**
 * 个人信息编辑页
 */
@Route(path = "/community/setUserInfo")
class EditMyInfoActivity : BaseFullActivity() {
    private lateinit var mHeaderView: ImageView // 头像预览

    private lateinit var mNickNameView: EditText// 用户名

    private lateinit var mDescView: EditText // 简介

    private lateinit var mTextLengthView: TextView // 昵称的字数统计

    private lateinit var mSaveView: TextView // 保存按钮

    private lateinit var mBackView: View // 返回按钮

    /**
     * Set in initData and read by all three report methods, so initData must have run before any
     * of them, including the one in onDestroy; reading an unset lateinit throws.
     */
    private lateinit var userId: String //用户ID

    private val uploadHelper = OssUploadHelper.getInstance()

    private lateinit var mProgressView: CommonLoadingView //加载动画

    private val mModel: EditMyInfoViewModel = EditMyInfoViewModel()

    private val mOssUploadViewModel = OssUploadViewModel()

    /**
     * Avatar URL from the intent, sent unchanged on save when no new image has been cropped.
     */
    private var mOldAvatarUrl: String? = null // 头像

    // 存储从相册选择的图片URI
    private var mSelectedImageUri: Uri? = null

    // 存储裁剪后的图片路径
    private var mCroppedImagePath: String? = null

    // 软键盘是否可见
    private var isKeyboardVisible = false


    // 从相册选择图片
    private val getContent = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // 保存图片URI
            mSelectedImageUri = it
            // 启动圆形裁剪界面
            val intent = android.content.Intent(this, CircleCropActivity::class.java)
            // The picked Uri is passed under this key, and the crop comes back through
            // cropImageResult rather than this callback.
            intent.putExtra("extra_image_uri", it)
            cropImageResult.launch(intent)
        }
    }

    // 拍照结果回调
    private val takePicture = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            // A successful capture does nothing unless mSelectedImageUri already holds a Uri.
            mSelectedImageUri?.let { uri ->
                // 拍照成功后启动圆形裁剪界面
                CircleCropActivity.startForResult(this, uri)
            }
        }
    }
    
    // 裁剪结果回调
    private val cropImageResult = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            val croppedImagePath = result.data?.getStringExtra("extra_cropped_image_path")
            // A missing or empty path leaves any earlier crop and its preview in place, so saving
            // still uses the last valid crop.
            if (!croppedImagePath.isNullOrEmpty()) {
                // Setting this path is what sends the save button down the upload branch.
                mCroppedImagePath = croppedImagePath
                // 使用文件路径的URI来显示图片
                val fileUri = android.net.Uri.fromFile(java.io.File(croppedImagePath))
                displaySelectedImage(fileUri)
            }
        }
    }

    override fun getLayoutId() = R.layout.community_activity_edit_my_info


    @SuppressLint("SetTextI18n")
    override fun initData() {
        userId = TokenRequest.getLoginUserId()
        val intent = intent
        mOldAvatarUrl = intent.getStringExtra(INTENT_KEY_AVATAR)
        val desc = intent.getStringExtra(INTENT_KEY_DESC)
        val nickName = intent.getStringExtra(INTENT_KEY_NICK)
        // The old avatar is shown only when AppUtils.isEmptyString reports the URL as non-empty.
        if (!AppUtils.isEmptyString(mOldAvatarUrl)) {
            Glide.with(this)
                .load(mOldAvatarUrl)
                .into(mHeaderView)
        }
        desc?.let { mDescView.setText(it) }
        nickName?.let {
            mNickNameView.setText(it)
            // Seeds the counter, for example "5/20" for a five-character nickname.
            mTextLengthView.text = "${it.length}/$MAX_NICK_NAME"
        }
        // 上报编辑页进入事件
        reportEnterAction()
    }

    override fun initListener() {
        // 设置软键盘监听
        setupKeyboardListener()
        
        // Tapping any blank area of the page hides the keyboard and drops focus from both fields.
        findViewById<View>(R.id.root_view)!!.setOnClickListener {
            hideSoftInput()
        }
        mSaveView.applyPressedAlpha()
        mSaveView.setOnClickListener {
            // 上报保存操作事件
            reportSaveAction()
            val nickName: CharSequence = mNickNameView.text.toString()
            // Accepts 2 to 20 UTF-16 characters: "a" is rejected and "ab" passes.
            if (nickName.length > MAX_NICK_NAME || nickName.length < 2) {
                ToastUtils.showToast(resources.getString(R.string.community_edit_my_info_nike_hint))
                return@setOnClickListener
            }
            // 检查网络连接
            if (!com.renvizo.common.utils.NetworkUtils.isNetworkConnected()) {
                ToastUtils.showToast(resources.getString(R.string.community_net_not_available_hint))
                return@setOnClickListener
            }
            // With a cropped file, the user info update is deferred until the upload emits its URL
            // through _uploadResult.
            if (mCroppedImagePath != null) {
                // 有新图片需要上传
                mProgressView.visibility = View.VISIBLE
                mProgressView.startLoading()
                Logger2.d(TAG, "croppedImagePath = : $mCroppedImagePath", null)
                // 先上传图片到OSS
                mOssUploadViewModel.startUpload(this, "avatar", mCroppedImagePath!!)
                // 监听上传状态
                mOssUploadViewModel._uploadState.observe(this) { state ->
                    // 只记录上传成功或失败
                    if (state == OssUploadViewModel.UploadState.ERROR || state == OssUploadViewModel.UploadState.SUCCESS) {
                        Logger2.d(TAG, "OssUpload state changed: $state", null)
                    }
                }
            } else {
                // 没有新图片，只更新用户信息
                mProgressView.visibility = View.VISIBLE
                mProgressView.startLoading()
                // With no new image, the old URL is reused; doUpdateUserInfo turns an empty one
                // into "".
                doUpdateUserInfo(mOldAvatarUrl)
            }
        }

        mHeaderView.setOnClickListener { selectFromGallery() }

        mBackView.setOnClickListener { onBackPressed() }
        // Code 200 shows the success text, -1 shows a generic failure string, and any other code
        // shows the server message. Every outcome stops the loading view and closes the page after
        // 300 ms.
        mModel.mUserInfoResultLiveData.observe(this) {
            Logger2.d(TAG, "UserInfo changed() returned: $it", null)
            mProgressView.stopLoading()
            mProgressView.visibility = View.GONE
            if (it.code == 200) {
                ToastUtils.showToast(resources.getString(R.string.community_update_user_info_success))
                MainThreadUtil.runOnMainThreadDelayed(300L) { onBackPressed() }
            } else {
                // 根据不同的错误码显示不同的消息
                if (it.code == -1) {
                    ToastUtils.showToast(resources.getString(R.string.community_update_user_info_failed))
                } else {
                    ToastUtils.showToast(it.message)
                }
                MainThreadUtil.runOnMainThreadDelayed(300L) { onBackPressed() }
            }
        }
        
        // 监听OSS上传结果
        mOssUploadViewModel._uploadResult.observe(this) { urls ->
            Logger2.d(TAG, "onChanged file path: $urls", null)
            // 使用上传成功的URL更新用户信息
            doUpdateUserInfo(urls)
        }

        // 过滤昵称中的空格
        val emojiFilter: InputFilter = object : InputFilter {
            // Returning null keeps the inserted text as typed, and returning a string replaces it:
            // pasting "a b" inserts "ab". Both half-width and full-width spaces are removed.
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                if (source != null && source.length != 0) {
                    // 过滤空格（半角空格和全角空格）
                    if (source.toString().contains(" ") || source.toString().contains("　")) {
                        return source.toString().replace(" ", "").replace("　", "")
                    }
                }
                return null
            }
        }
        
        mNickNameView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length against the limit, such as "7/20", and a
                // toast appears if the length ever exceeds the limit.
                val length = s!!.length
                if (length > MAX_NICK_NAME) {
                    ToastUtils.showToast(resources.getString(R.string.community_edit_my_info_nike_hint))
                }
                mTextLengthView.text = "$length/$MAX_NICK_NAME"
            }

        })

        // Android applies filters in array order, so spaces are stripped first and the
        // 20-character cap then applies to the stripped text.
        mNickNameView.filters = arrayOf<InputFilter>(emojiFilter, InputFilter.LengthFilter(MAX_NICK_NAME))

        // The bio is capped at 100 characters; its leading spaces are removed only when it is
        // saved.
        mDescView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
    }

    override fun initView() {
        // Every lateinit view is assigned here, and initData and initListener dereference them, so
        // this lookup must come first.
        mSaveView = findViewById(R.id.edit_info_save)!!
        mHeaderView = findViewById(R.id.iv_header_circle)!!
        mNickNameView = findViewById(R.id.et_nick_name)!!
        mDescView = findViewById(R.id.ev_profile)!!
        mTextLengthView = findViewById(R.id.tv_text_length)!!
        mBackView = findViewById(R.id.iv_back)!!
        mProgressView = findViewById(R.id.progress_view)!!
    }

    // 从相册选择图片
    private fun selectFromGallery() {
        // The MIME filter limits the picker to images, and the chosen Uri arrives in getContent.
        getContent.launch("image/*")
    }
    
    // 显示选中的图片
    private fun displaySelectedImage(uri: Uri?) {
        // circleCrop shapes only the on-screen preview; the file uploaded is the one at
        // mCroppedImagePath.
        Glide.with(this)
            .load(uri)
            .circleCrop()
            .into(mHeaderView)
    }

    private fun doUpdateUserInfo(url: String?) {
        val nickName = mNickNameView.text.toString()
        // When AppUtils.isEmptyString reports the URL as empty, an empty avatar string is sent;
        // otherwise url is forced non-null.
        val avatarUrl = if (AppUtils.isEmptyString(url)) "" else url!!


        // 使用入参headUrl
        mModel.updateUserInfo(avatarUrl, mDescView.text.toString().removeLeadingSpaces(), nickName)
    }

    private fun clearEditFocus() {
        mDescView.clearFocus()
        mNickNameView.clearFocus()
    }

    /**
     * 隐藏软键盘并清除输入框焦点
     */
    private fun hideSoftInput() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token of mDescView serves for the whole window. Focus is cleared afterwards
        // so no cursor stays visible.
        imm.hideSoftInputFromWindow(mDescView.windowToken, 0)
        clearEditFocus()
    }

    /**
     * 设置软键盘监听
     */
    private fun setupKeyboardListener() {
        val contentView = findViewById<View>(android.R.id.content)!!
        contentView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = android.graphics.Rect()
            contentView.getWindowVisibleDisplayFrame(r)
            val screenHeight = contentView.rootView.height
            // The keyboard height is the gap between the root view's bottom and the visible
            // frame's bottom.
            val keypadHeight = screenHeight - r.bottom
            
            val wasKeyboardVisible = isKeyboardVisible
            // For example, a screen of 2400 px with a visible bottom at 1500 gives a gap of 900,
            // which is above 360 (15%), so the keyboard counts as open.
            isKeyboardVisible = keypadHeight > screenHeight * 0.15 // 如果键盘高度超过屏幕高度的15%，认为键盘打开
            
            // Global layout fires on every layout pass, so the callback runs only when visibility
            // actually flips.
            if (wasKeyboardVisible != isKeyboardVisible) {
                onKeyboardVisibilityChanged(keypadHeight.toFloat(), isKeyboardVisible)
            }
        }
    }

    /**
     * 软键盘状态变化回调
     */
    private fun onKeyboardVisibilityChanged(keypadHeight: Float, isVisible: Boolean) {
        // When the keyboard is closed by other means, such as the back key, focus is cleared to
        // match what hideSoftInput does.
        if (!isVisible) {
            // 软键盘关闭时，清除输入框焦点
            clearEditFocus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 检查网络连接
        NetworkChecker.checkConnected("EditMyInfoActivity")
        
        // 注册页面上下文
        NetworkChecker.registerRequestContext("updateUserInfo", this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper obtained from OssUploadHelper.getInstance when the page goes away.
        uploadHelper.release()
        // 上报编辑页退出事件
        reportExitAction()
        
        // 取消注册页面上下文
        NetworkChecker.unregisterRequestContext("updateUserInfo")
    }

    /**
     * 上报编辑页进入事件
     */
    private fun reportEnterAction() {
        val map = HashMap<String, Any>()
        map["profileid"] = userId
        Logger2.trackEvent("editPage_beginTime", map)
    }

    /**
     * 上报保存操作事件
     */
    private fun reportSaveAction() {
        val map = HashMap<String, Any>()
        map["profileid"] = userId
        Logger2.trackEvent("editPage_save", map)
    }

    /**
     * 上报编辑页退出事件
     */
    private fun reportExitAction() {
        val map = HashMap<String, Any>()
        map["profileid"] = userId
        Logger2.trackEvent("editPage_endTime", map)
    }

    companion object {
        private const val TAG: String = "EditMyInfoActivity"

        const val INTENT_KEY_NICK = "intent_key_nick"
        const val INTENT_KEY_DESC = "intent_key_desc"
        const val INTENT_KEY_AVATAR = "intent_key_avatar" // access as EditMyInfoActivity.INTENT_KEY_AVATAR

        /**
         * The same limit drives the save validation, the counter text and the LengthFilter.
         */
        private const val MAX_NICK_NAME = 20
    }
}
