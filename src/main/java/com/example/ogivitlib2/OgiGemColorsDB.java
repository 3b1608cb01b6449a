/*
 * Keeps a text-file database of reference gem colours, one line per type, in the form
 * type=R,G,B,pixels,colorPixels,minPixInGem,minGemLevel,histStep,Rstd,Gstd,Bstd: followed by
 * comma-separated R,G,B histogram triplets. addGemAsType appends a line after searchCloseDataToGem
 * has reloaded the file and found no close record. parseColorsOfRecord and setGemFromRecord turn a
 * loaded line back into VitGem fields. m_asGemTypeHist holds the lines last read, and
 * removeRecordFromDB and rewriteGemsDB write that in-memory list back to the file.
 */
package com.example.ogivitlib2;

import android.app.Activity;

import java.util.ArrayList;

public class OgiGemColorsDB {

    String m_sLog = "VitLog-GemColorsDB";

    Activity m_Activ = null;
    OgiAppUtils m_AU = null;
    VitFileData m_FLD = null;
    /**
     * Joined to m_sDataDir by getFileTypesPath; the constructor takes the directory without a
     * trailing slash.
     */
    String m_sFileTypes = "GemTypeColorsDB.txt";
    String m_sDataDir = "";

    /**
     * Raw record lines; readAllTypes replaces this list, so indices are valid only for the last
     * read.
     */
    public ArrayList<String> m_asGemTypeHist = null;

    public int m_nMinDifRGB = 8;


    /**
     * The data directory is stored as given; nothing is read until readAllTypes or
     * searchCloseDataToGem runs.
     */
    public OgiGemColorsDB(Activity i_Activ, String i_sDataDir)
    {
        m_Activ = i_Activ;
        m_sDataDir = i_sDataDir;
        m_AU = new OgiAppUtils(m_Activ);
        m_FLD = new VitFileData();
        m_asGemTypeHist = new ArrayList<String>(100);
    }

    public String getFileTypesPath()
    {
        String sFileParams = m_sDataDir + "/" + m_sFileTypes;
        return sFileParams;
    }

    public void setMinDifRGB(int i_nPixDif)
    {
        m_nMinDifRGB = i_nPixDif;
    }

    /**
     * Empties both the in-memory records and the file, and reports true whatever the file call
     * does.
     */
    public boolean clearDB()
    {
        m_asGemTypeHist.clear();
        String sFilePath = getFileTypesPath();
        m_FLD.clearFile(sFilePath);
        return true;
    }

    public boolean addGemAsType(VitGem i_obGem, int i_nTypeID)
    {
        // The type is written into the caller's gem before the duplicate check, so the gem keeps
        // it even when the add is refused.
        i_obGem.m_nTypeID = i_nTypeID;
        // This rereads the file into m_asGemTypeHist, so any unsaved in-memory edits are replaced
        // here.
        int niGemRec = searchCloseDataToGem(i_obGem);
        if(niGemRec >= 0)
        {
            m_AU.showToast("This Type already presents in Gems DB",true);
            return false;
        }

        // These global thresholds are saved in each record next to the gem's own values, recording
        // the settings the gem was measured with.
        int nMinGemLevel = OgiGridParams.m_nGemLevelUV;
        int nMinPixInGem = OgiGridParams.m_nMinPixInGem;

        String sFilePath = getFileTypesPath();
        // Builds the 11 header fields in the order parseColorsOfRecord expects: three averages,
        // two pixel counts, two thresholds, the histogram step and three standard deviations.
        String sAddRec = i_nTypeID + "=" + i_obGem.m_nRedAvr + ","
                + i_obGem.m_nGreenAvr + "," + i_obGem.m_nBlueAvr;
        sAddRec += "," + i_obGem.m_nPixels + "," + i_obGem.m_nColorPixels + ","
                + nMinPixInGem + "," + nMinGemLevel + "," + VitGem.m_nHistStep;
        sAddRec += "," + i_obGem.m_nRedStd + "," + i_obGem.m_nGreenStd + ","
                + i_obGem.m_nBlueStd;
        sAddRec += ": ";
        // Only as many bins as the shortest channel histogram are written, and each bin is written
        // as an R,G,B triplet with a trailing comma.
        int nHist = Math.min(i_obGem.m_anHistRed.length, i_obGem.m_anHistGreen.length);
        nHist = Math.min(nHist, i_obGem.m_anHistBlue.length);
        // An empty histogram is refused without writing, because the parsers reject records with
        // fewer than nine histogram values.
        if(nHist < 1)
            return false;

        for(int nh=0; nh < nHist; nh++)
            sAddRec += i_obGem.m_anHistRed[nh] + ","
                + i_obGem.m_anHistGreen[nh] + "," + i_obGem.m_anHistBlue[nh] + ",";
        sAddRec += "\n";
        boolean bAdd = m_FLD.addRecordToTextFile(sFilePath, sAddRec);
        return bAdd;
    }

