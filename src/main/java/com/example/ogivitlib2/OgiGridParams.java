/*
 * Holds the grid settings used to find gems in a camera image: ROI bounds, grid size, cell box
 * sizes and detection thresholds, saved as 'Name=value' lines in a text file under the data
 * directory. saveGridParams writes those lines in a fixed order. loadGridParams reads them into
 * m_asParamEqValue, and decodeAllParms then assigns them by position, not by key. calcGridTable
 * splits the ROI into m_nRows × m_nCols padded VitGem cells in row-major order; the search, type
 * detection and counting methods read those cells, so it must run first and the cells' pixel
 * counts must be set before them. The four threshold fields are static, so loading changes them
 * for every instance.
 */
package com.example.ogivitlib2;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

//------------------------------------------
public class OgiGridParams {
    /**
     * Static, so each value is shared by every instance; decodeAllParms overwrites all four on a
     * load.
     */
    public static int m_nGemLevelUV = 64;   // Pixel Intensity to Detect Gem
    public static int m_nMinPixInGem = 80;  // Minimal area in Pixels for Gem
    public static int m_nMinGreyDif = 8;    // Minimal Grey Difference for Highest Frequency
    public static int m_nMinDifRGB = 8;     // Min Difference to Adjust RGB Colors

    String m_sLog = "VitLog-GridParams";
    /**
     * Gem-type database built in the constructor from the same activity and data directory;
     * detectGemTypes matches occupied cells against it.
     */
    OgiGemColorsDB m_GemDB2 = null;

    Activity m_Activ = null;
    String m_sDataDir = "";
    String m_sFileName = "GridParams.txt";
    File m_ParamFile = null;
    /**
     * Kept after saveGridParams returns; it is closed together with the BufferedWriter that wraps
     * it.
     */
    FileWriter m_FileWR = null;

    /**
     * Defaults until a load succeeds; calcGridTable reads the Roi, Cols, Rows and BoxBorder values
     * and recomputes BoxW and BoxH.
     */
    public int m_nImageW = 2880;
    public int m_nImageH = 2160;
    public int m_nRoiLevel =   64;  // ROI Upper Limit Grey
    public int m_nRoiLeft =   700;  // ROI Left
    public int m_nRoiTop =    500;  // ROI Top
    public int m_nRoiRight =  1400; // ROI Right
    public int m_nRoiBottom = 1000; // ROI Bottom
    public int m_nCols =   6;       // Grid Columns
    public int m_nRows =   6;       // Grid Rows
    public int m_nBoxW =   320;     // Grid Cell Width
    public int m_nBoxH =   320;     // Grid Cell Height
    public int m_nBoxBorder =  54;  // Empty Square Border (even!)
    public int m_nGridSide =   0;   // Grid Side

    /**
     * Raw file lines in file order; decodeAllParms maps them by index, so the line order must
     * match saveInFile.
     */
    public ArrayList<String> m_asParamEqValue = new ArrayList<>(10);
    /**
     * Output of the latest parseParamRecord call; decodeAllParms reads m_nCurValue right after
     * each call.
     */
    String  m_sCurParam = "";
    int     m_nCurValue = 0;

    /**
     * Filled by calcGridTable in row-major order, so index = row * m_nCols + column; the other
     * methods take indices into this list.
     */
    public ArrayList<VitGem>    m_ListGridCells = new ArrayList<>(36);


    //------------------------------------------
    public OgiGridParams(Activity i_Activ, String i_sDataDir) {
        m_Activ = i_Activ;
        m_sDataDir = i_sDataDir;
        m_GemDB2 = new OgiGemColorsDB(m_Activ, m_sDataDir);
    }   // End: public OgiGridParams(

    //------------------------------------------
    public String getParamsFilePath() {
        String sFileParams = m_sDataDir + "/" + m_sFileName;
        return sFileParams;
    }

