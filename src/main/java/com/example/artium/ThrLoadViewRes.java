/*
 * Loads a gem item's saved parameters on a background thread and reports the result to
 * MainViewResults through a Handler. startUploadData records the directory and file name, sets
 * m_bProcess and starts a thread that runs exeProcBg. That method copies the OgiItemData fields
 * into the public totals and posts a message whose arg1 is 1 on success or -1 on failure.
 * handleMessage clears m_bProcess and sets m_bResult. On success it also passes this object to the
 * view results and refreshes the sample images.
 */
package com.example.artium;

import android.os.Handler;
import android.os.Message;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiItemData;

public class ThrLoadViewRes {

    String m_sLog = "VitLog-LoadViewRes";
    MainViewResults m_VRes = null;
    OgiAppUtils m_AU = null;

    OgiItemData  m_ItemData = null;

    String m_sDataDir="";
    String m_sFileParams="";


    public String m_sDate="";
    public String m_sComments = "";
    public float m_rSumCarats=0;
    public int m_nSumGems=0;
    public int m_nDIA =0;
    public int m_nCVD =0;
    public int m_nHPHT=0;
    public int m_nCZ  =0;

    public boolean m_bResult = false;
    public boolean m_bProcess = false;



    public ThrLoadViewRes(MainViewResults i_MVR, OgiAppUtils i_AU){
        m_VRes = i_MVR;
        m_AU = i_AU;
        m_ItemData = new OgiItemData();
    }
    /**
     * Can also be called synchronously. On a failed load it returns false and the previous totals
     * stay as they were.
     */
    public boolean loadItemData(String i_sDataDir, String i_sFileParamsName) {


        m_ItemData.setFilePath(i_sDataDir,i_sFileParamsName);
        boolean bLoad = m_ItemData.loadItemParams();

        if(!bLoad) {
            return(false);
        }

        m_sComments = m_ItemData.m_sComments;
        m_sDate     = m_ItemData.m_sDate;

        m_nSumGems  = m_ItemData.m_nGems;
        m_rSumCarats= m_ItemData.m_rCarat;
        m_nDIA      = m_ItemData.m_nDIA;
        m_nCVD      = m_ItemData.m_nCVD;
        m_nHPHT     = m_ItemData.m_nHPHT;
        m_nCZ       = m_ItemData.m_nCZ;

        return(true);
    }
    public void startUploadData(final String i_sDataDir, final String i_sFileParamsName)
    {
        m_sDataDir = i_sDataDir;
        m_sFileParams = i_sFileParamsName;

        // Set before the thread starts, so callers see the load as busy at once; it is cleared
        // only in handleMessage.
        m_bProcess = true;
        Thread obThrParams = new Thread(null,m_LoadParamsThr, "Load Gem Params");
        obThrParams.start();
    }
    private Runnable m_LoadParamsThr = new Runnable() {
        @Override
        public void run() {
            exeProcBg(0);
        }
    };

    public void exeProcBg(int i_nCode)
    {
        if(m_AU!=null) m_AU.waitPauseMsec(100);

        boolean bRet = loadItemData(m_sDataDir,m_sFileParams);

        Message msgEnd = new Message();
        // arg1 defaults to -1 and becomes 1 only when the load succeeded.
        msgEnd.arg1 = -1;
        if(bRet) msgEnd.arg1 = 1;
        m_HandlerData.sendMessage(msgEnd);

        if(m_AU!=null) m_AU.waitPauseMsec(100);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so build
     * this object on the UI thread for handleMessage to touch views safely.
     */
    Handler m_HandlerData = new Handler() {
        @Override
        public void handleMessage(Message i_sMsg) {
            int nRet = i_sMsg.arg1;
            m_bProcess = false;

            // Success is tested as arg1 >= 0, which only the value 1 sent by exeProcBg meets.
            if(nRet >= 0) {
                m_bResult = true;
                m_VRes.setGemResults(ThrLoadViewRes.this);
                m_VRes.setSampleImages();
                if(m_AU != null) m_AU.showToast("Load Gem Params OK",true);
            }else{
                m_bResult = false;
                if(m_AU != null) m_AU.showToast("Cannot Load Gem Params",true);
            }

        }
    };

}
