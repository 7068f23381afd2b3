/*
 * Reached through an intent carrying a data URI: reads registration fields from the URI's query
 * parameters, hands them to RegisterAcitivity.forward as TransData, and closes itself. Only an
 * intent with data triggers this. An exception thrown while reading or forwarding is caught and
 * also closes the activity.
 */
package com.dallevan.workbench.activity

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.dallevan.workbench.loginreg.RegisterAcitivity

class LanchActivity : Activity() {


    private var target:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent?.run {
            if(data != null){
                try {
                    target = data?.query
                    launcher()
                }catch (e: Exception){
                    finish()
                }
            }
        }


    }
    private fun launcher(){
        // The caller has already checked intent.data for null, so the !! holds when launcher is
        // reached from onCreate.
        val data: Uri = intent?.data!!
        // getQueryParameter returns null for an absent key, so any of these fields may reach
        // TransData as null.
        val avatar = data.getQueryParameter("avatar")
        val realName = data.getQueryParameter("realName")
        val channelId = data.getQueryParameter("channelId")
        val userId = data.getQueryParameter("userId")
        val hierarchy = data.getQueryParameter("hierarchy")
        val channelName = data.getQueryParameter("channelName")
        val shop = data.getQueryParameter("shop")
        val shopId = data.getQueryParameter("shopId")
        val companyName = data.getQueryParameter("companyName")
        val companyId = data.getQueryParameter("companyId")

        // The two empty strings fill TransData's seventh and eighth arguments, which the URI does
        // not supply.
        var transData = RegisterAcitivity.TransData(avatar,realName,channelId,userId,hierarchy,channelName, "", "",shop,shopId,companyName,companyId)
        RegisterAcitivity.forward(this,transData)
        finish()

    }
}
