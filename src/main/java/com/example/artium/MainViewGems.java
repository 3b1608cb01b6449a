/*
 * Shows one stored image with a painted cell overlay and per-type stone counts, and supports pinch
 * zoom, panning and sharing a cropped screenshot of the screen. onCreate gives the same
 * OgiGridParams instance to OgiCalcGems2 and VitPaintResults, and the painter is installed as the
 * image view's background. On each onStart, getAndLoadImage chooses the image name and
 * checkGemTypes fills the counters from that shared grid. The touch listener, ScaleListenerCanvas
 * and zoomOFF all share m_rScaleFactor, m_nXM and m_nYM, so any one of them can change the zoom
 * and pan state the others read.
 */
package com.example.artium;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiCalcGems2;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiGridParams;
import com.example.ogivitlib2.OgiItemData;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.VitBmpUtils;
import com.example.ogivitlib2.VitPaintResults;

import java.io.File;
import java.io.FileOutputStream;

public class MainViewGems extends AppCompatActivity {

    /**
     * Tag for the Log.e call in takeScreenshot.
     */
    String m_sLog = "VitLog-ViewGems";
    OgiAppUtils m_AU = null;
    OgiFileUtils2 m_FU = null;
    OgiStoreParams m_Params = null;
    VitBmpUtils m_BmpUtil = null;
    OgiItemData m_ItemData = null;
    VitPaintResults m_VitPaint = null;
    OgiGridParams m_GridParams = null;
    OgiCalcGems2 m_CalcGems = null;

    ImageView m_ImageGems = null;
    ImageButton m_BtnGemTypes = null;
    TextView m_TextNumGems = null;
    TextView m_TextDate = null;
    TextView m_TextNumDMN = null;
    TextView m_TextNumCVD = null;
    TextView m_TextNumHPHT = null;
    TextView m_TextNumCZM = null;
    TextView m_TextNumUndef = null;

    String m_sAppName = "";
    String m_sDataDir = "";
    String m_sImageName = "";
    String m_sImageShare = "";

    /**
     * onClickCheckGems toggles this flag and copies it into m_VitPaint.m_bShowGemCells, so the
     * button state and the overlay stay in step.
     */
    boolean m_bGemGrid = false; // is Active

    ScaleGestureDetector m_ScaleGestureDetector = null;
    /**
     * Current zoom, which onScale keeps between 1.0 and 4.0; the touch listener pans only when it
     * is above 1.05.
     */
    float m_rScaleFactor = 1.0f;
    /**
     * Last touch point in view coordinates. Each move event pans by the difference from this point
     * and then replaces it.
     */
    int m_nXM = 0;
    int m_nYM = 0;
    //////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_view_gems);
        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_sAppName = getResources().getString(R.string.app_name);
        m_ImageGems =   findViewById(R.id.imageGems);
        m_BtnGemTypes =   findViewById(R.id.btnGemTypes);
        m_TextNumGems = findViewById(R.id.textGemsNum);
        m_TextDate =    findViewById(R.id.textCheckDate);
        m_TextNumDMN =  findViewById(R.id.textNumDiamonds);
        m_TextNumCVD =  findViewById(R.id.textNumCVD);
        m_TextNumHPHT = findViewById(R.id.textNumHPHT);
        m_TextNumCZM =  findViewById(R.id.textNumCZM);
        m_TextNumUndef = findViewById(R.id.textNumUndef);

        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU = new OgiFileUtils2(this);
        // The data directory is created before its path is read, because m_sDataDir is then passed
        // to the grid parameters and the painter.
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();

        m_GridParams = new OgiGridParams(this, m_sDataDir);
        m_GridParams.loadGridParams();

        m_VitPaint = new VitPaintResults(this);
        // The painter and the calculator hold the same m_GridParams object, so checkGemTypes can
        // redraw after detection without passing any results between them.
        m_VitPaint.setGridAndDataDir(m_GridParams, m_sDataDir);
        m_CalcGems = new OgiCalcGems2(this);
        m_CalcGems.setGridParams(m_GridParams);

        // setBackground takes a Drawable, so VitPaintResults is drawn as the view's background.
        // setParentView links it back to that view.
        m_ImageGems.setBackground(m_VitPaint);
        m_VitPaint.setParentView(m_ImageGems);
        m_BmpUtil = new VitBmpUtils(this);

