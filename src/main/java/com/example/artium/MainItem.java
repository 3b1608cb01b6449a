/*
 * Shows every stored image of one item, whose ID arrives in the starting intent. onCreate looks up
 * to four images for that ID and puts their names, in display order, into the shared list
 * m_FU.m_listFileNames. onStart hands that list to VitThrLoadResults, which works on m_GridAdapt.
 * A tap on a grid cell records its position, shows its image in the zoomable view and stores its
 * name and full path. The edit, results, gems, database and share actions read that name or path
 * and do nothing while it is empty. Popup-menu handlers delete one image or the whole item.
 */
package com.example.artium;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MainItem extends AppCompatActivity {
    String m_sLog = "VitLog-Item";

    OgiAppUtils m_AU = null;
    OgiFileUtils2 m_FU = null;
    VitBmpUtils m_BmpUtils = null;
    VitGridAdapter m_GridAdapt = null;
    OgiStoreParams m_Params = null;

    /**
     * Loader built in onCreate with this activity, the adapter and the data folder; onStart hands
     * it the ordered name list.
     */
    VitThrLoadResults m_LoadResults = null;

    TextView m_TextDate = null;
    ImageView m_ImageItem = null;
    ImageView m_ImgQuestion = null;
    ImageView m_ImgDelete = null;
    GridView m_GridItem = null;
    LinearLayout m_TopBox = null;
    LinearLayout m_BottomBox = null;
    ZoomLayout m_ZoomLayout = null;
    ImageButton m_ImgGemsGrid = null;
    Button m_BtnReportDB = null;

    String m_sAppName = "";
    /**
     * ID of the item on screen; onCreate replaces this placeholder with the intent extra, or with
     * "" when the extra is missing, and sendImagesIDtoSpectrum overwrites it with the ID of the
     * tapped cell.
     */
    String m_sItemID = "ID";
    /**
     * Name of the image in the large view; "" until a grid cell is tapped, and the delete handlers
     * set it back to "".
     */
    String m_sImageName = "";
    /**
     * Full path of the same image, built as data folder + "/" + name; onClickShareFile reads only
     * this field.
     */
    String m_sImageShare = "";
    String m_sDataDir = "";

    float m_rXM = 0.0f;
    float m_rYM = 0.0f;

    /**
     * Last tapped grid position; it stays 0 until the first tap, so menu actions taken before any
     * tap use the first cell.
     */
    int m_niGridPos = 0;
    /**
     * True while the help image covers the grid slot; onClickQuestion flips it.
     */
    boolean m_bImgQuestion = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_item);
        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_sAppName = getResources().getString(R.string.app_name);

        m_TextDate = findViewById(R.id.textItemDate);
        m_ZoomLayout = findViewById(R.id.picture_container);
        m_ImageItem = findViewById(R.id.imageItem);
        m_GridItem = findViewById(R.id.gridItem);
        m_ImgQuestion = findViewById(R.id.imageQuestion);
        // The help image starts hidden, matching m_bImgQuestion being false.
        m_ImgQuestion.setVisibility(View.INVISIBLE);
        m_ImgDelete = findViewById(R.id.imgMenuItem);
        m_TopBox = findViewById(R.id.linearTopItem);
        m_BottomBox = findViewById(R.id.linearBottomItem);
        m_ImgGemsGrid = findViewById(R.id.btnGemsGrid);
        m_BtnReportDB = findViewById(R.id.btnReportDB);

        // Выяснить ИД этого объекта по интенту
        Intent intentItem = getIntent();
        // Without the extra the ID becomes "", and both the file search below and
        // setOrderForItemFiles are skipped.
        m_sItemID = intentItem.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        if(m_sItemID == null) m_sItemID = "";

        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        // Runs before the adapter setup below, which reads the static window size
        // OgiAppUtils.m_nWinW and m_nWinH.
        m_AU.getDisplaySize();

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        // User params are loaded once here; the image angle below and the checks in onStart read
        // from them.
        m_Params.loadUserParams();

        // Создать и при нужде создать папку данных
        m_FU = new OgiFileUtils2(this);
        m_FU.getOrCreateDataDir();

        // Взять полный путь где лежат папка данных
        m_sDataDir = m_FU.getDataDir();

        // Найти тут все файлы по данному ИД
        if(!m_sItemID.isEmpty()) {
            // setOrderForItemFiles clears this search result at once and refills the same list in
            // display order.
            m_FU.readListSerialFilesByID(m_sItemID);
        }
        setOrderForItemFiles();

        m_BmpUtils = new VitBmpUtils(this);

        // Создать Адаптер для грида
        m_GridAdapt = new VitGridAdapter(this);
        m_GridAdapt.setDisplaySize(OgiAppUtils.m_nWinW, OgiAppUtils.m_nWinH);
        m_GridAdapt.setBitmapParams(800,2);
        m_GridAdapt.m_nLabelType = VitGridAdapter.GA_ITEM_LABEL;
        m_GridAdapt.m_nPadding = 25;
        // The angle is a static field, so it applies to every VitGridItem, not only to the items
        // of this grid.
        VitGridItem.m_rRotGrad = m_Params.getImageAngleGrad();

        // Процедуры для демонстарции грида
        m_LoadResults = new VitThrLoadResults(this);
        // The loader only gets its references here; it is started in onStart through
        // thrLoadImages.
        m_LoadResults.setGallery(this);
        m_LoadResults.setAdapter(m_GridAdapt, m_sDataDir);

    } // onCr



    @Override
    public void onStart() {
        super.onStart();
        // The adapter is bound again on each start, before the load is started.
        m_GridItem.setAdapter(m_GridAdapt);

        // A load runs on every onStart with the current name list, so returning to this screen
        // reloads it.
        thrLoadImages();

        // Orientation follows the reverse-portrait setting loaded in onCreate.
        if(m_Params.isReversePortraitSceen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Disabled buttons are set INVISIBLE, not GONE, so they keep their space and the rows
        // don't shift.
        if(m_Params.isSettingEnabled()) {
            m_ImgGemsGrid.setVisibility(View.VISIBLE);
        } else {
            m_ImgGemsGrid.setVisibility(View.INVISIBLE);
        }

        if(m_Params.isEnabledGemsDB()) {
            m_BtnReportDB.setVisibility(View.VISIBLE);
        } else {
            m_BtnReportDB.setVisibility(View.INVISIBLE);
        }
    }


    //======================================================================================
    public void onClickItemToMain(View i_VW) {
        Intent obIntentMain = new Intent(this, MainActivity.class);
        // CLEAR_TOP returns to a MainActivity already in the task and closes the screens above it,
        // instead of stacking a new copy.
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(obIntentMain);
    }

    //======================================================================================
    public void onClickItemToGal(View i_VW) {
        Intent obIntentGal = new Intent(this, MainGallery.class);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same navigation as to the main screen, but the started screen is also kept out of the
        // recent-apps list.
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentGal);
    }

    //======================================================================================
    public void onClickItemToSet(View i_VW) {
        Intent obIntentSet = new Intent(this, MainSettings.class);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentSet.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentSet);
    }

    //======================================================================================
    public void onClickItemToEdit(View i_VW) {
        // Goes through the same check as the menu's edit entry, so nothing happens until an image
        // is shown.
        sendImageNameToEdit(m_niGridPos);
    }

    //======================================================================================
    public void setOrderForItemFiles() {
        // Without an ID nothing is looked up and the name list is left as it is.
        if(m_sItemID == null) return;
        if(m_sItemID.isEmpty()) return;

        //------------------------------------------
        // Проверить наличие всех 4-х файлов. Если файлов нет, то выдать сообщение
        //------------------------------------------
        // Конструировать имена файлов снимков
        String  sSerial = m_FU.getSerialPrefix  ();
        // Each image may be saved under the serial prefix or the snapshot prefix. The raw image
        // uses suffix 0 with the serial prefix and ITEM_SNAP with the snapshot prefix, while UV,
        // HPHT and filter use suffixes 1, 2 and 3 with both prefixes.
        String  sSnap   = m_FU.getSnapPrefix    ();
        String  sSour   = m_FU.getSerialSuffix  (0);
        String  sSnapSuff = m_FU.getSerialSuffix(OgiFileUtils2.ITEM_SNAP);
        String  sUV     = m_FU.getSerialSuffix  (1);
        String  sHPHT   = m_FU.getSerialSuffix  (2);
        String  sFilter = m_FU.getSerialSuffix  (3);

        // Найти файл сырой
        String sFileSour = m_FU.getSerialFileName(sSerial, m_sItemID, sSour);
        // The serial name is tried first, and a null result counts as absent, so the snapshot name
        // is tried next.
        File   obSour = m_FU.getFileIfExist(sFileSour);
        if(obSour == null) {
            sFileSour = m_FU.getSerialFileName(sSnap, m_sItemID, sSnapSuff);
            obSour= m_FU.getFileIfExist(sFileSour);
        }

        // Найти файл UV
        String sFileUV = m_FU.getSerialFileName(sSerial, m_sItemID, sUV);
        // Same two-step lookup as the raw file, but with the same suffix for both prefixes.
        File   obUV = m_FU.getFileIfExist(sFileUV);
        if(obUV == null) {
            sFileUV = m_FU.getSerialFileName(sSnap, m_sItemID, sUV);
            obUV = m_FU.getFileIfExist(sFileUV);
        }

        // Найти файл HPHT
        String sFileHPHT = m_FU.getSerialFileName(sSerial, m_sItemID, sHPHT);
        File   obHPHT = m_FU.getFileIfExist(sFileHPHT);
        if(obHPHT == null) {
            sFileHPHT = m_FU.getSerialFileName(sSnap, m_sItemID, sHPHT);
            obHPHT= m_FU.getFileIfExist(sFileHPHT);
        }

        // Найти файл фильтра
        String sFileFilter = m_FU.getSerialFileName(sSerial, m_sItemID, sFilter);
        File   obFilter = m_FU.getFileIfExist(sFileFilter);
        if(obFilter == null) {
            sFileFilter = m_FU.getSerialFileName(sSnap, m_sItemID, sFilter);
            obFilter = m_FU.getFileIfExist(sFileFilter);
        }

        // The list is rebuilt in the fixed order filter, HPHT, UV, raw, keeping only files that
        // were found. For example, with only UV and raw present it holds two names, UV at position
        // 0 and raw at position 1.
        m_FU.m_listFileNames.clear();
        if(obFilter != null) m_FU.m_listFileNames.add(sFileFilter);
        if(obHPHT   != null) m_FU.m_listFileNames.add(sFileHPHT);
        if(obUV     != null) m_FU.m_listFileNames.add(sFileUV);
        if(obSour   != null) m_FU.m_listFileNames.add(sFileSour);

        m_AU.waitPauseMsec(100);
        // An empty list means none of the four images exists under either prefix.
        if(m_FU.m_listFileNames.size() < 1) {
            m_AU.showToast("No Images for this Item.", true);
        }

    } // setOrderForItemFiles


    //======================================================================================
    public void thrLoadImages() {

        // The shared list itself is passed, so the order set by setOrderForItemFiles is the order
        // handed over.
        m_LoadResults.startUploadData (m_FU.m_listFileNames);
    }


    //======================================================================================
    public void setAdapterOnGrid() {
        // Selection is reset to the first cell and the adapter is bound again so the grid redraws
        // with it.
        m_GridAdapt.m_niSelected = 0;
        m_GridItem.setAdapter(m_GridAdapt);

        VitGridItem obItem = m_GridAdapt.getItem(0);
        // If there is no first item, the date label keeps its old text.
        if(obItem != null) {
            String sItemDate = obItem.m_sDate;
            m_TextDate.setText(sItemDate);
        }

        // The tap listener is attached again after each rebind.
        setGridListener();
    }


    //======================================================================================
    public void setGridListener() {
        m_GridItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> i_Adap, View i_VW, int i_niPos, long i_mID) {

                // Zoom goes back to 1x before the new image is set, so it does not open at the
                // zoom of the previous one.
                restoreImageFrame();
                m_niGridPos = i_niPos;
                m_GridAdapt.selectItem(i_niPos);

                // Обновить адаптер на грид
                m_GridItem.setAdapter(m_GridAdapt);
                setViewFromGrid(i_niPos);
            } // onItemClick
        });
    } // setGridListener


    //======================================================================================
    protected void restoreImageFrame() {
        // false means the zoom jumps back without animation.
        m_ZoomLayout.zoomTo(1.0f, false);
    }


    //======================================================================================
    public void updateGrid() {
        // Same rebind as setAdapterOnGrid, but the selection and the date label are left as they
        // are.
        m_GridItem.setAdapter(m_GridAdapt);
        setGridListener();
    }

    //===============================================================================================
    // Установить изображение в рамке по выбранной позиции грида
    public void setViewFromGrid(int i_niPos) {
        // The item is read through the grid; a null leaves the large view and the stored name and
        // path as they were.
        Object obPos = m_GridItem.getItemAtPosition(i_niPos);
        if (obPos == null)
            return;
        VitGridItem obImage = (VitGridItem) obPos;
        String sItemFile = obImage.m_sFileName;

        // Установить это изображение
        Bitmap obBmpRot = obImage.getBitmapRotated();
        // The rotated copy is shown, so the stored image angle applies to the large view too.
        m_ImageItem.setImageBitmap(obBmpRot);

        m_sImageName = sItemFile;
        // The name alone goes to the other screens as an intent extra; the full path is used only
        // for sharing.
        m_sImageShare = m_sDataDir + "/" + sItemFile;
    }


    //======================================================================================
    public void showPopupMenuItem(View i_V) {
        // The menu is anchored to the view that was tapped.
        PopupMenu popup = new PopupMenu(this, i_V);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_results_popup, popup.getMenu());
        popup.show();
    }

    //======================================================================================
    public void deleteItemImage(MenuItem i_Item) {
        // Uses the last tapped position, or 0 if no cell was tapped. The large view and the
        // image name and share path, which show that image, are cleared.
        m_GridAdapt.deleteImageFile(m_niGridPos);
        m_ImageItem.setImageDrawable(null);
        m_sImageName = ""; m_sImageShare = "";
    }


    //======================================================================================
    public void deleteEntireItem(MenuItem i_Item) {
        // Deletes every image file, then every file left for the item's ID (its icon among them),
        // as MainResult does, then the params file whose name is derived from the shown image.
        m_GridAdapt.deleteAllImageFiles();
        // The list held only the ordered images, so it is read again for the ID to catch the
        // item's remaining files.
        m_FU.readListSerialFilesByID(m_sItemID);
        for(String sFileName : m_FU.m_listFileNames) m_FU.deleteFile(m_sDataDir + "/" + sFileName);
        m_FU.m_listFileNames.clear();
        // This needs m_sImageName to still hold the shown image, which is why dlgRemoveItem clears
        // it only after this call.
        String sFileData = m_FU.getFileParamsName(m_sImageName);
        if(sFileData == "") return;
        String sDataPath = m_sDataDir + "/" + sFileData;
        File obFile = new File(sDataPath);
        // Returns quietly when the derived path is not an existing regular file.
        if (!obFile.isFile()) return;
        obFile.delete();
    }

    //======================================================================================
    // Asks first, as MainResult does, then removes the whole item
    public void dlgRemoveItem(final MenuItem i_Item) {
        AlertDialog.Builder obDialog = new AlertDialog.Builder(this);
        obDialog.setTitle("Remove Item");
        obDialog.setMessage("Delete ALL images in this Item");
        // Not cancelable, so the dialog closes only through one of its two buttons.
        obDialog.setCancelable(false);
        obDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteEntireItem(i_Item);
                m_sImageName = ""; m_sImageShare = ""; // the shown image is gone too
                // With the files gone the rebuilt list is empty and the "No Images" toast appears;
                // any file that failed to delete shows up in the list again.
                setOrderForItemFiles();
            }
        });
        // A null listener just closes the dialog and deletes nothing.
        obDialog.setNegativeButton("NO", null);
        obDialog.create().show();
    }

    //======================================================================================
    public void cancelDeletion(MenuItem i_Item) {

    }


    //======================================================================================
    public void editGemItem(MenuItem i_Item) {
        // Same as the edit button: it opens the editor for the shown image, or does nothing before
        // a tap.
        sendImageNameToEdit(m_niGridPos);
    }

    //======================================================================================
    public void viewItemResults(MenuItem i_Item) {
        // Opens the results screen for the shown image under the same empty-name rule.
        sendImageNameToViewResults(m_niGridPos);
    }

    //======================================================================================
    public void onClickShareFile(View i_VW) {
        // Nothing is shared before an image has been shown.
        if(m_sImageShare == "") return;

        // FileProvider turns the path into a content URI under this authority, which must match a
        // provider declared for the app, so the receiving app gets no raw file path.
        Uri imageUri = FileProvider.getUriForFile(this, "com.example.artium.provider", new File(m_sImageShare));

        Intent share = new Intent(Intent.ACTION_SEND);
        // The MIME type is fixed to JPEG for every shared file.
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(share, "Share"));
    }

    //======================================================================================
    public void onClickQuestion(View i_VW) {
        // The grid and the help image take turns in the same slot; INVISIBLE keeps the slot's
        // size, so the layout does not shift.
        m_bImgQuestion = !m_bImgQuestion;

        if(m_bImgQuestion) {
            m_GridItem.setVisibility(View.INVISIBLE);
            m_ImgQuestion.setVisibility(View.VISIBLE);
        } else {
            m_ImgQuestion.setVisibility(View.INVISIBLE);
            m_GridItem.setVisibility(View.VISIBLE);
        }
    }

    //======================================================================================
    protected void setItemFrameSize() {
        ViewGroup.LayoutParams obTopBox = m_TopBox.getLayoutParams();
        // These are the heights declared in the layout params; a box declared as match_parent or
        // wrap_content gives that negative constant instead of pixels.
        int nTopH = obTopBox.height;

        ViewGroup.LayoutParams obGrid = m_GridItem.getLayoutParams();
        int nGH = obGrid.height;

        ViewGroup.LayoutParams obBottomBox = m_BottomBox.getLayoutParams();
        int nBottomH = obBottomBox.height;

        // Определить размеры View
        ViewGroup.LayoutParams obLP = m_ImageItem.getLayoutParams();
        obLP.width = OgiAppUtils.m_nWinW;
        // The image gets what is left of the window height. For example, a height of 1920 with
        // boxes of 150, 400 and 170 leaves 1200.
        obLP.height = OgiAppUtils.m_nWinH - nTopH - nGH - nBottomH;
        m_ImageItem.setLayoutParams(obLP);
    }


    //======================================================================================
    public void sendImageNameToEdit(int i_niPos) {
        // The editor receives the image name under the same extra key that carries item IDs to
        // other screens.
        if(m_sImageName == "") return;
        Intent intentEd = new Intent(this, MainEditResult.class);
        intentEd.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
        intentEd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentEd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentEd.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intentEd);
    }

    //======================================================================================
    public void sendImageNameToViewResults(int i_niPos) {
        if(m_sImageName == "") return;;
        Intent intentRes = new Intent(this, MainViewResults.class);
        intentRes.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
        intentRes.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentRes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentRes.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intentRes);
    }

    //======================================================================================
    public void onClickItemToGrid(View i_VW) {
        // Opens MainResult for the item of the last tapped cell, or of cell 0 before any tap.
        sendImagesIDtoSpectrum(m_niGridPos);
    }

    //======================================================================================
    public void onClickViewGems(View i_VW) {
        // The gems screen gets the shown image's name and is not opened before a tap.
        if(m_sImageName == null || m_sImageName == "") return;

        Intent obIntentGems = new Intent(this, MainViewGems.class);
        obIntentGems.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
        obIntentGems.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentGems.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentGems.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentGems);
    }



    //======================================================================================
    public void addGemToColorsDB(MenuItem i_Item) {
        // The database screen gets the shown image's name and is not opened before a tap.
        if(m_sImageName == null || m_sImageName == "") return;

        Intent obIntentDB = new Intent(this, MainGemDB.class);
        obIntentDB.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
        obIntentDB.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentDB.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentDB.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentDB);
    }


    //======================================================================================
    public void sendImagesIDtoSpectrum(int i_niPos) {
        // There is nothing to open when no image was found for the item.
        if(m_FU.m_listFileNames.size() < 1) return;

        VitGridItem obItem = m_GridAdapt.getItem(i_niPos);
        // m_sItemID is overwritten with the ID of the grid item, so later calls such as
        // deleteEntireItem use that ID.
        m_sItemID = obItem.m_sID;
        // An item without an ID opens nothing.
        if("".equals(m_sItemID)) return;

        Intent intentItem = new Intent(this, MainResult.class);
        intentItem.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sItemID);
        intentItem.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentItem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentItem.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intentItem);
    }
} // class
