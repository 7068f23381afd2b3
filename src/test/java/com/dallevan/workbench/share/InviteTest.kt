/*
 * Checks the registration invitations sent to WeChat, both from the page's pushShare call and from
 * the Mine page's invite entry. Each send must open WeChat's ShareImgUI, and the text's last line
 * carries an H5 link built from the logged-in user's profile.
 */
package com.dallevan.workbench.share

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dallevan.workbench.AppTest
import com.dallevan.workbench.R
import com.dallevan.workbench.fragment.MineFragment
import com.dallevan.workbench.loginreg.ShareRegActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** Inviting colleagues to register: the links handed to WeChat. */
class InviteTest : AppTest() {
    private val h5 get() = server.baseUrl() + "h5/#"

    private fun sent(): Intent = nextStarted().also {
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", it.component!!.className)
    }

    @Test
    fun inviteFromPage() {
        agreed(); loginAs()
        install("com.tencent.mm")
        // pushShare opens ShareRegActivity, where each option sends one share.
        bridge(startApp()).pushShare()
        val invite = next(ShareRegActivity::class.java)
        invite.findViewById<View>(R.id.ll_wechat).performClick()
        // In the apply link only name is percent-encoded; nickname, channelName and companyName go
        // in as plain text.
        assertEquals("我们都在示例之家等你，用这个专属链接加入吧\n张三邀请您入驻\n$h5/login/apply?name=%E5%BC%A0%E4%B8%89&avatar=&nickname=张三" +
            "&userId=u1001&channelId=ch10&channelName=一队&hierarchy=8&companyName=示例装饰公司&companyId=c100&inviteeCode=ZS1001",
            sent().getStringExtra(Intent.EXTRA_TEXT))
        invite.findViewById<View>(R.id.ll_ewm).performClick()
        // The QR option's bricklayer link uses the channel id as inviterId and encodes both the
        // name and the company.
        assertEquals("$h5/bricklayer?inviterName=%E5%BC%A0%E4%B8%89&inviterId=ch10&companyName=%E7%A4%BA%E4%BE%8B%E8%A3%85%E9%A5%B0%E5%85%AC%E5%8F%B8&companyId=c100",
            sent().getStringExtra(Intent.EXTRA_TEXT).lines().last())
    }

    @Test
    fun inviteFromMinePage() {
        agreed(); loginAs()
        install("com.tencent.mm")
        val main = startApp() as FragmentActivity
        main.findViewById<View>(R.id.tv_main_mine).performClick()
        idle(1000)
        val mine = main.supportFragmentManager.fragments.single { it is MineFragment }.requireView()
        // shown once the company's invitation settings allow this role to invite
        val entry = mine.findViewById<View>(R.id.ll_yqrz)
        waitFor("invite entry") { entry.visibility == View.VISIBLE }
        entry.performClick()
        // The Mine page sends the same apply link as the page's WeChat option.
        assertEquals("$h5/login/apply?name=%E5%BC%A0%E4%B8%89&avatar=&nickname=张三&userId=u1001&channelId=ch10&channelName=一队" +
            "&hierarchy=8&companyName=示例装饰公司&companyId=c100&inviteeCode=ZS1001", sent().getStringExtra(Intent.EXTRA_TEXT).lines().last())
    }
}
