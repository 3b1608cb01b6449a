package com.example.ogivitlib2;

import android.graphics.Color;
import android.graphics.Rect;

// ----------------------------------------------------------------------------
// S_blurSmoothing(...)        - blur smoothing of a grey image
// standardColorDeviation(...) - standard deviation of one color channel in a cell

public class VitMathUtils
{

 public VitMathUtils()
 {
 }


 // ---------------------------------------------------------------------------
 // Blur smoothing of grey image i_anSrc (values 0..255) into io_anDst.
 // Each pixel is compared with the mean of the square of side 2*level+1 around it:
 // a pixel whose difference from the mean lies in minDif..maxDif is copied,
 // any other pixel gets the mean.
 public static void S_blurSmoothing( int[] i_anSrc, int[] io_anDst
                                   , int i_nW, int i_nH, int i_nLevel
                                   , int i_nMinDif, int i_nMaxDif )
 {
  int nLevel = Math.max( i_nLevel, 0 );

  for( int ny = 0 ; ny < i_nH ; ny++ )
  {
   int nYT = Math.max( ny - nLevel, 0 );
   int nYB = Math.min( ny + nLevel, i_nH - 1 );

   for( int nx = 0 ; nx < i_nW ; nx++ )
   {
    int nXL = Math.max( nx - nLevel, 0 );
    int nXR = Math.min( nx + nLevel, i_nW - 1 );

    long nSum = 0 ;
    for( int my = nYT ; my <= nYB ; my++ )
     for( int mx = nXL ; mx <= nXR ; mx++ )
      nSum += i_anSrc[ i_nW * my + mx ];

    int nMean = (int)( nSum / ( (long)(nYB - nYT + 1) * (nXR - nXL + 1) ) );

    int niPos = i_nW * ny + nx ;
    int nGrey = i_anSrc[ niPos ];
    int nDif  = Math.abs( nGrey - nMean );

    int nOut = ( nDif >= i_nMinDif && nDif <= i_nMaxDif ) ? nGrey : nMean ;
    io_anDst[ niPos ] = Math.max( Math.min( nOut, 255 ), 0 );
  }}
 }


 // ---------------------------------------------------------------------------
 // Standard deviation of one channel (1 red, 2 green, 3 blue) over the cell's pixels
 // (clipped to the image) whose grey level lies in minLevel..maxLevel
 public double standardColorDeviation( int[] i_anARGB, int i_nW, int i_nH
                                     , Rect i_rcCell, int i_nChannel
                                     , int i_nMinLevel, int i_nMaxLevel )
 {
  int nXL = Math.max( i_rcCell.left, 0 );
  int nXR = Math.min( i_rcCell.right, i_nW );

  int nYT = Math.max( i_rcCell.top  , 0 );
  int nYB = Math.min( i_rcCell.bottom, i_nH );

  long   nNum = 0 ;
  double rSum = 0, rSum2 = 0 ;

  for( int ny = nYT ; ny < nYB ; ny++ )
  {
   for( int nx = nXL ; nx < nXR ; nx++ )
   {
    int nColor0 = i_anARGB[ i_nW * ny + nx ];

    int nR0 = Color.red(   nColor0 ) ;
    int nG0 = Color.green( nColor0 ) ;
    int nB0 = Color.blue(  nColor0 ) ;

    int nGrey0 = (int)(   0.299 * nR0
                        + 0.587 * nG0
                        + 0.114 * nB0 );

    if( nGrey0 < i_nMinLevel || nGrey0 > i_nMaxLevel ) continue ;

    int nVal = ( i_nChannel == 1 ) ? nR0 : ( i_nChannel == 2 ) ? nG0 : nB0 ;
    rSum  += nVal ;
    rSum2 += (double)nVal * nVal ;
    nNum++ ;
  }}

  if( nNum < 1 ) return 0 ;

  double rMean = rSum / nNum ;
  double rVar  = rSum2 / nNum - rMean * rMean ;
  return Math.sqrt( Math.max( rVar, 0 ) );
 }

} // end.class
