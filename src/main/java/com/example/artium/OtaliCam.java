/*
 * Drives a CameraView taken from MainActivity, together with its zoom layout, brightness seek bar
 * and stored parameters. initCamera sizes the view once the zoom layout has a height. It also
 * registers a listener that applies settings when the camera opens and saves each picture to the
 * path set by takeImage. A capture is tracked through m_bWaitImage: takeImage sets it, the file
 * callback clears it, and waitCameraImage polls it. The seek bar changes exposure only after the
 * camera has opened and m_CameraOptions is set.
 */
package com.example.artium;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiStoreParams;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Hdr;
import com.otaliastudios.cameraview.controls.WhiteBalance;
import com.otaliastudios.zoom.ZoomLayout;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class OtaliCam {
    String m_sLog = "VitLog-otaliCam";
    public CameraView m_Camera = null;
    MainActivity m_Activ = null;
    OgiFileUtils2 m_FU = null;
    OgiAppUtils m_AU = null;
    OgiStoreParams m_Params = null;
    TextView m_TextOut = null;
    Context m_Context = null;
    public CameraOptions m_CameraOptions = null;
    SeekBar m_BarBright = null;

    /**
     * Volatile so that a clear made in the file callback is seen by the polling loop in
     * waitCameraImage, which may run on another thread.
     */
    public volatile boolean m_bWaitImage = false;

    /**
     * Last seek-bar position; initBrightness treats it as a percentage of the exposure correction
     * range.
     */
    int m_nBrightPos = 50;
    public String m_sDataDir = "";
    String m_sFilePath = "";

    ZoomLayout m_ZoomLayout = null;
    boolean m_bFlashON = false;

    /**
     * Offsets stored by setInitScrollTo and applied by openCamera after each open.
     */
    public int m_nInitScrollX = 0;
    public int m_nInitScrollY = 0;


    /**
     * Every collaborator is read from the activity's fields, so they must be set before this runs;
     * m_CameraOptions stays null until the camera opens.
     */
    public OtaliCam(MainActivity i_Activ){
        m_Activ = i_Activ;
        m_Context = i_Activ.getApplicationContext();
        m_AU = m_Activ.m_AU;
        m_ZoomLayout = m_Activ.m_ZoomLayout;
        m_Camera = m_Activ.m_Camera1;
        m_TextOut = m_Activ.m_TextLockApp;
        m_BarBright = m_Activ.m_BarBright;
        m_FU = m_Activ.m_FU;
        m_Params = m_Activ.m_Params;
    }
    /**
     * When the value changes, setProgress also fires the seek-bar listener, so exposure follows if
     * initBrightness has run and the camera is open.
     */
    public void setBrightness(int i_nPos)
    {
        m_BarBright.setProgress(i_nPos);
        m_nBrightPos = i_nPos;
    }


    //=============================================================================================

    public void initCamera(){
        // Sizing runs in the background and may finish after the listener below is registered.
        initCameraSize();

        m_Camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                // A Picture was taken!
                if(m_sFilePath == "") return;
                File saveFile = new File(m_sFilePath);
                result.toFile(saveFile, new FileCallback() {
                    @Override
                    public void onFileReady(File i_SavedFile) {
                        // A null file also leaves m_bWaitImage set, so the waiter reports a
                        // timeout.
                        if(i_SavedFile == null) return;
                        m_bWaitImage = false;
                    }
                });
            }

            @Override
            public void onCameraOpened(CameraOptions options) {
                // The data directory is re-read on every open.
                m_sDataDir = m_FU.getDataDir();
                super.onCameraOpened(options);
                // Storing the options lets the brightness listener act; until then it returns
                // early.
                m_CameraOptions = options;

                int nWbIndex=-1;
                // m_Params.m_sAWB must not be null, because a switch on a null String throws
                // NullPointerException. Any unlisted value falls through to AUTO.
                switch (m_Params.m_sAWB){
                    case "auto":        nWbIndex=1; break;
                    case "daylight":    nWbIndex=2; break;
                    case "fluorescent": nWbIndex=3; break;
                    case "incandescent":nWbIndex=4; break;
                    case "cloudy":      nWbIndex=5; break;
                    default:            nWbIndex=-1; break;
                }

                // Both index 1 and the default give AUTO; for example "cloudy" maps to 5 and then
                // to CLOUDY, while an unknown value maps to -1 and then to AUTO.
                switch (nWbIndex){
                    case 1: m_Camera.setWhiteBalance(WhiteBalance.AUTO); break;
                    case 2: m_Camera.setWhiteBalance(WhiteBalance.DAYLIGHT); break;
                    case 3: m_Camera.setWhiteBalance(WhiteBalance.FLUORESCENT);    break;
                    case 4: m_Camera.setWhiteBalance(WhiteBalance.INCANDESCENT);    break;
                    case 5: m_Camera.setWhiteBalance(WhiteBalance.CLOUDY);    break;

                    default:
                        m_Camera.setWhiteBalance(WhiteBalance.AUTO);    break;
                }

                // Zoom, HDR and orientation are reset on each open, so earlier changes do not
                // carry over.
                m_Camera.setZoom(0f);
                m_Camera.setHdr(Hdr.ON);
                m_Camera.setUseDeviceOrientation(true);
            }
        });
    }

    //=============================================================================================

    public void initBrightness(){
        m_BarBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar i_SeekBar, int i_nSeekVal, boolean fromUser) {
                // Example: position 75 with an exposure range of -2..2 gives 0.75, a delta of 4
                // and an exposure of -2 + 0.75*4 = 1.
                float rSeekWidth = i_nSeekVal/100f;
                // Moves made before the camera opens are neither applied nor stored in
                // m_nBrightPos.
                if(m_Camera == null || m_CameraOptions == null) return;
                float exp_min = m_CameraOptions.getExposureCorrectionMinValue();
                float exp_max = m_CameraOptions.getExposureCorrectionMaxValue();
                float rDelta = exp_max  - exp_min;

                float rExposure = exp_min + rSeekWidth * rDelta;

                m_Camera.setExposureCorrection(rExposure);
                m_nBrightPos = i_nSeekVal;
            }

            @Override
            public void onStartTrackingTouch(SeekBar i_SeekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar i_SeekBar) {
            }
        });

    }
    /**
     * Acts only when the requested state differs from the current one, so repeated calls with the
     * same flag do nothing.
     */
    public void pauseCameraPreview(boolean i_bPauseON){
        boolean bOpened = m_Camera.isOpened();
        if(i_bPauseON && bOpened){
            m_Camera.close();
        }else if(!i_bPauseON && !bOpened){
            m_Camera.open();
        }
    }

    /**
     * TORCH keeps the light on continuously; m_bFlashON records the requested state and is not
     * read back from the camera.
     */
    public void setFlash(boolean i_bON)
    {
        if(i_bON) m_Camera.setFlash(Flash.TORCH);
        else  m_Camera.setFlash(Flash.OFF);
        m_bFlashON=i_bON;
    }
    public boolean isFlashON()
    {
        return(m_bFlashON);
    }

    public void openCamera(){
        m_Camera.open();
        // Scrolling happens right after open is called, using the offsets from setInitScrollTo.
        m_Camera.scrollTo(m_nInitScrollX,m_nInitScrollY);
    }
    public void closeCamera(){
        m_Camera.close();
    }
    public void destoyCamera(){
        m_Camera.destroy();
    }
    /**
     * The flag and the path are set before takePicture, because onPictureTaken reads the path and
     * the file callback clears the flag. Setting the flag first keeps it from being set again
     * after the callback has cleared it.
     */
    public void takeImage(String i_sFileSavePath){
        m_bWaitImage=true;
        m_ZoomLayout.zoomTo(1f,false);
        m_sFilePath = i_sFileSavePath;
        m_Camera.takePicture();
        m_AU.waitPauseMsec(200);
    }

    /**
     * Polls m_bWaitImage every 100 ms. For example, 1000 ms gives 10.5, which rounds to 11, and
     * the loop runs for nt 0..11, so up to 12 sleeps (about 1200 ms). It returns true once the
     * flag clears, and false on timeout or interruption. The first check comes only after one
     * sleep.
     */
    public boolean waitCameraImage(int i_nMaxMsec, String i_sImgName)
    {

        boolean bRet = false;
        int nStepMs=100;
        float rSteps = (float) i_nMaxMsec/nStepMs +0.5f;
        try {
            int nwMax = Math.round(rSteps);
            for(int nt=0;nt<=nwMax;nt++){
                TimeUnit.MILLISECONDS.sleep(nStepMs);
                if(!m_bWaitImage){
                    bRet=true;
                    break;
                }
            }
        }catch (Exception ex){
            Log.e(m_sLog, "268: Image Timeout  " +i_nMaxMsec+" mSec Failed.ex="+ex.getMessage());
            ex.printStackTrace();
        }
        return(bRet);
    }




    // Retries in the background until the zoom layout has been measured, then sizes the camera view on the UI thread
    private void initCameraSize() {
        // A height of 0 means the zoom layout has not been measured yet. Each retry submits a new
        // background task with no delay until the height is nonzero.
        Runnable obSizeTask = new Runnable() {@Override public void run() {

            int nzH = m_ZoomLayout.getHeight();
            if(nzH == 0){
                initCameraSize();
                return;
            }
            m_Activ.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The width comes from the whole display and the height from the zoom layout,
                    // so the camera fills the screen's width.
                    Display obDisp = m_Activ.getWindowManager().getDefaultDisplay();
                    Point obPT = new Point();
                    obDisp.getSize(obPT);
                    int nPW = obPT.x;

                    ViewGroup.LayoutParams obLP = m_Camera.getLayoutParams();
                    int nZH = m_ZoomLayout.getHeight();
                    obLP.width=nPW;
                    obLP.height=nZH;
                    m_Camera.setLayoutParams(obLP);
                }});
        }};
        AsyncTask.execute(obSizeTask);
    }


    /**
     * Only stores the offsets; they take effect at the next openCamera.
     */
    public void setInitScrollTo(int i_nXpx, int i_nYpx)
    {
        m_nInitScrollX=i_nXpx;
        m_nInitScrollY=i_nYpx;
    }

}
