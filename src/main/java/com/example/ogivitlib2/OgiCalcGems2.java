/*
 * Loads a gem grid photo from the app data directory, turns it into a luminance grey image, blurs
 * it and saves it as a new file. It maps a fixed millimetre layout onto pixel coordinates to get a
 * region of interest and cell sizes, and writes these into the shared OgiGridParams. It then
 * measures every grid cell of a rotated copy of the image and stores pixel counts, colour
 * averages, standard deviations and histograms in each VitGem. setGridParams must be called before
 * saveRoiParams, calcGridCells or calcGemParamsOnImage, and calcRoiParams needs a successful load
 * first. m_nImgW and m_nImgH are reset by each load and serve as the row stride and clip bounds in
 * the per-cell helpers.
 */
package com.example.ogivitlib2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

// ----------------------------------------------------------------------------
// loadGridImage( String i_sImgName ) - load source grid image
// greyAndBlurImage( String i_sImgName ) - blured grey image to file
// calcGemParamsOnImage() - calc gems on Image

public class OgiCalcGems2
{
 String  m_sLog = "VitLog-CalcGems";

 Activity       m_Activ   = null ;
 OgiAppUtils    m_AU      = null ;
 OgiFileUtils2  m_FU      = null ;

 VitBmpUtils    m_BmuSour = null ;  // bitmap source
 VitBmpUtils    m_BmuSmth = null ;  // bitmap for smoothing
 VitMathUtils   m_MU      = null ;

 OgiGridParams   m_GridParams = null ;
 OgiStoreParams  m_Params     = null ;
 String          m_sDataDir   = "" ;

 // - calculate Params
 float m_rGridW  = 70F ;    // grid size in mm
 /**
  * Physical layout in millimetres: the grid is 70 by 70 and sits inside margins left, top, right
  * and bottom, so the whole photographed area is 105 mm wide and 80 mm high.
  */
 float m_rGridH  = 70F ;
 float m_rCell   = 11.3F ;  // cell is about 11mm
 float m_rCellBorder = 2F ;

 int   m_nGridCols  = 6 ;
 int   m_nGridRows  = 6 ;

 float m_rLeft   = 28F ;
 float m_rTop    =  6F ;
 float m_rdRight =  7F ;
 float m_rdBottom=  4F ;

 public int m_nImgW = 2560 ;  // image size
 public int m_nImgH = 1920 ;

 /**
  * Stays at -1 on every side until calcRoiParams fills it in pixel coordinates.
  */
 public Rect m_rcROI  = new Rect(-1,-1,-1,-1) ;  // left, top, right, bottom
 public int  m_nSmthMin = 48 ;
 public int  m_nSmthMax = 196 ;

 int m_nGridSise   = 0 ;
 int m_nCellBorder = 0 ;
 int m_nCellW      = 0 ;  // whole cell area = include border
 int m_nCellH      = 0 ;

 public int m_nGems = 0 ;

 public String m_sGreySmoothFile = "" ;

 String m_sImageName = "" ;

 boolean m_bLoadImage = false ;

 int[] m_anGreySmth = null ;
 int[] m_anPixels   = null ;

 /**
  * Creates the data directory and loads the stored user parameters; m_Params later supplies the
  * rotation angle used in calcGemParamsOnImage.
  */
 public OgiCalcGems2( Activity i_Activ )
 {
  m_Activ   = i_Activ ;

  m_AU      = new OgiAppUtils( m_Activ ) ;
  m_AU.getDisplaySize();

  // - initialisation utilites
  m_FU      = new OgiFileUtils2( m_Activ ) ;
  m_FU.getOrCreateDataDir();
  m_sDataDir = m_FU.getDataDir();

  m_BmuSour = new VitBmpUtils( m_Activ );
  m_BmuSmth = new VitBmpUtils( m_Activ );
  m_MU      = new VitMathUtils() ;

  m_Params  = new OgiStoreParams( m_Activ );
  m_Params.getOrCreateDataDir();
  m_Params.loadUserParams();
 }

 //=======================================================
//=======================================================
 // - set grid params object used for calculation


 public void setGridParams( OgiGridParams i_Grid )
 {
  m_GridParams = i_Grid ;
 }


