/*
 * Shows the summary of one stored result: the stored image rotated for portrait, texts and
 * counters filled from a ThrLoadViewRes, and a lit or unlit image for each stone type. onCreate
 * reads the image name from the intent. onStart displays the image, which also sets m_sImageID,
 * and then starts the data load. setGemResults copies values from a ThrLoadViewRes into the text
 * views and the four counters, and setSampleImages turns those counters into indicator images, so
 * it reflects counts only after setGemResults has run. Sharing captures the screen into a Report_
 * file named from m_sImageID.
 */
package com.example.artium;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiFileUtils2;
import com.example.ogivitlib2.OgiItemData;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.VitBmpUtils;

import java.io.File;
import java.io.FileOutputStream;

public class MainViewResults extends AppCompatActivity {

    String m_sLog = "VitLog-Results";
    OgiStoreParams m_Params = null;
    OgiAppUtils m_AU = null;
    OgiFileUtils2 m_FU = null;
    VitBmpUtils m_BmpUtil = null;
    OgiItemData m_ItemData = null;
    /**
     * The loader is given this activity and m_AU and is started from thrLoadItemData.
     */
    ThrLoadViewRes m_ThrLoadRes = null;

    TextView m_TextGemsNum = null;
    TextView m_TextWeightCt = null;
    TextView m_TextEditDate = null;
    TextView m_TextComments = null;
    ImageView m_ImgView = null;

    ImageView m_ImgDIA = null;
    ImageView m_ImgCVD = null;
    ImageView m_ImgHPHT = null;
    ImageView m_ImgCZ = null;

    String m_sAppName = "";
    String m_sDataDir = "";
    String m_sImageName = "";
    /**
     * Set from the image name in setResultImage. takeScreenshot uses it to name the report file,
     * and it stays "" if no image was loaded.
     */
    String m_sImageID = "";
    String m_sImageShare = "";

    /**
     * Filled by setGemResults and read by setSampleImages; a value of 0 shows the "off" image for
     * that type.
     */
    int m_nDIA = 0;
    int m_nCVD = 0;
    int m_nHPHT = 0;
    int m_nCZ = 0;
    //////////////// ON CREATE: /////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_view_results);
        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_sAppName = getResources().getString(R.string.app_name);
        m_TextGemsNum = findViewById(R.id.textGemsNum);
        m_TextWeightCt = findViewById(R.id.textWeightCt);
        m_TextEditDate = findViewById(R.id.textEditDate);
        m_TextComments = findViewById(R.id.textItemComments);
        m_ImgView = findViewById(R.id.imageView);

        m_ImgDIA = findViewById(R.id.imageDIA);
        m_ImgCVD = findViewById(R.id.imageCVD);
        m_ImgHPHT = findViewById(R.id.imageHPHT);
        m_ImgCZ = findViewById(R.id.imageCZ);

        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU = new OgiFileUtils2(this);
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();

