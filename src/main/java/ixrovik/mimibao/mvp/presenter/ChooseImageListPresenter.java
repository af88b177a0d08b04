/*
 * Keeps the images shown in a RecyclerView grid for picking photos, and uploads the local ones.
 * mData is the one list shared with the adapter: type 0 entries are the add tile, type 1 entries
 * are local file paths, and images from setNetImg are also kept in forNetData so later rebuilds
 * can put them back first. The setters edit or rebuild mData and then refresh the adapter once it
 * exists. Tapping the tile asks the view to choose images, tapping a photo opens a preview, and
 * clickCamera checks permissions before sending the capture intent into a temporary file.
 * updateImage gets an upload token, compresses the local images off the main thread, uploads them
 * one by one, and hands the view their URLs joined by commas.
 */
package ixrovik.mimibao.mvp.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import ixrovik.mimibao.http.ApiHttpClient;
import com.qiniu.android.storage.UploadOptions;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

import ixrovik.mimibao.R;
import ixrovik.mimibao.http.HttpMethods;
import ixrovik.mimibao.http.ProgressSubscriber;
import ixrovik.mimibao.mvp.model.BaseModel;
import ixrovik.mimibao.mvp.model.Image;
import ixrovik.mimibao.mvp.model.ImageBean;
import ixrovik.mimibao.mvp.view.IChooseImageListView;
import ixrovik.mimibao.utils.FileUtils;
import ixrovik.mimibao.utils.GlideUtils;
import ixrovik.mimibao.utils.Utils;
import ixrovik.mimibao.utils.LoadingDialog;

import top.zibin.luban.Luban;

public class ChooseImageListPresenter {
    /**
     * Request code for the capture intent; callers read it through getRequestCode to match the
     * result.
     */
    private final static int CAMERA_PREVIEW_IMG_CODE = 694;
    private IChooseImageListView iChooseImageListView;
    /**
     * Backing list handed to the adapter itself, so a change here shows after
     * notifyDataSetChanged; when present, the add tile is kept as the last entry.
     */
    private ArrayList<Image> mData = new ArrayList<>();
    private CommonAdapter<Image> commonAdapter;
    private final RxPermissions rxPermissions;
    private boolean camera;
    private boolean writeExternalStorage;
    private LoadingDialog loadingDialog;
    private String img;
    /**
     * Images given by setNetImg; setImgList(ArrayList) puts them back at the front each time it
     * rebuilds mData.
     */
    private ArrayList<Image> forNetData=new ArrayList<>();
    /**
     * Upper bound on mData entries, with the add tile counted; once it is reached no tile is
     * appended.
     */
    private int maxImgSize=9;
    /**
     * Icon for the add tile; -1 means setAddImage() with the default icon is used instead.
     */
    private int res=-1;
    private int itemLayout= R.layout.item_published_grida;


    /**
     * The view's context must be an Activity, since RxPermissions is built from it through a cast.
     */
    public ChooseImageListPresenter(IChooseImageListView iChooseImageListView) {
        this.iChooseImageListView = iChooseImageListView;
        rxPermissions = new RxPermissions((Activity) iChooseImageListView.getContext());
    }

    public void setItemViewLayout(int layout){
        this.itemLayout=layout;
    }
    /**
     * Appends a type 0 add tile with the default icon; before initAdapter the adapter is null, so
     * only the list changes.
     */
    public void setAddImage() {
        Image image = new Image();
        image.type = 0;
        image.res = R.mipmap.iv_add;
        mData.add(image);
        if(commonAdapter!=null)
        commonAdapter.notifyDataSetChanged();
    }
    /**
     * Same as setAddImage() but with a custom icon, which is also stored so later rebuilds reuse
     * it.
     */
    public void setAddImage(int res) {
        this.res=res;
        Image image = new Image();
        image.type = 0;
        image.res = res;
        mData.add(image);
        if(commonAdapter!=null)
        commonAdapter.notifyDataSetChanged();
    }
    /**
     * Replaces all entries with the given images and stores them in forNetData and their icon in
     * res; it neither adds a tile nor refreshes the adapter.
     */
    public void setNetImg(ArrayList<Image> images,int res){
        mData.clear();
        forNetData.clear();
        this.res=res;
        forNetData.addAll(images);
        mData.addAll(forNetData);
    }
    public void setMaxImgSize(int max){
        this.maxImgSize=max;
    }
    public GridLayoutManager initManager() {
        return new GridLayoutManager(iChooseImageListView.getContext(), iChooseImageListView.getNumColumns());
    }

