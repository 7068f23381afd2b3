/*
 * Exercises the H5 bridge's offline queue and its deferred picture upload under Robolectric.
 * network() drives the shadow ConnectivityManager and then calls each callback the app registered,
 * so the app reacts as it would to a real change. Assertions read the last script the app
 * evaluated in the WebView. The first test queues records, cuts the network and restores it. It
 * then expects the records back one at a time through processOfflineData, each after the page
 * deletes the one before.
 */
package com.dallevan.workbench.web

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import com.tencent.mmkv.MMKV
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File

class OfflineTest : WebTest() {
    /** The device loses its connection, or gets Wi-Fi back, as the system reports it to the app. */
    private fun network(up: Boolean) {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Down removes the active network info entirely; up sets connected Wi-Fi info.
        cm.setActiveNetworkInfo(if (!up) null else ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // When down, activeNetwork is null, so a new Wi-Fi network object is made for onLost to
        // receive.
        val net = app.getSystemService(ConnectivityManager::class.java).activeNetwork ?: ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI)
        // Only an up network gets capabilities, with Wi-Fi transport and internet access.
        if (up) cm.setNetworkCapabilities(net, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        // Each callback the app registered hears onAvailable or onLost for the same network.
        cm.networkCallbacks.forEach { if (up) it.onAvailable(net) else it.onLost(net) }
        idle(0)
    }

    @Test
    fun savedDataIsReplayedWhenTheNetworkReturns() {
        val main = mainScreen()
        val work = web(main)
        val bridge = bridge(work)
        fromPage { bridge.saveOfflineData("""{"type":"inspection","data":"{\"taskId\":\"t1\",\"result\":\"合格\"}"}""") }
        Thread.sleep(5)
        fromPage { bridge.saveOfflineData("""{"type":"inspection","data":"{\"taskId\":\"t2\"}"}""") }
        // Of these three saves only two are expected to be stored: the one with empty data is
        // dropped.
        fromPage { bridge.saveOfflineData("""{"type":"inspection","data":""}""") }
        // The queue is kept as one JSON array string under "offLineData" in the default MMKV.
        val saved = JSONArray(MMKV.defaultMMKV().decodeString("offLineData", ""))
        assertEquals(2, saved.length())

        network(false)
        assertEquals("网络不太顺畅，请稍后再试~", ShadowToast.getTextOfLatestToast())
        // Losing the network also pushes listeningNetwork(...) with hasNet "0" to the page.
        assertTrue(js(work)!!.startsWith("listeningNetwork(") && js(work)!!.contains("\"hasNet\":\"0\""))
        assertEquals("{\"hasNet\":\"0\",\"networkType\":\"无网络\"}", fromPage { bridge.getHasNetWork() })

        network(true)
        // Regaining it reloads the page once, then replays the queue asynchronously, polled every
        // 50 ms below.
        assertEquals(1, shadowOf(work).reloadInvocations)
        assertEquals("1", JSONObject(fromPage { bridge.getHasNetWork() }).getString("hasNet"))
        waitFor("replay", tickMs = 50) { js(work)!!.startsWith("processOfflineData(") }
        // The script has the form processOfflineData(<record>); stripping the wrapper leaves the
        // record's JSON.
        val first = JSONObject(js(work)!!.removePrefix("processOfflineData(").removeSuffix(")"))
        assertEquals(saved.getJSONObject(0).getString("id"), first.getString("id"))

        // No wait here: deleting the delivered record is expected to evaluate the next one at
        // once, in saved order.
        fromPage { bridge.deleteOfflineData(first.toString()) }
        val second = JSONObject(js(work)!!.removePrefix("processOfflineData(").removeSuffix(")"))
        assertEquals(saved.getJSONObject(1).getString("id"), second.getString("id"))
        fromPage { bridge.deleteOfflineData(second.toString()) }
        // After both deletes, nothing is left under the key.
        assertEquals("", MMKV.defaultMMKV().decodeString("offLineData", ""))
    }

    @Test
    fun offlinePicturesAreUploadedLater() {
        val main = mainScreen()
        val work = web(main)
        val photo = File(app.filesDir, "offline_1.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3)) }
        // Two items, the second without offlineIdentifier; only the first is expected in the reply
        // and in the server's upload records.
        fromPage { bridge(work).setRemotePicture("""{"data":[{"offlineIdentifier":"${photo.path}","uploadParam":"{\"scene\":\"TASK\"}"},{"uploadParam":"{}"}]}""") }
        waitFor("uploaded") { js(work)?.startsWith("setRemotePicture(") == true }
        val item = JSONArray(js(work)!!.removePrefix("setRemotePicture(").removeSuffix(")")).getJSONObject(0)
        assertEquals(photo.path, item.getString("localIdentifier"))
        assertTrue(item.getString("filePath").startsWith(server.baseUrl() + "files/"))
        // The item's uploadParam, itself a JSON string, supplies the upload's params, here scene
        // "TASK".
        assertEquals("TASK", server.records("upload").single().getAsJsonObject("params").get("scene").asString)

        fromPage { bridge(work).setRemotePicture("""{"data":[{"offlineIdentifier":"${File(app.filesDir, "gone.jpg").path}","uploadParam":"{}"}]}""") }
        // A file that does not exist yields an empty reply array.
        waitFor("failure") { js(work) == "setRemotePicture([])" }
    }
}
