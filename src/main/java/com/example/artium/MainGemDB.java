/*
 * Android screen that shows one image with its grid of gem cells and lets the user record a cell's
 * colours in a colour database as a gem type, or remove such a record. onCreate builds the helper
 * objects around one data directory: the grid parameters object is handed to both the calculator
 * and the paint drawable, and that drawable is the image view's background. onStart loads the
 * image named by the launching intent, or else the last image kept in the user parameters. The
 * type buttons add either the selected cell or every undefined cell, depending on the checkbox,
 * then refresh the grid and the gem count. A touch listener sends each event to a pinch detector
 * for zoom and pans the view only while it is zoomed in.
 */
package com.example.artium;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiCalcGems2;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiGemColorsDB;
import com.example.ogivitlib2.OgiGridParams;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.VitBmpUtils;
import com.example.ogivitlib2.VitGem;
import com.example.ogivitlib2.VitPaintResults;

public class MainGemDB extends AppCompatActivity
{
    /**
     * Log tag used when a pan step fails in the touch listener.
     */
    String          m_sLog = "VitLog-GemDB";

    OgiAppUtils     m_AU = null;
    OgiFileUtils2    m_FU = null;
    OgiStoreParams  m_Params = null;
    VitBmpUtils     m_BmpUtil = null;
    VitPaintResults m_VitPaint = null;

    /**
     * The same reference is given to m_CalcGems and m_VitPaint in onCreate, so both work on one
     * grid object.
     */
    OgiGridParams   m_GridParams = null;
    OgiCalcGems2     m_CalcGems = null;
    OgiGemColorsDB  m_GemDB2 = null;

    TextView   m_TextGemType = null;
    TextView   m_TextGemsNum = null;
    ImageView  m_ImageGems = null;

    ImageButton  m_BtnGemTypes = null;
    ImageButton  m_BtnToGrid = null;
    CheckBox  m_ChkAllUndefGems = null;

    String     m_sAppName = "";
    String     m_sDataDir = "";
    String     m_sImageName = "";
    /**
     * Whether gem cells are drawn; toggled by the grid button and forced on after any change to
     * the database.
     */
    boolean    m_bGemGrid = false;
    /**
     * Mirrors the checkbox and chooses between labelling only the selected cell and all undefined
     * cells.
     */
    boolean    m_bAllUndefGems = false;

    ScaleGestureDetector m_ScaleGestureDetector = null;
    /**
     * Current zoom, kept within 1 to 4 by onScale and reset to 1 by onClickZoomOFF.
     */
    float      m_rScaleFactor = 1.0f;
    /**
     * Last touch position; each move pans by the difference from it.
     */
    int        m_nXM = 0;
    int        m_nYM = 0;

//region CREATE METHOD


@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gem_db);

        ActionBar  actBar = getSupportActionBar();
        // Together with the fullscreen flag above, this leaves the whole screen to the image.
        actBar.hide();

        m_sAppName = getResources().getString(R.string.app_name);

        m_TextGemsNum = findViewById(R.id.textGemsNum);
        m_TextGemType = findViewById(R.id.textGemType);
        m_ImageGems = findViewById(R.id.imageGem);

        m_BtnGemTypes = findViewById(R.id.btnGemTypesDB);
        m_BtnToGrid = findViewById(R.id.btnToGrid);
        m_ChkAllUndefGems = findViewById(R.id.chkAllUndefGems);

        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU = new OgiFileUtils2(this);
        m_FU.getOrCreateDataDir();
        // The directory is read after it is created, so the grid parameters, the paint drawable
        // and the colour database all get the same path.
        m_sDataDir = m_FU.getDataDir();

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();

        m_BmpUtil = new VitBmpUtils(this);

        m_GridParams = new OgiGridParams(this, m_sDataDir);
        // Later methods reload these parameters before they read cells, so they work on the latest
        // stored grid.
        m_GridParams.loadGridParams();

        m_CalcGems = new OgiCalcGems2(this);
        m_CalcGems.setGridParams(m_GridParams);

        m_VitPaint = new VitPaintResults(this);
        m_VitPaint.setGridAndDataDir(m_GridParams, m_sDataDir);
        // The paint object draws as the view's background, so calling invalidateSelf on it redraws
        // the image view.
        m_ImageGems.setBackground(m_VitPaint);
        m_VitPaint.setParentView(m_ImageGems);
        m_ImageGems.setOnTouchListener(m_HandleTouch);

        m_GemDB2 = new OgiGemColorsDB(this, m_sDataDir);

        // Pinch events reach this detector only through m_HandleTouch, which forwards every event
        // to it.
        m_ScaleGestureDetector = new ScaleGestureDetector(this, new ScaleListenerCanvas());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Orientation is set again on every start, so a change made in settings applies when the
        // user returns.
        if(m_Params.isReversePortraitSceen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Loading in onStart rather than onCreate repeats it each time the screen becomes visible.
        getAndLoadImage();

        // INVISIBLE rather than GONE keeps the button's space in the layout when settings are
        // disabled.
        if(m_Params.isSettingEnabled())
            m_BtnToGrid.setVisibility(View.VISIBLE);
        else
            m_BtnToGrid.setVisibility(View.INVISIBLE);
    }
