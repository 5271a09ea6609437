/*
 * Lets the user photograph a proof image with the camera app, previews it, lists details passed in
 * the launching intent, and uploads both. onCreate empties a temp folder under the public
 * Downloads folder and sets uriFilePath. takePVRPhoto points uriFilePath at a new timestamped file
 * and starts the camera, and onActivityResult shows that file. Upload runs
 * uploadImageFilesProcessor and then uploadImageToServer, which recompresses the photo and sends
 * it as multipart; its callback stores the returned file name in fileURLs and calls
 * uploadPVRDetails. That posts a PvrDetailsRequest, which reads fileURLs and the intent extras, so
 * the image upload must succeed first.
 */
package com.galrotro.watco.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.galrotro.watco.utils.rest.VolleyQueue
import com.galrotro.watco.R
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.rest.RestAPI
import com.google.android.material.card.MaterialCardView
import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.Random

import org.json.JSONException
import org.json.JSONObject

/**
 * Handles clicks on the capture card and on both buttons itself, through the View.OnClickListener
 * it implements; init registers it on each of them.
 */
class PVRUploadActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var mcvPVRCapture: MaterialCardView
    private lateinit var btnCancel: Button
    private lateinit var btnUpload: Button
    private lateinit var imgPVRProof: ImageView
    /**
     * Temp folder for captured photos inside the public Downloads folder; onCreate empties and
     * recreates it, and each new photo is written here.
     */
    private lateinit var mainDirectory: File
    /**
     * File the camera is told to write to, and the file the preview and the upload read; it names
     * the most recently requested shot, whether or not that file exists yet.
     */
    private lateinit var uriFilePath: Uri

    /**
     * Timestamp in milliseconds, used only for the first photo name built in onCreate.
     */
    private var fileName = ""
    /**
     * Upload gate: the image is sent only while this is 1, and a successful upload raises it to 2,
     * so later Upload taps do nothing.
     */
    private var imageUploadCounter = 1
    /**
     * Server file names returned by the image upload, in order; it is public because
     * PvrDetailsRequest reads index 0 when it builds its parameters.
     */
    var fileURLs = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pvr_upload)

        // Start with an empty temp folder for captured photos
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
        // Resolves to FieldCapture/temp inside the public Downloads folder.
        mainDirectory = File(directory, "FieldCapture/temp")
        if (mainDirectory.exists()) {
            // File.delete does not remove a folder that still has contents, so the entries
            // directly inside are deleted one by one before the folder itself.
            val children = mainDirectory.list()
            for (s in children)
                File(mainDirectory, s).delete()
            mainDirectory.delete()
        }
        // Recreates the folder, along with any missing parents, so the camera has somewhere to
        // write.
        mainDirectory.mkdirs()
        val calendar = Calendar.getInstance()
        // For a millisecond count n the first name is IMG_n.jpg; the file is not created here, and
        // File.length reports 0 for a file that does not exist.
        fileName = calendar.timeInMillis.toString()
        val photoName = "IMG_$fileName.jpg"
        uriFilePath = Uri.fromFile(File(mainDirectory, photoName))

        init()
    }

    /**
     * Finds the views, gives the toolbar a back arrow that finishes the activity, fills the
     * details list and routes the three clickable views to onClick.
     */
    private fun init() {
        val topAppBar: Toolbar = findViewById(R.id.topAppBar)
        topAppBar.setNavigationIcon(R.drawable.ic_back_arrow)
        topAppBar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        mcvPVRCapture = findViewById(R.id.mcvPVRCapture)
        imgPVRProof = findViewById(R.id.imgPVRProof)
        btnCancel = findViewById(R.id.btnCancel)
        btnUpload = findViewById(R.id.btnUpload)
        val rvPreviewList: RecyclerView = findViewById(R.id.rvPreviewList)
        // The adapter reads its rows from this activity's intent, so the list stays empty when
        // DATA_SET_TYPE matches neither known value.
        rvPreviewList.adapter = PreviewRVAdapter()
        rvPreviewList.layoutManager = LinearLayoutManager(applicationContext)

        mcvPVRCapture.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        btnUpload.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.mcvPVRCapture -> takePVRPhoto()
            // Opens MeterListActivity without calling finish here.
            R.id.btnCancel -> { startActivity(Intent(applicationContext, MeterListActivity::class.java)) }
            // Starts the photo upload; the details are sent only after it succeeds.
            R.id.btnUpload -> { uploadImageFilesProcessor() }
        }
    }

    /**
     * Only a successful result with request code 1, the code takePVRPhoto uses, updates the
     * preview; a cancelled capture leaves the previous image in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                imgPVRProof.scaleType = ImageView.ScaleType.FIT_XY
                // Decodes the full file the camera wrote to uriFilePath; FIT_XY stretches it to
                // the view's bounds without keeping the aspect ratio.
                imgPVRProof.setImageBitmap(BitmapFactory.decodeFile(uriFilePath.path))
            }
        }
    }

    /**
     * Each shot gets a new timestamped file, and earlier shots stay in the folder. uriFilePath
     * changes before the camera starts, so it holds the new name even if startActivityForResult
     * throws; the user is then told that the camera could not be opened.
     */
    private fun takePVRPhoto() {
        try {
            val calendar = Calendar.getInstance()
            val photoName = "IMG_" + calendar.timeInMillis + ".jpg"
            uriFilePath = Uri.fromFile(File(mainDirectory, photoName))
            val intentPVRProofShot = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // EXTRA_OUTPUT tells the camera app to save the full-size image to this file instead
            // of returning a thumbnail in the result intent.
            intentPVRProofShot.putExtra(MediaStore.EXTRA_OUTPUT, uriFilePath)
            startActivityForResult(intentPVRProofShot, 1)
        } catch (e: Exception) {
            Toast.makeText(applicationContext, R.string.camera_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows one row per field of the selected data set: a title from Values, the matching intent
     * extra as text, and a timeline of lines and dots colored by group.
     */
    private inner class PreviewRVAdapter :
        RecyclerView.Adapter<PreviewRVAdapter.ViewHolder>() {
        /**
         * Five colors, each with alpha 192 of 255 and random red, green and blue; they are picked
         * once per adapter, so rows keep their group color when rebound but get new colors each
         * time the activity is created.
         */
        val color1 = Color.argb(192, Random().nextInt(256), Random().nextInt(256), Random().nextInt(256))
        val color2 = Color.argb(192, Random().nextInt(256), Random().nextInt(256), Random().nextInt(256))
        val color3 = Color.argb(192, Random().nextInt(256), Random().nextInt(256), Random().nextInt(256))
        val color4 = Color.argb(192, Random().nextInt(256), Random().nextInt(256), Random().nextInt(256))
        val color5 = Color.argb(192, Random().nextInt(256), Random().nextInt(256), Random().nextInt(256))

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(applicationContext).inflate(R.layout.list_item_preview_list, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A recycled holder may come from a row whose dot was hidden.
            holder.viewDot.visibility = View.VISIBLE
            // The data set type chooses both the title list and the grouping; any other value
            // binds nothing, but getItemCount then returns 0, so no row is bound.
            when (intent.getStringExtra("DATA_SET_TYPE")) {

                "NEW_INSTALLATION" -> {
                    // The row title comes from Values at this position, and that title is also the
                    // key of the intent extra that holds the row's value; a missing extra makes
                    // the !! throw.
                    holder.tvItemTitle.text = Values.DATA_NEW_INSTALLATION[position]
                    if (intent.getStringExtra(Values.DATA_NEW_INSTALLATION[position])!!.isEmpty()) {
                        holder.tvItemData.text = getString(R.string.not_available)
                    } else {
                        holder.tvItemData.text = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[position])
                    }
                    // Rows form groups, here 0 to 3, 4 to 14, 15 to 17, 18 to 28 and 29 onward. In
                    // each group the first row hides its header line and the last row hides its
                    // footer line, both keeping the dot, while rows in between hide the dot, so
                    // the lines join two dots per group; row 4, for example, shows its dot with no
                    // line above it.
                    if (position in 0..3) {
                        holder.viewHeaderLine.setBackgroundColor(color1)
                        holder.viewFooterLine.setBackgroundColor(color1)
                        // mutate gives this view its own copy of the drawable, so recoloring one
                        // dot does not change others that share the same background; the cast
                        // requires the dot background to be a GradientDrawable.
                        val drawable = holder.viewDot.background.mutate() as GradientDrawable
                        drawable.setColor(color1)
                        drawable.invalidateSelf()
                        when (position) {
                            0 -> holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                            3 -> {
                                holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                                // Rows 1 to 3 show only the part before the first #: A#B shows A,
                                // and a value without # shows as it is. This replaces the text set
                                // above, including the not-available text, since an empty value
                                // splits into one empty part.
                                holder.tvItemData.text = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[position]).toString().split("#")[0]

                            }
                            else -> {
                                // Rows 1 and 2 sit inside the group, so their dot is hidden.
                                holder.viewDot.visibility = View.GONE
                                holder.tvItemData.text = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[position]).toString().split("#")[0]
                            }
                        }
                    } else if (position in 4..14) {
                        holder.viewHeaderLine.setBackgroundColor(color2)
                        holder.viewFooterLine.setBackgroundColor(color2)
                        val drawable = holder.viewDot.background.mutate() as GradientDrawable
                        drawable.setColor(color2)
                        drawable.invalidateSelf()
                        when (position) {
                            4 -> holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                            14 -> holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                            else -> holder.viewDot.visibility = View.GONE
                        }
                    } else if (position in 15..17) {
                        holder.viewHeaderLine.setBackgroundColor(color3)
                        holder.viewFooterLine.setBackgroundColor(color3)
                        val drawable = holder.viewDot.background.mutate() as GradientDrawable
                        drawable.setColor(color3)
                        drawable.invalidateSelf()
                        when (position) {
                            15 -> holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                            17 -> holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                            else -> holder.viewDot.visibility = View.GONE
                        }
                    } else if (position in 18..28) {
                        holder.viewHeaderLine.setBackgroundColor(color4)
                        holder.viewFooterLine.setBackgroundColor(color4)
                        val drawable = holder.viewDot.background.mutate() as GradientDrawable
                        drawable.setColor(color4)
                        drawable.invalidateSelf()
                        when (position) {
                            18 -> holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                            28 -> holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                            else -> holder.viewDot.visibility = View.GONE
                        }
                    } else {
                        // Positions 29 and above take the fifth color; only 29 and 31 get a
                        // transparent line, and every other row here, 30 included, hides its dot.
                        holder.viewHeaderLine.setBackgroundColor(color5)
                        holder.viewFooterLine.setBackgroundColor(color5)
                        val drawable = holder.viewDot.background.mutate() as GradientDrawable
                        drawable.setColor(color5)
                        drawable.invalidateSelf()
                        when (position) {
                            29 -> holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                            31 -> holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                            else -> holder.viewDot.visibility = View.GONE
                        }
                    }
                }

                "METER_REPLACEMENT_INSTALLATION" -> {
                    // Same layout for the replacement data set, except that the fourth group runs
                    // from 18 to 30 and the last group starts at 31 and ends at 33; the titles,
                    // keys and # split follow the same rules.
                    holder.tvItemTitle.text = Values.DATA_METER_REPLACEMENT_INSTALLATION[position]
                    if (intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[position])!!.isEmpty()) {
                        holder.tvItemData.text = getString(R.string.not_available)
                    } else {
                        holder.tvItemData.text = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[position])
                    }
                    if (position in 0..3) {
                        holder.viewHeaderLine.setBackgroundColor(color1)
                        holder.viewFooterLine.setBackgroundColor(color1)
                        val drawable = holder.viewDot.background.mutate() as GradientDrawable
                        drawable.setColor(color1)
                        drawable.invalidateSelf()
                        when (position) {
                            0 -> holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                            3 -> {
                                holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                                holder.tvItemData.text = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[position]).toString().split("#")[0]

                            }
                            else -> {
                                holder.viewDot.visibility = View.GONE
                                holder.tvItemData.text = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[position]).toString().split("#")[0]
                            }
                        }
                    } else if (position in 4..14) {
                        holder.viewHeaderLine.setBackgroundColor(color2)
                        holder.viewFooterLine.setBackgroundColor(color2)
                        val drawable = holder.viewDot.background.mutate() as GradientDrawable
                        drawable.setColor(color2)
                        drawable.invalidateSelf()
                        when (position) {
                            4 -> holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                            14 -> holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                            else -> holder.viewDot.visibility = View.GONE
                        }
                    } else if (position in 15..17) {
                        holder.viewHeaderLine.setBackgroundColor(color3)
                        holder.viewFooterLine.setBackgroundColor(color3)
                        val drawable = holder.viewDot.background.mutate() as GradientDrawable
                        drawable.setColor(color3)
                        drawable.invalidateSelf()
                        when (position) {
                            15 -> holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                            17 -> holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                            else -> holder.viewDot.visibility = View.GONE
                        }
                    } else if (position in 18..30) {
                        holder.viewHeaderLine.setBackgroundColor(color4)
                        holder.viewFooterLine.setBackgroundColor(color4)
                        val drawable = holder.viewDot.background.mutate() as GradientDrawable
                        drawable.setColor(color4)
                        drawable.invalidateSelf()
                        when (position) {
                            18 -> holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                            30 -> holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                            else -> holder.viewDot.visibility = View.GONE
                        }
                    } else {
                        holder.viewHeaderLine.setBackgroundColor(color5)
                        holder.viewFooterLine.setBackgroundColor(color5)
                        val drawable = holder.viewDot.background.mutate() as GradientDrawable
                        drawable.setColor(color5)
                        drawable.invalidateSelf()
                        when (position) {
                            31 -> holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                            33 -> holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                            else -> holder.viewDot.visibility = View.GONE
                        }
                    }
                }

            }
        }

        /**
         * The row count is the size of the chosen title list, or 0 for a missing or unknown
         * DATA_SET_TYPE.
         */
        override fun getItemCount(): Int {
            return when (intent.getStringExtra("DATA_SET_TYPE")) {
                "NEW_INSTALLATION" -> Values.DATA_NEW_INSTALLATION.size
                "METER_REPLACEMENT_INSTALLATION" -> Values.DATA_METER_REPLACEMENT_INSTALLATION.size
                else -> 0
            }
        }

        /**
         * Holds the row's title and value texts plus the header line, footer line and dot that
         * draw the timeline.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvItemTitle: TextView = itemView.findViewById(R.id.tvItemTitle)
            val tvItemData: TextView = itemView.findViewById(R.id.tvItemData)
            val viewHeaderLine: View = itemView.findViewById(R.id.viewHeaderLine)
            val viewFooterLine: View = itemView.findViewById(R.id.viewFooterLine)
            val viewDot: View = itemView.findViewById(R.id.viewDot)
        }
    }

    /**
     * Checks that the photo file has content before sending it; nothing happens once
     * imageUploadCounter has moved past 1.
     */
    private fun uploadImageFilesProcessor() {
        if (imageUploadCounter == 1) {
            // Before a photo is taken, or after its capture was cancelled, there is no file to send.
            if (File(uriFilePath.path!!).length() == 0L) {
                Toast.makeText(applicationContext, R.string.take_pvr_photo, Toast.LENGTH_SHORT).show()
                return
            }
            // Sends the newest shot only; earlier shots stay in the temp folder unsent.
            uploadImageToServer(File(uriFilePath.path))
        }
    }

    /**
     * Shrinks the photo in place, shows a loading dialog and posts the file as multipart to
     * RestAPI.UPLOAD_FILE; the reply drives the rest of the flow from the callback.
     */
    private fun uploadImageToServer(outputFile: File) {
        // The whole bitmap is decoded before the stream opens, because FileOutputStream truncates
        // the file it writes to; reversing the order would read an empty file.
        val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, Uri.fromFile(outputFile))
        val outStream: OutputStream = FileOutputStream(outputFile)
        // Re-encodes as JPEG at quality 50 over the original file, so the upload and any later
        // read see the smaller version.
        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 50, outStream)
        outStream.close()

        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        try {
            // Logs the size in KiB using integer division; 2048000 bytes logs 2000.
            Log.e("uploading file size: ", "${outputFile.length() / 1024}")

            // Sends a fixed goop field and the photo under the part name name with type
            // image/jpeg; Ion parses the reply as JSON.
            Ion.with(applicationContext).load(RestAPI.UPLOAD_FILE)
                .setMultipartParameter("goop", "noop")
                .setMultipartFile("name", "image/jpeg", outputFile)
                .asJsonObject()
                .setCallback(object : FutureCallback<JsonObject> {
                    // The dialog closes first. On failure result is null, and JSONObject("null")
                    // throws JSONException, so that path tells the user the upload failed.
                    override fun onCompleted(e: Exception?, result: JsonObject?) {
                        loadingDialog.dismiss()
                        try {
                            val jObjResponse = JSONObject(result.toString())
                            // The server's filename goes into fileURLs, which PvrDetailsRequest
                            // later sends as pvr_image.
                            fileURLs.add(jObjResponse.getString("filename"))
                            // The counter goes from 1 to 2, so the check below fails and the
                            // details upload starts.
                            imageUploadCounter++
                            if (imageUploadCounter < 2) {
                                uploadImageFilesProcessor()
                            } else {
                                uploadPVRDetails()
                            }
                        } catch (ex: JSONException) {
                            // A reply without a filename string also lands here, because getString
                            // throws JSONException for a missing key.
                            ex.printStackTrace()
                            loadingDialog.dismiss()
                            Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
        } catch (ex: Exception) {
            // Catches failures raised while building or starting the request, and closes the
            // dialog without a message.
            ex.printStackTrace()
            loadingDialog.dismiss()
        } catch (err: Error) {
            err.printStackTrace()
            loadingDialog.dismiss()
        }
    }

    /**
     * Shows a second loading dialog and queues a POST to RestAPI.SAVE_PVR_DETAILS, whose form
     * parameters PvrDetailsRequest builds when Volley sends it.
     */
    private fun uploadPVRDetails() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val request = PvrDetailsRequest(this, loadingDialog, Request.Method.POST, RestAPI.SAVE_PVR_DETAILS,
            Response.Listener { response ->
                try {
                    val jObjRes = JSONObject(response!!)
                    // A true status shows success, opens MeterListActivity and finishes; a false
                    // status shows the server message and finishes, and if message is missing the
                    // screen stays open.
                    if (jObjRes.getBoolean("status")) {
                        Toast.makeText(applicationContext, "PVR Uploaded Successfully", Toast.LENGTH_SHORT).show()
                        startActivity(Intent(applicationContext, MeterListActivity::class.java))
                        finish()
                    } else {
                        try {
                            Toast.makeText(applicationContext, jObjRes.getString("message"), Toast.LENGTH_SHORT).show()
                            finish()
                        } catch (e: JSONException) {
                        }
                    }
                } catch (e: JSONException) {
                    // A reply that is not JSON or has no status is only logged, and the dialog
                    // still closes below.
                    e.printStackTrace()
                }
                // Runs after every path that does not throw, including the ones that finish the
                // activity.
                loadingDialog.dismiss()
            },
            PvrDetailsErrorListener(loadingDialog))
        // Network and server errors go to PvrDetailsErrorListener, which only logs and closes this
        // dialog.
        val requestQueue = VolleyQueue.get(applicationContext)
        // Allows 30000 ms per attempt with Volley's default retry count and backoff; a retry
        // resends the same form.
        request.setRetryPolicy(DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        requestQueue.add(request)
    }
}
