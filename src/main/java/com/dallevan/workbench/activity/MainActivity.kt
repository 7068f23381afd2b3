/*
 * Hosts the app's bottom-tab shell. Five tabs switch among fragments that are created on first
 * use, all inside one container, through setChoiceItem. That method hides every fragment, shows or
 * adds the chosen one, restyles the status bar and then asks yugaoDialog for a per-tab popup.
 * onCreate registers network and EventBus listeners and fires startup requests whose results fill
 * App.populPageBeanArrayList and the launcher badge. Results from other screens come back through
 * onActivityResult and go to whichever fragment's tab is selected, so the tabs' selected flags
 * also act as routing state. getRouter runs on create, on new intent and on resume, and consumes
 * one pending share, SMS-code or notification link held in App fields.
 */
package com.dallevan.workbench.activity

import android.animation.Animator
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.ArrayMap
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.airbnb.lottie.LottieAnimationView
import com.dallevan.workbench.R
import com.dallevan.workbench.app.App
import com.dallevan.workbench.base.BaseArrayObserver
import com.dallevan.workbench.base.BaseBinderActivity
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.EvaluateBean
import com.dallevan.workbench.bean.GuideBean
import com.dallevan.workbench.bean.PopulBean
import com.dallevan.workbench.bean.PopulPageBean
import com.dallevan.workbench.bean.VersionBean
import com.dallevan.workbench.bean.message.MessageMainBean
import com.dallevan.workbench.bean.message.OpenCenterBean
import com.dallevan.workbench.bean.message.ShowToTopBean
import com.dallevan.workbench.bean.shuiyin.UrlBean
import com.dallevan.workbench.constants.RouterConstants
import com.dallevan.workbench.dialog.EvaluateDialog
import com.dallevan.workbench.dialog.ForeshowDialog
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.dialog.VersionUpdataDialog
import com.dallevan.workbench.fragment.CaseFragment
import com.dallevan.workbench.fragment.HomeFragment
import com.dallevan.workbench.fragment.MineFragment
import com.dallevan.workbench.fragment.SiteFragment
import com.dallevan.workbench.fragment.WorkFragment
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RequestBodyUtil
import com.dallevan.workbench.net.RetrofitClient
import com.dallevan.workbench.util.APPUtils
import com.dallevan.workbench.util.DevicesInfo
import com.dallevan.workbench.util.LLUtils
import com.dallevan.workbench.util.MLog
import com.dallevan.workbench.util.NetworkTypeUtils
import com.dallevan.workbench.util.TimerUtils
import com.dallevan.workbench.util.statistics.StatisticsUtils
import com.dallevan.workbench.view.AndroidBug5497Workaround
import com.dallevan.workbench.view.UserSelectView
import com.dallevan.workbench.web.WebUtils
import com.gyf.immersionbar.ImmersionBar
import com.huawei.hms.ml.scan.HmsScan
import com.hw.common.CommonAppContext
import com.hw.common.bean.BaseArrayBean
import com.hw.common.bean.BaseListBean
import com.hw.common.bean.BaseObjectBean
import com.hw.common.event.EventMsg
import com.hw.common.manager.ActManager
import com.hw.common.utils.toastUtils.ToastUtil
import com.kongqw.network.monitor.NetworkMonitorManager
import com.kongqw.network.monitor.enums.NetworkState
import com.kongqw.network.monitor.interfaces.NetworkMonitor
import com.kongqw.network.monitor.util.NetworkStateUtils
import com.qiyukf.unicorn.api.Unicorn
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.message.entity.UMessage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import me.leolin.shortcutbadger.ShortcutBadger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also the single click listener for the five tab views, view_1 and lav; onClick dispatches on
 * view id.
 */
class MainActivity : BaseBinderActivity(), View.OnClickListener {
    private var tv_home: TextView? = null
    private var tv_message: TextView? = null
    private var tv_mine: TextView? = null
    private var tv_work: TextView? = null
    private var tv_build: TextView? = null
    private var drawerLayout: DrawerLayout? = null
    private var view_1: View? = null
    /**
     * Set by showBotton so that the next end of lav's animation hides lav and restores tv_work.
     * Cleared by that end callback or by showBotton2.
     */
    private var isD = false
    /**
     * Lets onResume skip the popup check and token renewal exactly once, on the first resume after
     * creation.
     */
    private var firstStart = true
    /**
     * When true, the next onResume runs only getRouter and then resets this flag, skipping the
     * version check, the work-tab rebuild, popups and token renewal.
     */
    var isQiehuan = false
    /**
     * True while lav is shown in place of tv_work after the forward animation. setAnima uses it to
     * replay showBotton2 instead of a scale bounce when the work tab is selected again.
     */
    private var isH = false
    private var ll_left: LinearLayout? = null
    private var userView: UserSelectView? = null
    private var lav: LottieAnimationView? = null
    private var fManager: FragmentManager? = null

    /**
     * Last index passed to setChoiceItem: 0 home, 1 work, 2 case, 3 mine, 4 site.
     */
    var selectIndex = 0
    private var immersionBar: ImmersionBar? = null
    /**
     * Fragment shown by the previous setChoiceItem. It is hidden explicitly on the next switch
     * even if its field has since been set to null.
     */
    private var selectedFragment: Fragment? = null

    //首页
    private var homeFragment: Fragment? = null

    //工作台
    private var workFragment: Fragment? = null

    //案例中心
    private var caseFragment: Fragment? = null

    //我的
    private var mineFragment: Fragment? = null

