/*
 * Function object that takes a nullable View and does nothing.
 */
package ixrovik.mimibao.ui

import android.view.View

class HomeFragmentInit2: (View?) -> Unit {
    override fun invoke(it: View?) {
    }
}
