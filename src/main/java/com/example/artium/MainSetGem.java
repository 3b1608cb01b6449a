/*
 * Edits the gem-detection thresholds and the grid column and row counts, and toggles permission to
 * work without a USB device. The four thresholds are static fields of OgiGridParams and are shared
 * class-wide. Columns and rows belong to the m_GridParams instance, loaded from the data
 * directory. onStart copies the current values into the edit boxes. The save button parses them
 * back, stores them and calls saveGridParams. The USB checkbox persists its state on each click,
 * through the separate user parameters.
 */
package com.example.artium;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiCalcGems2;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiGridParams;
import com.example.ogivitlib2.OgiStoreParams;

////////////////////////////////////////////////
// Gem detection and grid settings
////////////////////////////////////////////////
public class MainSetGem extends AppCompatActivity
{
	String m_sLog = "VitLog-Set2";

	OgiAppUtils     m_AU = null;
	OgiFileUtils2 	m_FU = null;
	OgiStoreParams m_Params = null;
	OgiGridParams	m_GridParams = null;
	OgiCalcGems2	m_CalcGems = null;

	EditText	m_EdGemLevel = null;
	EditText	m_EdGemPixels = null;
	EditText	m_EdGreyDif = null;
	EditText	m_EdColorDif = null;
	EditText	m_EdGridCols = null;
	EditText	m_EdGridRows = null;
	CheckBox    m_ChkNotNeedUSB = null;

	String m_sAppName = "";
	/**
	 * Filled from m_FU in onCreate and handed to OgiGridParams, which reads and writes its grid
	 * values there.
	 */
	String m_sDataDir = "";

	////////////////////////////////////////
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_setgem);

		m_sAppName = getResources().getString(R.string.app_name);
		setTitle(R.string.gem_settings);

		m_EdGemLevel	= findViewById(R.id.editGemLevel);
		m_EdGemPixels	= findViewById(R.id.editGemPixels);
		m_EdGreyDif		= findViewById(R.id.editGreyDif);
		m_EdColorDif	= findViewById(R.id.editColorDif);
		m_EdGridCols	= findViewById(R.id.editGridColumns);
		m_EdGridRows	= findViewById(R.id.editGridRows);
		m_ChkNotNeedUSB	= findViewById(R.id.chkNotNeedUSB);

		m_AU = new OgiAppUtils(this);
		m_AU.getDisplaySize();

		m_FU = new OgiFileUtils2(this);
		// The directory is created or resolved before getDataDir is read, so m_sDataDir names a
		// folder that exists.
		m_FU.getOrCreateDataDir();
		m_sDataDir = m_FU.getDataDir();

		m_Params = new OgiStoreParams(this);
		m_Params.getOrCreateDataDir();
		m_Params.loadUserParams();

		m_GridParams = new OgiGridParams(this, m_sDataDir);
		// Loading here, before onStart, ensures m_nCols and m_nRows hold stored values when they
		// are shown in the boxes.
		m_GridParams.loadGridParams();

		m_CalcGems = new OgiCalcGems2(this);
		m_CalcGems.setGridParams(m_GridParams);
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

		// These four are static, so the boxes show values shared with every other user of
		// OgiGridParams, not per-screen copies.
		m_EdGemLevel.setText("" + OgiGridParams.m_nGemLevelUV);
		m_EdGemPixels.setText("" + OgiGridParams.m_nMinPixInGem);
		m_EdGreyDif.setText("" + OgiGridParams.m_nMinGreyDif);
		m_EdColorDif.setText("" + OgiGridParams.m_nMinDifRGB);
		m_EdGridCols.setText("" + m_GridParams.m_nCols);
		m_EdGridRows.setText("" + m_GridParams.m_nRows);

		boolean bNotUSB = m_Params.isEnableWorkWithoutDeviceUSB();
		m_ChkNotNeedUSB.setChecked(bNotUSB);

	}//onStart

	////////////////////////////////////////
	protected void onDestroy()
	{
		super.onDestroy();
	}//onDestroy

	/////////////////////////////////////////
	public void onClickSet2ToSet(View i_VW)
	{
		@SuppressLint("InlinedApi")
		Intent obIntentSet = new Intent(this, MainSettings.class);
		obIntentSet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentSet);
	}//onClickSet2ToSet


	/////////////////////////////////////////
	public void onClickSet2ToGallery(View i_VW)
	{
		@SuppressLint("InlinedApi")
		Intent obIntentGal = new Intent(this, MainGallery.class);
		obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentGal);
	}//onClickSet2ToGallery

	////////////////////////////////////////
	public void onClickSet2ToMain(View i_VW)
	{
		@SuppressLint("InlinedApi")
		Intent obIntentCam = new Intent(this, MainActivity.class);
		obIntentCam.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentCam.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentCam);
	}//onClickSet2ToMain


	////////////////////////////////////////
	public void onClickSet2ToGrid(View i_VW)
	{
		@SuppressLint("InlinedApi")
		Intent obIntentGrid = new Intent(this, MainGrid.class);
		obIntentGrid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentGrid);
	}//onClickSet2ToGrid

	////////////////////////////////////////
	public void onClickSaveGridParams(View i_VW)
	{
		String  sGemLevel   = m_EdGemLevel.getText().toString();
		String	sGemPix     = m_EdGemPixels.getText().toString();
		String	sGreyDif    = m_EdGreyDif.getText().toString();
		String	sColorDif   = m_EdColorDif.getText().toString();
		String  sGridCols = m_EdGridCols.getText().toString();
		String  sGridRows = m_EdGridRows.getText().toString();

		// Parse values, defaults on bad input
		int nGemLevel = OgiAppUtils.getIntValue(sGemLevel, 80);
		// Any text the parser rejects falls back to its own value, for example a rejected pixel
		// count becomes 100 and rejected columns or rows become 6; any integer that parses is
		// stored as written.
		int nGemPix   = OgiAppUtils.getIntValue(sGemPix, 100);
		int nGreyDif  = OgiAppUtils.getIntValue(sGreyDif, 8);
		int nColorDif = OgiAppUtils.getIntValue(sColorDif, 4);
		int nGridCols = OgiAppUtils.getIntValue(sGridCols, 6);
		int nGridRows = OgiAppUtils.getIntValue(sGridRows, 6);

		// Writing the static fields changes the thresholds class-wide straight away, before
		// saveGridParams persists them.
		OgiGridParams.m_nGemLevelUV = nGemLevel;
		OgiGridParams.m_nMinPixInGem = nGemPix;
		OgiGridParams.m_nMinGreyDif = nGreyDif;
		OgiGridParams.m_nMinDifRGB   = nColorDif;
		m_GridParams.m_nCols = nGridCols;
		m_GridParams.m_nRows = nGridRows;

		// Only the grid parameters are written; m_Params is left unchanged by this button.
		m_GridParams.saveGridParams();

		m_AU.showToast("The Params saved", true);
	}//onClickSaveGridParams

	/////////////////////////////////////////
	public void onClickNotNeedUSB(View i_VW)
	{
		boolean bNotUSB = m_ChkNotNeedUSB.isChecked();

		// The checked state is stored as 1 or 0 and persisted at once, so this option needs no
		// save button.
		if(bNotUSB)
			m_Params.m_nNotNeedUSB = 1;
		else
			m_Params.m_nNotNeedUSB = 0;

		m_Params.updateUserParams();
	}//onClickNotNeedUSB

}//MainSetGem