 // ---------------------------------------------------------------------------
 // Load source grid image and store its size
 public void loadGridImage( String i_sImgName  )
 {
  String sImgPath = m_sDataDir  +"/"+ i_sImgName ;

  // On failure the method returns early and leaves the previous image size in place; m_bLoadImage
  // then blocks calcRoiParams.
  m_bLoadImage = m_BmuSour.loadImageToBMP( sImgPath );
  if( !m_bLoadImage ) return ;

  Bitmap bmpSour = m_BmuSour.m_BMP ;
  m_nImgW = bmpSour.getWidth() ;
  m_nImgH = bmpSour.getHeight() ;

  Log.d( m_sLog, "086: Grid Image W="+m_nImgW+", H="+m_nImgH
                 +", Name="+ i_sImgName );
 }


 // ---------------------------------------------------------------------------
 // Calc smooth and save bitmap in file
 public void greyAndBlurImage( String i_sImgName  )
 {
  String sImgPath = m_sDataDir  +"/"+ i_sImgName ;

  m_bLoadImage = m_BmuSour.loadImageToBMP( sImgPath );
  if( !m_bLoadImage ) return ;

  // The same file is loaded into the smoothing helper so that it holds an image of the same size,
  // which the grey pixels are written into before saving.
  m_BmuSmth.loadImageToBMP( sImgPath );

  m_sImageName = i_sImgName ;

  Bitmap bmpSour = m_BmuSour.m_BMP ;
  m_nImgW = bmpSour.getWidth() ;
  m_nImgH = bmpSour.getHeight() ;

  int nMaxBuf   = m_nImgW * m_nImgH ;
  int[] anPixSour = new int[ nMaxBuf ];

  int[] anGreyBuf = new int[ nMaxBuf ];

  bmpSour.getPixels( anPixSour, 0, m_nImgW, 0, 0, m_nImgW, m_nImgH );

  // - convert in grey
  int nGreyMin = 255 , nGreyMax = 0 ;

  for( int ny = 0 ; ny < m_nImgH ; ny++ )
  {
   for( int nx = 0 ; nx < m_nImgW ; nx++ )
   {
    // Pixels are stored row-major with stride m_nImgW, so pixel (x, y) sits at index y*W + x.
    int niPos = m_nImgW * ny + nx ;

    int nColor0 = anPixSour[ niPos ];

    int nR0 = Color.red(   nColor0 ) ;
    int nG0 = Color.green( nColor0 ) ;
    int nB0 = Color.blue(  nColor0 ) ;

    // Luminance weights add up to 1, so for example (200,100,50) gives 59.8 + 58.7 + 5.7 = 124.2,
    // truncated to 124; the clamps keep the result within 0..255.
    int nGrey0 = (int)(   0.299 * nR0
                        + 0.587 * nG0
                        + 0.114 * nB0 );

    nGrey0 = Math.min( nGrey0, 255 );
    nGrey0 = Math.max( nGrey0,   0 );

    anGreyBuf[ niPos ] = nGrey0 ;

    nGreyMin = Math.min( nGreyMin, nGrey0 ) ;
    nGreyMax = Math.max( nGreyMax, nGrey0 ) ;

  }} // niPos

  Log.d( m_sLog, "109: Source Image Size: W="+m_nImgW + ", H="+m_nImgH );
  Log.d( m_sLog, "110: Grey Range ="+nGreyMin + " ... " + nGreyMax );

  m_anGreySmth = new int[ nMaxBuf ];

  // - blur smoothing
  VitMathUtils.S_blurSmoothing( anGreyBuf    // source array
                              , m_anGreySmth // destination
                              , m_nImgW      // Image Width
                              , m_nImgH      // Image Height
                              , 5            // smooth Level
                              , m_nSmthMin   // min Dif to copy pixel
                              , m_nSmthMax   // max Dif to copy pixel
                              );

  int[] anPixGrey = new int[ nMaxBuf ];
  for( int ny = 0 ; ny < m_nImgH ; ny++ )
  {
   for( int nx = 0 ; nx < m_nImgW ; nx++ )
   {
    int niPos = m_nImgW * ny + nx ;

    int nGrey1 = m_anGreySmth[ niPos ] ;
    // Each grey value is written to all three channels with full alpha, so the saved image looks
    // grey.
    int nARGB = Color.argb( 255, nGrey1, nGrey1, nGrey1 );
    anPixGrey[ niPos ] = nARGB ;

  }} // niPos

  // - save smth image in Bitmap
  m_sGreySmoothFile = m_FU.getSerialNameWithNewSuffix( i_sImgName, "Grey" ) ;

  String sSavePath = m_sDataDir  +"/"+ m_sGreySmoothFile ;
  m_BmuSmth.m_BmpRgba.setPixels( anPixGrey, 0, m_nImgW, 0, 0, m_nImgW, m_nImgH );
  m_BmuSmth.saveImage( sSavePath );

  Log.d( m_sLog, "126: Smooth Grey File ="+m_sGreySmoothFile );

 }


