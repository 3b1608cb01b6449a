package com.example.ogivitlib2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter to display the list of gem colors read from the gem colors DB
 */
public class VitGemColorAdapter extends BaseAdapter
{
    String m_sLog = "VitLog-ViewAdap";
    OgiGemColorsDB m_GemDB2 = null; //DB access by the adapter
    public ArrayList<VitColorItem> m_ListColorItems = new ArrayList<VitColorItem>(60);

    Activity m_Activ = null;
    Context m_Context = null;
    String m_sDataDir = "";
    public int m_niSelItem = 0;

    public VitGemColorAdapter(Activity i_Activ, final String i_sDataDir)
    {
        m_Activ = i_Activ;
        m_sDataDir = i_sDataDir;
        m_Context = i_Activ.getApplicationContext();

        // The DB is opened here, but the list stays empty until setColorsData runs.
        m_GemDB2 = new OgiGemColorsDB(m_Activ, m_sDataDir);
    }

    @Override
    public int getCount() {
        int nItems = m_ListColorItems.size();
        return nItems;
    }

    @Override
    public long getItemId(int i_niPos) {
        return i_niPos;
    }

    @Override
    public VitColorItem getItem(int i_niPos) {
        int nItems = m_ListColorItems.size();
        if(i_niPos < 0 || i_niPos >= nItems) {
            return null;
        }
        VitColorItem obItem = m_ListColorItems.get(i_niPos);
        if(obItem == null) {
            return null;
        }
        return obItem;
    }

    @Override
    public View getView(int i_niPos, View i_obConvertView, ViewGroup i_obParent) {
        final VitColorItem obItem = getItem(i_niPos);
        if(obItem == null)
        {
            Log.d(m_sLog, "077: VitColorItem["+i_niPos+"]= null");
            // For out-of-range positions, the recycled view is returned unchanged.
            return i_obConvertView;
        }

        TextView obView2 = null;
        if(i_obConvertView != null)
        {
            // The cast holds because this adapter only ever creates TextView rows.
            obView2 = (TextView)i_obConvertView;
        }
        else
        {
            obView2 = new TextView( m_Context );
        }
        obView2.setText(obItem.m_sGemType); //show this in a ROW with color, red if to be deleted
        obView2.setTextSize(16);
        obView2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        int nRGB = obItem.m_nAverageRGB;
        obView2.setBackgroundColor(nRGB);
        obView2.setTextColor(Color.parseColor("#FFFFFF"));
        // The height is in pixels, not dp.
        obView2.setHeight(160);
        if(obItem.m_bSelected) {
            obView2.setTextColor(Color.parseColor("#FF0000"));
            obView2.setText(obItem.m_sGemType+" *");
        }
        return obView2;
    }

    /*
        Set Colors Data into TextRows container
     */
    public int setColorsData()
    {
        int nRecs2 = m_GemDB2.readAllTypes();
        m_ListColorItems.clear();
        if(nRecs2 < 1)
        {
            return 0;
        }

        VitColorItem obItem;
        for(int ni=0; ni< nRecs2; ni++)
        {
            obItem = new VitColorItem();
            // Records that fail to parse are skipped, so the list can hold fewer items than the DB
            // has records.
            VitGem obGemDB = m_GemDB2.parseColorsOfRecord(ni);
            if(obGemDB != null)
            {
                int nType = obGemDB.m_nTypeID;
                String sGemType = VitGem.getTypeName(nType);
                int nRed0   = obGemDB.m_nRedAvr;
                int nGreen0 = obGemDB.m_nGreenAvr;
                int nBlue0  = obGemDB.m_nBlueAvr;
                obItem.m_sGemType = sGemType;

                String sHexColor = obItem.intToColorHex(nRed0, nGreen0, nBlue0);
                obItem.m_sAverageRGB = sHexColor;
                obItem.m_nAverageRGB = Color.parseColor(sHexColor);
                obItem.m_niRecord = ni;
                m_ListColorItems.add(obItem);
            }
        }
        int nItems = m_ListColorItems.size();
        return nItems;
    } //--end of setColorsData

    public void selectItem(int i_niPos)
    {
        // Stores the position even when it is out of range. Tapping the same item again toggles
        // its selection off.
        m_niSelItem = i_niPos;
        final VitColorItem obItem = getItem(i_niPos);
        if(obItem == null) {
            return;
        }
        obItem.m_bSelected = !obItem.m_bSelected;
        notifyDataSetInvalidated();
    }

    /*
        REMOVE ALL SELECTED FROM THE LIST
        and PERMANENTLY from the GemsDB
     */
    public void removeSelectedItems() {
        int nItems = m_ListColorItems.size();
        if(nItems < 1) {
            return;
        }
        VitColorItem obItem;
        // walk backwards so earlier removals do not shift the later indices
        for(int ni=nItems-1; ni >= 0; ni--)
        {
            obItem = m_ListColorItems.get(ni);
            if(obItem == null) {
                continue;
            }
            if(obItem.m_bSelected)
            {
                // The item keeps its DB record index, which a skipped record makes differ from the
                // list position; both run in the same order, so walking backwards keeps it valid.
                m_GemDB2.m_asGemTypeHist.remove(obItem.m_niRecord);
            }
        }
        // The DB is rewritten before reloading, so the rebuilt list reflects the deletions.
        // Rebuilt items start unselected.
        m_GemDB2.rewriteGemsDB();
        setColorsData(); //redraw
        notifyDataSetInvalidated();
    }

    public void clearAll() {
        // Clears the persistent store as well as the in-memory list.
        m_GemDB2.clearDB();
        m_ListColorItems.clear();
        notifyDataSetInvalidated();
    }


} //--end of class VitGemColorAdapter
