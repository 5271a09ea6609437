package com.galrotro.watco.activities

import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galrotro.watco.R
import com.google.android.material.textfield.TextInputEditText
import java.io.File
import java.util.Calendar

class ReplacementActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var tietMeterSerialNo: TextInputEditText
    private lateinit var tietSubDivision: TextInputEditText
    private lateinit var tietSection: TextInputEditText
    private lateinit var tietWardNo: TextInputEditText
    private lateinit var tietNoAndLocOfPlot: TextInputEditText
    private lateinit var tietMobileNumber: TextInputEditText
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tietParentRelation: TextInputEditText
    private lateinit var tietSize: TextInputEditText
    private lateinit var tvOHTankProvisionTitle: TextView
    private lateinit var tvUnionInstalledTitle: TextView
    private lateinit var tvTwoNoFTAInstalledTitle: TextView
    private lateinit var tvBallValveTitle: TextView
    private lateinit var tvNRVUsedTitle: TextView

    private lateinit var mainDirectory: File
    private lateinit var fileName: String
    private lateinit var uriFilePath1: Uri
    private lateinit var uriFilePath2: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replacement)

        // An empty VM policy allows file:// URIs to be handed to other apps (e.g. the camera).
        val builder = StrictMode.VmPolicy.Builder()
        // This replaces the VM policy for the whole process, not just this activity, and it stays
        // in force after the activity finishes.
        StrictMode.setVmPolicy(builder.build())
        mainDirectory = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path,
            "MeterApp/temp"
        )
        // Start with an empty temporary folder.
        if (mainDirectory.exists()) {
            // Only direct children are removed. If a child is a non-empty folder, its delete()
            // fails silently.
            for (myFile in mainDirectory.list()) {
                File(mainDirectory, myFile).delete()
            }
            // delete() only succeeds on an empty folder, so a leftover child keeps the old folder
            // in place.
            mainDirectory.delete()
        }
        // mkdirs() also creates the MeterApp parent if it is missing.
        mainDirectory.mkdirs()

        init()
        val cal = Calendar.getInstance()
        // Epoch milliseconds as digits give a file name such as IMG_<millis>.jpg.
        fileName = cal.timeInMillis.toString()
        val outputFile = File(mainDirectory, "IMG_" + fileName + ".jpg")
        uriFilePath1 = Uri.fromFile(outputFile)
        val outputFile1 = File(mainDirectory, "IMG_" + fileName + ".jpg")
        uriFilePath2 = Uri.fromFile(outputFile1)
    }

}
