// Stand-in for the Anko library (not served here): only the extensions this app calls.
package org.jetbrains.anko

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

fun View.onClick(l: (v: View?) -> Unit) {
    setOnClickListener { v -> l(v) }
}

fun CompoundButton.onCheckedChange(l: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> l(buttonView, isChecked) }
}

fun TextView.textChangedListener(init: TextWatcherBuilder.() -> Unit) {
    val builder = TextWatcherBuilder()
    builder.init()
    addTextChangedListener(builder)
}

/** Collects the callbacks given inside `textChangedListener { ... }`. */
class TextWatcherBuilder : TextWatcher {
    private var textChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null

    fun onTextChanged(listener: (s: CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
        textChanged = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        textChanged?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {}
}

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * A view id that is not found raises IllegalArgumentException in this stub, whereas Anko's find
 * fails when it casts the null result.
 */
fun <T : View> View.find(id: Int): T = findViewById<T>(id) ?: throw IllegalArgumentException("No view with id $id")

// Write-only properties, as in Anko: a background set from a colour or a resource cannot be read back.
var View.backgroundColor: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException("write-only")
    set(value) = setBackgroundColor(value)

var View.backgroundResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException("write-only")
    set(value) = setBackgroundResource(value)

/**
 * This stub lets the colour be read back, unlike Anko, whose textColor getter is write-only and
 * throws.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var ImageView.imageBitmap: Bitmap?
    get() = (drawable as? BitmapDrawable)?.bitmap
    set(value) = setImageBitmap(value)

var View.enabled: Boolean
    get() = isEnabled
    set(value) { isEnabled = value }
