/*
 * Shows one stored image under a drawable overlay and lets the user calibrate a rectangular region
 * of interest (ROI), show the calibration grid, count gems, toggle a filtered view, pinch-zoom,
 * pan and share a screenshot. onCreate builds the helpers and passes the same grid parameters
 * object to both the gem calculator and the overlay drawable, then loads the image named by the
 * intent or stored as the last one. A touch down records a marker on the overlay, and the corner
 * buttons later read it back into the ROI. Each toggle button flips a flag, copies it into the
 * overlay and calls invalidateSelf so the overlay redraws.
 */
package com.example.artium;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiCalcGems2;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiGridParams;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.VitBmpUtils;
import com.example.ogivitlib2.VitPaintResults;

import java.io.File;
import java.io.FileOutputStream;

//===============================================================
public class MainGrid extends AppCompatActivity {

	String m_sLog = "VitLog-SetGrid";
	//=====================================================
	OgiAppUtils m_AU = null;
	OgiFileUtils2 m_FU = null;
	OgiGridParams m_GridParams = null;
	OgiCalcGems2 m_CalcGems = null;

	VitPaintResults m_VitPaint = null;
	VitBmpUtils m_BMU = null;
	OgiStoreParams m_Params = null;

	TextView m_TextResult = null;
	ImageView m_ImageGrid = null;
	ImageButton m_btnMoveLT, m_btnMoveRB;
	ImageButton m_btnGridEmpty, m_btnGridGems;
	Button m_BtnGemFilter;
	
	String m_sAppName = "APP";
	String m_sDataDir = "";
	String m_sImageName = "";
	String m_sImageShare = "";
	int m_nTX = -1;
	int m_nTY = -1;
	int m_nTXP = -1;
	int m_nTYP = -1;

	/**
	 * Pinch zoom is kept between 1.0 and 4.0. m_nXM and m_nYM hold the last finger position and
	 * serve as the anchor that each move's pan delta is measured from.
	 */
	ScaleGestureDetector m_ScaleGestureDetector = null;
	float m_rScaleFactor = 1.0f;
	int m_nXM = 0;
	int m_nYM = 0;
	
	/**
	 * Counts hint toasts. The first press of each corner button only shows a hint, and later
	 * presses read the marker into the ROI.
	 */
	int m_nReminderL = 0;
	int m_nReminderR = 0;
	
	boolean m_bGridLT = false;
	boolean m_bGridRB = false;
	boolean m_bGridCalibr = false;
	boolean m_bGridGems = false;
	/**
	 * Set by either corner button. onClickSaveGrid recomputes the ROI parameters from the image
	 * only while this is true.
	 */
	boolean m_bRoiChanged = false;
	boolean m_bGemFilter = false;
	boolean m_bMaxRGB = false;
	
	//=====================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_grid);
		//=====================================================
		m_sAppName = getResources().getString(R.string.app_name);
		setTitle (R.string.gems_counter);
	
		m_TextResult = findViewById(R.id.textResults);
		m_ImageGrid = findViewById(R.id.imageSetGrid);
		m_btnMoveLT = findViewById(R.id.btnMoveLT);
		m_btnMoveRB = findViewById(R.id.btnMoveRB);
		m_btnGridEmpty = findViewById(R.id.btnEmptyGrid);
		m_btnGridGems = findViewById(R.id.btnGemsGrid);
		m_BtnGemFilter = findViewById(R.id.btnGemFilter);

		//=====================================================
		m_AU = new OgiAppUtils(this);
		m_AU.getDisplaySize();

		// The data directory must be known before OgiGridParams and the overlay are built, because
		// both receive m_sDataDir.
		m_FU = new OgiFileUtils2(this);
		m_FU.getOrCreateDataDir();
		m_sDataDir = m_FU.getDataDir();
		
		m_Params = new OgiStoreParams(this);
		m_Params.getOrCreateDataDir();
		m_Params.loadUserParams();
		
		m_GridParams = new OgiGridParams(this,  m_sDataDir);
		m_GridParams.loadGridParams();
		
		m_BMU = new VitBmpUtils(this);
		
		m_CalcGems = new OgiCalcGems2(this);
		// The calculator and the overlay get the same m_GridParams instance, so detectGemTypes
		// later reads parameters the calculator has filled in.
		m_CalcGems.setGridParams(m_GridParams);

