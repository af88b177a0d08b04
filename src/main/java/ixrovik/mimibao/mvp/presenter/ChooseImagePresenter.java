/*
 * Lets the user pick a head image from a bottom popup menu. showHeaderPop dims the window and
 * shows the menu, and each button restores full brightness and dismisses it. The camera and album
 * choices go through choicePhoto, which on API 23 and later first checks camera and storage
 * permissions. If either is missing it requests them instead of launching. When both are granted,
 * ChoicePicActivity starts for a result, with extras saying whether to use the camera and whether
 * to zoom.
 */
package ixrovik.mimibao.mvp.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ixrovik.mimibao.mvp.view.IChooseImageView;
import ixrovik.mimibao.ui.ChoicePicActivity;

public class ChooseImagePresenter {
    public static final int CHOOSE_HEAD = 0x000003E9;
    private IChooseImageView iChooseImageView;
    private PopupWindow menuWindow;
    private boolean needZoom = false;
    /**
     * Set by choicePhoto before any permission request, so the caller can resume the same choice
     * through getFromCamra once the permission result arrives.
     */
    private boolean fromCamra;

    public ChooseImagePresenter(IChooseImageView iChooseImageView) {
        this.iChooseImageView = iChooseImageView;
    }

    public void setNeedZoom(boolean needZoom) {
        this.needZoom = needZoom;
    }

    /**
     * The dismiss listener restores full opacity and clears menuWindow, so the popup must be shown
     * again before any button handler runs.
     */
    public void showHeaderPop() {
        menuWindow = new PopupWindow(iChooseImageView.getHeaderView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuWindow.setFocusable(true);
        menuWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp = iChooseImageView.getWindow().getAttributes();
        lp.alpha = 0.5f;
        iChooseImageView.getWindow().setAttributes(lp);
        menuWindow.showAtLocation(iChooseImageView.getHeaderView(), Gravity.BOTTOM, 0, 0);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = iChooseImageView.getWindow().getAttributes();
                lp.alpha = 1f;
                iChooseImageView.getWindow().setAttributes(lp);
                menuWindow = null;
            }
        });
    }

    public void clickCamera() {
        choicePhoto(true, CHOOSE_HEAD);
        hideView();
    }

    public void clickAlbum() {
        choicePhoto(false, CHOOSE_HEAD);
        hideView();
    }

    public void cancelUpdateHeader() {
        hideView();
    }

    /**
     * Needs a showing popup: menuWindow is null before showHeaderPop and after dismissal.
     */
    private void hideView() {
        WindowManager.LayoutParams lp = iChooseImageView.getWindow().getAttributes();
        lp.alpha = 1f;
        iChooseImageView.getWindow().setAttributes(lp);
        menuWindow.dismiss();
    }

    /**
     * Uses the needZoom field; the overload below takes it as an argument instead.
     */
    public void openCamra(boolean fromCamra, int requestCode) {
        Intent intent = new Intent(iChooseImageView.getContext(), ChoicePicActivity.class);
        intent.putExtra("from_camra", fromCamra);
        intent.putExtra("need_zoom", needZoom);
        iChooseImageView.goActivityForResult(intent, requestCode);
    }

    public void openCamra(boolean fromCamra,boolean needZoom, int requestCode) {
        Intent intent = new Intent(iChooseImageView.getContext(), ChoicePicActivity.class);
        intent.putExtra("from_camra", fromCamra);
        intent.putExtra("need_zoom", needZoom);
        iChooseImageView.goActivityForResult(intent, requestCode);
    }
    public boolean getFromCamra() {
        return fromCamra;
    }

    public int getRequestCode() {
        return CHOOSE_HEAD;
    }

    /**
     * type is passed on as the request code. When a permission is missing, only the request is
     * made and nothing is launched in that call.
     */
    private void choicePhoto(boolean isCamera, int type) {
        fromCamra = isCamera;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(iChooseImageView.getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(iChooseImageView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) iChooseImageView.getContext(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        iChooseImageView.getCameraPermissionCode());
            } else {
                openCamra(isCamera, type);
            }
        }else{
            openCamra(isCamera, type);
        }
    }
}