 //=======================================================
//=======================================================
 // - CUBE PARAMETERS FOR CALCULATE
 public void calcRoiParams()
 {
  // Needs the image size from a successful load, because the scale factors are the pixel
  // dimensions divided by the millimetre layout.
  if( !m_bLoadImage )
   { Log.d( m_sLog, "166: calcRoiParams - grid Image not load" ); return ; }

  float rW = m_rGridW + m_rLeft + m_rdRight ;
  float rH = m_rGridH + m_rTop  + m_rdBottom ;

  float rRight  = m_rGridW + m_rLeft ;
  float rBottom = m_rGridH + m_rTop  ;

  // With a 2560x1920 image: rKw = 2560/105 ≈ 24.38 px/mm and rKh = 1920/80 = 24 px/mm.
  float rKw = m_nImgW / rW ;
  float rKh = m_nImgH / rH ;

  // Continuing the example: left = 28*24.38+0.5 → 683, top = 6*24+0.5 → 144, right = 98*24.38 →
  // 2389 (truncated, no rounding), bottom = 76*24+0.5 → 1824.
  m_rcROI.left   = (int)( m_rLeft * rKw  + 0.5F ) ;
  m_rcROI.top    = (int)( m_rTop  * rKh  + 0.5F ) ;
  m_rcROI.right  = (int)( rRight  * rKw ) ;
  m_rcROI.bottom = (int)( rBottom * rKh + 0.5F ) ;

  // Cell sizes are truncated: border = 2*24.38 → 48, width = 11.3*24.38 → 275, height = 11.3*24 →
  // 271; both width and the border use the horizontal scale.
  m_nCellBorder = (int)( m_rCellBorder * rKw );
  m_nCellW      = (int)( m_rCell * rKw );
  m_nCellH      = (int)( m_rCell * rKh );

  Log.d( m_sLog, "179: Grid Smooth Range "
                 +m_nSmthMin+" ... "+m_nSmthMax );

  Log.d( m_sLog, "- Left="  +m_rcROI.left  + ", Right=" +m_rcROI.right
               + ", Top="   +m_rcROI.top   + ", Btm="   +m_rcROI.bottom  );

  Log.d( m_sLog, "- Cell W="    +m_nCellW
               + ", H="       +m_nCellH
               + ", Border="  +m_nCellBorder );

 }


 // - save roi params in File
 public void saveRoiParams()
 {
  // Copies the sizes from calcRoiParams into the shared grid object, so calcRoiParams has to run
  // first or the box sizes are saved as 0; the smoothing minimum is stored as the ROI level and
  // the grid side is forced to 0.
  m_GridParams.m_nImageW = m_nImgW ;
  m_GridParams.m_nImageH = m_nImgH ;

  m_GridParams.m_nRoiLevel = m_nSmthMin ;

  m_GridParams.m_nBoxW   = m_nCellW ;
  m_GridParams.m_nBoxH   = m_nCellH ;
  m_GridParams.m_nBoxBorder = m_nCellBorder ;
  m_GridParams.m_nGridSide  = 0 ;

  m_GridParams.saveGridParams();
  String sFilePath = m_GridParams.getParamsFilePath();
  Log.d( m_sLog, "201: saveRoiParams in File "+sFilePath );
 }


 // - calculate grid cells
 public void calcGridCells( )
 {
  // Reloads the saved parameters before building the cell table, so values just written by
  // saveRoiParams take effect.
  m_GridParams.loadGridParams();
  m_GridParams.calcGridTable();
 }


