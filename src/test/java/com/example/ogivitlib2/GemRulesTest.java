/*
 * Checks the pixel rules behind gem detection. OgiCalcGems2 counts and averages a cell's pixels,
 * VitMathUtils smooths an image and measures one channel's deviation, and VitGem decides whether
 * two gems match. OgiGemColorsDB stores, finds and removes colour records in GemTypeColorsDB.txt.
 * The OgiGridParams thresholds are static, so mount resets them before each test.
 */
package com.example.ogivitlib2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The pixel, matching and colour database rules that the gem jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GemRulesTest {

    Activity m_Activ;

    @Before public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        m_Activ = Robolectric.buildActivity(Activity.class).get();
        // These static thresholds are shared by every calculation;
        // cellCountsGemPixelsAndAveragesTheColouredOnes lowers m_nMinPixInGem to 8, and without
        // this reset that value would reach later tests.
        OgiGridParams.m_nGemLevelUV = 64;
        OgiGridParams.m_nMinPixInGem = 80;
        OgiGridParams.m_nMinGreyDif = 8;
    }

    /** A 10 x 10 black image with a 4 x 4 square of i_nColor at 2,2 and one dim grey pixel. */
    static int[] square(int i_nColor) {
        int[] an = new int[100];
        Arrays.fill(an, Color.BLACK);
        for(int ny = 2; ny < 6; ny++) for(int nx = 2; nx < 6; nx++) an[ny * 10 + nx] = i_nColor;
        // This dim pixel is not counted: the full 10 x 10 cell below still gives 16.
        an[99] = Color.rgb(30, 30, 30);
        return an;
    }

    /**
     * The 20 x 20 cell reaches past the 10 x 10 image and gets the 16 square pixels; 15 are
     * coloured and average 200, 100, 50, while the grey one at 2,2 is left out. The 4 x 4 corner
     * cell holds only the pixels 2,2 to 3,3, four of them, under the minimum of 8, so its count is
     * 0. An all-grey square counts 16 with no coloured pixels and 128 for each average.
     */
    @Test public void cellCountsGemPixelsAndAveragesTheColouredOnes() {
        OgiCalcGems2 calc = new OgiCalcGems2(m_Activ);
        calc.m_nImgW = 10;
        calc.m_nImgH = 10;
        // Lowered from 80 so that a 16-pixel square passes.
        OgiGridParams.m_nMinPixInGem = 8;
        int[] an = square(Color.rgb(200, 100, 50));
        an[2 * 10 + 2] = Color.rgb(150, 150, 150);              // bright but grey: counted, not averaged

        assertArrayEquals(new int[]{ 16, 15, 200, 100, 50 }, calc.calcNumPixelsInCell(an, new Rect(0, 0, 20, 20)));
        assertEquals(0, calc.calcNumPixelsInCell(an, new Rect(0, 0, 4, 4))[0]);   // 4 pixels: under the minimum
        assertArrayEquals(new int[]{ 16, 0, 128, 128, 128 }, calc.calcNumPixelsInCell(square(Color.rgb(150, 150, 150)), new Rect(0, 0, 10, 10)));
    }

    @Test public void blurAveragesAndCopiesPixelsWithinTheDifferenceRange() {
        int[] anSrc = new int[25], anDst = new int[25];
        Arrays.fill(anSrc, 100);
        anSrc[12] = 190;                                        // mean around it is 110
        // With 1 as here, the mean covers the 3 x 3 square: (8 x 100 + 190) / 9 = 110. A pixel
        // whose difference from that mean lies within the range, ends included, is copied;
        // otherwise it gets the mean.
        VitMathUtils.S_blurSmoothing(anSrc, anDst, 5, 5, 1, 10, 100);
        assertEquals(190, anDst[12]);                           // difference 80 in 10..100: copied
        assertEquals(100, anDst[6]);                            // difference 10 from its mean 110: copied
        assertEquals(100, anDst[0]);                            // corner: 190 is not in its square
        VitMathUtils.S_blurSmoothing(anSrc, anDst, 5, 5, 1, 90, 100);
        assertEquals(110, anDst[12]);                           // difference 80 under 90: the mean
        assertEquals(110, anDst[6]);
    }

    @Test public void deviationIsOfOneChannelOverTheCellsPixelsInTheGreyRange() {
        int[] an = new int[4];
        an[0] = Color.rgb(100, 50, 50);
        an[1] = Color.rgb(200, 50, 50);
        an[2] = Color.rgb(10, 10, 10);                          // too dark: left out
        an[3] = Color.rgb(100, 250, 50);
        VitMathUtils math = new VitMathUtils();
        Rect cell = new Rect(0, 0, 5, 1);                       // reaches past the image: clipped
        // Channel 1 keeps red values 100, 200 and 100, mean 133.3, giving a population deviation
        // of 47.14. Channel 2 keeps green values 50, 50 and 250, giving 94.28. The 2 x 1 cell
        // keeps red 100 and 200, which gives 50. Every blue value except the dark pixel's is 50,
        // so channel 3 gives 0.
        assertEquals(47.14, math.standardColorDeviation(an, 4, 1, cell, 1, 40, 255), 0.01);
        assertEquals(94.28, math.standardColorDeviation(an, 4, 1, cell, 2, 40, 255), 0.01);
        assertEquals(50.0, math.standardColorDeviation(an, 4, 1, new Rect(0, 0, 2, 1), 1, 40, 255), 0.01);
        assertEquals(0.0, math.standardColorDeviation(an, 4, 1, cell, 3, 40, 100), 0.01);
    }

    /**
     * Gives every channel the same spread, 400 pixels and fixed histograms, so tests vary only the
     * averages and the deviation.
     */
    static VitGem gem(int i_nR, int i_nG, int i_nB, int i_nStd) {
        VitGem gem = new VitGem();
        gem.m_nRedAvr = i_nR; gem.m_nGreenAvr = i_nG; gem.m_nBlueAvr = i_nB;
        gem.m_nRedStd = gem.m_nGreenStd = gem.m_nBlueStd = i_nStd;
        gem.m_nPixels = gem.m_nColorPixels = 400;
        for(int ni = 0; ni < gem.m_anHistRed.length; ni++) {
            gem.m_anHistRed[ni] = ni + 1; gem.m_anHistGreen[ni] = 2 * ni; gem.m_anHistBlue[ni] = 3;
        }
        return gem;
    }

    @Test public void gemsMatchWhenEveryChannelRangeOverlaps() {
        // Ranges are average plus or minus deviation: red 90..110 and 110..120 touch, green 40..60
        // and 35..45 overlap, and blue 40..60 and 55..65 overlap. Red 111..121 and blue 65..75
        // miss, as the next two show.
        assertTrue(gem(100, 50, 50, 10).isGemCloseToOther(gem(115, 40, 60, 5)));   // 110 meets 110
        assertFalse(gem(100, 50, 50, 10).isGemCloseToOther(gem(116, 50, 50, 5)));
        assertFalse(gem(100, 50, 50, 10).isGemCloseToOther(gem(100, 50, 70, 5)));
    }

    /**
     * Two records go in, the second add being refused whatever its type, then they are read back,
     * searched, removed one by one and finally cleared, with the file itself checked at the end.
     */
    @Test public void databaseAddsRemovesAndClearsRecords() throws Exception {
        File dir = m_Activ.getExternalFilesDir(null);
        OgiGemColorsDB db = new OgiGemColorsDB(m_Activ, dir.getPath());
        assertTrue(db.addGemAsType(gem(200, 60, 60, 3), VitGem.m_nGEM_DIAMOND));
        assertFalse(db.addGemAsType(gem(201, 61, 61, 3), VitGem.m_nGEM_CVD));       // that colour is there
        assertTrue(db.addGemAsType(gem(60, 200, 60, 3), VitGem.m_nGEM_HPHT));

        assertEquals(2, db.readAllTypes());
        VitGem read = db.parseColorsOfRecord(0);
        assertEquals(VitGem.m_nGEM_DIAMOND, read.m_nTypeID);
        assertEquals(200, read.m_nRedAvr);
        // gem() fills the same histograms whatever its colours, so this shows the red histogram
        // survives the round trip.
        assertArrayEquals(gem(0, 0, 0, 0).m_anHistRed, read.m_anHistRed);
        // Index 1 is the green record: 62 plus or minus 2 overlaps 60 plus or minus 3 on every
        // channel, while the first record's red 197..203 misses 60..64.
        assertEquals(1, db.searchCloseDataToGem(gem(62, 198, 60, 2)));

        assertTrue(db.removeRecordFromDB(0));
        assertTrue(db.removeRecordFromDB(0));                   // the last one too
        assertEquals(0, db.readAllTypes());
        assertEquals(-1, db.searchCloseDataToGem(gem(62, 198, 60, 2)));

        db.addGemAsType(gem(200, 60, 60, 3), VitGem.m_nGEM_DIAMOND);
        db.clearDB();
        db.addGemAsType(gem(60, 60, 200, 3), VitGem.m_nGEM_CZM);
        assertEquals(1, db.readAllTypes());
        assertEquals(VitGem.m_nGEM_CZM, db.parseColorsOfRecord(0).m_nTypeID);
        // After clearDB and one add, the file holds a single line, not only the list read by
        // readAllTypes.
        assertEquals(1, Files.readAllLines(new File(dir, "GemTypeColorsDB.txt").toPath()).size());
    }
}
