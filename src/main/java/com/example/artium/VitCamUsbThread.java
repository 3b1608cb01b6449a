package com.example.artium;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.OgiUsbUV;
import com.example.ogivitlib2.VitBmpUtils;

/**
 * @brief   
 * VitCamUsbThread is a class that executes the background camera process, like
 *  - reinit parameters for LED/UV and device types,
 *  - specifies the image file paths: SOURCE, UV, HPHT, FILTERED and icon,
 *  - for each step creates action message for background UI
 *  - pauses between operations to keep UV power stable
 *  - controls USB UV switch to ON/OFF
 *  - control USB LEDs/UV and display their state on UI buttons
 *  - controls the camera with messages to OtsCam
 *  - calls 'sendToItemActivity' to show result item
 */
public class VitCamUsbThread {

	/**
	 * Static, so shared by every instance; VitStopUvThread.scanUvTime reads it and ends its UV
	 * countdown while a camera run is active.
	 */
	public static volatile boolean m_bThreadActive = false;
	/** Base Logcat Prefix */
	String m_sLog = "VitLog-CamThr";

	// action handler constants
	public static final int DTR_NONE        = 0;  
	public static final int DTR_FLASH_OFF   = 1;
	public static final int DTR_FLASH_ON    = 2;
	public static final int DTR_LED1_OFF    = 3;
	public static final int DTR_LED1_ON     = 4;
	public static final int DTR_LED2_OFF    = 5;
	public static final int DTR_LED2_ON     = 6;
	public static final int DTR_UV_OFF      = 7;
	public static final int DTR_UV_ON       = 8;
	public static final int DTR_PROGBAR_OFF = 9;  
	public static final int DTR_PROGBAR_ON  = 10;
	public static final int DTR_TIME_COUNTER= 11;  
	public static final int DTR_MESSAGE_UI  = 12;
	public static final int DTR_SEND_RESULTS= 13;
	public static final int DTR_HIDE_CONTROLS=14;
	public static final int DTR_SHOW_CONTROLS=15;
	
	/**
	 * Codes from 100 up ask the handler to start a shot or build the filtered image on its own
	 * thread; DTR_CAM_SNAP has no case and is ignored.
	 */
	public static final int DTR_CAM_SNAP    = 100;
	public static final int DTR_CAM_SOUR    = 101;
	public static final int DTR_CAM_UV      = 102;
	public static final int DTR_CAM_HPHT    = 103;
	public static final int DTR_CAM_FILTERED= 104;

	// ======= Main Members Section ======= 
	/** Main Activity Class, owner of this thread */
	MainActivity m_Activ = null;
	/** App Utils Communication Class */
	OgiAppUtils m_AU = null;
	/** File access class, generates unique paths for image files */
	OgiFileUtils2 m_FU = null;
	/** Ogi Camera Control Class */
	OtaliCam m_OtsCam = null;
	/** Class to control custom UsbUV device (LEDs/UV on main board) */
	OgiUsbUV m_UsbUV = null;
	/** Application Parameters */
	OgiStoreParams m_Params = null;
	/** BITMAP with UV Image */
	VitBmpUtils m_BmpBase = null;
	/** BITMAP with HPHT Image to add to UV */
	VitBmpUtils m_BmpToAdd = null;
	/** BITMAP with Icon image from filtered image*/
	VitBmpUtils m_BmpIcon = null;
	
	// ======= Util UI Elements ======= 
	/** ImageView displays active/Passive Flash Before Source Image */
	ImageView m_ImgFlash = null;
	/** ImageView displays active/Passive UV Device */
	ImageView m_ImgUV = null;
	/** Action Progress Bar */
	ProgressBar m_ProgBar = null;
	/** Action Progress Text */
	TextView m_TextProgress = null;
	
	/** Sec Wait UV Begin */
	int m_nWaitUvWarmSec = 5;
	/** Use USB LEDs to handle flash on/off, instead of in-camera flash */
	boolean m_bUseLed = false;