 // Check whether 1 cell has enough gem pixels
 protected boolean isGemInCell( int[] i_anPixel
                              , Rect  i_rcCell
                              )
 {
  if( i_anPixel == null ) return false ;

  int niPos = 0 ;

  // The cell rectangle is clipped to the image, and right and bottom are exclusive, so cells that
  // stick out of the frame are scanned only partly.
  int nXL = Math.max( i_rcCell.left, 0 );
  int nXR = Math.min( i_rcCell.right, m_nImgW );

  int nYT = Math.max( i_rcCell.top  , 0 );
  int nYB = Math.min( i_rcCell.bottom, m_nImgH );

  int nGemPix   = 0 ;

  // Floors keep the thresholds at least 8 pixels and level 4 even when the shared static settings
  // are lower.
  int nPixOut   = OgiGridParams.m_nMinPixInGem ;
  nPixOut = Math.max( nPixOut, 8 );

  int nMinLevel = OgiGridParams.m_nGemLevelUV ;
  nMinLevel = Math.max( nMinLevel, 4 );

  int ny, nx ;

  for( ny = nYT ; ny < nYB ; ny++ )
  {
   for( nx = nXL ; nx < nXR ; nx++ )
   {
    niPos = m_nImgW * ny + nx ;

    int nColor0 = i_anPixel[ niPos ];
    int nR0 = Color.red(   nColor0 ) ;
    int nG0 = Color.green( nColor0 ) ;
    int nB0 = Color.blue(  nColor0 ) ;

    int nGrey0 = (int)(   0.299 * nR0
                        + 0.587 * nG0
                        + 0.114 * nB0 );

    nGrey0 = Math.min( nGrey0, 255 );
    nGrey0 = Math.max( nGrey0,   0 );

    if( nGrey0 >= nMinLevel )
    {
     nGemPix++ ;
     // Stops scanning as soon as the count reaches the threshold; the outer check breaks the row
     // loop too, so the result depends only on reaching nPixOut.
     if( nGemPix >= nPixOut ) break ;
    }

  }
  if(    nGemPix >= nPixOut ) break ; }

  // ------------------------------------------
  boolean bGem = nGemPix >= nPixOut ;
  return bGem ;
 }


