/*
 * Loads item results into a VitGridAdapter on a worker thread and updates the MainItem grid
 * through a Handler. Call setAdapter and setGallery before startUploadData, which resets the
 * adapter with index -1 and starts the thread. The worker loads each index, posts it and pauses if
 * the pause is positive, then posts -1. Item messages call setAdapterOnGrid. The -1 message
 * refreshes the grid, shows entry 0 and clears m_bProcess.
 */
package com.example.artium;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.VitGridAdapter;

import java.util.ArrayList;

public class VitThrLoadResults {

 String  m_sLog = "VitLog-LoadResults";
 Activity   m_Activ = null;
 MainItem m_MainItem = null;
 OgiAppUtils m_AppUtils = null;
 OgiStoreParams m_Params = null;
 VitGridAdapter m_Adapter = null;

 ArrayList<String>  m_ListFileNames = null;
 String     m_sDataDir = "";
 boolean    m_bProcess = false;
 boolean    m_bTypeS9 = false;


 public VitThrLoadResults(Activity i_Activ)
 {
   m_Activ = i_Activ;
 }


 public void setAdapter(VitGridAdapter i_Adapt, String i_sDataDir)
 {
  m_Adapter = i_Adapt;
  m_sDataDir = i_sDataDir;
 }


 public void setGallery(MainItem i_Item)
 {
  m_MainItem = i_Item;
  // m_AppUtils and m_Params are read from MainItem, so startUploadData and the worker depend on
  // this call having been made.
  m_AppUtils = m_MainItem.m_AU;
  m_Params = m_MainItem.m_Params;
 }



 /////////////////////////////////////////////////////////////////////////

 public void startUploadData(ArrayList<String> i_listFileNames)
 {
   m_ListFileNames = i_listFileNames;
   m_bProcess = true;

     // Cancel EMPTY Status
   m_Adapter.loadOneItem(m_sDataDir, i_listFileNames, -1);

   Thread obThrGallery =  new Thread(null, m_LoadItemsThr, "Light2-UV Switch");

   // This reads m_Params, so setGallery must already have been called.
   m_bTypeS9 = m_Params.isTypeGalaxyS9();

   obThrGallery.start();
 }


// Background Thread for Upload Items to Grid
 private Runnable  m_LoadItemsThr= new Runnable()
    {
       public void run() {
         // An empty list ends the worker before any message, so m_bProcess is never cleared for
         // that load.
         if (m_ListFileNames.size()<1) return;
         executeBgCommand(0);
        }
    };



// Background Thread to Load Grid
 public void executeBgCommand(int i_ncode)
 {
   int nFiles = m_ListFileNames.size();
   // Clamped at 0; for example -20 gives 0, and the pause inside the loop is skipped.
   int nPauseMs = Math.max(m_Params.m_nLoadImageToItemMs ,0);

// Loop To Attached Files
     for (int ns = 0; ns < nFiles; ns++) {
       m_Adapter.loadOneItem(m_sDataDir, m_ListFileNames, ns);

       Message msgLoad = new Message();
       msgLoad.arg1 = ns;
       m_HandLoadFiles.sendMessage(msgLoad);
       if (nPauseMs>0) m_AppUtils.waitPauseMsec(nPauseMs);
       }

   Message msgEnd = new Message();
   msgEnd.arg1 = -1;   // Mark of finish
   m_HandLoadFiles.sendMessage(msgEnd);

   msgEnd = new Message();
   msgEnd.arg1 = -1;   // Mark of finish
   m_HandLoadFiles.sendMessage(msgEnd);

   m_AppUtils.waitPauseMsec(nPauseMs);
 }


 /**
  * A Handler created without a Looper delivers on the thread that created this object, so
  * MainItem's grid is changed only there.
  */
 Handler m_HandLoadFiles = new Handler()
 {
   @Override
   public void handleMessage(Message i_sMsg)
   {
    int  niFile = i_sMsg.arg1;
    if (niFile >= 0) {
        // The adapter is reattached to the grid after each single item is loaded.
        m_MainItem.setAdapterOnGrid();
        return;
       }

      // Finish
    m_MainItem.updateGrid();
    // Once loading finishes, grid entry 0 becomes the shown view.
    m_MainItem.setViewFromGrid(0);

    m_bProcess = false;
    return;
  }
};


 //////////////////////////////////////////////////////////////////////////////////

}
