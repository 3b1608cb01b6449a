/*
 * Shows the common settings screen: device model and name, a three-button grid for the UV lamp's
 * maximum time, bitmap zoom limits, the USB LED option and an admin-only section. checkAdminON
 * decides admin mode in onCreate. It is on when the stored setting reports enabled or the Intent
 * carries "ADMIN_OPTIONS". That flag controls the visibility of the admin controls and whether the
 * LED checkbox is persisted. The save button converts the grid position into seconds, clamps the
 * zoom limits and persists them. The login button either opens MainSetLogin or ends admin mode.
 */
package com.example.artium;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiBtnAdapter;
import com.example.ogivitlib2.OgiStoreParams;

////////////////////////////////////////////////
// Common Application Settings
////////////////////////////////////////////////
public class MainSettings extends AppCompatActivity
{
	String m_sLog = "VitLog-MainSet";

	OgiAppUtils	  m_AppUtils = null;	// Common Utilities
	OgiStoreParams m_Params = null;

	OgiBtnAdapter   m_UvAdapt = null;
	GridView		m_GridMaxUV = null;
	ImageView     m_ImgMaxUV = null;
	TextView        m_TextMaxUV = null;
	TextView        m_TextModel = null;
	TextView        m_TextName = null;
	CheckBox		m_ChkLed = null;

	ImageButton		m_ImgBtnSave = null;
	ImageButton     m_ImgSetAdmin = null;
	Button 		    m_BtnSetLog = null;
	CheckBox		m_ChkReverse = null;	// Reverse portrait position
	CheckBox		m_ChkUseDB = null;			// Save Gems to the Database
	EditText		m_EdBmpZoomMin = null;
	EditText		m_EdBmpZoomMax = null;

	LinearLayout	m_BoxAdmin1 = null;

	/**
	 * These are parallel drawable arrays for unselected and selected buttons; grid position i uses
	 * entry i of each.
	 */
	int[]   m_anUvff = {R.drawable.btn1, R.drawable.btn2, R.drawable.btn3};
	int[]   m_anUvOn = {R.drawable.btn1s, R.drawable.btn2s, R.drawable.btn3s};
    /**
     * Grid position of the UV time; position n stands for n+1 minutes, so the initial 1 means two
     * minutes until loadGridParams recomputes it.
     */
    int		m_niGridUV = 1;

	String  m_sAdmin = "ADMIN";
    String  m_sDevModel = "";
    String  m_sDevName = "";
    boolean m_bShowUI = false;