    //------------------------------------------
    // Save Current Grid Parameters in File
    public void saveGridParams() {
        String sFilePath = getParamsFilePath();
        m_ParamFile = new File(sFilePath);
        // Requests write permission for all users rather than only the owner; the returned success
        // flag is ignored.
        m_ParamFile.setWritable(true, false);
        try {
            // FileWriter replaces any existing content; closing the BufferedWriter at the end of
            // the block flushes the lines and also closes this writer.
            m_FileWR = new FileWriter(m_ParamFile);
            try (BufferedWriter bufWR =  new BufferedWriter(m_FileWR)) {
                saveInFile(bufWR);
            }
        }
        catch (FileNotFoundException ex) {
            // Failures are only logged, and the void return gives the caller no result to check.
            Log.e(m_sLog, "062: File Not Found: " + sFilePath +"\n" + ex.getMessage());
            ex.printStackTrace();
        }
        catch (IOException ex) {
            Log.e(m_sLog, "067: Cannot write to File: " + sFilePath +"\n" + ex.getMessage());
            ex.printStackTrace();
        }
    }   // End: public void saveGridParams()

    //------------------------------------------
    protected void saveInFile(BufferedWriter i_BufWR) throws IOException {
        // One 'Name=value' line per field, in the exact order decodeAllParms expects: positions 0
        // to 12 are instance fields and 13 to 16 are the static thresholds.
        i_BufWR.write("ImageW=" + m_nImageW + "\n");
        i_BufWR.write("ImageH=" + m_nImageH + "\n");
        i_BufWR.write("RoiLevel=" + m_nRoiLevel+ "\n");
        i_BufWR.write("RoiLeft=" + m_nRoiLeft + "\n");
        i_BufWR.write("RoiTop=" + m_nRoiTop + "\n");
        i_BufWR.write("RoiRight=" + m_nRoiRight + "\n");
        i_BufWR.write("RoiBottom=" + m_nRoiBottom + "\n");
        i_BufWR.write("Cols=" + m_nCols + "\n");
        i_BufWR.write("Rows=" + m_nRows + "\n");
        i_BufWR.write("BoxW=" + m_nBoxW + "\n");
        i_BufWR.write("BoxH=" + m_nBoxH + "\n");
        i_BufWR.write("BoxBorder=" + m_nBoxBorder + "\n");
        i_BufWR.write("GridSide=" + m_nGridSide + "\n");

        i_BufWR.write("GemLevelUV=" + m_nGemLevelUV + "\n");
        i_BufWR.write("MinPixInGem=" + m_nMinPixInGem + "\n");
        i_BufWR.write("MinGreyDif="  + m_nMinGreyDif + "\n");
        i_BufWR.write("MinDifRFB="  + m_nMinDifRGB + "\n");

        // StepHist is written as an 18th line from VitGem's static step, but decodeAllParms reads
        // only the first 17 lines, so a load does not restore it.
        int nStepHist = VitGem.m_nHistStep;
        i_BufWR.write("StepHist=" + nStepHist + "\n");
    }   // End: protected void saveInFile( BufferedWriter i_BufWR)


    //--------------------------------------
    public boolean loadGridParams( ) {
        String  sFilePath = getParamsFilePath();
        m_ParamFile = new File(sFilePath);

        // Returns false only when no regular file exists; after that the method returns true even
        // if reading throws, and decodeAllParms works on whatever lines were read.
        boolean bIsFile = m_ParamFile.isFile();
        if (bIsFile==false) {
            return false;
        }   // End: if(bIsFile==false)

        // Cleared first so that lines from an earlier load do not shift the positional decoding.
        m_asParamEqValue.clear();
        try (BufferedReader BufRD =  new BufferedReader(new FileReader(sFilePath))) {
            String sDataLine = "";

            // Read Full File to m_asParamEqValue
            while ((sDataLine = BufRD.readLine()) != null) {
                m_asParamEqValue.add(sDataLine);
            }   // End: while
        }
        catch (FileNotFoundException ex) {
            Log.e(m_sLog, "105: Params File not found: " + sFilePath + "\n EX=" + ex.getMessage());
            ex.printStackTrace();
        }
        catch (IOException ex) {
            Log.e(m_sLog, "109: Cannot read Params File: " + sFilePath + "\nEX=" + ex.getMessage());
            ex.printStackTrace();
        }

        // Parameters in m_asParamEqValue, transfer to Local Class Variables
        decodeAllParms();
        return true;
    }   // End: public boolean loadGridParams(

