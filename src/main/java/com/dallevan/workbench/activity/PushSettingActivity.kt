/*
 * Shows and edits the logged-in member's push notification preferences as seven on/off switches.
 * On start it fetches the stored config, copies each 0/1 flag onto its switch, and only then
 * registers the activity as the switches' listener, so filling in the initial values sends no
 * updates. Each later toggle writes the new flag into the shared pushSettingBean and posts the
 * whole bean as JSON. If the post fails, the switch and the bean are both flipped back while the
 * listener is detached.
 */
package com.dallevan.workbench.activity

import android.widget.CompoundButton
import android.widget.Switch
import com.dallevan.workbench.R
import com.dallevan.workbench.base.BaseLoadingTitleActivity
import com.dallevan.workbench.base.BaseObserver
import com.dallevan.workbench.bean.PushSettingBean
import com.dallevan.workbench.dialog.RepeatDialog
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RetrofitClient
import com.google.gson.Gson
import com.hw.common.bean.BaseObjectBean
import com.hw.common.utils.toastUtils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class PushSettingActivity : BaseLoadingTitleActivity(), CompoundButton.OnCheckedChangeListener {

    /**
     * Set from a successful fetch and then changed in place by syncBean, so every update request
     * carries all seven flags, not just the one that was toggled.
     */
    var pushSettingBean: PushSettingBean? = null
    /**
     * Each switch stands for one bean flag. The switch-to-flag pairing is written out in both
     * showData and syncBean, so adding a switch means editing both places.
     */
    private var switch_voice: Switch? = null
    private var switch_zhendong: Switch? = null
    private var switch_at: Switch? = null
    private var switch_pl: Switch? = null
    private var switch_dz: Switch? = null
    private var switch_sc: Switch? = null
    private var switch_gz: Switch? = null

    override fun onLeftClick() {
        finish()
    }

    override fun getTitleStr(): String {
        return "消息设置"
    }

    override fun onRightClick() {

    }

    override fun onFinishClick() {

    }

    override fun getLayoutId(): Int {
        return R.layout.act_pushsetting
    }

    override fun initView() {
        super.initView()
        switch_voice = findViewById(R.id.switch_voice)
        switch_zhendong = findViewById(R.id.switch_zhendong)
        switch_at = findViewById(R.id.switch_at)
        switch_pl = findViewById(R.id.switch_pl)
        switch_dz = findViewById(R.id.switch_dz)
        switch_sc = findViewById(R.id.switch_sc)
        switch_gz = findViewById(R.id.switch_gz)
        // Runs after every switch is looked up, so showData has views to fill when the response
        // arrives.
        loadData()
    }

    private fun loadData() {
        showLoading()
        // The request is made only when there is a logged-in member with a non-empty id. Otherwise
        // listeners are never attached, and toggling a switch sends nothing.
        if (MemberManager.getInstane()!!.loginBean?.id?.isNotEmpty() == true) {
            RetrofitClient.instance!!.sysApi!!
                .getMessageConfig(MemberManager.getInstane()!!.loginBean?.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<PushSettingBean>() {
                    override fun onSuccees(t: BaseObjectBean<PushSettingBean>) {
                        dismissLoading()
                        pushSettingBean = t.data
                        showData()
                        // Listeners are attached only after the initial state is shown
                        switch_voice?.setOnCheckedChangeListener(this@PushSettingActivity)
                        switch_zhendong?.setOnCheckedChangeListener(this@PushSettingActivity)
                        switch_at?.setOnCheckedChangeListener(this@PushSettingActivity)
                        switch_pl?.setOnCheckedChangeListener(this@PushSettingActivity)
                        switch_dz?.setOnCheckedChangeListener(this@PushSettingActivity)
                        switch_sc?.setOnCheckedChangeListener(this@PushSettingActivity)
                        switch_gz?.setOnCheckedChangeListener(this@PushSettingActivity)
                    }

                    override fun onSuccees(msg: String) {
                        RepeatDialog(this@PushSettingActivity, msg).show()
                    }

                    // On a failed fetch, listeners stay unattached, so the switches cannot trigger
                    // updates. The status view shows no-network here and a general error for a
                    // server-side failure below.
                    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                        ToastUtil.showNetError(mCxt)
                        multipleStatusView?.showNoNetwork()
                    }

                    override fun onFailure(t: BaseObjectBean<PushSettingBean>) {
                        ToastUtil.show(mCxt, t.msg)
                        multipleStatusView?.showError()
                    }

                })
        }
    }

    private fun showData() {
        // Only a value of exactly 1 counts as on. A value of 0, any other number, or a null bean
        // leaves the switch unchecked.
        switch_voice?.isChecked = pushSettingBean?.soundRemind == 1
        switch_zhendong?.isChecked = pushSettingBean?.quakeRemind == 1
        switch_at?.isChecked = pushSettingBean?.shoutRemind == 1
        switch_pl?.isChecked = pushSettingBean?.discussRemind == 1
        switch_dz?.isChecked = pushSettingBean?.praiseRemind == 1
        switch_sc?.isChecked = pushSettingBean?.collectRemind == 1
        switch_gz?.isChecked = pushSettingBean?.followRemind == 1
    }

    override fun getUmengPageName(): String {
        return getTitleStr()
    }

    /**
     * isChecked is not used directly. syncBean reads the state from the button itself, and it must
     * run before changePushSetting so the serialized bean already holds the new value.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        syncBean(compoundButton)
        changePushSetting(compoundButton)
    }

    /**
     * Writes the switch's state into the bean; maps checked to 1 and unchecked to 0, the same
     * encoding showData() reads back.
     */
    private fun syncBean(compoundButton: CompoundButton) {
        // This relies on the bean already existing. If pushSettingBean is null, the safe calls
        // skip the write.
        val value = if (compoundButton.isChecked) 1 else 0
        when (compoundButton.id) {
            R.id.switch_voice -> pushSettingBean?.soundRemind = value
            R.id.switch_zhendong -> pushSettingBean?.quakeRemind = value
            R.id.switch_at -> pushSettingBean?.shoutRemind = value
            R.id.switch_pl -> pushSettingBean?.discussRemind = value
            R.id.switch_dz -> pushSettingBean?.praiseRemind = value
            R.id.switch_sc -> pushSettingBean?.collectRemind = value
            R.id.switch_gz -> pushSettingBean?.followRemind = value
        }
    }

    private fun changePushSetting(compoundButton: CompoundButton) {
        showLoadingDialog()
        RetrofitClient.instance!!.sysApi!!
            .updateMessageConfig(RequestBody.create(
                MediaType.parse("application/json"),
                Gson().toJson(pushSettingBean)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccees(t: BaseObjectBean<Any>) {
                    disMissLoadingDialog()
                }

                override fun onSuccees(msg: String) {
                    RepeatDialog(this@PushSettingActivity, msg).show()
                }

                override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
                    disMissLoadingDialog()
                    ToastUtil.showNetError(mCxt)
                    // Revert the switch without triggering another update
                    compoundButton.setOnCheckedChangeListener(null)
                    // Example: turning switch_dz on sets praiseRemind to 1 and sends it. If the
                    // request fails, this line turns the switch off, and syncBean resets
                    // praiseRemind to 0, so the bean again matches what the server still has.
                    compoundButton.isChecked = !compoundButton.isChecked
                    syncBean(compoundButton)
                    // The listener is reattached so the user's next toggle is handled again.
                    compoundButton.setOnCheckedChangeListener(this@PushSettingActivity)
                }

                // A rejection from the server is handled like a network error: the toggle is
                // reverted, but the server's message is shown instead of the generic network
                // toast.
                override fun onFailure(t: BaseObjectBean<Any>) {
                    disMissLoadingDialog()
                    ToastUtil.show(mCxt, t.msg)
                    compoundButton.setOnCheckedChangeListener(null)
                    compoundButton.isChecked = !compoundButton.isChecked
                    syncBean(compoundButton)
                    compoundButton.setOnCheckedChangeListener(this@PushSettingActivity)
                }

            })
    }

}