//endregion

//region Navigation

    public void onClickGemDbToMain(View i_VW)
    {
        // CLEAR_TOP brings back an instance of the target already in the task and drops the
        // activities above it, instead of stacking a new copy.
        Intent obIntentMain = new Intent(this, MainActivity.class);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(obIntentMain);
    }

    public void onClickDbToGal(View i_VW)
    {
        Intent obIntentGal = new Intent(this, MainGallery.class);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Keeps the started screen out of the recent-apps list.
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentGal);
    }

    public void onClickDbToSettings(View i_VW)
    {
        Intent obIntentSet = new Intent(this, MainSettings.class);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentSet);
    }

//endregion

//region LOAD DATA AND CALC

    public void getAndLoadImage()
    {
        // The intent extra takes priority; the stored last image is the fallback. If both are
        // missing or empty, nothing loads and m_sImageName stays null or empty, which the other
        // methods check before acting.
        Intent intentGet = getIntent();
        m_sImageName = intentGet.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);

        if( (m_sImageName == null) || m_sImageName.isEmpty() )
            m_sImageName = m_Params.m_sLastImage;

        if( (m_sImageName == null) || m_sImageName.isEmpty() )
            return;
        m_VitPaint.loadBmp(m_sImageName);
        // Saving the name lets a later start without an extra reopen the same image.
        m_Params.m_sLastImage = m_sImageName;
        m_Params.updateUserParams();
    }


    public void calcNumGems()
    {
        if( (m_sImageName == null) || m_sImageName.isEmpty() )
            return;

        // Computes the cell parameters on the image first, then classifies the cells into types;
        // detectGemTypes relies on that order.
        m_VitPaint.m_bShowGemCells = true;
        m_CalcGems.calcGemParamsOnImage(m_sImageName);
        m_GridParams.detectGemTypes();

        int[] nArrGemsByType = m_GridParams.getNumGemsByTypes();
        // Index 0 of the per-type counts is the total, which is the only value shown here.
        int   nAllGems = nArrGemsByType[0];

        m_TextGemsNum.setText("Gems: " + nAllGems);
    }


    public void showGemsGrid(boolean i_bShow)
    {
        // The types are read from the database on each call, before calcNumGems classifies cells,
        // so new or removed records change the result.
        m_GemDB2.readAllTypes();
        m_VitPaint.m_bShowGemCells = i_bShow;
        if(i_bShow)
            calcNumGems();
        // The redraw runs in both branches, so hiding the grid also takes effect on screen.
        m_VitPaint.invalidateSelf();
    }


    public void onClickCheckGems(View i_VW)
    {
        m_bGemGrid = !m_bGemGrid;
        showGemsGrid(m_bGemGrid);

        if(m_bGemGrid)
            m_BtnGemTypes.setImageResource(R.drawable.btn_gemsgrid_on);
        else
            m_BtnGemTypes.setImageResource(R.drawable.btn_gemsgrid_off);
    }


    public boolean  setOneGemAsType(int i_niPos, int i_nTypeID)
    {
        // The grid is reloaded even for a negative position, which returns false without touching
        // the database.
        m_GridParams.loadGridParams();
        if (i_niPos < 0)
            return(false);
        VitGem obGem = m_GridParams.m_ListGridCells.get(i_niPos);
        // Only a successful add shows the toast and refreshes the grid; if it fails, the screen
        // stays as it is.
        boolean bAddGem = m_GemDB2.addGemAsType(obGem, i_nTypeID);
        String  sType = VitGem.getTypeName(i_nTypeID);

        if(bAddGem)
        {
            m_AU.showToast("Gem has added to Colors DB as " + sType, true);
            m_bGemGrid = true;  // force to show gems grid;
            showGemsGrid(true);
        }
        return(bAddGem);
    }


    public int  setAllUndefGemsAsType(int i_nTypeID)
    {
        m_GridParams.loadGridParams();
        // An empty grid returns 0 at once, with no toast and no redraw.
        int nCells = m_GridParams.m_ListGridCells.size();
        if (nCells < 1)
            return(0);

        int nAddGems = 0;
        String  sType = VitGem.getTypeName(i_nTypeID);

        for(int niCell=0; niCell<nCells; niCell++)
        {
            VitGem obGem = m_GridParams.m_ListGridCells.get(niCell);
            // Only cells with at least one colour pixel and the undefined type are
            // added. Cells that already have a type are left untouched.
            if( (obGem.m_nColorPixels < 1) || (obGem.m_nTypeID != VitGem.m_nGEM_UNDEF) )
                continue;
            // Only successful adds are counted. For example, with 10 cells, of which 3 are
            // undefined and have colour pixels, and 2 of those accepted, the toast reads "2
            // Gems..." and 2 is returned.
            boolean bAddGem = m_GemDB2.addGemAsType(obGem, i_nTypeID);
            if(bAddGem)
                nAddGems ++;
        }

        if(nAddGems > 0)
        {
            m_AU.showToast(nAddGems + " Gems have added to Colors DB as " + sType, true);
            m_bGemGrid = true;  // force to show gems grid;
            showGemsGrid(true);
        }
        return(nAddGems);
    }


    public void onClickDiamondToDB(View i_VW)
    {
        // A selected cell is required even in all-undefined mode, although that mode ignores which
        // cell it is.
        int  niPos = m_VitPaint.getPosOfSelectedGem();
        if (niPos < 0)
            return;

        // Type ID 1 is passed here; the other type buttons pass 2, 3 and 4 in the same pattern.
        if(!m_bAllUndefGems)  setOneGemAsType(niPos, 1);
        else                  setAllUndefGemsAsType(1);

        // The label is set whether or not the add succeeded.
        m_TextGemType.setText("Type: Diamond");
    }


    public void onClickCvdToDB(View i_VW)
    {
        int  niPos = m_VitPaint.getPosOfSelectedGem();
        if (niPos < 0)
            return;

        if(!m_bAllUndefGems)  setOneGemAsType(niPos, 2);
        else                  setAllUndefGemsAsType(2);

        // Same flow as the diamond button, with type ID 2.
        m_TextGemType.setText("Type: CVD");
    }


    public void onClickHphtToDB(View i_VW)
    {
        int  niPos = m_VitPaint.getPosOfSelectedGem();
        if (niPos < 0)
            return;

        if(!m_bAllUndefGems)  setOneGemAsType(niPos, 3);
        else                  setAllUndefGemsAsType(3);

        // Same flow as the diamond button, with type ID 3.
        m_TextGemType.setText("Type: HPHT");
    }


    public void onClickCzmToDB(View i_VW)
    {
        int  niPos = m_VitPaint.getPosOfSelectedGem();
        if (niPos < 0)
            return;

        if(!m_bAllUndefGems)  setOneGemAsType(niPos, 4);
        else                  setAllUndefGemsAsType(4);

        // Same flow as the diamond button, with type ID 4.
        m_TextGemType.setText("Type: CZ/Moissanite");
    }


    public void onClickRemoveRecord(View i_VW)
    {
        boolean bDel = false;
        // The grid is reloaded before the selected cell is read, so the cell's colour data matches
        // the stored grid.
        m_GridParams.loadGridParams();
        int    niPos = m_VitPaint.getPosOfSelectedGem();
        if (niPos < 0)
            return;
        m_GridParams.getAverageRGB(niPos);
        VitGem obGem = m_GridParams.m_ListGridCells.get(niPos);
        // Finds the database record closest to the cell's colours; a negative index means no match
        // and leaves bDel false.
        int  niRecDB = m_GemDB2.searchCloseDataToGem(obGem);
        if(niRecDB >= 0)
            bDel = m_GemDB2.removeRecordFromDB(niRecDB);

        // A missing record and a failed removal lead to the same message.
        if(!bDel)
        {
            m_AU.showToast("Gem Colors not dound in DB", true);
            return;
        }

        // After a removal the grid is forced on and the counts recomputed, so cells are classified
        // again against the smaller database.
        m_bGemGrid = true;
        m_VitPaint.m_bShowGemCells = true;
        calcNumGems();
        m_VitPaint.invalidateSelf();
        m_AU.showToast("Gem's Colors removed from DB", true);
    }
