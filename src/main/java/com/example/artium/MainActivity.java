/*
 * Runs a camera preview screen that drives a USB-attached UV lamp and LED light, taking single
 * snaps or serial photo runs and opening the gallery, settings, about and result screens. onCreate
 * binds views and builds the helper and worker-thread objects, and sends the user to the login
 * screen when no login is stored; onStart then switches the light on, loads the brightness stored
 * for the current light mode and locks the UI if the device is missing. The flags m_bFlash and
 * m_bUvON are shared with the worker threads, and setLightThr and setUsbUvThr never leave both
 * true. Pausing the preview calls onPause and onResume directly, and onResume sends itself back to
 * the pause toggle while a pause is active.
 */
package com.example.artium;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.OgiUsbUV;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.zoom.ZoomLayout;

public class MainActivity extends AppCompatActivity
{
   String m_sLog = "VitLog-Main";

   OgiAppUtils m_AU = null;
   OgiFileUtils2 m_FU = null;
   OgiUsbUV m_UsbUV = null;
   OtaliCam m_OtsCam = null;
   OgiStoreParams m_Params = null;

   VitCamUsbThread m_CamThread = null;
   VitLightThread m_LightThr = null;
   VitStopUvThread m_StopUvThr = null;
   VitThrCamSnap m_ThrCamSnap = null;

   ImageView m_ImgFlash = null;
   ImageView m_ImgSnap = null;
   ImageView m_ImgCapture = null;
   ImageView m_ImgUV = null;
   ImageView m_ImgPause = null;

   TextView m_TextProgress = null;
   TextView m_TextLockApp = null;
   TextView m_TextWaitUV = null;

   ProgressBar m_ProgBar = null;

   LinearLayout m_BoxBright = null;

   public CameraView m_Camera1 = null;

   SeekBar m_BarBright = null;

   LinearLayout m_LinearControl = null;
   LinearLayout m_LinearBottom = null;

   String m_sDataDir = "";

   /**
    * Light mode flags: setLightThr(true) clears m_bUvON and setUsbUvThr(true) clears m_bFlash, so
    * the stored brightness and the light command follow whichever was switched on last.
    */
   public boolean m_bFlash = false;
   public boolean m_bUvON = false;

   /**
    * Set by onClickPausePreview and read by onResume to tell a preview pause apart from a normal
    * return to the screen.
    */
   boolean m_bPauseView = false;

   /**
    * Set by onClickSnap and passed on by sendToItemActivity; because it starts non-empty,
    * sendToItemActivity's empty check passes even before any snap.
    */
   public String m_sLastItemID = "ItemID";
   public String m_sFilePath = ""; // last path

   String m_sAppName = "";

   ZoomLayout m_ZoomLayout = null;

   boolean m_bUseUsbLed = false;
   boolean m_bCamParams = false;

   /**
    * White balance index from 0 to 4, kept only in this field, so a new instance starts at 0
    * ("auto") whatever m_sAWB was stored.
    */
   int m_nNextAWB = 0;

   @Override protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // The window feature must be requested before setContentView below, or the framework throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

      setContentView(R.layout.activity_main);

      ActionBar actBar = getSupportActionBar();
      actBar.hide();

      m_sAppName = this.getResources().getString(R.string.app_name);

      m_AU = new OgiAppUtils(this);
      m_AU.requestPermissions();
      m_AU.getDisplaySize(); // information only

      m_Params = new OgiStoreParams(this);
      m_Params.getOrCreateDataDir();
      m_Params.loadUserParams();

      // show login if not logged in
      boolean bLog = m_Params.isLoginOK();
      // finish() does not return, so the setup below still runs; onDestroy, which follows for a
      // finished activity, needs m_LightThr, m_OtsCam and m_UsbUV to be built.
      if(!bLog)
      {
         // show activity Login
         Intent obIntentLog = new Intent(this, MainLogin.class);
         startActivity(obIntentLog);
         finish();
      }