        // The detector gets its events from m_HandleTouch, not directly from the view, so pinch
        // handling runs inside the same listener as panning.
        m_ScaleGestureDetector = new ScaleGestureDetector(this, new ScaleListenerCanvas());
        m_ImageGems.setOnTouchListener(m_HandleTouch);
    }

    //////////////////////////////////////////////////////////////////////
    public void getAndLoadImage() {
        Intent intentGet = getIntent();
        // The extra is used first. If it is null or empty, the name falls back to the last image
        // saved in the user params. If both are empty, nothing is loaded and checkGemTypes later
        // skips its work.
        String sGetName = intentGet.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);

        m_sImageName = sGetName;
        if(m_sImageName == null || m_sImageName.isEmpty()) {
            m_sImageName = m_Params.m_sLastImage;
        }
        if(m_sImageName == null || m_sImageName.isEmpty()) {
            return;
        }

        m_VitPaint.loadBmp(m_sImageName);

        // Save last Image:
        m_Params.m_sLastImage = m_sImageName;
        // Saving the name after loading lets a later start without an extra reopen the same image.
        m_Params.updateUserParams();
    }

    //////////////////////////////////////////
    @Override
    public void onStart() {
        super.onStart();
        // Orientation comes from the user params, and the same choice is made in MainViewResults.
        if(m_Params.isReversePortraitSceen()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The order matters because getAndLoadImage sets m_sImageName, which checkGemTypes reads.
        // Both run on every start, so the counts are refreshed on return to this screen.
        getAndLoadImage();
        checkGemTypes();
    }
    //////////////////////////////////////////////////////////////////////
    public void onClickCamera(View i_VW) {
        Intent obIntentCam = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity and closes the activities above it.
        // EXCLUDE_FROM_RECENTS keeps the task out of the recent-apps list. The other navigation
        // handlers use the same flags.
        obIntentCam.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentCam.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentCam.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentCam);
    }
    //////////////////////////////////////////////////////////////////////
    public void onClickViewToGal(View i_VW) {
        Intent obIntentGal = new Intent(this, MainGallery.class);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentGal);
    }
    //////////////////////////////////////////////////////////////////////
    public void onClickViewToSet(View i_VW) {
        Intent obIntentSet = new Intent(this, MainSettings.class);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentSet);
    }

    //////////////////////////////////////////////////////////////////////
    public void checkGemTypes() {
        if(m_sImageName == null || m_sImageName.isEmpty()) {
            return;
        }

        // Parameters are calculated on the image before detectGemTypes runs on the shared grid.
        // invalidateSelf then makes the painter redraw with the new data.
        m_CalcGems.calcGemParamsOnImage(m_sImageName);
        m_GridParams.detectGemTypes();
        m_VitPaint.invalidateSelf();

        // Index 0 holds the total and indexes 1 to 5 hold the type counts in the order read below.
        // For example, {12,5,3,2,1,1} shows "All Gems: 12", then DMN 5, CVD 3, HPHT 2, CZM 1 and
        // Undef 1.
        int []anNumGems = m_GridParams.getNumGemsByTypes();
        int nAll =      anNumGems[0];
        int nDMN =      anNumGems[1];
        int nCVD =      anNumGems[2];
        int nHPHT =     anNumGems[3];
        int nCZM =      anNumGems[4];
        int nUndef =    anNumGems[5];

        m_TextNumCVD.setText("" + nCVD);
        m_TextNumDMN.setText("" + nDMN);
        m_TextNumCZM.setText("" + nCZM);
        m_TextNumHPHT.setText("" + nHPHT);
        m_TextNumUndef.setText("" + nUndef);
        m_TextNumGems.setText("All Gems: " + nAll);

        // The date shown is the date at the time of checking, not a date stored with the image.
        String sDate = m_AU.getCurrentDate();
        m_TextDate.setText(sDate);
    }
    //////////////////////////////////////////////////////////////////////
    public void onClickCheckGems(View i_VW) {
        // Turning the overlay off only redraws without it. Turning it on recomputes every count
        // through checkGemTypes before the button image is switched.
        m_bGemGrid = !m_bGemGrid;
        m_VitPaint.m_bShowGemCells = m_bGemGrid;
        if(!m_bGemGrid) {
            m_VitPaint.invalidateSelf();
            m_BtnGemTypes.setImageResource(R.drawable.btn_gemsgrid_off);
            return;
        }
        checkGemTypes();
        m_BtnGemTypes.setImageResource(R.drawable.btn_gemsgrid_on);
    }

    //////////////////////////////////////////////////////////////////////
    //  Share Screenshot of this Result:
    public void takeScreenshot() {
        // The field is cleared first, so any failure below leaves it empty, and onClickShareGems
        // checks for that.
        m_sImageShare = "";
        try {
            View v = getWindow().getDecorView().getRootView();
            v.setDrawingCacheEnabled(true);

            // The cached drawing is copied before the cache is disabled, because disabling the
            // cache releases that cached bitmap.
            Bitmap obBmp = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            // Both paths name the same file. The JPEG written here is reloaded, cropped and saved
            // back over itself.
            String sImgPath = m_sDataDir + "/Report_" + m_sImageName;
            String sSavePath = m_sDataDir + "/Report_" + m_sImageName;

            // The full screen height is kept so the crop below can work from it.
            int nBH = obBmp.getHeight();

            File imageFile = new File(sImgPath);
            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                int nQuality = 100;
                obBmp.compress(Bitmap.CompressFormat.JPEG, nQuality, outputStream);
                outputStream.flush();
            }
            m_AU.waitPauseMsec(100);

            m_BmpUtil.loadImageToBMP(sImgPath);
            // The height is reduced by 360 px; for example, a capture 2400 px high becomes 2040
            // px.
            m_BmpUtil.cutBitmapHeight(nBH-360);
            m_BmpUtil.saveImage(sSavePath);

            m_sImageShare = sSavePath;

        } catch (Throwable ex) {
            // Any Throwable, including errors from the bitmap helpers, is only logged.
            // m_sImageShare stays empty, so sharing is abandoned.
            Log.e(m_sLog, "240: Cannot take Screenshot, EX=" + ex.getMessage());
            ex.printStackTrace();
        }
        return;
    }
