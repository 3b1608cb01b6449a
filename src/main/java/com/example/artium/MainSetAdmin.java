/*
 * Lets the admin view and edit nine stored device parameters: red level, camera wait, LED and UV
 * brightness positions, and several pauses and timings. onCreate binds the fields and loads the
 * stored parameters, onStart copies them into the fields each time the screen is shown, and saving
 * parses the fields back with fallbacks and a few limits before persisting them through
 * updateUserParams. Brightness positions are shown 200 higher than stored, and saving subtracts
 * the 200 again so values round-trip. Other buttons restore defaults or move to the main, gallery,
 * user-settings and second admin screens.
 */
package com.example.artium;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiStoreParams;

public class MainSetAdmin extends AppCompatActivity
{
	String          m_sLog           = "VitLog-AdmSet";

	OgiAppUtils     m_AppUtils       = null;
  /**
   * Loaded in onCreate, before onStart first reads it to fill the fields.
   */
  OgiStoreParams  m_Params         = null;

	EditText        m_EdRedLevel     = null;     // red LED 0-255
	EditText        m_EdCameraTime   = null;     // camera wait ms
	EditText        m_EdBrightLed    = null;     // led brightness position
	EditText        m_EdBrightUV     = null;     // UV brightness position
	EditText        m_EdPauseHPHT    = null;     // UV to HPHT wait ms
  EditText        m_EdGalleryPause = null;     // load image to Gallery ms
  EditText        m_EdItemPause    = null;     // load image to Item ms
  EditText        m_EdPauseSource  = null;     // wait before source image ms
  EditText        m_EdSnapTime     = null;     // snap time ms

  ImageButton     m_ImgBtnSave     = null;


