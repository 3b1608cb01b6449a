/*
 * Shows the saved item icons in a GridView, loading them through a VitThrLoadGallery worker that
 * is bound to the grid adapter and the progress bar. onStart attaches the adapter and calls
 * thrLoadImages, which reads the icon file list into m_FU.m_listFileNames, sorts it by ID in the
 * current direction and passes it to the loader. m_bSelectMode is mirrored into the adapter; the
 * delete button appears only while it is set. Both delete paths go through a confirmation dialog,
 * and afterwards the file list and the grid are rebuilt or cleared. Sharing turns the adapter's
 * selected file names into FileProvider URIs for a multi-image send.
 */
package com.example.artium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.VitGridAdapter;
import com.example.ogivitlib2.VitGridItem;

import java.io.File;
import java.util.ArrayList;

//===================================================================
// Activity_main_gallery to manage items into Grid
//===================================================================
public class MainGallery extends AppCompatActivity 
{
    /**
     * Grid of saved item images. In view mode a tap opens the item in MainItem. In select mode a
     * tap changes the selection used by delete and share.
     */
    String            m_sLog = "VitLog-Gal";
    OgiAppUtils        m_AU = null;
    OgiFileUtils2       m_FU = null;
    VitGridAdapter  m_GridAdapt = null;
    OgiStoreParams      m_Params = null;
    /**
     * Configured in onCreate with this activity, the progress bar, the adapter and the data
     * directory; it must be set up before onStart calls thrLoadImages.
     */
    VitThrLoadGallery   m_LoadGal = null;   // loader of files into Gallery

    Context             m_Context = null;
    ImageButton         m_BtnSort = null;
    ImageButton         m_BtnDelete = null;
    TextView            m_TextViewSelect = null;
    GridView            m_GridVW = null;
    String     m_sDataDir = "";

