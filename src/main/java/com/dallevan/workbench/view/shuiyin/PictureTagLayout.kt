/*
 * Hosts draggable product tags over a picture. addItem inflates a PictureTagView, centres it and
 * numbers it with a sequential view id; a click toggles the tag's layout and a long press goes to
 * the DrapListenter. For touches, onInterceptTouchEvent passes every down to onTouch, which finds
 * the tag under the finger through hasView and records the press point and that tag's left/top.
 * Once a move passes the touch slop the gesture is intercepted, and each move in onTouch calls
 * moveView, which rewrites the tag's margins and keeps it inside the layout; up clears touchView.
 * Tags are removed by view id through ChildListener, or all at once.
 */
package com.dallevan.workbench.view.shuiyin

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.RelativeLayout
import com.squareup.picasso.Picasso

class PictureTagLayout : RelativeLayout, View.OnTouchListener {
    /**
     * Every tag made by addItem is appended here; removeId and removeItem leave this list
     * unchanged.
     */
    private val mList = ArrayList<View>()

    /**
     * Set only by the two-argument constructor; addItem dereferences it with !!, so tags can only
     * be added to a layout built through that constructor.
     */
    private var mContext: Context? = null

    /** 起始点的x */
    private var startX: Int = 0
    /** 起始点的y */
    private var startY: Int = 0
    /** 当前移动的view */
    private var touchView: View? = null
    /** 当前移动的view的leftMargin值 */
    private var startTouchViewLeft: Int = 0
    /** 当前移动的view的topMargin值 */
    private var startTouchViewTop: Int = 0
    /** 下一个id */
    private var nextViewId: Int = 0

    /**
     * Receives long presses on tags; while null, long presses are ignored.
     */
    private var mListener: DrapListenter? = null

    /**
     * 初始化
     */
    private fun init() {
        setOnTouchListener(this)
    }

