/*
 * Empty DialogFragment subclass that adds nothing to its parent.
 */
package ixrovik.mimibao.ui;

import androidx.fragment.app.DialogFragment;

public class ReportFragment extends DialogFragment {
}
