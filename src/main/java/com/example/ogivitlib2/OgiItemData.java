/*
 * Stores one stone or batch record (date, gem count, carat weight, counts of DIA, CVD, HPHT and CZ
 * stones, and free-text comments) and saves it to or loads it from a 'Name=value' text file. Until
 * setFilePath is called, the path is '/ItemParams.txt', built from the empty data directory.
 * saveItemParams writes eight lines in a fixed order. loadItemParams assigns them back by line
 * position, taking each value through getParamFromRecord.
 */
package com.example.ogivitlib2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

//-------------------------------------------
// All Data for Stone or Batch
public class OgiItemData {
    String m_sLog            = "VitLog-ItemData";

    String m_sDataDir = "";
    String  m_sParamsFile = "ItemParams.txt";

    /**
     * These defaults remain for any field whose line is missing from a loaded file.
     */
    public String m_sDate = "01/01/2020";
    public int m_nGems = 0;
    public float m_rCarat = 0;
    public int m_nDIA  = 0; // Natural Diamonds
    public int m_nCVD  = 0; // CVD Diamonds
    public int m_nHPHT = 0; // HPHT Diamonds
    public int m_nCZ   = 0; // CZ
    public String   m_sComments = "";

    /**
     * Name and value of the last record parsed by getParamFromRecord; loadItemParams uses only the
     * returned value.
     */
    String  m_sParamName = "";
    String  m_sParamValue = "";

    //--------------------------------------------
    public void setFilePath( String i_sDataDir, String i_sParamsFile ) {
        m_sDataDir = i_sDataDir;
        m_sParamsFile = i_sParamsFile;
    }

    //--------------------------------------------
    // Full Path of the Item Params File
    public String getDataFilePath() {
        String sFileParams = m_sDataDir + "/" + m_sParamsFile;

        return sFileParams;
    }   // End: public String getDataFilePath()

    //--------------------------------------------
    public boolean saveItemParams() {
        String sFilePath = getDataFilePath();
        File obFile = new File(sFilePath);
        // Asks for write permission for all users, not only the owner; the result is not checked.
        obFile.setWritable(true, false);        // Allow Write Access
        // FileWriter truncates any existing file; the writer is flushed and closed when the block
        // ends.
        try (BufferedWriter BufWR = new BufferedWriter (new FileWriter(obFile))) {

            String sItemDate = "Date=" + m_sDate + "\n";
            BufWR.write(sItemDate);

            String sNumGems = "NumGems=" + m_nGems + "\n";
            BufWR.write(sNumGems);

            String sWeight = "WeightCt=" + m_rCarat + "\n";
            BufWR.write(sWeight);

            String sDIA = "DIA=" + m_nDIA + "\n";
            BufWR.write(sDIA);

            String sCVD = "CVD=" + m_nCVD + "\n";
            BufWR.write(sCVD);

            String sHPHT = "HPHT=" + m_nHPHT + "\n";
            BufWR.write(sHPHT);

            String sCZ = "CZ=" + m_nCZ + "\n";
            BufWR.write(sCZ);

            // Newlines become '<br>' so the comment stays on one line. loadItemParams reverses
            // this, which also turns any literal '<br>' typed into the comment into a newline.
            String sCommentRep = m_sComments.replace("\n","<br>");
            String sComments = "Comments=" + sCommentRep + "\n";
            BufWR.write(sComments);


            Log.d(m_sLog, "087: Params Data saved, File " + sFilePath);
        }
        catch (FileNotFoundException ex) {
            Log.e(m_sLog, "091sp: File Not Found: " + sFilePath +"\n" + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
        catch (IOException ex) {
            Log.e(m_sLog, "096sp: Cannot write in File: " + sFilePath +"\n" + ex.getMessage());
            ex.printStackTrace();
            return false;
        }

        // False when the file could not be written; failures are also logged.
        return true;
    }   // End: public boolean saveItemParams()

    //--------------------------------------------
    public boolean loadItemParams() {
        String sFilePath = getDataFilePath();
        File obFile = new File(sFilePath);

        boolean bIs =obFile.isFile();
        Log.d(m_sLog, "109: loadItemData="+sFilePath+", Is="+bIs );
        // A missing file returns false and leaves all fields unchanged; once the file exists the
        // method returns true even if reading fails.
        if(bIs==false) return false;

        try (BufferedReader BufRD =  new BufferedReader(new FileReader(sFilePath))) {
            String sLine = "";
            String sValue;
            int niPos = 0;
            while (sLine != null) {
                sLine = BufRD.readLine();
                if(sLine==null) break;

                switch(niPos) {
                    case 0: m_sDate  = getParamFromRecord(sLine);
                        break;
                    case 1: sValue  = getParamFromRecord(sLine);
                        // A line without '=' gives an empty value, which is passed to getIntValue
                        // with 0 as the default.
                        m_nGems = OgiAppUtils.getIntValue(sValue, 0);
                        break;
                    case 2: sValue  = getParamFromRecord(sLine);
                        m_rCarat = OgiAppUtils.getFloatValue(sValue, 0.0F);
                        break;
                    case 3: sValue  = getParamFromRecord(sLine);
                        m_nDIA = OgiAppUtils.getIntValue(sValue, 0);
                        break;
                    case 4: sValue  = getParamFromRecord(sLine);
                        m_nCVD = OgiAppUtils.getIntValue(sValue, 0);
                        break;
                    case 5: sValue  = getParamFromRecord(sLine);
                        m_nHPHT = OgiAppUtils.getIntValue(sValue, 0);
                        break;
                    case 6: sValue  = getParamFromRecord(sLine);
                        m_nCZ = OgiAppUtils.getIntValue(sValue, 0);
                        break;
                    case 7: sValue  = getParamFromRecord(sLine);
                        m_sComments = sValue.replace("<br>","\n");
                        break;
                };
                niPos++;
            }   // End: while

            Log.d(m_sLog, "165: Load "+niPos+" Records from File "+sFilePath );
        }
        catch (FileNotFoundException ex) {
            Log.e(m_sLog, "169: Params File not found: " + sFilePath + "\n EX=" + ex.getMessage());
            ex.printStackTrace();
        }
        catch (IOException ex) {
            Log.e(m_sLog, "174: Cannot read Params File: " + sFilePath + "\nEX=" + ex.getMessage());
            ex.printStackTrace();
        }

        return true;
    }   // End: public boolean loadItemParams() {

    //--------------------------------------
    public String getParamFromRecord( String i_sFileRecord)
    {
        String  sRecord = i_sFileRecord;
        // Split only at the first '=', the value may contain '=' itself
        String [] asField = sRecord.split("=", 2);
        // Returns an empty string for a line with no '=' and leaves m_sParamName and m_sParamValue
        // as the previous record set them; 'DIA = 3 ' returns '3'.
        if(asField.length < 2) return "";

        m_sParamName = asField[0].trim();
        m_sParamValue = asField[1].trim();

        return m_sParamValue;
    }   // End: getParamFromRecord


}   // End: public class OgiItemData
//-------------------------------------------
