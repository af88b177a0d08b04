/*
 * View contract that supplies the camera permission code, context, window and header view, and
 * starts activities for a result.
 */
package ixrovik.mimibao.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

public interface IChooseImageView {
    int getCameraPermissionCode();

    Context getContext();

    Window getWindow();

    View getHeaderView();

    void goActivityForResult(Intent intent, int requestCode);
}
