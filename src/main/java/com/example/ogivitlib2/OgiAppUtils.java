package com.example.ogivitlib2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Helper bound to one Activity; the window size fields are static, so the last getDisplaySize call
 * on any instance sets them for all instances.
 */
public class OgiAppUtils {

	 // D E C L A R A T I O N
	//-----------------------------------------------------------------------------------------

		public static int m_nWinW = 0;
		public static int m_nWinH = 0;

		/**
		 * Request code sent with the permission request; the Activity's result callback receives
		 * it to match the answer to this request.
		 */
		static int m_nDEVICES_PERM_ID = 2019;
		/**
		 * Every entry is both checked and requested as one group, so adding a permission here
		 * makes it part of both steps.
		 */
		static String[] m_asREQUEST_DEVICES_PERM = 
		{
				/*1:*/ android.Manifest.permission.CAMERA
		        ,/*2:*/ android.Manifest.permission.WRITE_EXTERNAL_STORAGE
		        ,/*3:*/ android.Manifest.permission.READ_EXTERNAL_STORAGE
		        ,/*4:*/ android.Manifest.permission.RECORD_AUDIO
		        ,/*5:*/ android.Manifest.permission.ACCESS_COARSE_LOCATION
		        ,/*6:*/ android.Manifest.permission.ACCESS_FINE_LOCATION
		        ,/*7:*/ android.Manifest.permission.READ_PHONE_STATE
		        ,/*8:*/ android.Manifest.permission.INTERNET
		        ,/*9:*/ android.Manifest.permission.BLUETOOTH
		        ,/*10:*/ android.Manifest.permission.BLUETOOTH_ADMIN
			};

		public static String m_sEXTRA_MSG_IMAGE_ID ="ItemImageID";
		
		static AlertDialog.Builder m_Dialog = null;
		static DialogInterface.OnClickListener m_dlgInter = null;

		String m_sLog = "VitLog-AppUtils";
		Activity m_Activ = null;
		Context m_Context = null;
		WindowManager m_WinManag = null; 


		//======================================================================================================
		// method	: OgiAppUtils
		// usage	: Constructor 
		// parm		: i_Activ - the Activity object connected to this construtor.
		// return	: this object
		//======================================================================================================
		
		public OgiAppUtils(Activity i_Activ)
		{
			m_Activ = i_Activ;
			// The application context is used for permission checks, while Toasts and dialogs use
			// the Activity itself.
			m_Context = i_Activ.getApplicationContext();
			m_WinManag = i_Activ.getWindowManager();
		}
		
		// C O D E
		//-----------------------------------------------------------------------------------------

	    // method	: requestPermissions
		 // usage	: check request for all permitions 
		 // return	: true if all premission are set already, false in other case
		public boolean requestPermissions() 
		{
			if (m_Activ == null) return false;

			try {
	        	int nDevs = m_asREQUEST_DEVICES_PERM.length;
	        	boolean bAllPermOK = true;
	        	// The loop does not stop at the first missing permission; one missing entry is
	        	// enough to request the whole list.
	        	for (int niDev=0; niDev < nDevs; niDev++) {
	        		String sDevName = m_asREQUEST_DEVICES_PERM[niDev];
	        		int nChkDev = ActivityCompat.checkSelfPermission(m_Context, sDevName);
	        		if (nChkDev != PackageManager.PERMISSION_GRANTED) bAllPermOK = false;
	        	}

	        	if (!bAllPermOK) {
	            	// The request is asynchronous and the user's answer arrives later in the
	            	// Activity's onRequestPermissionsResult, so false here means the user was
	            	// asked, not that access was refused.
	            	ActivityCompat.requestPermissions(m_Activ, m_asREQUEST_DEVICES_PERM, m_nDEVICES_PERM_ID);
	            	
	            	return false;
	        	}

	            return true;
	        } catch (Exception e) {
	    		showToast("This APP needs permissions by User", true);
	            e.printStackTrace();
	            return true;
	        }
		}//requestPermissions
				
		 // method	: checkCameraPermission
		 // usage	: check request for camera permitions only
		 // return	: true if premission are set already, false in other case
		public boolean checkCameraPermission() 
		{
	        String sDevName = android.Manifest.permission.CAMERA;
	        int nChkDev = ActivityCompat.checkSelfPermission(m_Context, sDevName);
	        boolean bRet = (nChkDev == PackageManager.PERMISSION_GRANTED);	        
			return bRet;
		}//checkCameraPermission

