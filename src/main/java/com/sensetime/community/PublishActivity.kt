/*
 * Runs a publish screen: a set of chosen images is previewed in a pager, reordered or removed in a
 * horizontal thumbnail strip, given a title, a description and an activity label, and then handed
 * to PublishManager. selectedImages is the shared source of truth. initView and onNewIntent fill
 * it from the "imageData" extra, and every edit changes it first and then pushes it into both the
 * thumbnail adapter and the pager adapter. Drags go through an ItemTouchHelper callback that
 * classifies each drag as horizontal (reorder) or vertical (delete) and acts when the drag returns
 * to idle. A global-layout listener detects the soft keyboard and lays out the strip, the add
 * button and the publish controls for each state. Reorders, deletions and leaving the screen are
 * also posted as EventBus events.
 */
package com.sensetime.community

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.greenrobot.eventbus.EventBus
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.annotation.Route
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.applyPressedAlpha
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.NetworkUtils
import com.renvizo.common.utils.ScreenUtils2
import com.renvizo.common.utils.ToastUtils
import com.renvizo.common.widget.CommonLoadingView
import com.sensetime.community.adapter.ImageSelectionAdapter
import com.sensetime.community.adapter.SlidePagerAdapter
import com.sensetime.community.bean.BaseImageInfo
import com.sensetime.community.bean.EventData
import com.sensetime.community.bean.ImageItem
import com.sensetime.community.service.OssUploadHelper
import com.sensetime.community.ui.common.dialog.DoubleCheckDialog
import com.sensetime.community.utils.ActivityTraceStack
import com.sensetime.community.utils.MainThreadUtil
import com.sensetime.community.utils.NetworkChecker
import com.sensetime.community.utils.PublishManager
import com.sensetime.community.utils.removeLeadingSpaces
import com.sensetime.community.viewmodel.PublishViewModel
import com.sensetime.community.widget.PublishActivityLabelBar
import com.sensetime.community.widget.TouchRectRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import logging.AppLogger

/**
 * Reachable through the ARouter path "/community/publish" and through start. The latter sends no
 * extras, so fromPage stays -1 and the image list starts empty.
 */
@Route(path = "/community/publish")
@Suppress("LABEL_NAME_CLASH")
class PublishActivity : BaseFullActivity() {
    /**
     * Rx subscriptions added here are cleared in onDestroy.
     */
    private val disposables = CompositeDisposable()
    private val uploadHelper: OssUploadHelper = OssUploadHelper.getInstance()
    private lateinit var imageAdapter: ImageSelectionAdapter
    private lateinit var pagerAdapter: SlidePagerAdapter
    /**
     * Ordered images being published, and the list both adapters are refreshed from. Its order is
     * the order passed to PublishManager and the path order in selectedData. Every reorder or
     * delete changes this list before the adapters are refreshed, so the strip, the pager and the
     * published order stay the same.
     */
    private val selectedImages = mutableListOf<BaseImageInfo>()
    private var selectedCoverIndex = 0
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * True while a vertically dragged thumbnail overlaps the expanded delete area. onChildDraw
     * toggles it so the red highlight and the haptic pulse fire once on entry and once on exit,
     * and clearView resets it after each drag.
     */
    private var isDraggingToDelete = false
    /**
     * Bottom target that a thumbnail is dragged onto to remove it. showDeleteArea slides it in and
     * hideDeleteArea slides it out, and it is raised by the keyboard height while the keyboard is
     * open.
     */
    private lateinit var deleteArea: View

    // UI Views
    private lateinit var backBtn: ImageView
    private lateinit var publishBtn: TextView
    private lateinit var titleEdit: EditText
    private lateinit var descEdit: EditText
    /**
     * Its touchRect is recomputed from the same top offset as its padding whenever that padding is
     * set, in setupRecyclerViewCenter and in the keyboard-open layout.
     */
    private lateinit var imageRecyclerView: TouchRectRecyclerView
    private lateinit var mImagePreviewList: ViewPager2
    private lateinit var contentLayout: ViewGroup
    private lateinit var hideSmallView: View
    private lateinit var publishSmallView: View
    private lateinit var imageListHolderView: View
    private lateinit var progressView: CommonLoadingView

    /**
     * Value of the "from" extra, -1 when absent. It is forwarded to the add-media and main routes.
     * Above 0, the back dialog routes to the main screen; below 0, finish plays the slide
     * transition. Zero takes neither of those two branches.
     */
    private var fromPage = -1

    private lateinit var addView: View
    private lateinit var addViewLayout: View
    private lateinit var maskView: View
    private lateinit var maskEndView: View
    /**
     * Kept as a field so that onDestroy can unregister the same instance that initView registered.
     */
    private lateinit var imagePreviewCallback: ViewPager2.OnPageChangeCallback

    private lateinit var activityLabelBar: PublishActivityLabelBar

    /**
     * Id from the "activity_id" extra. It is passed to activityLabelBar.setData together with
     * every label list the view model emits.
     */
    private var activityId: String? = null

    /**
     * Activity-scoped view model. registerRequestContext in initView is paired with
     * unRegisterRequestContext in onDestroy.
     */
    private val publishViewModel by viewModels<PublishViewModel>()