    String      m_sItemID = "ID";
    ProgressBar m_BarLoad = null;
    int         m_niDoubleClick = 0;
    /**
     * Position of the last grid tap; reset to 0 after selected items are deleted.
     */
    int         m_niGridPos = 0;
    /**
     * Starts in view mode; onClickSelectOrView toggles it and copies it into
     * m_GridAdapt.m_bUseSelection.
     */
    boolean     m_bSelectMode = false;
    /**
     * Ascending by default; passed to sortFilesListByID and mirrored in the adapter's m_bOrderAZ.
     */
    boolean     m_bSortUp =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_gallery);
        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_Context = getApplicationContext();

        //====== INIT Widjets =====================
        m_BtnSort = findViewById(R.id.imgBtnOrderAZ);
        m_TextViewSelect = findViewById(R.id.textViewSelect);
        m_BtnDelete = findViewById(R.id.imgBtnDelete);
        m_GridVW = findViewById(R.id.gridGallery);
        m_BarLoad = findViewById(R.id.barLoadData);

        // set dpi
        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        // Restore device parameters from data folder
        m_Params = new OgiStoreParams(this);    // mobile parameters
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();

        m_FU = new OgiFileUtils2(this);         // class of file utilities
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();         // directory with Settings and Images

        // set Adapter for GridViews
        VitGridItem.m_rRotGrad = m_Params.getImageAngleGrad();     // set angle of images

        // The static icon angle set just above applies to every VitGridItem, and the adapter is
        // sized from the display dimensions that m_AU.getDisplaySize stored in OgiAppUtils.
        m_GridAdapt = new VitGridAdapter(this);     // GridView Adapter  by Class
        m_GridAdapt.setDisplaySize(OgiAppUtils.m_nWinW, OgiAppUtils.m_nWinH);  // size adaptation
        m_GridAdapt.setBitmapParams(200, 1); // icon bitmap parameters
        // Labels under the icons show each item's date.
        m_GridAdapt.m_nLabelType = VitGridAdapter.GA_ITEM_DATE;
        m_GridAdapt.m_nPadding = 15;         // padding

        // setup thread of gallery data loader
        m_LoadGal = new VitThrLoadGallery(this);     // thread
        m_LoadGal.setGallery(this, m_BarLoad); // main activity
        m_LoadGal.setAdapter(m_GridAdapt, m_sDataDir); // adapter for Gallery

        // The progress bar and the delete button start hidden; the delete button is shown only in
        // select mode.
        m_BarLoad.setVisibility(View.INVISIBLE);    // hid pROGRESS iNDICATOR

        m_BtnDelete.setVisibility(View.INVISIBLE);  // hide delete button
    }
    //===========================================
    public void onStart()
    {
        super.onStart();
        // The adapter is attached before the threaded load starts, so the grid is bound to the
        // adapter that the loader fills.
        m_GridVW.setAdapter(m_GridAdapt); // Adapter for GridView

        // Runs on every start, so the gallery reloads its list each time the activity becomes
        // visible.
        thrLoadImages();        // set adapter and load data with thread
        // Setup Screen Reverse type
        if( m_Params.isReversePortraitSceen() )
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
        else
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
    }
    //================================
    protected void onPause()	// pause activity
    {
        super.onPause();
    }
    //======================================
    public void thrLoadImages()
    {

        // Rebuilds m_FU.m_listFileNames; the sort below orders that same list by ID, ascending
        // when m_bSortUp is true.
        m_FU.readListIconImages(true);    // load Serial Numbers of items
        // sort lFiles ==============
        m_FU.sortFilesListByID(m_bSortUp);

        m_LoadGal.startUploadData( m_FU.m_listFileNames );

    }
    //=========================================
    public void onClickGalToMain(View i_VW) // OnClick Main Button
    {
        Intent  obIntentMain = new Intent( this, MainActivity.class );
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity( obIntentMain );
    }
    //=========================================
    public void onClickGalToSet(View i_VW) // OnClick Settings Buttonn
    {
        Intent  obIntentSet = new Intent( this, MainSettings.class );
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity( obIntentSet );
    }
    //=========================================
    public void onClickGalToEdit(View i_VW) // OnClick Edit Button
    {
        // The Edit button reloads the grid through setAdapterOnGrid on the calling thread instead
        // of through the loader.
        setAdapterOnGrid();
    }
    //===========================================
    public void setAdapterOnGrid()
    {
        // If the list yields no items, a toast is shown and no click listener is installed by this
        // call.
        m_GridAdapt.loadDataByList(m_sDataDir, m_FU.m_listFileNames); // restore data on Grid
        if( m_GridAdapt.getCount() < 1) {
            m_AU.showToast("No images in the Gallery", true);
            return;
        }

        m_GridVW.setAdapter(m_GridAdapt); // Adapter for GridView
        setGridListener();
    }

    //=========================================
    public void  setGridListener()
    {
        m_GridVW.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> i_Adap, View i_VW, int i_niPos, long i_mID)
            {
                // One item click is allowed
                m_niGridPos = i_niPos;
                // In view mode a tap opens the item; in select mode the adapter changes that
                // item's selection.
                if( !m_bSelectMode )
                    sendIDtoMainItem(i_niPos) ; // Activate Main
                else
                    m_GridAdapt.selectItem(i_niPos);
            }
        });
    }

    //=======================================
    public void sortImages(boolean i_bAZ)
    {
        // The direction is stored here and in the adapter, and the button icon is switched to
        // match before the list is reloaded.
        m_bSortUp = i_bAZ;
        m_GridAdapt.m_bOrderAZ = i_bAZ; // set A-Z to adapter
        if( m_bSortUp )
            m_BtnSort.setImageResource(R.drawable.sort_up);
        else
            m_BtnSort.setImageResource(R.drawable.sort_down);

        thrLoadImages();            // reload Icons with thread
    }
    //========================================
    public void onClickSortOrder(View i_VW)
    {
        // Flips the current direction: ascending (true) becomes sortImages(false), and back again.
        boolean bDown = !m_bSortUp;
        sortImages(bDown);
    }
    //===============================
    public void  updateGrid()
    {
        m_GridVW.setAdapter(m_GridAdapt); // Adapter for GridView
        setGridListener();
    }
    //=========================================
    public void  sendIDtoMainItem(int i_niPos)
    {
        // With no files listed there is nothing to open, so the tap is ignored.
        int  nFiles = m_FU.m_listFileNames.size();
        if( nFiles < 1 )
            return;

        VitGridItem  obItem =  m_GridAdapt.getItem(i_niPos); // get VitGridItem from adapter
        m_sItemID  = obItem.m_sID; // get ID from Item
        // An item with an empty ID is not opened.
        if( "".equals(m_sItemID) )
            return;

        Intent     intentItem = new Intent(this, MainItem.class);
        // MainItem receives the item ID under the shared image-ID extra key.
        intentItem.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sItemID); // transfer ID as MSG
        intentItem.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentItem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentItem.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intentItem);
    }
    //=================================
    public void onClickSelectOrView(View i_VW)
    {
        m_bSelectMode = !m_bSelectMode;
        if( m_bSelectMode ) {
            m_TextViewSelect.setText("Select"); // mode of selection
            m_BtnDelete.setVisibility(View.VISIBLE);
        }
        else {
            m_TextViewSelect.setText("View");   // mode of view only
            m_BtnDelete.setVisibility(View.INVISIBLE);
        }
        // The adapter decides from this flag whether taps mark selections.
        m_GridAdapt.m_bUseSelection = m_bSelectMode; // set in adapter
    }
    //==================================
    public void onClickDeleteSelectedItems(View i_VW)
    {
        // Delete is ignored in view mode, where nothing can be selected.
        if( !m_bSelectMode )
            return;

        dlgCleanGallery(false); // delete selected items
    }
    //==================================
    public void deleteSelectedItems() // delete selected items and files
    {
        // After the adapter deletes the selected items, the file list is read again so the grid is
        // rebuilt from what remains on disk.
        m_GridAdapt.deleteAllSelectedItems(); // remove items and images
        m_niGridPos = 0;
        m_FU.readListIconImages(true); // read ID files to List

        setAdapterOnGrid(); // reset Adapter
        // setAdapterOnGrid returns before installing the listener when the grid is empty; this
        // call installs it in that case too.
        setGridListener();
    }

    //==================================
    public void dlgCleanGallery(boolean i_bALL)
    {
        AlertDialog.Builder    m_Dialog = new AlertDialog.Builder(this);
        // Configure the dialog box
        DialogInterface.OnClickListener m_dlgInter = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // The NO button only closes the dialog, so nothing is deleted.
                dialog.cancel();
            }
        };
        // setup dialog
        m_Dialog.setTitle("Clean Gallery");
        if( i_bALL )
            m_Dialog.setMessage("Delete ALL Images in the Gallery.\n Settings files will be stored");
        else
            m_Dialog.setMessage("Delete Selected Images in the Gallery");

        // Not cancelable, so Back or a tap outside cannot dismiss it; the user must choose YES or
        // NO.
        m_Dialog.setCancelable(false);  // dont cancel
        // Select Yes-No
        m_Dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Log.e(m_sLog, "330: Remoce Images in Gallery");
                // The flag given to dlgCleanGallery picks between removing every image and
                // deleting only the selected items.
                if( i_bALL )
                    removeImagesFromGallery();
                else
                    deleteSelectedItems(); // delete individual items
            }
        });
        m_Dialog.setNegativeButton("NO", m_dlgInter);
        AlertDialog  dlgUser =  m_Dialog.create();
        if(dlgUser == null)
            return;
        //------------ Show dialog
        dlgUser.show();                         // show user dialog
    }
    //=================================
    public void onClickCleanALL(View i_VW)
    {
        dlgCleanGallery(true);
    }
    //=================================
    public void removeImagesFromGallery()
    {
        // Replaces m_FU.m_listFileNames with every .jpg in the data directory and deletes those
        // files; files with other extensions, such as settings, stay in place.
        m_FU.readListFilesByExt(".jpg");                 // images  files list
        m_FU.deleteAllFilesByList(m_sDataDir, m_FU.m_listFileNames); // delete Image
        // The grid is emptied directly here, without reading the file list again.
        m_GridAdapt.clearAdapter();                     // clear Adapter

        m_AU.showToast("All Images removed in the Gallery", true);
    }
    //================================================
    public void onClickShareImages(View i_VW)
    {
        ArrayList<String>   asImageNames = m_GridAdapt.getSelectedFileNames();
        // A null list means no selection is available, and the share stops here.
        if( asImageNames == null ) {
            m_AU.showToast("No Selected Images", true);
            return;
        }

        int nf, nImages = asImageNames.size();
        ArrayList<Uri>     arImageUri = new ArrayList<>(10);
        for( nf = 0; nf < nImages; nf++)
        {
            String sImage = asImageNames.get(nf);  // image file name
            // Each selected name is resolved to a file inside the data directory before it is
            // converted.
            String sPathNi = m_sDataDir + "/" + sImage;
            File imageFile = new File(sPathNi); // file of image
            // FileProvider builds a content URI from this authority; the authority must match a
            // provider declared for the app, and the file must lie in one of its configured paths.
            Uri fileUri = FileProvider.getUriForFile(this, "com.example.artium.provider", imageFile);
            arImageUri.add(fileUri);
        }
        int  nFiles = arImageUri.size();
        // The count is shown before the empty check, so a zero count is also reported.
        m_AU.showToast("Share Image Files N=" + nFiles, true);
        if( nFiles < 1 )
            return;

        // ACTION_SEND_MULTIPLE with an EXTRA_STREAM list of URIs and a JPEG type lets a share
        // target receive all selected images together; the chooser lets the user pick that target.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arImageUri);
        shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent,"Share"));
    }

} // End of class
