/*
 * Checks the meter list against meters saved straight through the HTTP API, bypassing the forms.
 * It also holds top-level helpers the other tests share for reading RecyclerView rows, calling the
 * API and walking from the list to the PVR upload screen. The paging test counts Volley
 * NetworkDispatcher threads before and after, so a request that built its own queue instead of
 * using VolleyQueue would raise the count.
 */
package com.galrotro.watco

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkDispatcher
import com.galrotro.watco.activities.DashboardActivity
import com.galrotro.watco.activities.MeterListActivity
import com.galrotro.watco.activities.PVRUploadActivity
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.local.PreferenceManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The rows a RecyclerView's adapter binds, each bound as the list would show it. */
internal fun RecyclerView.rows(): List<View> {
    @Suppress("UNCHECKED_CAST")
    val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    // Creates and binds a new holder for every position, independent of what is on screen, so
    // off-screen rows are included; clicks on these views run only handlers set while binding.
    return (0 until a.itemCount).map { a.createViewHolder(this, a.getItemViewType(it)).also { h -> a.bindViewHolder(h, it) }.itemView }
}

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

internal fun post(method: String, type: String, body: ByteArray): JSONObject {
    // The base comes from the watco.api system property and must end with a slash, since "user/"
    // and the method name are appended directly.
    val c = URL(System.getProperty("watco.api") + "user/" + method).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", type)
    c.outputStream.use { it.write(body) }
    // The whole body is read as one JSON object; a 4xx or 5xx status makes inputStream throw,
    // which fails the calling test.
    return JSONObject(c.inputStream.bufferedReader().readText())
}

/**
 * Test setup standing for the installation and replacement forms (other tests drive those): saves,
 * through the API, a record of the given type ("Installation" or "Replacement") for a new meter,
 * whose PVR is then not uploaded. Returns the meter number.
 */
internal fun installedMeter(type: String): String {
    // A one-part multipart body with boundary "b" whose content is the three bytes "png"; the
    // server's returned filename is reused for both photos and both signatures.
    val file = post("uploadFile", "multipart/form-data; boundary=b", ("--b\r\nContent-Disposition: form-data; " +
            "name=\"name\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\npng\r\n--b--\r\n").toByteArray()).getString("filename")
    // nanoTime gives each call its own meter number.
    val meter = "MTR" + System.nanoTime()
    val fields = mapOf("token" to PreferenceManager(TestApp.context).getString("TOKEN"), "division_id" to "1",
        "sub_division_id" to "11", "section_id" to "111", "consumer_number" to "WC1110001", "plot_owner_name" to "Ravi Kumar",
        "new_meter_number" to meter, "meter_make_id" to "Baylan", "meter_size" to "15mm", "pvr_no" to "42",
        "installation_date" to "01-Mar-2024", "latitude" to "20.25", "longitude" to "85.84", "is_tank_exist" to "1",
        "old_meter_number" to "OLD-5001", "removal_reason" to "Broken", "old_meter_reading" to "321",
        "image_1" to file, "image_2" to file, "customer_signature" to file, "representative_signature" to file)
    // Each value is URL-encoded, so "Ravi Kumar" is sent as Ravi+Kumar while "01-Mar-2024" passes
    // unchanged.
    val form = fields.map { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }.joinToString("&")
    val method = if (type == "Replacement") "saveMeterReplaceDetails" else "saveMeterInstallationDetails"
    // The same field set goes to either save method, and the reply's status must be true.
    assertTrue(post(method, "application/x-www-form-urlencoded", form.toByteArray()).getBoolean("status"))
    return meter
}

/** The network threads of all Volley request queues started so far. */
internal fun dispatcherThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }

/** Opens the meter list from the dashboard and waits for its first listing. */
internal fun openMeterList(dashboard: DashboardActivity): MeterListActivity {
    dashboard.findViewById<View>(R.id.mcvMeterList).performClick()
    val list = TestApp.nextActivity(dashboard, MeterListActivity::class.java)
    // The test takes the list having an adapter as the sign that the first listing has arrived.
    TestApp.waitFor { list.findViewById<RecyclerView>(R.id.rvMeterList).adapter != null }
    return list
}

