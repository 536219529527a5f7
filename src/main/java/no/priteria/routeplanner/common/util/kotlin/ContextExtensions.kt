/*
 * Resolves color resources through ContextCompat, returning either a plain color int or a
 * single-color ColorStateList usable as a tint.
 */
package no.priteria.routeplanner.common.util.kotlin

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Context.getColorCompat(@ColorRes res: Int) = ContextCompat.getColor(this, res)

fun Context.getColorTintListCompat(@ColorRes res: Int): ColorStateList = ColorStateList.valueOf(ContextCompat.getColor(this, res))