//endregion

//region ZOOM OR SHOW DATA OR BACK TO GAL

    public void onClickShowDB(View i_VW)
    {
        Intent obIntentDB = new Intent(this, MainGemColors.class);
        obIntentDB.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentDB.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentDB.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentDB);
    }


    public void onClickNextGem(View i_VW)
    {
        // The type label follows the newly selected cell.
        m_VitPaint.nextSelectedGem();
        String sType = m_VitPaint.getSelectedGemType();
        m_TextGemType.setText("Type: " + sType);
    }


    public void onClickPrevGem(View i_VW)
    {
        m_VitPaint.prevSelectedGem();
        String sType = m_VitPaint.getSelectedGemType();
        m_TextGemType.setText("Type: " + sType);
    }


    public void onClickAllUndefGems(View i_VW)
    {
        // The checkbox state is read at click time; turning it on also shows the grid so the
        // undefined cells are visible, while turning it off changes nothing else.
        m_bAllUndefGems = m_ChkAllUndefGems.isChecked();
        m_AU.showToast("All Undef.Gems: " + m_bAllUndefGems, true);
        if(!m_bAllUndefGems)
            return;

        m_bGemGrid = true;
        showGemsGrid(true);
    }


    public void onClickZoomOFF(View i_VW)
    {
        // Resets the pan origin, zoom, drawing offset and view scroll together, so the drawing and
        // the view stay aligned.
        m_nXM = 0;
        m_nYM = 0;
        m_rScaleFactor = 1.0f;
        m_VitPaint.setDrawingPos(0, 0);

        m_ImageGems.setScaleX(m_rScaleFactor);
        m_ImageGems.setScaleY(m_rScaleFactor);
        m_ImageGems.scrollTo(0, 0);
    }


    public void onClickViewGems(View i_VW)
    {
        // Without a loaded image there is nothing to pass on, so no screen is opened.
        if( (m_sImageName == null) || m_sImageName.isEmpty() )
            return;
        Intent obIntentGems = new Intent(this, MainViewGems.class);
        obIntentGems.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
        obIntentGems.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentGems.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentGems.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentGems);
    }


    public void onClickToGrid(View i_VW)
    {
        if( (m_sImageName == null) || m_sImageName.isEmpty() )
            return;
        Intent obIntentGrid = new Intent(this, MainGrid.class);
        obIntentGrid.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
        obIntentGrid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentGrid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentGrid.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentGrid);
    }

