/*
 * Holds the color statistics of one grid cell of an image: pixel counts, per-channel average and
 * standard deviation, and coarse per-channel histograms, plus a gem type code. Histograms are
 * filled pixel by pixel through addColorToHistogram and can be rescaled by normalizeHistogram. Two
 * cells are compared either by whether their average-plus-or-minus-deviation ranges overlap on
 * every channel, or by the share of pixels at the peak histogram bin. Static tables map type codes
 * to display names and colors, falling back to the first entry for codes out of range.
 */
package com.example.ogivitlib2;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

// ----------------------------------------------------------
//              GEM CELL IN AN OGI IMAGE
//  To visualize items with fast access so listed as public
// -----------------------------------------------------------
public class VitGem
{
    String m_sLog = "VitLog-GemCell";
    /**
     * Holds one of the type constants declared below; it is read by the instance getTypeName.
     */
    public int m_nTypeID = m_nGEM_UNDEF;
    public Rect m_rcCell = new Rect(0,0,100,100);
    public int m_nGemPos = 0; //position in rectangles
    public int m_nPixels = 0;
    /**
     * Divisor for the histogram ratios; normalizeHistogram skips a cell with none, and
     * isHistogramCloseTo rejects cells with fewer than 10.
     */
    public int m_nColorPixels = 0;
    //--- Average RGB for color group or gem ---
    public int m_nRedAvr   = 0;
    public int m_nGreenAvr = 0;
    public int m_nBlueAvr  = 0;
    //--- Standard deviation in RGB for this color group or gem ---
    public int m_nRedStd   = 0;
    public int m_nGreenStd = 0;
    public int m_nBlueStd  = 0;

    /**
     * Bin width per channel: a step of 8 gives 256/8 = 32 bins, and a channel value v falls into
     * bin v/8.
     */
    public static int m_nHistStep = 8;
    /**
     * Target total for normalizeHistogram, which scales each bin by this value divided by
     * m_nColorPixels.
     */
    public static int m_nMultPix = 10000;
    /*
            HISTOGRAM FOR THE CELL
    */
    public int[] m_anHistRed = null;
    public int[] m_anHistGreen = null;
    public int[] m_anHistBlue = null;


    /**
     * Type codes double as indices into m_asTypeName and m_asTypeRGB, so both arrays must keep six
     * entries in this same order.
     */
    public static final int m_nGEM_UNDEF   = 0; //Undefined gem type
    public static final int m_nGEM_DIAMOND = 1; //Natural Diamond type
    public static final int m_nGEM_CVD     = 2; //Laboratory grown synthetic CVD type
    public static final int m_nGEM_HPHT    = 3; //Laboratory grown synthetic HPHT type
    public static final int m_nGEM_CZM     = 4; // CZ or Moissanite
    public static final int m_nEMPTY_CELL = 5; //no gem in this cell

    /**
     * Codes for which channel dominates a color group.
     */
    public static final int m_nGREY       = 0; //range for G,R,B is the same
    public static final int m_nRED        = 1; //most intense in R
    public static final int m_nGREEN      = 2; //most intense in G
    public static final int m_nBLUE       = 3; //most intense in B

    static String[] m_asTypeName =
    {"Undefined", "Diamond", "CVD", "HPHT", "CZ/Moissanite", "Empty"};
    public  static String[] m_asTypeRGB  =
    {"#FFFFE0", "#60A0FF", "#A09000", "#30FF30", "#9020F0", "#8080A0"};



    public VitGem()
    {
        // The bin count is fixed here from the step in effect at construction, whereas
        // addColorToHistogram divides by the step at call time.
        int nHist = 256 / m_nHistStep;
        m_anHistRed = new int[nHist];
        m_anHistGreen = new int[nHist];
        m_anHistBlue = new int[nHist];
        for(int ni=0; ni < nHist; ni++)
        {
            m_anHistRed[ni] = 0;
            m_anHistGreen[ni] = 0;
            m_anHistBlue[ni] = 0;
        }
    }

    public static String getTypeName(final int i_nTypeID)
    {
        int  nTypes  = m_asTypeName.length;
        String sDefName = m_asTypeName[0];
        if(nTypes < 1) {
            return sDefName;
        }
        // Codes outside 0..5 fall back to the first name, so code 7 returns "Undefined".
        if(i_nTypeID < 0 || i_nTypeID >= nTypes) {
            return sDefName;
        }
        String sName = m_asTypeName[i_nTypeID];
        return sName;
    }

