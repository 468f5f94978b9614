/*
 * Chooses decode targets and subsampling factors so that decoded bitmaps fit both their view and a
 * global maximum bitmap size. A target from defineTargetSizeForView goes into
 * computeImageSampleSize, which picks a factor and then raises it until the bitmap fits
 * maxBitmapSize. maxBitmapSize is set once when the class loads. computeImageScale gives the
 * remaining scale to apply after decoding.
 */
package com.nostra13.universalimageloader.a;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class ImageSizeUtils {
    private static ImageSize maxBitmapSize;

    // Largest bitmap dimension: the GL max texture size, but at least 2048
    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        int maxBitmapDimension = Math.max(maxTextureSize[0], 2048);
        maxBitmapSize = new ImageSize(maxBitmapDimension, maxBitmapDimension);
    }

    public static ImageSize defineTargetSizeForView(ImageAware imageAware, ImageSize maxImageSize) {
        int width = imageAware.getWidth();
        // A non-positive side falls back to the maximum: width 0, height 300 and a maximum of
        // 480x800 give 480x300.
        if (width <= 0) {
            width = maxImageSize.getWidth();
        }
        int height = imageAware.getHeight();
        if (height <= 0) {
            height = maxImageSize.getHeight();
        }
        return new ImageSize(width, height);
    }

    public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        int scale = 1;
        // Target sides must be positive, because the non-power-of-2 branches divide by them.
        // FIT_INSIDE with source 1000x800 and target 200x200: the halves 500x400 double the scale
        // 1 to 2 to 4, stopping at 125x100; without power of 2 the result is max(5,4)=5.
        switch (viewScaleType) {
            case FIT_INSIDE:
                if (powerOf2Scale) {
                    int halfWidth = srcWidth / 2;
                    int halfHeight = srcHeight / 2;
                    while (halfWidth / scale > targetWidth || halfHeight / scale > targetHeight) {
                        scale *= 2;
                    }
                } else {
                    scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
            // CROP doubles only while both halves still exceed the target. With the same sizes,
            // scale 2 makes the half height 200, which is not above 200, so the result is 2;
            // without power of 2 it is min(5,4)=4.
            case CROP:
                if (powerOf2Scale) {
                    int halfWidth = srcWidth / 2;
                    int halfHeight = srcHeight / 2;
                    while (halfWidth / scale > targetWidth) {
                        if (halfHeight / scale <= targetHeight) {
                            break;
                        } else {
                            scale *= 2;
                        }
                    }
                } else {
                    scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
        }
        // A source smaller than the target gives 0, which is raised to 1; an enum value not
        // handled above leaves the scale at 1.
        return computeMaxSampleSize(srcWidth, srcHeight, scale < 1 ? 1 : scale, powerOf2Scale);
    }

    private static int computeMaxSampleSize(int width, int height, int scale, boolean powerOf2Scale) {
        int maxWidth = maxBitmapSize.getWidth();
        int maxHeight = maxBitmapSize.getHeight();
        // Example: 5000x3000 with a 2048 maximum goes 1, 2, 4 with power of 2, and 1, 2, 3
        // without, because 5000/3 = 1666.
        while (true) {
            if (width / scale <= maxWidth && height / scale <= maxHeight) {
                return scale;
            }
            if (powerOf2Scale) {
                scale *= 2;
            } else {
                scale++;
            }
        }
    }

    public static int computeMinImageSampleSize(ImageSize srcSize) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = maxBitmapSize.getWidth();
        int targetHeight = maxBitmapSize.getHeight();
        // Ceiling division: 5000x3000 against 2048 gives max(3, 2) = 3.
        return Math.max((int) Math.ceil((float) srcWidth / targetWidth), (int) Math.ceil((float) srcHeight / targetHeight));
    }

    public static float computeImageScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        float srcWidth2Target = (float) srcWidth / targetWidth;
        float srcHeight2Target = (float) srcHeight / targetHeight;
        // The side that limits the fit (FIT_INSIDE) or the fill (CROP) keeps the target size, and
        // the other side follows the source aspect ratio.
        if ((viewScaleType == ViewScaleType.FIT_INSIDE && srcWidth2Target >= srcHeight2Target) || (viewScaleType == ViewScaleType.CROP && srcWidth2Target < srcHeight2Target)) {
            targetHeight = (int) (srcHeight / srcWidth2Target);
        } else {
            targetWidth = (int) (srcWidth / srcHeight2Target);
        }
        // Example: FIT_INSIDE with source 1000x500 and target 200x200 gives 200x100, so 0.2.
        // Without stretch, any target not smaller on both sides returns 1.0, so images are never
        // enlarged.
        return ((!stretch && targetWidth < srcWidth && targetHeight < srcHeight) || (stretch && targetWidth != srcWidth && targetHeight != srcHeight)) ? (float) targetWidth / srcWidth : 1.0f;
    }
}
