/*
 * Drives the contract-scanning flow started by the page's scanContract bridge call. Two activities
 * open in turn, a page list and then the camera, and each shot is uploaded before it counts. The
 * first test follows one page through its upload and back to the page's answer. The second stops
 * the server so that the upload fails.
 */
package com.dallevan.workbench.photo

import android.view.View
import android.widget.TextView
import com.dallevan.workbench.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** scanContract: contract pages shot on Camera3Activity, each uploaded for OCR, the list handed to the page's script. */
class ScanContractTest : PhotoTest() {
    /**
     * uploadParam is JSON held inside a string. Its ocrType of none is asserted below to reach the
     * server as textIn, while contractId passes through unchanged.
     */
    private val contract = """{"uploadParam":"{\"contractId\":\"c9\",\"ocrType\":\"none\"}"}"""

    @Test
    fun contractPagesUploadedForOcrAndReturnedToThePage() {
        val main = startLoggedIn()
        bridge(main).scanContract(contract)
        idle()
        val pages = next()
        val camera = next()
        click(camera, R.id.tv_5)
        takePicture(camera.findViewById(R.id.cv_1), jpeg(1000, 1400))
        // The kept-page count goes to 1 only after the upload has answered; the failing test shows
        // it stays at 0.
        waitFor("upload") { camera.findViewById<TextView>(R.id.tv_100).text == "1" }
        click(camera, R.id.btn_1)
        returnTo(pages, camera)
        returnTo(main, pages)

        val sent = answer(main, "scanContract").single().asJsonObject
        val upload = server.records("upload").single()
        assertEquals(upload["fileId"].asString, sent["id"].asString)
        assertEquals("c9" to "textIn", upload["params"].asJsonObject.let { it["contractId"].asString to it["ocrType"].asString })
        assertEquals(1000 to 1400, uploadedImage(sent).let { it.width to it.height })
    }

    @Test
    fun pageThatFailsToUploadIsNotListed() {
        val main = startLoggedIn()
        bridge(main).scanContract(contract)
        idle()
        next()
        val camera = next()
        server.stop()
        click(camera, R.id.tv_5)
        takePicture(camera.findViewById(R.id.cv_1), jpeg(1000, 1400))
        // The scan overlay stays until the upload has answered.
        waitFor("upload failed") { camera.findViewById<View>(R.id.rl_2).visibility == View.GONE }
        assertEquals("0", camera.findViewById<TextView>(R.id.tv_100).text.toString())
        assertEquals(View.GONE, camera.findViewById<View>(R.id.btn_1).visibility)
    }
}