    /**
     * A press on a tag still reaches the tag (tap, long press); once it moves past the touch slop
     * the gesture is taken from the tag and its moves come to onTouch.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Every down is recorded and hit-tested here, even when a tag then consumes it, so a later
        // intercepted move has a start point and a tag to drag.
        if (ev.action == MotionEvent.ACTION_DOWN) onTouch(this, ev)
        // Example: if the slop were 8 px, a move of (6, 6) gives about 8.49 and is taken; the tag
        // then gets a cancel and the remaining moves go to onTouch.
        return ev.action == MotionEvent.ACTION_MOVE && touchView != null &&
                Math.hypot(ev.x - startX.toDouble(), ev.y - startY.toDouble()) > ViewConfiguration.get(context).scaledTouchSlop
    }

    fun setListener(mListener: DrapListenter) {
        this.mListener = mListener
    }

    fun setImage(url: String?){
        //设置上传商品的图片
        if (url != null && url.length > 0) {
            // Loads only for a non-empty url; a null or empty url leaves the image unchanged.
            Picasso.get().load(url).into(iv_1)
        }
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        init()

    }

    /**
     * 构造函数
     *
     * @param context
     */
    constructor(context: Context?) : super(context, null) {

    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.getAction()) {
            // touchView is cleared first; hasView sets it again only when the press lies on a tag,
            // and that tag's current left/top become the base that moves are added to.
            MotionEvent.ACTION_DOWN -> {
                //按下
                touchView = null
                startX = event.getX().toInt()
                startY = event.getY().toInt()
                if (hasView(startX, startY)){
                    startTouchViewLeft = touchView!!.left
                    startTouchViewTop = touchView!!.top
                }
            }

            // Ends the drag; further moves do nothing until the next press lands on a tag.
            MotionEvent.ACTION_UP ->
                //离开
                touchView = null

            MotionEvent.ACTION_MOVE -> {
                //移动中
                moveView(event.getX().toInt(), event.getY().toInt())
            }
        }
        // Always consumes, so the layout keeps getting the rest of a gesture that began on empty
        // space.
        return true
    }

    /**
     * 移除所有标签
     */
    fun removeItem() {
        // nextViewId is not reset, so tags added later keep counting on from the last id.
        removeAllViews()
    }
    /**
     * 移除指定标签
     */
    fun removeId(id:Int) {
        // Matches the numeric view id from addItem, not the caller's string id, and removes only
        // the first match.
        val childCount = childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val childView = getChildAt(i)
                if (childView.id == id){
                    removeView(childView)
                    return
                }
            }
        }
    }

    /**
     * 添加标签
     *
     * @param name
     * (标签名字)
     * @param url
     * (标签图片的url)
     * @param id
     * (标签的tag)
     */
    fun addItem(name: String, url: String?, id: String) {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The child callback removes this tag by its view id.
        val pictureTagView = PictureTagView(
            mContext!!, name, url
        , object : ChildListener{
                override fun setL(id: Int) {
                    removeId(id)
                }
            }
        )

        // 设置标签的id为自增序号
        nextViewId++
        pictureTagView.id = nextViewId
        // The view id is 1 for the first tag and is never reused; removeId and both listeners use
        // it, while the caller's string id is kept only as the view's tag.
        pictureTagView.tag = id
        mList.add(pictureTagView)
        // New tags start centred; the first drag replaces these params and drops the centring
        // rule.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        addView(pictureTagView, layoutParams)
        pictureTagView.setOnClickListener {
            pictureTagView.setViewFZ()
        }

        // Returning false leaves the long press unconsumed, so the release can still deliver a
        // click that toggles the tag.
        pictureTagView.setOnLongClickListener {
            mListener?.setL(it, pictureTagView.id)
            false
        }
    }

    /**
     * 移动标签
     *
     * @param x
     * @param y
     */
    private fun moveView(x: Int, y: Int) {
        if (touchView == null) return
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // New margin is the tag's press-time position plus the finger's displacement; for example,
        // startX 100, startTouchViewLeft 40 and x 130 give a leftMargin of 70.
        layoutParams.leftMargin = x - startX + startTouchViewLeft
        layoutParams.topMargin = y - startY + startTouchViewTop
        // 限制标签在布局内移动
        if (layoutParams.leftMargin < 0 || layoutParams.leftMargin + touchView!!.width > width) layoutParams.leftMargin =
            touchView!!.left
        // An axis that would leave the layout falls back to the tag's current position, so the tag
        // stops at that edge while the other axis can still move.
        if (layoutParams.topMargin < 0 || layoutParams.topMargin + touchView!!.height > height) layoutParams.topMargin =
            touchView!!.top

        touchView!!.layoutParams = layoutParams
    }

    /**
     * Places a view at absolute margins x, y, with the same per-axis fallback to its current
     * position when it would leave the layout.
     */
    fun moveView(view: View, x: Int, y: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.leftMargin = x
        layoutParams.topMargin = y
        // 限制标签在布局内移动
        if (layoutParams.leftMargin < 0 || layoutParams.leftMargin + view.width > width) layoutParams.leftMargin =
            view.left
        if (layoutParams.topMargin < 0 || layoutParams.topMargin + view.height > height) layoutParams.topMargin =
            view.top

        view.layoutParams = layoutParams
    }

    /**
     * 是否有标签
     *
     * @param x
     * @param y
     * @return
     */
    private fun hasView(x: Int, y: Int): Boolean {
        val childCount = childCount
        if (childCount > 0) {
            // Children are scanned from index 0, so where tags overlap, the earliest in child
            // order wins; bringToFront then moves it to the end so it draws on top.
            for (i in 0 until childCount) {
                val childView = getChildAt(i)
                // The box starts at the translated x/y but ends at the layout right/bottom.
                val rect = Rect(
                    childView.x.toInt(),
                    childView.y.toInt(),
                    childView.right,
                    childView.bottom
                )
                if (rect.contains(x, y)) {
                    touchView = childView
                    // 移动当前选中view到子控件最前面
                    childView.bringToFront()
                    return true
                }
            }
        }
        touchView = null
        return false
    }

    private var iv_1: ImageView? = null

    /**子标签通知移除自身的回调**/
    interface ChildListener {
        /**
         * Implemented in addItem, where it removes the tag with that view id.
         */
        fun setL(id:Int)
    }

    interface DrapListenter{
        /**
         * Receives the long-pressed tag and its view id.
         */
        fun setL(childView: View, id:Int)
    }
}
