/*
 * Checks ImageSizeUtils' sample size, scale and target size arithmetic on fixed sizes, with
 * answers worked out by hand.
 */
package com.nostra13.universalimageloader.a;

import static org.junit.Assert.assertEquals;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The examples that ImageSizeUtils' comments give; GL reports no texture size here, so the 2048
 * floor is the limit.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSizeUtilsTest {

    @Test
    public void sampleSizesAndScalesFollowTheCommentsExamples() {
        ImageSize source = new ImageSize(1000, 800);
        ImageSize target = new ImageSize(200, 200);
        // The width and height ratios are 1000/200 = 5 and 800/200 = 4; FIT_INSIDE without powers
        // of two takes the larger, 5, and with them 4, the largest power of two not over 5.
        assertEquals(4, ImageSizeUtils.computeImageSampleSize(source, target, ViewScaleType.FIT_INSIDE, true));
        assertEquals(5, ImageSizeUtils.computeImageSampleSize(source, target, ViewScaleType.FIT_INSIDE, false));
        // CROP without powers of two takes the smaller ratio, 4; with them it gives 2, so the
        // height is not cut below the target's 200.
        assertEquals(2, ImageSizeUtils.computeImageSampleSize(source, target, ViewScaleType.CROP, true));
        assertEquals(4, ImageSizeUtils.computeImageSampleSize(source, target, ViewScaleType.CROP, false));
        // A target larger than the source still gives 1.
        assertEquals(1, ImageSizeUtils.computeImageSampleSize(target, source, ViewScaleType.CROP, false));

        // The wider side, 5000, is over the 2048 limit; 5000/2048 is about 2.4, rounded up to 3.
        assertEquals(3, ImageSizeUtils.computeMinImageSampleSize(new ImageSize(5000, 3000)));
        // FIT_INSIDE scales by the smaller of 200/1000 = 0.2 and 200/500 = 0.4, giving 0.2.
        assertEquals(0.2f, ImageSizeUtils.computeImageScale(new ImageSize(1000, 500), target, ViewScaleType.FIT_INSIDE, false), 0.0001f);

        // The aware's width is 0, so the given maximum 200 takes its place, while its own height
        // 120 is kept.
        ImageSize defined = ImageSizeUtils.defineTargetSizeForView(new NonViewAware(new ImageSize(0, 120), ViewScaleType.CROP), target);
        assertEquals(200, defined.getWidth());
        assertEquals(120, defined.getHeight());
    }
}
