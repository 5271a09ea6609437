package com.galrotro.watco

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.galrotro.watco.activities.DashboardActivity
import com.galrotro.watco.activities.NewInstallationActivity
import com.galrotro.watco.activities.SearchActivity
import com.galrotro.watco.utils.finals.Values
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Opens the search from the new-installation form's field, types the text and returns the search
 * screen once its results are listed.
 */
internal fun searchFrom(dashboard: DashboardActivity, field: Int, command: Int, text: String): SearchActivity {
    shadowOf(TestApp.context).grantPermissions(*Values.PERMISSIONS)
    dashboard.findViewById<View>(R.id.mcvNewInstallation).performClick()
    val form = TestApp.nextActivity(dashboard, NewInstallationActivity::class.java)
    form.findViewById<View>(field).performClick()
    val started = shadowOf(form).nextStartedActivityForResult
    assertEquals(command, started.requestCode)
    val search = Robolectric.buildActivity(SearchActivity::class.java, started.intent).setup().get()
    search.findViewById<EditText>(R.id.etSearch).setText(text)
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
        val meter = TestApp.server.rows("meters").first { it["user_id"] == "1" && it["status"] == "Available" }
        val search = searchFrom(dashboard, R.id.tietMeterSerialNo, Values.SEARCH_METER, meter["meter_number"]!!)
        assertEquals(meter["id"], tapOnlyResult(search, meter["meter_number"]!!))
    }
}
