/*
 * Supplies a fixed set of three image buttons to a list-style view, showing the highlighted
 * drawable for the selected position and the plain drawable for the others. getView gets each
 * resource through getItem, so only views built after selectItem show the new highlight.
 * setDisplaySize should be called before views are first created, since new cells take their size
 * from the stored width.
 */
package com.example.ogivitlib2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class OgiBtnAdapter extends BaseAdapter {

	String m_sLog = "VitLog-BtnAdapter";
	Activity m_Activ	= null;
	Context m_Context   = null;

    // references to our images
    public int[]	m_anResOff = 
    {
       	R.drawable.btn1
    	,R.drawable.btn2
    	,R.drawable.btn3
    	 };
    
    /**
     * Must keep the same length and order as m_anResOff: getCount counts only the plain array,
     * while getItem indexes both by position.
     */
    public int[]	m_anResOn = 
    {
    	R.drawable.btn1s
    	,R.drawable.btn2s
    	,R.drawable.btn3s
    	 };

    /**
     * Starts at 0, so the first button shows as selected until selectItem is called.
     */
    public int m_niSelected = 0;
    public int m_nMobW = 0;
    public int m_nMobH = 0;

    //------------------------------------------------------------------------------------
    public OgiBtnAdapter(Activity i_Activ) 
    {
    	m_Activ = i_Activ;
    	m_Context   = i_Activ.getApplicationContext(); 
    }//OgiBtnAdapter
    
    //------------------------------------------------------------------------------------
    public void setDisplaySize(int i_nW, int i_nH) 
    {
    	m_nMobW = i_nW;
    	m_nMobH = i_nH;
    }//setDisplaySize
    
    //------------------------------------------------------------------------------------
    public int getCount() 
    {
    	int nImages = m_anResOff.length;
    	
        return nImages; 
    }//getCount

    //------------------------------------------------------------------------------------
    public long getItemId(int i_niPos) 
    {
        return i_niPos;
    }//getItemId
    
    //------------------------------------------------------------------------------------
    public Object getItem(int i_niPos) 
    {
    	int nImages = getCount();
    	
    	if (( i_niPos < 0 ) || ( i_niPos >= nImages )) return null;

    	int nResID = m_anResOff[ i_niPos ];
    	if (m_niSelected == i_niPos) nResID = m_anResOn[ i_niPos ];
        return nResID;
    }//getItem

    //------------------------------------------------------------------------------------
    // create a new ImageView for each item referenced by the Adapter
    public View getView(int i_niPos, View i_obConvertVW, ViewGroup i_obParent) 
    {
    	int nImages = getCount();

    	if (( i_niPos < 0 ) || ( i_niPos >= nImages )) return null;

    	// The range check above means getItem returns an Integer here, not null.
    	int nResID = (Integer)getItem(i_niPos);

    	int nLW = 120;
    	int nLH = 120;
    	int nPad = 5;
    	if (m_nMobW > 0) {
    		// Cells stay square, sized to about a sixth of the width, for example 1080 / 6 - 30 =
    		// 150 pixels; any width below 720 gives the 90-pixel minimum.
    		nLW = Math.max(((m_nMobW ) / 6) - 30, 90);
    		nLH = nLW;
    	}
        ImageView obView;
        if (i_obConvertVW == null) 
        {  // if it's not recycled, initialize some attributes
            obView = new ImageView( m_Context );
            obView.setPadding(nPad, nPad, nPad, nPad);
            // Size and padding are set only on new views, so a recycled view keeps its first size
            // even after setDisplaySize changes.
            obView.setLayoutParams(new AbsListView.LayoutParams(nLW, nLH));

            obView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            obView = (ImageView)i_obConvertVW;
        }

        obView.setImageResource( nResID );

        return obView;
    }//getView
    
    //------------------------------------------------------------------------------------
	public void selectItem(int i_niPos)
	{
    	int nItems = getCount();
    	int niPos = i_niPos;
    	
    	// An out-of-range position leaves the current selection as it was.
    	if (( niPos < 0 ) || ( niPos >= nItems )) return;

    	m_niSelected = niPos;	
	}//selectItem


}
