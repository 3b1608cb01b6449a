/*
 * Shows a list of strings as centered TextViews for a list-type view, with one row drawn in a
 * highlight color. setIntData and setItemsData replace the whole contents of m_ListItems;
 * selectItem moves the highlight and invalidates the view; getIndexForParamName maps a text back
 * to its position. The data setters do not notify the view, so a separate notify call is needed
 * before new contents appear.
 */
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

// Adapter for str[] from Arr,List
public class OgiTextAdapter extends BaseAdapter
{
    String             m_sLog     = "VitLog-TextAdap";
    public ArrayList< String > m_ListItems = new ArrayList<>(20);
    Activity  m_Activ = null;
    Context   m_Context = null;
    /**
     * Position drawn with the highlight color; it is not checked against the list size, so an
     * out-of-range value highlights no row.
     */
    public int           m_niSelItem = 0;

    public OgiTextAdapter(Activity i_Activ )
    {
        m_Activ  = i_Activ;
        m_Context= i_Activ.getApplicationContext();
    }
    @Override
    public int getCount()
    {
        int nItems = m_ListItems.size();
        return nItems;
    }
    @Override
    public long getItemId( int i_niPos )
    { return i_niPos; }
    @Override
    public String getItem( int i_niPos )
    {
        int nItems = m_ListItems.size();
        // Out-of-range positions and null entries both return null, which getView treats as
        // nothing to draw.
        if ( i_niPos < 0 || i_niPos >= nItems )
            return null;
        String sItem = m_ListItems.get( i_niPos );
        if ( sItem == null )
            return  null;
        return sItem;
    }

    @Override
    public View getView( int i_niPos, View i_obConvertView, ViewGroup i_obParent )
    {
        String sItem = getItem( i_niPos );
        if ( sItem == null )
        {
            Log.d(m_sLog,"074: String = null " );
            // Returns the recycled view unchanged, possibly null, when there is no text for the
            // position.
            return i_obConvertView;
        }
        TextView  obView = null;
        // Recycled views are cast to TextView, so every view passed back must be one this adapter
        // created.
        if ( i_obConvertView != null )
            obView = (TextView)i_obConvertView;
        else
            obView = new TextView( m_Context );
        obView.setText( sItem );
        obView.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
        // The default background is set on every call so a reused view that was highlighted loses
        // that color; the selected row then overrides it.
        obView.setBackgroundColor( Color.parseColor("#D0F0FF") );
        obView.setTextSize( 20.0f );
        if ( i_niPos == m_niSelItem )
            obView.setBackgroundColor( Color.parseColor("#80ff80") );

        return obView;
    }

    public void setIntData( int[] i_anVal )
    {
        int nVal;
        int nItems = i_anVal.length;
        m_ListItems.clear();
        if ( nItems < 1 )
            return;
        for ( int ni = 0; ni < nItems; ni++ )
        {
            nVal = i_anVal[ni];
            // Each number gets two leading spaces, e.g. 7 becomes "  7", so getIndexForParamName
            // matches "  7" but not "7".
            String sVal = "  "+nVal;
            m_ListItems.add( sVal );
        }
    }
    public void selectItem( int i_niPos )
    {
        m_niSelItem = i_niPos;
        // Invalidating makes the list redraw, which is how the new highlight becomes visible.
        notifyDataSetInvalidated();
    }

    public void setItemsData( String[] i_asParams )
    {
        String sItem;
        m_ListItems.clear();
        int nVals = i_asParams.length;
        if ( nVals < 1 )
            return;
        for ( int np = 0; np < nVals; np++ )
        {
            sItem = i_asParams[ np ];
            m_ListItems.add( sItem );
        }
    }

    /**
     * Case-insensitive search for an exact item text; it returns 0 when nothing matches, the same
     * result as a match at the first position.
     */
    public int getIndexForParamName( String i_sParam )
    {
        String sName;
        int  niPos = 0;
        int  nItems= m_ListItems.size();
        if ( nItems < 1 )
            return niPos;
        for ( int ni = 0; ni < nItems; ni++ )
        {
            sName = m_ListItems.get( ni );
            if ( sName == null || sName == "" ) continue;
            boolean bIsEq = i_sParam.equalsIgnoreCase( sName );
            if ( !bIsEq ) continue;
            niPos = ni;
            break;
        }
        return niPos;
    }

}
