package com.example.artium;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.OgiUsbUV;

/**
 * @brief   
 * VitLightThread is a class that executes background Light (flash/Led)/UV ON-OFF switch process,
 * showing 'progress' on Image Buttons 
 */

public class VitLightThread {
		
	// action handler constants
	public static final int DT7_LIGHT_OFF     = 301;
	/**
	 * Codes start at 301, apart from the VitCamUsbThread DTR_* codes.
	 */
	public static final int DT7_LIGHT_ON      = 302;
	public static final int DT7_UV_OFF        = 303;
	public static final int DT7_UV_ON         = 304;
	public static final int DT7_LIGHTOFF_UVON = 305;
	public static final int DT7_UVOFF_LIGHTON = 306;
	
	/** Base Logcat Prefix */
	String m_sLog = "VitLog-LightThr";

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
	
	/** ImageView displays active/Passive Flash Before Source Image */
	ImageView m_ImgLight = null;
	/** ImageView displays active/Passive UV Device */
	ImageView m_ImgUV = null;
	
	/** Use USB LEDs or camera Flash */
	boolean m_bUseLed = false;
	/** Current Status of Light: Flash or U1/U2 Leds */
	public boolean m_bLightON = true;
	/** Current Status of UV Light: OFF/ON */
	public boolean m_bUvON    = false;
	
	/** Command for background switch */
	public int m_nCmdSwitch = 0;
	/** True, if process is going in the background */
	public boolean m_bProcess = false;
			
	/**
	 * @brief Class Constructor
	 * 
	 * @param i_Activ - parent Main Activity
	 */
	public VitLightThread(MainActivity i_Activ) {
		m_Activ = i_Activ;
		m_AU  = m_Activ.m_AU;
		m_FU  		= m_Activ.m_FU;
		m_OtsCam   = m_Activ.m_OtsCam;
		m_UsbUV 	= m_Activ.m_UsbUV;
		m_Params 	= m_Activ.m_Params;

		// These are the same ImageViews the camera thread updates.
		m_ImgLight  = m_Activ.m_ImgFlash;
		m_ImgUV     = m_Activ.m_ImgUV;
		
	}  // End Constructor

	/**
	 * @brief Starts Time-Consumed background Light/UV Process in the Thread
	 * @param i_nCmd - command to process
	 */
	public void startLightSwitch( int i_nCmd ) {
	    
		m_bProcess   = true;
		m_Params     = m_Activ.m_Params;
	    // Re-read on every switch, so a changed LED/flash setting applies from the next command.
	    m_bUseLed    = m_Params.isUseUsbLeds();
	    m_nCmdSwitch = i_nCmd;

		// Start background process and exit; each worker runs the command it was started with
	    Thread obThrLight = new Thread(null, new LightSwitchThr( i_nCmd ), "Light-UV Switch");
	    obThrLight.start();
	}
    /**
     * @brief Background Thread to start light switch with wait
     */
    private class LightSwitchThr implements Runnable {
		final int m_nCmd;
		LightSwitchThr( int i_nCmd ) { m_nCmd = i_nCmd; }
		public void run() {
			executeBgCommand( m_nCmd );
			// Cleared only after the command and all its pauses finish.
			m_bProcess = false;
		}
    };  // End of main thread
	
    
	/**
	 * @brief   
	 * Message Handler Block for background thread:
	 * Switches light/UV devices and updates their UI images
	 */
    Handler m_HandLightSwitch = new Handler() {  
         // m_bUseLed is read when the message is handled, not when it was sent.
         @Override
         public void handleMessage(Message i_sMsg) {
         	int nMsgCode = i_sMsg.arg1;
         	switch ( nMsgCode  ) {
         	case DT7_LIGHT_OFF:
         		m_ImgLight.setImageResource( R.drawable.flash_off );
         		// Disable Light 
         		if ( m_bUseLed )
         			  m_UsbUV.setLed1(false);
         		else  m_OtsCam.setFlash(false);
         		break;
         	case DT7_LIGHT_ON:
         		m_ImgLight.setImageResource( R.drawable.flash_on );
         		// Run Light 
         		if ( m_bUseLed )
          			  m_UsbUV.setLed1(true);
          		else  m_OtsCam.setFlash(true);
         		break;
         	case DT7_UV_OFF:
         		m_ImgUV.setImageResource(R.drawable.uv_inactive);
         		// TurnOff UV 
         		m_UsbUV.switchUsbUV(false); 
         		break;
         	case DT7_UV_ON:
         		m_ImgUV.setImageResource(R.drawable.uv_active);
         		// TurnOn UV 
         		m_UsbUV.switchUsbUV(true); 
         		break;
         	// The combined codes only update icons; executeBgCommand switches the devices with
         	// separate DT7_LIGHT_OFF and DT7_UV_ON messages.
         	case DT7_LIGHTOFF_UVON:
         		m_ImgLight.setImageResource( R.drawable.flash_off );
         		m_ImgUV.setImageResource(R.drawable.uv_active);
         		break;
         	case DT7_UVOFF_LIGHTON:
         		m_ImgUV.setImageResource(R.drawable.uv_inactive);
         		m_ImgLight.setImageResource( R.drawable.flash_on );
         		break;
         	} // Msg Switch
         } // end of Handler Function

    }; // End of Main Activity Logic Block
    
