/*
 * Edits and views the gem color database through a VitGemColorAdapter built on the data directory
 * and shown in a GridView. onCreate attaches the adapter, and onStart fills it from the database
 * on each start, showing a toast when it holds no records. A grid tap marks an item in the
 * adapter, which the remove button then deletes. Clearing the whole database needs confirmation in
 * a dialog. The remaining buttons start the main, gallery, settings and gem-entry activities.
 */
package com.example.artium;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.VitGemColorAdapter;

//===============================================================
// MainGemColors  to edit and view Color Database of diamond gems
//===============================================================
public class MainGemColors extends AppCompatActivity 
{
    String   m_sLog = "VitLog-EditDB";
    OgiAppUtils m_AU = null;
    OgiFileUtils2  m_FU = null;
    OgiStoreParams m_Params = null;
    VitGemColorAdapter  m_ColorAdapt = null;
    GridView         m_GridColors = null;
    String m_sAppName = "";
    String m_sDataDir = "";
    /**
     * Position of the last tapped color; written only by the grid listener.
     */
    int    m_niGridPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gem_colors);
        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_sAppName = getResources().getString(R.string.app_name);

        // access to widgets =====================
        m_GridColors = findViewById(R.id.gridGemColors);

        // init Application parameters
        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize(); // Keep DPIs of the mobile device

        // class of file utilities   and directory to store user data
        m_FU = new OgiFileUtils2(this); // class to manage files
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir(); // directory with Settings and Images

        m_Params = new OgiStoreParams(this);    // mobile parameters
        m_Params.getOrCreateDataDir();          // create user direcory for settings
        m_Params.loadUserParams();          // restore last user parameters

        // create  Adapter for Grid =======================
        m_ColorAdapt = new VitGemColorAdapter(this, m_sDataDir); // GridView Adapter  by Class
        // The adapter is attached here but filled in onStart, so the grid shows fresh data each
        // time the activity returns to the screen.
        m_GridColors.setAdapter(m_ColorAdapt);   // Adapter for GridView
    }
    //===========================================
    public void onStart()
    {
        super.onStart();
        // Setup Screen Reverse type
        if( m_Params.isReversePortraitSceen() )
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
        else
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        // setColorsData returns the number of records read; the listener is still installed when
        // it is zero.
        int  nSet = m_ColorAdapt.setColorsData(); // read color database
        if( nSet < 1 ) {
            m_AU.showToast("No Records in Colors DB", true);
        }
        // Set on each start after the data load, so the listener always works on the adapter's
        // current contents.
        setGridColorListener();         // reset Click Listener
    }
    //===========================================
    public void onClickEditDbToMain(View i_VW)
    {
        Intent  obIntentMain = new Intent( this, MainActivity.class );
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity( obIntentMain );
    }
    //===========================================
    public void onClickEditDbToGal(View i_VW)
    {
        Intent  obIntentGal = new Intent( this, MainGallery.class );
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity( obIntentGal );
    }
    //===========================================
    public void onClickEditDbToSettings(View i_VW)
    {
        Intent  obIntentSet = new Intent( this, MainSettings.class );
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity( obIntentSet );
    }
    //===========================================
    public void onClickAddGemToDb(View i_VW)
    {
        // MainGemDB adds new entries; because onStart rereads the database, they appear when this
        // screen returns.
        Intent  obIntentGem = new Intent( this, MainGemDB.class );
        obIntentGem.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentGem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentGem.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity( obIntentGem );
    }
    //===========================================
    public void setGridColorListener()
    {
        m_GridColors.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> i_Adap, View i_VW, int i_niPos, long i_mID)
            {
                m_niGridPos = i_niPos;
                // The adapter changes the selection for this position; the remove button acts on
                // what is selected.
                m_ColorAdapt.selectItem(i_niPos);
            }
        });
    }
    //===========================================
    public void onClickRemoveItems(View i_VW)
    {
        // Removes the selected items at once, with no confirmation dialog, unlike clearing the
        // whole database.
        m_ColorAdapt.removeSelectedItems(); // remove selected items
    }
    //===========================================
    public void onClickClearDB(View i_VW)
    {
        dlgClearDB();
    }
    //===========================================
    public void dlgClearDB()
    {
        AlertDialog.Builder    obDialog = new AlertDialog.Builder(this);
        // Configure the dialog box
        DialogInterface.OnClickListener m_dlgInter = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        };
        // setup dialog
        obDialog.setTitle( m_sAppName );
        obDialog.setMessage("Are you sure to Clear Entire Gems DB ?");
        // Not cancelable, so the user must answer YES or NO.
        obDialog.setCancelable(false);  // dont cancel
        // Select Yes-No
        obDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Log.e(m_sLog, "203: finally clear DB ");
                // The database is cleared only from the YES button.
                m_ColorAdapt.clearAll();
            }
        });
        // NO only closes the dialog and leaves the data unchanged.
        obDialog.setNegativeButton("NO", m_dlgInter);
        AlertDialog  dlgUser =  obDialog.create();
        //------------ Show dialog
        dlgUser.show();                         // show user dialog
    }

}  // End of class
