/*
 * Manages the app's external data directory and the image file names stored in it. Names follow
 * the pattern prefix_ID_suffix_.jpg, where the ID is a yyMMdd-HHmmss timestamp; methods build such
 * names and paths, split them back into fields, and derive the matching Params text file name.
 * getOrCreateDataDir must succeed before anything else, because it sets m_sDataDir, which every
 * path builder and directory scan uses. Each readList method clears and refills the one shared
 * m_listFileNames and returns it. getFileNameByPos, sortFilesListByID and logFileNamesInList then
 * work on whichever list was read last.
 */
package com.example.ogivitlib2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class OgiFileUtils2 {

    /**
     * Positions 0..4 index the suffix table in getSerialSuffix; any other value maps to "Undef".
     */
    public static final int ITEM_SOURCE = 0;
    public static final int ITEM_UV = 1;
    public static final int ITEM_HPHT = 2;
    public static final int ITEM_FILTERED = 3;
    public static final int ITEM_SNAP = 4;

    /**
     * Static, so every instance shares these prefixes; readListSerialFilesBySuffix and
     * readListIconImages match file prefixes against them ignoring case.
     */
    static String m_sSerialPrefix = "Auto";
    static String m_sIconSerial = "Iauto";
    static String m_sSnapPrefix = "Snap";
    static String m_sIconSnap = "Isnap";
    static String m_sTestPrefix = "Test";
    /**
     * Static: holds "ID" until getNextSerial_ID first runs, then the most recent timestamp ID for
     * all instances.
     */
    static String m_sSerialID = "ID";
    String m_sLog = "VitLog-FU";

    Activity m_Activ = null;
    Context m_Context = null;
    OgiAppUtils m_AppUtils = null;

    String m_sDataDir = "";
    /**
     * Shared result buffer for every directory scan; each scan clears it, so a list returned
     * earlier changes when another scan runs.
     */
    public ArrayList<String> m_listFileNames =  new ArrayList<String>(100);
    /**
     * Set by getSerialFileName and getSerialFilePath, so it holds the ID of the last name built,
     * not of the last file written.
     */
    public String m_sLastFileID = "";
    String m_sLastFileName = "";
    String m_sLastFilePath = "";

    /**
     * Read by m_obCompareID at compare time; sortFilesListByID sets it just before sorting.
     */
    public boolean m_bOrderAZ = false;

    // Compare files names by IDs
    public final Comparator<String> m_obCompareID = new Comparator<String>() {
        // Compares the ID field when both names have at least three underscore fields:
        // "Auto_220101-101010_UV_.jpg" and "Snap_211231-235959_Snap_.jpg" compare "220101-101010"
        // with "211231-235959". Since IDs are yyMMdd-HHmmss, text order matches time order within
        // one century.
        public int compare(String i_S1, String i_S2)
        {
            String s1 = i_S1;
            String s2 = i_S2;
            String[] asParams1 = i_S1.split("_");
            String[] asParams2 = i_S2.split("_");
            // If either name has fewer than three fields, the two whole names are compared
            // instead.
            if((asParams1.length > 2) && (asParams2.length > 2))
            {
                s1 = asParams1[1];
                s2 = asParams2[1];
            }
            int nComp = s1.compareToIgnoreCase(s2);
            // With m_bOrderAZ true the result is negated, so the list sorts in descending order.
            if(m_bOrderAZ)
                return -nComp;
            else
                return nComp;
        }
    };

    /**
     * Uses the application context for storage calls, so the helper does not depend on the
     * Activity's context for file access; the Activity itself is passed to OgiAppUtils, which
     * shows the toasts.
     */
    public OgiFileUtils2(Activity i_Activ)
    {
        m_Activ = i_Activ;
        m_Context = i_Activ.getApplicationContext();
        m_AppUtils = new OgiAppUtils(i_Activ);
    }
    /**
     * Returns 2 for mounted read/write, 1 for mounted read-only, and 0 for any other state.
     */
    public int checkExternalStorage()
    {
        int niState = 0;
        String sState = Environment.getExternalStorageState();

        if(Environment.MEDIA_MOUNTED.equals(sState))
            niState = 2;
        // We can read and write the media
        else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(sState))
            niState = 1;
        return niState;
    }

    /**
     * Requires state 2, because the app writes images there. On success it records the absolute
     * path in m_sDataDir and returns the directory; on failure it shows a toast and returns null,
     * leaving m_sDataDir unchanged.
     */
    public File getOrCreateDataDir()
    {
        File fileExtDir = null;
        String sExtPath = "";

        int niState = checkExternalStorage();
        if( niState < 2 )
        {
            m_AppUtils.showToast("061: External Storage not accessible.", true);
            return null;
        }

        // This is the app-specific external files directory; an existing directory is reused as
        // is, otherwise mkdirs creates it along with any missing parents.
        fileExtDir = m_Context.getExternalFilesDir(null);
        sExtPath = fileExtDir.getAbsolutePath();
        boolean bIsDir = fileExtDir.isDirectory();
        if( bIsDir )
        {
            m_sDataDir = sExtPath;
            return fileExtDir;
        }

        boolean bNewDir = fileExtDir.mkdirs();
        if(bNewDir)
        {
            Log.d(m_sLog, "088: New Data Path Created: " + sExtPath);
            m_sDataDir = sExtPath;
            return fileExtDir;
        }
        else
        {
            Log.e(m_sLog, "092: Cannot create new Data Path: " + sExtPath);
            m_AppUtils.showToast("Cannot create Data Path for Application", true);
        }
        return null;
    }


    public String getDataDir() { return m_sDataDir; }

    /**
     * Formats the current time, e.g. 2022-01-01 10:10:10 gives "220101-101010". It also stores the
     * result in the static m_sSerialID, which getLastSerialID returns.
     */
    public String getNextSerial_ID()
    {
        // Example of Date ID: 22MMDD-HHMMSS
        SimpleDateFormat obSDF = new SimpleDateFormat("yyMMdd-HHmmss");
        return m_sSerialID = obSDF.format(new Date());
    }
    public String getLastSerialID() { return m_sSerialID; }
    public String getSerialPrefix() { return m_sSerialPrefix; }
    public String getIconSerialPrefix() { return m_sIconSerial; }
    public String getSnapPrefix() { return m_sSnapPrefix; }
    public String getIconSnapPrefix() { return m_sIconSnap; }
    public String getTestPrefix() { return m_sTestPrefix; }

    /**
     * Maps an ITEM_ constant to its suffix word, e.g. ITEM_UV (1) gives "UV"; a negative position
     * or one above ITEM_SNAP gives "Undef".
     */
    public String getSerialSuffix(int i_niPos)
    {
        String[] asSuffix = { "Source", "UV", "HPHT", "Filtered", "Snap", "Undef" };
        if((i_niPos >= 0) && (i_niPos <= ITEM_SNAP))
            return asSuffix[i_niPos];
        return "Undef";
    }

    /**
     * Example: ("Auto", "220101-101010", "UV") gives "Auto_220101-101010_UV_.jpg". The underscore
     * before ".jpg" makes split("_") yield exactly four fields, the fourth being ".jpg", which the
     * list readers test.
     */
    public String getSerialFileName(String i_sPrefix, String i_sID, String i_sSuffix)
    {
        m_sLastFileID = i_sID;
        return m_sLastFileName = i_sPrefix + "_" + i_sID + "_" + i_sSuffix + "_.jpg";
    }

    /**
     * Same name as getSerialFileName, joined to m_sDataDir with "/"; the name, ID and full path
     * are all stored in the last-file fields.
     */
    public String getSerialFilePath(String i_sPrefix, String i_sID, String i_sSuffix)
    {
        m_sLastFileID = i_sID;
        m_sLastFileName = i_sPrefix + "_" + i_sID + "_" + i_sSuffix + "_.jpg";
        return m_sLastFilePath = m_sDataDir + "/" + m_sLastFileName;
    }

    // Set other suffix to File Name (when only one item should be changed in pics set)
    public String getSerialNameWithNewSuffix(String i_sOldSerialName, String i_sNewSuffix)
    {
        // When the old name doesn't split into four or more fields, the new name falls back to
        // prefix "OGI" and ID "ID", e.g. "OGI_ID_HPHT_.jpg".
        String[] asField = splitSerialImageName(i_sOldSerialName);
        String sPrefix = "OGI";
        String sID = "ID";
        if(asField != null)
        {
            if(asField.length > 3) {
                sPrefix = asField[0];
                sID = asField[1];
            }
        }
        // Goes through getSerialFileName, so this also overwrites m_sLastFileID and
        // m_sLastFileName.
        String sNewName = getSerialFileName(sPrefix, sID, i_sNewSuffix);
        return sNewName;
    }

    // Check if given File exist and return File by its Path
    public File getFileIfExist(String i_sFileName)
    {
        // Looks only inside m_sDataDir; a directory or a missing entry yields null.
        String sFilePath = m_sDataDir + "/" + i_sFileName;

        File obFile = new File(sFilePath);
        boolean bIs = obFile.isFile();
        if(!bIs)
            return null;
        return obFile;
    }

    // Split image file name (just like "OGI_200101-123456_Source_.jpg") to four terms
    public String[] splitSerialImageName(String i_sFileName)
    {
        // Returns every field, not just four; callers use indices 0..3 (prefix, ID, suffix,
        // extension).
        String[] asParams = i_sFileName.split("_");
        if(asParams.length < 4)
            return null;  // Error file name format
        return asParams;
    }

    // Extract serial ID from image name
    public String getSerialIdFromName(String i_sImageName)
    {
        // Null input yields the placeholder "ID", while a name with fewer than four fields yields
        // an empty string, so callers see two different fallbacks.
        if((i_sImageName == null) || (i_sImageName == ""))
            return "ID";

        // get file params name
        String[] asParams = i_sImageName.split("_");
        if(asParams.length < 4)
            return "";
        String sID = asParams[1];
        return sID;
    }

    /**
     * Keeps the prefix and ID and replaces the rest, e.g. "Auto_220101-101010_UV_.jpg" gives
     * "Auto_220101-101010_Params_.txt"; names with fewer than four fields give "".
     */
    public String getFileParamsName(String i_sImageName)
    {
        // get file params name
        String[] asParams = i_sImageName.split("_");
        if(asParams.length < 4)
            return "";
        String sChannel = asParams[0];
        String sID = asParams[1];

        String sParamsName = sChannel + "_" + sID + "_Params_.txt";
        return sParamsName;
    }

    // Scan Data Dir and make list of file names
    public ArrayList<String> readListFilesByExt(String i_sExt)
    {
        // Until getOrCreateDataDir has stored a path, the scan returns null.
        String sDir = getDataDir();
        if(sDir == "") return null;

        File obPath = new File(sDir);
        boolean bIsDir = obPath.isDirectory();
        if(!bIsDir)
            return null;

        String[] asInpNames = obPath.list();
        // The shared list is cleared before the empty-directory check, so an empty directory
        // returns null and leaves the list empty.
        m_listFileNames.clear();
        int nFiles = asInpNames.length;
        if(nFiles < 1)
            return null;

        for(int nf=0; nf < nFiles; nf++)
        {
            String sFileName = asInpNames[nf];
            // The extension test is a plain endsWith on the whole name, so ".jpg" also matches a
            // name like "x_.jpg" and is case-sensitive.
            if(i_sExt == "")
                // We read all files
                m_listFileNames.add(sFileName);
            else
            {
                // Use only mentioned extension
                boolean bIsExt = sFileName.endsWith(i_sExt);
                Log.d(m_sLog, "258: File=" + sFileName + ", Ext=" + i_sExt + ", Is=" + bIsExt);
                if (bIsExt)
                    m_listFileNames.add(sFileName);
            }
        }
        int nNames = m_listFileNames.size();
        Log.d(m_sLog, "263: readListFilesByExt N=" + nNames + " from " + nFiles);
        return m_listFileNames;
    }

    // Get file name by its position in list
    public String getFileNameByPos(int i_niPos)
    {
        // Indexes the list from the most recent scan or sort; out-of-range positions give null.
        int nNames = m_listFileNames.size();
        if((i_niPos < 0) || (i_niPos >= nNames))
            return null;
        String sName = m_listFileNames.get(i_niPos);
        return sName;
    }

    // Make list of images with serial prefix and by specified ID
    public ArrayList<String> readListSerialFilesByID(String i_sImageID)
    {
        // Unlike readListFilesByExt, an empty directory returns null here before the shared list
        // is cleared, so the previous list survives.
        String sDir = getDataDir();
        if(sDir == "") return null;

        File obPath = new File(sDir);
        boolean bIsDir = obPath.isDirectory();
        if(!bIsDir)
            return null;

        String[] asInpNames = obPath.list();
        int nFiles = asInpNames.length;
        if(nFiles < 1)
            return null;

        m_listFileNames.clear();
        for(int nf=0; nf < nFiles; nf++)
        {
            String sFileName = asInpNames[nf];
            // Any name with four or more fields qualifies regardless of prefix or extension, so a
            // Params .txt file with the same ID is listed along with the images.
            String[] asPart = splitSerialImageName(sFileName);
            if(asPart != null)
            {
                String sID = asPart[1];
                if (sID.equalsIgnoreCase(i_sImageID))
                    m_listFileNames.add(sFileName);
            }
        }
        return m_listFileNames;
    }

    // Make list of all Jpeg images inside data dir with specified suffix
    // i_bAnyPrefix - include all file prefixes (or only with current serial prefix)
    // i_bAddSnap - add to list Snap images with specified suffix
    public ArrayList<String> readListSerialFilesBySuffix(String i_sSuffix,
                                                         boolean i_bAnyPrefix, boolean i_bAddSnap)
    {
        // Lists names whose fourth field is ".jpg" and whose suffix matches. With i_bAddSnap,
        // "Snap" suffixes are added too; without i_bAnyPrefix, only prefix "Auto" is kept.
        // Example: ("UV", false, true) keeps "Auto_220101-101010_UV_.jpg" and
        // "Auto_220101-101010_Snap_.jpg" but drops "Test_220101-101010_UV_.jpg".
        String sDir = getDataDir();
        if(sDir == "") return null;

        File obPath = new File(sDir);
        boolean bIsDir = obPath.isDirectory();
        if(!bIsDir)
            return null;

        String[] asInpNames = obPath.list();
        int nFiles = asInpNames.length;
        if(nFiles < 1)
            return null;

        // Get suffix of Snap images
        String sSnapSuff = getSerialSuffix(ITEM_SNAP);

        // The list is cleared only after the empty-directory check, so an empty directory returns
        // null and leaves the previous list as it was.
        m_listFileNames.clear();
        for(int nf=0; nf < nFiles; nf++)
        {
            String sFileName = asInpNames[nf];
            String[] asPart = splitSerialImageName(sFileName);
            if(asPart != null)
            {
                String sPrefix = asPart[0];
                String sSuffix = asPart[2];
                // Requires the exact fourth field ".jpg" (ignoring case), so names with extra
                // underscores, whose fourth field is something else, are skipped.
                if(asPart[3].equalsIgnoreCase(".jpg"))
                {
                    // All JPG files
                    if(sSuffix.equalsIgnoreCase(i_sSuffix) ||
                       (i_bAddSnap && sSuffix.equalsIgnoreCase(sSnapSuff)))
                    {
                        // Found File with required suffix
                        // Check if we keep only images with current prefix
                        if(i_bAnyPrefix)
                            m_listFileNames.add(sFileName);
                        else if(sPrefix.equalsIgnoreCase(m_sSerialPrefix))
                            m_listFileNames.add(sFileName);
                    }
                }
            }
        }

        int nNames = m_listFileNames.size();
        Log.d(m_sLog, "350: readListSerialFilesBySuffix =" + i_sSuffix + ", N=" + nNames + " from " + nFiles);
        return m_listFileNames;
    }

    // Logging names of files in the Data list
    public void logFileNamesInList()
    {
        // Writes one info line per entry with its index, matching the positions getFileNameByPos
        // uses.
        int nNames = m_listFileNames.size();
        if(nNames < 1)
            return;
        for(int nf=0; nf < nNames; nf++)
        {
            String sFile = m_listFileNames.get(nf);
            Log.i(m_sLog, "297FU: Pos=" + nf + ", File=" + sFile);
        }
    }

    // Sort files list by identety
    public void sortFilesListByID(boolean i_bOrderAZ)
    {
        // List.sort exists only from API 24; on older SDKs the list keeps directory order and
        // m_bOrderAZ is left unchanged.
        int nSdkVer = Build.VERSION.SDK_INT;
        if(nSdkVer >= 24)
        {
            m_bOrderAZ = i_bOrderAZ;
            m_listFileNames.sort(m_obCompareID);
        }

        int nFiles = m_listFileNames.size();
        Log.d(m_sLog, "402: sortFilesListByID Sdk=" + nSdkVer + ", AZ=" + m_bOrderAZ + ", N=" + nFiles);
    }

    /**
     * Returns false when the path is not a regular file; true means a file existed and deletion
     * was attempted, since the result of delete() is not checked.
     */
    public boolean deleteFile(String i_sPath)
    {
        File obFile = new File(i_sPath);
        boolean bIs = obFile.isFile();
        if(!bIs)
            return false;
        obFile.delete();
        return true;
    }

    // Delete list of files from given Dir (used for removal Icons)
    public void deleteAllFilesByList(String i_sFilesDir, ArrayList<String> i_listFileNames)
    {
        // Null entries and names that are not regular files inside i_sFilesDir are skipped
        // silently.
        int nFiles = i_listFileNames.size();
        if(nFiles < 1)
            return;
        for(int nf=0; nf < nFiles; nf++)
        {
            String sFileName = i_listFileNames.get(nf);
            // Remove entire file
            if(sFileName != null)
            {
                // Names are joined to the given directory rather than m_sDataDir, so this works
                // for any folder.
                String sFilePath = i_sFilesDir + "/" + sFileName;
                File obFile = new File(sFilePath);
                boolean bIs = obFile.isFile();
                if(bIs)
                    obFile.delete();
            }
        }
    }

    //---- Access to Icons Image Files --------------------------

    // Create list of Icon documents
    // i_bAddSnap - add to list Snap images with specified suffix
    public ArrayList<String> readListIconImages(boolean i_bAddSnap)
    {
        // Selects by prefix alone, "Iauto" and optionally "Isnap", ignoring case; the suffix and
        // extension are not checked.
        String sDir = getDataDir();
        if(sDir == "") return null;

        File obPath = new File(sDir);
        boolean bIsDir = obPath.isDirectory();
        if(!bIsDir)
            return null;

        String[] asInpNames = obPath.list();
        int nFiles = asInpNames.length;
        if(nFiles < 1)
            return null;


        // As in the other serial scans, the list is cleared only once the directory is known to be
        // non-empty.
        m_listFileNames.clear();
        for(int nf=0; nf < nFiles; nf++)
        {
            String sFileName = asInpNames[nf];
            String[] asPart = splitSerialImageName(sFileName);
            if(asPart != null)
            {
                String sPrefix = asPart[0];
                // With i_bAddSnap false, "Isnap" names are excluded even though they otherwise fit
                // the name pattern.
                boolean bCmpOK = sPrefix.equalsIgnoreCase(m_sIconSerial);
                if(!bCmpOK && i_bAddSnap) {
                    bCmpOK = sPrefix.equalsIgnoreCase(m_sIconSnap);
                }
                if(bCmpOK)
                {
                    // Found File with required prefix (Icon or Snap)
                    m_listFileNames.add(sFileName);
                }
            }
        }

        int nNames = m_listFileNames.size();
        Log.d(m_sLog, "485: readListIconImages, N=" + nNames + " from " + nFiles);
        return m_listFileNames;
    }

}