/** Types the meter number in the list's search and taps its PVR status; returns the screen it opens. */
internal fun openPvrUpload(list: MeterListActivity, meter: String): PVRUploadActivity {
    val rv = list.findViewById<RecyclerView>(R.id.rvMeterList)
    list.findViewById<EditText>(R.id.etMeterSearch).setText(meter)
    // The full unique meter number must narrow the list to exactly one row.
    TestApp.waitFor { rv.adapter!!.itemCount == 1 }
    val row = rv.rows().single()
    assertEquals("PVR status: PVR not uploaded", row.text(R.id.tvPVRStatus))
    // Tapping the PVR status finishes the list and starts the upload screen, hence the wait on
    // isFinishing before nextActivity.
    row.findViewById<View>(R.id.tvPVRStatus).performClick()
    TestApp.waitFor { list.isFinishing }
    return TestApp.nextActivity(list, PVRUploadActivity::class.java)
}

@RunWith(RobolectricTestRunner::class)
class MeterListTest {

    @Test
    fun listsAllottedMetersAndOpensPvrUploadForAnInstalledMeter() {
        val dashboard = TestApp.signIn()
        // installedMeter runs after sign-in because it sends the stored token.
        val meter = installedMeter("Installation")
        val list = openMeterList(dashboard)

        val rows = list.findViewById<RecyclerView>(R.id.rvMeterList).rows()
        val green = list.getColor(R.color.quantum_googgreen900)
        // An available meter's status is green; the installed meter's status must not be.
        val available = rows.first { it.text(R.id.tvMeterStatus) == "Status: Available" }
        assertEquals(green, available.findViewById<TextView>(R.id.tvMeterStatus).currentTextColor)
        val installed = rows.single { it.text(R.id.tvMeterNumber) == "Meter no: $meter" }
        assertEquals("Status: Installed", installed.text(R.id.tvMeterStatus))
        assertNotEquals(green, installed.findViewById<TextView>(R.id.tvMeterStatus).currentTextColor)

        val upload = openPvrUpload(list, meter)
        assertEquals("NEW_INSTALLATION", upload.intent.getStringExtra(Values.DATA_SET_TYPE))
        // The upload screen receives the meter, and "Riverside" for section 111 without its
        // "#111", under these keys.
        assertEquals(meter, upload.intent.getStringExtra(Values.DATA_NEW_INSTALLATION[22]))
        assertEquals("Riverside", upload.intent.getStringExtra(Values.DATA_NEW_INSTALLATION[3]))
    }

    @Test
    fun scrollingToTheEndKeepsTheSearchAndThePlace() {
        val dashboard = TestApp.signIn()
        // Fifteen more saved meters give the "MTR" search at least fifteen hits to page through.
        repeat(15) { installedMeter("Installation") }
        val list = openMeterList(dashboard)
        val rv = list.findViewById<RecyclerView>(R.id.rvMeterList)
        val progress = list.findViewById<View>(R.id.pbSearching)
        // Counted before any search, so it covers whatever queues already exist.
        val threads = dispatcherThreads()
        list.findViewById<EditText>(R.id.etMeterSearch).setText("MTR")
        TestApp.waitFor { progress.visibility == View.INVISIBLE }
        val found = rv.rows().map { it.text(R.id.tvMeterNumber) }
        assertTrue(found.size >= 15 && found.all { it.startsWith("Meter no: MTR") })

        // Runs pending main-looper work so the list is laid out before scrolling.
        shadowOf(Looper.getMainLooper()).idle()
        // Scrolling far past the end reaches the last row, which must start a fetch shown by the
        // progress bar.
        rv.scrollBy(0, 100000)
        assertEquals("a fetch starts near the end", View.VISIBLE, progress.visibility)
        TestApp.waitFor { progress.visibility == View.INVISIBLE }
        shadowOf(Looper.getMainLooper()).idle()
        // The rows still equal the earlier result, so the fetch kept the "MTR" query, and a first
        // visible position above 0 shows the scroll place was not reset.
        assertEquals(found, rv.rows().map { it.text(R.id.tvMeterNumber) })
        assertTrue((rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0)
        assertEquals("no request starts threads of its own", threads, dispatcherThreads())
    }
}
