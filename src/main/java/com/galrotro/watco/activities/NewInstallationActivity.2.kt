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

/**
 * Form screen for a new installation. Every lateinit field must be assigned before it is read, or
 * an UninitializedPropertyAccessException is thrown.
 */
class NewInstallationActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var tietAadhaarNo: TextInputEditText
    private lateinit var tietAddress: TextInputEditText
    private lateinit var tietCategoryOfBuilding: TextInputEditText
    private lateinit var tietConsumerNumber: TextInputEditText
    private lateinit var tietHoldingNoOfBuilding: TextInputEditText
    private lateinit var tietMeterMake: TextInputEditText
    private lateinit var tietMeterSerialNo: TextInputEditText
    private lateinit var tietMobileNumber: TextInputEditText
    private lateinit var tietNoAndLocOfPlot: TextInputEditText
    private lateinit var tietOptionalConNo: TextInputEditText
    private lateinit var tietParentRelation: TextInputEditText
    private lateinit var tietPlotOwner: TextInputEditText
    private lateinit var tietSection: TextInputEditText
    private lateinit var tietSize: TextInputEditText
    private lateinit var tietSubDivision: TextInputEditText
    private lateinit var tietWardNo: TextInputEditText
    private lateinit var tvOHTankProvisionTitle: TextView
    private lateinit var tvNRVUsedTitle: TextView
    private lateinit var tvUnionInstalledTitle: TextView
    private lateinit var tvBallValveTitle: TextView
    private lateinit var tvTwoNoFTAInstalledTitle: TextView
    private lateinit var uriFilePath1: Uri
    private lateinit var uriFilePath2: Uri
    private lateinit var fileName: String
    private lateinit var mainDirectory: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_installation)

        // An empty VM policy allows file:// URIs to be handed to other apps
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        // The working folder is Downloads/GalrotroWatco/temp in public external storage.
        val mainDirectoryRoot = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ).path, "GalrotroWatco"
        )
        mainDirectory = File(mainDirectoryRoot, "temp")

        // Start with an empty temporary folder
        if (mainDirectory.exists()) {
            // A folder can only be deleted once it is empty, so its direct files are removed
            // first.
            for (via in mainDirectory.list()) {
                File(mainDirectory, via).delete()
            }
            mainDirectory.delete()
        }
        // Recreates the temp folder and, if needed, its GalrotroWatco parent.
        mainDirectory.mkdirs()

        init()
        val current = Calendar.getInstance()
        val now = current.timeInMillis
        // Milliseconds since the epoch, so each launch names its image differently unless two
        // launches fall in the same millisecond.
        fileName = "$now"
        uriFilePath1 = Uri.fromFile(File(mainDirectory, "IMG_$fileName.jpg"))
        uriFilePath2 = Uri.fromFile(File(mainDirectory, "IMG_$fileName.jpg"))
    }

}
