// Stand-in for the Anko library (not served here), package sdk15.listeners: only the extensions this app calls.
package org.jetbrains.anko.sdk15.listeners

import android.view.View
import android.widget.TextView
import org.jetbrains.anko.TextWatcherBuilder

fun View.onClick(l: (v: View?) -> Unit) {
    setOnClickListener { v -> l(v) }
}

fun TextView.textChangedListener(init: TextWatcherBuilder.() -> Unit) {
    val builder = TextWatcherBuilder()
    builder.init()
    addTextChangedListener(builder)
}
