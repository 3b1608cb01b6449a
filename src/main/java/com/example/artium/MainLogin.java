/*
 * Login screen. On each start it reloads the stored password and opens MainActivity at once if
 * that password matches the required one. Otherwise the user types a password, which is compared
 * case-insensitively with OgiStoreParams.m_sNeedPSW. A match is saved and opens MainActivity; a
 * mismatch only shows a toast.
 */
package com.example.artium;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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

public class MainLogin extends AppCompatActivity {
    String m_sLog = "VitLog-Login";

    EditText m_edPassword = null;

    OgiAppUtils m_AU = null;
    OgiStoreParams m_Params = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_login);
        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_edPassword = findViewById(R.id.editTextPSW);

        m_AU = new OgiAppUtils(this);
        m_Params = new OgiStoreParams(this);
        // Only the data folder is prepared here; the stored params are loaded by loadParams on
        // each onStart.
        m_Params.getOrCreateDataDir();
    }


    // =====================================================================================
    @Override
    protected void onStart() {
        super.onStart();

        // Checked on every start, so once a matching password is saved this screen is passed by at
        // once.
        boolean bIsLog = loadParams();
        if(bIsLog) {
            Intent obIntentMain = new Intent(this, MainActivity.class);
            obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(obIntentMain);
        }

        // The orientation is set even when MainActivity has just been started above.
        if(m_Params.isReversePortraitSceen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    // =====================================================================================
    @Override
    protected void onResume() {
        super.onResume();
    }


    // =====================================================================================
    @Override
    protected void onPause() {
        super.onPause();
    }


    // =====================================================================================
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    //======================================================================================
    public void onLoginToMain(View i_VW) {
        // Opens the main screen without checking any password.
        Log.i(m_sLog, "onLoginToMain");

        Intent obIntentMain = new Intent(this, MainActivity.class);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(obIntentMain);
    }


    //======================================================================================
    public void onBtnPassword(View i_VW) {
        String sGetPsw = m_edPassword.getText().toString();

        // Проверить пароль, если не верный, то на Log
        boolean bEq = sGetPsw.equalsIgnoreCase(OgiStoreParams.m_sNeedPSW);

        Log.i(m_sLog, "onBtnPassword, Eq=" + bEq);
        if(!bEq) {
            m_AU.showToast("Your Password is incorrect", false);
            return;
        }
        m_AU.showToast("Your Login OK", false);

        // Saved only after a match, so a wrong entry never replaces the stored password.
        saveParams(sGetPsw);

        Intent obIntentMain = new Intent(this, MainActivity.class);
        // Unlike the automatic path in onStart, this intent carries no flags, so a new
        // MainActivity is stacked on top of the login screen.
        startActivity(obIntentMain);
    }


    //======================================================================================
    public void saveParams(String i_sPSW) {
        m_Params.m_sPSW = i_sPSW;
        // Stores the params with the new password, which loadParams reads back on the next start.
        m_Params.updateUserParams();
    }



    //======================================================================================
    public boolean loadParams() {
        // Params are reloaded on each call, so a password saved by onBtnPassword is seen on the
        // next start.
        m_Params.loadUserParams();
        String sLoadPSW = m_Params.m_sPSW;

        boolean bEq = sLoadPSW.equalsIgnoreCase(OgiStoreParams.m_sNeedPSW);
        return bEq;
    }
} // class