    //--------------------------------------
    public boolean parseParamRecord( String i_sParamEqValue)
    {
        String  sRecord = i_sParamEqValue;
        // Split without a limit: 'Cols= 6 ' gives name 'Cols' and value 6, 'A=1=2' keeps only '1',
        // and 'Cols=' yields a single field because trailing empty strings are dropped.
        String [] asField = sRecord.split("=");
        // On false, m_sCurParam and m_nCurValue keep the values from the previous call.
        if(asField.length < 2) return false;

        m_sCurParam = asField[0].trim();
        String sValue = asField[1].trim();
        try {
            m_nCurValue = Integer.parseInt(sValue);
        }
        catch (Exception ex) {
            // A non-numeric value such as 'abc' becomes -1 rather than stopping the decoding.
            m_nCurValue = -1;
            Log.e(m_sLog, "147: EX="+ ex.getMessage());
        }
        return true;
    }   // End: parseParamRecord

    //------------------------------------------
    // Parameters in m_asParamEqValue are parsed to Local Class Variables
    public boolean decodeAllParms() {
        int nSize = m_asParamEqValue.size();
        // At least 17 lines are needed, one per decoded field; the key text of each line is never
        // compared, only its position.
        if(nSize < 17) {
            return false;
        }

        String sRec0 = m_asParamEqValue.get(0);
        // The boolean from parseParamRecord is not checked, so a line without '=' assigns the
        // previous record's value to this field.
        parseParamRecord( sRec0 );
        m_nImageW  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(1) );
        m_nImageH  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(2) );
        m_nRoiLevel  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(3) );
        m_nRoiLeft  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(4) );
        m_nRoiTop  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(5) );
        m_nRoiRight  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(6) );
        m_nRoiBottom  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(7) );
        m_nCols  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(8) );
        m_nRows  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(9) );
        m_nBoxW  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(10) );
        m_nBoxH  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(11) );
        m_nBoxBorder  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(12) );
        m_nGridSide  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(13) );
        m_nGemLevelUV  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(14) );
        m_nMinPixInGem  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(15) );
        m_nMinGreyDif  = m_nCurValue;

        parseParamRecord( m_asParamEqValue.get(16) );
        m_nMinDifRGB  = m_nCurValue;


        return true;
    }   // End: public boolean decodeAllParms()

    //----------------------------------------------
    public Rect getGridROI() {
        Rect rcROI = new Rect(m_nRoiLeft, m_nRoiTop, m_nRoiRight, m_nRoiBottom);

        return rcROI;
    }   // End: public Rect getGridROI()

    //---------------------------------------------------
    public void calcGridTable() {
        // Old cells are discarded along with any color data stored in them.
        m_ListGridCells.clear();

        // Calculate Padded Cell Borders Lists
        int nBord2 = m_nBoxBorder / 2;  // Half-Border
        // With the defaults, (1400 - 700 - 27) / 6 = 112 and (1000 - 500 - 27) / 6 = 78 by integer
        // division. m_nCols and m_nRows must be nonzero, or Java throws ArithmeticException.
        // Loaded BoxW and BoxH values are overwritten here.
        m_nBoxW = (m_nRoiRight - m_nRoiLeft - nBord2) / m_nCols;
        m_nBoxH = (m_nRoiBottom - m_nRoiTop - nBord2) / m_nRows;

        int nYT =0, nYB=0;
        int nXL=0, nXR=0;
        int niGem=0;
        // Verticals
        for(int ny=0; ny < m_nRows; ny++) {
            // With the defaults, the first cell has top 500 + 27 = 527 and bottom 527 + 78 - 27 =
            // 578, left 727 and right 727 + 112 - 27 = 812. The next cell starts at 839, which
            // leaves a 27-pixel gap.
            nYT = m_nBoxH*ny + m_nRoiTop + nBord2;
            nYB = nYT + m_nBoxH - nBord2;

            for(int nx=0; nx < m_nCols; nx++) {
                nXL = m_nBoxW * nx + m_nRoiLeft + nBord2;
                nXR = nXL + m_nBoxW - nBord2;

                Rect rcCell = new Rect(nXL, nYT, nXR, nYB);
                VitGem obCell = new VitGem();
                obCell.m_rcCell = rcCell;
                // Positions are 1-based, so a 6×6 grid numbers its cells 1 to 36 while list
                // indices run from 0 to 35.
                obCell.m_nGemPos =  (niGem+1);
                m_ListGridCells.add(obCell);
                niGem++;
            }   // End: for(x..)
        }   // End: for(y...)

        int nCells = m_ListGridCells.size();
        Log.d(m_sLog, "273: Cells Created N="+nCells);
    }   // End: public void calcGridTable()

    //--------------------------------------------------------------
    public String getAverageRGB(int i_niCell) {
        int nCells = m_ListGridCells.size();
        // '#000000' is returned for an empty grid or for an index outside 0..size-1; otherwise the
        // result is the cell's own RGB string.
        String sRGB = "#000000";
        if(nCells < 1) return sRGB;
        if((i_niCell < 0) || (i_niCell >= nCells)) return sRGB;

        VitGem obCell = m_ListGridCells.get(i_niCell);
        String sAvrRGB = obCell.getRgbStr();
        return sAvrRGB;
    }   // End: public String getAverageRGB()

    //--------------------------------------------------------------
    public int searchFirstGemFromPos(int i_nInitPos ) {
        int nCells = m_ListGridCells.size();
        if(nCells < 1) return -1;
        if((i_nInitPos < 0) || (i_nInitPos >= nCells))
            return -1;

        VitGem obCell;
        int niPos = -1;
        // Finds the first cell at or after the start index with at least one color pixel, or -1;
        // calling again with result + 1 walks through the occupied cells.
        for(int ni=i_nInitPos; ni < nCells; ni++) {
            obCell = m_ListGridCells.get(ni);
            if(obCell.m_nColorPixels < 1) continue;
            niPos = ni;
            break;
        }   // End: for(int ni=i_nInitPos..)

        return niPos;
    }   // End: public int searchFirstGemFromPos(int i_nInitPos )

    //--------------------------------------------------------------
    // return: Total Gems for all RGB Values
    public int detectGemTypes() {
        // An empty grid returns 0 before the database is touched; otherwise all types are reread
        // on every call.
        int nCells = m_ListGridCells.size();
        if(nCells < 1) return 0;

        // Read all Gem Types from DB
        m_GemDB2.readAllTypes();

        // Check all Cells, if it has Color Pixels, search its Gem Type
        VitGem obCell;
        int nGems = 0;
        for(int ni=0; ni < nCells; ni++) {
            obCell = m_ListGridCells.get(ni);

            if(obCell.m_nColorPixels < 1) continue;
            // Every cell with color pixels is counted, whether or not a record matches; a negative
            // record index leaves the cell as it was.
            nGems++;

            // Search Close Value and Correct Cell with type Name and Color
            int niRec = m_GemDB2.searchCloseDataToGem(obCell);
            if( niRec >= 0) {
                m_GemDB2.setGemFromRecord(niRec, obCell);
            }   // End: if(niRec >= 0)
        }

        return nGems;
    }   // End: public int detectGemTypes(


    //--------------------------------------------------------------
    public int[] getNumGemsByTypes() {
        // Index 0 counts all occupied cells, indices 1 to 4 count cells with m_nTypeID 1 to 4, and
        // index 5 counts any other ID, so [0] always equals the sum of [1] to [5].
        int [] anGemTypes = {0, 0,0,0,0,0};

        int nCells = m_ListGridCells.size();
        if(nCells < 1) return anGemTypes;

        VitGem obCell;
        for(int ni=0; ni < nCells; ni++) {
            obCell = m_ListGridCells.get(ni);
            if(obCell.m_nColorPixels < 1) continue;

            int nTypeID = obCell.m_nTypeID;
            anGemTypes[0]++;
            switch ( nTypeID) {
                case 1: anGemTypes[1]++; break;
                case 2: anGemTypes[2]++; break;
                case 3: anGemTypes[3]++; break;
                case 4:  anGemTypes[4]++; break;
                default: anGemTypes[5]++; break;
            }   // End: switch(nTypeID)
        }   // End: for(int ni=0..)

        return anGemTypes;
    }   // End: public int[] getNumGemsByTypes()



}   // End: public class OgiGridParams
//------------------------------------------
