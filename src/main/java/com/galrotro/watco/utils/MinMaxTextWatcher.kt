package com.galrotro.watco.utils

import android.text.TextWatcher

/**
 * A TextWatcher for a number field kept within min..max; subclasses do the check.
 */
abstract class MinMaxTextWatcher(min: Int, max: Int) : TextWatcher