    public int readAllTypes()
    {
        String sFilePath = getFileTypesPath();
        // Each line of the file becomes one entry, and its list index is the record number used by
        // the parsers and removeRecordFromDB.
        m_asGemTypeHist = m_FLD.readTextFile(sFilePath);
        int nRecs = m_asGemTypeHist.size();
        return nRecs;
    }

    // Parse one DB record to a new VitGem object (null if record is malformed)
    public VitGem parseColorsOfRecord(int i_niRec)
    {
        // Returns a fresh VitGem; setGemFromRecord fills an existing one instead.
        int nRecs = m_asGemTypeHist.size();
        if((nRecs < 1) || (i_niRec >= nRecs) || (i_niRec < 0))
            return null;

        String sRec = m_asGemTypeHist.get(i_niRec);
        // Splits at "=" into type and data, then at ":" into header and histogram; lines without
        // both separators are treated as malformed.
        String[] asData = sRec.split("=");
        if(asData.length < 2)
            return null;
        String sType = asData[0].trim();

        String[] asParams = asData[1].trim().split(":");
        if(asParams.length < 2)
            return null;
        String sHistBase = asParams[0];
        String sColorHist = asParams[1].trim();

        String[] asHistSet = sHistBase.split(",");
        // Requires all 11 header fields, but only the first five (averages and pixel counts) are
        // loaded into the gem.
        if((asHistSet == null) || (asHistSet.length < 11))
            return null;

        int nType =     OgiAppUtils.getIntValue(sType, 0);
        int nAvrR =     OgiAppUtils.getIntValue(asHistSet[0], 0);
        int nAvrG =     OgiAppUtils.getIntValue(asHistSet[1], 0);
        int nAvrB =     OgiAppUtils.getIntValue(asHistSet[2], 0);
        // Averages are capped at 255, so a stored 300 becomes 255; no lower limit is applied.
        nAvrR = Math.min(nAvrR,255);
        nAvrG = Math.min(nAvrG,255);
        nAvrB = Math.min(nAvrB,255);
        int nPixels =   OgiAppUtils.getIntValue(asHistSet[3], 0);
        int nColorPixels = OgiAppUtils.getIntValue(asHistSet[4], 0);

        // split drops the trailing empty string left by the final comma, so "10,20,30," gives
        // three values.
        String[] asHistColors = sColorHist.split(",");
        int nHistGem = asHistColors.length;
        int nPosMax;
        int nPixRed, nPixGreen, nPixBlue;
        // Fewer than nine values, i.e. under three bins, rejects the record.
        if(nHistGem < 9)
            return null;

        VitGem obGem = new VitGem();
        nPosMax = obGem.m_anHistRed.length;
        obGem.m_nTypeID = nType;
        obGem.m_nPixels = nPixels;
        obGem.m_nColorPixels = nColorPixels;
        obGem.m_nRedAvr = nAvrR;
        obGem.m_nGreenAvr = nAvrG;
        obGem.m_nBlueAvr = nAvrB;
        // Each step reads one triplet into bin niPos; triplets beyond the gem's histogram length
        // are parsed but dropped.
        for(int ni=0, niPos=0; ni < nHistGem; ni += 3, niPos++) {
            nPixRed = OgiAppUtils.getIntValue(asHistColors[ni], 0);
            nPixGreen = OgiAppUtils.getIntValue(asHistColors[ni + 1], 0);
            nPixBlue = OgiAppUtils.getIntValue(asHistColors[ni + 2], 0);
            if (niPos < nPosMax){
                obGem.m_anHistRed[niPos] = nPixRed;
                obGem.m_anHistGreen[niPos] = nPixGreen;
                obGem.m_anHistBlue[niPos] = nPixBlue;
            }
        }
        return obGem;
    }

