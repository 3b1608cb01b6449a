/*
 * Holds a decoded image as a Drawable, keeping the unchanged source in m_BMP and a working
 * ARGB_8888 copy in m_BmpRgba that is painted. Seek bars and setters store percent values, flags
 * and an angle, then call invalidateSelf. Each draw rebuilds m_BmpRgba from the source pixels
 * through setBmpCorrection and paints it scaled to fit the canvas and rotated about the canvas
 * centre. loadImageToBMP must succeed first, or draw only fills the canvas with one colour.
 * Cropping, resizing and the red overlay replace or rewrite m_BmpRgba directly, and saveImage
 * rotates the working copy and writes it as a JPEG.
 */
package com.example.ogivitlib2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;

public class VitBmpUtils extends Drawable
{


	static String m_sLog = "VitLog-bmpUtils";

	public Context     m_Context = null;
	public Activity    m_Activity = null;
	public Resources   m_Res = null;
	public Paint       m_Paint = null;
	public Canvas      m_Canvas = null;

	/**
	 * Canvas size, cached by draw so that drawBitmap can compute the fit scale.
	 */
	public int         m_nCanW = 0;
	public int         m_nCanH = 0;


	public BitmapFactory         m_BmpFactory = null;
	public BitmapFactory.Options m_BmpOptions = null;
	public String                m_sImagePath = "";
	public String                m_sImageName = "";
	/**
	 * Size of the source bitmap; drawBitmap divides the canvas size by these values to get the
	 * scale.
	 */
	public int                   m_nBmpW = 0;
	public int                   m_nBmpH = 0;

	public Bitmap                m_BMP = null;   // image original
	/**
	 * Working copy that is drawn and saved; setBmpCorrection refills it from m_BMP each time, so
	 * corrections never pile up on one another.
	 */
	public Bitmap                m_BmpRgba = null;

	/**
	 * Pixel buffer reused across corrections; it is reallocated only when the image needs more
	 * than m_nMaxBuf entries, and never shrinks.
	 */
	int[]                        m_anPix = null;
	int                          m_nMaxBuf = 0;

	public String                m_sBar = "";

	public int                   m_nBright     = 50; // percents
	public int                   m_nContrast   = 50;
	public int                   m_nRed        = 50;
	public int                   m_nGreen      = 50;
	public int                   m_nBlue       = 50;
	public int                   m_nGamma      = 0;  // gamma factor 0, 1, 2
	public boolean               m_bGreyScale  = false;
	public boolean               m_bInvertRGB  = false;

	public boolean               m_bExpandRGB  = false; // set Range RGB to full [0-255]
	/**
	 * Rotation in degrees; the ROTATE bar sets it without clamping, while setRotAngle keeps it
	 * within 0..360.
	 */
	public float                 m_rRotAngle   = 0f;

	/**
	 * Darkest and brightest channel values of the source, filled by getMaxRangeRGB when
	 * m_bExpandRGB is set.
	 */
	public int                   m_nMinRGB     = 0;
	public int                   m_nMaxRGB     = 255;


	// ----------------------------------------------------------------------
	// Constructor
	public VitBmpUtils(Activity i_Activ)
	{
		this.m_Activity = i_Activ;
		this.m_Context = this.m_Activity.getApplicationContext();
		this.m_Res = m_Context.getResources();

		m_Paint = new Paint();

		m_BmpFactory = new BitmapFactory();
		m_BmpOptions = new BitmapFactory.Options();
		// Decoded bitmaps are requested mutable, so their pixels can be written.
		m_BmpOptions.inMutable = true;
	}

