/*
 * Shows a three-page swipeable intro built from inflated layouts, with a row of indicator dots and
 * a go button below it. onCreate connects the ViewPager to an adapter over a fixed list of views,
 * then a page-change listener restyles the dots. The selected page's dot is widened with lp15
 * while the others use lp5, and on the last page the dots hide and the button shows. Tapping the
 * button closes this screen and opens the main screen if MemberManager reports a login, otherwise
 * the login screen.
 */
package com.dallevan.workbench.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dallevan.workbench.R
import com.dallevan.workbench.loginreg.LoginActivity
import com.dallevan.workbench.manager.MemberManager
import com.hw.common.utils.DensityUtil

class IndexActicity : AppCompatActivity() {

    private var viewPager: ViewPager? = null
    /**
     * Holds the three pages in order, so a list index equals the pager position.
     */
    private var mViewList: MutableList<View>? = null

    /**
     * Its children are read by position: the three dots are at 0 to 2 and the go text at 3.
     */
    private var ll_index: LinearLayout? = null
    private var index1: View? = null
    private var index2: View? = null
    private var index3: View? = null
    private var tv_go: TextView? = null


    private var lp5:LinearLayout.LayoutParams? = null // 小元点
    private var lp15:LinearLayout.LayoutParams? = null // 长元点

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_index)

        viewPager = findViewById(R.id.viewpager)

        ll_index = findViewById(R.id.ll_index)
        index1 = ll_index?.getChildAt(0)
        index2 = ll_index?.getChildAt(1)
        index3 = ll_index?.getChildAt(2)
        // The non-null cast throws if child 3 is not a TextView or if ll_index was not found.
        tv_go= ll_index?.getChildAt(3) as TextView

        // Both params objects are built once and shared by the dots; each has a 5dp right margin,
        // so spacing stays the same when a dot switches between narrow and wide.
        lp5 = LinearLayout.LayoutParams(DensityUtil.dip2px(this,5F),DensityUtil.dip2px(this,5F))
        lp5?.setMargins(0,0,DensityUtil.dip2px(this,5F),0)
        lp15 = LinearLayout.LayoutParams(DensityUtil.dip2px(this,15F),DensityUtil.dip2px(this,5F))
        lp15?.setMargins(0,0,DensityUtil.dip2px(this,5F),0)

        // finish() only schedules closing, so the startActivity calls below still run, and the
        // intro is not returned to afterwards.
        tv_go?.setOnClickListener{
            finish()

            // The !! throws if MemberManager has no instance.
            if(MemberManager.getInstane()!!.isLogin){
                val intent = Intent(this,MainActivity::class.java)
                startActivity(intent)
            }else{
                val intent = Intent(this,LoginActivity::class.java)
                startActivity(intent)
            }
        }





        mViewList = ArrayList()

        val inflater: LayoutInflater = LayoutInflater.from(this)
        // Pages are inflated without a parent because the adapter adds them to the pager itself.
        val view1 = inflater.inflate(R.layout.view_index1, null)
        val view2 = inflater.inflate(R.layout.view_index2, null)
        val view3 = inflater.inflate(R.layout.view_index3, null)


        mViewList?.add(view1)
        mViewList?.add(view2)
        mViewList?.add(view3)

        // mViewList was assigned just above, so the !! cannot fail here.
        viewPager?.adapter = IndexPageAdapter(mViewList!!)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Dots 1 and 2 are reset to unselected and narrow first, then the selected one is
            // restyled; e.g. swiping from page 0 to 1 shrinks dot 1 back to 5dp and widens dot 2
            // to 15dp. Dot 3 is never restyled because it is only hidden on the last page.
            override fun onPageSelected(position: Int) {
                index1?.setBackgroundResource(R.drawable.shape_index_unselected)
                index2?.setBackgroundResource(R.drawable.shape_index_unselected)
                index1?.layoutParams = lp5
                index2?.layoutParams = lp5
                when(position){
                    0->{
                        index1?.setBackgroundResource(R.drawable.shape_index_selected)

                        index1?.layoutParams = lp15
                        index1?.visibility = View.VISIBLE
                        index2?.visibility = View.VISIBLE
                        index3?.visibility = View.VISIBLE
                        tv_go?.visibility = View.GONE
                    }
                    1->{
                        index2?.setBackgroundResource(R.drawable.shape_index_selected)
                        index2?.layoutParams = lp15
                        index1?.visibility = View.VISIBLE
                        index2?.visibility = View.VISIBLE
                        index3?.visibility = View.VISIBLE
                        tv_go?.visibility = View.GONE
                    }

                    // The last page replaces the whole dot row with the go button.
                    2->{
                        index1?.visibility = View.GONE
                        index2?.visibility = View.GONE
                        index3?.visibility = View.GONE
                        tv_go?.visibility = View.VISIBLE
                    }
                }


            }
        })
    }

    /**
     * Each page view is created once and reused. instantiateItem adds the same instance and
     * returns it as the page key, which is why isViewFromObject can compare by identity.
     */
    private inner class IndexPageAdapter(private val mViewList: List<View>) : PagerAdapter() {
        override fun getCount(): Int {
            return mViewList.size // 页卡数
        }

        // 来判断显示的是否是同一个页卡，这里我们将两个参数相比较返回即可
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(mViewList[position])// 添加页卡
            return mViewList[position] // 返回页卡
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removing the view on destroy lets instantiateItem add it again later, since adding a
            // view that already has a parent throws.
            container.removeView(mViewList[position])// 删除页卡
        }

    }
}
