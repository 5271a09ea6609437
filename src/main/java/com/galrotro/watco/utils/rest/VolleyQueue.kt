package com.galrotro.watco.utils.rest

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The app's one Volley request queue. Every queue starts its own cache and network threads, which
 * run until the queue is stopped, so all screens add their requests to this one.
 */
object VolleyQueue {
    private var queue: RequestQueue? = null

    @Synchronized
    fun get(context: Context): RequestQueue =
        queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }
}
