/*
 * Lets an admin pick a camera white-balance mode from a grid of five names and store the chosen
 * name in the user parameters. onCreate loads the stored parameters and binds the names to the
 * grid. onStart turns the stored name back into a grid position, highlights it and attaches the
 * click listener. Clicks only move the highlight and remember the position. The save button then
 * writes the matching name and persists it. The remaining buttons switch to other screens.
 */
package com.example.artium;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.OgiTextAdapter;

////////////////////////////////////////////////
// Admin Settings: camera white balance
////////////////////////////////////////////////
public class MainSetAdmin2 extends AppCompatActivity
{
	String m_sLog = "VitLog-Admin2";

	OgiAppUtils	  m_AppUtils = null;	// Common Utilities
	OgiStoreParams m_Params = null;
	OgiTextAdapter m_AwbAdapter = null;
	GridView		m_GridAWB = null;
	/**
	 * Grid positions index this array directly, and the string at the chosen position is what gets
	 * saved, so reordering it changes both display and stored values.
	 */
	String[] m_asAWB = {"auto", "daylight", "fluorescent", "incandescent", "cloudy"};

	String m_sAppName = "";
	/**
	 * Position in m_asAWB, so 0 means "auto"; it stays in 0..4 while the array has five entries.
	 */
	int    m_niAWB = 0;	// select auto

	////////////////////////////////////////
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_set_admin2);

		m_sAppName = getResources().getString(R.string.app_name);
		setTitle(R.string.admin_settings2);

		m_GridAWB = findViewById(R.id.gridAWB);

		m_AppUtils = new OgiAppUtils(this);
		m_AppUtils.requestPermissions();
		m_AppUtils.getDisplaySize();

		m_Params = new OgiStoreParams(this);
		m_Params.getOrCreateDataDir();
		m_Params.loadUserParams();

		m_AwbAdapter = new OgiTextAdapter(this);
		m_AwbAdapter.setItemsData(m_asAWB);
		m_GridAWB.setAdapter(m_AwbAdapter);
	}//onCreate

	////////////////////////////////////////
	public void onStart()
	{
		super.onStart();

		int nOrient;
		// Orientation is re-applied on every start, so a reverse-portrait change stored elsewhere
		// takes effect when the user returns here.
		if (m_Params.isReversePortraitSceen())
			nOrient =  android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		else
			nOrient =  android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		setRequestedOrientation(nOrient);

		m_niAWB	  = m_AwbAdapter.getIndexForParamName(m_Params.m_sAWB);		// index in m_asAWB
		// A negative lookup result is raised to 0, so an unknown stored name shows "auto" as
		// selected instead of nothing.
		m_niAWB   = Math.max(m_niAWB, 0);

		m_AwbAdapter.selectItem(m_niAWB);
		// Setting the adapter again makes the grid rebuild its cells, so the new highlight is
		// drawn.
		m_GridAWB.setAdapter(m_AwbAdapter);

		setGridListener();
	}//onStart


	/////////////////////////////////////////
	public void onClickToCamera(View i_VW)
	{
		@SuppressLint("InlinedApi")
		Intent obIntentCam = new Intent(this, MainActivity.class);
		// CLEAR_TOP finishes any activities above an existing camera screen in the task and brings
		// that screen forward instead of stacking a second copy.
		obIntentCam.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentCam.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentCam);
	}//onClickToCamera


	/////////////////////////////////////////
	public void onClickToGallery(View i_VW)
	{
		@SuppressLint("InlinedApi")
		Intent obIntentGal = new Intent(this, MainGallery.class);
		obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentGal);
	}//onClickToGallery

	////////////////////////////////////////
	public void onClickToUserSet(View i_VW)
	{
		@SuppressLint("InlinedApi")
		Intent obIntentSet = new Intent(this, MainSettings.class);
		obIntentSet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentSet);
	}//onClickToUserSet

	////////////////////////////////////////
	public void onClickToGridSet(View i_VW)
	{
		@SuppressLint("InlinedApi")
		Intent obIntentSetGem = new Intent(this, MainSetGem.class);
		obIntentSetGem.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentSetGem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentSetGem);
	}//onClickToGridSet

	/////////////////////////////////////////
	// setup listener for Grid for select
	////////////////////////////////////////
	public void setGridListener()
	{
		// setup listener for Grid in click mode
		m_GridAWB.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> i_Adap, View i_VW, int i_niPos, long i_mID)
					{
						// select the pressed item

						m_niAWB = i_niPos;
						m_AwbAdapter.selectItem(m_niAWB);
						m_GridAWB.setAdapter(m_AwbAdapter);
					}//onItemClick
				});//setOnItemClickListener
	}//setGridListener


	////////////////////////////////////////
	// Save All Parameters from UI to params
	////////////////////////////////////////
	public void onClickSaveParams2(View i_VW)
	{
		int nMaxVals = m_asAWB.length;	// for check size update
		// Guards the array access, for example allowing only 0..4 for the five names.
		if( m_niAWB >= 0 && m_niAWB < nMaxVals )
		{
			// Reloads the stored values first, so the update rewrites the newest copy of the other
			// fields and changes only m_sAWB.
			m_Params.loadUserParams();

			m_Params.m_sAWB = m_asAWB[m_niAWB];
			m_Params.updateUserParams();

			m_AppUtils.showToast("The Parametes Updated", true);
		}
	}//onClickSaveParams2

}//MainSetAdmin2
