/*
 * Drives a new installation end to end under Robolectric. The form opens from the dashboard card,
 * and the shared FormSteps helpers fill it, pick the yes/no answers and add photos and signatures.
 * previewAndSubmit then sends it to the in-process server. The test reads back the server's last
 * installations row, the files uploaded during submission and the meter list's PVR status.
 */
package com.galrotro.watco

import com.galrotro.watco.FormSteps.fillUpToYesNo
import com.galrotro.watco.FormSteps.open
import com.galrotro.watco.FormSteps.tap
import com.galrotro.watco.activities.NewInstallationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8: a new installation from the dashboard card to the server and the meter list. */
@RunWith(RobolectricTestRunner::class)
class NewInstallationTest {

    @Test
    fun installationIsSubmittedWithItsFilesAndListedAsPvrNotUploaded() {
        val form = open(R.id.mcvNewInstallation, NewInstallationActivity::class.java)
        val meter = fillUpToYesNo(form, R.id.tietConsumerNumber, "WC121", "WC1210001")
        // These four choices are checked in the expected row as is_union_replaced 1,
        // is_valve_replaced 0, is_fta_replaced 1 and is_nrv_used 0.
        tap(form, R.id.rbUnionInstalledYes, R.id.rbBallValveNo, R.id.rbTwoNoFTAInstalledYes, R.id.rbNRVUsedNo)
        tap(form, R.id.btnNewMeterDetailsNext)
        assertTrue(FormSteps.shown(form, R.id.viewSignatureDetails))
        FormSteps.photosAndSignatures(form)
        val server = TestApp.server
        // Counted before submitting, so the drop below keeps only the upload rows this submission
        // adds.
        val uploads = server.rows("uploads").size
        val dashboard = FormSteps.previewAndSubmit(form, "NEW_INSTALLATION", sessionEnded = true)

        val row = server.rows("installations").last()
        val expected = mapOf("division_id" to "1", "sub_division_id" to "11", "section_id" to "111",
            "consumer_number" to "WC1210001", "plot_owner_name" to "Anil Sahu",
            "installation_date" to "2024/03/15", "pvr_no" to "4321",
            "meter_make_id" to "Baylan", "new_meter_number" to meter, "new_meter_reading" to "1520",
            "is_tank_exist" to "1", "is_union_replaced" to "1", "is_valve_replaced" to "0",
            "is_fta_replaced" to "1", "is_nrv_used" to "0",
            "latitude" to "${FormSteps.LATITUDE}", "longitude" to "${FormSteps.LONGITUDE}")
        // Only the listed columns are compared, so other columns the server stores cannot fail the
        // check.
        assertEquals(expected, row.filterKeys { it in expected })
        val issued = server.rows("uploads").drop(uploads).map { it["filename"] }
        // Uploaded in order: the two photos, the executive's signature (row "1"), the customer's (row "2").
        assertEquals(issued, listOf("image_1", "image_2", "representative_signature", "customer_signature").map { row[it] })
        assertEquals("PVR status: PVR not uploaded", FormSteps.pvrStatusInMeterList(dashboard, meter))
    }
}