    companion object {
        private const val TAG = "PublishActivity"
        // Starts the screen with a plain intent that carries no extras.
        fun start(activity: Activity) {
            activity.startActivity(
                Intent(
                    activity,
                    PublishActivity::class.java
                )
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.community_activity_publish

    override fun needUseSoftKeyBoard(): Boolean = true

    override fun disableTransitionAnim(): Boolean = true

    /**
     * Pushes this instance onto ActivityTraceStack; onDestroy pops the same instance, so pushes
     * and pops stay paired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTraceStack.push(this)

        NetworkChecker.checkConnected(TAG)
    }

    /**
     * Handles a re-delivered intent by reading the same extras as initView. selectedImages is
     * replaced only when "imageData" is present; a missing list keeps the current images. It then
     * re-requests labels and refreshes both adapters and the strip layout. Unlike initView, it
     * leaves the title and description fields untouched.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        reportBeginTime()
        intent?.let { intentData ->
            val selectedImagesList = intentData.getParcelableArrayListExtra<ImageItem>("imageData")
            fromPage = intentData.getIntExtra("from", -1)
            activityId = intentData.getStringExtra("activity_id")
            selectedImagesList?.let { imageList ->
                selectedImages.clear()
                imageList.forEach { imageInfo ->
                    selectedImages.add(imageInfo)
                }
            }
        }
        initData()
        this.updateViewAfterDateChanged()
        setupRecyclerViewCenter()
    }

    /**
     * Wires clicks and drag callbacks. It reads imageAdapter, so setupRecyclerView, called from
     * initView, must already have created the adapter.
     */
    override fun initListener() {
        // 返回按钮
        backBtn.applyPressedAlpha()
        // Back asks for confirmation instead of leaving at once; see showDeleteDoubleCheckDialog.
        backBtn.setOnClickListener { showDeleteDoubleCheckDialog() }

        // 发布按钮（顶部）
        publishBtn.applyPressedAlpha()
        // Both publish controls call publishContent, and onKeyboardVisibilityChanged enables only
        // one of them at a time.
        publishBtn.setOnClickListener {
            publishContent()
        }

        // 发布按钮（键盘弹出时）
        publishSmallView.applyPressedAlpha()
        publishSmallView.setOnClickListener {
            publishContent()
        }

        hideSmallView.applyPressedAlpha()
        hideSmallView.setOnClickListener {
            hideKeyboard()
        }

        addView.applyPressedAlpha()
        addView.setOnClickListener {
            // 添加图片
            goAddActivity()
        }

        // 图片点击事件
        imageAdapter.setOnImageClickListener { position ->
            mImagePreviewList.setCurrentItem(position, true)
            // Tapping a thumbnail animates the pager to that page, and the pager callback then
            // updates the strip selection. When the hide control is visible, the keyboard is also
            // dismissed 100 ms later.
            if (hideSmallView.visibility == View.VISIBLE) {
                mImagePreviewList.postDelayed({ hideKeyboard() }, 100)
            }
        }

        // 图片拖拽交换事件
        imageAdapter.onImageDragListener = { fromPosition, toPosition ->
            moveImage(fromPosition, toPosition)
        }

        // Installed after the click wiring, once every view it repositions has been bound in
        // initView.
        setupKeyboardListener()
    }

    /**
     * Unregisters the pager callback and drops Rx subscriptions, then reports the end time and
     * pops the trace-stack entry pushed in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        mImagePreviewList.unregisterOnPageChangeCallback(imagePreviewCallback)
        disposables.clear()
        reportEndTime()
        ActivityTraceStack.pop(this)
        publishViewModel.unRegisterRequestContext()
    }

    /**
     * Opens the add-media route with the slide transition. It passes the original paths of the
     * current images, in display order, as "original_select_list", and forwards fromPage
     * unchanged.
     */
    private fun goAddActivity() {
        ARouter.getInstance().build("/preview/addMedia")
            .withTransition(
                com.renvizo.base.R.anim.kapi_slide_down_up,
                com.renvizo.base.R.anim.kapi_slide_up_down
            )
            .withInt("from", fromPage)
            .withSerializable("original_select_list", selectedData)
            .navigation(this)
    }

    /**
     * Builds a fresh list of originalFilePath values, in the current order of selectedImages, on
     * every read. It is used as the add-media route argument and as the payload of the reorder
     * event.
     */
    private val selectedData: ArrayList<String>
        get() {
            val selectList: ArrayList<String> = ArrayList()
            for (baseImageInfo in selectedImages) {
                selectList.add(baseImageInfo.originalFilePath)
            }
            return selectList
        }

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus.
     */
    private fun hideKeyboard() {
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }

    private fun initOssUpload() { // 初始化OSS
        val initSuccess = uploadHelper.initOssUpload(this, "publish")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { isSuccess ->
                    if (isSuccess) {

                        AppLogger.info(TAG, "OSS初始化成功", null)
                    } else {

                        AppLogger.warn(TAG, "OSS初始化失败", null)
                    }
                },
                { throwable ->

                    AppLogger.warn(TAG, "OSS初始化异常", throwable)
                })
        disposables.add(initSuccess)
    }

    /**
     * Requests the activity label list and renders every value the LiveData emits into the label
     * bar with the current activityId. onNewIntent calls it again.
     */
    override fun initData() {
        publishViewModel.getActivityLabelList()
        publishViewModel.activityLabelLiveData.observe(this) {
            activityLabelBar.setData(it, activityId)
        }
    }

    /**
     * Reads the launch extras, binds views, builds the pager and thumbnail adapters and applies
     * input limits. The order matters. selectedImages is filled before the adapters read it.
     * pagerAdapter is created before setupRecyclerView, because updateImageList assigns
     * pagerAdapter.dataList and would otherwise hit an uninitialized lateinit.
     */
    override fun initView() {
        // 上报耗时
        reportBeginTime()

        // 获取传递的数据
        val selectedImagesList = intent.getParcelableArrayListExtra<ImageItem>("imageData")
        val title = intent.getStringExtra("title")
        val description = intent.getStringExtra("description")
        fromPage = intent.getIntExtra("from", -1)
        activityId = intent.getStringExtra("activity_id")

        // Appends into selectedImages, which is still empty here. A missing extra leaves the
        // screen with no images.
        selectedImagesList?.let { imageList ->
            imageList.forEach {
                selectedImages.add(
                    it
                )
            }
        }

        // 初始化控件
        backBtn = findViewById(R.id.iv_back)!!
        publishBtn = findViewById(R.id.btn_publish)!!
        titleEdit = findViewById(R.id.et_title)!!
        descEdit = findViewById(R.id.et_description)!!
        imageRecyclerView = findViewById(R.id.rv_images)!!
        mImagePreviewList = findViewById(R.id.vp_images)!!
        contentLayout = findViewById(R.id.content_layout)!!
        hideSmallView = findViewById(R.id.tv_hide_small)!!
        publishSmallView = findViewById(R.id.tv_publish_small)!!
        imageListHolderView = findViewById(R.id.image_list_placeholder)!!
        progressView = findViewById(R.id.progressView)!!
        deleteArea = findViewById(R.id.delete_area)!!
        addView = findViewById(R.id.add_view)!!
        addViewLayout = findViewById(R.id.add_view_layout)!!
        maskView = findViewById(R.id.mask)!!
        maskEndView = findViewById(R.id.mask_end)!!
        activityLabelBar = findViewById(R.id.activity_label)!!
        // Tapping empty space on the root view dismisses the keyboard.
        findViewById<View>(R.id.root_view)!!.setOnClickListener {
            AppLogger.warn(TAG, "root view clicked", null)
            hideKeyboard()
        }
        // Preview pages are built with an 8dp corner radius and a 339.69dp layout height, both
        // converted to pixels.
        pagerAdapter = SlidePagerAdapter(this,
            radius = DensityUtils.dp2px(8f),
            layoutHeight = DensityUtils.dp2px(339.69f),
            listener = { event ->
            }
        ).apply {
            noCache = true
        }
        mImagePreviewList.setAdapter(
            pagerAdapter
        )
        // Keeps the strip in step with the pager. Whenever a page becomes selected, whether by
        // swipe or by setCurrentItem from a thumbnail tap or a delete, the same index is selected
        // in the strip and scrolled into view.
        imagePreviewCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // 同步RecyclerView选中状态
                imageAdapter.setSelection(position)
                imageRecyclerView.scrollToPosition(position)
            }
        }
        mImagePreviewList.registerOnPageChangeCallback(imagePreviewCallback)
        setupRecyclerView()
        pagerAdapter.dataList = selectedImages
        // Spaces (half and full width) are dropped from the title as it is typed.
        val filter = PublishTitleInputFilter()

        // Shows the limit toast after any edit that leaves the title at 20 or more characters, for
        // example typing the 20th character. The LengthFilter below keeps it from growing past
        // that.
        titleEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 不需要实现
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 不需要实现
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (it.length >= 20) {
                        showToast(resources.getString(R.string.community_publish_title_input_number_hint))
                    }
                }
            }
        })

        // Filters run in array order, so the 20-character cap counts the text only after
        // PublishTitleInputFilter has processed it.
        titleEdit.filters = arrayOf(filter, InputFilter.LengthFilter(20))
        descEdit.filters = arrayOf(InputFilter.LengthFilter(1000))
        // 设置初始数据
        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title)
        }
        if (!TextUtils.isEmpty(description)) {
            descEdit.setText(description)
        }

        publishViewModel.registerRequestContext(this)
    }


    /**
     * Creates the thumbnail adapter, fills it from selectedImages, attaches drag handling and
     * schedules centering. The pager callback registered in initView reads imageAdapter, so this
     * has to run before any page is selected.
     */
    private fun setupRecyclerView() {

        imageAdapter = ImageSelectionAdapter()

        // 设置RecyclerView
        imageRecyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        imageRecyclerView.adapter = imageAdapter
        updateImageList()

        // 配置拖拽和删除功能
        setupDragAndDrop()

        // 设置初始居中
        setupRecyclerViewCenter()
    }


    /**
     * Copies selectedImages into a new list for the thumbnail adapter. The pager adapter is given
     * selectedImages itself. The strip is then recentered for the new count.
     */
    private fun updateImageList() {
        // 更新适配器中的数据（确保数据源一致）
        val imageList = mutableListOf<BaseImageInfo>()
        for (imageInfo in selectedImages) {
            imageList.add(imageInfo)
        }
        imageAdapter.updateData(imageList)
        pagerAdapter.dataList = selectedImages
        setupRecyclerViewCenter()
    }

    /**
     * Mirrors a thumbnail move into selectedImages by removing and then inserting: moving index 0
     * to index 2 in [A,B,C] gives [B,C,A]. Positions not below the list size leave the list
     * unchanged.
     */
    private fun moveImage(fromPosition: Int, toPosition: Int) {
        if (fromPosition < selectedImages.size && toPosition < selectedImages.size) {
            val item = selectedImages.removeAt(fromPosition)
            selectedImages.add(toPosition, item)
        }

    }

    private fun setCoverImage(position: Int) {
        if (position < selectedImages.size) {
            selectedCoverIndex = position

            imageAdapter.notifyItemInserted(position)
        }
    }

    /**
     * Reports the tap, then checks in order: network, text normalisation, then image count. An
     * offline tap is still counted, but nothing else happens. If the checks pass, it hands the
     * data to PublishManager, opens CommunityHomeActivity with CLEAR_TOP, page_number 0 and
     * sub_page_number 1, and finishes this screen.
     */
    private fun publishContent() {
        reportPublish()

        if (!NetworkUtils.isNetworkConnected()) {
            showToast(resources.getString(R.string.community_net_not_available_hint))
            return
        }

        // The trimmed text also goes through removeLeadingSpaces before the length caps are
        // applied.
        val title = titleEdit.text.toString().trim()
        val description = descEdit.text.toString().trim()
        var newTitle = title.removeLeadingSpaces()
        if (newTitle.length > 20) {
            newTitle = newTitle.substring(0, 20)
        }
        var newDescription = description.removeLeadingSpaces()
        if (newDescription.length > 1000) {
            newDescription = newDescription.substring(0, 100)
        }
        AppLogger.info(
            TAG,
            "publishContent:description = " + newDescription + " ,title = " + newTitle,
            null
        )

        // 检查是否有选中的图片
        if (selectedImages.isEmpty()) {
            showToast("请至少选择一张图片")
            return
        }


        // 执行发布
        val selectActivityId = activityLabelBar.selectActivityId ?: ""
        val selectActivityName = activityLabelBar.selectActivityName ?: ""
        PublishManager.instance.startPublish(
            this,
            newTitle,
            newDescription,
            selectActivityId,
            selectActivityName,
            selectedImages
        )

        val intent = Intent(this@PublishActivity, CommunityHomeActivity::class.java)
        // CLEAR_TOP brings an existing CommunityHomeActivity in the task to the top and closes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("page_number", 0)
        intent.putExtra("sub_page_number", 1)
        startActivity(intent)
        finish()
    }

    private fun showToast(message: String) {

        ToastUtils.show(message)
    }

    /**
     * Confirms leaving without publishing. On OK, a positive fromPage routes to "/community/main"
     * with that value and finishes at once. Otherwise an "event_publish_back" event is posted, and
     * finish runs 100 ms later on the main thread.
     */
    private fun showDeleteDoubleCheckDialog() {
        val dialog = DoubleCheckDialog.newInstance(
            getString(R.string.community_dialog_title_publish_cancel),
            getString(R.string.community_dialog_msg_publish_hint),
            getString(R.string.community_dialog_btn_ok_comment_delete_double_check_delete),
            getString(R.string.community_dialog_btn_cancel_comment_delete_double_check_delete)
        )
        dialog.bindOkListener {
            if (fromPage > 0) {
                ARouter.getInstance().build("/community/main")
                    .withTransition(
                        com.renvizo.base.R.anim.kapi_slide_down_up,
                        com.renvizo.base.R.anim.kapi_slide_up_down
                    )
                    .withInt("from", fromPage)
                    .navigation(this)
                finish()
            } else {
                EventBus.getDefault().post(EventData("event_publish_back"))
                MainThreadUtil.runOnMainThreadDelayed(100L) {
                    finish()
                }
            }
        }
        dialog.show(this)
    }

    /**
     * Builds the ItemTouchHelper callback behind both reorder and drag-to-delete. A long press
     * starts a drag, and onSelectedChanged enlarges the item. onChildDraw classifies the drag and
     * tracks contact with the delete area, and onMove keeps the adapter and selectedImages in
     * step. At idle, onSelectedChanged either deletes or commits the reorder, and clearView then
     * restores scale and resets per-drag state.
     */
    private fun setupDragAndDrop() {
        val itemTouchCallback = object : ItemTouchHelper.Callback() {
            // Per-drag state, reset in clearView. removePosition stays -1 unless the dragged item
            // currently overlaps the delete area.
            private var selectPosition: Int? = null
            private var removePosition = -1
            private var dragStartX = 0f
            private var dragStartY = 0f
            private var isVerticalDrag = false
            override fun isLongPressDragEnabled(): Boolean = true

            // Vertical movement is allowed only while the keyboard is hidden, so drag-to-delete
            // cannot start with the keyboard open. Swipe flags are 0, so items can be dragged but
            // not swiped away.
            override fun getMovementFlags(rv: RecyclerView, vh: RecyclerView.ViewHolder): Int {
                val dragFlags = if (isKeyboardShow) {
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                } else {
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
                }
                return makeMovementFlags(dragFlags, 0)
            }

            // Runs when the interaction ends. A vertical drag that was over the delete area keeps
            // its enlarged scale unless its layout position is no longer a valid index. Every
            // other drag is animated back to scale 1.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                val itemView = viewHolder.itemView
                if (isVerticalDrag && removePosition >= 0) {
                    val layoutPosition = viewHolder.layoutPosition
                    AppLogger.info(TAG, "Drag to delete area detected, position: $layoutPosition", null)
                    if (layoutPosition < 0 || layoutPosition >= selectedImages.size) {
                        resetImageView(itemView)
                    }
                } else {
                    resetImageView(itemView)
                }
                // 重置拖拽状态
                removePosition = -1
                selectPosition = null
                isVerticalDrag = false
                dragStartX = 0f
                dragStartY = 0f
                isDraggingToDelete = false
            }

            // 重写 onChildDraw 来追踪拖拽过程和检测删除区域碰撞
            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // super applies the dX/dY translation first, so the itemView x and y values read
                // below already include the drag offset.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                    // 记录初始位置
                    if (dragStartX == 0f && dragStartY == 0f) {
                        dragStartX = viewHolder.itemView.x
                        dragStartY = viewHolder.itemView.y
                    }

                    // 获取当前拖拽位置
                    val currentX = viewHolder.itemView.x
                    val currentY = viewHolder.itemView.y

                    // 计算是哪个方向的拖拽（水平或垂直）
                    val deltaX = Math.abs(currentX - dragStartX)
                    val deltaY = Math.abs(currentY - dragStartY)
                    // A direction is chosen only after the item has moved more than 20dp on either
                    // axis, and the larger axis wins. At density 3 the threshold is 60px. Moving
                    // 80px down and 10px sideways makes the drag vertical and slides the delete
                    // area in. Moving on to 150px sideways with 80px down flips it back to
                    // horizontal and hides the area.
                    val threshold = DensityUtils.dp2px(20f)

                    if (deltaX > threshold || deltaY > threshold) {
                        if (deltaX > deltaY) {
                            // 水平拖拽 - 隐藏删除区域
                            if (isVerticalDrag) {
                                isVerticalDrag = false
                                hideDeleteArea()
                            }
                        } else {
                            // 垂直拖拽 - 显示删除区域
                            if (!isVerticalDrag) {
                                isVerticalDrag = true
                                showDeleteArea()
                            }
                        }
                    }

                    // 只有在垂直拖拽时才检测删除区域碰撞
                    if (isVerticalDrag) {
                        // Overlap is tested in screen coordinates: the item's visible rectangle
                        // against the delete area grown by 50px on each side. For an area spanning
                        // x 0–300 and y 2000–2150, an item counts once its bottom passes y 1950
                        // while it overlaps x -50 to 350.
                        val currentViewRect = Rect()
                        viewHolder.itemView.getGlobalVisibleRect(currentViewRect)
                        val deleteAreaRect = Rect()
                        deleteArea.getGlobalVisibleRect(deleteAreaRect)
                        val expandRect = Rect(
                            deleteAreaRect.left - 50,    // 左边向左扩展50px
                            deleteAreaRect.top - 50,     // 上边向上扩展50px
                            deleteAreaRect.right + 50,   // 右边向右扩展50px
                            deleteAreaRect.bottom + 50   // 下边向下扩展50px
                        )

                        // Entering sets removePosition, makes the area fully opaque and red, and
                        // pulses haptics. Leaving clears removePosition and dims the area to 0.8
                        // with the unselected colour. The isDraggingToDelete checks make each
                        // transition run once, not on every frame.
                        if (Rect.intersects(currentViewRect, expandRect)) {
                            if (!isDraggingToDelete) {
                                isDraggingToDelete = true
                                deleteArea.alpha = 1.0f
                                removePosition = viewHolder.layoutPosition

                                deleteArea.setBackgroundResource(R.color.community_publish_delect_area_red)
                                // 添加触觉反馈
                                deleteArea.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                            }
                        } else {
                            if (isDraggingToDelete) {
                                isDraggingToDelete = false
                                removePosition = -1
                                deleteArea.alpha = 0.8f
                                deleteArea.setBackgroundResource(R.color.community_publish_delect_area_red_unselected)
                            }
                        }
                    }
                }
            }

            // Moves the item in the adapter, then reports the same from and to through
            // onImageDragListener, which moveImage applies to selectedImages. Returning true tells
            // ItemTouchHelper that the move was accepted.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                imageAdapter.moveItem(from, to)
                // 交换位置回调
                imageAdapter.onImageDragListener?.invoke(from, to)
                return true
            }

            override fun onSwiped(vh: RecyclerView.ViewHolder, dir: Int) {}
            // When a drag starts, the item cancels running animations, pulses haptics and grows to
            // 1.28 times its size over 200 ms. When the drag returns to idle, a vertical drag
            // deletes removePosition if it is still a valid index and hides the delete area. Any
            // other drag refreshes the pager with the new order and posts the reordered paths.
            override fun onSelectedChanged(vh: RecyclerView.ViewHolder?, state: Int) {
                super.onSelectedChanged(vh, state)
                if (state == ItemTouchHelper.ACTION_STATE_DRAG) {
                    selectPosition = vh?.layoutPosition
                    vh?.itemView?.apply {
                        // 取消任何正在进行的动画
                        animate().cancel()
                        // 添加触觉反馈
                        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

                        // 使用平滑动画放大
                        animate()
                            .scaleX(1.28f)
                            .scaleY(1.28f)
                            .setDuration(200)
                            .setInterpolator(DecelerateInterpolator())
                            .start()
                    }
                    // 如果是垂直拖拽，显示删除区域
                    if (isVerticalDrag) {
                        showDeleteArea()
                    }
                } else if (state == ItemTouchHelper.ACTION_STATE_IDLE) {
                    // Reads isVerticalDrag and removePosition before clearView resets them. A
                    // vertical drag released outside the delete area removes nothing and only
                    // hides the area.
                    if (isVerticalDrag) {
                        if (removePosition >= 0 && removePosition < selectedImages.size) {

                            handleImageDelete(removePosition)
                        }
                        hideDeleteArea()
                    } else {

                        // A horizontal drag, or one too short to classify, is committed as a
                        // reorder even when no onMove happened.
                        postUpdateMainImage()
                        // 此处通知预览vp替换
                        EventBus.getDefault().post(EventData("event_publish_exchange_position", selectedData))
                    }
                }
            }
        }


        itemTouchHelper = ItemTouchHelper(itemTouchCallback)
        itemTouchHelper.attachToRecyclerView(imageRecyclerView)
    }

    /**
     * Removes one image only when more than one remains. With a single image left, it shows a
     * toast and rebinds the whole strip through notifyDataSetChanged instead.
     */
    private fun handleImageDelete(position: Int) {
        AppLogger.info(
            TAG,
            "handleImageDelete: position=" + position + ", mSelectedImages.size=" + selectedImages.size,
            null
        )

        if (selectedImages.size <= 1) {
            showToast(resources.getString(R.string.community_keep_at_least_one_image))
            // 恢复拖拽状态 - 因为操作被阻止了，需要重置拖拽视觉效果
            imageAdapter.notifyDataSetChanged()
            return
        }

        // 双重检查数组边界
        if (position < selectedImages.size) {
            val currentSelection = imageAdapter.getSelection()
            AppLogger.info(
                TAG,
                "Before delete: currentSelection=" + currentSelection + ", position=" + position,
                null
            )

            // 从数据源中删除图片
            val removedImage = selectedImages.removeAt(position)

            EventBus.getDefault().post(
                EventData(
                    "event_publish_delete_item",
                    removedImage.originalFilePath
                )
            )
            AppLogger.info(TAG, "Deleted image at position " + position + ": " + removedImage.filePath, null)

            // 统一更新视图
            updateViewAfterDateChanged()

            // 妥善处理删除后的选中状态
            if (!selectedImages.isEmpty()) {
                // 计算删除后的新选中位置
                val newSelection = if (position >= selectedImages.size) {
                    // 如果删除的是最后一项，选中新的最后一项
                    selectedImages.size - 1
                } else {
                    // 否则保持相同位置（指向下一张图片）
                    position
                }

                AppLogger.info(TAG, "Calculated new position: $newSelection", null)

                // 同步预览ViewPager的选中状态和Adapter的选中状态
                if (mImagePreviewList.getCurrentItem() != newSelection) {
                    mImagePreviewList.setCurrentItem(newSelection, false)
                }
                imageAdapter.setSelection(newSelection)
            }
            AppLogger.info(
                TAG,
                "Delete completed: new size=" + selectedImages.size + ", new selection=" + imageAdapter.getSelection(),
                null
            )
        }
    }

    /**
     * Commits a reorder to the preview. It reloads the pager from selectedImages and rebinds the
     * strip. A runnable posted to the pager then moves it to the strip's selected index if the two
     * differ.
     */
    private fun postUpdateMainImage() {
        updateMainImage()

        imageAdapter.notifyDataSetChanged()
        mImagePreviewList.post {
            // 预览页与缩略图选中位置不一致时同步
            if (mImagePreviewList.getCurrentItem() != imageAdapter.getSelection()) {
                mImagePreviewList.setCurrentItem(imageAdapter.getSelection(), false)
            }
        }
    }

    /**
     * Reassigns selectedImages to the pager adapter and forces a full rebind.
     */
    private fun updateMainImage() {

        pagerAdapter.dataList = selectedImages
        pagerAdapter.notifyDataSetChanged()
    }

    private fun setupTouchEventHandling() {
        val placeholderHeight = DensityUtils.dp2px(412.1f)
        val scaleAnimationHalfSize = DensityUtils.dp2px(42f)

        val paddingLeft = imageRecyclerView.paddingLeft
        val paddingRight = imageRecyclerView.paddingRight
        imageRecyclerView.setPadding(
            paddingLeft,
            placeholderHeight,
            paddingRight,
            imageRecyclerView.height - placeholderHeight - scaleAnimationHalfSize
        )

        // 确保RecyclerView不会自己消费事件
        imageRecyclerView.isClickable = false
        imageRecyclerView.isFocusable = false
        imageRecyclerView.isFocusableInTouchMode = false
    }

    /**
     * Checks keyboard visibility on every global layout pass of the content view.
     */
    private fun setupKeyboardListener() {
        val rootView = findViewById<View>(android.R.id.content)!!
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            onKeyboardLayoutChanged(rootView, this)
        }
    }

    private var isKeyboardVisible = false

    /**
     * Treats the gap between the bottom of the visible window frame and the root height as the
     * keyboard, and counts it as open above 15% of that height. With a 2400px root, a frame ending
     * at 1500 gives 900px, so the keyboard is open. A frame ending at 2280 gives 120px, under the
     * 360px cutoff, so it is closed. Only changes of state are forwarded.
     */
    private fun onKeyboardLayoutChanged(rootView: View, activity: PublishActivity) {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val screenHeight = rootView.rootView.height
        val keypadHeight = screenHeight - rect.bottom

        val wasKeyboardVisible = isKeyboardVisible
        isKeyboardVisible = keypadHeight > screenHeight * 0.15

        if (wasKeyboardVisible != isKeyboardVisible) {
            onKeyboardVisibilityChanged(keypadHeight.toFloat(), isKeyboardVisible)
        }
    }

    /**
     * Read by getMovementFlags to limit dragging to horizontal while the keyboard is open.
     */
    private var isKeyboardShow = false
    /**
     * When the keyboard opens, the top publish button stays visible but disabled and the small
     * publish control is enabled instead. The content shifts up by the pager height plus 64dp, the
     * strip is pinned at 130.56dp, and the delete area rises by the keyboard height. When it
     * closes, translations return to 0, keyboard-only views are hidden, the strip is recentered
     * and both text fields lose focus.
     */
    private fun onKeyboardVisibilityChanged(keypadHeight: Float, isVisible: Boolean) {

        isKeyboardShow = isVisible
        if (isVisible) {
            publishBtn.visibility = View.VISIBLE
            publishBtn.isEnabled = false
            publishSmallView.isEnabled = true
            contentLayout.translationY = -mImagePreviewList.height.toFloat() - DensityUtils.dp2px(64f)
            hideSmallView.translationY = keypadHeight * -1
            val location = IntArray(2)
            val labelBarDefaultTranslation = resources.getDimensionPixelSize(R.dimen.common_30dp)
            activityLabelBar.getLocationInWindow(location)
            // Lifts the bar from its measured window position so its top lands the common_30dp
            // dimension above the keyboard top. With screen height 2400, the bar at y 1800, a
            // 900px keyboard and 90px, the result is 2400 − 1800 − 900 − 90 = −390, so the bar
            // moves 390px up, to y 1410.
            activityLabelBar.translationY =
                (ScreenUtils2.getScreenHeight() - location[1] + keypadHeight * -1 - labelBarDefaultTranslation).toFloat()
            publishSmallView.visibility = View.VISIBLE
            hideSmallView.visibility = View.GONE
            imageListHolderView.visibility = View.VISIBLE
            val moveTo = DensityUtils.dp2px(130.56f)
            val itemSize = resources.getDimensionPixelSize(R.dimen.common_38dp)
            // The add button is placed after all thumbnails, using the 25dp side gap as the start
            // offset, which matches the strip's left padding set below.
            val allItemSize = imageAdapter.getItemCount() * itemSize
            val imgHPadding = resources.getDimensionPixelSize(R.dimen.common_25dp)

            moveAddBtnToEnd(allItemSize, imgHPadding, moveTo)

            val touchRectTop = DensityUtils.dp2px(14f)
            // The right padding adds one item width beyond the 25dp gap. The touchRect spans the
            // full screen width, from 14dp above to 77dp below the 130.56dp top padding.
            imageRecyclerView.setPadding(imgHPadding, moveTo, imgHPadding + itemSize, 0)
            imageRecyclerView.touchRect = (
                RectF(
                    0f,
                    (moveTo - touchRectTop).toFloat(),
                    ScreenUtils2.getScreenWidth().toFloat(),
                    (moveTo + DensityUtils.dp2px(77f)).toFloat()
                )
            )
            deleteArea.translationY = keypadHeight * -1
        } else {
            publishBtn.isEnabled = true
            publishSmallView.isEnabled = false
            contentLayout.translationY = 0f
            hideSmallView.translationY = 0f
            activityLabelBar.translationY = 0f
            contentLayout.visibility = View.VISIBLE
            publishSmallView.visibility = View.GONE
            hideSmallView.visibility = View.GONE
            imageListHolderView.visibility = View.GONE
            deleteArea.translationY = 0f
            setupRecyclerViewCenter()
            titleEdit.clearFocus()
            descEdit.clearFocus()
        }
    }

    /**
     * Posted so it runs after layout, when the strip's size is known. It skips an empty adapter or
     * a strip no wider than both gaps. Rows that fit are centered, and wider rows start at the
     * 25dp gap. At density 3 (gap 75px, item 114px) on a 1080px strip, 930px is available. Three
     * items (342px) give left and right padding of 369. Ten items (1140px) give left 75 and right
     * 189.
     */
    private fun setupRecyclerViewCenter() {
        imageRecyclerView.post {
            val sideGap = resources.getDimensionPixelSize(R.dimen.common_25dp)
            val recyclerViewWidth = imageRecyclerView.width - sideGap * 2
            val itemCount = imageAdapter.itemCount
            if (itemCount > 0 && recyclerViewWidth > 0) {
                val itemSize = resources.getDimensionPixelSize(R.dimen.common_38dp)
                val allItemSize = itemCount * itemSize
                val moveTo = 0.coerceAtLeast((recyclerViewWidth - allItemSize) / 2) + sideGap
                val placeHolder = DensityUtils.dp2px(412.1f)
                // The top padding places the row 412.1dp down, and the bottom padding leaves
                // exactly one item height of content, so the strip shows a single row.
                imageRecyclerView.setPadding(
                    moveTo,
                    placeHolder,
                    if (moveTo < sideGap + itemSize) sideGap + itemSize else moveTo,
                    imageRecyclerView.height - placeHolder - itemSize
                )
                val touchRectTop = DensityUtils.dp2px(14f)
                imageRecyclerView.touchRect = (
                    RectF(
                        0f,
                        (placeHolder - touchRectTop).toFloat(),
                        ScreenUtils2.getScreenWidth().toFloat(),
                        (placeHolder + DensityUtils.dp2px(77f)).toFloat()
                    )
                )
                // The add button is then aligned after the centered row, using the same left
                // padding.
                moveAddBtnToEnd(allItemSize, moveTo, placeHolder)
            }
        }
    }

    /**
     * Sets the add button's x to the strip's start margin plus the row width, the given offset and
     * 5dp, minus the button's own start margin. Its y is placeHolder plus 1dp minus 7dp. If the
     * button would pass the screen width minus 25dp, it is clamped there, nudged 2dp right, and
     * both mask views are shown.
     */
    private fun moveAddBtnToEnd(totalItemWidth: Int, pl: Int, placeHolder: Int) {
        val defaultTrans = resources.getDimensionPixelSize(R.dimen.common_7dp)
        val margin = resources.getDimensionPixelSize(R.dimen.common_1dp)
        val screenMarginStart = resources.getDimensionPixelSize(R.dimen.common_25dp)
        val screenEndPosition = ScreenUtils2.getScreenWidth() - screenMarginStart
        val toRight = resources.getDimensionPixelSize(R.dimen.common_5dp)
        // When the layout params carry no margins, the same sum is used without a start margin.
        var moveTo = (imageRecyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart?.plus(totalItemWidth + pl + toRight)
            ?: (totalItemWidth + pl + toRight)

        // 考虑+号按钮自身的左边距，防止被截断
        val addBtnMarginStart = (addView.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
        moveTo -= addBtnMarginStart
        // Example at density 3 on a 1080px screen (limit 1005) with a 114px button and zero
        // margins. Three items at offset 369 give 342 + 369 + 15 = 726, so the masks stay hidden.
        // Ten items at offset 75 give 1230, which is clamped to 1005 − 114 − 15 + 6 = 882 with the
        // masks shown.
        if (moveTo + addView.width + addBtnMarginStart + toRight > screenEndPosition) {
            moveTo = screenEndPosition - addView.width - addBtnMarginStart - toRight
            moveTo += resources.getDimensionPixelSize(R.dimen.common_2dp)
            maskView.visibility = View.VISIBLE
            maskEndView.visibility = View.VISIBLE
        } else {
            maskView.visibility = View.GONE
            maskEndView.visibility = View.GONE
        }
        addViewLayout.translationY = (placeHolder + margin - defaultTrans).toFloat()
        addViewLayout.translationX = moveTo.toFloat()
    }

    /**
     * 隐藏底部删除区域并恢复发布按钮
     */
    private fun hideDeleteArea() {
        // The visibility guard makes repeated calls during one drag do nothing. The area slides
        // down by its own height over 200 ms before becoming GONE, while the publish button fades
        // back in from 0.
        if (deleteArea.visibility == View.VISIBLE) {
            deleteArea.translationY = 0f
            deleteArea.animate()
                .translationY(deleteArea.height.toFloat())
                .setDuration(200)
                .withEndAction {
                    deleteArea.visibility = View.GONE
                    deleteArea.translationY = deleteArea.height.toFloat()
                }
                .start()

            // 恢复发布按钮
            publishBtn.visibility = View.VISIBLE
            publishBtn.alpha = 0f
            publishBtn.animate()
                .alpha(1f)
                .setDuration(200)
                .start()
        }
    }

    /**
     * 显示底部删除区域并隐藏发布按钮
     */
    private fun showDeleteArea() {
        // Starts the area one height below its resting position and slides it up over 200 ms,
        // while the publish button fades out and becomes GONE. The guard keeps repeated calls from
        // restarting the animation.
        if (deleteArea.visibility != View.VISIBLE) {
            deleteArea.visibility = View.VISIBLE
            deleteArea.translationY = deleteArea.height.toFloat()
            deleteArea.animate()
                .translationY(0f)
                .setDuration(200)
                .withEndAction {
                    deleteArea.translationY = 0f
                    deleteArea.visibility = View.VISIBLE
                }
                .start()
            publishBtn.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction {
                    publishBtn.visibility = View.GONE
                }
                .start()
        }
    }

    /**
     * Cancels any running animation, including the 1.28× enlargement from onSelectedChanged, and
     * returns the view to scale 1 over 200 ms.
     */
    private fun resetImageView(view: View) {
        view.animate().cancel()
        view.animate().apply {
            scaleX(1.0f)
            scaleY(1.0f)
            setDuration(200) // 统一200ms回弹动画
            setInterpolator(DecelerateInterpolator())
        }.start()
    }

    /**
     * 立即重置ImageView（用于点击事件时立即恢复缩放）
     */
    private fun resetImageViewNow(view: View) {
        // 立即取消所有动画
        view.animate().cancel()

        // 立即重置所有属性到初始状态
        view.scaleX = 1.0f
        view.scaleY = 1.0f
    }

    /**
     * 验证数据同步一致性
     */
    private fun validateDataSync() {
        val mSelectedImagesSize = selectedImages.size
        val adapterDataSize = imageAdapter.imageList.size - 1 // -1因为有加号
        val pagerDataSize = pagerAdapter.dataList?.size ?: 0
        AppLogger.info(TAG, "=== Data Sync Validation ===", null)
        AppLogger.info(TAG, "mSelectedImages.size: $mSelectedImagesSize", null)
        AppLogger.info(
            TAG,
            "imageAdapter.imageList.size: " + imageAdapter.imageList.size + " (实际图片=" + adapterDataSize + ")",
            null
        )
        AppLogger.info(TAG, "mAdapter.dataList.size: $pagerDataSize", null)
        AppLogger.info(TAG, "imageAdapter.getSelection(): " + imageAdapter.getSelection(), null)
        AppLogger.info(TAG, "mImagePreviewList.currentItem: " + mImagePreviewList.getCurrentItem(), null)

        if (mSelectedImagesSize != adapterDataSize || mSelectedImagesSize != pagerDataSize) {

            AppLogger.warn(TAG, "❌ 数据不同步！", null)
        } else {

            AppLogger.info(TAG, "✅ 数据同步正常", null)
        }

        // 验证selection是否在合理范围内
        val selection = imageAdapter.getSelection()
        if (selection >= mSelectedImagesSize) {

            AppLogger.warn(
                TAG,
                "❌ 选中位置超出范围: selection=$selection, size=$mSelectedImagesSize",
                null
            )
        } else {

            AppLogger.info(TAG, "✅ 选中位置正常: selection=$selection", null)
        }
        AppLogger.info(TAG, "=== End Validation ===", null)
    }

    /**
     * Full refresh after a deletion or a new intent. It does the same copy-and-assign as
     * updateImageList, then fully rebinds both adapters. Centering is posted, so it runs after
     * these notify calls, with the new item count.
     */
    private fun updateViewAfterDateChanged() {
        val imageList = mutableListOf<BaseImageInfo>()
        for (imageInfo in selectedImages) {
            imageList.add(imageInfo)
        }
        AppLogger.info(TAG, "New adapter data size: ${imageList.size}", null)
        imageAdapter.updateData(imageList)
        pagerAdapter.dataList = selectedImages
        setupRecyclerViewCenter()
        imageAdapter.notifyDataSetChanged()
        pagerAdapter.notifyDataSetChanged()
    }

    /**
     * super.finish runs first. When fromPage is below 0, which includes the default -1, the slide
     * transition replaces the default exit animation.
     */
    override fun finish() {
        super.finish()
        if (fromPage < 0) {
            overridePendingTransition(
                R.anim.kapi_slide_down_up,
                com.renvizo.base.R.anim.kapi_slide_up_down
            )
        }
    }

    /**
     * Reported from initView and onNewIntent; the matching end time is reported from onDestroy.
     */
    fun reportBeginTime() {
        AppLogger.report("publishPage_beginTime")
    }

    fun reportEndTime() {
        AppLogger.report("publishPage_endTime")
    }

    /**
     * Reported at the start of publishContent, before any check, so taps that fail validation are
     * counted too.
     */
    fun reportPublish() {
        AppLogger.report("publishPage_publish")
    }
}