    public static String getTypeColor(final int i_nTypeID)
    {
        int  nTypes  = m_asTypeRGB.length;
        // The fallback color is the first entry, "#FFFFE0", which belongs to the Undefined type.
        String sDefColor = m_asTypeRGB[0];
        if(nTypes < 1) {
            return sDefColor;
        }
        if(i_nTypeID < 0 || i_nTypeID >= nTypes) {
            return sDefColor;
        }
        String sColor = m_asTypeRGB[i_nTypeID];
        return sColor;
    }


    public int getAverageRGB()
    {
        // Alpha 255 makes the packed average color fully opaque.
        int nARGB = Color.argb(255, m_nRedAvr, m_nGreenAvr, m_nBlueAvr);
        return nARGB;
    }

    public String getRgbStr()
    {
        int nARGB = Color.rgb(m_nRedAvr, m_nGreenAvr, m_nBlueAvr);
        // Masking drops the alpha byte and %06X pads to six hex digits, so averages of 255, 128
        // and 0 give "#FF8000".
        String sRGB = String.format("#%06X", nARGB & 0xFFFFFF);
        return sRGB;
    }

    public boolean isGemCloseToOther(final VitGem i_obGem)
    {
        if(i_obGem == null) {
            return false;
        }
        // Each channel becomes the range average plus or minus deviation for both gems, and any
        // channel where the two ranges do not touch rejects the match.
        int nR1 = i_obGem.m_nRedAvr - i_obGem.m_nRedStd;
        int nR2 = i_obGem.m_nRedAvr + i_obGem.m_nRedStd;
        int nR01 = this.m_nRedAvr - this.m_nRedStd;
        int nR02 = this.m_nRedAvr + this.m_nRedStd;
        // Example: this red 100±10 gives 90..110 and the other 115±3 gives 112..118; since 110 <
        // 112, the result is false.
        if(nR02 < nR1 || nR01 > nR2) {
            return false;
        }
        int nG1 = i_obGem.m_nGreenAvr - i_obGem.m_nGreenStd;
        int nG2 = i_obGem.m_nGreenAvr + i_obGem.m_nGreenStd;
        int nG01 = this.m_nGreenAvr - this.m_nGreenStd;
        int nG02 = this.m_nGreenAvr + this.m_nGreenStd;
        if(nG02 < nG1 || nG01 > nG2) {
            return false;
        }
        int nB1 = i_obGem.m_nBlueAvr - i_obGem.m_nBlueStd;
        int nB2 = i_obGem.m_nBlueAvr + i_obGem.m_nBlueStd;
        int nB01 = this.m_nBlueAvr - this.m_nBlueStd;
        int nB02 = this.m_nBlueAvr + this.m_nBlueStd;
        if(nB02 < nB1 || nB01 > nB2) {
            return false;
        }

        return true;
    }

    public boolean isHistogramCloseTo(final VitGem i_obGem)
    {
        if(i_obGem == null) {
            return false;
        }
        if(this.m_nColorPixels < 10) {return false;}
        if(i_obGem.m_nColorPixels < 10) {return false;}

        int nHist = i_obGem.m_anHistRed.length;
        if(nHist < 1) {
            return false;
        }
        int nPixR, nPixG, nPixB;
        int nPixMR = 0;
        int nPixMG = 0;
        int nPixMB = 0;
        int niMaxR = 0;
        int niMaxG = 0;
        int niMaxB = 0;
        // Finds this gem's peak bin per channel; the strict comparison keeps the lowest index on
        // ties, and an all-zero histogram leaves bin 0.
        for(int nh=0; nh < nHist; nh++)
        {
            nPixR = this.m_anHistRed[nh];
            nPixG = this.m_anHistGreen[nh];
            nPixB = this.m_anHistBlue[nh];

            if(nPixMR < nPixR) {
                nPixMR = nPixR;
                niMaxR = nh;
            }
            if(nPixMG < nPixG) {
                nPixMG = nPixG;
                niMaxG = nh;
            }
            if(nPixMB < nPixB) {
                nPixMB = nPixB;
                niMaxB = nh;
            }
        }
        final int nCPixels = this.m_nColorPixels;
        float rPixMR1 = 1.0f*nPixMR/nCPixels;
        float rPixMG1 = 1.0f*nPixMG/nCPixels;
        float rPixMB1 = 1.0f*nPixMB/nCPixels;

        // The other gem is sampled at this gem's peak bins, not at its own peaks.
        nPixR = i_obGem.m_anHistRed[niMaxR];
        nPixG = i_obGem.m_anHistGreen[niMaxG];
        nPixB = i_obGem.m_anHistBlue[niMaxB];
        final int nIPixels = i_obGem.m_nColorPixels;
        float rPixMR2 = 1.0f*nPixR/nIPixels;
        float rPixMG2 = 1.0f*nPixG/nIPixels;
        float rPixMB2 = 1.0f*nPixB/nIPixels;
        // The allowed difference is a fraction of pixels: the grid constant divided by 256.
        float rMaxDif = OgiGridParams.m_nMinDifRGB/256.0f;
        // Example: this gem has 50 of 200 pixels in its peak red bin (0.25), the other has 30 of
        // 100 in that bin (0.30); a difference of 0.05 fails only if it exceeds rMaxDif.
        if(Math.abs(rPixMR1-rPixMR2) > rMaxDif) {
            return false;
        }
        if(Math.abs(rPixMG1-rPixMG2) > rMaxDif) {
            return false;
        }
        if(Math.abs(rPixMB1-rPixMB2) > rMaxDif) {
            return false;
        }
        return true;
    }

