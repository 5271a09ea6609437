/*
 * Tests support tickets and the signature pad. The ticket test first cancels back to the
 * dashboard, then submits a ticket with a unique subject and finds it on the server. The signature
 * test opens SignaturePadActivity with an ID extra and draws by dispatching synthetic touch
 * events. It reads what was saved from SIGNATURE_TABLE through stored, expecting at most one row
 * per ID.
 */
package com.galrotro.watco

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.galrotro.watco.TestApp.server
import com.galrotro.watco.activities.DashboardActivity
import com.galrotro.watco.activities.SupportTicketActivity
import com.galrotro.watco.utils.activities.SignaturePadActivity
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.db.DB
import com.galrotro.watco.utils.widget.signature.SignaturePad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Support tickets from the dashboard, and the signature pad the forms open. */
@RunWith(RobolectricTestRunner::class)
class SupportAndSignatureTest {

    @Before
    fun startServer() {
        server
    }

    @Test
    fun supportTicketIsSavedAndCancelReturnsToDashboard() {
        val dashboard = TestApp.signIn()
        dashboard.findViewById<View>(R.id.btnSupport).performClick()
        val cancelled = TestApp.nextActivity(dashboard, SupportTicketActivity::class.java)
        cancelled.findViewById<View>(R.id.btnCancel).performClick()
        assertEquals(DashboardActivity::class.java.name, shadowOf(cancelled).nextStartedActivity.component!!.className)

        dashboard.findViewById<View>(R.id.btnSupport).performClick()
        val support = TestApp.nextActivity(dashboard, SupportTicketActivity::class.java)
        // nanoTime makes the subject unique, so single below finds this ticket among any earlier
        // ones on the server.
        val subject = "Meter seal broken ${System.nanoTime()}"
        support.findViewById<TextView>(R.id.tietSubject).text = subject
        support.findViewById<TextView>(R.id.tietQuery).text = "Seal on BAY1000104 is cracked"
        support.findViewById<View>(R.id.btnSubmit).performClick()
        TestApp.waitFor { support.isFinishing }
        assertEquals("Ticket Generated Successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(DashboardActivity::class.java.name, shadowOf(support).nextStartedActivity.component!!.className)
        val ticket = server.rows("tickets").single { it["subject"] == subject }
        assertEquals("Seal on BAY1000104 is cracked", ticket["ticket_query"])
    }

    private fun openPad(id: String) = Robolectric.buildActivity(SignaturePadActivity::class.java,
        Intent(TestApp.context, SignaturePadActivity::class.java).putExtra("ID", id).putExtra("Title", "Consumer"))
        .setup().get()

    /**
     * The given time is used as both down time and event time, with no meta state.
     */
    private fun SignaturePad.touch(action: Int, x: Float, y: Float, time: Long) =
        dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))

    /**
     * One stroke: down at (20, y), then eight moves of 25 px right and 10 px down each, 20 ms
     * apart. The last move lands at (220, y + 80) at t + 160, and the up event comes there at t +
     * 180.
     */
    private fun SignaturePad.stroke(y: Float) {
        val t = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, 20f, y, t)
        for (i in 1..8) touch(MotionEvent.ACTION_MOVE, 20f + i * 25, y + i * 10, t + i * 20)
        touch(MotionEvent.ACTION_UP, 220f, y + 80, t + 180)
    }

    /**
     * Returns column 1 of each row whose first signature field equals the id; use closes both the
     * cursor and the database.
     */
    private fun stored(id: String): List<String> =
        DB(TestApp.context).use { db ->
            db.getWhere("SIGNATURE_TABLE", Values.SIGNATURE_TABLE_FIELD[0], id).use { c ->
                List(c.count) { c.moveToPosition(it); c.getString(1) }
            }
        }

    @Test
    fun signaturePadStoresOneLatestSignaturePerId() {
        val id = "CONSUMER_SIGNATURE"
        val empty = openPad(id)
        val pad = empty.findViewById<SignaturePad>(R.id.signaturePad)
        // The pad must have been laid out with a size before touches are drawn on it.
        assertTrue(pad.width > 0 && pad.height > 0)
        // OK on an empty pad neither finishes the screen nor stores anything.
        empty.findViewById<View>(R.id.imgBtnOk).performClick()
        assertFalse(empty.isFinishing)
        assertTrue(stored(id).isEmpty())

        pad.stroke(40f)
        assertFalse(pad.isEmpty)
        val t = SystemClock.uptimeMillis()
        // Two taps at the same point, 100 ms apart, make the double tap.
        for (time in listOf(t, t + 100)) {
            pad.touch(MotionEvent.ACTION_DOWN, 100f, 100f, time)
            pad.touch(MotionEvent.ACTION_UP, 100f, 100f, time + 20)
        }
        assertTrue("double tap clears", pad.isEmpty)
        empty.findViewById<View>(R.id.imgBtnCancel).performClick()
        assertTrue(empty.isFinishing)

        val first = openPad(id)
        first.findViewById<SignaturePad>(R.id.signaturePad).stroke(40f)
        first.findViewById<View>(R.id.imgBtnOk).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)
        assertTrue(shadowOf(first).resultIntent.getBooleanExtra("signatureAvailable", false))
        // single fails if the first save left anything other than one row for this id.
        val before = stored(id).single()

        // Signed again on the turned device: a pad of another size, so a bitmap told apart from the first.
        RuntimeEnvironment.setQualifiers("+land")
        val again = openPad(id)
        again.findViewById<SignaturePad>(R.id.signaturePad).stroke(100f)
        again.findViewById<View>(R.id.imgBtnOk).performClick()
        // The row is still single after the second save, so signing again replaces the stored row
        // instead of adding one.
        assertNotEquals(before, stored(id).single())
    }
}