	String 			    m_sAppName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_main_set_admin);
    m_sAppName  = getResources().getString(R.string.app_name);
    setTitle(R.string.admin_settings);

    m_EdRedLevel     = findViewById(R.id.editRedLevel);
    m_EdCameraTime   = findViewById(R.id.editCameraTime);
    m_EdBrightLed    = findViewById(R.id.editBrightLed);
    m_EdBrightUV     = findViewById(R.id.editBrightUV);
    m_EdPauseHPHT    = findViewById(R.id.editHphtPause);

    m_EdPauseSource  = findViewById(R.id.editSourcePause);
    m_EdGalleryPause = findViewById(R.id.editLedPause);
    m_EdItemPause    = findViewById(R.id.editItemPause);
    m_EdSnapTime     = findViewById(R.id.editSnapTime);
    m_AppUtils     = new OgiAppUtils(this);
    m_AppUtils.requestPermissions();
    m_AppUtils.getDisplaySize();

    m_Params = new OgiStoreParams(this);
    m_Params.getOrCreateDataDir();
    m_Params.loadUserParams();
	}  

  @Override
  public void onStart()
  { 
    super.onStart();
    if (m_Params.isReversePortraitSceen() == true)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);  // Reverse Portrait  
    else
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		      // portrait

    // Fields are refilled on every start, so unsaved edits are replaced when the screen comes back
    // into view.
    loadAdminParams();
  }
  
  public void onClickToMain(View i_VW) 
  { 
	  Intent obIntentMain = new Intent(this, MainActivity.class);  			
	  obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	  obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  startActivity(obIntentMain); 														// start Main 
  }
  
  public void onClickToGallery(View i_VW) 
  { 
    Intent obIntentGal = new Intent(this, MainGallery.class);  			
    obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(obIntentGal); 														// start Gallery 
  }

  public void onClickToUserSet(View i_VW) 
  { 
    Intent obIntentSet = new Intent(this, MainSettings.class);  			
    obIntentSet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    obIntentSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(obIntentSet); 														// start Settings 
  }

  public void onClickToGridSet(View i_VW)
  {
    // As on the other buttons here, CLEAR_TOP finishes the activities above an existing instance
    // of the target.
    Intent obIntentSet2 = new Intent(this, MainSetAdmin2.class);
    obIntentSet2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    obIntentSet2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(obIntentSet2);                        // start Admin2 activity
  }


  public void onClickSaveParams(View i_VW) 
  { 
    saveAdminParams(); 

    // The toast appears once saveAdminParams returns; no result of the write is checked.
    Toast obToast = Toast.makeText(this, "Parameters Saved", Toast.LENGTH_SHORT);
    obToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
    obToast.show();
  }
  
	public void saveAdminParams() 
	{ 
	  // The second argument to getIntValue is the fallback for this field. Red level is then
	  // clamped to 0..255, so 300 is saved as 255 and -5 as 0.
	  int nRedLevel   = OgiAppUtils.getIntValue(m_EdRedLevel.getText().toString(), 60);
	  nRedLevel       = Math.min(Math.max(nRedLevel, 0), 255);

	  int nCamTimeMs  = OgiAppUtils.getIntValue(m_EdCameraTime.getText().toString(),5000);
    // Camera wait has a floor of 50 ms, so 10 becomes 50; it has no upper bound.
    nCamTimeMs      = Math.max(nCamTimeMs, 50);

    String sLedPos  = m_EdBrightLed.getText().toString();
    int nLedPos     = OgiAppUtils.getIntValue(sLedPos, 0);
    String sUvPos   = m_EdBrightUV.getText().toString();
	  int nUvPos      = OgiAppUtils.getIntValue(sUvPos, 0);
	  // The remaining values are saved as parsed, with no limits.
	  int nHphtMsec   = OgiAppUtils.getIntValue(m_EdPauseHPHT.getText().toString(), 500);

    String sPauseGal= m_EdGalleryPause.getText().toString();
    int nGalMsec    = OgiAppUtils.getIntValue(sPauseGal,0);
    String sPauseItem= m_EdItemPause.getText().toString();
    int nItemMsec   = OgiAppUtils.getIntValue(sPauseItem,0);

    String sPauseSour= m_EdPauseSource.getText().toString();
    int nSourMsec   = OgiAppUtils.getIntValue(sPauseSour,500);                  // default 500 ms
    String sSnapTime = m_EdSnapTime.getText().toString();
    int nSnapTime   = OgiAppUtils.getIntValue(sSnapTime,1000);                  // default 1000 ms
	  
    m_Params.m_nRedLevel             = nRedLevel;
    m_Params.m_nCameraWaitMs         = nCamTimeMs;
	  // The field shows stored+200, so entering 150 stores -50 and loadAdminParams shows 150
	  // again.
	  m_Params.m_nBrigtPosLed	         = nLedPos-200;
    m_Params.m_nBrigtPosUV	         = nUvPos-200;
	  m_Params.m_nUvToHphtMsec	       = nHphtMsec;

    m_Params.m_nLoadImageToGalleryMs = nGalMsec;
    m_Params.m_nLoadImageToItemMs    = nItemMsec;
	  m_Params.m_nWaitBeforeSourceImageMs     = nSourMsec;
    m_Params.m_nSnapTimeMs           = nSnapTime;

    // The assignments above only change the in-memory parameters; this call persists them.
    m_Params.updateUserParams();
	} 
	
	public void loadAdminParams() 
	{ 
    // Clamping here changes only the text shown; the stored value is untouched until the next
    // save.
    int nRedLevel = Math.min(Math.max(m_Params.m_nRedLevel, 0), 255);       // red led 0-255
    String sRedLev = "" + nRedLevel;
    m_EdRedLevel.setText(sRedLev);

    // The display floor is 0 while saving enforces 50, so a stored 20 shows as 20 and becomes 50
    // on the next save.
    int nCameraMs = Math.max(m_Params.m_nCameraWaitMs, 0);
    String sCamera= "" + nCameraMs;
    m_EdCameraTime.setText(sCamera);
    	  
    int nLedPos   = m_Params.m_nBrigtPosLed+200;            // brightness positions
    String sLedPos = "" + nLedPos;
	  m_EdBrightLed.setText(sLedPos);
    int nUvPos    = m_Params.m_nBrigtPosUV+200;
    String sUvPos = "" + nUvPos;
	  m_EdBrightUV.setText(sUvPos);

    // Negative stored pauses show as 0 and are saved as 0 on the next save.
    int nHphtMsec = Math.max(m_Params.m_nUvToHphtMsec, 0);  // pause between phases
    String sPauseHPHT = "" + nHphtMsec;
	  m_EdPauseHPHT.setText(sPauseHPHT);
    	  
    int nGalMsec = Math.max(m_Params.m_nLoadImageToGalleryMs, 0);
    int nItemMsec= Math.max(m_Params.m_nLoadImageToItemMs, 0);
    m_EdGalleryPause.setText("" + nGalMsec);
    m_EdItemPause.setText("" + nItemMsec);
 
	  int nSourMsec = Math.max(m_Params.m_nWaitBeforeSourceImageMs, 0);
    m_EdPauseSource.setText("" + nSourMsec);

    // Snap time is shown as stored, with no floor.
    m_EdSnapTime.setText("" + m_Params.m_nSnapTimeMs);
	} 
	
	public void onClickDefaultParams(View i_VW) 
	{ 
	   // Defaults are persisted at once, with no confirmation, and the fields are refilled to
	   // match.
	   m_Params.setDefaultAdminParams(); 
	   m_Params.updateUserParams();
 	   loadAdminParams(); 
	}

}
