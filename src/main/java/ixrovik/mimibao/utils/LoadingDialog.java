/*
 * Builds a modal loading dialog. Each constructor passes its arguments to Dialog and then runs the
 * same setup, which shows the dialog_view layout with no title and turns off cancelling by back
 * key or outside touch, so callers must dismiss it in code.
 */
package ixrovik.mimibao.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import ixrovik.mimibao.R;

/**
 * 自定义加载对话框
 */
public class LoadingDialog extends Dialog{

    public LoadingDialog(Context context) {
        super(context);
        setLoadingDialog();
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setLoadingDialog();
    }

    protected LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setLoadingDialog();
    }

    private void setLoadingDialog() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view, null);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(inflate);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    

}
