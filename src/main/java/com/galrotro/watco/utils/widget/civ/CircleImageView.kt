package com.galrotro.watco.utils.widget.civ

import android.content.Context
import android.util.AttributeSet

/**
 * The round user photo; de.hdodenhof's CircleImageView does the drawing.
 */
class CircleImageView(context: Context, attrs: AttributeSet?) :
    de.hdodenhof.circleimageview.CircleImageView(context, attrs)