    // Parse gem params of one DB record to VitGem object
    public boolean setGemFromRecord(int i_niRec, VitGem o_Gem)
    {
        // Same parsing as parseColorsOfRecord, but the header needs only eight fields and the
        // histogram text is not trimmed.
        int nRecs = m_asGemTypeHist.size();
        if((nRecs < 1) || (i_niRec >= nRecs) || (i_niRec < 0))
            return false;

        String sRec = m_asGemTypeHist.get(i_niRec);
        String[] asData = sRec.split("=");
        if(asData.length < 2)
            return false;
        String sType = asData[0].trim();

        String[] asParams = asData[1].trim().split(":");
        if(asParams.length < 2)
            return false;
        String sHistBase = asParams[0];
        String sColorHist = asParams[1];

        String[] asHistSet = sHistBase.split(",");
        if((asHistSet == null) || (asHistSet.length < 8))
            return false;

        int nType =     OgiAppUtils.getIntValue(sType, 0);
        int nAvrR =     OgiAppUtils.getIntValue(asHistSet[0], 0);
        int nAvrG =     OgiAppUtils.getIntValue(asHistSet[1], 0);
        int nAvrB =     OgiAppUtils.getIntValue(asHistSet[2], 0);
        nAvrR = Math.min(nAvrR,255);
        nAvrG = Math.min(nAvrG,255);
        nAvrB = Math.min(nAvrB,255);
        int nPixels =   OgiAppUtils.getIntValue(asHistSet[3], 0);
        int nColorPixels = OgiAppUtils.getIntValue(asHistSet[4], 0);

        String[] asHistColors = sColorHist.split(",");
        int nHistGem = asHistColors.length;
        int nPixRed, nPixGreen, nPixBlue;
        if(nHistGem < 9)
            return false;

        // Fields are written into o_Gem only after all checks pass, so a false return leaves the
        // caller's gem untouched.
        int nPosMax = o_Gem.m_anHistRed.length;
        o_Gem.m_nTypeID = nType;
        o_Gem.m_nPixels = nPixels;
        o_Gem.m_nColorPixels = nColorPixels;
        o_Gem.m_nRedAvr = nAvrR;
        o_Gem.m_nGreenAvr = nAvrG;
        o_Gem.m_nBlueAvr = nAvrB;
        for(int ni=0, niPos=0; ni < nHistGem; ni += 3, niPos++) {
            nPixRed = OgiAppUtils.getIntValue(asHistColors[ni], 0);
            nPixGreen = OgiAppUtils.getIntValue(asHistColors[ni + 1], 0);
            nPixBlue = OgiAppUtils.getIntValue(asHistColors[ni + 2], 0);
            if (niPos < nPosMax){
                o_Gem.m_anHistRed[niPos] = nPixRed;
                o_Gem.m_anHistGreen[niPos] = nPixGreen;
                o_Gem.m_anHistBlue[niPos] = nPixBlue;
            }
        }
        return true;
    }

    // Search in DB record - close data to gems colors
    // Returns position of record in DB or -1 if no close gems
    public int searchCloseDataToGem(VitGem i_obGem)
    {
        // Reloads the file first, so the search always sees what is stored on disk rather than the
        // list in memory.
        readAllTypes();
        int nRecs = m_asGemTypeHist.size();
        if(nRecs < 1) return -1;

        int niGemRec = -1;
        VitGem obGemDB = new VitGem();
        boolean bIsClose = false;
        // Returns the first close record; malformed lines are skipped and a new VitGem is parsed
        // for each line.
        for(int niRec = 0; niRec < nRecs; niRec++) {
            obGemDB = parseColorsOfRecord(niRec);
            if(obGemDB != null) {
                // Closeness is decided by VitGem.isGemCloseToOther; -1 means no stored record is
                // close to this gem.
                bIsClose = i_obGem.isGemCloseToOther(obGemDB);
                if (bIsClose) {
                    niGemRec = niRec;
                    break;
                }
            }
        }
        return niGemRec;
    }

    // Rewrite all records from Array Gems DB to the file
    public void rewriteGemsDB()
    {
        // The file is rewritten from m_asGemTypeHist, so records missing from the list are lost
        // from the file.
        String sFilePath = getFileTypesPath();
        // An empty list empties the file, so the last record can be removed too.
        if(m_asGemTypeHist.size() < 1) { m_FLD.clearFile(sFilePath); return; }
        m_FLD.writeTextFile(sFilePath, m_asGemTypeHist);
    }

    // Remove specified record from the Array
    public boolean removeRecordFromDB(int i_niPos)
    {
        // i_niPos indexes the list as last loaded, so call readAllTypes first to make positions
        // match the file.
        int nRecs = m_asGemTypeHist.size();
        if(nRecs < 1)
            return false;
        if((i_niPos < 0) || (i_niPos >= nRecs))
            return false;

        nRecs = m_asGemTypeHist.size();
        m_asGemTypeHist.remove(i_niPos);
        // Saving right after the removal keeps the file in step with the list.
        rewriteGemsDB();
        nRecs = m_asGemTypeHist.size();

        return true;
    }

}