    public boolean addColorToHistogram(final int i_nRed, final int i_nGreen,final int i_nBlue)
    {
        // Example: red 200 falls into bin 25; any value of 256 or more gives bin 32, which is out
        // of range, so no channel is counted for that pixel.
        int niDR = i_nRed/m_nHistStep;
        int niDG = i_nGreen/m_nHistStep;
        int niDB = i_nBlue/m_nHistStep;
        if(niDR >= this.m_anHistRed.length) {
            return false;
        }
        if(niDG >= this.m_anHistGreen.length) {
            return false;
        }
        if(niDB >= this.m_anHistBlue.length) {
            return false;
        }
        this.m_anHistRed[niDR]++;
        this.m_anHistGreen[niDG]++;
        this.m_anHistBlue[niDB]++;
        return true;
    }

    public void normalizeHistogram()
    {
        int nHist = this.m_anHistRed.length;
        if(nHist < 1) {
            return; //error
        }
        int nPixTot = this.m_nColorPixels;
        if(nPixTot < 1) {
            return; //no colored pixels
        }
        // Example: 500 colored pixels give a multiplier of 20, so a bin of 37 becomes 740; each
        // bin is rounded separately.
        float rMult  = 1.0f*m_nMultPix/nPixTot;
        for(int nh=0; nh < nHist; nh++)
        {
            int nPixR = this.m_anHistRed[nh];
            int nPixG = this.m_anHistGreen[nh];
            int nPixB = this.m_anHistBlue[nh];
            this.m_anHistRed[nh] = Math.round(nPixR*rMult);
            this.m_anHistGreen[nh] = Math.round(nPixG*rMult);
            this.m_anHistBlue[nh] = Math.round(nPixB*rMult);
        }
    }

    public void logHist()
    {
        int nHist = this.m_anHistRed.length;
        if(nHist < 1) {
            return;
        }
        Log.d(m_sLog, "163: Histogram for Gem="+m_nGemPos+", HistN="+nHist);
        int nPixR, nPixG, nPixB;
        for(int ni=0; ni < nHist; ni++)
        {
            nPixR = this.m_anHistRed[ni];
            nPixG = this.m_anHistGreen[ni];
            nPixB = this.m_anHistBlue[ni];
            // Bins that are empty on all three channels are skipped, so only occupied bins appear
            // in the log.
            if(nPixR < 1 && nPixG < 1 && nPixB < 1) {
                continue;
            }
            Log.d(m_sLog, "173: ColorInd="+ni+", NumPixels R="+nPixR+", G="+nPixG+", B="+nPixB);
        }
    }
    /**
     * Instance form of the static lookup, using this gem's own m_nTypeID with the same fallback to
     * "Undefined".
     */
    public String getTypeName()
    {
        int  nTypes  = m_asTypeName.length;
        if(nTypes < 1) {
            return m_asTypeName[0];
        }
        if(m_nTypeID < 0 || m_nTypeID >= nTypes) {
            return m_asTypeName[0];
        }
        String sType = m_asTypeName[m_nTypeID];
        return sType;
    }

} //end of class VitGem
