/*
 * Tests grid calibration, gem detection, the gem colour database and gem type counting on one 300
 * x 300 JPEG plate with four 24-pixel coloured squares. Before each test the plate is written and
 * static detection thresholds are set on OgiGridParams. Most tests also write GridParams.txt
 * through calibrated. The screens then load the plate through the image extra that withImage()
 * supplies. State passes between steps only through files under Phone.filesDir(): GridParams.txt
 * and GemTypeColorsDB.txt are written by one step and read by screens opened afterwards.
 * typedDatabase fills the database without any UI, for the list and count tests.
 */
package com.example.artium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiCalcGems2;
import com.example.ogivitlib2.OgiGemColorsDB;
import com.example.ogivitlib2.OgiGridParams;
import com.example.ogivitlib2.VitGem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Grid calibration, the gem colour database and gem types, on a 300 x 300 plate: bright squares
 * on black in a 3 x 3 grid whose cells start at 35 + 78 n.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GemJobsTest {

    /**
     * Named like a scan's Filtered picture; the screens receive it as the image extra.
     */
    static final String IMAGE = "Auto_261205-100000_Filtered_.jpg";
    /**
     * Two of the four gems are RED, so a Diamond type stored from one red gem can match two gems.
     */
    static final int RED = Color.rgb(230, 50, 50), GREEN = Color.rgb(50, 230, 50), BLUE = Color.rgb(60, 60, 240);

    @Before public void makePlate() throws Exception {
        Phone.prepare(null);
        Phone.loggedIn("ImageAngle=0.0", "ScreenOrientation=1");
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLACK);
        // Each row is column, row, colour, and a square starts at 60 + 78 * index. For example,
        // {2, 0, BLUE} covers x 216..239 and y 60..83. Cells are numbered row by row, as
        // typedDatabase's cells 0, 4 and 2 reach the red, green and blue squares.
        int[][] gems = { { 0, 0, RED }, { 1, 1, GREEN }, { 2, 2, RED }, { 2, 0, BLUE } };   // column, row, colour
        for(int[] gem : gems)
            for(int ny = 0; ny < 24; ny++)
                for(int nx = 0; nx < 24; nx++) bmp.setPixel(60 + 78 * gem[0] + nx, 60 + 78 * gem[1] + ny, gem[2]);
        try(FileOutputStream out = new FileOutputStream(new File(Phone.filesDir(), IMAGE))) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The thresholds are static fields, so they are set again before each test; the values
        // match those that calibrated writes to the file.
        OgiGridParams.m_nGemLevelUV = 64;
        OgiGridParams.m_nMinPixInGem = 80;
        OgiGridParams.m_nMinGreyDif = 8;
        OgiGridParams.m_nMinDifRGB = 8;
    }

    /** GridParams.txt for a 3 x 3 grid over the given corners, as the grid calibration saves it. */
    static void calibrated(int i_nLeft, int i_nTop, int i_nRight, int i_nBottom) throws Exception {
        // The line order matters: RoiLeft is the fourth line (index 3), which the grid test reads
        // back after saving. "MinDifRFB" is written exactly as shown.
        Files.write(new File(Phone.filesDir(), "GridParams.txt").toPath(), ("ImageW=300\nImageH=300\nRoiLevel=48\nRoiLeft=" + i_nLeft
            + "\nRoiTop=" + i_nTop + "\nRoiRight=" + i_nRight + "\nRoiBottom=" + i_nBottom + "\nCols=3\nRows=3\nBoxW=78\nBoxH=78\nBoxBorder=10\nGridSide=0\n"
            + "GemLevelUV=64\nMinPixInGem=80\nMinGreyDif=8\nMinDifRFB=8\nStepHist=8\n").getBytes());
    }

    static Intent withImage() {
        return new Intent().putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, IMAGE);
    }

    /** A touch on the painted image at the plate's pixel i_nX, i_nY, as VitPaintResults lays it out. */
    static void touchPlate(Activity i_Activ, View i_View, int i_nX, int i_nY) {
        Phone.drawFrame(i_Activ);
        // Maps a plate pixel to view coordinates as a square frame 90 % of the view width, centred
        // across and raised by a twentieth of its height. For a 1000 x 1500 view the frame is 900,
        // shiftX is 50 and shiftY is 300 - 45 = 255, so pixel (30, 30) lands at (141, 346).
        int nFrameW = (int)(i_View.getWidth() * 0.90f), nFrameH = (int)(0.5 + nFrameW);
        int nShiftX = (i_View.getWidth() - nFrameW) / 2;
        int nShiftY = Math.max(i_View.getHeight() - nFrameH, 0) / 2 - nFrameH / 20;
        float rX = nShiftX + nFrameW * i_nX / 300f + 1, rY = nShiftY + nFrameH * i_nY / 300f + 1;
        long nNow = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; Phone.drawFrame is called
        // before the view's size is read and again after the tap.
        i_View.dispatchTouchEvent(MotionEvent.obtain(nNow, nNow, MotionEvent.ACTION_DOWN, rX, rY, 0));
        i_View.dispatchTouchEvent(MotionEvent.obtain(nNow, nNow + 50, MotionEvent.ACTION_UP, rX, rY, 0));
        Phone.drawFrame(i_Activ);
    }


    /**
     * Each corner button is pressed twice: the first press only shows a hint, and the second takes
     * the last touched point. The ROI is allowed 2 px of error for the +1 and the int truncation
     * in touchPlate. The grid then gives 9 cells and 4 detected gems, the filter button toggles to
     * "Filter OFF", and zoom off brings a 3x scale back to 1.
     */
    @Test public void gridIsCalibratedFromTwoCornersAndFindsTheGems() throws Exception {
        calibrated(0, 0, 100, 100);                             // a 3 x 3 grid, its corners not yet set
        MainGrid grid = Phone.open(MainGrid.class, withImage()).get();
        View image = grid.findViewById(R.id.imageSetGrid);
        touchPlate(grid, image, 30, 30);
        grid.onClickLeftTop(null);                              // the first press only shows its hint
        assertEquals("Click Left-Top Point on Image and then this Button", ShadowToast.getTextOfLatestToast());
        grid.onClickLeftTop(null);
        touchPlate(grid, image, 270, 270);
        grid.onClickRightBottom(null);
        grid.onClickRightBottom(null);
        assertEquals(30, grid.m_GridParams.m_nRoiLeft, 2);
        assertEquals(270, grid.m_GridParams.m_nRoiBottom, 2);

        grid.onClickGridEmpty(null);
        assertEquals(9, grid.m_GridParams.m_ListGridCells.size());
        grid.onClickSaveGrid(null);
        List<String> saved = Files.readAllLines(new File(Phone.filesDir(), "GridParams.txt").toPath());
        assertEquals(30, Integer.parseInt(saved.get(3).split("=")[1]), 2);

        grid.onClickGemsGrid(null);
        Phone.drawFrame(grid);
        assertEquals("Detected 4 Gems", ((TextView)grid.findViewById(R.id.textResults)).getText().toString());

        grid.onClickGemFilter(null);
        Phone.drawFrame(grid);
        assertEquals("Filter OFF", ((Button)grid.findViewById(R.id.btnGemFilter)).getText().toString());
        grid.onClickShareGemsGrid(null);
        Intent share = Phone.started(grid).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri)share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".jpg"));

        image.setScaleX(3f);
        grid.onClickZoomOFF(null);
        assertEquals(1f, image.getScaleX(), 0f);
    }

    /** One touch event of fingers given as id, x, y triples. */
    static MotionEvent fingers(int i_nAction, int... i_anIdXY) {
        // Values are read as id, x, y triples; trailing values that do not make a full triple are
        // ignored.
        int nFingers = i_anIdXY.length / 3;
        MotionEvent.PointerProperties[] aProps = new MotionEvent.PointerProperties[nFingers];
        MotionEvent.PointerCoords[] aCoords = new MotionEvent.PointerCoords[nFingers];
        for(int ni = 0; ni < nFingers; ni++) {
            aProps[ni] = new MotionEvent.PointerProperties();
            aProps[ni].id = i_anIdXY[3 * ni];
            aProps[ni].toolType = MotionEvent.TOOL_TYPE_FINGER;
            aCoords[ni] = new MotionEvent.PointerCoords();
            aCoords[ni].x = i_anIdXY[3 * ni + 1];
            aCoords[ni].y = i_anIdXY[3 * ni + 2];
            aCoords[ni].pressure = 1f;
            aCoords[ni].size = 1f;
        }
        long nNow = SystemClock.uptimeMillis();
        // Explicit pointer properties keep each finger's id the same across events, and the
        // caller's action carries the pointer index.
        return MotionEvent.obtain(nNow, nNow, i_nAction, nFingers, aProps, aCoords, 0, 0, 1f, 1f, 0, 0,
            android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** A pinch that zooms in, the first finger lifted, then the second moved by 2 px: the pan it gives. */
    static int panAfterPinch(View i_View) {
        // Finger 0 goes down at (100, 100), then finger 1 at (200, 200) as pointer index 1. Four
        // moves spread them to (20, 20) and (360, 360), so their distance grows from about 141 to
        // about 481 and the view zooms in.
        i_View.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0, 100, 100));
        i_View.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 100, 1, 200, 200));
        for(int nStep = 1; nStep <= 4; nStep++)
            i_View.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 100 - 20 * nStep, 100 - 20 * nStep, 1, 200 + 40 * nStep, 200 + 40 * nStep));
        // With no index bits, POINTER_UP lifts pointer index 0, which is finger 0; finger 1 then
        // moves 2 px, and only that move's scroll change is returned.
        i_View.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 0, 20, 20, 1, 360, 360));
        int nScrollX = i_View.getScrollX();
        i_View.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 1, 362, 362));
        i_View.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 1, 362, 362));
        assertTrue("the pinch zoomed in", i_View.getScaleX() > 1.05f);
        return i_View.getScrollX() - nScrollX;
    }

    /**
     * All three image screens must pan by exactly the 2 px that the remaining finger moved, with
     * no jump when the first finger lifts.
     */
    @Test public void zoomedImagePansByTheFingerThatStaysAfterAPinch() throws Exception {
        calibrated(30, 30, 270, 270);
        assertEquals(2, panAfterPinch(Phone.open(MainGemDB.class, withImage()).get().findViewById(R.id.imageGem)));
        assertEquals(2, panAfterPinch(Phone.open(MainGrid.class, withImage()).get().findViewById(R.id.imageSetGrid)));
        assertEquals(2, panAfterPinch(Phone.open(MainViewGems.class, withImage()).get().findViewById(R.id.imageGems)));
    }

    /**
     * Four gems are found. The first selected gem, red, is stored as Diamond. Three next presses
     * reach the other red gem, which shows as Diamond even though it was never stored itself. With
     * "all undefined" checked, CVD stores only the blue and green gems, since both reds already
     * match, giving 3 records. Going back three gems and removing the first gem's record leaves 2,
     * led by a CVD record.
     */
    @Test public void gemsAreTypedIntoTheDatabaseOneOrAllUndefinedAndRemoved() throws Exception {
        calibrated(30, 30, 270, 270);
        MainGemDB db = Phone.open(MainGemDB.class, withImage()).get();
        db.onClickCheckGems(null);
        Phone.drawFrame(db);
        assertEquals("Gems: 4", ((TextView)db.findViewById(R.id.textGemsNum)).getText().toString());

        db.onClickDiamondToDB(null);                            // the selected gem: the first, red
        Phone.drawFrame(db);
        OgiGemColorsDB colors = new OgiGemColorsDB(db, Phone.filesDir().getPath());
        assertEquals(1, colors.readAllTypes());
        assertEquals(VitGem.m_nGEM_DIAMOND, colors.parseColorsOfRecord(0).m_nTypeID);
        for(int ni = 0; ni < 3; ni++) {                         // blue, green, then the other red one
            db.onClickNextGem(null);
            Phone.drawFrame(db);
        }
        assertEquals("Type: Diamond", ((TextView)db.findViewById(R.id.textGemType)).getText().toString());

        ((CheckBox)db.findViewById(R.id.chkAllUndefGems)).performClick();
        Phone.drawFrame(db);
        db.onClickCvdToDB(null);
        assertEquals("2 Gems have added to Colors DB as CVD", ShadowToast.getTextOfLatestToast());
        assertEquals(3, colors.readAllTypes());

        for(int ni = 0; ni < 3; ni++) {                         // back on the first red gem
            db.onClickPrevGem(null);
            Phone.drawFrame(db);
        }
        db.onClickRemoveRecord(null);
        assertEquals("Gem's Colors removed from DB", ShadowToast.getTextOfLatestToast());
        assertEquals(2, colors.readAllTypes());
        assertEquals(VitGem.m_nGEM_CVD, colors.parseColorsOfRecord(0).m_nTypeID);
    }

    /** The gems of the plate typed by the app itself: red as Diamond, green as HPHT, blue as CZ. */
    static void typedDatabase(Activity i_Activ) throws Exception {
        // Builds the database without UI, in this order: write and load the grid params, give them
        // to OgiCalcGems2, calculate on the plate, then add cells 0, 4 and 2 with their types.
        calibrated(30, 30, 270, 270);
        OgiGridParams grid = new OgiGridParams(i_Activ, Phone.filesDir().getPath());
        grid.loadGridParams();
        OgiCalcGems2 calc = new OgiCalcGems2(i_Activ);
        calc.setGridParams(grid);
        calc.calcGemParamsOnImage(IMAGE);
        OgiGemColorsDB db = new OgiGemColorsDB(i_Activ, Phone.filesDir().getPath());
        db.addGemAsType(grid.m_ListGridCells.get(0), VitGem.m_nGEM_DIAMOND);
        db.addGemAsType(grid.m_ListGridCells.get(4), VitGem.m_nGEM_HPHT);
        db.addGemAsType(grid.m_ListGridCells.get(2), VitGem.m_nGEM_CZM);
    }

    @Test public void databaseListSelectsRemovesAndClears() throws Exception {
        // The first MainGemColors serves only as the Context for typedDatabase; a fresh one is
        // opened so its list reads the new file.
        MainGemColors list = Phone.open(MainGemColors.class, null).get();
        typedDatabase(list);
        list = Phone.open(MainGemColors.class, null).get();
        GridView records = list.findViewById(R.id.gridGemColors);
        assertEquals(3, records.getAdapter().getCount());

        // Position 1 is HPHT; after removing it, CZM becomes record 1. Both remaining records are
        // then selected and removed, leaving the list and the file empty. Clearing an already
        // empty database keeps the count at 0, and add opens MainGemDB.
        records.performItemClick(null, 1, 0);
        list.onClickRemoveItems(null);
        assertEquals(2, records.getAdapter().getCount());
        OgiGemColorsDB db = new OgiGemColorsDB(list, Phone.filesDir().getPath());
        assertEquals(2, db.readAllTypes());
        assertEquals(VitGem.m_nGEM_CZM, db.parseColorsOfRecord(1).m_nTypeID);
        records.performItemClick(null, 0, 0);
        records.performItemClick(null, 1, 0);
        list.onClickRemoveItems(null);                          // the last ones go from the list too
        assertEquals(0, records.getAdapter().getCount());
        assertEquals(0, db.readAllTypes());

        list.onClickClearDB(null);
        Phone.yes();
        assertEquals(0, records.getAdapter().getCount());
        assertEquals(0, db.readAllTypes());
        list.onClickAddGemToDb(null);
        assertEquals(MainGemDB.class.getName(), Phone.started(list).getComponent().getClassName());
    }

    @Test public void aRecordThatDoesNotParseLeavesTheRightOneToRemove() throws Exception {
        MainGemColors first = Phone.open(MainGemColors.class, null).get();
        typedDatabase(first);
        File file = new File(Phone.filesDir(), "GemTypeColorsDB.txt");
        Files.write(file.toPath(), ("\n" + new String(Files.readAllBytes(file.toPath()))).getBytes());   // a blank line first
        MainGemColors list = Phone.open(MainGemColors.class, null).get();
        GridView records = list.findViewById(R.id.gridGemColors);
        assertEquals(3, records.getAdapter().getCount());

        records.performItemClick(null, 1, 0);                  // HPHT
        list.onClickRemoveItems(null);
        OgiGemColorsDB db = new OgiGemColorsDB(list, Phone.filesDir().getPath());
        assertEquals(3, db.readAllTypes());
        assertEquals(VitGem.m_nGEM_DIAMOND, db.parseColorsOfRecord(1).m_nTypeID);
        assertEquals(VitGem.m_nGEM_CZM, db.parseColorsOfRecord(2).m_nTypeID);
    }

    /**
     * Counted against the typed database, the plate gives 2 Diamonds (both reds), 1 HPHT, 1 CZM
     * and no undefined gems, dated with the current date. The check button turns its icon on,
     * sharing sends "Report_" plus the image name, and the database button opens MainGemDB with
     * the same image.
     */
    @Test public void gemTypesOnAnImageAreCountedAgainstTheDatabase() throws Exception {
        MainViewGems first = Phone.open(MainViewGems.class, withImage()).get();
        typedDatabase(first);
        MainViewGems view = Phone.open(MainViewGems.class, withImage()).get();
        assertEquals("All Gems: 4", ((TextView)view.findViewById(R.id.textGemsNum)).getText().toString());
        assertEquals("2", ((TextView)view.findViewById(R.id.textNumDiamonds)).getText().toString());
        assertEquals("1", ((TextView)view.findViewById(R.id.textNumHPHT)).getText().toString());
        assertEquals("1", ((TextView)view.findViewById(R.id.textNumCZM)).getText().toString());
        assertEquals("0", ((TextView)view.findViewById(R.id.textNumUndef)).getText().toString());
        assertEquals(new OgiAppUtils(view).getCurrentDate(), ((TextView)view.findViewById(R.id.textCheckDate)).getText().toString());

        view.onClickCheckGems(null);
        assertEquals(R.drawable.btn_gemsgrid_on, Phone.icon(view.findViewById(R.id.btnGemTypes)));
        Phone.drawFrame(view);
        view.onClickShareGems(null);
        Intent share = Phone.started(view).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri)share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Report_" + IMAGE));
        view.onClickGemsDB(null);
        Intent db = Phone.started(view);
        assertEquals(MainGemDB.class.getName(), db.getComponent().getClassName());
        assertEquals(IMAGE, db.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID));
    }
}
