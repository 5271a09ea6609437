/*
 * Drives the add-consumer form under Robolectric against the test API server, from the dashboard
 * card through the location and consumer sections. The first test follows the preview to a saved
 * server row and a search hit. The second checks the errors an incomplete form shows and how the
 * picked ids choose the lists. Dialogs, generated numbers and saves arrive asynchronously, so each
 * step that waits on them goes through TestApp.waitFor before reading the screen.
 */
package com.galrotro.watco

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrotro.watco.activities.AddConsumerActivity
import com.galrotro.watco.activities.DashboardActivity
import com.galrotro.watco.activities.PreviewActivity
import com.galrotro.watco.dialogs.ListDialog
import com.galrotro.watco.utils.finals.Values
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddConsumerTest {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, value: String) = findViewById<TextView>(id).setText(value)
    /**
     * Null when the layout shows no error, which the second test asserts after a pick.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    private fun options(): List<TextView> {
        // Builds every row through the dialog's adapter rather than reading laid-out children, so
        // rows off screen are found too; clicks on these fresh views work only through handlers
        // the adapter attaches in getView.
        val lv = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lvOptions)
        return (0 until lv.adapter.count).map { lv.adapter.getView(it, null, lv).findViewById(R.id.tvDataItem) }
    }

    /** Taps the field and returns the items of the list dialog it opens. */
    private fun openList(form: Activity, field: Int): List<String> {
        form.findViewById<View>(field).performClick()
        // The list dialog is not necessarily up when performClick returns, so this polls until the
        // newest dialog is a showing ListDialog.
        TestApp.waitFor { ShadowDialog.getLatestDialog().let { it is ListDialog && it.isShowing } }
        return options().map { it.text.toString() }
    }

    /**
     * single fails the test when the label is missing or appears more than once.
     */
    private fun pick(item: String) = options().single { it.text.toString() == item }.performClick()

    private fun openForm(dashboard: DashboardActivity): AddConsumerActivity {
        dashboard.findViewById<View>(R.id.mcvAddConsumer).performClick()
        // nextActivity yields the AddConsumerActivity the dashboard card started.
        return TestApp.nextActivity(dashboard, AddConsumerActivity::class.java)
    }

    /** Next on the location section; returns the consumer number the server generated. */
    private fun nextToConsumerDetails(form: Activity): String {
        form.findViewById<View>(R.id.btnLocationDetailsNext).performClick()
        // The consumer-details view turning visible marks the end of the Next step, after which
        // the generated number is read from its field.
        TestApp.waitFor { form.findViewById<View>(R.id.viewConsumerDetails).visibility == View.VISIBLE }
        return form.text(R.id.tietConsumerNumber)
    }

    @Test
    fun consumerIsSavedFromThePreviewAndFoundBySearch() {
        val form = openForm(TestApp.signIn())
        // The division is already filled without any pick.
        assertEquals("North Division #1", form.text(R.id.tietDivision))
        assertEquals(listOf("North East #11", "North West #12"), openList(form, R.id.tietSubDivision))
        pick("North East #11")
        openList(form, R.id.tietSection)
        pick("Market Road #112")
        assertEquals("Market Road #112", form.text(R.id.tietSection))
        val number = nextToConsumerDetails(form)
        // For example WC1120042: "WC", the picked section id 112, then four digits; the number
        // doubles as the assertion message.
        assertTrue(number, number.matches(Regex("WC112\\d{4}")))

        // nanoTime makes the owner unique, so single can find this row among rows other tests
        // saved on the same server.
        val owner = "Meera Nair ${System.nanoTime()}"
        form.type(R.id.tietPlotOwner, owner)
        form.type(R.id.tietAddress, "9 Market Road")
        form.type(R.id.tietWardNo, "5")
        form.type(R.id.tietMobileNumber, "9876511111")
        openList(form, R.id.tietCategoryOfBuilding)
        pick("Commercial")
        form.findViewById<View>(R.id.btnConsumerDetailsNext).performClick()

        // The preview's timeline: area names without their ids, an empty field as not available.
        val preview = TestApp.nextActivity(form, PreviewActivity::class.java)
        assertEquals(Values.ADD_CONSUMER, preview.intent.getStringExtra(Values.DATA_SET_TYPE))
        // associate keeps insertion order, so comparing its keys with DATA_ADD_CONSUMER also
        // checks the order of the rows; a repeated title would keep only its last value.
        val shown = preview.findViewById<RecyclerView>(R.id.rvPreviewList).rows()
            .associate { it.text(R.id.tvItemTitle) to it.text(R.id.tvItemData).trim() }
        assertEquals(Values.DATA_ADD_CONSUMER.toList(), shown.keys.toList())
        assertEquals("North East", shown["Sub-Division"])
        assertEquals("Market Road", shown["Section"])
        assertEquals(owner, shown["Name of plot owner"])
        assertEquals("Commercial", shown["Category of building"])
        assertEquals(preview.getString(R.string.not_available), shown["Aadhaar number"])
        // No photos were taken on this form, so the images section is hidden.
        assertEquals(View.GONE, preview.findViewById<View>(R.id.llImagesParent).visibility)

        preview.findViewById<View>(R.id.btnPreviewSubmit).performClick()
        // The preview finishing marks the end of the save.
        TestApp.waitFor { preview.isFinishing }
        val saved = TestApp.server.rows("consumers").single { it["plot_owner_name"] == owner }
        // The labels picked as "#1", "#11" and "#112" are stored as the bare ids "1", "11" and
        // "112", next to the generated number and the typed values.
        assertEquals(listOf("1", "11", "112", number, "9 Market Road", "Commercial", "9876511111"),
            listOf("division_id", "sub_division_id", "section_id", "consumer_number", "address",
                "building_category", "mobile_number").map { saved[it] })

        val dashboard = TestApp.nextActivity(preview, DashboardActivity::class.java)
        val search = searchFrom(dashboard, R.id.tietConsumerNumber, Values.SEARCH_CONSUMER_BY_ID, number)
        // The results must list exactly the generated number.
        assertEquals(listOf(number), search.findViewById<RecyclerView>(R.id.rvSearchResults).rows()
            .map { it.text(R.id.tvSearchResults) })
    }

    @Test
    fun emptyFieldsAreFlaggedAndThePickedIdsChooseTheLists() {
        val form = openForm(TestApp.signIn())
        // Next with nothing picked flags both lists, but not the prefilled division, and keeps the
        // location view open.
        form.findViewById<View>(R.id.btnLocationDetailsNext).performClick()
        assertEquals(form.getString(R.string.select_sub_division), form.error(R.id.tilSubDivision))
        assertEquals(form.getString(R.string.select_section), form.error(R.id.tilSection))
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.viewLocationDetails).visibility)

        // The id after '#' is what is sent: sub-division 12 lists its own sections, section 122 numbers the consumer.
        openList(form, R.id.tietSubDivision)
        pick("North West #12")
        assertEquals(listOf("Hill View #121", "Station Road #122"), openList(form, R.id.tietSection))
        pick("Station Road #122")
        assertTrue(nextToConsumerDetails(form).startsWith("WC122"))
        // Picking a sub-division clears the error the empty Next set.
        assertNull(form.error(R.id.tilSubDivision))

        form.type(R.id.tietAddress, "1 Station Road")
        form.type(R.id.tietWardNo, "2")
        // The plot owner is left empty, so Next flags it as invalid; nextStartedActivity is null
        // when no activity was started.
        form.findViewById<View>(R.id.btnConsumerDetailsNext).performClick()
        assertEquals(form.getString(R.string.invalid), form.error(R.id.tilPlotOwner))
        assertNull(shadowOf(form).nextStartedActivity)
    }
}
