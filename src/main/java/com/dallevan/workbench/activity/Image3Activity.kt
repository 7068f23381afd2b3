/*
 * Displays an image read from GaniConstants.onUri inside pl, lets the user add, drag and delete
 * product tags on it, and saves the composed view as a JPEG. onCreate copies the incoming tag list
 * into list1, and initUI sizes pl 100 ms later, once rl_1 has been measured. Dragging a tag shows
 * rl_2: dropping on pl moves the tag, and dropping on rl_2 deletes it from pl and from list1.
 * Confirming requests storage permission, saves pl as a file, stores its Uri and list1 in
 * GaniConstants.outUri, posts an ImageChangeBean event and then finishes.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.dallevan.workbench.R
import com.dallevan.workbench.bean.ImageChangeBean
import com.dallevan.workbench.bean.UriBean
import com.dallevan.workbench.constants.GaniConstants
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.PermissionUtils
import com.dallevan.workbench.view.DialogUtils
import com.dallevan.workbench.view.shuiyin.PictureTagLayout
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil
import com.luck.picture.lib.config.PictureMimeType
import com.permissionx.guolindev.PermissionX

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

import org.greenrobot.eventbus.EventBus

/**
 * Click handling for the four title and tool views is routed through onClick below.
 */
class Image3Activity: FragmentActivity(), View.OnClickListener {
    private val pl by lazy { findViewById<PictureTagLayout>(R.id.pl) }
    private val tv_1 by lazy { findViewById<LinearLayout>(R.id.tv_1) }
    private val tv_2 by lazy { findViewById<LinearLayout>(R.id.tv_2) }
    private var myView: View? = null
    /**
     * Holds the bitmap rendered from pl by the most recent confirm.
     */
    private var waterBitmap: Bitmap? = null
    /**
     * Offset from the view's left edge to the touch point at drag start. It is subtracted on drop
     * so the tag keeps its grab point: start x=150 with left=100 gives startx=50, and a drop at
     * x=300 moves the view to 250.
     */
    private var startx = 0f
    private var starty = 0f
    private val rl_1 by lazy { findViewById<RelativeLayout>(R.id.rl_1) }
    private val rl_2 by lazy { findViewById<RelativeLayout>(R.id.rl_2) }
    private val ll_titlt_left by lazy { findViewById<LinearLayout>(R.id.ll_titlt_left) }
    private val tv_confirm by lazy { findViewById<TextView>(R.id.tv_confirm) }
    /**
     * Id passed to setL for the tag being dragged. A drop on rl_2 removes the tag with this id
     * from pl.
     */
    private var ydId = 0
    /**
     * These values come from the launching Intent and are empty when an extra is missing.
     */
    private var productUrl : String  ?= ""
    private var productName : String  ?= ""
    private var productId : String  ?= ""
    /**
     * One entry per tag on pl. It is seeded from onUri.bean, grows with each added product,
     * shrinks on deletion, is cleared by tv_1 and is handed to outUri on confirm.
     */
    var list1:ArrayList<UriBean.UriBean2> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image3)
        productName= intent.getStringExtra("productName") ?: ""
        productUrl= intent.getStringExtra("productUrl") ?: ""
        productId= intent.getStringExtra("productId") ?: ""
        // Entries are copied into list1's own list, so later adds and removes do not touch
        // onUri.bean.
        if (GaniConstants.onUri?.bean!=null){
            list1.addAll(GaniConstants.onUri?.bean!!)
        }
        initUI()
    }

    private fun initUI() {
        tv_1.setOnClickListener(this)
        tv_2.setOnClickListener(this)
        ll_titlt_left.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // Runs on the main thread after 100 ms. rl_1's width and height are read inside, and those
        // are still zero before the first layout pass.
        Handler(mainLooper).postDelayed({
            val bitmap =MediaStore.Images.Media.getBitmap(contentResolver,GaniConstants.onUri?.uri)
            if (bitmap!=null){
                MLog.v(bitmap.width,bitmap.height,rl_1.width,rl_1.height)
                try {
                    // The image is scaled down to fit rl_1 while keeping its aspect ratio, and it
                    // is never enlarged. For example, 500x1600 in 1000x800 matches the second case
                    // and gives 250x800. 2000x1000 matches the last case, where 1,600,000 >
                    // 1,000,000, so it is limited by width and gives 1000x500.
                    when {
                        bitmap.width <= rl_1.width && bitmap.height <= rl_1.height -> {
                            setWH(bitmap.width,bitmap.height)
                        }
                        bitmap.width <= rl_1.width && bitmap.height > rl_1.height -> {
                            setWH(rl_1.height * bitmap.width / bitmap.height,rl_1.height)
                        }
                        bitmap.width > rl_1.width && bitmap.height <= rl_1.height -> {
                            setWH(rl_1.width, rl_1.width * bitmap.height / bitmap.width)
                        }
                        bitmap.width > rl_1.width && bitmap.height > rl_1.height -> {
                            // compare aspect ratios without integer truncation
                            if (bitmap.width.toLong() * rl_1.height > rl_1.width.toLong() * bitmap.height) {
                                setWH(rl_1.width, rl_1.width * bitmap.height / bitmap.width)
                            } else {
                                MLog.v("嘻嘻嘻", (rl_1.height * bitmap.width / bitmap.height), rl_1.height)
                                setWH(rl_1.height * bitmap.width / bitmap.height,rl_1.height)
                            }
                        }
                    }
                }catch (e:Exception){

                }
                // The background is set even if resizing threw, because the catch above swallows
                // the exception.
                pl.background= BitmapDrawable(resources, bitmap)

                // The tag from the launching Intent is added only when both name and id are
                // present, and productUrl may be empty.
                if (!productName.isNullOrEmpty()&&!productId.isNullOrEmpty()){
                    pl.addItem(productName!!, productUrl, productId!!)
                    list1.add(UriBean.UriBean2(productId,productName))
                }
            }
        },100)
        // When pl calls setL, the id and view are recorded and a platform drag starts with the
        // view as its local state. Both drag listeners read that local state back.
        pl.setListener(object : PictureTagLayout.DrapListenter{
            override fun setL(view: View, id: Int) {
                ydId = id
                myView = view
                val mShadow = View.DragShadowBuilder(view)
                // startDragAndDrop exists from API 24, and older devices use startDrag.
                if (Build.VERSION.SDK_INT >= 24) {
                    view.startDragAndDrop(null, mShadow, view, 0)
                } else {
                    view.startDrag(null, mShadow, view, 0)
                }
            }
        })
//         事件监听
        pl.setOnDragListener { view, dragEvent ->
            when (dragEvent.action) {
                // DRAG_ENDED reaches every listener wherever the drop landed. rl_2 is hidden and
                // the dragged view is shown again here.
                DragEvent.ACTION_DRAG_ENDED -> {
                    rl_2.visibility= View.GONE
                    val myView = dragEvent.localState as View
                    myView.visibility = View.VISIBLE
                }
                DragEvent.ACTION_DROP -> {
                    val x = dragEvent.getX()
                    val y = dragEvent.getY()
                    MLog.v("释放时的位置0:" + "x =" + x + ",y=" + y)
                    val myView = dragEvent.localState as View
                    // This is a drop inside pl, so the tag moves to the drop point minus the grab
                    // offset.
                    pl.moveView(myView, (x - startx).toInt(), (y - starty).toInt())
                }
                DragEvent.ACTION_DRAG_STARTED -> {
                    val myView = dragEvent.localState as View
                    // This offset must be set before any drop, because ACTION_DROP uses it.
                    startx = dragEvent.x - myView.left
                    starty = dragEvent.y - myView.top
                    MLog.v("点击时的位置0:" + "x =" + dragEvent.x + ",y=" + dragEvent.y + "," + "l=" + myView.left + ",t=" + myView.top)
                    rl_2.visibility=View.VISIBLE
                    val myView2 = dragEvent.localState as View
                    // The original view is hidden so only the drag shadow shows while dragging.
                    myView2.visibility = View.INVISIBLE
                }
                else -> {
                }
            }
            // Returning true, above all for DRAG_STARTED, keeps this view receiving the rest of
            // the drag's events and marks drops as accepted.
            true
        }

        // rl_2 acts as the delete zone and is visible only while a drag is in progress.
        rl_2.setOnDragListener { view, dragEvent ->
            when (dragEvent.action) {
                DragEvent.ACTION_DRAG_ENDED -> {
                    rl_2.visibility= View.GONE
                    val myView = dragEvent.localState as View
                    myView.visibility = View.VISIBLE
                }
                DragEvent.ACTION_DROP -> {
                    val x = dragEvent.getX()
                    val y = dragEvent.getY()
                    MLog.v("释放时的位置:"+ "x =" + x + ",y=" + y)
                    // The tag is removed from pl by ydId, while list1 is matched by the view's
                    // tag.
                    pl.removeId(ydId)
                    //获取到拖动的控件
                    val myView = dragEvent.localState as View
                    // Only the first list1 entry whose id equals the tag is removed. The break
                    // stops the for-each loop right after the removal, which would otherwise throw
                    // ConcurrentModificationException.
                    val myViewId=myView.getTag()
                    MLog.v("哥哥哥",myViewId)
                    for (i in list1){
                        if (i.id==myViewId){
                            list1.remove(i)
                            break
                        }
                    }
                }
                DragEvent.ACTION_DRAG_STARTED -> {
                    rl_2.visibility=View.VISIBLE
                    val myView2 = dragEvent.localState as View
                    myView2.visibility = View.INVISIBLE
                }
                DragEvent.ACTION_DRAG_ENTERED -> MLog.v("拖拽的view进入监听的view时")
                DragEvent.ACTION_DRAG_EXITED -> MLog.v("拖拽的view离开监听的view时")
                else -> {
                }
            }
            true
        }
    }

    /**
     * The new size is written into pl's existing layout params, and setting them again requests a
     * relayout.
     */
    private fun setWH(w: Int, h: Int) {
        val layoutParams: ViewGroup.LayoutParams? = pl.getLayoutParams()
        layoutParams?.width=w
        layoutParams?.height=h
        pl.setLayoutParams(layoutParams)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_1->{
                // Tags and list1 are cleared together so they stay in step.
                pl.removeItem()
                list1.clear()
            }
            R.id.tv_2->{
                // The result comes back in onActivityResult, which expects both the request code
                // and the result code to be 9999.
                startActivityForResult(Intent(this,ProductActivity::class.java),9999)
            }
            R.id.ll_titlt_left->{
                finish()
            }
            R.id.tv_confirm->{
                getPer()
            }
        }
    }

    /**
     * A dialog stays open while permission is requested and is dismissed as soon as the result
     * arrives, whether granted or not.
     */
    private fun getPer(){
        DialogUtils.showMyDialog(this,1)
        PermissionX.init(this).permissions(*PermissionUtils.getExternal())
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "需要申请存储权限", "同意", "拒绝")
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "您需要到设置开启权限", "确定", "拒绝")
            }
            .request { allGranted, _, _ ->
                DialogUtils.dismissMyDialong()
                if (allGranted){
                    // The file name uses the current epoch milliseconds.
                    var imgName="IMG_${ Date().time }.jpg"
                    waterBitmap= WaterMaskUtil.saveViewAsBitmap(pl)
                    val filePath = saveBitmap(waterBitmap,imgName)
                    // An empty path means the output stream could not be opened, so nothing is
                    // published and the activity stays open.
                    if (filePath.isEmpty()) return@request
                    // Content-style strings are parsed as they are, and plain paths become file
                    // Uris.
                    val selectedImage = if (PictureMimeType.isContent(filePath)) Uri.parse( filePath) else Uri.fromFile(File(filePath))
                    val imageChangeBean=UriBean(selectedImage)
                    imageChangeBean.bean=list1
                    // outUri is set before the event is posted so subscribers can read it when
                    // they handle the event.
                    GaniConstants.outUri=imageChangeBean
                    EventBus.getDefault().post(ImageChangeBean())
                    Handler(mainLooper).postDelayed({
                        finish()
                    },100)

                }
            }
    }
    /**
     * Writes the bitmap as JPEG at quality 50 to the app's external Pictures directory, creating
     * the directory if needed. It returns the full path.
     */
    private fun saveBitmap(mBitmap: Bitmap?, name: String): String {
        val filePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + ""
        val dir = File(filePath)
        //判断文件夹是否存在,如果不存在则创建文件夹
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val fileName = File.separator + name
        val file = File(filePath + fileName)
        // 判断文件是否不存在,不存在则创建
        try {
            // A failure here is only logged, because FileOutputStream below creates the file
            // anyway.
            file.createNewFile()
        } catch (e: IOException) {
            MLog.v("xxxxxf", "在保存图片时出错：$e")
        }
        var fos: FileOutputStream? = null
        // 创建FileOutputStream对象
        try {
            fos = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return ""
        }

        // 保存bitmap至本地
        mBitmap?.compress(Bitmap.CompressFormat.JPEG, 50, fos)
        try {
            fos?.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {

            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The path is returned even if writing the file failed; an empty string means it could not be opened.
        return filePath + fileName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data==null)return
        // ProductActivity must return result code 9999 with the product extras for a tag to be
        // added.
        if (requestCode==9999&&resultCode==9999){//9999:添加产品跳转
            val  productName= data.getStringExtra("productName") ?: ""
            val  productUrl= data.getStringExtra("productUrl") ?: ""
            val  productId= data.getStringExtra("productId") ?: ""
            // Only the name is checked, so a product with an empty id or URL is still added to
            // both pl and list1.
            if (productName.isNotEmpty()){
                pl.addItem(productName, productUrl, productId)
                list1.add(UriBean.UriBean2(productId,productName))
            }

        }
    }
}