	String m_sDataDir = "";
	String m_sSerialPrefix  = "Auto";
	String m_sIconSerial = "Iauto";
	String m_sSerialID = "TestID";
	String m_sImgSourPath = "";
	String m_sImgUvPath   = "";
	String m_sImgHphtPath = "";
	String m_sImgFilteredPath = "";
	String m_sImgIconPath = "";
	String m_sTimeRest = "0";
	/** String to store Msg and use on Timer Handler */
	String m_sMsgForUser = "";
	
	/** Type S9, USB pause is doubled */
	boolean m_bTypeS9 = false;
	
	/**
	 * @brief Class Constructor
	 * 
	 * @param i_Activ - parent Main Activity
	 */
	public VitCamUsbThread(MainActivity i_Activ) {
		m_Activ = i_Activ;
		m_AU  = m_Activ.m_AU;
		m_FU  = m_Activ.m_FU;
		m_OtsCam   = m_Activ.m_OtsCam;
		m_UsbUV    = m_Activ.m_UsbUV;
		m_ImgFlash = m_Activ.m_ImgFlash;
		m_ImgUV    = m_Activ.m_ImgUV;
		m_ProgBar  = m_Activ.m_ProgBar;
		m_TextProgress = m_Activ.m_TextProgress;
		
		m_BmpBase  = new VitBmpUtils( m_Activ );
		m_BmpToAdd = new VitBmpUtils( m_Activ );
		m_BmpIcon  = new VitBmpUtils( m_Activ );
		
		// m_bUseLed and m_bTypeS9 are cached here and startSerialProcess does not refresh them, so
		// call reinitParams again after those settings change.
		reinitParams();
	    
	}  // End Constructor

	/**
	 * @brief Reinit Device Control Parameters from mainActivity Props
	 */
	public void reinitParams() {
	    m_Params = m_Activ.m_Params;
	    m_bUseLed = m_Params.isUseUsbLeds();
	    m_bTypeS9 = m_Params.isTypeGalaxyS9();
	}

