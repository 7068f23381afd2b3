/*
 * Logs in with the two-role account and picks the second row of the role list. It then checks that
 * the chosen role is kept locally and that the server now serves that role's company for the saved
 * token.
 */
package com.dallevan.workbench.loginreg

import androidx.recyclerview.widget.RecyclerView
import com.dallevan.workbench.R
import com.dallevan.workbench.activity.MainActivity
import com.dallevan.workbench.activity.RuleSelectActivity
import com.dallevan.workbench.manager.MemberManager
import com.dallevan.workbench.net.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Test

class RoleTest : AccountTest() {
    private val member get() = MemberManager.instane!!

    /** Taps the role in row [row] of the list once it is laid out. */
    private fun pick(list: RecyclerView, row: Int) {
        // Rows exist only after layout, so pass(50) inside the check lets the list lay out between
        // polls until the row's holder appears.
        waitFor("roles") { pass(50); list.findViewHolderForAdapterPosition(row) != null }
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    /** The role the server now serves for the saved token. */
    private fun servedCompany() = RetrofitClient.instance!!.sysApi!!.getCurrentLoginUser().blockingFirst().data!!.companyId

    @Test
    fun theRoleChosenAfterLoginScopesTheToken() {
        agreed()
        startApp()
        type("et_phone", "13800000002")
        type("et_code", "123456")
        tap("im_agree")
        tap("tv_login")
        // Row 1 is the second role, which the asserts tie to role type 5 and company c200.
        pick(reach(RuleSelectActivity::class.java).findViewById(R.id.recyclerView), 1)
        reach(MainActivity::class.java)
        assertEquals("5", member.selectRule!!.roleType)
        assertEquals("c200", member.loginBean!!.companyId)
        assertEquals("c200", servedCompany())
    }
}