      // Ends equal to isUseUsbLeds(); loadCameraParams sets it again on every start.
      m_bUseUsbLed = true;
      if(m_Params.isUseUsbLeds() == false)
         m_bUseUsbLed = false;

      m_ImgFlash = findViewById(R.id.imgFlash);
      m_ImgSnap = findViewById(R.id.snapCam);
      m_ImgCapture = findViewById(R.id.captureCam);
      m_ImgUV = findViewById(R.id.imgUvLamp);
      m_ImgPause = findViewById(R.id.imgPausePreview);

      m_TextProgress = findViewById(R.id.textProgress);
      m_TextLockApp = findViewById(R.id.textLockApp);
      m_TextWaitUV = findViewById(R.id.textWaitUV);

      m_ZoomLayout = findViewById(R.id.camera_view_container);
      m_Camera1 = findViewById(R.id.cameraV1);

      m_BoxBright = findViewById(R.id.boxBarBright);
      m_BarBright = findViewById(R.id.barBright);

      m_ProgBar = findViewById(R.id.progBarScan);
      m_ProgBar.setVisibility(View.INVISIBLE);

      m_LinearControl = findViewById(R.id.linearControl);
      m_LinearBottom = findViewById(R.id.linearBottom);

      m_FU = new OgiFileUtils2(this);
      m_FU.getOrCreateDataDir();

      m_sDataDir = m_FU.getDataDir();
      m_UsbUV = new OgiUsbUV(this);

      m_OtsCam = new OtaliCam(this);
      m_OtsCam.setInitScrollTo(0, 0);
      // Brightness 0 is only a start value; onStart replaces it with the stored LED or UV position
      // through loadCameraParams.
      m_OtsCam.setBrightness(0);

      m_OtsCam.initCamera();

      m_CamThread = new VitCamUsbThread(this);
      m_LightThr = new VitLightThread(this);
      m_StopUvThr = new VitStopUvThread(this);
      m_ThrCamSnap = new VitThrCamSnap(this);

