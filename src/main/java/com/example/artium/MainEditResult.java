/*
 * Shows one saved item's image and lets the user edit its stored parameters: gem count, carat
 * weight, comments, date and four type check boxes. onCreate wires the widgets and helper objects
 * and takes the image name from the launching Intent. onStart sets the screen orientation, shows
 * the rotated image and then fills the controls from the item's parameter file. saveEditedResults
 * copies the controls back into the shared OgiItemData and writes them to disk. The view button
 * saves first and then opens MainViewResults with the same image name.
 */
package com.example.artium;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiItemData;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.VitBmpUtils;

//===================================================================
// activity_main_edit_result to modify edited diamond parameters
//===================================================================

public class MainEditResult extends AppCompatActivity 
{
    String            m_sLog = "VitLog-Edit";
    OgiAppUtils        m_AU = null;
    OgiFileUtils2       m_FU = null;
    OgiStoreParams      m_Params = null;
    VitBmpUtils         m_BmpUtil = null;
    /**
     * Shared by loadItemData and saveEditedResults; each of them sets its file path before reading
     * or writing, so neither depends on the other having run.
     */
    OgiItemData         m_ItemData = null;

    ImageView        m_ImgEdit = null;
    EditText             m_EdNumGems = null;
    EditText                m_EdCarat = null;
    EditText                m_EdTextComments = null;
    TextView                 m_TextDate = null;
    CheckBox                  m_ChkDia = null;
    CheckBox                  m_ChkCVD = null;
    CheckBox                 m_ChkHPHT = null;
    CheckBox                   m_ChkCZ = null;

    String m_sAppName = "";
    String m_sDataDir = "";
    /**
     * Image file name relative to m_sDataDir, taken from the Intent extra; onCreate turns a
     * missing extra into an empty string, so it is never null afterwards.
     */
    String m_sImageName = "";
    String   m_sImageID = "";
    /**
     * Full path of the shown image, built as data directory plus "/" plus image name in
     * setEditorImage.
     */
    String m_sImageShare = "";

