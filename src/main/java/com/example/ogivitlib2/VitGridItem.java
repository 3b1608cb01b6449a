/*
 * Holds one grid entry built from an image file: loadDataToItem parses the file name into type, ID
 * and label, formats the file's modification time, then decodes a downsampled bitmap through
 * loadFileToBitmap. Decode settings and the rotation angle are static, so they apply across all
 * items, and the decode settings only affect items constructed after they change. The volatile
 * m_bLoading flag lets another thread poll the decode through waitBitmapLoading.
 */
package com.example.ogivitlib2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class VitGridItem
{
   static String  m_sLog = "VitLog-item";
   
   static public Context  m_Context = null;

   public String      m_sFileName = "";

   // Bitmap Name Labels:
   public String      m_sType = "Type";
   public String      m_sID = "ID";
   public String      m_sLabel = "Label";
   public String      m_sDate = "Date";
   public long        m_nFileMsec = 0;

   public Bitmap      m_BMP = null;
   BitmapFactory      m_Factory = null;
   BitmapFactory.Options  m_Options = null;

   int     m_nBmpW = 0;
   int     m_nBmpH = 0;

   /**
    * Decode divisor per dimension: with 4, a 4000x3000 photo decodes to about 1000x750.
    */
   static int        m_nSampleSize = 4;      // Reduce width, heigh
   static int        m_nOutWidth = 400;
   static public boolean      m_bCheckName = true;

   public boolean    m_bSelected = false;
   public volatile boolean    m_bLoading = false;

   /**
    * Rotation angle in degrees that getBitmapRotated applies to every item.
    */
   static public float   m_rRotGrad = 0;

   //---------------------------------
   public VitGridItem()
   {
      m_Factory = new BitmapFactory();
      m_Options = new BitmapFactory.Options();
      m_Options.inMutable = true;

      // The static settings are read once here, so each item keeps the values current when it was
      // constructed.
      m_Options.inSampleSize = m_nSampleSize;
      m_Options.outWidth = m_nOutWidth;
   }

   //-------------------------------------------
   // File name format: Type_ID_Label_.jpg
   //-------------------------------------------
   public boolean loadDataToItem( String i_sFilePath )
   {
        File obFile = new File( i_sFilePath );
        boolean bExists = obFile.isFile();
        if ( !bExists )
        {
            return false;
        }

        m_sFileName = obFile.getName();

        // Expected name shape is Type_ID_Label_.jpg: Snap_0042_Front_.jpg splits into four parts,
        // the fourth being .jpg. With m_bCheckName off, any file is accepted and the name fields
        // keep their defaults.
        String asParams[] = m_sFileName.split("_");
        int nVals = asParams.length;

        if ( m_bCheckName )
        {
           if ( nVals < 4 )
           {
              return  false;
           }

           boolean bIsImg = asParams[3].equalsIgnoreCase( ".jpg" );
           if ( !bIsImg )
           {
              return false;
           }

           m_sType = asParams[0];
           m_sID  = asParams[1];
           m_sLabel = asParams[2];

        }

        // The modification time in milliseconds also drives the adapter's sorting by date.
        m_nFileMsec = obFile.lastModified();
        Date obDate = new Date( m_nFileMsec );
        SimpleDateFormat obSDF = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        m_sDate = obSDF.format( obDate );
       
       boolean bLoad = loadFileToBitmap( i_sFilePath );
       return bLoad;
   }

   //----------------------------------------------------------
   protected boolean loadFileToBitmap( String i_sImagePath )
   {
      m_bLoading = true;
      boolean bLoad = true;
      try
      {
         m_BMP = m_Factory.decodeFile( i_sImagePath, m_Options );
         m_bLoading = false;
      }
      catch(Exception Ex)
      {
         bLoad = false;
         m_bLoading = false;
      }

      // A null bitmap covers both a thrown exception and a file the decoder could not read.
      if ( m_BMP == null )
      {
         return  false;
      }

      m_nBmpW = m_BMP.getWidth();
      m_nBmpH = m_BMP.getHeight();

      return  bLoad;
   }

   //-----------------------------------
   public Bitmap getBitmapRotated()
   {
      if ( m_BMP == null )
      {
         return  null;
      }


      // Rotates about the bitmap centre with filtering; if building the copy fails, the unrotated
      // bitmap is returned.
      int nX0 = m_nBmpW/2;
      int nY0 = m_nBmpH/2;

      Matrix obMatr = new Matrix();
      obMatr.postRotate( m_rRotGrad, nX0, nY0 );
 
      Bitmap  outBMP =  m_BMP;
 
      try
      {
         outBMP = Bitmap.createBitmap( m_BMP, 0, 0, m_nBmpW, m_nBmpH, obMatr, true );
      }
      catch( Exception EX )
      {
         Log.e( m_sLog, "131: Error create BMP: " + EX.getMessage()  );
      }

      return outBMP;
    }

   //-------------------------------------------------
   // Wait up to i_nMaxMsec for loading bitmap.
   //-------------------------------------------------
   public void waitBitmapLoading( int i_nMaxMsec )
   {
      int nStep = 50;
      // Polls every 50 ms: 1000 ms gives 20.5, rounded to 21, and the loop runs 22 times, so the
      // wait can reach 1100 ms before it returns without a result.
      double dbSteps = (float)i_nMaxMsec/(float)nStep;
      dbSteps += 0.5;

      int nWaitSteps = (int)Math.round( dbSteps );

      try
      {
         for( int nt = 0; nt <= nWaitSteps; nt++ )
         {
            TimeUnit.MILLISECONDS.sleep( nStep );
            if ( !m_bLoading )
            {
               return;  // Bitmap loading finished
            }
         }
      }
      catch(Exception ex)
      {
         Log.e( m_sLog, "150: Timeout " + i_nMaxMsec + " mSec Failed. ex=" + ex.getMessage() );
         ex.printStackTrace();
      }
    }


}   // END CLASS <VitGridItem>
