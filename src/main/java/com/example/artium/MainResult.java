/*
 * Shows the images of one item, whose ID arrives as an intent extra, as a thumbnail grid above a
 * large zoomable view. onCreate builds the file, parameter, bitmap and adapter helpers and calls
 * setOrderForItemFiles, which rebuilds m_FU's shared file-name list in display order. onStart
 * attaches the adapter and hands that list to the loader thread. Tapping a cell stores its index,
 * file name and full path in fields that the share, edit, results, gems and grid actions read, and
 * those actions return early while the name is empty. Popup menu handlers delete the tapped image
 * or every file of the item.
 */
package com.example.artium;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.VitBmpUtils;
import com.example.ogivitlib2.VitGridAdapter;
import com.example.ogivitlib2.VitGridItem;
import com.otaliastudios.zoom.ZoomLayout;

import java.io.File;

public class MainResult extends AppCompatActivity
{
  String          m_sLog    = "VitLog-Result";

  OgiAppUtils           m_AU          = null;
  OgiFileUtils2         m_FU          = null;
  VitGridAdapter        m_GridAdapt   = null;
  OgiStoreParams        m_Params      = null;
  /**
   * Given the adapter, data directory and this activity in onCreate, but only started in onStart
   * with the ordered file list.
   */
  VitThrLoadResult      m_LoadResult    = null;
  VitBmpUtils           m_BmpUtils    = null;

  TextView              m_TextDate    = null; 
  ImageView             m_ImageItem   = null;
  ZoomLayout            m_ZoomLayout  = null;
  GridView              m_GridItem    = null;
  ImageButton           m_BtnSetGrid  = null;
  Button                m_BtnViewRes  = null;

  String 			        m_sAppName    = "";
  String 			        m_sItemID     = "";
  String            m_sDataDir    = "";
  /**
   * File name and full path of the image last shown in the large view; both stay empty until a
   * grid cell is tapped and are cleared again by the delete actions.
   */
  String            m_sImageName  = "";
  String            m_sImageShare = "";
  
  /**
   * Index of the last tapped cell, set by the grid click listener; only deleteItemImage uses it to
   * pick a file, while the edit and results paths go by m_sImageName.
   */
  int               m_niGridPos   = 0;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  { 
	super.onCreate(savedInstanceState); 
	// requestWindowFeature must be called before setContentView adds content, so these window
	// settings come first.
	requestWindowFeature(Window.FEATURE_NO_TITLE); // hide the title bar
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    // full screen display
						 WindowManager.LayoutParams.FLAG_FULLSCREEN);
	setContentView(R.layout.activity_main_result); 
	ActionBar actBar = getSupportActionBar();			// hide the action bar
	actBar.hide();
    m_sAppName  = getResources().getString(R.string.app_name);
	
	m_TextDate   = findViewById(R.id.textItemDate);
	m_ImageItem  = findViewById(R.id.imageView);
	m_GridItem    = findViewById(R.id.gridItem);
	m_ZoomLayout = findViewById(R.id.picture_container);

	m_BtnSetGrid = findViewById(R.id.btnSetGridDB);
	m_BtnViewRes = findViewById(R.id.btnViewResultDB);