	@Override
	public int getOpacity()
	{
		// Translucent because the source alpha is kept and the canvas may show through.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int i_nAlpha)
	{
		m_Paint.setAlpha(i_nAlpha);
	}

	@Override
	public void setColorFilter(ColorFilter i_Filter)
	{
		m_Paint.setColorFilter(i_Filter);
	}

	@Override
	public void draw(Canvas i_Canvas)
	{
		// The canvas size is stored before drawBitmap, which needs it to scale the image.
		this.m_Canvas = i_Canvas;
		m_nCanW = i_Canvas.getWidth();
		m_nCanH = m_Canvas.getHeight();


		drawBitmap(i_Canvas);
	}

	protected void drawBitmap(Canvas i_Canvas)
	{
		float      rScaleX, rScaleY;

		m_Paint.setAntiAlias(true);
		m_Paint.setStyle(Paint.Style.FILL);
		// This colour fills the whole canvas when no image is loaded.
		m_Paint.setColor(Color.parseColor("#80C0FF"));

		if(m_BMP == null)
		{
			i_Canvas.drawPaint(m_Paint);
			return;
		}
		if(m_BmpRgba == null)
		{
			i_Canvas.drawPaint(m_Paint);
			return;
		}

		// The full per-pixel correction runs on every draw, so each slider move costs one pass
		// over the image.
		setBmpCorrection();

		rScaleX = (float) m_nCanW / m_nBmpW;
		rScaleY = (float) m_nCanH / m_nBmpH;
		// The smaller ratio fits the whole image: a 1080x1920 canvas and a 4000x3000 image give
		// 0.27 and 0.64, so the image is drawn at 0.27, or 1080x810.
		float rScaleXY = Math.min(rScaleX, rScaleY);

		Matrix obMatr = new Matrix();
		obMatr.setScale(rScaleXY, rScaleXY);

		obMatr.postRotate(m_rRotAngle, m_nCanW/2, m_nCanH/2);

		i_Canvas.drawBitmap(m_BmpRgba, obMatr, m_Paint);
	}


	/**
	 * Returns false only when the path is not a regular file; it still returns true when decoding
	 * fails or throws.
	 */
	public boolean loadImageToBMP(String i_sImgPath)
	{
		File obFileLoad = new File(i_sImgPath);

		if(!obFileLoad.isFile())
		{
			return false;
		}

		try
		{
			m_sImagePath = i_sImgPath;
			m_sImageName = obFileLoad.getName();

			// If the file cannot be decoded, m_BMP becomes null and draw falls back to the flat
			// fill.
			m_BMP = BitmapFactory.decodeFile(i_sImgPath, m_BmpOptions);

			if(m_BMP != null)
			{
				m_nBmpW = m_BMP.getWidth();
				m_nBmpH = m_BMP.getHeight();

				// An ARGB_8888 copy gives 8-bit channels and alpha for getPixels and setPixels,
				// whatever config the file decoded to.
				m_BmpRgba = m_BMP.copy(Bitmap.Config.ARGB_8888, true);

				invalidateSelf();
			}

		}
		catch (Exception ex)
		{
			Log.e(m_sLog, "160bu: Image Failed, Path=" + m_sImagePath + ", EX=" + ex.getMessage());
		}

		return true;
	}


	/**
	 * The label is fixed once per bar; an unknown label clears m_sBar and changes no setting.
	 */
	public void activateSeekBar(SeekBar i_Bar, String i_sLabel)
	{
		final String sLabel = i_sLabel;
		i_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStartTrackingTouch(SeekBar i_seekBar) { }

			@Override
			public void onProgressChanged(SeekBar i_seekBar, int i_nProgress, boolean i_bFromUser)
			{
				switch(sLabel)
				{
					case "BRIGHT":
						m_sBar = "BRIGHT";
						m_nBright = i_nProgress;
						invalidateSelf();
						break;
					case "CONTRAST":
						m_sBar = "CONTRAST";
						m_nContrast = i_nProgress;
						invalidateSelf();
						break;
					case "RED":
						m_sBar = "RED";
						m_nRed = i_nProgress;
						invalidateSelf();
						break;

					case "GREEN":
						m_sBar = "GREEN";
						m_nGreen = i_nProgress;
						invalidateSelf();
						break;
					case "BLUE":
						m_sBar = "BLUE";
						m_nBlue = i_nProgress;
						invalidateSelf();
						break;
					case "ROTATE":
						m_sBar = "ROTATE";
						// Progress maps to degrees in reverse: 0 gives 180, 360 gives 90, 720
						// gives 0, and larger values turn negative.
						m_rRotAngle = 180f - i_nProgress * 0.25f;
						invalidateSelf();
						break;

					default:
						m_sBar = "";
						break;
				}

			}

			@Override
			public void onStopTrackingTouch(SeekBar i_seekBar) { }

		});
	}


	/**
	 * Scans every source pixel for the lowest and highest value over all three channels. Example:
	 * if the darkest channel is 20 and the brightest is 200, the fields become 20 and 200. It
	 * returns false without touching the fields when there is no image or when the image is one
	 * flat value.
	 */
	public boolean getMaxRangeRGB()
	{
		int nRgbMin = 255;
		int nRgbMax = 0;

		int nBW = 0;
		int nBH = 0;

		if(m_BMP == null) return false;
		if(m_BmpRgba == null) return false;

		nBW = m_BMP.getWidth();
		nBH = m_BMP.getHeight();
		int nMaxBuf = nBW * nBH;
		int [] anPix = new int[nMaxBuf];

		m_BMP.getPixels(anPix, 0, nBW, 0, 0, nBW, nBH);

		for(int nw = 0; nw < nBW; nw++)
		{
			for(int nh = 0; nh < nBH; nh++)
			{
				int  niPos = nh*nBW + nw;
				int  nColorVal = anPix[niPos];

				int  nR = Color.red(nColorVal);
				int  nG = Color.green(nColorVal);
				int  nB = Color.blue(nColorVal);

				int nMin = Math.min(Math.min(nR, nG), nB);
				int nMax = Math.max(Math.max(nR, nG), nB);

				nRgbMin = Math.min(nRgbMin, nMin);
				nRgbMax = Math.max(nRgbMax, nMax);

			}
		}


		if(nRgbMax  <= nRgbMin) return false;

		m_nMinRGB = nRgbMin;
		m_nMaxRGB = nRgbMax;


		return true;
	}


	/**
	 * Rebuilds m_BmpRgba from m_BMP in a fixed order: range expand, brightness, contrast, channel
	 * gain, invert, grey, gamma. Because it always starts from the source, the result depends only
	 * on the current settings.
	 */
	public void setBmpCorrection()
	{
		int nBW = 0;
		int nBH = 0;

		if(m_BMP == null) return;
		if(m_BmpRgba == null) return;

		nBW = m_BMP.getWidth();
		nBH = m_BMP.getHeight();
		// A cut or resized m_BmpRgba is another size, or m_BMP itself, and keeps no corrections.
		if(!m_BmpRgba.isMutable() || m_BmpRgba.getWidth() != nBW || m_BmpRgba.getHeight() != nBH) return;
		int nMaxBuf = nBW * nBH;
		if(m_anPix == null || m_nMaxBuf < nMaxBuf)
		{
			m_nMaxBuf = nBW * nBH;
			m_anPix = new int[m_nMaxBuf];
		}

		// 0 percent gives 0.25x and 100 percent gives 2.0x; 50 gives 1.125x, not exactly 1.
		double rBright = 0.25 + 0.0175d * m_nBright;	//  percents to 0.25x .. 2x
		// Percent maps to -0.8..0.8 and then to a tangent slope: 0 gives about 0.158, 50 gives 1
		// (no change), and 100 gives about 6.31.
		double rContr  = Math.min(Math.max(-0.90, -0.8d + m_nContrast * 0.016d), 0.90);
			   rContr  = Math.tan((1d + rContr) * Math.PI / 4d);

		// Channel gains are 0.02 per percent, so 50 leaves a channel unchanged and 100 doubles it.
		double rRed    = 0.02d * m_nRed;
		double rGreen  = 0.02d * m_nGreen;
		double rBlue   = 0.02d * m_nBlue;

		double rMult = 1d;


		m_BMP.getPixels(m_anPix, 0, nBW, 0, 0, nBW, nBH);

		// A range above 240 gets a fixed 1.1 boost, and a range from 9 to 240 is stretched by
		// 255/range (min 40, max 200 gives 1.59). A range of 8 or less keeps 1. The minimum is not
		// subtracted, so bright values may pass 255 until the brightness clamp cuts them.
		if(m_bExpandRGB)
		{
			getMaxRangeRGB();

			int nRgbRange = m_nMaxRGB - m_nMinRGB;
			if(nRgbRange > 240) // Range = [0 - 255]
			{
				rMult = 1.1d;
			}
			else if(nRgbRange > 8) // real range
			{
				rMult = 255d / nRgbRange;	// pixel multiplier to expand range
			}

		}// expandRGB

		// Columns are the outer loop, but the index is row-major, y*width+x, which matches the
		// stride passed to getPixels.
		for(int nw = 0; nw < nBW; nw++)
		{
			for(int nh = 0; nh < nBH; nh++)
			{
				int  niPos = nh*nBW + nw;
				int  nColorVal = m_anPix[niPos];
				int  nAlpha = Color.alpha(nColorVal);

				int  nR = Color.red(nColorVal);
				int  nG = Color.green(nColorVal);
				int  nB = Color.blue(nColorVal);

				if (m_bExpandRGB)
				{
					nR = (int) (rMult * nR + 0.5d);
					nG = (int) (rMult * nG + 0.5d);
					nB = (int) (rMult * nB + 0.5d);
				}

				int nBrightR = (int) (nR * rBright);
				nBrightR = Math.max(Math.min(nBrightR, 255), 0);

				int nBrightG = (int) (nG * rBright);
				nBrightG = Math.max(Math.min(nBrightG, 255), 0);

				int nBrightB = (int) (nB * rBright);
				nBrightB = Math.max(Math.min(nBrightB, 255), 0);

				// contrast: slope around the middle grey
				double relR3 = (nBrightR / 255d - 0.5d) * rContr + 0.5d;
				double relG3 = (nBrightG / 255d - 0.5d) * rContr + 0.5d;
				double relB3 = (nBrightB / 255d - 0.5d) * rContr + 0.5d;

				// Example: 200 with slope 2 gives (0.784-0.5)*2+0.5=1.07, which is clamped to 255.
				int nContR = (int)Math.max(Math.min(relR3 * 255d, 255d), 0d);
				int nContG = (int)Math.max(Math.min(relG3 * 255d, 255d), 0d);
				int nContB = (int)Math.max(Math.min(relB3 * 255d, 255d), 0d);


				int nCorrR = (int) (nContR * rRed + 0.5);
				nCorrR = Math.max(Math.min(nCorrR, 255), 0);

				int nCorrG = (int) (nContG * rGreen + 0.5);
				nCorrG = Math.max(Math.min(nCorrG, 255), 0);

				int nCorrB = (int) (nContB * rBlue + 0.5);
				nCorrB = Math.max(Math.min(nCorrB, 255), 0);

				// nColorFix is rebuilt after each optional stage, so the last stage applied
				// decides the pixel.
				int nColorFix = Color.argb(nAlpha, nCorrR, nCorrG, nCorrB);

				int nGeyN = 0;

				// grey = (0.299 * r) + (0.587 * g) + (0.114 * b)
				if(m_bInvertRGB)
				{
					nCorrR = 255 - nCorrR;
					nCorrG = 255 - nCorrG;
					nCorrB = 255 - nCorrB;

					nColorFix = Color.argb(nAlpha,  nCorrR, nCorrG, nCorrB);
				}

				if(m_bGreyScale)
				{
					nGeyN = (int) (nCorrR * 0.299d + nCorrG * 0.587d + nCorrB * 0.114d);
					nGeyN = Math.max(Math.min(nGeyN, 255), 0);

					nColorFix = Color.argb(nAlpha, nGeyN, nGeyN, nGeyN);

					nCorrR = nGeyN;
					nCorrG = nGeyN;
					nCorrB = nGeyN;
				}

				// Gamma 2 squares the normalised value (128 becomes 64); gamma 1 takes a
				// square-root curve (64 becomes 127, and 255 becomes 254).
				if(this.m_nGamma == 2)
				{
					nCorrR = (int)(nCorrR * nCorrR / 255d);
					nCorrG = (int)(nCorrG * nCorrG / 255d);
					nCorrB = (int)(nCorrB * nCorrB / 255d);

					nColorFix = Color.argb(nAlpha, nCorrR, nCorrG, nCorrB);
				}
				else if(m_nGamma == 1)
				{
					nCorrR = (int)(Math.sqrt(nCorrR) * 15.96d);
					nCorrG = (int)(Math.sqrt(nCorrG) * 15.96d);
					nCorrB = (int)(Math.sqrt(nCorrB) * 15.96d);

					nColorFix = Color.argb(nAlpha, nCorrR, nCorrG, nCorrB);
				}

				m_anPix[niPos] = nColorFix;
			}
		}

		// Safe to write the whole buffer because the guard above made sure m_BmpRgba has the
		// source's size and is mutable.
		m_BmpRgba.setPixels(m_anPix, 0, nBW, 0, 0, nBW, nBH);
	}


	/**
	 * Writes the bitmap as a JPEG at quality 100, which drops any alpha. It returns false only for
	 * a null bitmap; a write failure is logged and still returns true.
	 */
	public static boolean saveBitmap(Bitmap i_Bmp, String i_sSavePath)
	{
		if(i_Bmp == null) return false;

		File obFileSave = new File(i_sSavePath);


		try (FileOutputStream fos = new FileOutputStream(obFileSave))
		{
			i_Bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();

		}
		catch (Exception ex)
		{
			Log.e(m_sLog, "411: Cannot save Bitmap " + i_sSavePath +  ", Ex=" + ex.getMessage());
		}

		return true;
	}

	public void saveImage(String i_sImagePath)
	{
		boolean bSave = false;

		if(m_BmpRgba != null)
		{
			// The saved file has the rotation applied to its pixels, since draw applies the
			// rotation only through the paint matrix.
			Bitmap bmpRot = rotateBitmap(m_BmpRgba, m_rRotAngle);
			bSave = saveBitmap(bmpRot,  i_sImagePath);
			if (bSave) invalidateSelf();
		}

	}

	public void setGreyScale(boolean i_bGrey)
	{
		m_bGreyScale = i_bGrey;
		invalidateSelf();
	}

	public void setInvertRGB(boolean i_bVal)
	{
		m_bInvertRGB = i_bVal;
		invalidateSelf();
	}

	public void setExpandRGB(boolean i_bVal)
	{
		m_bExpandRGB = i_bVal;
		invalidateSelf();
	}

	public void setGamma(int i_nVal)
	{
		// The value is clamped, so 5 becomes 2 and -1 becomes 0.
		m_nGamma = Math.min(Math.max(i_nVal, 0), 2);
		invalidateSelf();
	}

	/**
	 * Restores the default settings but not m_BmpRgba, so a cut or resized working copy stays as
	 * it is.
	 */
	public void resetParams()
	{
		this.m_nBright   = 50;
		m_nContrast = 50;
		m_nRed      = 50;
		m_nGreen    = 50;
		m_nBlue     = 50;
		m_nGamma    = 0;  // gamma factor 0, 1, 2
		m_bGreyScale  = false;
		m_bInvertRGB  = false;
		m_bExpandRGB  = false;

		m_rRotAngle = 0f;

		invalidateSelf();

	}

	public Bitmap rotateBitmap(Bitmap i_BmpSour, float i_rAngle)
	{
		Matrix obMatr = new Matrix();

		// Rotates about the origin; createBitmap with a matrix sizes the result to hold the
		// rotated image and filters it.
		obMatr.postRotate(i_rAngle);

		int nBW = i_BmpSour.getWidth();
		int nBH = i_BmpSour.getHeight();


		Bitmap obBmpRot = Bitmap.createBitmap(i_BmpSour, 0, 0, nBW, nBH, obMatr, true);

		return obBmpRot;
	}

	/**
	 * Wraps once by 360 and then clamps to 0..360: 400 gives 40, while -30 and -400 both end at 0.
	 */
	public void setRotAngle(float i_rGrad)
	{
		float rAng = i_rGrad;
		if (i_rGrad > 360f)
		{
			rAng = i_rGrad - 360f;
		}
		else if (i_rGrad < -360f)
		{
			rAng = i_rGrad + 360f;
		}
		m_rRotAngle = Math.max(Math.min(rAng, 360f), 0f);

		invalidateSelf();
	}

	public void setBmpColorPercents(int i_nRed, int i_nGreen, int i_nBlue)
	{
		this.m_nRed   = i_nRed;
		this.m_nGreen = i_nGreen;
		this.m_nBlue  = i_nBlue;

		// Applies the correction at once without invalidateSelf, so the screen updates only on the
		// next draw.
		setBmpCorrection();
	}

	/**
	 * Marks pixels red where the added bitmap is bright enough. Base pixels come from the
	 * unchanged source, and the result replaces all of m_BmpRgba, so earlier corrections are lost
	 * there. Example: with a level of 100, an added grey of 120 over a base red of 200 gives red
	 * 255, green 0 and blue 0.
	 */
	public void addBitmapAsRed(Bitmap i_BmpAdd, int i_nBaseLeft, int i_nBaseTop, int i_nRedLevel)
	{
		if(m_BMP == null) return;
		if(m_BmpRgba == null) return;

		m_nBmpW = m_BMP.getWidth();
		m_nBmpH = m_BMP.getHeight();

		int nWadd = i_BmpAdd.getWidth();
		int nHadd = i_BmpAdd.getHeight();

		int nWset = Math.min(m_nBmpW, nWadd);
		int nHset = Math.min(m_nBmpH, nHadd);

		int nMaxBufBase = m_nBmpW * m_nBmpH;
		int nMaxBufAdd = nWadd * nHadd;

		int [] anPixBase = new int[nMaxBufBase];
		m_BMP.getPixels(anPixBase, 0, m_nBmpW, 0, 0, m_nBmpW, m_nBmpH);

		int [] anPixAdd  = new int[nMaxBufAdd];
		i_BmpAdd.getPixels(anPixAdd, 0, nWadd, 0, 0, nWadd, nHadd);


		for (int ny = i_nBaseTop; ny < nHset; ny++)
		{
			for (int nx = i_nBaseLeft; nx < nWset; nx++)
			{
				int niBase = ny * m_nBmpW + nx;
				int niAdd  = (ny - i_nBaseTop) * nWadd + nx - i_nBaseLeft;

				int nColorBase = anPixBase[niBase];
				int nColorAdd = anPixAdd[niAdd];

				int nAlpha0 = Color.alpha(nColorBase);
				int nR0 = Color.red(nColorBase);
				int nG0 = Color.green(nColorBase);
				int nB0 = Color.blue(nColorBase);

				int nR1 = Color.red(nColorAdd);
				int nG1 = Color.green(nColorAdd);
				int nB1 = Color.blue(nColorAdd);

				int nGrey = (int)(nR1 * 0.299d + nG1 * 0.587d + nB1 * 0.114d);		// Grey in Red

				nGrey = Math.max(Math.min(nGrey, 255), 0);

				// Pixels below the threshold keep the source colour unchanged.
				if(nGrey >= i_nRedLevel)
				{
					nR0 = nR0 + nGrey;
					nR0 = Math.max(Math.min(nR0, 255), 0);
					nG0 = 0;
					nB0 = 0;

					int nARGB = Color.argb(nAlpha0, nR0, nG0, nB0);

					anPixBase[niBase] = nARGB;
				}

			}

		}


		m_BmpRgba.setPixels(anPixBase, 0, m_nBmpW, 0, 0, m_nBmpW, m_nBmpH);


	}

	/**
	 * Returns null when no image is loaded or the height is below 1; otherwise the working copy
	 * becomes the top rows of the source, so asking for 1500 rows of a 1000-row image keeps all
	 * 1000.
	 */
	public Bitmap cutBitmapHeight(int i_nSaveH)
	{
		if(m_BMP == null) return null;
		if(m_BmpRgba == null) return null;

		if(i_nSaveH < 1) return null;


		m_nBmpW = m_BMP.getWidth();
		m_nBmpH = m_BMP.getHeight();

		int nH = Math.min(m_nBmpH, i_nSaveH);
		m_BmpRgba = Bitmap.createBitmap(m_BMP, 0, 0, m_nBmpW, nH);

		Log.d(m_sLog, "570: cutBitmapHeight, W=" + m_nBmpW + ", H=" + nH);

		return m_BmpRgba;
	}


	public Bitmap resizeBitmap(int i_nW, int i_nH, boolean i_bFilter)
	{
		if(m_BMP == null) return null;

		if(i_nW < 1) return null;

		int nW = i_nW;
		int nH = i_nH;

		m_nBmpW = this.m_BMP.getWidth();
		m_nBmpH = this.m_BMP.getHeight();

		// A height below 1 keeps the source aspect ratio: for a 4000x3000 source, a width of 800
		// gives a height of 600.
		if(i_nH < 1)
		{
			float rHW = (float) m_nBmpH / m_nBmpW;
			nH = (int)(nW * rHW + 0.5f);
		}

		boolean bBilinearFilter = i_bFilter;

		m_BmpRgba = Bitmap.createScaledBitmap(this.m_BMP, nW, nH, bBilinearFilter);

		return m_BmpRgba;
	}

}
