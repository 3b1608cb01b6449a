/*
 * About screen: it follows the stored orientation setting, goes back to MainActivity, and opens in
 * a browser the link that a tapped view holds as its tag.
 */
package com.example.artium;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib2.OgiStoreParams;

public class MainOgiAbout extends AppCompatActivity {
    String m_sLog = "VitLog-About";
    String m_sAppName = "";
    OgiStoreParams m_Params = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_ogi_about);

        m_sAppName = getResources().getString(R.string.app_name);

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        // Params are loaded here so onStart can read the orientation setting.
        m_Params.loadUserParams();

        ActionBar actBar = getSupportActionBar();
        actBar.hide();
    }


    // =====================================================================================
    @Override
    public void onStart() {
        super.onStart();

        if(m_Params.isReversePortraitSceen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    //======================================================================================
    public void onClickToBack(View i_VW) {
        Intent obIntentMain = new Intent(this, MainActivity.class);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP returns to the MainActivity already in the task instead of stacking a new one.
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(obIntentMain);
    }


    //======================================================================================
    public void onClickOpenBrowser(View i_VW) {
        // The tapped view's tag must hold the URL as a String; a tag of any other type makes this
        // cast fail.
        String sURL = (String)i_VW.getTag();

        Intent obIntent = new Intent();
        obIntent.setAction(Intent.ACTION_VIEW);
        // CATEGORY_BROWSABLE limits the choice to apps that accept links, such as browsers.
        obIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        obIntent.setData(Uri.parse(sURL));
        startActivity(obIntent);
    }


} // class