 //===========================================================
 // color gem - find pixels in each cell
 public int calcGemParamsOnImage( String i_sImageName )
 {
  m_GridParams.loadGridParams();
  m_GridParams.calcGridTable();
  // Returns -1 when the grid table has no box width, meaning ROI parameters were never calculated
  // and saved.
  if( m_GridParams.m_nBoxW < 1 ) return -1 ;  // no calculated grid params ;

  String sImgPath = m_sDataDir  +"/"+ i_sImageName ;

  m_bLoadImage = m_BmuSour.loadImageToBMP( sImgPath );
  if( !m_bLoadImage )
   { Log.d( m_sLog, "266: calcGemsNumOnImage"
                   +" - cannot load Image "+sImgPath );
     return -1 ;
   }

  float rGrad = m_Params.getImageAngleGrad() ;

  // The image is rotated by the stored angle before sampling, so cell rectangles are read in
  // rotated-image coordinates; width and height are taken from the rotated bitmap for that reason.
  Bitmap bmpGrid = m_BmuSour.rotateBitmap( m_BmuSour.m_BMP, rGrad );
  if( bmpGrid == null ) return 0 ;

  int nMinLevel = OgiGridParams.m_nGemLevelUV ;
  nMinLevel = Math.max( nMinLevel, 4 );

  int nMaxLevel = 255 ;

  Rect rcROI   = m_GridParams.getGridROI();
  int  nCols   = m_GridParams.m_nCols ;
  int  nRows   = m_GridParams.m_nRows ;

  int nBoxH      = m_GridParams.m_nBoxH ;
  int nBoxBord   = m_GridParams.m_nBoxBorder / 2 ;

  m_nImgW = bmpGrid.getWidth();
  m_nImgH = bmpGrid.getHeight();

  // Returns 0 rather than -1 when the rotation fails or the image is under 20 pixels on a side.
  if( m_nImgW < 20 || m_nImgH < 20 ) return 0 ;

  int nMaxBuf    = m_nImgW * m_nImgH ;
  m_anPixels = new int[nMaxBuf];
  bmpGrid.getPixels( m_anPixels, 0, m_nImgW, 0, 0, m_nImgW, m_nImgH );

  int ny, nx, nYT, niCell = 0, nGems = 0 ;

  VitMathUtils obVitMath = new VitMathUtils();

  for( ny = 0 ; ny < nRows ; ny++ )
  {
   // Top of the current row band, used only to stop when rows would start below the image.
   nYT = nBoxH * ny  +rcROI.top + nBoxBord ;
   if( nYT >= m_nImgH ) break ;

   for( nx = 0 ; nx < nCols ; nx++ )
   {
    // Cells are taken from the list in row-major order using a running index; after the increment
    // niCell is the cell's 1-based position, stored as m_nGemPos.
    VitGem obGem = m_GridParams.m_ListGridCells.get( niCell );
    if( obGem == null ) continue ;

    niCell++ ;

    Rect rcCell = obGem.m_rcCell ;
    int[] anPixData = calcNumPixelsInCell( m_anPixels, rcCell );
    // calcNumPixelsInCell returns null only for a null pixel array, so cells with too few bright
    // pixels still arrive here with zero values and are counted in nGems.
    if( anPixData == null ) continue ;

    // - set pixel Params in gem
    calcGemHistogram( m_anPixels, obGem );

    obGem.m_nGemPos        = niCell ;
    obGem.m_nPixels        = anPixData[0] ;
    obGem.m_nColorPixels   = anPixData[1] ;
    obGem.m_nRedAvr        = anPixData[2] ;
    obGem.m_nGreenAvr      = anPixData[3] ;
    obGem.m_nBlueAvr       = anPixData[4] ;

    if( obGem.m_nColorPixels > 0 )
    {
     // Channels 1, 2 and 3 are red, green and blue, measured over pixels within the same
     // brightness range as the counting step.
     double rStDevRed   = obVitMath.standardColorDeviation( m_anPixels, m_nImgW, m_nImgH
                                                          , rcCell, 1
                                                          , nMinLevel, nMaxLevel );
     double rStDevGreen = obVitMath.standardColorDeviation( m_anPixels, m_nImgW, m_nImgH
                                                          , rcCell, 2
                                                          , nMinLevel, nMaxLevel );
     double rStDevBlue  = obVitMath.standardColorDeviation( m_anPixels, m_nImgW, m_nImgH
                                                          , rcCell, 3
                                                          , nMinLevel, nMaxLevel );

     // Adding 0.5 before rounding pushes values up: 3.2 becomes round(3.7) = 4, and even 3.0
     // becomes 4.
     obGem.m_nRedStd   = (int) Math.round( rStDevRed   + 0.5 );
     obGem.m_nGreenStd = (int) Math.round( rStDevGreen + 0.5 );
     obGem.m_nBlueStd  = (int) Math.round( rStDevBlue  + 0.5 );
    }

    // The histogram was filled by calcGemHistogram above, so it is normalized only after all of
    // this cell's pixels have been added.
    obGem.normalizeHistogram();

    nGems++ ;
   }
  }

  m_nGems = nGems ;
  Log.d( m_sLog,"334: calcGemParamsOnImage N="+nGems
                + " on Image "+i_sImageName );

  return nGems ;
 }