	////////////////////////////////////////
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main_settings);

		ActionBar actBar = getSupportActionBar();
		if(actBar != null)
			actBar.hide();

		// Set grid with Max Light Source time
        m_TextModel = findViewById(R.id.textDevModel);
        m_TextName = findViewById(R.id.textDevName);
        m_TextMaxUV = findViewById(R.id.textUvMaxTime);
		m_ImgMaxUV = findViewById(R.id.imgUvLamp2);
		m_GridMaxUV = findViewById(R.id.gridMaxTimeUV);

		m_ChkLed        = findViewById(R.id.checkUsbLed);
		m_ChkReverse	= findViewById(R.id.chkReversePortrait);
		m_ChkUseDB      = findViewById(R.id.chkUseDB);

		m_BoxAdmin1		= findViewById(R.id.boxSetAdmin1);

		m_EdBmpZoomMin  = findViewById(R.id.editZoomMin);
		m_EdBmpZoomMax  = findViewById(R.id.editZoomMax);

        m_ImgSetAdmin	= findViewById(R.id.setAdminParams);
		m_ImgBtnSave	= findViewById(R.id.btnSaveSet);
		m_BtnSetLog	    = findViewById(R.id.btnSetLogin);

		m_AppUtils = new OgiAppUtils(this);
		m_AppUtils.requestPermissions();
		m_AppUtils.getDisplaySize();

		m_Params = new OgiStoreParams(this);
		m_Params.getOrCreateDataDir();
		m_Params.loadUserParams();

		// LampUV Max Time
		m_UvAdapt = new OgiBtnAdapter(this);
		// It must run before m_niSelected is copied below, since it derives m_niGridUV from the
		// stored lamp time.
		loadGridParams();
		// for Buttons view
		m_UvAdapt.m_anResOff = m_anUvff;
		m_UvAdapt.m_anResOn = m_anUvOn;
		m_UvAdapt.m_niSelected = m_niGridUV;
		// The adapter receives the window size measured by getDisplaySize above.
		m_UvAdapt.setDisplaySize(OgiAppUtils.m_nWinW, OgiAppUtils.m_nWinH);

		m_GridMaxUV.setAdapter(m_UvAdapt);

		// For Show Of Hide Edit Boxes
        Intent intentSet = getIntent();
        // This value is replaced straight away by checkAdminON, which reads the same extra again
        // unless the stored setting is enabled.
        m_sAdmin = intentSet.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);
		// It must precede showParamsUI and setCheckBox, which both read m_bShowUI.
		checkAdminON();

		showParamsUI(m_bShowUI);
		setGridForLampUV();
		setCheckBox();
	}//onCreate

	////////////////////////////////////////
	public void onStart()
	{
		super.onStart();

		int nOrient;
		if (m_Params.isReversePortraitSceen())
			nOrient =  android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		else
			nOrient =  android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		setRequestedOrientation(nOrient);

        // Device fields are refreshed on every start, so they reflect the current stored name when
        // the user returns.
        m_sDevModel = OgiStoreParams.getDeviceModel();
        m_sDevName  = m_Params.getDeviceName();

        m_TextModel.setText("Device Model: " + m_sDevModel);
        m_TextName.setText("Device Name: " + m_sDevName);

        // The zoom floats are shown as text; saveCommonParams parses and clamps them back.
        m_EdBmpZoomMin.setText( "" + m_Params.m_rBmpZoomMin );
		m_EdBmpZoomMax.setText( "" + m_Params.m_rBmpZoomMax );
    }//onStart

	////////////////////////////////////////
	protected void onDestroy()
	{
		super.onDestroy();
	}//onDestroy


	/////////////////////////////////////////
	public void onClickSetToMain(View i_VW)
	{
		@SuppressLint("InlinedApi")
		Intent obIntentMain = new Intent(this, MainActivity.class);
		obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentMain);
	}//onClickSetToMain


    ////////////////////////////////////////
    public boolean checkAdminON()
    {
        // The flag is reset first so each call decides again; nothing stays true from an earlier
        // call.
        m_bShowUI = false;

		// Option 1: Special Setting
		if(m_Params.isSettingEnabled())
		{
			m_sAdmin = "ADMIN_OPTIONS";
			m_bShowUI = true;
		}
		else
		{
			// Option 2: Admin key passed in the Intent
			Intent intentSet = getIntent();
			String sAdmin = intentSet.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);
			m_sAdmin = sAdmin;

			// getStringExtra returns null when the extra is absent, hence the null test before the
			// comparison.
			if (m_sAdmin != null && m_sAdmin.equalsIgnoreCase("ADMIN_OPTIONS"))
			   m_bShowUI = true;
		}

		return m_bShowUI;
    }//checkAdminON

	/////////////////////////////////////////
	public void onClickSetToGallery(View i_VW)
	{
		@SuppressLint("InlinedApi")
		Intent obIntentGal = new Intent(this, MainGallery.class);
		obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentGal);
	}//onClickSetToGallery

	////////////////////////////////////////
	// Grid for UV lamp max time
	////////////////////////////////////////
	public void setGridForLampUV()
	{
		// setup listener for Grid in click mode
		m_GridMaxUV.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					// The position indexes the drawable arrays and later becomes the stored time
					// in saveCommonParams.
					public void onItemClick(AdapterView<?> i_Adap, View i_VW, int i_niPos, long i_mID)
					{
						// select the pressed button
						m_niGridUV = i_niPos;
						m_UvAdapt.selectItem(m_niGridUV);

						// Re-setting the adapter redraws the buttons so the new selection shows.
						m_GridMaxUV.setAdapter(m_UvAdapt);
					}//onItemClick
				});//setOnItemClickListener
	}//setGridForLampUV


	////////////////////////////////////////
	public void updateGridViews()
	{
		m_UvAdapt.m_niSelected = m_niGridUV;

		m_GridMaxUV.setAdapter(m_UvAdapt);

		// The listener is attached again after the adapter is replaced.
		setGridForLampUV();
	}//updateGridViews


	////////////////////////////////////////
    // Scan time, UV_Lamp_Time in Seconds, zoom limits
    /////////////////////////////////////////
	public void saveCommonParams()
	{
		// The scan time is set to 20 seconds on every save, whatever was stored before.
		m_Params.m_nScanTimeSec  = 20;
		// Position to seconds: 0 gives 60, 1 gives 120 and 2 gives 180.
		m_Params.m_nUvMaxTimeSec = (m_niGridUV + 1) * 60;

		// Set min/max zoom
		float  rZmin = OgiAppUtils.getFloatValue(m_EdBmpZoomMin.getText().toString(), 1.0f);
		// Clamped to 0.2..1.0, so 1.5 becomes 1.0 and 0.1 becomes 0.2; text the parser rejects
		// falls back to 1.0.
		m_Params.m_rBmpZoomMin =  Math.max( Math.min(rZmin, 1.0f), 0.2f);
		float  rZmax = OgiAppUtils.getFloatValue(m_EdBmpZoomMax.getText().toString(), 4.0f);
		// Clamped to 2.0..10.0, so 12 becomes 10.0 and 1.5 becomes 2.0; text the parser rejects
		// falls back to 4.0.
		m_Params.m_rBmpZoomMax =  Math.max( Math.min(rZmax, 10.0f), 2.0f);

		m_Params.updateUserParams();
	}//saveCommonParams

	////////////////////////////////////////
	public void loadGridParams()
	{

		// Seconds are rounded to whole minutes, so 180 gives 3 and position 2; 0 seconds gives -1,
		// which the next line raises to position 0.
		int nMaxMinutesUV = Math.round(m_Params.m_nUvMaxTimeSec / 60.0f);
		m_niGridUV = Math.max(nMaxMinutesUV - 1, 0);

		m_Params.isSettingEnabled();
	}//loadGridParams

	////////////////////////////////////////
	public void onClickSaveParams(View i_VW)
	{
		saveCommonParams();

		@SuppressLint("ShowToast")
		Toast obToast = Toast.makeText(this, "Parameters Updated", Toast.LENGTH_SHORT);

		obToast.setGravity(Gravity.CENTER, 0, 0);
		obToast.show();
	}//onClickSaveParams


	////////////////////////////////////////
	public void onClickSetLogin(View i_VW)
	{
		// In non-admin mode the button opens the password prompt instead of changing anything
		// here.
		if( !m_bShowUI )
		{
			// User wants to Login as Admin
			Intent obIntentSetLog = new Intent(this, MainSetLogin.class);
			startActivity(obIntentSetLog);
			return ;
		}

		// else = it is administrator: Admin stops
		m_Params.m_sSetPSW = "Stop";
		m_Params.updateUserParams();
		m_bShowUI = false;
		showParamsUI(m_bShowUI);
		m_AppUtils.showToast("Admin Access has stopped", true);
	}//onClickSetLogin


	/////////////////////////////////////////
	public void onClickAdminSettings(View i_VW)
	{
		boolean bLed = m_ChkLed.isChecked();	// use LED on USB controller
		// The in-memory LED value changes for every user, but only admin mode persists it here.
		m_Params.m_nUseUsbLeds = 0;
		if(bLed)
			m_Params.m_nUseUsbLeds = 1;

		if( !m_bShowUI )	// We can change this really only for admin
			return;

		m_Params.updateUserParams();
	}//onClickAdminSettings


	////////////////////////////////////////
	public void showParamsUI(boolean i_bShow)
	{
		// if true, show admin controls
		if(i_bShow)
		{
			m_BtnSetLog.setText("Hide ADMIN Params");
            m_ImgSetAdmin.setVisibility(View.VISIBLE);
			m_BoxAdmin1.setVisibility(View.VISIBLE);
		}
		else
		{	// hide all
            // INVISIBLE hides the controls but keeps their layout space, so the screen does not
            // shift.
            m_ImgSetAdmin.setVisibility(View.INVISIBLE);
			m_BoxAdmin1.setVisibility(View.INVISIBLE);
            m_BtnSetLog.setText("Show ADMIN Params");
		}
	}//showParamsUI

	////////////////////////////////////////
	public void setCheckBox()
	{
		// Get from params
		boolean bLedON = m_Params.isUseUsbLeds();
		m_ChkLed.setChecked(bLedON);

		// In non-admin mode the method returns before setCheckBoxAdmin, so the reverse and
		// database boxes keep their layout visibility and are not filled from the parameters.
		if( !m_bShowUI )	// We can change this really only for admin
			return;

		setCheckBoxAdmin();
	}//setCheckBox

	///////////////////////////////////////
	public void onClickToSetAdmin(View i_VW)
	{
		@SuppressLint("InlinedApi")
		Intent obIntentSetAdm = new Intent(this, MainSetAdmin.class);
		obIntentSetAdm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentSetAdm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentSetAdm);
	}//onClickToSetAdmin


	/////////////////////////////////////////
	public void onClickReverseScreen(View i_VW)
	{
		boolean bReverse = m_ChkReverse.isChecked();

		// The value is only set in memory; it is persisted when updateUserParams runs later, for
		// example from the save button.
		if(bReverse)
			m_Params.m_nReversePortrait = 1;
		else
			m_Params.m_nReversePortrait = 0;
	}//onClickReverseScreen

    ///////////////////////////////////////
    public void onClickUseDB(View i_VW)
    {
        boolean bUseDB = m_ChkUseDB.isChecked();

        // As with reverse portrait, this is written only to m_Params and persisted by a later
        // updateUserParams call.
        if(bUseDB)
            m_Params.m_nUseGemsDB = 1;
        else
            m_Params.m_nUseGemsDB = 0;
    }//onClickUseDB


    ////////////////////////////////////////
	public void setCheckBoxAdmin()
	{
		// Get from params

		m_ChkReverse.setVisibility(View.VISIBLE);

        // The checkbox is loaded from the stored orientation setting, the same one that onStart
        // uses to choose the orientation.
        boolean bRever = m_Params.isReversePortraitSceen();
        m_ChkReverse.setChecked(bRever);

		m_ChkUseDB.setVisibility(View.VISIBLE);

		boolean bUseDB = m_Params.isEnabledGemsDB();
		m_ChkUseDB.setChecked(bUseDB);

	}//setCheckBoxAdmin



}//MainSettings
