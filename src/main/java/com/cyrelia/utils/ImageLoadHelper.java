/*
 * Shows remote images in ImageView widgets through the Universal Image Loader after checking that
 * the address ends in a known image extension. getInstance hands out one shared helper. init must
 * be called with a context before any display call, because it installs the default configuration
 * into the library's global ImageLoader. displayImageWithResource is the core path. A rejected
 * address puts the fallback drawable in place at once. An accepted one is loaded asynchronously,
 * and a failed load swaps in the fallback from the listener.
 */
package com.cyrelia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于加载图片的网络地址
 */
public class ImageLoadHelper {

    public static ImageLoadHelper instance;

    private ImageLoadHelper() {

    }

    public static ImageLoadHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoadHelper();
        }
        return instance;
    }


    public void init(Context context) {
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(config);
    }

    public void displayImageWithResource(final String imageUrl, final int resId, final ImageView mImageView) {
        //1.判断是否是图片类型
        if (!isImageUrl(imageUrl)) {
            Logger.error("imageUrl非图片地址：" + imageUrl);
            // Only a positive id is applied, so displayImage, which passes 0, leaves the view's
            // current content in place for a rejected address.
            if (resId > 0) {
                mImageView.setImageResource(resId);
            }
            return;
        }
        ImageLoader.getInstance().displayImage(imageUrl, mImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUrl, View view) {
            }

            @Override
            public void onLoadingFailed(String url, View view, FailReason failReason) {
                Logger.debug("onLoadingFailed: " + url);
                ((ImageView) view).setImageResource(resId);
            }

            @Override
            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                Logger.debug("onLoadingComplete: " + url);
            }

            @Override
            public void onLoadingCancelled(String url, View view) {

            }
        });
    }

    public void displayImage(String imageUrl, ImageView mImageView) {
        displayImageWithResource(imageUrl, 0, mImageView);
    }

    public static boolean isImageUrl(String imageUrl) {
        if (imageUrl == null || imageUrl.trim().length() == 0) {
            return false;
        }
        String regex = ".*?(gif|jpeg|png|jpg|bmp)";
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(imageUrl);
        return matcher.matches();
    }

}