///////////////////////////////////////////////////////////////////
    public void onClickShareGems(View i_VW) {
        takeScreenshot();
        m_AU.waitPauseMsec(200);

        // takeScreenshot leaves this field as "" when the capture or the save failed.
        if(m_sImageShare == "") {
            return;
        }
        // FileProvider builds a content URI for the file under this authority, so the receiving
        // app can read a file from the app's data directory.
        Uri imageUri = FileProvider.getUriForFile(this, "com.example.artium.provider", new File(m_sImageShare));

        Intent share = new Intent(Intent.ACTION_SEND);
        // The chooser lets the user pick any app that accepts ACTION_SEND with a JPEG stream.
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(share, "Share"));
    }
    //////////////////////////////////////////////////////////////////////
    public void onClickGemsDB(View i_VW) {
        // The current image name is passed to MainGemDB in the same extra this screen reads in
        // getAndLoadImage.
        if("".equals(m_sImageName)) {
            return;
        }
        Intent obGemDB = new Intent(this, MainGemDB.class);
        obGemDB.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
        obGemDB.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obGemDB.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obGemDB.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obGemDB);
    }
    //////////////////////////////////////////////////////////////////////
    // Zoom and scroll functions
    //

    private View.OnTouchListener m_HandleTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View i_VW, MotionEvent i_Event) {
            // A null event is not consumed.
            if (i_Event == null) {
                return false;
            }
            int nAction = i_Event.getActionMasked();

            int nEX = (int) i_Event.getX();
            int nEY = (int) i_Event.getY();
            // Change screen zoom with fingers: Zoom and Scroll:
            m_ScaleGestureDetector.onTouchEvent(i_Event);


            // A new gesture sets the pan anchor, so the first move does not jump from an old
            // position.
            if (nAction == MotionEvent.ACTION_DOWN) {
                m_nXM = nEX;
                m_nYM = nEY;
            }
            else if (nAction == MotionEvent.ACTION_MOVE) {
                try {
                    // Example: with the anchor at (100,200) and a move to (110,195), the delta is
                    // (10,-5). The painter shift and scrollBy both get that step, and the anchor
                    // becomes (110,195).
                    int nVX = nEX - m_nXM;
                    int nVY = nEY - m_nYM;
                    m_nXM = nEX;
                    m_nYM = nEY;
                    // At scale 1 the image fills the view, so moves are ignored until the image is
                    // zoomed.
                    if (m_rScaleFactor > 1.05) {
                        m_VitPaint.setDrawingShift(nVX, nVY);
                        m_ImageGems.scrollBy(nVX, nVY);
                    }
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
            else if (nAction == MotionEvent.ACTION_POINTER_UP) {
                // The next move pans from the finger that stays, which is index 0 afterwards.
                m_nXM = (int) i_Event.getX(i_Event.getActionIndex() == 0 ? 1 : 0);
                m_nYM = (int) i_Event.getY(i_Event.getActionIndex() == 0 ? 1 : 0);
            }
            // Returning true consumes the event, so the view keeps getting the rest of the
            // gesture.
            return true;
        }
    };

    //////////////////////////////////////////////////////////////////////
    private class ScaleListenerCanvas
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean
        onScale(ScaleGestureDetector i_scaleGestDet) {
            // The per-event factor is multiplied in and then clamped to 1..4. For example, 3.5 ×
            // 1.2 = 4.2 becomes 4.0, and 1.0 × 0.9 = 0.9 becomes 1.0.
            m_rScaleFactor *= i_scaleGestDet.getScaleFactor();
            m_rScaleFactor = Math.max(1.0f, Math.min(m_rScaleFactor, 4.0f));

            // The zoom is applied by scaling the view itself, not by redrawing the painter.
            m_ImageGems.setScaleX(m_rScaleFactor);
            m_ImageGems.setScaleY(m_rScaleFactor);
            return true;
        }
    }

    //////////////////////////////////////////////////////////////////////
    public void zoomOFF() {
        // The anchor, painter position, view scale and scroll offset are all reset together, so
        // the next pan and pinch start from the unzoomed state.
        m_nXM = 0;
        m_nYM = 0;
        m_rScaleFactor = 1.0f;

        m_VitPaint.setDrawingPos(0,0);
        m_ImageGems.setScaleX(m_rScaleFactor);
        m_ImageGems.setScaleY(m_rScaleFactor);
        m_ImageGems.scrollTo(0, 0);
    }
    //////////////////////////////////////////////////////////////////////
    public void onClickZoomOFF(View i_VW) {
        zoomOFF();
    }
}