		 // method	: checkExternalStorage
		 // usage	: check whether the external storage is mounted and writable
		 // return	: 0 = NO, 1 = Read only, 2 = Read and Write
		public int checkExternalStorage()
		{
			// Any state other than the two mounted states, such as removed or shared, returns 0.
			int niState = 0;
			 
 	     	String sState = Environment.getExternalStorageState();
	    	if (Environment.MEDIA_MOUNTED.equals(sState)) { // state = "mounted"
	    		niState = 2;
	    	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(sState)) { // state = "mounted_ro"
	    		niState = 1;
	    	}

			return niState;
		}//checkExternalStorage

		 // method	: showToast
		 // usage	: display text for little period of time
		 // parm	: i_sMessage - text to display.
		 //			: i_bShort - 'true' for short period of time, 'false' for long time.
		public void showToast(String i_sMessage, boolean i_bShort)
		{
			if( m_Activ == null ) 
				return;
			
			Toast obToast = Toast.makeText(m_Activ, i_sMessage, (i_bShort) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
			obToast.setGravity(Gravity.CENTER, 0, 0);
			obToast.show();
		}//showToast

		 // method	: getDisplaySize
		 // usage	: get display height and width and update global m_nWinH and mn_WinW 
		public void getDisplaySize()
		{
			
			if(m_WinManag==null) {Log.e(m_sLog, "- cannot get Window Manager"); return;}
			
			DisplayMetrics metrics = new DisplayMetrics();
			m_WinManag.getDefaultDisplay().getMetrics(metrics);    
			// Results are stored in the static fields rather than returned.
			m_nWinH = metrics.heightPixels;
			m_nWinW = metrics.widthPixels;
	
			return;
		}//getDisplaySize

		 // method	: waitPauseMsec
		 // usage	: pause sequence until timeout has expired
		 // parm	: i_nMsec - milli seconds
		public void waitPauseMsec(int i_nMsec)
		{
			try {
				// Blocks the calling thread for the whole wait; an interruption ends the sleep
				// early and is only logged.
				TimeUnit.MILLISECONDS.sleep(i_nMsec);
		    } catch (Exception ex) {
				Log.e(m_sLog, "177: Timeout " + i_nMsec + " sec Failed.ex=" + ex.getMessage());
		    	ex.printStackTrace();
		    }	

		}//waitPauseMsec

		 // method	: showMessageOnActivity
		 // usage	: display a message on Activity using UI thread
		 // parm	: i_TV - TextView to print at
		 //			: i_sMsg - message
		public void showMessageOnActivity(final TextView i_TV, final String i_sMsg)
		{
			if (m_Activ == null) { return;}
			if (i_TV == null) { return;}
		
			// A TextView may only be changed on the UI thread; runOnUiThread runs at once when
			// already on it, otherwise it posts the change.
			m_Activ.runOnUiThread( new Runnable() { public void run() {			
				i_TV.setText(i_sMsg);
			}});


		}//showMessageOnActivity

		 // method	: getFreeSpaceMb
		 // usage	: get the free space on the storage holding the given directory
		 // parm	: i_sDir - directory on the storage to check
		 //			: i_bEnbMsg - enable/disable message on low free space
		 // return	: free space in Mb
		public long getFreeSpaceMb(String i_sDir, boolean i_bEnbMsg)
		{
			long nFreeMb = 0;
			File obFile = new File(i_sDir);
		
			// java.io.File reports 0 when the path names no partition, so a path that does not
			// exist reads as no free space.
			nFreeMb = obFile.getFreeSpace();

			// Decimal megabytes with integer division: 25,000,000 bytes gives 25, and 19,999,999
			// bytes gives 19, which is below 20 and shows the message.
			nFreeMb = nFreeMb / 1000000;
			if ((nFreeMb < 20) && (i_bEnbMsg)) {
				showToast("Insufficient Space on SD", true);
			}
	       
			return nFreeMb;
		}//getFreeSpaceMb

		 // method	: getAvailableMemory
		 // usage	: get the available system memory
		 // parm	: i_bEnbMsg - enable/disable message on low memory
		 // return	: free memory in Mb
		public long getAvailableMemory(boolean i_bEnbMsg)
		{
		  long nAvailableMb = 0;
		  ActivityManager.MemoryInfo MINF = new ActivityManager.MemoryInfo();
		  ActivityManager activityManager = (ActivityManager) m_Activ.getSystemService(Context.ACTIVITY_SERVICE);
		        activityManager.getMemoryInfo(MINF);
		    // Same decimal division: 39,500,000 bytes of available memory gives 39, below the
		    // threshold of 40.
		    nAvailableMb = (MINF.availMem / 1000000);
			if ((nAvailableMb < 40) && (i_bEnbMsg)) {
			  showToast("Insufficient Memory", true);
			}
            return nAvailableMb;
		}//getAvailableMemory

		 // method	: dlgMessageExit
		 // usage	: display a message on with OK/NO
		 // parm	: i_sTitle - title 
		 //			: i_sMessage - message 
		public void dlgMessageExit(String i_sTitle, String i_sMessage)
		{
    		// a dialog needs the Activity context; the application context has no window token
    		AlertDialog.Builder m_Dialog = new AlertDialog.Builder(m_Activ);
		    DialogInterface.OnClickListener m_dlgInter = new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int id) {
		           dialog.cancel();
	    	 }
		   };//dlgInter	    
		 	m_Dialog.setTitle(i_sTitle);
			m_Dialog.setMessage(i_sMessage);
	    	// With this set to false, the back key and outside touches do not close the dialog;
	    	// only the buttons do.
	    	m_Dialog.setCancelable(false);
	    	// Any button click also closes the dialog, so this handler only needs to log.
	    	m_Dialog.setPositiveButton(android.R.string.yes,
	    			new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
				              Log.e(m_sLog, "330: Remoce Images in Gallery");				              
	    			}});
	    	m_Dialog.setNegativeButton("NO", m_dlgInter);

	    	AlertDialog dlgUser = m_Dialog.create();
	    	if (dlgUser == null) return;

	    	dlgUser.show();
		}//dlgMessageExit
		
		 // method	: getCurrentDate
		 // usage	: get current date 
		 // return	: current date (dd/mm/yyyy) 
		public String getCurrentDate()
		{
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
			// uses the device's default locale and time zone.
			SimpleDateFormat obSDF = new SimpleDateFormat("dd/MM/yyyy");
			String sDate = obSDF.format(new Date());
			return sDate;
		}//getCurrentDate

		 // method	: getIntValue
		 // usage	: convert string to number 
		 // parm	: i_sValue - input string 
		 //			: i_nDefVal - default value when string is invalid 
		 // return	: number 
		public static int getIntValue(String i_sValue,int i_nDefVal)
		{
			int nVal = i_nDefVal;
			try {
				// Surrounding spaces, empty text, decimals, null and values outside int range all
				// throw here and fall back to the default.
				nVal = Integer.parseInt(i_sValue);
			} catch (Exception e) {
				nVal = i_nDefVal;
			}
			return nVal;
		}//getIntValue

		 // method	: getFloatValue
		 // usage	: convert string to float 
		 // parm	: i_sValue - input string 
		 //			: i_rDefVal - default value when string is invalid 
		 // return	: number 
		public static float getFloatValue(String i_sValue, float i_rDefVal)
		{
			float rVal = i_rDefVal;
			try {
				// Float.parseFloat trims spaces and accepts forms such as "1e3", "NaN" and
				// "Infinity", so these do not fall back; null throws and does.
				rVal = Float.parseFloat(i_sValue);
			} catch (Exception e) {
				rVal = i_rDefVal;
			}
			return rVal;
		}//getFloatValue

		 // method	: getIntFromLogic
		 // usage	: convert logic to number 
		 // parm	: i_bVal - true/false 
		 // return	: number (0/1)
		public static int getIntFromLogic(boolean i_bVal)
		{
			int nVal = 0;
			if(i_bVal) nVal = 1;
			return nVal;
		}//getIntFromLogic

		 // method	: getSdkVersion
		 // usage	: return SDK version 
		 // return	: int number 
		public int getSdkVersion()
		{
			final int nSdkVer = Build.VERSION.SDK_INT;
			return nSdkVer;
		}//getSdkVersion
}
