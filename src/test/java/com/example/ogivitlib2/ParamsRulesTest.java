/*
 * Checks how OgiStoreParams loads OgiParams.txt, writing it with defaults when it is missing and
 * falling back per value when one is bad. It also covers how OgiGridParams writes GridParams.txt
 * and reads it back by line position. load() builds a fresh OgiStoreParams each time, so every
 * call rereads the file.
 */
package com.example.ogivitlib2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** OgiParams.txt and GridParams.txt as the settings screens rest on them. */
@RunWith(RobolectricTestRunner.class)
public class ParamsRulesTest {

    Activity m_Activ;
    File m_Dir;

    @Before public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        m_Activ = Robolectric.buildActivity(Activity.class).get();
        m_Dir = m_Activ.getExternalFilesDir(null);
    }

    /**
     * A new object per call means values checked after updateUserParams come from the file, not
     * from memory.
     */
    OgiStoreParams load() {
        OgiStoreParams params = new OgiStoreParams(m_Activ);
        params.getOrCreateDataDir();
        params.loadUserParams();
        return params;
    }

    void write(String i_sName, String i_sText) throws Exception {
        Files.write(new File(m_Dir, i_sName).toPath(), i_sText.getBytes());
    }

    /**
     * The second load reads the file the first one wrote and still gets 120; login is not OK
     * without a login.
     */
    @Test public void missingParamsFileIsWrittenWithDefaults() throws Exception {
        OgiStoreParams params = load();
        assertTrue(new File(m_Dir, "OgiParams.txt").isFile());
        assertEquals(120, params.m_nUvMaxTimeSec);
        assertEquals("auto", params.m_sAWB);
        assertEquals(-90f, params.m_rRotationGrad, 0f);
        assertFalse(params.isLoginOK());
        assertEquals(120, load().m_nUvMaxTimeSec);
    }

    /**
     * "abc" for UvMaxTimeSec gives 60, not the 120 of a new file, and "x" for BmpZoomMax gives 4.
     * Fields with no line, such as m_nRedLevel and m_nCameraWaitMs, take 60 and 5000. The unknown
     * key and the line with no "=" do not stop the load. UseUsbLeds=0 is still read as on.
     */
    @Test public void badOrMissingValuesFallBackAndTheFirstSaveForcesUsbLeds() throws Exception {
        write("OgiParams.txt", "UvMaxTimeSec=abc\nBmpZoomMax=x\nUnknown=5\nUseUsbLeds=0\nHPHTminLevel\n");
        OgiStoreParams params = load();
        assertEquals(60, params.m_nUvMaxTimeSec);
        assertEquals(4f, params.m_rBmpZoomMax, 0f);
        assertEquals(60, params.m_nRedLevel);
        assertEquals(5000, params.m_nCameraWaitMs);
        assertTrue(params.isUseUsbLeds());          // no file was saved by the app yet

        // The first save writes UseUsbLeds as 1 although the field is 0; only a second save, after
        // a fresh load, keeps 0.
        params.m_nUseUsbLeds = 0;
        params.updateUserParams();                  // the first save still writes 1
        assertTrue(load().isUseUsbLeds());
        OgiStoreParams again = load();
        again.m_nUseUsbLeds = 0;
        again.updateUserParams();
        assertFalse(load().isUseUsbLeds());
    }

    /**
     * The save writes 18 lines, including the static m_nMinDifRGB, which is set to 0 before
     * loading so that reading 9 shows it came from the file.
     */
    @Test public void gridParamsAreReadByPosition() throws Exception {
        OgiGridParams saved = new OgiGridParams(m_Activ, m_Dir.getPath());
        saved.m_nRoiLeft = 11;
        saved.m_nCols = 5;
        saved.m_nBoxBorder = 40;
        OgiGridParams.m_nMinDifRGB = 9;
        saved.saveGridParams();
        assertEquals(18, Files.readAllLines(new File(m_Dir, "GridParams.txt").toPath()).size());

        OgiGridParams.m_nMinDifRGB = 0;
        OgiGridParams loaded = new OgiGridParams(m_Activ, m_Dir.getPath());
        assertTrue(loaded.loadGridParams());
        assertEquals(11, loaded.m_nRoiLeft);
        assertEquals(5, loaded.m_nCols);
        assertEquals(40, loaded.m_nBoxBorder);
        assertEquals(9, OgiGridParams.m_nMinDifRGB);

        StringBuilder sb = new StringBuilder();
        // Seventeen lines with keys K0 to K16 and values 100 to 116, the ninth holding "x":
        // position alone decides the field, so the first goes to m_nImageW and the eighth to
        // m_nCols, and 17 lines are enough to load.
        for(int ni = 0; ni < 17; ni++) sb.append("K").append(ni).append('=').append(ni == 8 ? "x" : "" + (100 + ni)).append('\n');
        write("GridParams.txt", sb.toString());
        assertTrue(loaded.loadGridParams());
        assertEquals(100, loaded.m_nImageW);        // keys are ignored, lines count
        assertEquals(107, loaded.m_nCols);
        assertEquals(-1, loaded.m_nRows);           // not a number
        // Two lines are too few, so m_nImageW keeps the 100 of the previous load.
        write("GridParams.txt", "ImageW=1\nImageH=2\n");
        loaded.loadGridParams();
        assertEquals(100, loaded.m_nImageW);        // too few lines: nothing changes
    }
}
