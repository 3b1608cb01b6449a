/*
 * Takes one camera snap on a worker thread, writes a resized icon copy of it, then passes the new
 * item's ID to the main activity. startSnapProcess builds both file paths from the ID and starts
 * the thread. cameraBgProcess takes the image, waits for it, builds the icon and posts
 * DTR_SEND_RESULTS to m_HandSnap, whose handler stores the ID on the activity and calls
 * sendToItemActivity. m_bThreadActive is true from the start call until the worker returns.
 */
package com.example.artium;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.VitBmpUtils;


class VitThrCamSnap {

 /**
  * Value put in Message.arg1 to tell m_HandSnap that the snap and its icon are saved.
  */
 public static final int DTR_SEND_RESULTS = 13;

 String  m_sLog = "VitLog-ThrCamSnap";
 MainActivity m_Activ = null;
 OgiAppUtils m_AU = null;
 OgiFileUtils2 m_FU = null;
 OtaliCam m_OtsCam = null;
 OgiStoreParams m_Params = null;
 TextView     m_TextApp = null;
 VitBmpUtils  m_BmpIcon = null;

 String   m_sImageID = "";
 String   m_sSnapPrefix = "";
 String   m_sIconSnap = "";
 String   m_sImagePath = "";
 String   m_sImageIconPath = "";
 String   m_sMsgForUser ="";

 boolean  m_bThreadActive = false;


////////////////////////////////////////////////////////////////////////////

 public VitThrCamSnap(MainActivity i_Activ)
 {
    // The collaborators are read from the activity, so the activity must have set m_AU, m_FU,
    // m_Params, m_OtsCam and m_TextLockApp before constructing this object.
    m_Activ = i_Activ;
    m_AU = i_Activ.m_AU;
    m_FU = m_Activ.m_FU;
    m_Params = m_Activ.m_Params;
    m_OtsCam = m_Activ.m_OtsCam;
    m_TextApp =  m_Activ.m_TextLockApp;
    m_BmpIcon = new VitBmpUtils(m_Activ);
 }


 public void startSnapProcess(String i_sImageID)
 {
   // Set before the thread starts and cleared only in the Runnable after cameraBgProcess returns,
   // on the failure path as well.
   m_bThreadActive = true;
   m_sImageID = i_sImageID;
   m_sSnapPrefix = m_FU.getSnapPrefix();
   m_sIconSnap = m_FU.getIconSnapPrefix();

   // The image and its icon share ID and suffix and differ only by prefix.
   String sSuff = m_FU.getSerialSuffix(OgiFileUtils2.ITEM_SNAP);
   m_sImagePath = m_FU.getSerialFilePath(m_sSnapPrefix, m_sImageID, sSuff);
   m_sImageIconPath = m_FU.getSerialFilePath(m_sIconSnap, m_sImageID, sSuff);

   Thread obThrAll =  new Thread(null, m_CamSnapThread, "Camera Snap Image");
   obThrAll.start();
 }

 private Runnable m_CamSnapThread = new  Runnable()
 {
    public void run() {
      cameraBgProcess();
      m_bThreadActive = false;
    }
 };


 public void cameraBgProcess()
 {
   boolean bWait = false;
   int   nWaitCamMs = m_Params.m_nCameraWaitMs;

   m_OtsCam.takeImage(m_sImagePath);
   // If no image is reported within m_nCameraWaitMs, the user sees a message and the method
   // returns; no icon is built and no result is posted.
   bWait = m_OtsCam.waitCameraImage(nWaitCamMs,"Snap");
   if (!bWait) {
        m_sMsgForUser = "Cannot take UV Image";
        // This is the worker thread, so the view is changed on the UI thread.
        m_Activ.runOnUiThread(new Runnable() { public void run() { m_TextApp.setVisibility(View.VISIBLE); }});
        m_AU.showMessageOnActivity(m_TextApp, m_sMsgForUser);
        return;
       }

   // The icon is read back from the saved snap file, so it relies on takeImage having written
   // m_sImagePath.
   m_BmpIcon.loadImageToBMP(m_sImagePath);
   m_BmpIcon.resizeBitmap(200,-1,true);
   m_BmpIcon.saveImage(m_sImageIconPath);

   m_AU.waitPauseMsec(500);
   Message msgResult = new Message();
   msgResult.arg1 = DTR_SEND_RESULTS; // finish UV Thread
   m_HandSnap.sendMessage(msgResult);

   // This pause comes after the result is posted, so m_bThreadActive stays true for m_nSnapTimeMs
   // longer.
   m_AU.waitPauseMsec(m_Params.m_nSnapTimeMs);
 }



 /**
  * A Handler built without a Looper uses the Looper of the thread that constructs this object, so
  * the activity calls below run on that thread and not on the worker.
  */
 Handler m_HandSnap = new Handler()
   {
    @Override
    public void handleMessage(Message i_sMsg)
    {
      int niAct = i_sMsg.arg1;
      if (niAct == DTR_SEND_RESULTS) {
         // The ID is stored on the activity before sendToItemActivity so that call can read it.
         m_Activ.m_sLastItemID = m_sImageID;
         m_Activ.sendToItemActivity();
         return;
        }
    }
  };



//------------------------------------------------------------------------------

}