//endregion

//region HANDLE TOUCH AND SCALE

    private View.OnTouchListener m_HandleTouch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View i_VW, MotionEvent i_Event)
        {
            if(i_Event == null)
                return(false);

            // The masked action removes the pointer index bits, so secondary-finger events match
            // POINTER_DOWN and POINTER_UP.
            int   nAction = i_Event.getActionMasked();
            int   nEX = (int)i_Event.getX();
            int   nEY = (int)i_Event.getY();

            int nVX = 0;
            int nVY = 0;
            // Each event goes to the pinch detector first, then through the switch below, so one
            // gesture can both zoom and pan.
            m_ScaleGestureDetector.onTouchEvent(i_Event);

            switch(nAction)
            {
                case MotionEvent.ACTION_DOWN:
                    // Records where the drag starts and places the marker, which is used to pick a
                    // cell.
                    m_nXM = nEX;
                    m_nYM = nEY;
                    m_VitPaint.setMarkerPos(nEX, nEY);
                    break;

                case MotionEvent.ACTION_MOVE:
                    try
                    {
                        // For example, a last position of (100,200) and a new one of (110,195)
                        // give a shift of (10,-5); the new point becomes the origin for the next
                        // move.
                        nVX = nEX - m_nXM;
                        nVY = nEY - m_nYM;
                        m_nXM = nEX;
                        m_nYM = nEY;
                        // At about 1x zoom a drag only updates the origin; above 1.05 the drawing
                        // shift and the view scroll move together.
                        if (m_rScaleFactor > 1.05)
                        {
                            m_VitPaint.setDrawingShift(nVX, nVY);
                            m_ImageGems.scrollBy(nVX, nVY);
                        }
                    }
                    catch(IllegalStateException ex)
                    {
                        Log.e(m_sLog, "419: Moving Failed, ex=" + ex.getMessage());
                        ex.printStackTrace();
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    break;

                // With three fingers, lifting index 2 takes index 0's point; lifting index 0 of
                // two takes index 1's.
                case MotionEvent.ACTION_POINTER_UP:
                    // The next move pans from the finger that stays, which is index 0 afterwards.
                    m_nXM = (int)i_Event.getX(i_Event.getActionIndex() == 0 ? 1 : 0);
                    m_nYM = (int)i_Event.getY(i_Event.getActionIndex() == 0 ? 1 : 0);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    break;

                default:
                    break;
            }

            // Returning true for every event keeps the later MOVE and UP events of the gesture
            // coming to this listener.
            return true;
        }
    };


    /**
     * Pinch handler that scales the image view around its pivot, which is the view's centre by
     * default.
     */
    private class ScaleListenerCanvas extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector i_scaleGestDet)
        {
            // The step factor is multiplied in, then clamped; for example 3.5 × 1.2 = 4.2 becomes
            // 4.0, and 1.0 × 0.9 stays 1.0.
            m_rScaleFactor *= i_scaleGestDet.getScaleFactor();
            m_rScaleFactor = Math.max(1.0f, Math.min(m_rScaleFactor, 4.0f));

            m_ImageGems.setScaleX(m_rScaleFactor);
            m_ImageGems.setScaleY(m_rScaleFactor);
            return true;
        }
    }
//endregion
}