		m_VitPaint = new VitPaintResults(this);
		m_VitPaint.setGridAndDataDir(m_GridParams, m_sDataDir);
		
		// The overlay is the view's background drawable, so invalidateSelf on it is what redraws
		// the screen after every toggle.
		m_ImageGrid.setBackground(m_VitPaint);
		m_VitPaint.setParentView(m_ImageGrid);
		// Starts hidden to match m_bGridCalibr being false.
		m_VitPaint.m_bShowGrid = false;
		
		//=====================================================
		m_ScaleGestureDetector = new ScaleGestureDetector(this, new ScaleListenerCanvas());
		m_ImageGrid.setOnTouchListener(m_HandleTouch);
				
		// Runs last because loading needs m_Params, m_VitPaint and m_TextResult to exist already.
		getAndLoadImage();
		
	}//onCreate
	
	//=====================================================
	public void getAndLoadImage() {

		Intent obIntentGet = getIntent();// getIntent() is a method from the started activity
		m_sImageName= obIntentGet.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);
		// A missing or empty extra falls back to the stored last image. If that is empty too,
		// nothing is loaded and the result text keeps its layout value.
		if (m_sImageName == null || m_sImageName.isEmpty()) {
			m_sImageName = m_Params.m_sLastImage;
			Log.d(m_sLog, "122: LastImage=" + m_Params.m_sLastImage);
		}
		Log.d(m_sLog, "125: Get LastImage=" + m_sImageName);
		
		if (m_sImageName == null || m_sImageName.isEmpty()) return;

		m_TextResult.setText("Image " + m_sImageName);
		m_VitPaint.loadBmp(m_sImageName);
		// Stored so that a later start without the extra reopens the same image.
		m_Params.m_sLastImage = m_sImageName;
		m_Params.updateUserParams();
		
	}//getAndLoadImage
	
	//=================================================================
	public void onStart( ) {

		super.onStart();
		// Chosen on every start from the user setting, so a changed setting applies on the next
		// return to this screen.
		if (m_Params.isReversePortraitSceen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}//onStart
	
	//=================================================================
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}//onDestroy

	//=====================================================
	public void onClickGridToMain(View i_VW) {
		
		Intent obIntentMain = new Intent(this, MainActivity.class);
		obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentMain);
		
	}//onClickGridToMain

	//=====================================================
	public void onClickGridToGal(View i_VW) {

		Intent obIntentGal = new Intent(this, MainGallery.class);
		obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		obIntentGal.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(obIntentGal);
		
	}//onClickGridToGal

	//===============================================================
	public void onClickGridToSet(View i_VW) {

		Intent obIntentSet = new Intent(this, MainSetGem.class);
		// The image name is attached only when one is loaded, and otherwise the target gets no
		// image extra.
		if (m_sImageName != null && !m_sImageName.isEmpty()) {
			obIntentSet.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
		}
		obIntentSet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		obIntentSet.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(obIntentSet);
		
	}//onClickGridToSet

	//===============================================================
	public void onClickGridToEdit(View i_VW) {

		Intent obIntentEdit = new Intent(this, MainGemDB.class);
		if (m_sImageName != null && !m_sImageName.isEmpty()) {
			obIntentEdit.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
		}
		obIntentEdit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		obIntentEdit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(obIntentEdit);
		
	}//onClickGridToEdit

	//===============================================================
	public void onClickLeftTop(View i_VW) {

		// The flag flips on every press, including the hint-only first press. For example, the
		// first press moves m_nReminderL from 0 to 1 and returns, and the second press stores the
		// marker as the left-top corner.
		m_bGridLT = !m_bGridLT;
		if (m_nReminderL < 1) {
			m_AU.showToast("Click Left-Top Point on Image and then this Button", true);
			m_nReminderL ++;
			return;
		}//if
		
		int[] anPos = null;
		// Reads the marker last placed by a touch down (setMarkerPos in the touch listener), as x
		// at index 0 and y at index 1.
		anPos = m_VitPaint.getMarkerPosForROI();
		m_VitPaint.m_Grid.m_nRoiLeft = anPos[0];
		m_VitPaint.m_Grid.m_nRoiTop = anPos[1];
		m_bRoiChanged = true;
		
		m_VitPaint.invalidateSelf();

	}//onClickLeftTop
	
	//===============================================================
	public void onClickRightBottom(View i_VW) {
		
		m_bGridRB = !m_bGridRB;
		if (m_nReminderR < 1) {
			m_AU.showToast("Click Right-Bottom Point on Image and then this Button", true);
			m_nReminderR ++;
			return;
		}//if
		
		int[] anPos = null;
		anPos = m_VitPaint.getMarkerPosForROI();
		m_VitPaint.m_Grid.m_nRoiRight = anPos[0];
		m_VitPaint.m_Grid.m_nRoiBottom = anPos[1];
		m_bRoiChanged = true;
		
		m_VitPaint.invalidateSelf();

	}//onClickRightBottom

	//===============================================================
	public void onClickGridEmpty(View i_VW) {

		m_bGridCalibr = !m_bGridCalibr;
		m_VitPaint.m_bShowGrid = m_bGridCalibr;
		// Turning the grid off only swaps the icon and redraws. Turning it on also builds the grid
		// table.
		if ( !m_bGridCalibr ) {
			m_btnGridEmpty.setImageResource(R.drawable.btn_grid_off);			
		}else {
			m_btnGridEmpty.setImageResource(R.drawable.btn_grid_on);		
			showEmptyGrid();	
		}//if
				
		m_VitPaint.invalidateSelf();
		
	}//onClickGridEmpty

	//===============================================================
	public void onClickGemsGrid(View i_VW) {

		m_bGridGems = !m_bGridGems;
		m_VitPaint.m_bShowGemCells = m_bGridGems;
		if ( !m_bGridGems ) {
			m_btnGridGems.setImageResource(R.drawable.btn_gemsgrid_off);
		}else {
			m_btnGridGems.setImageResource(R.drawable.btn_gemsgrid_on);
			calcNumGems();
		}//if
				
		m_VitPaint.invalidateSelf();
		
	}//onClickGemsGrid

	//===============================================================
	public void showEmptyGrid() {
		
		m_VitPaint.m_bShowGrid = m_bGridCalibr;

		// With no cells yet, the ROI parameters are computed from the image, saved and reloaded so
		// that calcGridTable has data. The table itself is rebuilt on every call.
		if ( m_VitPaint.m_Grid.m_ListGridCells.size() < 1 ) {
			
			m_CalcGems.loadGridImage(m_sImageName);
			m_CalcGems.calcRoiParams();
			m_CalcGems.saveRoiParams();
			m_VitPaint.m_Grid.loadGridParams();
		}//if
		
		m_VitPaint.m_Grid.calcGridTable();
		m_VitPaint.invalidateSelf();
		
	}//showEmptyGrid

	//===============================================================
	public void onClickSaveGrid(View i_VW) {

		m_AU.showToast("Save Calibration Gems Grid", true);
		// Recomputes the ROI only after a corner was moved. The grid parameters are saved and the
		// table rebuilt either way.
		if ( m_bRoiChanged ) {
			m_CalcGems.loadGridImage(m_sImageName);
			m_CalcGems.calcRoiParams();
			m_CalcGems.saveRoiParams();
			m_VitPaint.m_Grid.loadGridParams();
		}//if
		
		m_VitPaint.m_Grid.saveGridParams();
		m_VitPaint.m_Grid.calcGridTable();
		
	}//onClickSaveGrid

	//===============================================================
	public void calcNumGems() {

		if(m_sImageName == null || m_sImageName.isEmpty()) return;
		
		//=====================================================
		int nGems = 0;		
		// Called from onClickGemsGrid only after the flag was set true. When the flag is on, the
		// gem parameters are computed for the image first, and detectGemTypes returns the count
		// shown in the text.
		if ( !m_bGridGems ) {
			m_VitPaint.invalidateSelf();
		}else {
			m_CalcGems.calcGemParamsOnImage(m_sImageName);
			nGems = m_GridParams.detectGemTypes();
			m_VitPaint.invalidateSelf();
			m_TextResult.setText("Detected " + nGems + " Gems");
		}//if
		
	}//calcNumGems
	
	//=====================================================
	public void takeScreenshot() {
		m_sImageShare = "";
        try {
        	//=====================================================
			View obContentView = getWindow().getDecorView().getRootView();
			// Captures the whole window, including buttons. The cache bitmap is copied with
			// createBitmap before the cache is disabled, because disabling releases the cached
			// bitmap.
			obContentView.setDrawingCacheEnabled(true);
			Bitmap obBmp = Bitmap.createBitmap(obContentView.getDrawingCache());
			obContentView.setDrawingCacheEnabled(false);
			
			// Both paths name one fixed file, so each share overwrites the previous report. The
			// JPEG written at quality 100 is then reloaded into m_BMU and saved again through it.
			String sImgPath = m_sDataDir + "/OgiGemsReport_Test" + ".jpg";
			String sSavePath = m_sDataDir + "/OgiGemsReport_Test" + ".jpg";			

			File imageFile = new File(sImgPath);

			try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
				int quality = 100;
				obBmp.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
				outputStream.flush();
			}

			m_AU.waitPauseMsec(100);
			
			m_BMU.loadImageToBMP(sImgPath); // Updated m_BMP
			m_BMU.saveImage(sSavePath);
			// Set only on success; takeScreenshot empties it first, so a failure shares nothing.
			m_sImageShare = sSavePath;

			}catch (Throwable ex) {
			// Any failure, including an out-of-memory error, lands here because Throwable is
			// caught. m_sImageShare then stays empty.
			Log.e(m_sLog, "322: Cannot take Screenshot, EX=" + ex.getMessage());
			ex.printStackTrace();
			}//try
        
	}//takeScreenshot

	//=====================================================
	public void onClickShareGemsGrid(View i_VW) {
		
		m_AU.showToast("Share Gems Grid", true);
		takeScreenshot();
		// The screenshot has already been saved synchronously, and this is only an extra short
		// pause.
		m_AU.waitPauseMsec(100);
		
		// Nothing is shared when the screenshot failed.
		if (m_sImageShare.isEmpty()) return;
		
		//=====================================================
		Uri imageUri = FileProvider.getUriForFile(
                this,
                "com.example.artium.provider",
                new File(m_sImageShare));
		
		// Sends the JPEG through the system chooser, which lets the user pick the receiving app.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, imageUri);
		startActivity(Intent.createChooser(share, "Share"));
		
	}//onClickShareGemsGrid
	
	//===========================================================
	public void snapCanvas() {

		// Captures only the image view with its overlay, unlike takeScreenshot, which captures the
		// whole window. The cache can be null, for example for a view that has not been laid out,
		// and then nothing is saved.
		m_ImageGrid.buildDrawingCache();
		Bitmap obBmp = m_ImageGrid.getDrawingCache();

		if ( obBmp == null ) {
			Log.e(m_sLog, "440: Cannot get Bitmap from Drawing Cashe/View");
			return;
		}//if
		
		//=====================================================
		String sImgGridName = m_FU.getSerialNameWithNewSuffix(m_sImageName, "Grid");
		String sSaveBmpPath = m_sDataDir + "/" + sImgGridName;
		
		VitBmpUtils.saveBitmap(obBmp, sSaveBmpPath);
		this.m_BMU.loadImageToBMP(sSaveBmpPath);
		Bitmap rotBmp = this.m_BMU.rotateBitmap( this.m_BMU.m_BMP, 90);
		VitBmpUtils.saveBitmap(rotBmp, sSaveBmpPath);

		m_sImageShare = sSaveBmpPath;
		m_AU.showToast("The View Saved: " + sImgGridName, true);

	}//snapCanvas
	
	//===========================================================
	public void zoomOFF() {
		
		// Resets zoom, scroll, the overlay drawing position and the pan anchor together, so the
		// next pan starts from an unshifted view.
		m_nXM = 0;
		m_nYM = 0;
		m_rScaleFactor = 1.0f; //reset

		m_VitPaint.setDrawingPos(0, 0);
		m_ImageGrid.setScaleX(m_rScaleFactor);
		m_ImageGrid.setScaleY(m_rScaleFactor);
		m_ImageGrid.scrollTo(0, 0);

	}//zoomOFF

	//===========================================================
	public void onClickZoomOFF(View i_VW) {
			
		zoomOFF();

	}//onClickZoomOFF

	//===========================================================
	public void onClickGemFilter(View i_VW) {
	
		// The label names the action the next press performs: while the filter is on, it reads
		// "Filter OFF".
		m_bGemFilter = !m_bGemFilter;
		m_VitPaint.m_bFilteredImage = m_bGemFilter;
		m_VitPaint.invalidateSelf();
		if ( m_bGemFilter ) {
			m_BtnGemFilter.setText("Filter OFF");
		}else {
			m_BtnGemFilter.setText("Filter ON");
		}//if
		
	}//onClickGemFilter

	//===========================================================
	//
	//===========================================================
	private class ScaleListenerCanvas extends ScaleGestureDetector.SimpleOnScaleGestureListener{
		@Override
		public boolean onScale(ScaleGestureDetector i_scaleGestDet) {
			//===================================================================
			m_rScaleFactor *= i_scaleGestDet.getScaleFactor(); // incremental factor since the previous event
			// Clamps the running product to the range 1 to 4. For example, 3.5 × 1.2 = 4.2 becomes
			// 4.0, and 1.0 × 0.8 = 0.8 becomes 1.0, so zooming out never goes below the original
			// size.
			m_rScaleFactor = Math.max(1.0f, Math.min(m_rScaleFactor, 4.0f)); //limits for x4
			
			m_ImageGrid.setScaleX(m_rScaleFactor);
			m_ImageGrid.setScaleY(m_rScaleFactor);
			return true;
		}//onScale
	}//class ScaleListenerCanvas

	//========================================================
	// OnListener Section
	//========================================================
	private View.OnTouchListener m_HandleTouch = new View.OnTouchListener() {
		
		public boolean onTouch(View i_VW, MotionEvent i_Event) {
		//=====================================================
		if ( i_Event == null ) return false;
		int nAction = i_Event.getActionMasked();
		
		int nEX = (int) i_Event.getX();
		int nEY = (int) i_Event.getY();
		
		// Every event goes to the scale detector first, and the switch below still handles the
		// same event, so a pinch and a pan can happen in one gesture.
		m_ScaleGestureDetector.onTouchEvent(i_Event); //calls ScaleListenerCanvas
		
		// Used only in the log line below.
		float rScale = getResources().getDisplayMetrics().density;
		int nVX = 0;
		int nVY = 0;
		
		switch ( nAction ) {
			case MotionEvent.ACTION_DOWN:
				// The touch point becomes both the pan anchor and the ROI marker, in view
				// coordinates.
				m_nXM = nEX;
				m_nYM = nEY;
				m_VitPaint.setMarkerPos(nEX, nEY); // For ROI Markers

				Log.d(m_sLog, "404: Touch Pos rX=" + m_nXM + ", rY=" + m_nYM + ", ScaleDP=" + rScale);
				break;
			
			case MotionEvent.ACTION_MOVE:
				try {
					// The delta is taken from the previous event, and the anchor moves even when
					// no panning happens, so a pan starts from the current finger. For example,
					// anchor (100,200) and event (110,195) give a shift of (10,-5). The 1.05
					// threshold keeps a view at about scale 1 from panning.
					nVX = nEX - m_nXM;
					nVY = nEY - m_nYM;
					m_nXM = nEX;
					m_nYM = nEY;
					//=====================================================
					// Panning only while zoomed in
					if (m_rScaleFactor > 1.05f ) {
						m_VitPaint.setDrawingShift(nVX, nVY);
						m_ImageGrid.scrollBy(nVX, nVY);
					}
				}catch(IllegalStateException ex) {
						Log.e(m_sLog, "419: Moving Failed, ex=" + ex.getMessage());
						ex.printStackTrace();
					}//try
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// The next move pans from the finger that stays, which is index 0 afterwards.
				m_nXM = (int) i_Event.getX(i_Event.getActionIndex() == 0 ? 1 : 0);
				m_nYM = (int) i_Event.getY(i_Event.getActionIndex() == 0 ? 1 : 0);
				break;
				
			}//switch		 
	        // Returning true keeps this view receiving the rest of the gesture's events.
	        return true;
		}//onTouch
	
	};//OnTouchListener section
	//============================================================	
	
}//class MainGrid
