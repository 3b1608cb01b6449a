/*
 * Fills a gallery grid adapter one file at a time on a worker thread and refreshes the MainGallery
 * grid through a Handler. Call setAdapter and setGallery first, then startUploadData, which resets
 * the adapter with index -1, shows the progress bar and starts the thread. executeBgCommand loads
 * each index and posts it to m_HandLoadFiles, then posts -1 as the finish mark. The handler
 * refreshes the grid in batches, and on finish it hides the progress bar and clears m_bProcess.
 */
package com.example.artium;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.VitGridAdapter;

import java.util.ArrayList;

//-----------------------------------------------------------------------------


public class VitThrLoadGallery {

 String m_sLog = "VitLog-LoadGallery";
 Activity m_Activ = null;
 MainGallery  m_MainGal = null;
 OgiAppUtils m_AU = null;
 ProgressBar m_ProgBar = null;
 VitGridAdapter m_Adapter = null;
 OgiStoreParams  m_Params = null;

 ArrayList<String> m_ListFileNames = null;
 String   m_sDataDir = "";
 int      m_nLoadImages = 0;

 boolean  m_bProcess = false;
 boolean  m_bTypeS9 = false;


 public VitThrLoadGallery(Activity i_activ)
 {
   m_Activ = i_activ;
 }


 public void setAdapter(VitGridAdapter i_adapt, String i_sDataDir)
 {
  m_Adapter = i_adapt;
  m_sDataDir = i_sDataDir;
 }


 public void setGallery(MainGallery i_gal, ProgressBar i_pBar)
 {
  m_MainGal = i_gal;
  m_ProgBar = i_pBar;
  // m_AU and m_Params come from the gallery, so this must run before startUploadData, which uses
  // m_AU for the empty-list toast.
  m_AU = m_MainGal.m_AU;
  m_Params = m_MainGal.m_Params;
  m_bTypeS9 = m_Params.isTypeGalaxyS9();
 }


 public void startUploadData(ArrayList<String> i_listFileNames)
 {
   m_ListFileNames = i_listFileNames;
   m_bProcess = true;

     // Cancel EMPTY Status
   m_Adapter.loadOneItem(m_sDataDir, i_listFileNames, -1);

   Thread obThrGallery =  new Thread(null, m_LoadItemsThr, "UV OFF/HPHT");
   m_nLoadImages = m_ListFileNames.size();

   // With an empty list the toast is shown and the thread is never started, so no finish message
   // is posted.
   if (m_nLoadImages<1) {
       m_AU.showToast("No images in the Gallery", true);
       return;
      }
   if (m_ProgBar!=null)  m_ProgBar.setVisibility(View.VISIBLE);
   obThrGallery.start();
 }


// Background Thread for Upload Items to Grid
 private Runnable  m_LoadItemsThr= new Runnable()
    {
       public void run() {
         // The list is held by reference, so this checks it again on the worker thread before
         // loading.
         if (m_ListFileNames.size()<1) return;
         executeBgCommand(0);
        }
    };


 /**
  * Built without a Looper, so messages are handled on the thread that constructed this object,
  * which is where the grid and progress bar are changed.
  */
 Handler m_HandLoadFiles = new Handler()
 {
   @Override
   public void handleMessage(Message i_sMsg)
   {
    int  niFile = i_sMsg.arg1;

    if (niFile >= 0) {
        // Refreshes after every eighth item, at indices 7, 15, 23 and so on. For 20 files the grid
        // updates after items 8 and 16, and the finish branch covers the last 4.
        if (niFile%8==7) m_MainGal.updateGrid();
        return;
       }

      // Finish
    m_MainGal.updateGrid();

    if (m_ProgBar!=null) m_ProgBar.setVisibility(View.INVISIBLE);
    int nFiles = m_ListFileNames.size();
    Log.d(m_sLog, "147: LoadGrid Finished, Files N="+nFiles);
    m_bProcess = false;
    return;
  }
};


 // Background Thread to Load Grid
 public void executeBgCommand(int i_ncode)
 {
   int     ns = 0;
   m_nLoadImages = m_ListFileNames.size();

   // Negative settings are clamped to 0; for example -50 becomes 0, which skips the pause after
   // each item.
   int nPauseMs = Math.max(m_Params.m_nLoadImageToGalleryMs ,0);

// Loop To Attached Files
     for (ns = 0; ns < m_nLoadImages; ns++) {
       m_Adapter.loadOneItem(m_sDataDir, m_ListFileNames, ns);

       Message msgLoad = new Message();
       msgLoad.arg1 = ns;
       // Each message carries only the item index, and the handler processes the messages in the
       // order they were sent.
       m_HandLoadFiles.sendMessage(msgLoad);

       if (nPauseMs>0) m_AU.waitPauseMsec(nPauseMs);
       }

   Message msgEnd = new Message();
   msgEnd.arg1 = -1;   // Mark of finish
   m_HandLoadFiles.sendMessage(msgEnd);

   msgEnd = new Message();
   msgEnd.arg1 = -1;   // Mark of finish
   m_HandLoadFiles.sendMessage(msgEnd);

   m_AU.waitPauseMsec(nPauseMs);
 }



}
