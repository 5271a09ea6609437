/*
 * Tests the search screen reached from the new-installation form. searchFrom opens it from a form
 * field and types the text, and tapOnlyResult checks the single result and reads the id handed
 * back to the form. The last test lets the network answer for one text finish, then changes the
 * text before that answer reaches the main looper. It checks that the stale answer is never listed
 * and that the searches started no dispatcher threads.
 */
package com.galrotro.watco

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.RequestQueue
import com.galrotro.watco.activities.DashboardActivity
import com.galrotro.watco.activities.NewInstallationActivity
import com.galrotro.watco.activities.SearchActivity
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.rest.RestAPI
import com.galrotro.watco.utils.rest.VolleyQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

/**
 * Opens the search from the new-installation form's field, types the text and returns the search
 * screen once its results are listed.
 */
internal fun searchFrom(dashboard: DashboardActivity, field: Int, command: Int, text: String): SearchActivity {
    shadowOf(TestApp.context).grantPermissions(*Values.PERMISSIONS)
    dashboard.findViewById<View>(R.id.mcvNewInstallation).performClick()
    val form = TestApp.nextActivity(dashboard, NewInstallationActivity::class.java)
    form.findViewById<View>(field).performClick()
    // The field click starts the search for a result; its request code must match the command, and
    // its intent, extras included, is what the search screen is built from.
    val started = shadowOf(form).nextStartedActivityForResult
    assertEquals(command, started.requestCode)
    val search = Robolectric.buildActivity(SearchActivity::class.java, started.intent).setup().get()
    search.findViewById<EditText>(R.id.etSearch).setText(text)
    // Waits until the results list has an adapter, which the test takes as the answer having been
    // listed.
    TestApp.waitFor { search.findViewById<RecyclerView>(R.id.rvSearchResults).adapter != null }
    return search
}

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /** Taps the only result and returns the id the search hands back. */
    private fun tapOnlyResult(search: SearchActivity, shown: String): String {
        val row = search.findViewById<RecyclerView>(R.id.rvSearchResults).rows().single()
        assertEquals(shown, row.text(R.id.tvSearchResults))
        row.findViewById<View>(R.id.tvSearchResults).performClick()
        // Tapping a result must finish the search with RESULT_OK and put the id in
        // Values.SEARCH_RESULT.
        assertTrue(search.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        return shadowOf(search).resultIntent.getStringExtra(Values.SEARCH_RESULT)!!
    }

    @Test
    fun consumerSearchByNameReturnsTheTappedConsumersId() {
        val search = searchFrom(TestApp.signIn(), R.id.tietPlotOwner, Values.SEARCH_CONSUMER_BY_NAME, "sita")
        assertEquals("2", tapOnlyResult(search, "Sita Devi"))
    }

    @Test
    fun meterSearchByNumberReturnsTheTappedMetersId() {
        val dashboard = TestApp.signIn()
        // Picks the first seeded meter of user 1 that is still Available, so the number searched
        // for exists in the server data.
        val meter = TestApp.server.rows("meters").first { it["user_id"] == "1" && it["status"] == "Available" }
        val search = searchFrom(dashboard, R.id.tietMeterSerialNo, Values.SEARCH_METER, meter["meter_number"]!!)
        assertEquals(meter["id"], tapOnlyResult(search, meter["meter_number"]!!))
    }

    @Test
    fun anAnswerForEarlierTextIsNotListed() {
        val search = searchFrom(TestApp.signIn(), R.id.tietPlotOwner, Values.SEARCH_CONSUMER_BY_NAME, "sita")
        val results = search.findViewById<RecyclerView>(R.id.rvSearchResults)
        // Dispatcher threads are noted before the searches, so the last assertion can find any
        // thread they started.
        val threads = dispatcherThreads()
        val answered = AtomicInteger()
        val listener = RequestQueue.RequestEventListener { request, event ->
            if (request.url == RestAPI.GET_CONSUMER_LIST && event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) {
                answered.incrementAndGet()
            }
        }
        VolleyQueue.get(TestApp.context).addRequestEventListener(listener)
        try {
            // The answer for "ravi" is in, but not yet shown, when the text changes again.
            search.findViewById<EditText>(R.id.etSearch).setText("ravi")
            // Busy-waits with Thread.sleep and no looper idle, so the finished answer stays queued
            // and undelivered on the main looper.
            val end = System.currentTimeMillis() + 20000
            while (answered.get() == 0) {
                assertTrue("timed out", System.currentTimeMillis() < end)
                Thread.sleep(10)
            }
            search.findViewById<EditText>(R.id.etSearch).setText("ravi x")
            // Running the looper now delivers the queued answer for "ravi" after the text has
            // changed, and that answer must not add Ravi Kumar.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(results.rows().any { it.text(R.id.tvSearchResults) == "Ravi Kumar" })
            TestApp.waitFor { results.adapter!!.itemCount == 0 }
        } finally {
            // Removed in finally so the listener does not stay on the queue for later tests, even
            // when an assertion above fails.
            VolleyQueue.get(TestApp.context).removeRequestEventListener(listener)
        }
        assertEquals("no search starts threads of its own", threads, dispatcherThreads())
    }
}