	Intent intentItem = getIntent();													
	m_sItemID = intentItem.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);		// get the Item ID
	// A missing extra becomes an empty string so the isEmpty checks below and in
	// setOrderForItemFiles need no null test; an empty ID skips reading and ordering files.
	if (m_sItemID == null)  
	    m_sItemID = "";
	
	m_AU = new OgiAppUtils(this);													// create the classes
    m_AU.requestPermissions();
    m_AU.getDisplaySize();
    
    m_FU = new OgiFileUtils2(this);
	m_FU.getOrCreateDataDir(); 														// create or find directory
	m_sDataDir = m_FU.getDataDir(); 												// & get the directory as string
	if (!m_sItemID.isEmpty())  															// if an Item ID was passed
	    m_FU.readListSerialFilesByID(m_sItemID);
	
	m_Params = new OgiStoreParams(this);
    m_Params.getOrCreateDataDir();
    // Parameters are loaded here so the rotation angle below and the orientation, zoom limits and
    // gems buttons set in onStart use stored values.
    m_Params.loadUserParams(); 
    setOrderForItemFiles(); 														      // for the current Item ID

	m_BmpUtils = new VitBmpUtils(this); 
	
	m_GridAdapt = new VitGridAdapter(this); 										// create adapter & set size
	m_GridAdapt.setDisplaySize(OgiAppUtils.m_nWinW, OgiAppUtils.m_nWinH);			// display & bitmap size
	m_GridAdapt.setBitmapParams(800, 2);
	m_GridAdapt.m_nLabelType = VitGridAdapter.GA_ITEM_LABEL;
	m_GridAdapt.m_nPadding = 25;
	// The angle is a static field of VitGridItem, so it applies to every grid item, not only to
	// this adapter's.
	VitGridItem.m_rRotGrad = m_Params.getImageAngleGrad(); 
	
	m_LoadResult = new VitThrLoadResult(this); 
	m_LoadResult.setGallery(this); 													// pass this activity to the loader thread
	// The loader is only configured here; loading starts in onStart once the grid has the adapter.
	m_LoadResult.setAdapter(m_GridAdapt, m_sDataDir);									// sets adapter & data directory
  }  

  @Override
  public void onStart()
  {
    super.onStart();
    // Orientation is chosen on every start, so a change made in settings takes effect when this
    // screen returns.
    if (m_Params.isReversePortraitSceen() == true)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);  // Reverse Portrait  
    else
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		      // portrait
    m_GridItem.setAdapter(m_GridAdapt);

    // onStart runs on each return to the screen, so the load starts again with the current list,
    // whose order (filtered, HPHT, UV, source) comes from setOrderForItemFiles.
    m_LoadResult.startUploadData(m_FU.m_listFileNames);

    m_ZoomLayout.setMinZoom(m_Params.m_rBmpZoomMin, 0);        // set zoom limits
    m_ZoomLayout.setMaxZoom(m_Params.m_rBmpZoomMax, 0);

    // INVISIBLE rather than GONE keeps the buttons' layout space, so the rest of the screen does
    // not shift when the gems options are toggled.
    if (m_Params.isEnabledGemsDB() == false)       // if gems options disabled
    {
      m_BtnViewRes.setVisibility(View.INVISIBLE);
      m_BtnSetGrid.setVisibility(View.INVISIBLE);

    }                                               // if gems options enabled
    else
    {
      m_BtnViewRes.setVisibility(View.VISIBLE);
      m_BtnSetGrid.setVisibility(View.VISIBLE);
    }
  }
  
  public void onClickItemToGal(View i_VW) 
  { 
    Intent obIntentGal = new Intent(this, MainGallery.class);  			
    // CLEAR_TOP reuses an existing gallery instance by finishing the activities above it, and
    // EXCLUDE_FROM_RECENTS keeps a newly started task out of the recents list.
    obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    obIntentGal.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    startActivity(obIntentGal); 														// start Gallery 
  }
  
  public void onClickItemToMain(View i_VW) 
  { 
    // Unlike the gallery and settings paths, no EXCLUDE_FROM_RECENTS flag is added for the main
    // screen.
    Intent obIntentMain = new Intent(this, MainActivity.class);  			
    obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(obIntentMain); 														// start Main 
  }
  
  public void onClickItemToSet(View i_VW) 
  { 
    Intent obIntentSet = new Intent(this, MainSettings.class);  			
    obIntentSet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    obIntentSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    obIntentSet.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    startActivity(obIntentSet); 														// start Settings 
  }
  
  public void setViewFromGrid(int i_niPos)
  {
	  Object obPos = m_GridItem.getItemAtPosition(i_niPos); 					// get object at selection position 
	  // A null item leaves the large view and the stored name and path unchanged.
	  if (obPos == null) return;
	  VitGridItem obImage = (VitGridItem)obPos;									// cast it as grid item
	  
	  String sItemFile = obImage.m_sFileName;
	  
	  Bitmap obBmpRot = obImage.getBitmapRotated();
	  m_ImageItem.setImageBitmap(obBmpRot);

    m_sImageName   = sItemFile;
    // For data directory /d and file a.jpg the share path becomes /d/a.jpg, the form
    // onClickShareFile hands to FileProvider.
    m_sImageShare  = m_sDataDir+"/"+sItemFile;
  }
  
  public void setGridListener() 
  { 
	  m_GridItem.setOnItemClickListener(new AdapterView.OnItemClickListener()
	  { 
		  @Override
		  public void onItemClick(AdapterView<?> i_Adap, View i_VW, int i_niPos, long i_mID)
		  { 
			  // Zoom is reset first so the newly tapped image does not open at the previous
			  // image's zoom.
			  restoreImageFrame();										// return zoomed view frame
			  m_niGridPos = i_niPos;
	      m_GridAdapt.selectItem(i_niPos);
	      // Setting the same adapter again makes the grid rebuild its cells so the new selection
	      // shows.
	      m_GridItem.setAdapter(m_GridAdapt);
	      setViewFromGrid(i_niPos); 			
		  } 
	  }); 
  }
  
  public void setAdapterOnGrid()
  {
	  // Selection goes back to the first cell and the date label shows that item's date, but the
	  // large view stays unfilled until a cell is tapped.
	  m_GridAdapt.m_niSelected = 0; 					// reset adapter first item
	  m_GridItem.setAdapter(m_GridAdapt); 			  // set adapter on grid
	  VitGridItem obItem = m_GridAdapt.getItem(0); 
	  if (obItem != null) 
	  {
        String sItemDate = obItem.m_sDate;
        m_TextDate.setText(sItemDate);
	  }
	  // setOnItemClickListener replaces any earlier listener, so repeated calls leave a single
	  // listener.
	  setGridListener();
  }
  
  public void updateGrid()
  {
	// Unlike setAdapterOnGrid, this keeps the current selection and date label.
	m_GridItem.setAdapter(m_GridAdapt); 
	setGridListener();
  }
  
  public void setOrderForItemFiles()
  {
    // With no item ID the file list is left as it is.
    if ((m_sItemID == null) || m_sItemID.isEmpty()) 
        return;
    
    String sSerial = m_FU.getSerialPrefix(); 						
    String sSnap   = m_FU.getSnapPrefix(); 						
    String sSour   = m_FU.getSerialSuffix(OgiFileUtils2.ITEM_SOURCE); 	
    String sSnapSuff   = m_FU.getSerialSuffix(OgiFileUtils2.ITEM_SNAP);
    String sUV     = m_FU.getSerialSuffix(OgiFileUtils2.ITEM_UV);  	
    String sHPHT   = m_FU.getSerialSuffix(OgiFileUtils2.ITEM_HPHT); 	
    String sFilter = m_FU.getSerialSuffix(OgiFileUtils2.ITEM_FILTERED);
	    
    // Each of the four kinds is looked up first under the serial prefix and, if that file is
    // missing, under the snap prefix; only the source kind also swaps its suffix for the snap
    // suffix on the fallback.
    String sFileSour = m_FU.getSerialFileName(sSerial, m_sItemID, sSour);
    File obSour = m_FU.getFileIfExist(sFileSour);
    if (obSour == null)
    {
      sFileSour = m_FU.getSerialFileName(sSnap, m_sItemID, sSnapSuff);
      obSour = m_FU.getFileIfExist(sFileSour);
    }
    
    String sFileUV = m_FU.getSerialFileName(sSerial, m_sItemID, sUV);
    File obUV = m_FU.getFileIfExist(sFileUV);
    if (obUV == null)
    {
      sFileUV = m_FU.getSerialFileName(sSnap, m_sItemID, sUV);
      obUV = m_FU.getFileIfExist(sFileUV);
    }
    
    String sFileHPHT = m_FU.getSerialFileName(sSerial, m_sItemID, sHPHT);
    File obHPHT = m_FU.getFileIfExist(sFileHPHT);
    if (obHPHT == null)
    {
      sFileHPHT = m_FU.getSerialFileName(sSnap, m_sItemID, sHPHT);
      obHPHT = m_FU.getFileIfExist(sFileHPHT);
    }

    String sFileFilter = m_FU.getSerialFileName(sSerial, m_sItemID, sFilter);
    File obFilter = m_FU.getFileIfExist(sFileFilter);
    if (obFilter == null)
    {
      sFileFilter = m_FU.getSerialFileName(sSnap, m_sItemID, sFilter);
      obFilter = m_FU.getFileIfExist(sFileFilter);
    } 
    
    // Only kinds whose file was found are added, in the order filtered, HPHT, UV, source; for
    // example, with only a source and a UV file the list becomes [UV, source].
    m_FU.m_listFileNames.clear(); 								// finally, here is the order for the grid
    if (obFilter != null) m_FU.m_listFileNames.add(sFileFilter);
    if (obHPHT   != null) m_FU.m_listFileNames.add(sFileHPHT);
    if (obUV     != null) m_FU.m_listFileNames.add(sFileUV);
    if (obSour   != null) m_FU.m_listFileNames.add(sFileSour);

    m_AU.waitPauseMsec(100);      							   // short delay
    // An empty list only produces a toast; the list stays empty for the loader.
    if (m_FU.m_listFileNames.size() < 1)
      m_AU.showToast("No Images for this Item.", true);
  }
  
  public void onClickShareFile(View i_V) 
  { 
    // Nothing is shared before a grid cell has been tapped.
    if (m_sImageShare == "")   
      return;

    // The authority must match a provider declared in the app manifest and the file must lie in a
    // path that provider exposes, otherwise getUriForFile throws IllegalArgumentException.
    Uri imageUri = FileProvider.getUriForFile(this, "com.example.artium.provider", new File(m_sImageShare));
    Intent share = new Intent(Intent.ACTION_SEND);
    // The MIME type is fixed as JPEG for every shared file.
    share.setType("image/jpeg");
    share.putExtra(Intent.EXTRA_STREAM, imageUri);
    startActivity(Intent.createChooser(share, "Share"));
  }

  public void showPopupMenuItem(View i_V)
  {
    // The handlers below take a MenuItem, the signature that android:onClick on a menu item
    // requires.
    PopupMenu popup = new PopupMenu(this, i_V);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.menu_results_popup, popup.getMenu());
    popup.show();
  }
  
  /**
   * Deletes only the image at m_niGridPos. That value stays 0 until the grid has been tapped.
   * The large view and the image name and share path, which show that image, are cleared.
   */
  public void deleteItemImage(MenuItem i_Item) 
  { 
    m_GridAdapt.deleteImageFile(m_niGridPos);
    m_ImageItem.setImageDrawable(null);
    m_sImageName = "";  m_sImageShare = "";
  }

  /**
   * Asks for confirmation before deleteEntireItem; setCancelable(false) means back or an outside
   * tap cannot dismiss it, only YES or NO.
   */
  public void dlgRemoveItem(MenuItem i_Item)       // from popup menu item
  {
    AlertDialog.Builder          m_Dialog   = new AlertDialog.Builder(this);
    DialogInterface.OnClickListener m_dlgInter = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.cancel();
      }
    };

    m_Dialog.setTitle("Remove Item");
    m_Dialog.setMessage("Delete ALL images in this Item");
    m_Dialog.setCancelable(false);
    m_Dialog.setPositiveButton(android.R.string.yes,
        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            Log.e(m_sLog, "372: Remove Images Finally in Gallery");
            // deleteEntireItem runs before the names are cleared because it uses m_sImageName to
            // find the parameter file to delete.
            deleteEntireItem();
            m_sImageName = "";  m_sImageShare = "";   // the shown image is gone too
            // The list is rebuilt from the files that remain; with none left it shows the
            // no-images toast.
            setOrderForItemFiles();      // read in the displayed Items
          }
        });

    m_Dialog.setNegativeButton("NO", m_dlgInter);
    AlertDialog dlgUser = m_Dialog.create();   // create alert dialog
    if (dlgUser == null)  return;
    dlgUser.show();                             // and show it
    // if YES then deleteEntireItem()
  }
  
  public void deleteEntireItem()
  {
    // The adapter's files go first; the list re-read from disk then catches any other file of this
    // item, each deleted by data directory plus name.
    m_GridAdapt.deleteAllImageFiles();
    
    m_FU.readListSerialFilesByID(m_sItemID); 		// read all images for the Item ID
    int nImages = m_FU.m_listFileNames.size();

    if (nImages > 0)
    {
      for(int nf=0; nf<nImages; nf++)
      {
        String sFileName = m_FU.m_listFileNames.get(nf); 
        String sFilePath = m_sDataDir+"/"+sFileName;
        m_FU.deleteFile(sFilePath); 
      }
    }
    m_FU.m_listFileNames.clear();
    
    // Alpha 0 hides the large image instead of removing its bitmap.
    m_ImageItem.setImageAlpha(0); 
    m_ImageItem.invalidate();

    // The parameter file name is derived from the shown image's name; an empty result means there
    // is nothing further to delete.
    String sFileData = m_FU.getFileParamsName(m_sImageName);
    if (sFileData == "") return;
    String sDataPath = m_sDataDir+"/"+sFileData;
    File obFile = new File(sDataPath);
    // Deleted only if it exists as a regular file.
    if (obFile.isFile())  obFile.delete();
  }
  
  /**
   * Does nothing; picking it only closes the popup.
   */
  public void cancelDeletion(MenuItem i_Item) 
  { 
	  
  }

  public void editGemItem(MenuItem i_Item)
  {
    sendImageNameToEdit(m_niGridPos);
  }

  /**
   * i_niPos is not read; the edit screen receives the name of the image last shown, under the same
   * extra key that carries the item ID into this screen.
   */
  public void sendImageNameToEdit(int i_niPos)
  {
    if (m_sImageName == "")   return;

    Intent intentEd = new Intent(this, MainEditResult.class);   // launch edit activity
    intentEd.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
    intentEd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intentEd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intentEd.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    startActivity(intentEd);
  }


  public void viewItemResults(MenuItem i_Item)
  {
    sendImageNameToViewResults(m_niGridPos);
  }

  /**
   * As with sendImageNameToEdit, the position is not read and nothing starts while no image is
   * shown.
   */
  public void sendImageNameToViewResults(int i_niPos)
  {
    if (m_sImageName == "")   return;

    Intent intentRes = new Intent(this, MainViewResults.class);   // launch results view
    intentRes.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
    intentRes.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intentRes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intentRes.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    startActivity(intentRes);
  }

  protected void restoreImageFrame()
  {
    // Returns to 1x without animation, so the reset is complete before the next image is set.
    m_ZoomLayout.zoomTo(1.0f, false);
  }

  /**
   * Reachable only when onStart made the gems buttons visible; does nothing until an image has
   * been tapped.
   */
  public void onClickViewResultDB(View i_VW)        // start View Gems DB activity
  {
    if (m_sImageName == "")   return;

    Intent intentVG = new Intent(this, MainViewGems.class);
    intentVG.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
    intentVG.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intentVG.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intentVG.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    startActivity(intentVG);
  }

  public void onClickSetGridDB(View i_VW)           // start Grid activity
  {
    if ((m_sImageName == null) || (m_sImageName == ""))
        return;

    Intent obIntentGrid = new Intent(this, MainGrid.class);
    obIntentGrid.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
    obIntentGrid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    obIntentGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    obIntentGrid.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    startActivity(obIntentGrid);
  }

}