        Intent intentItem = getIntent();
        // The name of the image to show; it is null if the extra is missing.
        m_sImageName = intentItem.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        m_BmpUtil = new VitBmpUtils(this);
        m_ItemData = new OgiItemData();
        m_ThrLoadRes = new ThrLoadViewRes(this, m_AU);
    }

    //////////////// ON START: /////////////////////////////////////
    @Override
    public void onStart() {
        super.onStart();
        if(m_Params.isReversePortraitSceen()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The image is shown first, because that also sets m_sImageID. The data load starts after
        // a 100 ms pause.
        setResultImage();
        m_AU.waitPauseMsec(100);
        thrLoadItemData();
    }
    //////////////////////////////////////////////////////////////////////
    public void onClickViewToEdit(View i_VW) {
        sendViewNameToEdit();
    }
    //////////////////////////////////////////////////////////////////////
    public void onClickViewToGallery(View i_VW) {
        Intent obIntentGal = new Intent(this, MainGallery.class);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentGal);
    }
    //////////////////////////////////////////////////////////////////////
    public void onClickShareResult(View i_VW) {
        takeScreenshot(); // m_sImageShare = image Report*.jpg - only GUI
        m_AU.waitPauseMsec(100);
        if(m_sImageShare == "") {
            return;
        }
        Uri imageUri = FileProvider.getUriForFile(this, "com.example.artium.provider", new File(m_sImageShare));

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(share, "Share"));
    }
    //////////////////////////////////////////////////////////////////////
    public void sendViewNameToEdit() {
        // The image name is passed to MainEditResult in the same extra this screen reads in
        // onCreate.
        if("".equals(m_sImageName)) {
            return;
        }
        Intent intentEdit = new Intent(this, MainEditResult.class);
        intentEdit.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageName);
        intentEdit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentEdit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentEdit.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intentEdit);
    }
    //////////////////////////////////////////////////////////////////////
    public void setResultImage() {
        if("".equals(m_sImageName)) {
            return;
        }
        String sImagePath = m_sDataDir + "/" + m_sImageName;
        // The share path is set to the original image even if loading fails, but
        // onClickShareResult replaces it through takeScreenshot.
        m_sImageShare = sImagePath;
        boolean bLoad = m_BmpUtil.loadImageToBMP(sImagePath);
        if(!bLoad) {
            return;
        }
        // The rotation follows the orientation chosen in onStart: 90° for normal portrait and -90°
        // for reverse portrait.
        float rAngle = 90.0f;
        if(m_Params.isReversePortraitSceen()) rAngle = -90.0f;

        // The ID is derived only after a successful load, so after a failed load it keeps its
        // previous value.
        m_sImageID = m_FU.getSerialIdFromName(m_sImageName);
        Bitmap obBmp = m_BmpUtil.rotateBitmap(m_BmpUtil.m_BMP, rAngle);
        m_ImgView.setImageBitmap(obBmp);
    }
    //////////////////////////////////////////////////////////////////////
    public void thrLoadItemData() {
        // The params file name is derived from the image name, and the loader reads that file from
        // the data directory. A 200 ms pause follows the start of the load.
        String sFileData = m_FU.getFileParamsName(m_sImageName);
        m_ThrLoadRes.startUploadData(m_sDataDir, sFileData);
        m_AU.waitPauseMsec(200);
    }
    //////////////////////////////////////////////////////////////////////
    public void setGemResults(ThrLoadViewRes i_LVR) {
        m_TextComments.setText(i_LVR.m_sComments);
        m_TextEditDate.setText(i_LVR.m_sDate);

        int nGems = i_LVR.m_nSumGems;
        m_TextGemsNum.setText("Stones: " + nGems);
        // The float is appended with Java's default formatting; for example, 1.25f shows as
        // "Weight: 1.25 ct".
        m_TextWeightCt.setText("Weight: " + i_LVR.m_rSumCarats + " ct");

        m_nDIA = i_LVR.m_nDIA;
        m_nCVD = i_LVR.m_nCVD;
        m_nHPHT = i_LVR.m_nHPHT;
        m_nCZ = i_LVR.m_nCZ;
    }
    //////////////////////////////////////////////////////////////////////
    public void setSampleImages() {
        // Each type shows its normal image when its count is above zero and its _off variant
        // otherwise.
        if(m_nDIA > 0) m_ImgDIA.setImageResource(R.drawable.result_diamond);
        else m_ImgDIA.setImageResource(R.drawable.result_diamond_off);

        if(m_nCVD > 0) m_ImgCVD.setImageResource(R.drawable.result_cvd);
        else m_ImgCVD.setImageResource(R.drawable.result_cvd_off);

        if(m_nHPHT > 0) m_ImgHPHT.setImageResource(R.drawable.result_hpht);
        else m_ImgHPHT.setImageResource(R.drawable.result_hpht_off);

        if(m_nCZ > 0) m_ImgCZ.setImageResource(R.drawable.result_cz);
        else m_ImgCZ.setImageResource(R.drawable.result_cz_off);
    }

    //////////////////////////////////////////////////////////////////////
    public void takeScreenshot() {
        // The field is cleared first, so a failure leaves it "" and onClickShareResult stops.
        m_sImageShare = "";
        try {
            View v = getWindow().getDecorView().getRootView();
            v.setDrawingCacheEnabled(true);

            // The drawing cache is copied before it is disabled, because disabling the cache
            // releases the cached bitmap.
            Bitmap obBmp = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            // For example, an image ID of 42 gives "Report_42_UV_.jpg". Both paths name the same
            // file, which is written and then overwritten with the cropped version.
            String sImgPath = m_sDataDir + "/Report_" + m_sImageID + "_UV_.jpg";
            String sSavePath = m_sDataDir + "/Report_" + m_sImageID + "_UV_.jpg";

            int nBH = obBmp.getHeight();

            File imageFile = new File(sImgPath);

            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                int quality = 100;
                obBmp.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            }
            m_AU.waitPauseMsec(100);

            m_BmpUtil.loadImageToBMP(sImgPath);
            // The captured height is cut by 360 px before saving.
            m_BmpUtil.cutBitmapHeight(nBH-360);
            m_BmpUtil.saveImage(sSavePath);

            m_sImageShare = sSavePath;

        } catch (Throwable ex) {
            // Any Throwable is only printed, and m_sImageShare stays empty.
            ex.printStackTrace();
        }
        return;
    }
}
