package com.example.artium;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.OgiUsbUV;

import java.util.concurrent.TimeUnit;

/**
 * @brief   
 * VitStopUvThread is a class that executes the background process of UV Timeout
 * based on Max Allowed UV Time from m_Params.m_nUvMaxTimeSec 
 * Checks state of UV in Cycle
 * If time_expired, sends message with TIMEOUT_STOP_UV signal constant
 * The Handler Method for this class turns OFF UV Light and UI Image
 */

public class VitStopUvThread {
	
	/** Message constant for Counter Timeout */
	final static int TIMEOUT_STOP_UV = 123;
	/** Base Logcat Prefix */
	String m_sLog = "VitLog-StopUV";

	// ======= Main Members Section ======= 
	/** Main Activity Class, owner of this thread */
	MainActivity m_Activ = null;
	/** Application Parameters */
	OgiStoreParams m_Params = null;
	/** App Utils Communication Class */
	OgiAppUtils m_AU = null;
	/** Class to control custom UsbUV device (LEDs/UV on main board) */
	OgiUsbUV m_UsbUV = null;
	
	/** ImageView displays active/Passive UV Device */
	ImageView m_ImgUV = null;
	/** Max Allowed UV Seconds, Max(UvMaxTimeSec, 60) */
	int m_nMaxUvSec = 60;
	/** Flag to Cancel UV Working Counter */
	public volatile boolean m_bCancel = false;
	/** The countdown started last; an older one still sleeping ends at its next check */
	volatile Thread m_ThrUV = null;
	/** Flag indicates that process was terminates by Timeout */
	public boolean m_bStopByTimeout = false;
	/** True, if scan_process is going in the background */
	public boolean m_bProcess = false;
		
	/**
	 * @brief Class Constructor
	 * 
	 * @param i_Activ - parent Main Activity
	 */
	public VitStopUvThread(MainActivity i_Activ) {
		m_Activ = i_Activ;
		m_Params 	= i_Activ.m_Params;
		m_AU  = m_Activ.m_AU;
		// Util Klasses
		m_UsbUV 	= m_Activ.m_UsbUV;
		m_ImgUV     = m_Activ.m_ImgUV;
	}  // End Constructor

	/**
	 * @brief Starts UV Thread Background Work
	 */
	public void startUvControl() {
		
		m_bProcess = true;
		// Reset on start; setting m_bCancel later ends the countdown at its next 5-second check.
		m_bCancel  = false;
		m_bStopByTimeout = false;
	    
	    // The floor is 60 s: a setting of 30 gives 60, and 120 stays 120.
	    m_nMaxUvSec = Math.max(m_Params.m_nUvMaxTimeSec, 60);

	    // Start background process and exit
	    m_ThrUV = new Thread(null, m_StopUVonMaxTime, "Stop UV");
	    m_ThrUV.start();
	}
    /**
     * @brief Background Thread to start UV Stopper Countdown
     */
	private Runnable m_StopUVonMaxTime = new Runnable() {
		public void run() {
			processUvControl();
			m_bProcess = false;
			// Reset on exit, so a cancel sent after the run has ended does not carry over to the
			// next start.
			m_bCancel  = false;
		}
	};  // End of main thread
	
	/**
	 * @brief Main Function. Executed in thread
	 * Starts scanUvTime() with max UV time, and sends stop message on timeout
	 */
	public void processUvControl() {
		
		// Scan_Timeout 
		scanUvTime( m_nMaxUvSec );
		// Turn off UV if needed
		Message msgStopUV = new Message();
		// A message is sent only on timeout; a cancel, a camera run or UV already off ends
		// silently.
		if ( m_bStopByTimeout ) {
			msgStopUV.arg1 = TIMEOUT_STOP_UV; 
			m_HandStopUV.sendMessage( msgStopUV);
		}
		
		m_bProcess = false;
		
	}
	
    /**
     * @brief   
     * UV Timeout Counter: counts UV time in 5-second steps,
     * and breaks if cancelled or the camera-thread becomes active
     * 
     * Check State of UsbUV with every ping and break if it's OFF
     * 
     * @param   i_nMaxSec - max allowed time for UV turn on
     */
	protected void scanUvTime( int i_nMaxSec  ) {
		
		// UV Is not connected
		if ( m_UsbUV == null ) {
			   // With no UsbUV the timeout flag stays false and no stop message is sent.
			   Log.e( m_sLog, "082: No UsbUV control"  );
		       return;
		}
		
		m_bStopByTimeout = false;
		int nCount = 0;
		int nPause = 5;
		
		try {
			
			// Example: 60 s gives 13 steps; after the twelfth sleep nCount is 60, and the
			// thirteenth sleep reaches 65 and breaks.
			int nMaxSteps = (i_nMaxSec/nPause)+1;
			 
			for ( int nt=0; nt<nMaxSteps; nt++ ) {

				// Cancel Stop: UV-OFF, or a newer countdown has started
 				if ( m_bCancel || Thread.currentThread() != m_ThrUV )
					break;

				// Default Stop: Camera Job
				if ( VitCamUsbThread.m_bThreadActive )
					break;

				// Pause Timeout
				TimeUnit.SECONDS.sleep( nPause );
				nCount += nPause;
				
				if ( nCount > i_nMaxSec ) 
					break;
				
				// Default Stop: UV ALready OFF
				boolean bIsUV = m_UsbUV.isUvON();
				if ( !bIsUV )
					break;

			}
			// Correct State: Message Out by Time Only
			if ( nCount >= i_nMaxSec && Thread.currentThread() == m_ThrUV )
				m_bStopByTimeout = true;
					
		} catch ( Exception ex ) {
		       Log.e( m_sLog, "106: Cannot stop USB UV, EX="+ex.getMessage() );
		       ex.printStackTrace();
		}
	} // end of Bg Process
    
	/**
	 * @brief   
	 * Message Handler for background thread:
	 * Turns Off UV Light and UI Icon UV after timeout of UV turn on
	 */
	Handler m_HandStopUV = new Handler() {
         @Override
         public void handleMessage(Message i_sMsg) {
         	switch ( i_sMsg.arg1  ) {
         	case TIMEOUT_STOP_UV:
         		// Checked again on the UI thread; if UV is already off, this returns before the
         		// wait-UV text is hidden.
         		boolean bIsUV = m_UsbUV.isUvON(); 
         		if ( !bIsUV ) 
         			return;
                // If UV is still active - turn off UV action
         		m_UsbUV.switchUsbUV( false ); 
         		m_ImgUV.setImageResource(R.drawable.uv_inactive);
              	// Always true here, because processUvControl sends this message only on timeout.
              	if ( m_bStopByTimeout )
              		// Show toast message: UV Was turned off
             		m_AU.showToast("Stop UV by Timeout", true);
         		m_Activ.m_TextWaitUV.setVisibility( View.INVISIBLE );
         		break;
         	}
         }
    };
   
}