	/**
	 * @brief Starts Time-Consumed background Serial process in the Thread
	 */
	public void startSerialProcess() {
		
		// Set before the worker starts, so a running stop-UV countdown sees it at its next
		// 5-second check.
		m_bThreadActive = true;
	    
		m_sDataDir  = m_FU.getDataDir();
	    m_TextProgress.setVisibility(View.VISIBLE);
		m_TextProgress.setText("Start Scanning");
	    
		// Reloaded each run so the UV wait, camera timeout, pauses, brightness and red level are
		// current.
		m_Params.loadUserParams();
	    m_nWaitUvWarmSec = m_Params.m_nScanTimeSec;
	    
	    m_sSerialPrefix = m_FU.getSerialPrefix();
	    m_sIconSerial   = m_FU.getIconSerialPrefix();
	    // One ID per run: all five paths share it, and DTR_SEND_RESULTS hands it to the activity
	    // as the last item ID.
	    m_sSerialID     = m_FU.getNextSerial_ID();
	    
	    // suffixes: 0 - Source, 1 - UV, 2 - HPHT, 3 - Filtered
	    String sSour    = m_FU.getSerialSuffix(OgiFileUtils2.ITEM_SOURCE);
	    String sUV      = m_FU.getSerialSuffix(OgiFileUtils2.ITEM_UV);
	    String sHPHT    = m_FU.getSerialSuffix(OgiFileUtils2.ITEM_HPHT);
	    String sFilter  = m_FU.getSerialSuffix(OgiFileUtils2.ITEM_FILTERED);
	    
	    m_sImgSourPath     = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sSour);
	    m_sImgUvPath       = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sUV);
	    m_sImgHphtPath     = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sHPHT);
	    m_sImgFilteredPath = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sFilter);
	    // The icon differs from the filtered image only by the icon prefix; it reuses the filtered
	    // suffix.
	    m_sImgIconPath     = m_FU.getSerialFilePath(m_sIconSerial, m_sSerialID, sFilter);
	    
	    // Start background process and exit
	    Thread obThrAll = new Thread(null, m_CamUvThread, "Camera Series UV");
	    // startSerialProcess returns at once; the whole sequence runs off the UI thread.
	    obThrAll.start();    
	}
    
	/**
	 * @brief Background Thread to start camera control process
	 */
    private Runnable m_CamUvThread = new Runnable() {
		public void run() {
			cameraBgProcess();
			// Cleared however cameraBgProcess ends, including the early returns on camera timeout.
			m_bThreadActive = false;
		}
    };  // End of main thread
    
	/**
	 * @brief   
	 * Runs Camera takeImage commands with proper timeout pauses
	 * + Takes UV image and turns UV Off after it
	 * + Takes HPHT image, turns on flash/LED and takes Source image
	 * + Waits for camera images by OtsCam.waitCameraImage()
	 * + Set Brightness before main Src Take
	 * + Builds Filtered image and its icon, then sends results to the activity
	 */
	public void cameraBgProcess() {
		
		int nWaitCamMs = m_Params.m_nCameraWaitMs;
		int nPauseUsb  = 300;
		// A negative setting becomes no pause.
		int nPauseHPHT = Math.max( m_Params.m_nUvToHphtMsec, 0 );
		
	    m_OtsCam.setBrightness( m_Params.m_nBrigtPosUV );
	    
	    // S9 USB pause is twice-greater, then others
		if ( m_bTypeS9 ) {
			// USB pause is 300 ms, or 600 ms on S9.
			nPauseUsb = 600;
		}
	    
		// Take UV Picture
	    //  - get signal from camera
	    //  - turn OFF UV
	    m_OtsCam.takeImage( m_sImgUvPath );
        m_sMsgForUser = "Get UV Image";
        m_AU.showMessageOnActivity( m_TextProgress, "Get UV Image");
		// On timeout the run ends here: UV is switched off and the controls come back, but
		// DTR_SEND_RESULTS is not sent.
		boolean bWait = m_OtsCam.waitCameraImage( nWaitCamMs, "UV" );
		if ( !bWait) {
		   	m_sMsgForUser = "Cannot take UV Image";
	        m_AU.showMessageOnActivity( m_TextProgress, "Cannot take UV Image");
	        m_HandOgiUsb.obtainMessage( 0, DTR_UV_OFF, 0 ).sendToTarget();
	        m_HandOgiUsb.obtainMessage( 0, DTR_SHOW_CONTROLS, 0 ).sendToTarget();
	       	return;
		}
        // UV OFF
		Message msgUvOFF = new Message();
	    msgUvOFF.arg1 = DTR_UV_OFF;
	    // sendMessage returns before the handler switches UV off, so the following pause must also
	    // cover delivery of this message.
	    m_HandOgiUsb.sendMessage(msgUvOFF);
	    // wait power setup
	    m_AU.waitPauseMsec( nPauseHPHT );
	    
	    // Take HPHT Picture
	    //  - get signal from camera
	    m_sMsgForUser = "Get Image HPHT";
		// The HPHT shot is taken with UV off and before the light is switched on.
		m_OtsCam.takeImage( m_sImgHphtPath );
	    // Say about error
	    if ( !m_OtsCam.waitCameraImage( nWaitCamMs, "HPHT" )) {
		   	m_sMsgForUser = "Cannot take HPHT Image";
	        m_AU.showMessageOnActivity( m_TextProgress, "Cannot take HPHT Image");
	        m_HandOgiUsb.obtainMessage( 0, DTR_SHOW_CONTROLS, 0 ).sendToTarget();
	       	return;
		}
	    
	    // send flash ON msg to handler
	    Message msgLight = new Message();
	    // (UseUSB ? LED/FLASH) 
	    if ( m_bUseLed ) 
	    	  msgLight.arg1 = DTR_LED1_ON; 
	    else  msgLight.arg1 = DTR_FLASH_ON;
    	// Light comes from the USB LED1 or the camera flash depending on m_bUseLed; this method
    	// never switches it off again.
    	m_HandOgiUsb.sendMessage( msgLight );
	    
	    int nPauseSourMs = m_Params.m_nWaitBeforeSourceImageMs;
	    m_AU.waitPauseMsec( nPauseSourMs );
	    
    	// take source picture,
        m_sMsgForUser = "Get Source Image";
        m_AU.showMessageOnActivity( m_TextProgress, "Get Source Image");
		// Set Source Brightness and make a Shot 
	    m_OtsCam.setBrightness( m_Params.m_nBrigtPosLed );
	    m_OtsCam.takeImage( m_sImgSourPath );
	    // wait Brightness Setup process
	    m_AU.waitPauseMsec( nPauseUsb );

	    // Say about error
	    if ( !m_OtsCam.waitCameraImage( nWaitCamMs, "Source" )) {
		   	m_sMsgForUser = "Cannot take Source Image";
	        m_AU.showMessageOnActivity( m_TextProgress, "Cannot take Source Image");
	        m_HandOgiUsb.obtainMessage( 0, DTR_SHOW_CONTROLS, 0 ).sendToTarget();
	       	return;
		}
	    // Apply Red-Visual Filter with Bitmaps  
        m_sMsgForUser = "Applying Red Filter";
        m_AU.showMessageOnActivity( m_TextProgress, "Applying Red Filter");
		boolean bLoad = m_BmpBase.loadImageToBMP( m_sImgUvPath );
		m_AU.waitPauseMsec( 200 );
		boolean bAdd  = m_BmpToAdd.loadImageToBMP( m_sImgHphtPath );
	    // If either load fails, no filtered image or icon is written, but controls and results are
	    // still sent.
	    if ( bLoad && bAdd ) {
	    	int nRedLevel = m_Params.m_nRedLevel;
	    	//     ( Add As BMP, X0, Y0, Level);
			m_BmpBase.addBitmapAsRed( m_BmpToAdd.m_BMP, 0, 0, nRedLevel);
			m_BmpBase.saveImage( m_sImgFilteredPath );
		    // wait FS available
		    m_AU.waitPauseMsec( nPauseUsb );
		    
		    // icon: filtered image resized to width 200
		    m_BmpIcon.loadImageToBMP( m_sImgFilteredPath );
		    m_BmpIcon.resizeBitmap( 200, -1, true);
		    m_BmpIcon.saveImage( m_sImgIconPath );
		    
		    m_AU.waitPauseMsec( 100 );
	    }
	    
		// change event message in Handler: Return Camera UI Controls block
	    Message msgShowUI = new Message();
	    msgShowUI.arg1 = DTR_SHOW_CONTROLS;
    	// Both messages go to the same handler and are handled in order, so controls return before
    	// the item activity is opened.
    	m_HandOgiUsb.sendMessage( msgShowUI );
    	
    	// Send Results into the main activity
	    Message msgResult = new Message();
	    msgResult.arg1 = DTR_SEND_RESULTS;
    	m_HandOgiUsb.sendMessage( msgResult );

	    // This keeps m_bThreadActive true a little longer, so the stop-UV countdown stays blocked
	    // until the run fully ends.
	    m_AU.waitPauseMsec( m_Params.m_nUvToHphtMsec ); 
		
	}  // end of cameraBgProcess()
	
	/**
	 * @brief   
	 * Message Handler Block for background thread
	 * Handle DTR_* messages: flash/LED/UV switch, progress UI, controls UI,
	 * results, camera shots and filtered image
	 */
    Handler m_HandOgiUsb = new Handler() {  
         // Created with no Looper, it binds to the thread that constructs this class; that must be
         // the UI thread because every case touches views.
         @Override
         public void handleMessage(Message i_sMsg) {
         	// The code travels in arg1, not what; unknown codes such as DTR_NONE do nothing.
         	int nMsgCode = i_sMsg.arg1;
         	switch ( nMsgCode  ) {
         	case DTR_FLASH_OFF:
         		m_ImgFlash.setImageResource( R.drawable.flash_off );
         		m_OtsCam.setFlash(false);
         		break;
         	case DTR_FLASH_ON:
         		m_ImgFlash.setImageResource( R.drawable.flash_on );
         		m_OtsCam.setFlash(true);
         		break;
         	case DTR_LED1_OFF:
         		// LED1 and LED2 share one flash icon, so it shows the last LED switched.
         		m_ImgFlash.setImageResource( R.drawable.flash_off );
         		m_UsbUV.setLed1(false); // message -> UsbUV Device
         		break;
         	case DTR_LED1_ON:
         		m_ImgFlash.setImageResource( R.drawable.flash_on );
         		m_UsbUV.setLed1(true); // message -> UsbUV Device
         		break;
         	case DTR_LED2_OFF:
         		m_ImgFlash.setImageResource( R.drawable.flash_off );
         		m_UsbUV.setLed2(false); // message -> UsbUV Device
         		break;
         	case DTR_LED2_ON:
         		m_ImgFlash.setImageResource( R.drawable.flash_on );
         		m_UsbUV.setLed2(true); // message -> UsbUV Device
         		break;
         	case DTR_UV_OFF:
         		m_ImgUV.setImageResource(R.drawable.uv_inactive);
         		m_UsbUV.switchUsbUV(false); // message -> UsbUV Device
         		break;
         	case DTR_UV_ON:
         		m_ImgUV.setImageResource(R.drawable.uv_active);
         		m_UsbUV.switchUsbUV(true); // message -> UsbUV Device
         		
         		break;
         	case DTR_PROGBAR_OFF:
         		m_ProgBar.setVisibility(ProgressBar.INVISIBLE);
         		m_TextProgress.setText( "END SCAN" );
         		break;
         	case DTR_PROGBAR_ON:
         		m_ProgBar.setVisibility(ProgressBar.VISIBLE);
         		m_TextProgress.setText( "Start Scanning" );
		        break;
         	case DTR_TIME_COUNTER:
         		// Set Time Rest into Progress UI Box
                m_TextProgress.setText( m_sTimeRest); 
         		break;
         	case DTR_HIDE_CONTROLS:
         		m_Activ.hideControlsUI();
         		break;
         	case DTR_SHOW_CONTROLS:
         		m_Activ.showControlsUI();
         		break;
         	case DTR_SEND_RESULTS:
         		// The ID must be set before sendToItemActivity so the activity opens this run's
         		// item.
         		m_Activ.m_sLastItemID = m_sSerialID;
         		m_Activ.sendToItemActivity();
         		break;
         	case DTR_CAM_SOUR:
        		m_TextProgress.setText("Take Source Image");
        		m_OtsCam.takeImage( m_sImgSourPath );
         		break;
         	case DTR_CAM_UV:
         		m_TextProgress.setText("Take UV Image");
         		m_OtsCam.takeImage( m_sImgUvPath );
         		break;
         	case DTR_CAM_HPHT:
         		m_TextProgress.setText("Take HPHT Image");
         		m_OtsCam.takeImage( m_sImgHphtPath );
         		break;
         	case DTR_CAM_FILTERED:
         		m_TextProgress.setText("Prepare Filtered Image");

       			// The same filter as in cameraBgProcess, but here the loads, save and 250 ms pause
       			// run on the handler's thread.
       			boolean bLoad = m_BmpBase.loadImageToBMP( m_sImgUvPath );
       		    boolean bAdd  = m_BmpToAdd.loadImageToBMP( m_sImgHphtPath );
       		    if ( bLoad && bAdd ) {
       		    	int nRedLevel = m_Params.m_nRedLevel;
       		    	//     ( Add As BMP, X0, Y0, Level);
       				m_BmpBase.addBitmapAsRed( m_BmpToAdd.m_BMP, 0, 0, nRedLevel);
       				m_BmpBase.saveImage( m_sImgFilteredPath );
       				m_AU.waitPauseMsec( 250 );

       			}
         	}
         }

    }; // End of Main Activity Logic Block

	
}
