/*
 * Checks the blur helper against a 40x20 bitmap that is black on its left half and light grey on
 * its right half, and checks the scale helper on two bitmap sizes. The blur must keep the width,
 * leave pixels far from the seam unchanged, bring the seam to a value between the two sides, and
 * leave the source bitmap as it was.
 */
package com.belribex.magical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StackBlurTest {

    @Test
    public void blurSoftensAnEdgeAndKeepsFlatAreas() {
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                source.setPixel(x, y, x < 20 ? Color.BLACK : Color.rgb(200, 200, 200));
            }
        }
        Bitmap blurred = StackBlur.blur(source, StackBlur.getScale(source));
        assertEquals(40, blurred.getWidth());
        // Column 35 is 15 pixels from the seam, so the blur must still give it the flat grey value
        // of 200.
        assertEquals(200, Color.red(blurred.getPixel(35, 10)));
        int edge = Color.red(blurred.getPixel(20, 10));
        assertTrue("edge should be between both sides: " + edge, edge > 0 && edge < 200);
        // Reading the source after the blur shows that blur returned a new bitmap and did not
        // write into its input.
        assertEquals(Color.rgb(200, 200, 200), source.getPixel(20, 10));
    }

    @Test
    public void scaleFitsLargeImagesIntoOneHundredPixels() {
        // 400x200 at 0.25 becomes 100x50, and 80x100 already has 100 on its longer side, so the
        // expected scale brings the longer side to at most 100.
        assertEquals(0.25f, StackBlur.getScale(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)), 0.0001f);
        assertEquals(1.0f, StackBlur.getScale(Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888)), 0.0001f);
    }
}
