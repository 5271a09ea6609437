/*
 * Shows a review of a form whose values arrive as Intent extras, with two photos decoded from file
 * paths and two signatures read as Base64 from the local SIGNATURE_TABLE, and then submits it. The
 * DATA_SET_TYPE extra picks a label array from Values, whose labels are the row titles and the
 * extra keys, and whose indices also decide which extra fills each POST field. ADD_CONSUMER posts
 * at once. The two installation types first upload four images through Ion, one after another,
 * collect the returned filenames in fileURLs, and then post those names with the form.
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
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.utils.rest.VolleyQueue
import com.galrotro.watco.R
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.finals.Values
import com.galrotro.watco.utils.storage.db.DB
import com.galrotro.watco.utils.storage.local.PreferenceManager
import com.galrotro.watco.utils.rest.RestAPI
import com.google.gson.JsonObject
import com.koushikdutta.ion.Ion

import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileOutputStream
import java.util.Random

import me.shaohui.advancedluban.Luban

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener, and onClick tells the back and submit buttons apart by view id.
 */
class PreviewActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Folder on external storage where the signature bitmaps are written as PNG before upload. It
     * is assigned in init, so it cannot be read before onCreate has run.
     */
    private lateinit var mainCacheDir: File

    private lateinit var btnPreviewBack: Button
    private lateinit var btnPreviewSubmit: Button

    /**
     * Step of the upload sequence, from 1 to 5. It only moves forward, by one after each upload
     * whose reply carries a filename, and nothing resets it while the activity lives. A step that
     * fails is therefore retried from the same value on the next submit tap.
     */
    private var imageUploadCounter: Int = 1
    /**
     * A name is appended only when a reply parses and carries a filename, and always just before
     * imageUploadCounter is raised. The list size therefore stays one below the counter: after
     * photo 1 succeeds, the size is 1 and the counter is 2.
     */
    var fileURLs = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Builds a VM policy with no checks enabled and installs it, replacing any VM policy
        // already set for the process.
        val policy = StrictMode.VmPolicy.Builder().build()
        StrictMode.setVmPolicy(policy)

        // Must come before init, which looks up every view by id in this layout.
        setContentView(R.layout.activity_preview)

        init()
    }

    private fun init() {
        // Resolves to <external storage root>/<package name>/.cached_date/img/.
        val externalCacheDir: File = Environment.getExternalStorageDirectory()
        mainCacheDir = File(
            externalCacheDir.path +
                    "/" + applicationContext.packageName + "/.cached_date/img/"
        )
        // mkdirs returns true only when it created the folder, and false both when the folder
        // already exists and when creation fails. Each branch ends with a mkdirs call, so the
        // folder exists afterwards unless it cannot be created.
        if (mainCacheDir.mkdirs()) {
            mainCacheDir.delete()
            mainCacheDir.mkdirs()
        } else {
            mainCacheDir.mkdirs()
        }

        val rvPreviewList: RecyclerView = findViewById(R.id.rvPreviewList)
        val imgPhotoProof1: ImageView = findViewById(R.id.imgPhotoProof1)
        val imgPhotoProof2: ImageView = findViewById(R.id.imgPhotoProof2)
        val imgSignExecutive: ImageView = findViewById(R.id.imgSignExecutive)
        val imgSignCustomer: ImageView = findViewById(R.id.imgSignCustomer)

        btnPreviewBack = findViewById(R.id.btnPreviewBack)
        btnPreviewSubmit = findViewById(R.id.btnPreviewSubmit)


        // The adapter reads the Intent directly, so its row count and contents are fixed by the
        // extras this activity was started with.
        rvPreviewList.adapter = PreviewRVAdapter()

        val layoutManager = LinearLayoutManager(applicationContext)
        rvPreviewList.layoutManager = layoutManager

        // decodeFile yields null for a missing path or an undecodable file, which leaves the view
        // empty. Each try keeps a failure in one image from stopping the rest of init, including
        // the button wiring at its end.
        try {
            imgPhotoProof1.scaleType = ImageView.ScaleType.FIT_XY
            imgPhotoProof1.setImageBitmap(
                BitmapFactory.decodeFile(
                    intent.getStringExtra(
                        "IMAGE_FILE_PATH_1"
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            imgPhotoProof2.scaleType = ImageView.ScaleType.FIT_XY
            imgPhotoProof2.setImageBitmap(
                BitmapFactory.decodeFile(
                    intent.getStringExtra(
                        "IMAGE_FILE_PATH_2"
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Both signatures come from SIGNATURE_TABLE, matched on the column named by
        // SIGNATURE_TABLE_FIELD[0]. The same two lookups run again in upload steps 3 and 4.
        try {
            imgSignExecutive.scaleType = ImageView.ScaleType.FIT_XY
            imgSignExecutive.setImageBitmap(
                renderImage(
                    "SIGNATURE_TABLE",
                    Values.SIGNATURE_TABLE_FIELD[0],
                    "1"
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            imgSignCustomer.scaleType = ImageView.ScaleType.FIT_XY
            imgSignCustomer.setImageBitmap(
                renderImage(
                    "SIGNATURE_TABLE",
                    Values.SIGNATURE_TABLE_FIELD[0],
                    "2"
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Wired after every image has been attempted. Because each image block catches its own
        // exceptions, the buttons still respond when an image fails to load.
        btnPreviewBack.setOnClickListener(this)
        btnPreviewSubmit.setOnClickListener(this)
    }

    /**
     * Opens a new DB helper on each call and turns column 1 of the cursor from getWhere into a
     * bitmap. init accepts a null result. Upload steps 3 and 4 dereference it with !!, so both
     * signature rows must exist before an installation is submitted.
     */
    private fun renderImage(tableName: String, tableField: String, condition: String): Bitmap? {
        val database = DB(applicationContext)
        val imgPhoto = database.getWhere(tableName, tableField, condition)
        // No matching row gives null. Column 1 must hold Base64 text: Base64.decode throws on
        // malformed input, and decodeByteArray returns null when the bytes are not an image.
        // use closes the cursor once the bitmap is read.
        return imgPhoto.use {
            if (imgPhoto.count > 0) {
                val decodedString: ByteArray = Base64.decode(imgPhoto.getString(1), Base64.DEFAULT)
                BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
            } else {
                null
            }
        }
    }

    /**
     * Submit reads DATA_SET_TYPE again on each tap. A value other than the three listed makes the
     * tap do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnPreviewBack -> {
                // finish drops fileURLs and the counter with the activity, so opening the preview
                // again starts the uploads from step 1.
                finish()
            }
            R.id.btnPreviewSubmit -> {
                // Both installation types go through the same upload sequence. Which save runs at
                // the end is decided from this extra again once all four uploads are done.
                when (intent.getStringExtra("DATA_SET_TYPE")) {
                    "ADD_CONSUMER" -> {
                        saveConsumer()
                    }
                    "NEW_INSTALLATION" -> {
                        uploadImageFilesProcessor()
                    }
                    "METER_REPLACEMENT_INSTALLATION" -> {
                        uploadImageFilesProcessor()
                    }
                }
            }
        }
    }

    /**
     * Draws the review as a vertical timeline. Rows are split into position ranges and each range
     * gets one colour. In each range the first row hides its top line, the last row hides its
     * bottom line and the rows between hide their dot, so the coloured line runs unbroken from one
     * dot to the next.
     */
    private inner class PreviewRVAdapter : RecyclerView.Adapter<PreviewRVAdapter.ViewHolder>() {

        /**
         * Five colours are chosen once per adapter, one per range. Each has alpha 192 of 255
         * (about 75% opaque), and each channel comes from nextInt(256), which gives 0 to 255. A
         * new adapter, as after the activity is recreated, picks new colours.
         */
        val color1: Int = Color.argb(
            192,
            Random().nextInt(256),
            Random().nextInt(256),
            Random().nextInt(256)
        )
        val color2: Int = Color.argb(
            192,
            Random().nextInt(256),
            Random().nextInt(256),
            Random().nextInt(256)
        )
        val color3: Int = Color.argb(
            192,
            Random().nextInt(256),
            Random().nextInt(256),
            Random().nextInt(256)
        )
        val color4: Int = Color.argb(
            192,
            Random().nextInt(256),
            Random().nextInt(256),
            Random().nextInt(256)
        )
        val color5: Int = Color.argb(
            192,
            Random().nextInt(256),
            Random().nextInt(256),
            Random().nextInt(256)
        )

        /**
         * Inflates with the parent but with attachToRoot false, so the RecyclerView attaches the
         * row itself while the row's layout params still come from the parent.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(applicationContext)
                    .inflate(R.layout.list_item_preview_list, parent, false)
            )
        }

        /**
         * Each bind reads its value from the Intent again, and the adapter caches nothing between
         * binds.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A recycled holder may come from a row whose dot was hidden.
            holder.viewDot.visibility = View.VISIBLE
            when (intent.getStringExtra("DATA_SET_TYPE")) {
                "ADD_CONSUMER" -> {
                    // Runs on every ADD_CONSUMER bind. Setting GONE again has no further effect,
                    // and the photos were still decoded in init.
                    findViewById<LinearLayout>(R.id.llImagesParent).visibility = View.GONE
                    holder.tvItemTitle.text = Values.DATA_ADD_CONSUMER[position]

                    // The !! requires every label in the array to have an extra. A missing one
                    // throws here, while the row is being bound.
                    if (intent.getStringExtra(Values.DATA_ADD_CONSUMER[position])!!.isEmpty()) {
                        holder.tvItemData.text = getString(R.string.not_available)
                    } else {
                        holder.tvItemData.text =
                            intent.getStringExtra(Values.DATA_ADD_CONSUMER[position])
                    }

                    // Positions 0 to 3 form the first group and 4 to 14 the second. A position
                    // outside both gets no colour from this when, because it has no else branch.
                    when (position) {
                        in 0..3 -> {
                            holder.viewHeaderLine.setBackgroundColor(color1)
                            holder.viewFooterLine.setBackgroundColor(color1)

                            // mutate gives this row's dot its own drawable state. Without it,
                            // setColor could recolour the background shared by every dot inflated
                            // from the same resource. invalidateSelf asks for a redraw in the new
                            // colour.
                            val dotBackground = holder.viewDot.background.mutate() as GradientDrawable
                            dotBackground.setColor(color1)
                            dotBackground.invalidateSelf()

                            // The group colour is set on both lines first and only then cleared on
                            // the boundary row. This order means a recycled row never keeps a
                            // transparent line from an earlier position.
                            when (position) {
                                0 -> {
                                    holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                                }
                                3 -> {
                                    holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                                    // Rows 1 to 3 show only the text before the first '#', while
                                    // saveConsumer sends the second '#'-separated part with its
                                    // spaces removed. For "North # 12" the row shows "North " and
                                    // the request carries "12".
                                    holder.tvItemData.text = intent.getStringExtra(Values.DATA_ADD_CONSUMER[position]).toString().split("#")[0]
                                }
                                else -> {
                                    holder.viewDot.visibility = View.GONE
                                    holder.tvItemData.text = intent.getStringExtra(Values.DATA_ADD_CONSUMER[position]).toString().split("#")[0]
                                }
                            }
                        }
                        in 4..14 -> {
                            // Second group, positions 4 to 14. Its values are shown whole, without
                            // the '#' split.
                            holder.viewHeaderLine.setBackgroundColor(color2)
                            holder.viewFooterLine.setBackgroundColor(color2)

                            val dotBackground =
                                holder.viewDot.background.mutate() as GradientDrawable
                            dotBackground.setColor(color2)
                            dotBackground.invalidateSelf()

                            when (position) {
                                4 -> {
                                    holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                                }
                                14 -> {
                                    holder.viewFooterLine.setBackgroundColor(
                                        getColor(
                                            android.R.color.transparent
                                        )
                                    )
                                }
                                else -> {
                                    holder.viewDot.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
                "NEW_INSTALLATION" -> {
                    // Same row logic as ADD_CONSUMER, but over DATA_NEW_INSTALLATION and with five
                    // groups.
                    holder.tvItemTitle.text = Values.DATA_NEW_INSTALLATION[position]

                    if (intent.getStringExtra(Values.DATA_NEW_INSTALLATION[position])!!.isEmpty()) {
                        holder.tvItemData.text = getString(R.string.not_available)
                    } else {
                        holder.tvItemData.text =
                            intent.getStringExtra(Values.DATA_NEW_INSTALLATION[position])
                    }

                    // The groups here are 0–3, 4–14, 15–17, 18–28, and a last one from 29 up that
                    // opens at 29 and closes at 31.
                    when (position) {
                        in 0..3 -> {
                            holder.viewHeaderLine.setBackgroundColor(color1)
                            holder.viewFooterLine.setBackgroundColor(color1)

                            val dotBackground = holder.viewDot.background.mutate() as GradientDrawable
                            dotBackground.setColor(color1)
                            dotBackground.invalidateSelf()

                            when (position) {
                                0 -> {
                                    holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                                }
                                3 -> {
                                    holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                                    holder.tvItemData.text = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[position]).toString().split("#")[0]
                                }
                                else -> {
                                    holder.viewDot.visibility = View.GONE
                                    holder.tvItemData.text = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[position]).toString().split("#")[0]
                                }
                            }
                        }
                        in 4..14 -> {
                            holder.viewHeaderLine.setBackgroundColor(color2)
                            holder.viewFooterLine.setBackgroundColor(color2)

                            val dotBackground =
                                holder.viewDot.background.mutate() as GradientDrawable
                            dotBackground.setColor(color2)
                            dotBackground.invalidateSelf()

                            when (position) {
                                4 -> {
                                    holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                                }
                                14 -> {
                                    holder.viewFooterLine.setBackgroundColor(
                                        getColor(
                                            android.R.color.transparent
                                        )
                                    )
                                }
                                else -> {
                                    holder.viewDot.visibility = View.GONE
                                }
                            }
                        }
                        in 15..17 -> {
                            // A three-row group, so of 15 to 17 only position 16 hides its dot.
                            holder.viewHeaderLine.setBackgroundColor(color3)
                            holder.viewFooterLine.setBackgroundColor(color3)

                            val dotBackground =
                                holder.viewDot.background.mutate() as GradientDrawable
                            dotBackground.setColor(color3)
                            dotBackground.invalidateSelf()

                            when (position) {
                                15 -> {
                                    holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                                }
                                17 -> {
                                    holder.viewFooterLine.setBackgroundColor(
                                        getColor(
                                            android.R.color.transparent
                                        )
                                    )
                                }
                                else -> {
                                    holder.viewDot.visibility = View.GONE
                                }
                            }
                        }
                        in 18..28 -> {
                            holder.viewHeaderLine.setBackgroundColor(color4)
                            holder.viewFooterLine.setBackgroundColor(color4)

                            val dotBackground =
                                holder.viewDot.background.mutate() as GradientDrawable
                            dotBackground.setColor(color4)
                            dotBackground.invalidateSelf()

                            when (position) {
                                18 -> {
                                    holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                                }
                                28 -> {
                                    holder.viewFooterLine.setBackgroundColor(
                                        getColor(
                                            android.R.color.transparent
                                        )
                                    )
                                }
                                else -> {
                                    holder.viewDot.visibility = View.GONE
                                }
                            }
                        }
                        else -> {
                            // Catch-all for position 29 and above. A position past 31 would also
                            // land here and hide its dot.
                            holder.viewHeaderLine.setBackgroundColor(color5)
                            holder.viewFooterLine.setBackgroundColor(color5)

                            val dotBackground =
                                holder.viewDot.background.mutate() as GradientDrawable
                            dotBackground.setColor(color5)
                            dotBackground.invalidateSelf()

                            when (position) {
                                29 -> {
                                    holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                                }
                                31 -> {
                                    holder.viewFooterLine.setBackgroundColor(
                                        getColor(
                                            android.R.color.transparent
                                        )
                                    )
                                }
                                else -> {
                                    holder.viewDot.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
                "METER_REPLACEMENT_INSTALLATION" -> {
                    // Same pattern over DATA_METER_REPLACEMENT_INSTALLATION. Its fourth group runs
                    // two rows longer, 18 to 30, which moves the last group to 31 to 33.
                    holder.tvItemTitle.text = Values.DATA_METER_REPLACEMENT_INSTALLATION[position]

                    if (intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[position])!!.isEmpty()) {
                        holder.tvItemData.text = getString(R.string.not_available)
                    } else {
                        holder.tvItemData.text =
                            intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[position])
                    }

                    when (position) {
                        in 0..3 -> {
                            holder.viewHeaderLine.setBackgroundColor(color1)
                            holder.viewFooterLine.setBackgroundColor(color1)

                            val dotBackground = holder.viewDot.background.mutate() as GradientDrawable
                            dotBackground.setColor(color1)
                            dotBackground.invalidateSelf()

                            when (position) {
                                0 -> {
                                    holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                                }
                                3 -> {
                                    holder.viewFooterLine.setBackgroundColor(getColor(android.R.color.transparent))
                                    holder.tvItemData.text = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[position]).toString().split("#")[0]
                                }
                                else -> {
                                    holder.viewDot.visibility = View.GONE
                                    holder.tvItemData.text = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[position]).toString().split("#")[0]
                                }
                            }
                        }
                        in 4..14 -> {
                            holder.viewHeaderLine.setBackgroundColor(color2)
                            holder.viewFooterLine.setBackgroundColor(color2)

                            val dotBackground =
                                holder.viewDot.background.mutate() as GradientDrawable
                            dotBackground.setColor(color2)
                            dotBackground.invalidateSelf()

                            when (position) {
                                4 -> {
                                    holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                                }
                                14 -> {
                                    holder.viewFooterLine.setBackgroundColor(
                                        getColor(
                                            android.R.color.transparent
                                        )
                                    )
                                }
                                else -> {
                                    holder.viewDot.visibility = View.GONE
                                }
                            }
                        }
                        in 15..17 -> {
                            holder.viewHeaderLine.setBackgroundColor(color3)
                            holder.viewFooterLine.setBackgroundColor(color3)

                            val dotBackground =
                                holder.viewDot.background.mutate() as GradientDrawable
                            dotBackground.setColor(color3)
                            dotBackground.invalidateSelf()

                            when (position) {
                                15 -> {
                                    holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                                }
                                17 -> {
                                    holder.viewFooterLine.setBackgroundColor(
                                        getColor(
                                            android.R.color.transparent
                                        )
                                    )
                                }
                                else -> {
                                    holder.viewDot.visibility = View.GONE
                                }
                            }
                        }
                        in 18..30 -> {
                            holder.viewHeaderLine.setBackgroundColor(color4)
                            holder.viewFooterLine.setBackgroundColor(color4)

                            val dotBackground =
                                holder.viewDot.background.mutate() as GradientDrawable
                            dotBackground.setColor(color4)
                            dotBackground.invalidateSelf()

                            when (position) {
                                18 -> {
                                    holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                                }
                                30 -> {
                                    holder.viewFooterLine.setBackgroundColor(
                                        getColor(
                                            android.R.color.transparent
                                        )
                                    )
                                }
                                else -> {
                                    holder.viewDot.visibility = View.GONE
                                }
                            }
                        }
                        else -> {
                            // Catch-all for position 31 and above, with 31 opening the group and
                            // 33 closing it.
                            holder.viewHeaderLine.setBackgroundColor(color5)
                            holder.viewFooterLine.setBackgroundColor(color5)

                            val dotBackground =
                                holder.viewDot.background.mutate() as GradientDrawable
                            dotBackground.setColor(color5)
                            dotBackground.invalidateSelf()

                            when (position) {
                                31 -> {
                                    holder.viewHeaderLine.setBackgroundColor(getColor(android.R.color.transparent))
                                }
                                33 -> {
                                    holder.viewFooterLine.setBackgroundColor(
                                        getColor(
                                            android.R.color.transparent
                                        )
                                    )
                                }
                                else -> {
                                    holder.viewDot.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * An unknown or missing DATA_SET_TYPE gives an empty list, so onBindViewHolder is never
         * asked for a row in that case.
         */
        override fun getItemCount(): Int {
            return when (intent.getStringExtra("DATA_SET_TYPE")) {
                "ADD_CONSUMER" -> {
                    Values.DATA_ADD_CONSUMER.size
                }
                "NEW_INSTALLATION" -> {
                    Values.DATA_NEW_INSTALLATION.size
                }
                "METER_REPLACEMENT_INSTALLATION" -> {
                    Values.DATA_METER_REPLACEMENT_INSTALLATION.size
                }
                else -> {
                    0
                }
            }
        }

        /**
         * Looks up the five child views once, when the holder is created, so binding a row does no
         * findViewById on it.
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
     * Posts the ADD_CONSUMER form directly, with no image uploads. The loading dialog is dismissed
     * on every outcome: success, rejection, parse failure and network error.
     */
    private fun saveConsumer() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        // The anonymous subclass overrides getParams, which Volley calls when it builds the
        // request body. The fields are therefore read from the Intent when the request is sent,
        // not when it is created here.
        val registerRequest: StringRequest = object : StringRequest(
            Method.POST,
            RestAPI.ADD_CONSUMER,
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    // A false status shows the server's message and the user stays on the
                    // preview. A missing status or message throws JSONException, which shows the
                    // generic error.
                    if (jsonObject.getBoolean("status")) {
                        // NEW_TASK together with CLEAR_TASK starts DashboardActivity as the only
                        // activity in its task, so Back cannot return to this preview. The local
                        // val intent shadows the activity's intent inside this block.
                        Toast.makeText(applicationContext, "Data Submitted Successfully", Toast.LENGTH_SHORT).show()
                        val intent = Intent(applicationContext, DashboardActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    } else {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_SHORT).show()
                } catch (e: Error) {
                    e.printStackTrace()
                }
                // Runs after the success branch too, after finish has already been called.
                loadingDialog.dismiss()
            },
            Response.ErrorListener { error: VolleyError ->
                Log.e("Response - 808", error.toString())
                // Reached on timeouts, connection failures and HTTP error statuses once the retry
                // policy is used up. The user stays on the preview and can tap submit again.
                loadingDialog.dismiss()
                Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_SHORT).show()
            }
        ) {
            // Inside this object, intent resolves to the activity's getIntent, since StringRequest
            // has no member of that name. The extras at indices 1 to 3 must contain '#', or
            // split(...)[1] throws. A missing extra is sent as the text "null", produced by
            // toString.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> =
                    HashMap()

                // Spaces are stripped from the three ids, so " 12" becomes "12".
                params["division_id"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[1]).toString().split("#")[1].replace(" ", "")
                params["sub_division_id"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[2]).toString().split("#")[1].replace(" ", "")
                params["section_id"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[3]).toString().split("#")[1].replace(" ", "")
                params["consumer_number"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[4]).toString()
                params["plot_owner_name"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[5]).toString()
                params["relation_name"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[6]).toString()
                params["address"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[7]).toString()
                params["plot_location"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[8]).toString()
                params["building_number"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[9]).toString()
                params["ward_number"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[10]).toString()
                params["building_category"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[11]).toString()
                params["mobile_number"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[12]).toString()
                params["aadhaar_number"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[13]).toString()
                params["available_consumer_number"] = intent.getStringExtra(Values.DATA_ADD_CONSUMER[14]).toString()
                // The token saved under "TOKEN" is sent along with the form fields.
                params["token"] = PreferenceManager(applicationContext).getString("TOKEN")
                return params
            }
        }
        val requestQueue = VolleyQueue.get(applicationContext)
        // A 30000 ms timeout with one retry and multiplier 1.0. Before retrying, Volley adds
        // timeout × multiplier, so the second attempt waits 30000 + 30000 = 60000 ms. That is up
        // to about 90 s in all before the error listener runs.
        registerRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(registerRequest)
    }

    /**
     * Posts the NEW_INSTALLATION form together with the four uploaded filenames. It is called only
     * once imageUploadCounter has reached 5, since getParams reads fileURLs[0] to [3].
     */
    private fun saveMeterInstallationDetails() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val registerRequest: StringRequest = object : StringRequest(
            Method.POST,
            RestAPI.SAVE_METER_INSTALLATION_DETAILS,
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    // A true status is handled as in saveConsumer: a toast, then the dashboard in
                    // a cleared task.
                    if (jsonObject.getBoolean("status")) {
                        Toast.makeText(applicationContext, "Data Submitted Successfully", Toast.LENGTH_SHORT).show()
                        val intent = Intent(applicationContext, DashboardActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    } else {
                        // A false status without a "message" shows a fixed text here, instead of
                        // the JSONException escaping to the outer catch.
                        try {
                            Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                        } catch (e: JSONException) {
                            Toast.makeText(applicationContext, "An operational error occurred, Please try again.", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_SHORT).show()
                } catch (e: Error) {
                    e.printStackTrace()
                }
                loadingDialog.dismiss()
            },
            Response.ErrorListener { error: VolleyError ->
                Log.e("Response - New Install", error.toString())
                loadingDialog.dismiss()
                Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_SHORT).show()
            }
        ) {
            // Indices 1 to 31 of DATA_NEW_INSTALLATION map one to one to the fields below, and 1
            // to 3 must contain '#'. Unlike saveConsumer, the '#'-separated part is sent with its
            // spaces kept, so " 12" stays " 12".
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> =
                    HashMap()

                params["division_id"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[1]).toString().split("#")[1]
                params["sub_division_id"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[2]).toString().split("#")[1]
                params["section_id"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[3]).toString().split("#")[1]
                params["consumer_number"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[4]).toString()
                params["plot_owner_name"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[5]).toString()
                params["relation_name"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[6]).toString()
                params["address"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[7]).toString()
                params["plot_location"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[8]).toString()
                params["building_number"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[9]).toString()
                params["ward_number"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[10]).toString()
                params["building_category"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[11]).toString()
                params["mobile_number"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[12]).toString()
                params["aadhaar_number"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[13]).toString()
                params["available_consumer_number"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[14]).toString()
                // Indices 15 to 31 are the installation fields that the ADD_CONSUMER form does not
                // carry.
                params["is_permanent"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[15]).toString()
                params["present_conn_type"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[16]).toString()
                params["is_tank_exist"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[17]).toString()
                params["installation_date"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[18]).toString()
                params["pvr_no"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[19]).toString()
                params["meter_make_id"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[20]).toString()
                params["meter_size"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[21]).toString()
                params["new_meter_number"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[22]).toString()
                params["new_meter_reading"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[23]).toString()
                params["upvc_pipe_length"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[24]).toString()
                params["is_union_replaced"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[25]).toString()
                params["is_valve_replaced"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[26]).toString()
                params["is_fta_replaced"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[27]).toString()
                params["is_nrv_used"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[28]).toString()
                params["remarks"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[29]).toString()
                params["latitude"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[30]).toString()
                params["longitude"] = intent.getStringExtra(Values.DATA_NEW_INSTALLATION[31]).toString()
                // Indices follow the upload order. 0 and 1 are the two photos, 2 is the
                // executive's signature (stored under condition "1"), and 3 is the customer's
                // (under "2"). Each value is the "filename" returned by uploadFile.
                params["image_1"] = fileURLs[0]
                params["image_2"] = fileURLs[1]
                params["customer_signature"] = fileURLs[3]
                params["representative_signature"] = fileURLs[2]
                // Read each time Volley builds the body, so a retry sends the token stored at that
                // moment.
                params["token"] = PreferenceManager(applicationContext).getString("TOKEN")
                return params
            }
        }
        val requestQueue = VolleyQueue.get(applicationContext)
        registerRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(registerRequest)
    }

    /**
     * Posts the METER_REPLACEMENT_INSTALLATION form. The flow and response handling are the same
     * as in saveMeterInstallationDetails, but the fields are read through
     * DATA_METER_REPLACEMENT_INSTALLATION.
     */
    private fun saveMeterReplacementDetails() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val registerRequest: StringRequest = object : StringRequest(
            Method.POST,
            RestAPI.SAVE_METER_REPLACEMENT_DETAILS,
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.getBoolean("status")) {
                        Toast.makeText(applicationContext, "Data Submitted Successfully", Toast.LENGTH_SHORT).show()
                        val intent = Intent(applicationContext, DashboardActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    } else {
                        try {
                            Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                        } catch (e: JSONException) {
                            Toast.makeText(applicationContext, "An operational error occurred, Please try again.", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_SHORT).show()
                } catch (e: Error) {
                    e.printStackTrace()
                }
                loadingDialog.dismiss()
            },
            Response.ErrorListener { error: VolleyError ->
                Log.e("Response - New Install", error.toString())
                loadingDialog.dismiss()
                Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_SHORT).show()
            }
        ) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> =
                    HashMap()

                params["division_id"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[1]).toString().split("#")[1]
                params["sub_division_id"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[2]).toString().split("#")[1]
                params["section_id"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[3]).toString().split("#")[1]
                params["consumer_number"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[4]).toString()
                params["plot_owner_name"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[5]).toString()
                params["relation_name"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[6]).toString()
                params["address"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[7]).toString()
                params["plot_location"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[8]).toString()
                params["building_number"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[9]).toString()
                params["ward_number"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[10]).toString()
                params["building_category"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[11]).toString()
                params["mobile_number"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[12]).toString()
                params["aadhaar_number"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[13]).toString()
                params["available_consumer_number"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[14]).toString()
                params["is_permanent"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[15]).toString()
                params["present_conn_type"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[16]).toString()
                params["is_tank_exist"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[17]).toString()
                // From index 18 the order differs from the new-installation form.
                // old_meter_number, removal_reason and old_meter_reading are added and
                // new_meter_reading is absent, so upvc_pipe_length moves from 24 to 26 and the
                // list ends at 33.
                params["old_meter_number"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[18]).toString()
                params["removal_reason"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[19]).toString()
                params["installation_date"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[20]).toString()
                params["pvr_no"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[21]).toString()
                params["old_meter_reading"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[22]).toString()
                params["new_meter_number"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[23]).toString()
                params["meter_make_id"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[24]).toString()
                params["meter_size"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[25]).toString()
                params["upvc_pipe_length"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[26]).toString()
                params["is_union_replaced"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[27]).toString()
                params["is_valve_replaced"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[28]).toString()
                params["is_fta_replaced"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[29]).toString()
                params["is_nrv_used"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[30]).toString()
                params["remarks"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[31]).toString()
                params["latitude"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[32]).toString()
                params["longitude"] = intent.getStringExtra(Values.DATA_METER_REPLACEMENT_INSTALLATION[33]).toString()
                // The same four filenames, in the same index order, as the new-installation save.
                params["image_1"] = fileURLs[0]
                params["image_2"] = fileURLs[1]
                params["customer_signature"] = fileURLs[3]
                params["representative_signature"] = fileURLs[2]
                params["token"] = PreferenceManager(applicationContext).getString("TOKEN")
                return params
            }
        }
        val requestQueue = VolleyQueue.get(applicationContext)
        registerRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        requestQueue.add(registerRequest)
    }

    // Steps 1-2 upload the two photos, steps 3-4 the two stored signatures.
    private fun uploadImageFilesProcessor() {
        // imageUploadCounter picks the step, and each step's upload callback advances it and calls
        // back here. Once it reaches 5, all four files are uploaded and a later tap (after a failed
        // save) sends the save again.
        when (imageUploadCounter) {
            // Photo 1 is compressed with Luban to within 720 wide by 1280 high, with a max size of
            // 512, before upload. A compression error is only printed, which leaves the counter at
            // 1 so the next tap starts over.
            1 -> {
                // Needs IMAGE_FILE_PATH_1 to be set, because File throws on a null path.
                val file = File(intent.getStringExtra("IMAGE_FILE_PATH_1"))
                Luban.compress(this, file)
                    .setMaxSize(512)
                    .setMaxHeight(1280)
                    .setMaxWidth(720)
                    .putGear(4)
                    .asObservable()
                    .subscribe(Consumer { compressedFile: File ->
                        uploadImageToServer(
                            compressedFile
                        )
                    }, Consumer { throwable: Throwable -> throwable.printStackTrace() })
            }
            // Photo 2 uses larger limits, 1080 by 1920, with the same size cap and gear.
            2 -> {
                val file = File(intent.getStringExtra("IMAGE_FILE_PATH_2"))
                Luban.compress(this, file)
                    .setMaxSize(512)
                    .setMaxHeight(1920)
                    .setMaxWidth(1080)
                    .putGear(4)
                    .asObservable()
                    .subscribe(Consumer { compressedFile: File ->
                        uploadImageToServer(
                            compressedFile
                        )
                    }, Consumer { throwable: Throwable -> throwable.printStackTrace() })
            }
            3 -> {
                // Both signature steps write the same <localClassName>.png. Step 4 overwrites step
                // 3's file only after step 3's upload has finished, because step 4 starts from
                // that upload's callback.
                val fileName = localClassName + ".png"

                val file = File(mainCacheDir, fileName)
                val tempFileStream = FileOutputStream(file)
                // The !! requires the executive's signature row to exist. PNG is lossless, so
                // Bitmap.compress ignores the quality value 85.
                renderImage("SIGNATURE_TABLE", Values.SIGNATURE_TABLE_FIELD[0], "1")!!.compress(
                    Bitmap.CompressFormat.PNG,
                    85,
                    tempFileStream
                )
                // Flushed and closed before the upload, so the whole PNG is on disk when
                // uploadImageToServer reads it back.
                tempFileStream.flush()
                tempFileStream.close()

                uploadImageToServer(file)
            }
            // Same as step 3, but for the customer's signature row, matched with condition "2".
            4 -> {
                val fileName = localClassName + ".png"

                val file = File(mainCacheDir, fileName)
                val tempFileStream = FileOutputStream(file)
                renderImage("SIGNATURE_TABLE", Values.SIGNATURE_TABLE_FIELD[0], "2")!!.compress(
                    Bitmap.CompressFormat.PNG,
                    85,
                    tempFileStream
                )
                tempFileStream.flush()
                tempFileStream.close()

                uploadImageToServer(file)
            }
            // Only a tap after all four uploads have succeeded gets here. The upload callback
            // calls the save methods itself when the counter reaches 5, without passing through
            // this branch.
            5 -> {
                when (intent.getStringExtra("DATA_SET_TYPE")) {
                    "NEW_INSTALLATION" -> saveMeterInstallationDetails()
                    "METER_REPLACEMENT_INSTALLATION" -> saveMeterReplacementDetails()
                }
            }
        }
    }

    /**
     * Re-encodes the file in place as PNG, matching the image/png type of its multipart part, and
     * then posts it with Ion. When the reply carries a filename, the callback records it, raises
     * the counter and starts the next step, or the save after the fourth file.
     */
    private fun uploadImageToServer(imageFile: File) {
        Log.e("filename", imageFile.toString())

        // getBitmap decodes the whole file into memory before the FileOutputStream truncates that
        // same file, so compress can write the PNG back over it without cutting the read short.
        val bmp = MediaStore.Images.Media.getBitmap(contentResolver, Uri.fromFile(imageFile))
        val fileStream = FileOutputStream(imageFile)
        // Quality 50 has no effect on PNG output.
        bmp.compress(Bitmap.CompressFormat.PNG, 50, fileStream)
        fileStream.close()

        // One dialog per upload: it is shown before the request and dismissed first thing in the
        // callback, so the four uploads show four dialogs in turn.
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()
        try {
            // Integer division logs whole kilobytes, so a 1536-byte file logs 1.
            Log.e("uploading file size: ", (imageFile.length() / 1024).toString())

            // The multipart form has one fixed text field and the image in the part named "name",
            // sent as image/png.
            val future = Ion.with(applicationContext)
                .load(RestAPI.UPLOAD_FILE)
                .setMultipartParameter("goop", "noop")
                .setMultipartFile("name", "image/png", imageFile)

            // The callback runs after this method has returned, so the catch blocks around it
            // never see its failures. A failed request arrives with result null, result.toString()
            // gives "null", and JSONObject("null") throws JSONException, which the catch below
            // turns into a toast.
            future.asJsonObject().setCallback { e: Exception?, result: JsonObject? ->
                loadingDialog.dismiss()
                try {
                    val data = JSONObject(result.toString())
                    // A reply without "filename" also throws JSONException. Nothing is appended,
                    // the counter stays, and the next tap repeats the same step.
                    fileURLs.add(data.getString("filename"))

                    // Trace from a fresh start: photo 1 raises the counter to 2, photo 2 to 3, the
                    // executive signature to 4, and the customer signature to 5, which selects the
                    // save branch below.
                    imageUploadCounter += 1
                    if (imageUploadCounter < 5) {
                        uploadImageFilesProcessor()
                    } else {
                        // The save is chosen from DATA_SET_TYPE here and called directly, not
                        // through step 5 of uploadImageFilesProcessor.
                        when (intent.getStringExtra("DATA_SET_TYPE")) {
                            "NEW_INSTALLATION" -> {
                                saveMeterInstallationDetails()
                            }
                            "METER_REPLACEMENT_INSTALLATION" -> {
                                saveMeterReplacementDetails()
                            }
                        }
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                    loadingDialog.dismiss()
                    Toast.makeText(applicationContext, R.string.operational_error, Toast.LENGTH_SHORT).show()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            loadingDialog.dismiss()
        } catch (ex: java.lang.Error) {
            ex.printStackTrace()
            loadingDialog.dismiss()
        }
    }
}
