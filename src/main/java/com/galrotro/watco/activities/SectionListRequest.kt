/*
 * Requests a section list for the sub-division chosen on the replacement screen. It sends the
 * saved token and an id taken from that screen's sub-division field.
 */
package com.galrotro.watco.activities

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.galrotro.watco.dialogs.LoadingDialog
import com.galrotro.watco.utils.storage.local.PreferenceManager

class SectionListRequest(
    private val activity: ReplacementActivity,
    private val loadingDialog: LoadingDialog, method: Int, url: String?,
    listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {

    /**
     * For field text "North # 4 2", split gives ["North ", " 4 2"], and removing the spaces sends
     * "42". Text without '#' makes get(1) throw, and with several '#' only the second piece is
     * used.
     */
    override fun getParams(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap<String, String>()
        params["token"] = PreferenceManager(activity.applicationContext).getString("TOKEN")
        // The sub-division id is the part after '#' in the field text, without spaces
        params["sub_division_id"] = activity.tietSubDivision.getText().toString().split("#").get(1).replace(" ", "")
        return params
    }
}
