/*
 * View contract for an image picker grid. It supplies a context and column count and receives
 * picked paths, removals, a circle-image path and permission failures. It also starts activities
 * for results.
 */
package ixrovik.mimibao.mvp.view;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import ixrovik.mimibao.mvp.model.Image;

public interface IChooseImageListView {
    Context getContext();

    void showError(String msg);

    void getImageList(ArrayList<String> imgPath, int type);

    void removeImg(Image img);

    void chooseImg();

    void goActivityForResult(Intent intent, int requestCode);

    void openCameraPermissionFail();

    void openWriteExternalStorageFail();

    void setCircleImg(String path);

    int getNumColumns();
}
