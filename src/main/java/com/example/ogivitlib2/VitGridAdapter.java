/*
 * Backs a grid view with image items loaded from a data directory: the load methods turn file
 * names into VitGridItem objects held in m_ListItems, and getView draws each one as a thumbnail
 * with a date or label caption and a background colour showing its state. m_ListNames keeps the
 * name list last handed in, which sortNamesAZ can reorder before loading, while sortItemsByDate
 * reorders items already loaded. Selection either marks one position or, when m_bUseSelection is
 * set, toggles per-item flags that the delete and file-name methods later act on. File deletions
 * resolve names against m_sDataDir, and list changes end with notifyDataSetInvalidated so the grid
 * redraws.
 */
package com.example.ogivitlib2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class VitGridAdapter extends BaseAdapter
{
    public String  m_sLog = "VitLog-GridAdap";

    OgiFileUtils2  m_FU = null;
    OgiAppUtils    m_AU = null;
    
    public Activity  m_Activity = null;
    public Context   m_Context = null;

    /**
     * Loaded items in display order; files that failed to load are left out, so a position here
     * need not match the same position in m_ListNames.
     */
    public ArrayList<VitGridItem>  m_ListItems = new ArrayList<VitGridItem>(100);
    public ArrayList<String>       m_ListNames = new ArrayList<String>(100);
    String                   m_sDataDir = "";
    String                   m_sSerailPrefix = "Prefix";

    public float  m_rRotGrad = 0;
    public int    m_nMobW = 0;
    public int    m_nMobH = 0;
    /**
     * Position highlighted by getView when m_bUseSelection is false; -1 means none. selectItem
     * sets it.
     */
    public int    m_niSelected = -1;
    /**
     * Either GA_ITEM_DATE or GA_ITEM_LABEL; chooses whether the cell caption shows the file date
     * or the label part of the file name.
     */
    public int    m_nLabelType = 0;
    public int    m_nPadding = 0;
    /**
     * Flips both comparators: when true, items sort oldest first and names sort in descending
     * order.
     */
    public boolean   m_bOrderAZ = true;
    public boolean   m_bUseSelection = false;

    public final static int  GA_ITEM_DATE = 0;
    public final static int  GA_ITEM_LABEL = 1;

    //-------------------------------
    public VitGridAdapter( Activity  i_Activ )
    {
        m_Activity = i_Activ;
        m_Context = i_Activ.getApplicationContext();
        // The item class keeps its context in a static field, so every item shares the one set
        // here.
        VitGridItem.m_Context = m_Context;
        m_AU = new OgiAppUtils(m_Activity);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU = new OgiFileUtils2( m_Activity );
        // Ensures the data directory before reading its path into m_sDataDir, the base path for
        // every delete.
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();
        m_sSerailPrefix = OgiFileUtils2.m_sSerialPrefix;
    }

    //---------------------------
    public void setDisplaySize( int i_nW, int i_nH )
    {
        m_nMobW = i_nW;
        m_nMobH = i_nH;
    }

    //---------------------------
    @Override
    public int getCount()
    {
        int nItems = m_ListItems.size();
        return nItems;
    }

    //---------------------------
    @Override
    public long getItemId( int i_niPos )
    {
        return i_niPos;
    }

    //---------------------------
    @Override
    public VitGridItem getItem( int i_niPos )
    {
        int nImages = getCount();
        // Out-of-range positions yield null instead of throwing, which getView and the delete
        // methods rely on.
        if ( (i_niPos < 0) || i_niPos >= nImages )
        {
            return null;
        }
    
        VitGridItem obItem = m_ListItems.get(i_niPos);
        if ( obItem == null )
        {
            return null;
        }
    
        return obItem;
    }

    //------------------------------
    @Override
    public View getView( int i_niPos, View i_obConvertView, ViewGroup i_obParent )
    {
        VitGridItem obItem = getItem(i_niPos);
        if ( obItem == null )
        {
            // No item for this position: the recycled view, possibly null, is handed back
            // unchanged.
            return i_obConvertView;
        }
        
        View  cellView = i_obConvertView;
        // Reuses the recycled cell when the grid provides one; otherwise inflates grid_item
        // without attaching it, since the grid adds the returned view itself.
        if ( cellView == null )
        {
            new View( m_Context );

            LayoutInflater obInflater = (LayoutInflater) m_Context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            cellView = obInflater.inflate( R.layout.grid_item, i_obParent, false );
        }

        if ( cellView == null )
        {
            return null;
        }
            
        ImageView  obImgView = cellView.findViewById( R.id.image_cell );
        TextView   obTextView = cellView.findViewById( R.id.text_cell );

        String sDate = obItem.m_sDate;
        String sType = obItem.m_sType;


        // The caption defaults to the formatted file date; label mode swaps in the third field of
        // the file name.
        if ( m_nLabelType == GA_ITEM_LABEL )
        {
            sDate = obItem.m_sLabel;
        }
        obTextView.setText(sDate);

        // Items without a decoded bitmap leave the image view's content as it was inflated or
        // recycled.
        if ( obItem.m_BMP != null )
        {
            // A new rotated copy is built on each call, using the item class's static rotation
            // angle.
            Bitmap  obBMP = obItem.getBitmapRotated();
            obImgView.setImageBitmap( obBMP );
        }

        if ( m_nPadding > 0 )
        {
            obImgView.setPadding( m_nPadding, m_nPadding, m_nPadding, m_nPadding );
        }

        // Background colour priority: the single highlighted position (only outside multi-select
        // mode), then a toggled selection flag, then items whose type is Isnap, then the default
        // colour.
        if ( (i_niPos == m_niSelected) && (!m_bUseSelection) )
        {
            obImgView.setBackgroundColor( Color.parseColor("#4080FF") );
        }
        else if ( obItem.m_bSelected )
        {
            obImgView.setBackgroundColor( Color.parseColor("#FF0000") );
        }
        else if ( sType.equalsIgnoreCase("Isnap") )
        {
            obImgView.setBackgroundColor( Color.parseColor("#FFFF00") );
        }
        else
        {
            obImgView.setBackgroundColor( Color.parseColor("#80E0F0") );
        }

        return cellView;
    }

   //=============================================
   // Load all images of the list
   //=============================================
   public int loadDataByList( String i_sDataDir, ArrayList<String> i_ListFileNames )
   {
      // Keeps the caller's list object itself, so later sortNamesAZ calls reorder the caller's
      // list too.
      m_ListNames = i_ListFileNames;
      m_sDataDir = i_sDataDir;

      int nFiles = i_ListFileNames.size();
      // Clears before the empty check, so an empty name list leaves the grid empty.
      m_ListItems.clear();
      if ( nFiles < 1 )
      {
         return 0;
      }

      for( int nf = 0; nf < nFiles; nf++ )
      {
         VitGridItem obItem = new VitGridItem();
         String sFileName = i_ListFileNames.get(nf);
         String sFilePath = i_sDataDir + "/" + sFileName;
         // Files that are missing, misnamed or undecodable are skipped without notice.
         boolean bLoad = obItem.loadDataToItem( sFilePath );
         if ( !bLoad )
         {
            continue;
         }

         m_ListItems.add( obItem );
      }

      int nLoad = m_ListItems.size();
      // The return value is the count of items actually loaded, at most the number of names.
      return nLoad;
   }

   //=============================================
   // Load images of the list in range [start, end)
   //=============================================
   public int loadPartialData(
      String i_sDataDir, ArrayList<String> i_ListFileNames,
      int i_niStart, int i_niEnd )
   {
      int nFiles = i_ListFileNames.size();
      if ( nFiles < 1 )
      {
         return 0;
      }
      // Start 0 begins a fresh run of batches, replacing names and items; any other start appends
      // to what is already loaded.
      if ( i_niStart == 0 )
      {
         m_ListNames = i_ListFileNames;
         m_ListItems.clear();
      }

      // Start and end are clamped to the list size: with 10 names, start 12 and end 20 load
      // nothing.
      int niStart = Math.min( i_niStart, nFiles );
      int niEnd = Math.min( i_niEnd, nFiles );
      if ( niEnd < niStart )
      {
         return 0;
      }

      // End is exclusive: with 10 names, start 5 and end 8 load positions 5, 6 and 7.
      for( int nf = niStart; nf < niEnd; nf++ )
      {
         VitGridItem obItem = new VitGridItem();
         String sFileName = i_ListFileNames.get(nf);
         String sFilePath = i_sDataDir + "/" + sFileName;
         boolean bLoad = obItem.loadDataToItem( sFilePath );
         if ( !bLoad )
         {
            continue;
         }

         m_ListItems.add( obItem );
      }

      int nLoad = m_ListItems.size();
      // Returns the total item count after this batch, not the number this batch added.
      return nLoad;
   }

   //===============================================
   // Append elem to current list of bitmaps
   //===============================================
   public boolean loadOneItem( String i_sDataDir, ArrayList<String> i_ListFileNames, int i_niPos )
   {
      // Too-large positions return false with nothing changed; a negative position passes this
      // check and is then taken as a signal to clear the items.
      if ( i_ListFileNames.size() <= i_niPos )
      {
         return false;
      }

      if ( i_niPos < 0 )
      {
         m_ListItems.clear();
         return false;
      }

      m_ListNames = i_ListFileNames;

      VitGridItem obItem = new VitGridItem();
      String sFileName = i_ListFileNames.get(i_niPos);
      String sFilePath = i_sDataDir + "/" + sFileName;
      boolean bLoad = obItem.loadDataToItem( sFilePath );
      if ( !bLoad )
      {
         return false;
      }

      // Appends at the end whatever the position, so grid order follows the order of calls, not
      // the name positions.
      m_ListItems.add( obItem );
      return true;
   }

   //-------------------------------------------
   public void selectItem( int i_niPos )
   {
      int nItems = m_ListItems.size();
      if ( (i_niPos < 0) || (i_niPos >= nItems) )
      {
         return;
      }

      m_niSelected = i_niPos;
      // In multi-select mode each tap toggles the item's flag, so selecting twice unselects it;
      // the highlighted position is set either way.
      if ( m_bUseSelection )
      {
         VitGridItem obItem = m_ListItems.get(i_niPos);
         obItem.m_bSelected = !obItem.m_bSelected;
      }
      // The grid is told to rebuild its cells so they pick up the new colours.
      notifyDataSetInvalidated();
   }

   //---------------------------
   public void sortItemsByDate()
   {
      // List.sort is available only from API level 24; on older systems the order is left
      // unchanged.
      if ( Build.VERSION.SDK_INT < 24 )
      {
         return;
      }

      m_ListItems.sort( m_obCompTime );
   }

   public final Comparator<VitGridItem> m_obCompTime = new Comparator<VitGridItem>()
   {
      @Override
      public int compare( VitGridItem obIMG1, VitGridItem obIMG2 )
      {
         // The base result puts larger timestamps first: 2000 against 1000 gives -1. With
         // m_bOrderAZ true the sign is flipped to 1, so the oldest item comes first.
         int nComp = 1;
         if ( obIMG1.m_nFileMsec > obIMG2.m_nFileMsec )
         {
            nComp = -1;
         }
         else if ( obIMG1.m_nFileMsec == obIMG2.m_nFileMsec )
         {
            nComp = 0;
         }

         if ( m_bOrderAZ )
         {
            return (-nComp);
         }

         return nComp;
      }
   };

   //---------------------------
   public void sortNamesAZ()
   {
      if ( Build.VERSION.SDK_INT < 24 )
      {
         return;
      }

      // Sorts the stored name list, which is the caller's list object from the last load call.
      m_ListNames.sort( m_obStrCompare );
   }

   public final Comparator<String> m_obStrCompare = new Comparator<String>()
   {
      @Override
      public int compare( String i_S1, String i_S2 )
      {
         String s1 = i_S1;
         String s2 = i_S2;

         String asParams1[] = i_S1.split("_");
         String asParams2[] = i_S2.split("_");

         int ns_1 = asParams1.length;
         int ns_2 = asParams2.length;

         // Names with three or more underscore fields compare by the second field, the ID:
         // Snap_0042_Front_.jpg compares as 0042. If either name has fewer fields, the whole names
         // are compared.
         if ( (ns_1 > 2) && (ns_2 > 2) )
         {
            s1 = asParams1[1];
            s2 = asParams2[1];
         }

        int nComp = s1.compareToIgnoreCase( s2 );
        // The case-insensitive result is negated when m_bOrderAZ is true, so B sorts before A in
        // that mode.
        if ( m_bOrderAZ )
        {
           return (-nComp);
        }

        return nComp;
      }
   };

    //----------------------------------
    public void deleteImageFile( int i_niPos )
    {
        int nItems = m_ListItems.size();
        if ( (i_niPos < 0) || (i_niPos >= nItems) )
        {
            return;
        }

        VitGridItem obItem = getItem( i_niPos );
        if ( obItem == null )
        {
            return;
        }

        String sFileName = obItem.m_sFileName;
        String sFilePath = m_sDataDir + "/" + sFileName;
        File obFile = new File( sFilePath );
        // Only this item's own file is removed here, unlike deleteAllItemFiles, which removes
        // every file sharing the item's ID.
        obFile.delete();

        m_ListItems.remove(i_niPos);
        notifyDataSetInvalidated();
    }

   //----------------------------------
   public void deleteAllImageFiles()
   {
      int nItems = m_ListItems.size();
      if ( nItems < 1 )
      {
         return;
      }

      // Deletes the file of each listed item, then empties the list in one step so positions do
      // not shift during the loop.
      for( int ni = 0; ni < nItems; ni++ )
      {
         VitGridItem obItem = getItem( ni );

         String sFileName = obItem.m_sFileName;
         String sFilePath = m_sDataDir + "/" + sFileName;
         File obFile = new File( sFilePath );
         obFile.delete();
      }

      m_ListItems.clear();
      notifyDataSetInvalidated();
   }

   //-----------------------------------------
   public void setBitmapParams( int i_nWidth, int i_nSampePixels )
   {
      // Static limits shared by all items: width at least 20 and sample size at least 1. They are
      // copied into the decode options when an item is built, so only items created afterwards use
      // them.
      VitGridItem.m_nOutWidth = Math.max( i_nWidth, 20 );
      VitGridItem.m_nSampleSize = Math.max( i_nSampePixels, 1 );
   }

   //--------------------------------------------------
   // Delete all files in dir with the same item ID
   //--------------------------------------------------
   public int  deleteAllItemFiles( int i_niPos )
   {
      int nItems = m_ListItems.size();
      if ( (i_niPos < 0) || (i_niPos >= nItems) )
      {
         return 0;
      }

      VitGridItem obItem = getItem( i_niPos );
      String sItemID = obItem.m_sID;

      // Fills m_FU.m_listFileNames with the names of the files matching this item's ID, so one
      // item can account for several files.
      m_FU.readListSerialFilesByID( sItemID );
      int nFiles = m_FU.m_listFileNames.size();

      if ( nFiles < 1 )
      {
         return 0;
      }

      for( int nf = 0; nf < nFiles; nf++ )
      {
         String sFileName = m_FU.m_listFileNames.get( nf );
         String sFilePath = m_sDataDir + "/" + sFileName;
         File obFile = new File( sFilePath );
         obFile.delete();
      }

      // Returns the number of names listed for the ID; m_ListItems is not changed here.
      return nFiles;
   }

   //-----------------------------------------
   public int deleteAllSelectedItems()
   {
      int nItems = m_ListItems.size();
      if ( nItems < 1 )
      {
         return 0;
      }

      int nDel = 0;
      // Positions stay valid through the loop because deleteAllItemFiles removes files only, not
      // list entries.
      for( int np = 0; np < nItems; np++ )
      {
         VitGridItem obItem = m_ListItems.get(np);
         if ( obItem == null )
         {
            continue;
         }

         boolean bSel = obItem.m_bSelected;
         if ( !bSel )
         {
            continue;
         }

         int nFiles = deleteAllItemFiles( np );
         nDel += nFiles;
      }

      // A zero total shows a toast, whether no item was selected or the selected IDs matched no
      // files.
      if ( nDel < 1 )
      {
         m_AU.showToast( "No Selected Items for Removing", true );
      }

      notifyDataSetInvalidated();
      return nDel;
   }

   //-------------------------------------------
   public void clearAdapter()
   {
      m_ListItems.clear();
      m_ListNames.clear();
      notifyDataSetInvalidated();
   }

   //-------------------------------------------------
   // Get file names of all selected items
   //-------------------------------------------------
   public ArrayList<String>  getSelectedFileNames()
   {
      int nItems = m_ListItems.size();
      if ( nItems < 1 )
      {
         // Returns null, not an empty list, when there are no items or no matching files.
         return null;
      }

      ArrayList<String> asSelName = new ArrayList<>(10);

      int nSel = 0;
      for( int np = 0; np < nItems; np++ )
      {
         VitGridItem obItem = m_ListItems.get(np);
         if ( obItem == null )
         {
            continue;
         }

         boolean bSel = obItem.m_bSelected;
         if ( !bSel )
         {
            continue;
         }

         String sItemID = obItem.m_sID;

         // Each selected item contributes every file sharing its ID, in the order the file utility
         // lists them.
         m_FU.readListSerialFilesByID( sItemID );
         int nFiles = m_FU.m_listFileNames.size();
         if ( nFiles < 1 )
         {
            continue;
         }

         for( int nf = 0; nf < nFiles; nf++ )
         {
            String sFileName = m_FU.m_listFileNames.get( nf );
            asSelName.add( sFileName );
         }

         nSel += nFiles;
      }

      if ( nSel < 1 )
      {
         return null;
      }

      return asSelName;
   }

}  // END CLASS <VitGridAdapter>