    //工地
    private var siteFragment: Fragment? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Binds views, attaches lav's end listener, sets a white status bar and selects tab 1 before
     * the click listeners are attached. So the work tab is the starting tab and workFragment
     * exists before the first onResume.
     */
    override fun initView() {
        tv_home = findViewById(R.id.tv_main_home)
        tv_message = findViewById(R.id.tv_main_message)
        tv_mine = findViewById(R.id.tv_main_mine)
        tv_work = findViewById(R.id.tv_main_work)
        tv_build = findViewById(R.id.tv_main_build)
        view_1 = findViewById(R.id.view_1)
        lav = findViewById(R.id.lav)
        // Only the end callback acts. When a reverse run from showBotton ends with isD set, lav is
        // hidden and tv_work comes back. A forward run from showBotton2 leaves lav showing because
        // isD is false.
        lav?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                if (isD) {
                    isD = false
                    lav?.visibility = View.GONE
                    tv_work?.visibility = View.VISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        drawerLayout = findViewById(R.id.drawerLayout)
        ll_left = findViewById(R.id.ll_left)
        userView = findViewById(R.id.userView)
        // Kept in a field so that setChoiceItem can re-init the same bar with per-tab colour and
        // font settings.
        immersionBar = ImmersionBar.with(this)
        immersionBar?.statusBarAlpha(1f)?.statusBarColor(R.color.white)?.statusBarDarkFont(true)?.init()
        fManager = supportFragmentManager
        // Runs before the click listeners below exist, so it is the only non-user selection during
        // setup.
        setChoiceItem(1)

        tv_home?.setOnClickListener(this)
        tv_message?.setOnClickListener(this)
        tv_mine?.setOnClickListener(this)
        tv_work?.setOnClickListener(this)
        tv_build?.setOnClickListener(this)
        view_1?.setOnClickListener(this)
        lav?.setOnClickListener(this)

        // Gives the user view the activity and the drawer, so it can work with the drawer that
        // openStart opens.
        userView?.setActivity(this, drawerLayout)
        // Returning true consumes the long press, so no click follows. setLongClick acts only when
        // the work tab is already selected.
        tv_work?.setOnLongClickListener {
            setLongClick()
            return@setOnLongClickListener true
        }
    }


    /**
     * The order of steps matters. clearChoice and hideFragments run before the switch, so exactly
     * one tab ends up selected and only the chosen fragment is shown, and one transaction is
     * committed at the end. Example: for index 2 with caseFragment already added, the other
     * fragments are hidden, caseFragment is shown and refresh(false) is called on it, then
     * yugaoDialog(true) looks for a case-tab popup. An index outside 0 to 4 leaves every tab
     * cleared and every fragment hidden.
     */
    private fun setChoiceItem(index: Int) {
        hideKeyboard()
        val transaction = fManager?.beginTransaction()
        clearChoice()
        hideFragments(transaction)

        // After changeUserRule sets the fragment fields to null, the old instance is referenced
        // only here, so this is what hides the previously shown one.
        if (selectedFragment != null) {
            transaction?.hide(selectedFragment!!)
        }

        selectIndex = index
        when (index) {

            0 -> {
                // Each branch reports two analytics events with that tab's own codes before
                // touching views.
                StatisticsUtils.create2(6, "知识库", localClassName, 6001, "知识库")
                StatisticsUtils.reportLogCreate(
                    "知识库",
                    localClassName,
                    "buttonNav:knowledge",
                    "知识库",
                    "KNOWLEDGE"
                )

                tv_home?.isSelected = true
                setAnima(tv_home)
                // A fragment is created and added to fl_main the first time its tab is chosen.
                // Later selections only show it, so its state is kept between switches.
                if (homeFragment == null) {
                    homeFragment = HomeFragment()
                    transaction?.add(R.id.fl_main, homeFragment!!)
                } else transaction?.show(homeFragment!!)
                (homeFragment as HomeFragment).refresh(false)
                selectedFragment = homeFragment
                // Every branch re-inits the status bar, because the previous tab may have left
                // different font settings.
                immersionBar?.statusBarColor(R.color.trans)?.statusBarDarkFont(true)?.init()
            }


            1 -> {
                StatisticsUtils.create2(8, "工作台", localClassName, 8001, "工作台")
                StatisticsUtils.reportLogCreate(
                    "工作台",
                    localClassName,
                    "buttonNav:workSpace",
                    "工作台",
                    "WORK_SPACE"
                )


                tv_work?.isSelected = true
                setAnima(tv_work, true)
                if (workFragment == null) {
                    workFragment = WorkFragment()
                    transaction?.add(R.id.fl_main, workFragment!!)
                } else transaction?.show(workFragment!!)
                (workFragment as WorkFragment).refresh(false)
                selectedFragment = workFragment
                // MemberManager.getInstane() must be non-null here. A null selectRule gives a null
                // role.
                val role =
                    MemberManager.getInstane()!!.selectRule?.roleType
                // On the work tab the status bar font is dark only when roleType equals "35". Any
                // other or null role gives light font.
                immersionBar?.statusBarColor(R.color.trans)?.statusBarDarkFont(role == "35")
                    ?.init()
            }
            2 -> {
                StatisticsUtils.create2(9, "案例中心", localClassName, 9000, "案例中心")
                StatisticsUtils.reportLogCreate(
                    "案例中心",
                    localClassName,
                    "buttonNav:example",
                    "案例中心",
                    "EXAMPLE"
                )
                tv_message?.isSelected = true
                setAnima(tv_message)
                if (caseFragment == null) {
                    caseFragment = CaseFragment()
                    transaction?.add(R.id.fl_main, caseFragment!!)
                } else transaction?.show(caseFragment!!)
                (caseFragment as CaseFragment).refresh(false)
                selectedFragment = caseFragment
                immersionBar?.statusBarColor(R.color.trans)?.statusBarDarkFont(true)?.init()
            }

            3 -> {
                StatisticsUtils.create2(4, "我的", localClassName, 5008, "我的")
                StatisticsUtils.reportLogCreate("我的", localClassName, "buttonNav:my", "我的", "MY")

                tv_mine?.isSelected = true
                setAnima(tv_mine)
                if (mineFragment == null) {
                    mineFragment = MineFragment()
                    transaction?.add(R.id.fl_main, mineFragment!!)
                } else transaction?.show(mineFragment!!)
                // Unlike the other tabs, MineFragment gets no refresh call when selected.
                selectedFragment = mineFragment
                immersionBar?.statusBarColor(R.color.trans)?.statusBarDarkFont(true)?.init()
            }

            4 -> {
                StatisticsUtils.create2(7, "工地", localClassName, 7001, "工地")
                StatisticsUtils.reportLogCreate(
                    "工地",
                    localClassName,
                    "buttonNav:constructionSite",
                    "工地",
                    "CONSTRUCTION_SITE"
                )


                tv_build?.isSelected = true
                setAnima(tv_build)
                if (siteFragment == null) {
                    siteFragment = SiteFragment()
                    transaction?.add(R.id.fl_main, siteFragment!!)
                } else transaction?.show(siteFragment!!)
                (siteFragment as SiteFragment).refresh(false)
                selectedFragment = siteFragment
                immersionBar?.statusBarColor(R.color.trans)?.statusBarDarkFont(true)?.init()
            }
        }
        // The commit is queued. The fragment views change after this method returns, not inside
        // it.
        transaction?.commit()

        // Passing true makes yugaoDialog match pages against the tab just selected rather than
        // only work pages.
        yugaoDialog(true)
    }

    /**
     * Network state and routing are handled before super.onCreate. So getRouter runs while views
     * and fManager are still unbound, and its tab switch is posted one second later rather than
     * run at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Enables the @NetworkMonitor callback onNetWorkStateChange; it is unregistered in
        // onDestroy.
        NetworkMonitorManager.getInstance().register(this)
        var netStatue = NetworkStateUtils.getNetworkState(applicationContext)
        // Seeds App.hasNet, which onNetWorkStateChange compares against to detect a return of the
        // network.
        App.hasNet = NetworkStateUtils.hasNetworkCapability(applicationContext)
        App.netName = NetworkTypeUtils.getNetName(NetworkTypeUtils.getNetworkState(this))
        MLog.v("网络状态", netStatue.name, App.hasNet, App.netName)
        // Must be read before getRouter, which uses it to drop the first pending share or
        // notification link after login.
        firstLoginFlag = intent.getBooleanExtra("firstLoginFlag", false)
        getRouter()
        super.onCreate(savedInstanceState)
        AndroidBug5497Workaround.assistActivity(this)
        // Static handle to the live instance, cleared in onDestroy.
        mainActivity = this
        // Registers the @Subscribe methods below. Both EventMsg subscribers receive every EventMsg
        // and filter by key.
        EventBus.getDefault().register(this)
        checkMsgCount()
        Unicorn.initSdk()
    }


    /**
     * mainActivity is non-null only between onCreate and onDestroy of the current instance.
     */
    companion object {
        var mainActivity: MainActivity? = null
        var isHomeRule = true
    }


    /**
     * When the work tab is selected while isH is true, showBotton2 replays lav's forward run
     * instead of the bounce. Any other call scales the view to 85% around its centre for 100 ms
     * and then back, so one press lasts about 200 ms.
     */
    private fun setAnima(tv: View?, isH: Boolean = false) {
        if (isH && this.isH) {
            showBotton2()
        } else {
            var scaleAnimation =
                ScaleAnimation(1f, 0.85f, 1f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnimation.duration = 100
            scaleAnimation.repeatMode = Animation.REVERSE
            // One repeat with REVERSE gives a single shrink followed by a grow back to full size.
            scaleAnimation.repeatCount = 1
            tv?.startAnimation(scaleAnimation)
        }

    }

    //清除掉所有的选中状态
    private fun clearChoice() {
        // Resets the lav/tv_work swap, so each tab switch starts with tv_work visible. isH is not
        // reset, so choosing work again with isH true shows lav again through setAnima.
        lav?.visibility = View.GONE
        tv_work?.visibility = View.VISIBLE
        tv_home?.isSelected = false
        tv_message?.isSelected = false
        tv_mine?.isSelected = false
        tv_work?.isSelected = false
        tv_build?.isSelected = false
        tv_home?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        tv_message?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        tv_mine?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        tv_work?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        tv_build?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

    }

    //隐藏掉所有fragment片段
    private fun hideFragments(transaction: FragmentTransaction?) {
        // The null checks skip tabs never opened. A fragment whose field changeUserRule set to
        // null is not hidden here.
        if (homeFragment != null) transaction?.hide(homeFragment!!)
        if (workFragment != null) transaction?.hide(workFragment!!)
        if (caseFragment != null) transaction?.hide(caseFragment!!)
        if (mineFragment != null) transaction?.hide(mineFragment!!)
        if (siteFragment != null) transaction?.hide(siteFragment!!)
    }

    /**
     * Back never simply finishes the activity; it always goes through the double-press exit below.
     */
    override fun onBackPressed() {
        exitOnSecondBackPress()
    }

    /**
     * When LLUtils.ll() returns true the app exits; otherwise a toast asks for another press. On
     * exit the app data flag is set false when a launchCode exists, analytics is told the process
     * is ending, all activities finish, and System.exit runs 200 ms later so those calls get time
     * to run first.
     */
    private fun exitOnSecondBackPress() {
        if (LLUtils.ll()) {
            if (CommonAppContext.launchCode.isNotEmpty()) {
                CommonAppContext.sInstance?.setAPPData(false)
            }
            MobclickAgent.onKillProcess(this)
            finish()
            ActManager.getInstane().finishAll()
            Handler(mainLooper).postDelayed({
                System.exit(0)
            }, 200)
        } else ToastUtil.show(this, "再按一次推出程序")
    }


    /**
     * Every branch forwards to the fragment whose tab is selected, checked in the order home,
     * work, site, case. The mine tab never receives results, and a null data intent ends handling
     * before any branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return

        // Request 33341 forwards only the returned Uri, whatever the resultCode.
        if (requestCode == 33341) {
            val data1 = data.data
            if (tv_home?.isSelected == true && homeFragment != null) {
                (homeFragment as HomeFragment).getFile(data1)
            } else if (tv_work?.isSelected == true && workFragment != null) {
                (workFragment as WorkFragment).getFile(data1)
            } else if (tv_build?.isSelected == true && siteFragment != null) {
                (siteFragment as SiteFragment).getFile(data1)
            } else if (tv_message?.isSelected == true &&
                caseFragment != null
            )
                (caseFragment as CaseFragment).getFile(data1)
        }
        // Request 10000 is split by resultCode. 10000 carries a serializable UrlBean list and
        // 100000 a string, both under the "list" key.
        if (requestCode == 10000 && resultCode == 10000) {
            // The cast assumes the extra is present and of that type; anything else throws here.
            var fileName = data.getSerializableExtra("list") as ArrayList<UrlBean>
            if (tv_home?.isSelected == true && homeFragment != null) {
                (homeFragment as HomeFragment).startShangchuang2(fileName)
            } else if (tv_work?.isSelected == true && workFragment != null) {
                (workFragment as WorkFragment).startShangchuang2(fileName)
            } else if (tv_build?.isSelected == true && siteFragment != null) {
                (siteFragment as SiteFragment).startShangchuang2(fileName)
            } else if (tv_message?.isSelected == true && caseFragment != null)
                (caseFragment as CaseFragment).startShangchuang2(fileName)
        }
        //合同数据提取
        if (requestCode == 10000 && resultCode == 100000) {
            // A missing string becomes empty, so the fragment never gets null.
            var hetong = data.getStringExtra("list") ?: ""
            if (tv_home?.isSelected == true && homeFragment != null) {
                (homeFragment as HomeFragment).hetongsaomiao(hetong)
            } else if (tv_work?.isSelected == true && workFragment != null) {
                (workFragment as WorkFragment).hetongsaomiao(hetong)
            } else if (tv_build?.isSelected == true && siteFragment != null) {
                (siteFragment as SiteFragment).hetongsaomiao(hetong)
            } else if (tv_message?.isSelected == true && caseFragment != null)
                (caseFragment as CaseFragment).hetongsaomiao(hetong)
        }

        //附件上传回调
        if (requestCode == 1000 && resultCode == 1000) {
            // Same list shape as the 10000 branch, but for code 1000 and delivered to
            // startShangchuang4.
            var fileUrl = data.getSerializableExtra("list") as ArrayList<UrlBean>
            if (tv_home?.isSelected == true && homeFragment != null) {
                (homeFragment as HomeFragment).startShangchuang4(fileUrl)
            } else if (tv_work?.isSelected == true && workFragment != null) {
                (workFragment as WorkFragment).startShangchuang4(fileUrl)
            } else if (tv_build?.isSelected == true && siteFragment != null) {
                (siteFragment as SiteFragment).startShangchuang4(fileUrl)
            } else if (tv_message?.isSelected == true && caseFragment != null)
                (caseFragment as CaseFragment).startShangchuang4(fileUrl)
        }

        // Carries no payload; the matching codes alone trigger startShangchuang3.
        if (requestCode == 20002 && resultCode == 20002) {
            if (tv_home?.isSelected == true && homeFragment != null) {
                (homeFragment as HomeFragment).startShangchuang3()
            } else if (tv_work?.isSelected == true && workFragment != null) {
                (workFragment as WorkFragment).startShangchuang3()
            } else if (tv_build?.isSelected == true && siteFragment != null) {
                (siteFragment as SiteFragment).startShangchuang3()
            } else if (tv_message?.isSelected == true && caseFragment != null)
                (caseFragment as CaseFragment).startShangchuang3()
        }

        // Scan results are handled in this order. Text that WebUtils.scannedJson turns into JSON
        // goes to the selected fragment's evaluateJavascript. Otherwise a URL of the first known
        // host opens as is, and one of the second host opens after replacing HostManager.baseUrl
        // with h5Host plus "/". Anything else shows a toast. A null scan does nothing.
        if (requestCode == 5555) {
            when (data) {
                else -> {
                    // Obtain the scanned result.
                    val hmsScan = data.getParcelableExtra<HmsScan?>("SCAN_RESULT")
                    // Check whether the scanned result is null.
                    if (hmsScan != null) {
                        // Obtain the text content of the scanned result.
                        val result = hmsScan.getOriginalValue()
                        // A non-null JSON result wins over the host checks, even if the text is
                        // also a URL.
                        val json = WebUtils.scannedJson(result)
                        if (json != null) {
                            if (tv_home?.isSelected == true && homeFragment != null) {
                                (homeFragment as HomeFragment).evaluateJavascript(json)
                            } else if (tv_work?.isSelected == true && workFragment != null) {
                                (workFragment as WorkFragment).evaluateJavascript(json)
                            } else if (tv_build?.isSelected == true && siteFragment != null) {
                                (siteFragment as SiteFragment).evaluateJavascript(json)
                            } else if (tv_message?.isSelected == true && caseFragment != null)
                                (caseFragment as CaseFragment).evaluateJavascript(json)
                        } else if (WebUtils.isUrlOfHost(result, "mobile.service-host.example")) WebUtils.toWeb(
                            this,
                            result
                        )
                        else if (WebUtils.isUrlOfHost(result, "portal.service-host.example")) WebUtils.toWeb(
                            this,
                            result.replace(HostManager.baseUrl, HostManager.h5Host + "/")
                        )
                        else ToastUtil.show(this, "请扫描正确的二维码！")
                        return
                    }
                }
            }
        }

    }

    /**
     * On a role or user-data change, four fragment fields are set to null so the next selection of
     * those tabs builds fresh fragments. homeFragment is kept. onResume rebuilds work at once when
     * it is the selected tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeUserRule(eventMsg: EventMsg) {
        if ("CHANGE_USER_RULE" == eventMsg.key || "CHANGE_USER_DATA" == eventMsg.key) {
            workFragment = null
            mineFragment = null
            siteFragment = null
            caseFragment = null
        }
    }

    /**
     * Turns a UMessage posted on EventBus into a local notification that opens this activity. On
     * API 26 and above, a high-importance silent channel is created first and the notification is
     * flagged auto-cancel and ongoing. Below 26 the system has no channels, so the channel id
     * passed to the builder has no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toNo(msg: UMessage) {

        var channelId = "nydd00"
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        //适配8.0
        val pendingIntent = PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_MUTABLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not change its importance, so
            // only the first call's settings take hold.
            val notificationChannel = NotificationChannel(channelId, "通知", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.setShowBadge(true)
            notificationChannel?.setSound(null, null)
            notificationChannel.description = ("description")
            notificationManager.createNotificationChannel(notificationChannel)
            var notification = NotificationCompat.Builder(applicationContext, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(msg.title)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentText(msg.text)
                .setDefaults(Notification.DEFAULT_ALL)
                .setChannelId(channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MIN) // 设置该通知优先级
                .build()
            notification.flags =
                Notification.FLAG_AUTO_CANCEL or Notification.FLAG_ONGOING_EVENT //将此通知放到通知栏的"Ongoing"即"正在运行"组中
            // A fixed notification id means each new message replaces the previous one rather than
            // stacking.
            notificationManager.notify(697048, notification)
        } else {
            val builder = NotificationCompat.Builder(applicationContext, channelId + "233333444")
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setAutoCancel(true)
                .setContentTitle(msg.title)
                .setContentIntent(pendingIntent)
                .setContentText(msg.text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MIN) // 设置该通知优先级
            // Also a fixed id, different from the API 26 branch, with the same replace-not-stack
            // effect.
            notificationManager.notify(6970488, builder.build())
        }
    }

    /**
     * Mirrors the unread total onto the launcher badge. For example, 3 sets the badge to 3, and 0
     * or less clears it. obj must be an Int or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgCountChange(eventMsg: EventMsg) {
        if ("UNREAD_MSG_COUNT_CHANGE" == eventMsg.key) {
            val newCount = eventMsg.obj as Int
            if (newCount > 0) {
                ShortcutBadger.applyCount(this, newCount)
            } else {
                ShortcutBadger.removeCount(this)
            }
        }
    }

    /**
     * Re-runs routing so that a link stored in App while this activity was alive gets handled.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        getRouter()
    }

    /**
     * Holds digits 1 to 5 (home, work, msg, mine, build) for tabs whose popup has already been
     * requested during this instance's life. A digit that is present blocks further requests for
     * that tab.
     */
    private var actionArr = ""
    /**
     * Scans App.populPageBeanArrayList for the first page whose fpath contains localClassName plus
     * the selected tab's suffix and whose digit is not yet in actionArr. With the argument false,
     * only work pages match, whatever tab is selected. Example: work tab selected, actionArr "1",
     * and a page whose fpath contains "<localClassName>.work". pathId becomes that page's id,
     * actionArr becomes "12", and one request follows.
     */
    private fun yugaoDialog(isQiehuan: Boolean = false) {
        var pathId = ""
        for (page in App.populPageBeanArrayList) {
            if (isQiehuan) {
                // fpath is dereferenced with !!. Pages put there by toPopul all have an fpath
                // containing "Android#".
                if (page.fpath!!.contains("${localClassName}.home") && tv_home?.isSelected == true) {
                    if (!actionArr.contains("1")) {
                        pathId = page.id ?: ""
                        actionArr += "1"
                        break
                    }
                }
                if (page.fpath!!.contains("${localClassName}.work") && tv_work?.isSelected == true) {
                    if (!actionArr.contains("2")) {
                        pathId = page.id ?: ""
                        actionArr += "2"
                        break
                    }
                }
                if (page.fpath!!.contains("${localClassName}.msg") && tv_message?.isSelected == true) {
                    if (!actionArr.contains("3")) {
                        pathId = page.id ?: ""
                        actionArr += "3"
                        break
                    }
                }
                if (page.fpath!!.contains("${localClassName}.mine") && tv_mine?.isSelected == true) {
                    if (!actionArr.contains("4")) {
                        pathId = page.id ?: ""
                        actionArr += "4"
                        break
                    }
                }
                if (page.fpath!!.contains("${localClassName}.build") && tv_build?.isSelected == true) {
                    if (!actionArr.contains("5")) {
                        pathId = page.id ?: ""
                        actionArr += "5"
                        break
                    }
                }
            } else {
                when {
                    page.fpath!!.contains("${localClassName}.work") -> {
                        if (!actionArr.contains("2")) {
                            pathId = page.id ?: ""
                            actionArr += "2"
                            break
                        }
                    }
                }
            }
        }
        // A val copy, captured by the request map and the success log.
        val popupWindowPathId = pathId
        // Sends nothing when no page matched. The body carries the page id, the login id (empty if
        // null), platform "app" and the selected roleType. loginBean must be non-null here.
        if (pathId.isNotEmpty()) RetrofitClient.getInstance()!!.sysApi!!.currByPath(
            RequestBodyUtil.getRequestBody(
                ArrayMap<String, String?>().apply {
                    put("popupWindowPathId", popupWindowPathId)
                    put("sourceId", MemberManager.getInstane()!!.loginBean!!.id ?: "")
                    put("platformTypeCode", "app")
                    put("functionType", MemberManager.getInstane()!!.selectRule?.roleType)
                }
            )
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<PopulBean>() {
                override fun onFailure(t: BaseObjectBean<PopulBean>) {

                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                }

                // The String success overload shows msg in a RepeatDialog, as the other
                // popup-related requests here do.
                override fun onSuccees(msg: String) {
                    RepeatDialog(this@MainActivity, msg).show()
                }

                override fun onSuccees(t: BaseObjectBean<PopulBean>) {
                    MLog.v("弹窗信息", t, popupWindowPathId)
                    // A null data payload shows nothing.
                    if (t.data != null) ForeshowDialog(this@MainActivity, t.data!!).show()
                }
            })
    }

    /**
     * getRouter runs on every resume. Unless isQiehuan is set, this method next rebuilds the work
     * tab if it was dropped while selected and checks the app version. From the second resume on,
     * it also checks popups when LLUtils.ll7() is true and renews the token. A set isQiehuan is
     * consumed instead.
     */
    override fun onResume() {
        super.onResume()
        MLog.v("onResume", workFragment, selectIndex, isQiehuan)
        getRouter()
        if (!isQiehuan) {
            // Covers changeUserRule having set workFragment to null while the work tab stayed
            // selected.
            if (workFragment == null && selectIndex == 1) setChoiceItem(1)
            RetrofitClient.getInstance()!!.sysApi!!.appVersionControl("Android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<VersionBean>() {
                    override fun onFailure(t: BaseObjectBean<VersionBean>) {
                    }

                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    }

                    override fun onSuccees(msg: String) {
                        RepeatDialog(this@MainActivity, msg).show()
                    }

                    override fun onSuccees(t: BaseObjectBean<VersionBean>) {
                        // If lowestVersion contains a "v" anywhere, its first character is cut
                        // off; otherwise it is used as is. For example, "v3.2.0" becomes "3.2.0"
                        // and "3.2.0" stays. A null lowestVersion stays null.
                        val lowestVersion = t.data?.lowestVersion
                        val indexOf = lowestVersion?.lastIndexOf("v")
                        val v = if (indexOf == -1) lowestVersion
                        else lowestVersion?.substring(1)
                        MLog.v("appVersionControl", t.data)
                        // && binds tighter than ||, so the dialog shows in three cases. The first:
                        // versionNumber is newer than "3.1.0" and upgradeType is 1. The second:
                        // the stripped lowest version is newer than "3.1.0". The third:
                        // versionNumber is newer, upgradeType is 2 or 3, and remindFrequencyFlag
                        // is true.
                        if (APPUtils.isNewerVersion(t.data?.versionNumber, "3.1.0") && t.data?.upgradeType == 1 ||
                            APPUtils.isNewerVersion(v, "3.1.0") ||
                            APPUtils.isNewerVersion(t.data?.versionNumber, "3.1.0")
                            && (t.data?.upgradeType == 2 || t.data?.upgradeType == 3) && t.data?.remindFrequencyFlag == true
                        ) VersionUpdataDialog(this@MainActivity, t.data!!).show()
                    }
                })
            // The first resume follows onCreate, whose setChoiceItem and toPopul already handle
            // popups, so both steps below are skipped once.
            if (firstStart) {
                firstStart = false
                return
            }
            if (LLUtils.ll7()) yugaoDialog(true)
            renewalToken()
        } else isQiehuan = false
    }