    /**
     * Until this runs, commonAdapter is null and every setter skips its refresh step.
     */
    public CommonAdapter<Image> initAdapter() {
        commonAdapter = new CommonAdapter<Image>(iChooseImageListView.getContext(),itemLayout, mData) {

            @Override
            protected void convert(final ViewHolder holder, final Image image, final int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
                // Type 0 is the add tile: it loads a drawable resource and hides the delete
                // button, while every other type loads from its path.
                if (image.type == 0) {
                    GlideUtils.getInstance().initImage(iChooseImageListView.getContext(), image.res, imageView);
                    holder.setVisible(R.id.iv_delete, false);
                } else {
                    GlideUtils.getInstance().initImage(iChooseImageListView.getContext(), image.path, imageView);
                    holder.setVisible(R.id.iv_delete, true);
                }
                holder.setOnClickListener(R.id.iv_image, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (image.type == 0) {
                            iChooseImageListView.chooseImg();
                        } else {
                            seeImg(position);
                        }

                    }
                });
                holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal is left to the view; this callback does not touch mData.
                        iChooseImageListView.removeImg(image);
                    }
                });
            }
        };
        return commonAdapter;
    }

    /**
     * Builds the preview list from every non-tile entry in order and passes the adapter position
     * unchanged. The indices line up because the tile is kept after all images: for [a, b, tile],
     * tapping b sends index 1 of [a, b].
     */
    private void seeImg(int postion) {
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (Image image : mData) {
            if (image.type != 0) {
                stringArrayList.add(image.path);
            }
        }
        iChooseImageListView.getImageList(stringArrayList, postion);
    }


    /**
     * Rebuilds mData with network images first, then each path as a type 1 entry, then a tile if
     * there is room. With a limit of 9, two network and three local images give 5 entries, so a
     * tile is appended to make 6; with 9 entries no tile is added and the adapter is only
     * refreshed.
     */
    public void setImgList(ArrayList<String> img1) {
        mData.clear();
        if(forNetData!=null&&forNetData.size()!=0){
            mData.addAll(forNetData);
        }
        for(String s:img1){
            Image image = new Image();
            image.type = 1;
            image.path = s;
            mData.add(image);
        }
        if (mData.size() < maxImgSize) {
            if(res!=-1){
                // setAddImage refreshes the adapter itself, so this branch needs no separate
                // refresh.
                setAddImage(res);
            }else{
                setAddImage();
            }

        } else {
            if(commonAdapter!=null)
            commonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * requestEach emits once per permission. The two flags are fields, so a grant is remembered
     * across the emissions of one call. The camera opens only once both are set.
     */
    public void clickCamera() {
        // Both flags are cleared first, so a grant seen in an earlier call cannot open the camera
        // by itself.
        camera = false;
        writeExternalStorage = false;
        rxPermissions.requestEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.name.equals(Manifest.permission.CAMERA)) {
                            if (permission.granted) {
                                camera = true;
                            } else {
                                iChooseImageListView.openCameraPermissionFail();
                            }
                        }
                        if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (permission.granted) {
                                writeExternalStorage = true;
                            } else {
                                iChooseImageListView.openWriteExternalStorageFail();
                            }
                        }
                        if (camera && writeExternalStorage) {
                            openCamra(true, getRequestCode());
                        }
                    }
                });
    }

    public int getRequestCode() {
        return CAMERA_PREVIEW_IMG_CODE;
    }

    /**
     * Temporary file the camera writes into; each openCamra call replaces it, and the caller reads
     * it back after the result arrives.
     */
    public File mTempImageFile;

    public File getTempImageFile() {
        return mTempImageFile;
    }

    public void openCamra(boolean fromCamra, int requestCode) {
        Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The capture intent is sent only if some activity can handle it; otherwise an error is
        // shown and no file is created.
        if (mIntent.resolveActivity(iChooseImageListView.getContext().getPackageManager()) != null) {
            try {
                // If creating the file fails, the field is left null, so the branch below shows an
                // error instead of launching.
                mTempImageFile = FileUtils.createTmpFile(iChooseImageListView.getContext());
            } catch (IOException e) {
                mTempImageFile = null;
            }
            if (mTempImageFile != null && mTempImageFile.exists()) {
                // Below API 24 a plain file URI is passed; from 24 on a FileProvider content URI
                // with the fixed authority is used, and getUriForFile throws if no matching
                // provider is declared.
                if (Build.VERSION.SDK_INT < 24) {
                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(mTempImageFile));
                } else {
                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(iChooseImageListView.getContext(), "com.ixrovik.thetime.fileprovider", mTempImageFile));
                }
                iChooseImageListView.goActivityForResult(mIntent, requestCode);
            } else {
                iChooseImageListView.showError("图片错误");
            }
        } else {
            iChooseImageListView.showError("无法启动相机!");
        }
    }


    /**
     * Removes one image and re-adds a tile at the end if there is room. The loop keeps the last
     * type 0 index, and the tile is removed first so it can be appended again at the end. A type 2
     * image is also dropped from forNetData so later rebuilds do not bring it back. With a limit
     * of 9 and nine images, removing one leaves 8 entries and a tile is appended.
     */
    public void setImgList(Image image) {
        int plusIndex=-1;
        for(int i=0;mData.size()>i;i++){//mData中可能存在一个加号,删除图片时要把+号一并删除
            if(mData.get(i).type==0){
                plusIndex=i;
            }
        }
        if(plusIndex!=-1){
            mData.remove(plusIndex);
        }
        mData.remove(image);//删除图片
        if(image.type==2){
            forNetData.remove(image);//假如当前删除的为网络图片
        }
        if (mData.size() < maxImgSize) {
            if(res!=-1){
                setAddImage(res);
            }else{
                setAddImage();
            }

        } else {
            if(commonAdapter!=null)
            commonAdapter.notifyDataSetChanged();
        }
    }

    private int count;

    /**
     * Puts the new image at the front. If that goes over the limit, only the first maxImgSize
     * entries are kept, which drops the tail: with a limit of 9, eight images plus the tile become
     * ten entries and the tile is cut off.
     */
    public void addImg(String imagePath) {
        Image image = new Image();
        image.type = 1;
        image.path = imagePath;
        mData.add(0, image);
        if(mData.size()>maxImgSize){
            // subList is a view backed by mData, so it is copied before mData is cleared; clearing
            // first would empty or invalidate the view.
            List<Image> images=mData.subList(0,maxImgSize);
            ArrayList<Image> arrayList=new ArrayList<>();
            arrayList.addAll(images);
            mData.clear();
            mData.addAll(arrayList);
        }
        if(commonAdapter!=null)
        commonAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy, so callers that change it change the grid too.
     */
    public ArrayList<Image> getImgList() {
        return mData;
    }
    private String circleImg;
    /**
     * Runs in two stages: a token request through HttpMethods, then, if the response reports
     * success, compression and upload in sequence. Nothing further happens when the token response
     * reports failure.
     */
    public void updateImage() {
        final UploadManager uploadManager = new UploadManager(ApiHttpClient.uploadConfiguration());
        HttpMethods.Companion.getInstance().getUpToken(new ProgressSubscriber<>(iChooseImageListView.getContext(), new ProgressSubscriber.SubscriberOnNextListener<BaseModel<ImageBean>>() {
            @SuppressLint("CheckResult")
            @Override
            public void onNext(final BaseModel<ImageBean> baseData) {
                if (baseData.isSuccess()) {
                    loadingDialog = new LoadingDialog(iChooseImageListView.getContext());
                    loadingDialog.show();
                    // count ends as the number of type 1 entries: it starts at the list size and
                    // drops by one for each other entry, so three local images plus a tile give 4
                    // - 1 = 3.
                    count = mData.size();
                    final StringBuffer sb = new StringBuffer();
                    ArrayList<String> strings=new ArrayList<>();
                    for (int i = 0; i < mData.size(); i++) {
                        Image image = mData.get(i);
                        if(image.type==1){
                            strings.add(image.path);
                        }else{
                            count--;
                        }
                    }
                    // Luban compression runs on the io scheduler, and the result comes back to the
                    // main thread, where the dialog and view callbacks are used.
                    Flowable.just(strings)
                            .subscribeOn(Schedulers.io())
                            .map(new Function<List<String>, List<File>>() {
                                @Override
                                public List<File> apply(@NonNull List<String> list) throws Exception {
                                    return Luban.with(iChooseImageListView.getContext()).load(strings).get();
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<List<File>>() {
                                @Override
                                public void accept(List<File> fileList) throws Exception {
                                    ArrayList<File>  files=new ArrayList<File>(fileList);
                                    files.addAll(fileList);
                                    updateImg(files,uploadManager,baseData,sb);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    loadingDialog.dismiss();
                                    iChooseImageListView.showError("图片上传失败，请重试");
                                }
                            });
                }
            }
            @Override
            public void onError(Throwable e) {

            }
        }, false));
    }

    /**
     * Uploads the first file, then calls itself for the next one from the completion handler, so
     * uploads run one after another in list order. Each success appends the public URL plus a
     * comma and decrements count. At zero the trailing comma is cut off, so "a,b,c," reaches the
     * view as "a,b,c". Any status other than 200 stops the chain and shows an error.
     */
    private void updateImg(final ArrayList<File> files, final UploadManager uploadManager, final BaseModel<ImageBean> baseData, final StringBuffer sb){
        uploadManager.put(files.get(0), Utils.uploadImgName(2,files.get(0)), baseData.data.token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if(info.statusCode==200){
                    String path="http://images.example/"+key;
                    sb.append(path+",");
                    files.remove(0);
                    count--;
                    if (count == 0) {
                        loadingDialog.dismiss();
                        iChooseImageListView.setCircleImg(sb.toString().substring(0, sb.length() - 1));
                    } else {
                        updateImg(files,uploadManager,baseData,sb);
                    }
                }else{
                    loadingDialog.dismiss();
                    iChooseImageListView.showError("图片上传失败，请重试");
                }
            }
        },new UploadOptions(null, null, false, null,null));
    }
    /**
     * Null until updateImage has received a successful token response.
     */
    public LoadingDialog getLoading(){
        return loadingDialog;
    }
    public void getFirstPic() {
    }

    public void getOtherPic() {
    }
    public void cleanImgList(){
        mData.clear();
    }
}
