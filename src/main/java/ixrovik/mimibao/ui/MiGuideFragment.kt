/*
 * A plain dialog. onCreate sets the dialog_fragment style, onCreateView removes the title bar and
 * inflates the layout, and onStart wires the OK button to dismiss it.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.fragment.app.DialogFragment

import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

import ixrovik.mimibao.R

/**
 * 米币说明: shown when an ad page can be clicked for coins; tells the user how to earn them.
 */
class MiGuideFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature must be requested before the dialog's content is set, which is why this
        // runs here and not later.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_mi_guide, container)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the dialog becomes visible, so the listener is set again and
        // replaces the previous one.
        view!!.find<Button>(R.id.bt_ok).onClick {
            dismiss()
        }
    }
}