    /**
     * Renews at most once per value of TimerUtils.getTimer2(). The stored "renewalToken" string is
     * compared with it, and a request is made only when they differ. RenewalTokenObserver receives
     * nowTime2.
     */
    private fun renewalToken() {
        val nowTime2 = TimerUtils.getTimer2()
        val time2 = MMKV.defaultMMKV().decodeString("renewalToken", "")
        MLog.v("token续期", time2, nowTime2)
        if (time2 != nowTime2) RetrofitClient.getInstance()!!.sysApi!!.renewalToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RenewalTokenObserver(nowTime2))
    }

    /**
     * Set from the launch intent in onCreate. While true, the next share or notification link is
     * dropped, and the flag is reset at that point.
     */
    private var firstLoginFlag = false
    /**
     * Handles at most one pending entry per call, in the order share URL, SMS code, notification
     * URL. Each App field is cleared before use, so one link is not handled twice across onCreate,
     * onNewIntent and onResume.
     */
    private fun getRouter() {
        if (App.shareUrl.isNotEmpty()) {
            if (firstLoginFlag) {
                firstLoginFlag = false
                App.shareUrl = ""
                return
            }
            val url0 = App.shareUrl
            App.shareUrl = ""
            // The query is removed only for page lookup. For example, "a/page?id=1" is matched as
            // "a/page", while toWeb still gets the full url0.
            val url = if (url0.contains("?")) url0.substring(0, url0.indexOf("?")) else url0
            val page = WebUtils.toAllPage(url)
            // Pages listed in APP_FRAGMENT_ROUTER switch tabs after a one-second delay, using tab
            // 1 when the map has no index. All other pages open in a web view.
            if (RouterConstants.APP_FRAGMENT_ROUTER.contains(page)) try {
                val index = RouterConstants.APP_FRAGMENT_ROUTER_MAP[page]
                Handler(mainLooper).postDelayed({
                    setChoiceItem(index ?: 1)
                }, 1000)
            } catch (e: Exception) {
            }
            else WebUtils.toWeb(this@MainActivity, url0)
        } else if (App.smsCode.isNotEmpty()) getSmsCodeUrl()
        else if (App.notifiUrl.isNotEmpty()) {
            if (firstLoginFlag) {
                firstLoginFlag = false
                App.notifiUrl = ""
                return
            }
            val notifiUrl = App.notifiUrl
            App.notifiUrl = ""
            WebUtils.toWeb(this@MainActivity, notifiUrl)
        }
    }

    /**
     * Builds the body from App's code fields, with codeType defaulting to "2", then clears those
     * fields before the request so a later getRouter does not send it again. paramList holds the
     * selected rule's companyId, which may be null.
     */
    private fun getSmsCodeUrl() {
        val body = hashMapOf(
            "code" to App.smsCode,
            "paramList" to arrayListOf(
                *arrayOf(MemberManager.getInstane()!!.selectRule?.companyId)
            ),
            "type" to if (App.codeType == "") "2" else App.codeType,
            "wxUrlParam" to App.wxUrlParam,
            "appVersion" to DevicesInfo.getVerName(this)
        )
        // Computed before the reset, because App.codeType is cleared two lines below and the
        // observer still needs the type.
        val type = if (App.codeType == "") "2" else App.codeType
        App.smsCode = ""
        App.codeType = ""
        App.wxUrlParam = ""
        RetrofitClient.getInstance()!!.sysApi!!.getUrl(
            RequestBodyUtil.getRequestBody2(body)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SmsCodeObserver(body, type, this))
    }

    /**
     * The five tab ids select their index. view_1 and lav both scroll the selected tab's fragment
     * to the top, and on the work tab they also run showBotton to reverse lav back to tv_work. On
     * the mine tab they do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_main_home -> setChoiceItem(0)
            R.id.tv_main_work -> setChoiceItem(1)
            R.id.tv_main_message -> setChoiceItem(2)
            R.id.tv_main_mine -> setChoiceItem(3)
            R.id.tv_main_build -> setChoiceItem(4)
            R.id.view_1 -> {
                if (tv_home?.isSelected == true && homeFragment != null) (homeFragment as HomeFragment).scrollToTop()
                else if (tv_work?.isSelected == true && workFragment != null) {
                    showBotton()
                    (workFragment as WorkFragment).scrollToTop()
                } else if (tv_build?.isSelected == true && siteFragment != null) (siteFragment as SiteFragment).scrollToTop()
                else if (tv_message?.isSelected == true && caseFragment != null) (caseFragment as CaseFragment).scrollToTop()
            }
            R.id.lav -> {
                if (tv_home?.isSelected == true && homeFragment != null) (homeFragment as HomeFragment).scrollToTop()
                else if (tv_work?.isSelected == true && workFragment != null) {
                    showBotton()
                    (workFragment as WorkFragment).scrollToTop()
                } else if (tv_build?.isSelected == true && siteFragment != null) (siteFragment as SiteFragment).scrollToTop()
                else if (tv_message?.isSelected == true && caseFragment != null) (caseFragment as CaseFragment).scrollToTop()
            }
        }
    }

    /**
     * Any posted OpenCenterBean opens the side drawer; its contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openCenter(msg: OpenCenterBean) {
        openStart()
    }

    /**
     * Does nothing until initView has bound ll_left.
     */
    fun openStart() {
        if (ll_left != null) {
            drawerLayout?.openDrawer(ll_left!!)
        }
    }

    /**
     * Ignored unless the work tab is selected. show 1 runs the forward lav animation, 0 the
     * reverse, and any other value does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showToTop(msg: ShowToTopBean) {
        if (tv_work?.isSelected == true && workFragment != null) {

            if (msg.show == 1) {
                showBotton2()
            } else if (msg.show == 0) {
                showBotton()
            }
        }
    }

    /**
     * Plays lav backwards at 1.5x speed. isD makes the end listener hide lav and show tv_work when
     * the reverse finishes. Clearing isH lets the next work-tab selection use the normal bounce.
     */
    private fun showBotton() {
        isD = true
        isH = false
        //向上
        lav?.cancelAnimation()
        lav?.speed = -1.5f
        lav?.playAnimation()

    }

    /**
     * Swaps tv_work for lav and plays it forward at 1.5x speed. With isD false, lav stays visible
     * when the run ends. Also sets App.whiteFlag to false.
     */
    private fun showBotton2() {
        App.whiteFlag = false
        isH = true
        isD = false
        tv_work?.visibility = View.GONE
        lav?.visibility = View.VISIBLE
        //向下
        lav?.cancelAnimation()
        lav?.speed = 1.5f
        lav?.playAnimation()
    }

    /**
     * Only the work fragment handles a long press, and only while its tab is selected.
     */
    private fun setLongClick() {
        if (tv_work?.isSelected == true && workFragment != null) (workFragment as WorkFragment).whiteScreen()
    }

    /**
     * App.hasNet keeps the previous state until the end of the WIFI/CELLULAR branch, so a reload
     * fires only on a change from no network to a network that has capability. Example: hasNet
     * false and WIFI with capability. The work fragment is told true, saveOfflineData runs, the
     * selected fragment reloads, then hasNet becomes true.
     */
    @NetworkMonitor
    fun onNetWorkStateChange(networkState: NetworkState) {
        when (networkState) {
            NetworkState.NONE -> {
                App.hasNet = false
                App.netName = NetworkTypeUtils.getNetName(NetworkTypeUtils.getNetworkState(this))
                MLog.v("网络变化", networkState, App.netName)
                ToastUtil.showLong(this, "网络不太顺畅，请稍后再试~")
                // The work fragment is told about loss of network even when its tab is not
                // selected.
                if (workFragment != null) (workFragment as WorkFragment).listeningNetwork(false)
            }
            NetworkState.WIFI, NetworkState.CELLULAR -> {
                val hasNetwork =
                    NetworkStateUtils.hasNetworkCapability(applicationContext)
                App.netName = NetworkTypeUtils.getNetName(NetworkTypeUtils.getNetworkState(this))
                MLog.v("网络变化", networkState, hasNetwork, App.netName)
                if (workFragment != null) (workFragment as WorkFragment).listeningNetwork(hasNetwork)
                // Offline data is sent on every capable WIFI or CELLULAR event, not only after an
                // outage.
                if (hasNetwork) if (workFragment != null) (workFragment as WorkFragment).saveOfflineData()

                if (!App.hasNet && hasNetwork && tv_home?.isSelected == true && homeFragment != null) (homeFragment as HomeFragment).reload()
                else if (!App.hasNet && hasNetwork && tv_work?.isSelected == true && workFragment != null) (workFragment as WorkFragment).reload()
                else if (!App.hasNet && hasNetwork && tv_build?.isSelected == true && siteFragment != null) (siteFragment as SiteFragment).reload()
                else if (!App.hasNet && hasNetwork && tv_message?.isSelected == true && caseFragment != null) (caseFragment as CaseFragment).reload()
                App.hasNet = hasNetwork
            }
            else -> {
            }
        }
    }

    /**
     * Fires five independent startup requests with no ordering between them: message types, added
     * guides, the platform list (which leads to toPopul), the rating popup and the unread totals.
     */
    private fun checkMsgCount() {
        //获取消息类型
        RetrofitClient.getInstance()!!.sysApi!!.listAllType()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CheckMsgTypeObserver())
        //获取新增引导信息
        RetrofitClient.getInstance()!!.sysApi!!.listAddedGuide()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CheckMsgGuideObserver())
        // The platform list is the first step of the popup chain: childListByParentCode, then
        // toPopul, then yugaoDialog.
        RetrofitClient.getInstance()!!.sysApi!!.childListByParentCode("platform")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseArrayObserver<GuideBean>() {
                override fun onFailure(t: BaseArrayBean<GuideBean>) {
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                }

                override fun onSuccees(msg: String) {
                }

                override fun onSuccees(t: BaseArrayBean<GuideBean>) {
                    // Null or empty data stops the chain, so no popup pages are loaded.
                    if ((t.data?.size ?: 0) > 0) {
                        toPopul(t.data!!)
                    }
                }
            })
        //获取评分弹窗
        RetrofitClient.getInstance()!!.sysApi!!.getEvaluatePopup(
            RequestBodyUtil.getRequestBody(
                hashMapOf(
                    "userId" to MemberManager.getInstane()!!.loginBean?.id,
                    "userFunctionType" to MemberManager.getInstane()!!.selectRule?.roleType
                )
            )
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<EvaluateBean>() {

                override fun onFailure(t: BaseObjectBean<EvaluateBean>) {
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                }

                override fun onSuccees(msg: String) {
                }

                override fun onSuccees(t: BaseObjectBean<EvaluateBean>) {
                    MLog.v("getEvaluatePopup", t)
                    // The rating dialog shows only when show equals 1.
                    if (t.data?.show == 1) EvaluateDialog(this@MainActivity, t.data!!).show()
                }
            })
        val userId = MemberManager.getInstane()!!.loginBean?.id
        // Skipped unless both the login id and roleType are non-empty.
        if (userId?.isNotEmpty() == true && MemberManager.getInstane()!!.selectRule?.roleType?.isNotEmpty() == true) RetrofitClient.getInstance()!!.sysApi!!.getMessageMainV2(MemberManager.getInstane()!!.loginBean?.id, MemberManager.getInstane()!!.selectRule?.roleType).subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseArrayObserver<MessageMainBean>() {
            override fun onFailure(t: BaseArrayBean<MessageMainBean>) {
            }
            override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
            }
            override fun onSuccees(msg: String) {
                RepeatDialog(this@MainActivity, msg).show()
            }
            override fun onSuccees(t: BaseArrayBean<MessageMainBean>) {
                if ((t.data?.size ?: 0) > 0) {
                    var count = 0
                    // Null per-item counts add 0. For example, counts 2, null and 3 post 5.
                    for (msg in t.data!!) count += msg.notReadNoticeNums ?: 0
                    // A non-empty list posts even a total of 0, which onMsgCountChange turns into
                    // clearing the badge. An empty list posts nothing.
                    EventBus.getDefault().post(EventMsg("UNREAD_MSG_COUNT_CHANGE", count))
                }
            }
        })
    }

    /**
     * Uses the id of the first GuideBean whose code is "app". Without one, no request is made and
     * the popup list stays as it was.
     */
    private fun toPopul(t: List<GuideBean>) {
        var id = ""
        for (bean in t) if (bean.code == "app") {
            id = bean.id ?: ""
            break
        }
        //弹窗信息
        if (id.isNotEmpty()) RetrofitClient.getInstance()!!.sysApi!!.pathQueryPage(
            RequestBodyUtil.getRequestBody(
                hashMapOf(
                    "platformTypeId" to id
                )
            ), 1, 100
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseListBean<PopulPageBean>>() {
                override fun onFailure(t: BaseObjectBean<BaseListBean<PopulPageBean>>) {
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                }

                override fun onSuccees(msg: String) {
                }

                override fun onSuccees(t: BaseObjectBean<BaseListBean<PopulPageBean>>) {
                    if (t.data != null && t.data?.list?.isNotEmpty() == true) {
                        val list = arrayListOf<PopulPageBean>()
                        // Keeps only pages whose fpath contains "Android#". The result replaces
                        // App.populPageBeanArrayList, and yugaoDialog() then matches work-tab
                        // pages only.
                        for (h in t.data!!.list!!) if (h.fpath?.contains("Android#") == true) list.add(h)
                        App.populPageBeanArrayList = list
                        yugaoDialog()
                    }
                }
            })
    }

    /**
     * Undoes the network and EventBus registrations from onCreate and clears the static reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        NetworkMonitorManager.getInstance().unregister(this)
        EventBus.getDefault().unregister(this)
        mainActivity = null
    }

    override fun getUmengPageName(): String {
        return "主页"
    }
}
