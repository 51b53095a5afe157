/*
 * Removes ASCII spaces and ideographic spaces (U+3000) from typed or pasted text.
 */
package com.sensetime.community

import android.text.InputFilter
import android.text.Spanned

// Strips half-width and full-width spaces from the typed text
class PublishTitleInputFilter : InputFilter {
	override fun filter(
			source: CharSequence?, start: Int, end: Int,
			dest: Spanned?, dstart: Int, dend: Int,
	): CharSequence? {
		// A null return tells InputFilter to accept the source as typed. For example, "a b"
		// becomes "ab".
		if(source.isNullOrEmpty()){
			return null
		}
		return if (source.toString().contains(" ")
				|| source.toString().contains("\u3000")
		) {
			source.toString().replace(" ", "").replace("\u3000", "")
		} else null
	}
}
