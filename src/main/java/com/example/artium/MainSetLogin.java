/*
 * Shows a full-screen password prompt that unlocks the special settings. The entered text is
 * compared, ignoring case, with OgiStoreParams.m_sNeedPSW2. On a match, the entered text is stored
 * as m_sSetPSW and MainSettings opens with the "ADMIN_OPTIONS" extra, which switches that screen
 * into admin mode. loadParams reloads the stored parameters and reports whether the saved password
 * already matches.
 */
package com.example.artium;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiStoreParams;

/////////////////////////////////////////////////
// Ask Password for Make Special Settings
/////////////////////////////////////////////////
public class MainSetLogin extends AppCompatActivity
{
    String   m_sLog = "VitLog-setLog";

    EditText m_edPassword = null;
    OgiAppUtils m_AU = null;
    OgiStoreParams m_Params = null;
    String    m_sAdminPSW = "";


    ////////////////////////////////////////
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title and status bar are removed before setContentView, so the layout fills the
        // whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main_set_login);

        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_edPassword = findViewById(R.id.editTextPSW);

        m_AU = new OgiAppUtils(this);

        m_Params = new OgiStoreParams(this);
        // The data directory is prepared before loadParams reads the stored values from it.
        m_Params.getOrCreateDataDir();

        loadParams();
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

    }//onStart

    /////////////////////////////////////////
    public void onClickItemToSet(View i_VW)
    {
        Intent obIntentSet = new Intent(this, MainSettings.class);
		// No flags are added, so the settings screen is pushed on top of this prompt.
		startActivity(obIntentSet);
   }//onClickItemToSet


    /////////////////////////////////////////
    public void onBtnSetingPSW(View i_VW)
    {
        // Compare entered password
        String sGetPsw = m_edPassword.getText().toString();

        // Case is ignored, so "abc" and "ABC" compare equal.
        boolean bEq = sGetPsw.equalsIgnoreCase(OgiStoreParams.m_sNeedPSW2);

        Log.i(m_sLog, "071: onBtnSetingPSW Eq=" + bEq);

        if( !bEq )
        {
            m_AU.showToast("Settings Password is incorrect", false);
            return;
        }

        m_AU.showToast("You can change Special Settings", false);

        // The entered text is stored instead of the constant; it matches m_sNeedPSW2 in the same
        // case-insensitive test that loadParams uses.
        saveParams(sGetPsw);

        Intent obIntentSet = new Intent(this, MainSettings.class);
        // add Key for switch to Admin Mode on MainSettings
        obIntentSet.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, "ADMIN_OPTIONS");
        // Settings is started on top of this screen, and the extra is read there by checkAdminON.
        startActivity(obIntentSet);

    }//onBtnSetingPSW

	////////////////////////////////////////
    public void saveParams(String i_sPSW)
	{
		m_Params.m_sSetPSW = i_sPSW;

		Log.d(m_sLog, "091: saveParams");

		m_Params.updateUserParams();
	}//saveParams


    ////////////////////////////////////////
    public boolean loadParams()
    {
        m_Params.loadUserParams();
        m_sAdminPSW = m_Params.m_sSetPSW;

        // Returns true only when the stored password matches m_sNeedPSW2 ignoring case; onCreate
        // does not use the result.
        boolean bEq = m_sAdminPSW.equalsIgnoreCase(OgiStoreParams.m_sNeedPSW2);

        return bEq;
    }//loadParams


}