    /**
     * @brief   
     * switch Camera Flash/USB Leds and USB UV state
     * 
     * @param i_nCode - DT7_LIGHT_OFF, DT7_LIGHT_ON, DT7_UV_OFF, DT7_UV_ON, DT7_LIGHTOFF_UVON, DT7_UVOFF_LIGHTON
     */
	public void executeBgCommand( int i_nCode ) {
	    
       	// An unknown code does nothing and the thread ends at once.
       	switch ( i_nCode  ) {
       	case DT7_LIGHT_OFF:  // Disable Light 
       		 Message msgLightOFF = new Message();
       		 msgLightOFF.arg1 = DT7_LIGHT_OFF;
  		     m_HandLightSwitch.sendMessage( msgLightOFF );
  		     // The flag changes right after sending, before the handler has switched the device.
  		     m_bLightON = false;
  		     m_AU.waitPauseMsec( 100 );
       		 break;
       	case DT7_LIGHT_ON: // Enable Light 
       		 Message msgLightON = new Message();
       		 msgLightON.arg1 = DT7_LIGHT_ON;
  		     m_HandLightSwitch.sendMessage( msgLightON );
  		     m_bLightON = true;
  		     m_AU.waitPauseMsec( 100 );
       		 break;
       	case DT7_UV_OFF:  // TurnOff UV
       		 Message msgUvOFF = new Message();
       		 msgUvOFF.arg1 = DT7_UV_OFF;
  		     m_HandLightSwitch.sendMessage( msgUvOFF );
  		     m_bUvON = false;
  		     m_AU.waitPauseMsec( 100 );
       		 break;
       	case DT7_UV_ON:   // TurnOn UV 
       		 Message msgUvON = new Message();
       		 msgUvON.arg1 = DT7_UV_ON;
  		     m_HandLightSwitch.sendMessage( msgUvON );
  		     m_bUvON = true;
  		     m_AU.waitPauseMsec( 100 );
       	    break;
       	case DT7_LIGHTOFF_UVON:
       		 Message msgLightOFF2 = new Message();
       		 msgLightOFF2.arg1 = DT7_LIGHT_OFF;
  		     m_HandLightSwitch.sendMessage( msgLightOFF2 );
  		     m_bLightON = false;
  		     // With USB LEDs the light-off to UV-on gap is 300 ms instead of 100; the whole
  		     // command pauses 400 ms versus 200 ms with the flash.
  		     if ( m_bUseLed )
  		    	 m_AU.waitPauseMsec( 300 );
  		     else m_AU.waitPauseMsec( 100 );
       		 
       		 Message msgUvON2 = new Message();
       		 msgUvON2.arg1 = DT7_UV_ON;
  		     m_HandLightSwitch.sendMessage( msgUvON2 );
  		     m_bUvON = true;
  		     m_AU.waitPauseMsec( 100 );
       	    break;
       	case DT7_UVOFF_LIGHTON:
       		 // Here the UV flag is cleared before the message is sent, while the light flag is set
       		 // after.
       		 m_bUvON = false;
       		 Message msgUvOFF2 = new Message();
       		 msgUvOFF2.arg1 = DT7_UV_OFF;
  		     m_HandLightSwitch.sendMessage( msgUvOFF2 );
  		     if ( m_bUseLed )
  		    	 m_AU.waitPauseMsec( 300 );
  		     else m_AU.waitPauseMsec( 100 );
       		 
       		 Message msgLightON2 = new Message();
       		 msgLightON2.arg1 = DT7_LIGHT_ON;
  		     m_HandLightSwitch.sendMessage( msgLightON2 );
  		     m_bLightON = true;
  		     m_AU.waitPauseMsec( 100 );
       	    break;
       	}
		
	} // end of executeBgCommand()
	

}