 // Calc num pixels in 1 cell
 protected int[] calcNumPixelsInCell( int[] i_anPixel
                                    , Rect  i_rcCell
                                    )
 {
  if( i_anPixel == null ) return null ;

  int niPos = 0 ;

  int nXL = Math.max( i_rcCell.left, 0 );
  int nXR = Math.min( i_rcCell.right, m_nImgW );

  int nYT = Math.max( i_rcCell.top  , 0 );
  int nYB = Math.min( i_rcCell.bottom, m_nImgH );

  int nGemPix   = 0 ;
  int nColorPix = 0 ;

  // Same floors as isGemInCell: at least 8 bright pixels of at least level 4 are needed to report
  // a gem.
  int nPixOut   = OgiGridParams.m_nMinPixInGem ;
  nPixOut = Math.max( nPixOut, 8 );

  int nMinLevel = OgiGridParams.m_nGemLevelUV ;
  nMinLevel = Math.max( nMinLevel, 4 );

  int ny, nx ;
  // Sums are long so that large cells cannot overflow while channel values are added up.
  long nRedSum = 0, nGreenSum = 0, nBlueSum = 0 ;

  // A bright pixel counts as coloured when any pair of its channels differs by at least this
  // value; with 0 every bright pixel counts as coloured, and for example (120,118,119) with a
  // value of 10 counts as grey.
  int nMinGreyDif = OgiGridParams.m_nMinGreyDif ;
  nMinGreyDif = Math.max( nMinGreyDif, 0 );

  for( ny = nYT ; ny < nYB ; ny++ )
  {
   for( nx = nXL ; nx < nXR ; nx++ )
   {
    niPos = m_nImgW * ny + nx ;

    int nColor0 = i_anPixel[ niPos ];
    int nR0 = Color.red(   nColor0 ) ;
    int nG0 = Color.green( nColor0 ) ;
    int nB0 = Color.blue(  nColor0 ) ;

    int nGrey0 = (int)(   0.299 * nR0
                        + 0.587 * nG0
                        + 0.114 * nB0 );

    nGrey0 = Math.min( nGrey0, 255 );
    nGrey0 = Math.max( nGrey0,   0 );

    if( nGrey0 >= nMinLevel )
    {
     int nDRG = Math.abs( nR0 - nG0 );
     int nDRB = Math.abs( nR0 - nB0 );
     int nDGB = Math.abs( nG0 - nB0 );

     nGemPix++ ;
     if(   nDRG >= nMinGreyDif || nDRB >= nMinGreyDif
        || nDGB >= nMinGreyDif )
      {
       nRedSum   += nR0 ;
       nGreenSum += nG0 ;
       nBlueSum  += nB0 ;
       nColorPix++ ;
      }
    }

  }} // ny, nx
  // ------------------------------------------

  int[] anOut = { 0, 0, 0, 0, 0, 0, 0,0,0,0,0 };

  // Too few bright pixels gives an all-zero result, so callers read pixels, colour pixels and
  // averages as 0.
  if( nGemPix < nPixOut ) return anOut ;  // all params = 0 for this case

  // - no color pixels: grey gem, middle grey color
  int[] anOutGrey = { nGemPix, 0, 128, 128, 128 };

  // Bright but uncoloured cells report the bright count, zero colour pixels and a neutral 128
  // average for each channel.
  if( nColorPix < 1 ) return anOutGrey ;

  // Integer averages over the coloured pixels only; the cap at 255 keeps each within the channel
  // range.
  int nRedAvr   = (int)(nRedSum  /nColorPix);
  nRedAvr       = Math.min( nRedAvr, 255 );

  int nGreenAvr = (int)(nGreenSum/nColorPix);
  nGreenAvr     = Math.min( nGreenAvr, 255 );

  int nBlueAvr  = (int)(nBlueSum /nColorPix);
  nBlueAvr      = Math.min( nBlueAvr, 255 );

  // Layout read by calcGemParamsOnImage: bright pixels, coloured pixels, then red, green and blue
  // averages.
  int[] anOut2 = { nGemPix, nColorPix
                 , nRedAvr, nGreenAvr, nBlueAvr };

  return anOut2 ;
 }


 // Calc colors histogram pixel in 1 cell
 // call inside calcGemParamsOnImage()
 public boolean calcGemHistogram( int[]  i_anPixel
                               , VitGem io_Gem
                               )
 {
  if( i_anPixel == null ) return false ;

  Rect rcCell = io_Gem.m_rcCell ;

  int nXL = Math.max( rcCell.left, 0 );
  int nXR = Math.min( rcCell.right, m_nImgW );

  int nYT = Math.max( rcCell.top  , 0 );
  int nYB = Math.min( rcCell.bottom, m_nImgH );

  // Uses the same brightness floor as calcNumPixelsInCell, so the histogram covers the same bright
  // pixels that were counted, including grey ones.
  int nMinLevel = OgiGridParams.m_nGemLevelUV ;
  nMinLevel = Math.max( nMinLevel, 4 );

  int niPos ;

  for( int ny = nYT ; ny < nYB ; ny++ )
  {
   for( int nx = nXL ; nx < nXR ; nx++ )
   {
    niPos = m_nImgW * ny + nx ;

    int nColor0 = i_anPixel[ niPos ];

    int nR0 = Color.red(   nColor0 ) ;
    int nG0 = Color.green( nColor0 ) ;
    int nB0 = Color.blue(  nColor0 ) ;

    int nGrey0 = (int)(   0.299 * nR0
                        + 0.587 * nG0
                        + 0.114 * nB0 );

    nGrey0 = Math.min( nGrey0, 255 );
    nGrey0 = Math.max( nGrey0,   0 );

    if( nGrey0 >= nMinLevel ) io_Gem.addColorToHistogram( nR0, nG0, nB0 );

  }}


  // Returns false only when the pixel array is null; an empty or fully clipped cell adds nothing
  // and still returns true.
  return true ;
 }


} // end.class
