package com.example.ogivitlib2;

public class VitColorItem
{

	public  String           m_sGemType = "";
	public  String           m_sAverageRGB = "#C0C0C0";	// HTML color for icon

	public  int              m_nAverageRGB = 0;	// RGB for search
	public  boolean          m_bSelected = false;
	public  int              m_niRecord = 0;	// index of its record in the gems DB


	/**
	 * Each channel is clamped to 0..255 first, giving lower-case hex: (300, -5, 16) becomes
	 * "#ff0010".
	 */
	public String intToColorHex(int i_nRed, int i_nGreen, int i_nBlue)
	{
		int  nRed = Math.max(Math.min(i_nRed, 255), 0);
		int  nGre = Math.max(Math.min(i_nGreen, 255), 0);
		int  nBlu = Math.max(Math.min(i_nBlue, 255), 0);

		String sHexColor = String.format("#%02x%02x%02x", nRed, nGre, nBlu);

		return sHexColor;
	}

}
