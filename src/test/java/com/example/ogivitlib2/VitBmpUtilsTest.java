/*
 * Tests VitBmpUtils under Robolectric with native graphics, so bitmaps hold real pixels that
 * compress, decode and rotate. Each test writes a generated bitmap to a temporary PNG and loads it
 * through loadImageToBMP. It then checks what the utilities produce: the red overlay written into
 * m_BmpRgba while m_BMP stays unchanged, aspect-kept resizing, rotation, and a JPEG save that
 * loads again.
 */
package com.example.ogivitlib2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The image rules that the camera jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VitBmpUtilsTest {

    @Rule public TemporaryFolder m_Dir = new TemporaryFolder();

    /**
     * Loads i_Bmp as a fresh VitBmpUtils. The bitmap goes through a PNG file because
     * loadImageToBMP takes a path. PNG is lossless, so the exact colour checks below still hold
     * after the load.
     */
    VitBmpUtils loaded(Bitmap i_Bmp) throws Exception {
        File file = new File(m_Dir.getRoot(), "in.png");
        try(java.io.FileOutputStream out = new java.io.FileOutputStream(file)) { i_Bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        VitBmpUtils bmu = new VitBmpUtils(Robolectric.buildActivity(Activity.class).get());
        assertTrue(bmu.loadImageToBMP(file.getPath()));
        return bmu;
    }

    /**
     * Builds an ARGB_8888 bitmap of one colour, so a test only has to set the pixels it cares
     * about.
     */
    static Bitmap filled(int i_nW, int i_nH, int i_nColor) {
        Bitmap bmp = Bitmap.createBitmap(i_nW, i_nH, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(i_nColor);
        return bmp;
    }

    /**
     * At (1,0) the overlay grey of 80 meets the level of 80 and is marked. At (0,0) grey 79 falls
     * under it and the base colour 200,50,60 stays. Both marked pixels come out as pure 255,0,0:
     * green and blue are cleared, and red reaches 255 from 200 plus the overlay value.
     */
    @Test public void addBitmapAsRedMarksOverlayPixelsAtOrAboveTheLevel() throws Exception {
        VitBmpUtils base = loaded(filled(4, 2, Color.rgb(200, 50, 60)));
        Bitmap add = filled(4, 2, Color.rgb(79, 79, 79));     // grey 79: under level 80
        add.setPixel(1, 0, Color.rgb(80, 80, 80));           // grey 80: at the level
        add.setPixel(2, 1, Color.WHITE);                     // red sum clamps at 255

        base.addBitmapAsRed(add, 0, 0, 80);

        assertEquals(Color.rgb(200, 50, 60), base.m_BmpRgba.getPixel(0, 0));
        assertEquals(Color.rgb(255, 0, 0), base.m_BmpRgba.getPixel(1, 0));
        assertEquals(Color.rgb(255, 0, 0), base.m_BmpRgba.getPixel(2, 1));
        assertEquals(Color.rgb(200, 50, 60), base.m_BMP.getPixel(1, 0));   // the source stays
    }

    /**
     * The overlay is 2x2 on a 4x4 base, so only the top-left 2x2 block is marked, and pixel (2,2)
     * keeps the black base.
     */
    @Test public void addBitmapAsRedCoversOnlyTheSmallerSize() throws Exception {
        VitBmpUtils base = loaded(filled(4, 4, Color.BLACK));
        base.addBitmapAsRed(filled(2, 2, Color.WHITE), 0, 0, 10);
        assertEquals(Color.rgb(255, 0, 0), base.m_BmpRgba.getPixel(1, 1));
        assertEquals(Color.BLACK, base.m_BmpRgba.getPixel(2, 2));
    }

    /**
     * A height of -1 asks for the height from the aspect: 600 * 200 / 800 = 150. A width of 0
     * yields null, not an empty bitmap.
     */
    @Test public void resizeKeepsTheAspectWhenNoHeightIsGiven() throws Exception {
        VitBmpUtils bmu = loaded(filled(800, 600, Color.BLUE));
        Bitmap icon = bmu.resizeBitmap(200, -1, true);
        assertEquals(200, icon.getWidth());
        assertEquals(150, icon.getHeight());
        assertEquals(null, bmu.resizeBitmap(0, 10, true));
    }

    /**
     * Turning 90 degrees swaps 30x10 to 10x30. The white top-left pixel lands at x = 9, the last
     * column of row 0, which shows the turn is clockwise.
     */
    @Test public void rotateTurnsTheImage() throws Exception {
        Bitmap src = filled(30, 10, Color.BLACK);
        src.setPixel(0, 0, Color.WHITE);
        VitBmpUtils bmu = loaded(src);
        Bitmap rot = bmu.rotateBitmap(src, 90f);
        assertEquals(10, rot.getWidth());
        assertEquals(30, rot.getHeight());
        assertEquals(Color.WHITE, rot.getPixel(9, 0));     // top-left goes to top-right
    }

    /**
     * The saved file is JPEG and lossy, so the red channel is only required to stay above 240, not
     * to equal 250. A path with no file makes loadImageToBMP return false.
     */
    @Test public void savedImageLoadsAgain() throws Exception {
        VitBmpUtils bmu = loaded(filled(40, 20, Color.rgb(250, 10, 10)));
        File out = new File(m_Dir.getRoot(), "out.jpg");
        bmu.saveImage(out.getPath());

        VitBmpUtils back = new VitBmpUtils(Robolectric.buildActivity(Activity.class).get());
        assertTrue(back.loadImageToBMP(out.getPath()));
        assertEquals(40, back.m_BMP.getWidth());
        assertEquals(20, back.m_BMP.getHeight());
        assertTrue(Color.red(back.m_BMP.getPixel(5, 5)) > 240);
        assertFalse(back.loadImageToBMP(new File(m_Dir.getRoot(), "none.jpg").getPath()));
    }
}
