/*
 * Runs the same rule checks on both the new-installation and the replacement forms: required
 * location fields, the PVR number's bounds, and the four yes/no groups that gate the signature
 * section. Each form is opened through FormSteps.open, so each gets its own sign-in and GPS fix.
 */
package com.galrotro.watco

import android.app.Activity
import android.widget.TextView
import com.galrotro.watco.FormSteps.fillUpToYesNo
import com.galrotro.watco.FormSteps.open
import com.galrotro.watco.FormSteps.shown
import com.galrotro.watco.FormSteps.tap
import com.galrotro.watco.FormSteps.text
import com.galrotro.watco.FormSteps.type
import com.galrotro.watco.activities.NewInstallationActivity
import com.galrotro.watco.activities.ReplacementActivity
import com.galrotro.watco.utils.finals.Values
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules the installation and replacement forms rest on. */
@RunWith(RobolectricTestRunner::class)
class FormRulesTest {

    /**
     * Opens the two forms in turn, each from its own dashboard card.
     */
    private fun forms(): List<Activity> = listOf(open(R.id.mcvNewInstallation, NewInstallationActivity::class.java),
        open(R.id.mcvReplacement, ReplacementActivity::class.java))

    private fun error(a: Activity, id: Int) = a.findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun emptyFieldsAreFlaggedAndTheFormStaysInItsSection() {
        for (form in forms()) {
            tap(form, R.id.btnLocationDetailsNext)
            // The division comes prefilled, so only sub-division and section are flagged.
            assertNull(error(form, R.id.tilDivision))
            assertEquals("Select a sub-division", error(form, R.id.tilSubDivision))
            assertEquals("Select a section", error(form, R.id.tilSection))
            assertTrue(shown(form, R.id.viewLocationDetails))
            assertFalse(shown(form, R.id.viewConsumerDetails))
        }
    }

    @Test
    fun pvrNumberIsKeptWithin1To60000() {
        val form = open(R.id.mcvNewInstallation, NewInstallationActivity::class.java)
        // Typing past a bound rewrites the field: 70000 becomes 60000 with a toast, 0 becomes 1,
        // and 60000 stays as typed.
        type(form, R.id.tietPVRNo, "70000")
        assertEquals("60000", text(form, R.id.tietPVRNo))
        assertEquals("Maximum allowed number is 60000", ShadowToast.getTextOfLatestToast())
        type(form, R.id.tietPVRNo, "0")
        assertEquals("1", text(form, R.id.tietPVRNo))
        type(form, R.id.tietPVRNo, "60000")
        assertEquals("60000", text(form, R.id.tietPVRNo))
    }

    @Test
    fun yesNoGroupsMoveOnOnlyWhenAllFourAreAnsweredAndReachThePreviewAsYesOrNo() {
        for (form in forms()) {
            val replacing = form is ReplacementActivity
            val next = if (replacing) R.id.btnMeteReplacementDetailsNext else R.id.btnNewMeterDetailsNext
            fillUpToYesNo(form, R.id.tietConsumerNumber, "WC111", "WC1110001")
            // Only the union group is answered, so Next must not open the signature section.
            tap(form, R.id.rbUnionInstalledYes, next)
            assertFalse(shown(form, R.id.viewSignatureDetails))
            val colour = { id: Int -> form.findViewById<TextView>(id).currentTextColor }
            // The answered group's title turns grey while each unanswered title shows the danger
            // colour.
            assertEquals(form.getColor(R.color.quantum_grey800), colour(R.id.tvUnionInstalledTitle))
            for (title in listOf(R.id.tvBallValveTitle, R.id.tvTwoNoFTAInstalledTitle, R.id.tvNRVUsedTitle)) {
                assertEquals(form.getColor(R.color.colorDanger), colour(title))
            }
            tap(form, R.id.rbBallValveNo, R.id.rbTwoNoFTAInstalledYes, R.id.rbNRVUsedNo, next)
            assertTrue(shown(form, R.id.viewSignatureDetails))

            tap(form, R.id.btnInstallationDetailsPreview)
            val preview = shadowOf(form).nextStartedActivity
            val keys = if (replacing) Values.DATA_METER_REPLACEMENT_INSTALLATION else Values.DATA_NEW_INSTALLATION
            // Positions in each form's key array, which differ between the two arrays;
            // getStringExtra returns null for a value not stored as a String, so this also checks
            // the answers travel as the text Yes or No.
            val groups = if (replacing) listOf(17, 27, 28, 29, 30) else listOf(17, 25, 26, 27, 28)
            assertEquals(listOf("Yes", "Yes", "No", "Yes", "No"), groups.map { preview.getStringExtra(keys[it]) })
        }
    }
}
