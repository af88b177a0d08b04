/*
 * Base view contract that shows an error message and supplies a Context.
 */
package ixrovik.mimibao.mvp.view;

import android.content.Context;

public interface IBaseView {
    void showError(String msg);

    Context getContext();

}