      // Both messages start hidden; lockAppOnUSB in onStart decides whether the lock message
      // shows.
      m_TextLockApp.setVisibility(View.INVISIBLE);
      m_TextWaitUV.setVisibility(View.INVISIBLE);
   }

   @Override public void onStart()
   {
      super.onStart();

      // start on UV
      m_bUvON = true;
      // m_bUvON is set first so setLightThr sends DT7_UVOFF_LIGHTON, switching UV off and the
      // light on together, and then clears the flag; loadCameraParams below therefore reads the
      // LED brightness, not the UV one.
      setLightThr(true);

      // load stored camera params
      loadCameraParams();
      m_OtsCam.initBrightness();

      if(m_Params.isReversePortraitSceen())
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
      else
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

      m_BoxBright.setVisibility(View.INVISIBLE);

      lockAppOnUSB();
   }

   @Override protected void onResume()
   {
      // Back from the background while the preview was paused: resume it, UI and all, as a tap on
      // play does; that call runs this method again with the pause cleared.
      if(m_bPauseView) { onClickPausePreview(null); return; }
      super.onResume();
      // Reopens the camera closed in onPause, then switches the light back on, which also clears
      // any UV flag.
      m_OtsCam.openCamera();

      m_UsbUV.onResume();

      setLightThr(true); // light on

      lockAppOnUSB();
   }

   @Override protected void onPause()
   {
      // Order on pause: camera closed first, then UV and LEDs switched off through the light
      // thread, then the USB helper paused.
      m_OtsCam.closeCamera(); // stop camera

      setUsbUvThr(false); // UV off
      setLightThr(false); // LEDs off

      m_UsbUV.onPause();

      lockAppOnUSB();
      m_TextWaitUV.setVisibility(View.INVISIBLE);

      super.onPause();
   }

   @Override protected void onStop()
   {
      m_UsbUV.isUsbUvPresent();
      m_Params.isDebugEnabled();

      m_TextWaitUV.setVisibility(View.INVISIBLE);

      super.onStop();
   }

   @Override protected void onDestroy()
   {
      // Light off is sent before UV off, both before the camera and USB helper are destroyed.
      setLightThr(false);
      setUsbUvThr(false);

      m_OtsCam.destoyCamera();
      m_UsbUV.onDestroy();
      super.onDestroy();
   }

   // lock the UI while the USB device is not present
   protected void lockAppOnUSB()
   {
      // Starts true so that when working without the device is enabled the UI is never locked and
      // the device is not queried.
      boolean bIs = true;

      // work without the USB device if enabled
      boolean bNotNeedUSB = m_Params.isEnableWorkWithoutDeviceUSB();
      if(!bNotNeedUSB)
         bIs = m_UsbUV.isUsbUvPresent();

      if(bIs == false)
      {
         m_LinearControl.setVisibility(View.INVISIBLE);
         m_LinearBottom.setVisibility(View.INVISIBLE);
         m_ImgUV.setVisibility(View.INVISIBLE);
         m_ImgFlash.setVisibility(View.INVISIBLE);
         m_BoxBright.setVisibility(View.INVISIBLE);
         m_ZoomLayout.setVisibility(View.INVISIBLE);

         // The progress text stays visible but is cleared, so only the full-screen "device not
         // detected" message reads.
         m_TextProgress.setVisibility(View.VISIBLE);
         m_TextProgress.setText("");
         m_TextLockApp.setVisibility(View.VISIBLE);
         // show fullscreen msg
         m_TextLockApp.setText(R.string.device_not_detected);
      }
      else
      {
         m_LinearControl.setVisibility(View.VISIBLE);
         m_LinearBottom.setVisibility(View.VISIBLE);
         m_ImgUV.setVisibility(View.VISIBLE);
         m_ImgFlash.setVisibility(View.VISIBLE);
         m_BoxBright.setVisibility(View.VISIBLE);
         m_ZoomLayout.setVisibility(View.VISIBLE);

         m_TextProgress.setVisibility(View.VISIBLE);
         m_TextLockApp.setVisibility(View.INVISIBLE);
      }
   }

   public void onClickGallery(View i_VW)
   {
      Intent obIntentGal = new Intent(this, MainGallery.class);
      // The three flags are the same for gallery, settings, about and result screens: clear any
      // copy above it, start as a new task and keep it out of the recents list.
      obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      obIntentGal.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      startActivity(obIntentGal);
   }

   public void onClickSettings(View i_VW)
   {
      Intent obIntentSet = new Intent(this, MainSettings.class);
      obIntentSet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      obIntentSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      obIntentSet.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      startActivity(obIntentSet);
   }

   public void onClickAbout(View i_VW)
   {
      Intent obIntentAbout = new Intent(this, MainOgiAbout.class);
      obIntentAbout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      obIntentAbout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      obIntentAbout.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      startActivity(obIntentAbout);
   }

   // switch the light on or off through the light thread
   public void setLightThr(boolean i_bON)
   {
      // m_bFlash is set here for both states; switching off leaves m_bUvON untouched.
      m_bFlash = i_bON;
      if(i_bON == false)
      {
         m_LightThr.startLightSwitch(VitLightThread.DT7_LIGHT_OFF);
      }
      else
      {
         // With UV flagged on, one combined command switches UV off and the light on; otherwise a
         // plain light-on is sent.
         if(m_bUvON)
            m_LightThr.startLightSwitch(VitLightThread.DT7_UVOFF_LIGHTON);
         else
            m_LightThr.startLightSwitch(VitLightThread.DT7_LIGHT_ON);

         // UV flag off while the light is on
         m_bUvON = false;
         // The capture button shows only while UV is on, so switching the light on always hides
         // it.
         m_ImgCapture.setVisibility(View.INVISIBLE);
      }
   }

   public void setUsbUvThr(boolean i_bON)
   {
      m_bUvON = i_bON;
      if(i_bON == false)
      {
         m_LightThr.startLightSwitch(VitLightThread.DT7_UV_OFF);
         m_ImgCapture.setVisibility(View.INVISIBLE);
      }
      else
      {
         // The capture button is shown before the UV-on command is queued; switching UV off hides
         // it again.
         m_ImgCapture.setVisibility(View.VISIBLE);
         m_LightThr.startLightSwitch(VitLightThread.DT7_LIGHTOFF_UVON);

         // light flag off
         m_bFlash = false;
      }
   }

   public void onClickFlash(View i_VW)
   {
      m_bFlash = !m_bFlash;
      setLightThr(m_bFlash);

      // Only switching on applies the stored LED brightness; switching off keeps the current
      // brightness.
      if(m_bFlash)
      {
         // on flash- set bright pos
         m_OtsCam.setBrightness(m_Params.m_nBrigtPosLed);

         // UV is off, hide Wait UV msg
         m_TextWaitUV.setVisibility(View.INVISIBLE);
      }
   }

   public void onClickUsbUV(View i_VW)
   {
      // The new state is the opposite of what m_UsbUV reports, not of m_bUvON, so the toggle
      // follows the device.
      m_bUvON = !m_UsbUV.isUvON();
      setUsbUvThr(m_bUvON); // start/stop UV lamp
      if(m_bUvON)
      {
         // on UV on- set bright pos
         m_OtsCam.setBrightness(m_Params.m_nBrigtPosUV);
         // Runs after m_bUvON is set true, so startUvControlThr restarts the UV control instead of
         // only cancelling it.
         startUvControlThr();
         m_TextWaitUV.setVisibility(View.VISIBLE);
      }
      else
      {
         // if UV off- no Wait msg
         m_TextWaitUV.setVisibility(View.INVISIBLE);
      }
   }

   // pause or resume the camera preview
   public void onClickPausePreview(View i_VW)
   {
      // The flag is flipped before onResume is called below, so onResume sees it cleared and runs
      // its normal path instead of calling back here.
      m_bPauseView = !m_bPauseView;

      // zoom normal size
      m_ZoomLayout.zoomTo(1.0f, false);
      m_ZoomLayout.setScaleX(1.0f);
      m_ZoomLayout.setScaleY(1.0f);

      // call onResume or onPause method of Activity class
      if(m_bPauseView)
      {
         // onPause closes the camera and switches UV and LEDs off; the controls are then hidden
         // and the button shows play.
         onPause();
         // hide all UI
         m_ImgUV.setVisibility(View.INVISIBLE);
         m_ImgFlash.setVisibility(View.INVISIBLE);
         m_TextProgress.setVisibility(View.INVISIBLE);
         m_ImgCapture.setVisibility(View.INVISIBLE);
         m_ImgSnap.setVisibility(View.INVISIBLE);
         m_BoxBright.setVisibility(View.INVISIBLE);

         m_ImgPause.setImageResource(R.drawable.play_on);
      }
      else
      {
         // onResume reopens the camera and switches the light on, which clears the UV flag; hence
         // the inactive UV icon below, while the capture button stays hidden.
         onResume();
         // show all UI
         m_ImgUV.setVisibility(View.VISIBLE);
         // UV is off after resume
         m_ImgUV.setImageResource(R.drawable.uv_inactive);
         m_ImgFlash.setVisibility(View.VISIBLE);
         m_TextProgress.setVisibility(View.VISIBLE);
         m_ImgSnap.setVisibility(View.VISIBLE);
         // Flash box
         m_BoxBright.setVisibility(View.VISIBLE);

         m_ImgPause.setImageResource(R.drawable.pause_off);
      }
   }

   public void onClickSnap(View i_VW)
   {
      // make file path
      String sPrefix = m_FU.getSnapPrefix();
      m_sLastItemID = m_FU.getNextSerial_ID();
      String sSuffix = m_FU.getSerialSuffix(OgiFileUtils2.ITEM_SOURCE);
      m_sFilePath = m_FU.getSerialFilePath(sPrefix, m_sLastItemID, sSuffix);

      // start Thr Snap on
      m_ThrCamSnap.startSnapProcess(m_sLastItemID);

      // hide Wait UV msg
      m_TextWaitUV.setVisibility(View.INVISIBLE);
   }

   // cancel a running UV control and restart it while UV is on
   public void startUvControlThr()
   {
      if(m_StopUvThr == null)
         return;

      // A running control is only flagged to cancel; with UV off nothing is restarted, so a call
      // with UV off just stops it.
      if(m_StopUvThr.m_bProcess)
      {
         m_StopUvThr.m_bCancel = true;
      }

      // restart only while UV is on
      if(!m_bUvON) return;

      m_StopUvThr.startUvControl();

   } // startUvControlThr()

   public void onClickSerialPhotos(View i_VW)
   {
      Log.d(m_sLog, "423: onClickSerialPhotos, UV=" + m_bUvON);

      m_UsbUV.isUsbUvPresent();
      m_Params.isDebugEnabled();

      // store current UV bright pos
      if(m_bUvON)
      {
         m_Params.loadUserParams();
         m_Params.m_nBrigtPosUV = m_OtsCam.m_nBrightPos;
         m_Params.updateUserParams();

         m_TextWaitUV.setVisibility(View.INVISIBLE);
      }

      // Parameters are reinitialised before each serial run starts.
      m_CamThread.reinitParams();
      m_CamThread.startSerialProcess();
      Log.d(m_sLog, "435: startSerialProcess");

      m_LinearControl.setVisibility(View.INVISIBLE);
      m_TextProgress.setVisibility(View.VISIBLE);

      // After a 200 ms pause the UV control is restarted, cancelling any run already in progress.
      m_AU.waitPauseMsec(200);
      // and again- start UV control
      startUvControlThr();

   } // onClickSerialPhotos()

   // show results for the last item
   public void sendToItemActivity()
   {
      // Guards a null or empty ID; by default the field holds "ItemID", so this path is reached
      // only if it was cleared.
      if(m_sLastItemID == null || m_sLastItemID.isEmpty())
      {
         m_AU.showToast("Image not set for Results", true);
         return;
      }

      Log.d(m_sLog, "451: Send to Result ID=" + m_sLastItemID);
      Intent intentResult = new Intent(MainActivity.this, MainResult.class);
      intentResult.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sLastItemID);

      intentResult.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intentResult.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intentResult.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      startActivity(intentResult);

   } // sendToItemActivity()

   // write current bright pos to Params
   public void saveCameraParams()
   {
      // Load, change one field, update: the current brightness goes to the UV slot while UV is on,
      // else to the LED slot.
      m_Params.loadUserParams();
      if(m_bUvON)
         m_Params.m_nBrigtPosUV = m_OtsCam.m_nBrightPos;
      else
         m_Params.m_nBrigtPosLed = m_OtsCam.m_nBrightPos;
      // save written params
      m_Params.updateUserParams();
   }

   public void loadCameraParams()
   {
      m_Params.loadUserParams();

      // Mirrors saveCameraParams: for example, with m_bUvON true, m_nBrigtPosUV is applied instead
      // of m_nBrigtPosLed.
      int nBright = m_Params.m_nBrigtPosLed;
      if(m_bUvON)
         nBright = m_Params.m_nBrigtPosUV;

      m_OtsCam.setBrightness(nBright);

      m_bUseUsbLed = m_Params.isUseUsbLeds();
   }

   public void hideControlsUI()
   {
      // Unlike lockAppOnUSB, the hide and show helpers leave the zoom layout and lock message
      // untouched.
      m_LinearControl.setVisibility(View.INVISIBLE);
      m_LinearBottom.setVisibility(View.INVISIBLE);
      m_ImgUV.setVisibility(View.INVISIBLE);
      m_ImgFlash.setVisibility(View.INVISIBLE);
      m_BoxBright.setVisibility(View.INVISIBLE);

   }

   public void showControlsUI()
   {
      m_LinearControl.setVisibility(View.VISIBLE);
      m_LinearBottom.setVisibility(View.VISIBLE);
      m_ImgUV.setVisibility(View.VISIBLE);
      m_ImgFlash.setVisibility(View.VISIBLE);
      m_BoxBright.setVisibility(View.VISIBLE);
   }

   @Override public void onBackPressed()
   {
      // ask before closing the app
      AlertDialog.Builder m_Dialog = new AlertDialog.Builder(this);
      DialogInterface.OnClickListener m_dlgInter = new DialogInterface.OnClickListener()
      {
         @Override public void onClick(DialogInterface dialog, int id)
         {
            dialog.cancel();
         }
      };

      m_Dialog.setTitle(m_sAppName);
      m_Dialog.setMessage("Are you sure to Close " + m_sAppName + " ?");
      // Not cancelable, so only the two buttons close the dialog.
      m_Dialog.setCancelable(false);

      m_Dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
      {
         @Override public void onClick(DialogInterface dialog, int which)
         {
            try
            {
               // The polling loop below waits at most 50 × 20 ms = 1 s.
               m_OtsCam.destoyCamera();
               m_UsbUV.onDestroy();
               // The off commands are written in the background; the exit below waits up to 1 s
               // for the board to confirm UV and both LEDs off, as onDestroy never runs.
               for(int nt = 0; nt < 50 && (OgiUsbUV.m_UsbObservable.m_bUvOn || m_UsbUV.isLed1on() || m_UsbUV.isLed2on()); nt++)
                  m_UsbUV.waitUsb(20);
            }
            catch(RuntimeException EX)
            {
               Log.e(m_sLog, "424M: cannot exit, EX=" + EX.getLocalizedMessage());
            }
            finally
            {
               // In finally, so the process exits even if shutting down the camera or USB helper
               // threw.
               finishAffinity();
               System.exit(0);
               finish();
            }
         } // onClick
      }); // m_Dialog.setPositiveButton(android.R.string.yes

      m_Dialog.setNegativeButton("NO", m_dlgInter);
      AlertDialog dlgUser = m_Dialog.create();
      dlgUser.show();
   }

   // toggle camera settings flag and reset zoom
   public void onClickCamera(View i_VW)
   {
      // Each tap toggles m_bCamParams and resets the zoom to 1.0 with no animation, undoing both
      // pinch zoom and view scale.
      m_bCamParams = !m_bCamParams;

      // zoom normal size
      m_ZoomLayout.zoomTo(1.0f, false);
      m_ZoomLayout.setScaleX(1.0f);
      m_ZoomLayout.setScaleY(1.0f);
   }

   // step to the next white balance mode
   public void onClickNextAWB(View i_VW)
   {
      m_Params.loadUserParams();

      // Cycles 0 to 4 and wraps: from 4 the next tap gives 5, reset to 0, so "auto".
      m_nNextAWB++;
      if(m_nNextAWB > 4)
         m_nNextAWB = 0;

      switch(m_nNextAWB)
      {
         case 0: m_Params.m_sAWB = "auto"; break;
         case 1: m_Params.m_sAWB = "daylight"; break;
         case 2: m_Params.m_sAWB = "fluorescent"; break;
         case 3: m_Params.m_sAWB = "incandescent"; break;
         case 4: m_Params.m_sAWB = "cloudy"; break;

         default: m_Params.m_sAWB = "auto";
      }

      m_AU.showToast("White Balance: " + m_Params.m_sAWB, true);

      // The chosen mode is written to the stored params right after the toast.
      m_Params.updateUserParams();

   } // onClickNextAWB()


}