    /**
     * Replaced in onCreate by the current date from m_AU.
     */
    String m_sCurDate = "19/02/2020";
    //=====================================

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_edit_result);
        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_sAppName = getResources().getString(R.string.app_name);

        //====== INIT Widjets =====================
        m_ImgEdit = findViewById(R.id.imageEdit);
        m_EdNumGems = findViewById(R.id.editNumGems);
        m_EdCarat = findViewById(R.id.editWeightCt);
        m_EdTextComments = findViewById(R.id.editTextComments);
        m_TextDate = findViewById(R.id.textItemDate);

        m_ChkDia = findViewById(R.id.chkDiamond);
        m_ChkCVD = findViewById(R.id.chkCVD);
        m_ChkHPHT = findViewById(R.id.chkHPHT);
        m_ChkCZ = findViewById(R.id.chkCZ);

        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU = new OgiFileUtils2(this); // class of file utilities
        // The data directory is created before its path is read, so the image and parameter paths
        // built later point into an existing folder.
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir(); // directory with Settings and Images

        m_Params = new OgiStoreParams(this); // user parameters
        m_Params.getOrCreateDataDir();
        // User settings must be loaded here because onStart and setEditorImage read the
        // reverse-portrait flag from them.
        m_Params.loadUserParams();      // load settings
        m_ItemData = new OgiItemData();
        // Get Messages from Caller
        Intent  intentItem = getIntent();
        m_sImageName = intentItem.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        if( m_sImageName == null)                   // no image name passed
            m_sImageName = "";

        m_BmpUtil = new VitBmpUtils(this);          // class of bitmap utilities

        // The current date is shown by default; loadItemData later replaces it with the stored
        // date when a parameter file loads.
        String  sDate  = m_AU.getCurrentDate();     // current Date
        m_sCurDate = sDate;
        m_TextDate.setText(sDate);
    }

    //=====================================================
    public void onStart()
    {
        // onStart runs each time the activity becomes visible, so the image and the controls are
        // refreshed on every return; edits that were not saved are overwritten whenever the
        // parameter file loads.
        super.onStart();
        // Setup Screen Reverse type
        if( m_Params.isReversePortraitSceen() )
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
        else
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        setEditorImage();           // set image in Editor View

        loadItemData();             // load Item Parameters
    }
    //================================
    public void onClickEditToMain(View i_VW)         // Goto Main Activity
    {
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in the
        // task instead of stacking a new copy on top.
        Intent  obIntentMain = new Intent( this, MainActivity.class );
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity( obIntentMain );
    }
    //================================
    public void onClickEditToGal(View i_VW)         // Goto Gallery Activity
    {
        Intent  obIntentGal = new Intent( this, MainGallery.class );
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity( obIntentGal );
    }
    //================================
    public void onClickEditToSet(View i_VW)         // Goto Settings Activity
    {
        Intent  obIntentSet = new Intent( this, MainSettings.class );
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity( obIntentSet );
    }
    //================================
    public void onClickEditToView(View i_VW)         // Goto View Activity
    {
        // Saving comes first so the parameter file is written before MainViewResults is started,
        // followed by a 500 ms pause on top of the 200 ms pause inside saveEditedResults.
        saveEditedResults();
        m_AU.waitPauseMsec(500);    // pause msec
        sendEditNameToView();
    }
    //================================
    public void  saveEditedResults()
    {
        // All values are read as text and converted below; the date is the text currently shown,
        // whether current or loaded.
        String      sGemsNum = m_EdNumGems.getText().toString();
        String      sWeightCt = m_EdCarat.getText().toString();
        String      sComments = m_EdTextComments.getText().toString();
        String      sDate = m_TextDate.getText().toString();

        boolean bDia = m_ChkDia.isChecked();
        boolean bCVD = m_ChkCVD.isChecked();
        boolean bHPHT = m_ChkHPHT.isChecked();
        boolean bCZ = m_ChkCZ.isChecked();

        // The parameter file name is derived from the image name by m_FU, so each image has its
        // own parameter file.
        String sFileData = m_FU.getFileParamsName(m_sImageName);
        if( sFileData == "")
            return;

        // The path must be set before saveItemParams, because m_ItemData may still point at the
        // file used by an earlier load.
        m_ItemData.setFilePath(m_sDataDir, sFileData); // file with data
        // save edited paramaters
        m_ItemData.m_sDate = sDate;
        m_ItemData.m_sComments = sComments;
        // Gem count and weight are parsed through OgiAppUtils with 0 and 0.0f supplied as the
        // default values.
        m_ItemData.m_nGems     = OgiAppUtils.getIntValue(sGemsNum, 0);
        m_ItemData.m_rCarat    = OgiAppUtils.getFloatValue(sWeightCt, 0.0f);
        // Check boxes are stored as integers; loadItemData treats any stored value above zero as
        // checked.
        m_ItemData.m_nDIA    = OgiAppUtils.getIntFromLogic(bDia);
        m_ItemData.m_nCVD    = OgiAppUtils.getIntFromLogic(bCVD);
        m_ItemData.m_nHPHT   = OgiAppUtils.getIntFromLogic(bHPHT);
        m_ItemData.m_nCZ     = OgiAppUtils.getIntFromLogic(bCZ);

        // Saving ======================
        m_ItemData.saveItemParams();
        m_AU.waitPauseMsec(200);    // pause msec

    }

    public void onClickSaveResults(View i_VW)        // Save results
    {
        saveEditedResults();
        m_AU.showToast("Item Parameters Saved", true);
    }

    //================================
    public void  setEditorImage()           // set image in Editor View
    {
        if( m_sImageName == "" )
            return;

        // For example, image name "a.jpg" gives m_sDataDir + "/a.jpg".
        m_sImageShare = m_sDataDir + "/" + m_sImageName;
        // The loaded bitmap is kept in m_BmpUtil.m_BMP, which the rotation below reads; on failure
        // the image view keeps its previous content.
        boolean  bLoad = m_BmpUtil.loadImageToBMP(m_sImageShare); // load iamage file to bitmap
        if( !bLoad )
            return;

        m_sImageID = m_FU.getSerialIdFromName(m_sImageName);     // get image ID by Name
        // set image rotation in GRAD
        float   rAngle = 90.0f; // image angle is 90 grad in normal mode
        if( m_Params.isReversePortraitSceen() )
            rAngle = -rAngle;

        Bitmap obBmp = m_BmpUtil.rotateBitmap( m_BmpUtil.m_BMP, rAngle ); // rotated image
        m_ImgEdit.setImageBitmap(obBmp); // set image in control
    }
    //===========================
    public void  sendEditNameToView()
    {
        if( m_sImageName == "" )
            return;

        // The image name travels to MainViewResults under the same extra key that this activity
        // reads in onCreate.
        Intent  intentView = new Intent( this, MainViewResults.class );
        intentView.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
        intentView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentView.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity( intentView );

    }
    //=========================================
    // get item parameters from files
    public void  loadItemData()
    {
        // If the parameter file cannot be loaded, the method returns and every control keeps its
        // current value, including the current date.
        String sFileData = m_FU.getFileParamsName(m_sImageName);
        m_ItemData.setFilePath(m_sDataDir, sFileData);
        boolean  bLoad2 = m_ItemData.loadItemParams();
        if( !bLoad2 )
            return;

        // Set Controls
        m_EdTextComments.setText(m_ItemData.m_sComments);
        m_TextDate.setText(m_ItemData.m_sDate);
        // Numbers become text through string concatenation; a float weight of 1.5 is shown as
        // "1.5" and a zero weight as "0.0".
        m_EdNumGems.setText(""+m_ItemData.m_nGems);
        m_EdCarat.setText(""+m_ItemData.m_rCarat);
        //----- Set Check Boxes
        m_ChkDia.setChecked( m_ItemData.m_nDIA > 0 );
        m_ChkCVD.setChecked( m_ItemData.m_nCVD > 0 );
        m_ChkHPHT.setChecked( m_ItemData.m_nHPHT > 0 );
        m_ChkCZ.setChecked( m_ItemData.m_nCZ > 0 );
    }
    //=========================================
    public void onClickSettings(View i_VW) // OnClick Settings Buttonn
    {
        // Starts MainSettings with the same flags as onClickEditToSet.
        Intent  obIntentGal = new Intent( this, MainSettings.class );
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity( obIntentGal );
    }
    //===========================================
} // End of class
