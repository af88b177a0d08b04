/*
 * Opens PhotoViewActivity with a list of photo strings and the index to show first, both passed as
 * Intent extras.
 */
package ixrovik.mimibao.utils;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import ixrovik.mimibao.ui.PhotoViewActivity;

public class UIHelper {
    public static void showPicInPhotoView(Context context,List<String> photoList,int currentItem) {

        Intent intent = new Intent(context, PhotoViewActivity.class);
        // The cast needs photoList to actually be an ArrayList; any other List type throws
        // ClassCastException.
        intent.putStringArrayListExtra("PHOTO_VIEW_LIST",(ArrayList<String>)photoList);
        intent.putExtra("PHOTO_VIEW_CURRENT_ITEM",currentItem);

        context.startActivity(intent);
    }
}
