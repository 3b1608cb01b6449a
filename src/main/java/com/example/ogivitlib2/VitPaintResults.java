package com.example.ogivitlib2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

// Drawable window to Paint Results

public class VitPaintResults extends Drawable
{
String m_sLog = "VitLog-PaintRes";

public OgiStoreParams	m_Params = null;
public OgiGridParams    m_Grid   = null;
public VitMathUtils     m_VMath  = null;

Activity       m_Activ  = null;
private Paint  m_Paint  = null;
Canvas         m_Canvas = null;

public Bitmap m_BMP     = null;    // Original image
public Bitmap m_BmpRgba = null;    // Rotated bitmap

public BitmapFactory    m_Factory = null;
public BitmapFactory.Options m_Options = null;

public ImageView  m_ImageVW = null;
public Rect       m_rcView  = null;

String m_sDataDir = "";
String m_sImagePath = "";

int m_nCanW = 100;    // Current View width
int m_nCanH = 100;   // Current View height

int m_nBmpW = 100;  // PhotoW, but rotated image
int m_nBmpH = 100;

int m_nFrameW = 100;    // Of Drawing frame
int m_nFrameH = 100;

int m_nShiftX = 0;    // Drawing in the view
int m_nShiftY = 0;

public int m_nGems = 0;   // Cnt of drawn Gems
public int m_niSelGem = 0; // Selected Gem # in row.
public int m_niSelPos = 0; // Selected Gem # in Grid

public int m_nMarkX = 0;
public int m_nMarkY = 0;
int m_nMarkR = 16;

int m_nDX = 0;        // Move image
int m_nDY = 0;

public boolean m_bShowGrid = false;  // Do not show Grid Cells
public boolean m_bShowGemCells = true; // Show Gem Cells
public boolean m_bFilteredImage = false; // Show filtered image or not
public boolean m_bSetMaxRGB     = false;
boolean m_bImageExpanded = false;


// Constructor, gets Params
public VitPaintResults(Activity i_Activ)
{
 m_Activ = i_Activ;
 m_Paint = new Paint();
 m_Factory = new BitmapFactory();
 m_Options = new BitmapFactory.Options();
 m_Params = new OgiStoreParams(m_Activ);
 m_VMath = new VitMathUtils();
 m_Options.inMutable = true;
 m_Paint.setAntiAlias(true);

 m_rcView = new Rect(0,0,1,1);

 m_Params.getOrCreateDataDir();
 m_Params.loadUserParams();
}

// Sets Grid values, loads it, fill cells table
public void setGridAndDataDir(OgiGridParams i_Grid, String i_sDataDir)
{
 m_sDataDir = i_sDataDir;
 m_Grid = i_Grid;
 i_Grid.loadGridParams();
 m_Grid.calcGridTable();
}

// Sets parent ImageView
public void setParentView(ImageView i_VW)
{
 m_ImageVW = i_VW;
 m_rcView.left   = i_VW.getLeft();
 m_rcView.top    = m_ImageVW.getTop();
 m_rcView.right  = m_ImageVW.getRight();
 m_rcView.bottom = m_ImageVW.getBottom();
}

// Required for Drawable subclass
@Override
public int getOpacity() {
  return PixelFormat.TRANSLUCENT;
}

@Override
public void setAlpha(int i_nAlpha)  {
  m_Paint.setAlpha(i_nAlpha);
}
@Override
public void setColorFilter(ColorFilter i_Filter) {
  m_Paint.setColorFilter(i_Filter);
}

// Main Drawing loop, calculates FrameW, FrameH, draws frame
@Override
public void draw(Canvas i_Canvas)
{
 m_Canvas = i_Canvas;
 m_nCanW = i_Canvas.getWidth();
 m_nCanH = m_Canvas.getHeight();

 m_Paint.setAntiAlias(true);
 m_Paint.setColor(Color.parseColor("#000000"));
 m_Canvas.drawPaint(m_Paint);

 // Only the black fill is done without a bitmap. The return comes before save(), so save and
 // restore stay paired.
 if(m_BmpRgba == null) return;

 // Bitmap and frame area
 float rBmpProp = ((float)m_nBmpH)/((float)m_nBmpW);
 float rProp = rBmpProp;

 // Let it be 90% of view width
 int nScaledW = (int)(m_nCanW*0.90f);
 m_nFrameW = nScaledW;
 // Frame height follows the bitmap's aspect ratio at 90% of the canvas width. For a 1000 px wide
 // canvas and a 4000x3000 bitmap, rProp is 0.75, FrameW is 900 and FrameH is (int)(0.5+675) = 675.
 m_nFrameH = (int)(0.5+nScaledW*rProp);

 // Shift to center it
 int nShiftX = Math.max((m_nCanW - nScaledW), 0)/2;
 // Clamped to 0, so a frame taller than the canvas starts at the top edge instead of a negative
 // offset. For a 1000x2000 canvas, (2000-675)/2 gives 662.
 int nShiftY = Math.max((m_nCanH - m_nFrameH), 0)/2;

 // Shift frame up by 1/20 of its height
 // With FrameH 675, ndY is -33, so the frame top in the example ends at 629.
 int ndX = 0, ndY = -m_nFrameH/20;

 m_nShiftX = nShiftX + ndX;
 m_nShiftY = nShiftY + ndY;

 // Draw Image in position and size
 Rect rcSour = new Rect(0,0,m_nBmpW, m_nBmpH);

 // The drag offset m_nDX/m_nDY is applied before the centering shift. The grid frame, cells,
 // marker hit test and getMarkerPosForROI all add the same shift plus offset, so they must change
 // together.
 Rect rcDraw = new Rect(m_nDX,m_nDY,
		 m_nDX+m_nFrameW, m_nDY+m_nFrameH);

 m_Canvas.save();
 rcDraw.offset(m_nShiftX, m_nShiftY);

 // Copy or Filtered
 drawFilteredImage(rcSour, rcDraw);

 // Draw Green frame of ROI - of Image and Grid
 drawGridFrame();

 // Show empty grid cells - that to be filled
 if(m_bShowGrid) drawEmptyGridCells();

 // Show filled gem cells
 if(m_bShowGemCells) drawGemCells();

 // Draw Marker
 drawMarker();

 m_Canvas.restore();
}

// Gets ROI of grid and draws its frame
public void drawGridFrame()
{

Rect rcGrid = m_Grid.getGridROI();
 m_Paint.setStyle(Paint.Style.STROKE);
 m_Paint.setStrokeWidth(2);
 m_Paint.setColor(Color.parseColor("#00FF00"));

 Rect rcDraw = recalcRoiToFrame(rcGrid, m_nBmpW, m_nBmpH);
 rcDraw.offset(m_nShiftX + m_nDX, m_nShiftY + m_nDY);
 m_Canvas.drawRect(rcDraw, m_Paint);
}

// Shows all Small grid cells
public void drawEmptyGridCells()
{

 int nCells = m_Grid.m_ListGridCells.size();
 if(nCells < 1) return;

 m_Paint.setStyle(Paint.Style.STROKE);
 m_Paint.setStrokeWidth(4);
 m_Paint.setColor(Color.parseColor("#40A0FF"));

 m_Canvas.save();

 for(int niGem = 0; niGem < nCells; niGem++)
 {
  VitGem obCell = m_Grid.m_ListGridCells.get(niGem);
  Rect rcView = recalcRoiToFrame(obCell.m_rcCell, m_nBmpW, m_nBmpH);
  rcView.offset(m_nShiftX + m_nDX, m_nShiftY + m_nDY);
  m_Canvas.drawRect(rcView, m_Paint);
 }

 m_Canvas.restore();
}

// Paint small cells, color depends on Gem Type
public void drawGemCells()
{
 int nCells = m_Grid.m_ListGridCells.size();
 if(nCells < 1) return;

 m_Paint.setStyle(Paint.Style.STROKE);

 m_Canvas.save();
 int niGem = 0;
 // Stays -1 when m_niSelGem is not reached, for example when it is at or beyond the number of
 // non-empty cells.
 m_niSelPos = -1;

 // -----------  Show Gems Cells  ------------------
 int nPixMin = OgiGridParams.m_nMinPixInGem + 1;
 for(int niCell = 0; niCell < nCells; niCell++)
 {
  VitGem obCell = m_Grid.m_ListGridCells.get(niCell);
  Rect rcView = recalcRoiToFrame(obCell.m_rcCell, m_nBmpW, m_nBmpH);
  rcView.offset(m_nShiftX + m_nDX, m_nShiftY + m_nDY);

  String sDefColor = VitGem.getTypeColor(VitGem.m_nGEM_UNDEF);
  int nARGB = Color.parseColor(sDefColor);

  // Cells with no pixels are skipped and do not advance niGem. Gem numbers therefore count only
  // non-empty cells, the same rule used by getGemPosAroundMarker and getSelectedPos.
  if(obCell.m_nPixels < 1)
   continue;

  // A cell needs more than m_nMinPixInGem+1 pixels to get its type colour. Smaller non-empty cells
  // keep the type-0 colour.
  if(obCell.m_nPixels > nPixMin)
  {
   String sRgbType = VitGem.getTypeColor(obCell.m_nTypeID);
   nARGB = Color.parseColor(sRgbType);
  }

  m_Paint.setColor(nARGB);

  // Set Selected Gem
  if(niGem != m_niSelGem)
   m_Paint.setStrokeWidth(4);
  else
  {
   m_Paint.setStrokeWidth(10);
   m_niSelPos = niCell;
  }
  m_Canvas.drawRect(rcView, m_Paint);

  niGem++;
 }

 m_Canvas.restore();
 // Stored after drawing, so nextSelectedGem and prevSelectedGem wrap on the count from the last
 // draw.
 m_nGems = niGem;
}

// Transforms image, fills member m_BmpRgba
public void prepareDrawableBitmap()
{

 if(m_BMP == null) return;
 // A mutable ARGB_8888 copy is rotated, leaving m_BMP untouched.
 Bitmap bmpCopy = m_BMP.copy(Bitmap.Config.ARGB_8888, true);
 if(bmpCopy == null) return;
 float rAngle = m_Params.getImageAngleGrad();

 m_BmpRgba = rotateBitmap(bmpCopy, rAngle);
 // Taken from the rotated bitmap. Bitmap.createBitmap with a rotation matrix returns the bounding
 // box, so 90 degrees swaps width and height.
 m_nBmpW = m_BmpRgba.getWidth();
 m_nBmpH = m_BmpRgba.getHeight();
 m_bImageExpanded = false;
}

// Loads file, call prepare image
public boolean loadBmp(String i_sImageName)
{
 m_sImagePath = m_sDataDir + "/" + i_sImageName;

 File obFileLoad = new File(m_sImagePath);
 // Returns false only when the path is not a file. If decoding yields null, m_BmpRgba keeps the
 // previous image.
 if(!obFileLoad.isFile())  return(false);

 try
 {
  m_BMP = BitmapFactory.decodeFile(m_sImagePath, m_Options);
  if(m_BMP != null)
  {
   prepareDrawableBitmap();
   invalidateSelf();
  }
 }

 catch (Exception ex)
 {
  Log.e(m_sLog, "274: Image Failed, Path=" +
  			m_sImagePath + ", EX=" + ex.getMessage());
 }
 return(true);
}

// Turns image in Angle degrees
public Bitmap rotateBitmap(Bitmap i_BmpSour, float i_rAngle)
{
 Matrix obMatr = new Matrix();
 obMatr.postRotate(i_rAngle);
 int nBW = i_BmpSour.getWidth();
 int nBH = i_BmpSour.getHeight();
 Bitmap obBmpRot = Bitmap.createBitmap(
		 i_BmpSour, 0, 0, nBW, nBH, obMatr, true);
 return(obBmpRot);
}

// Method for Convert points - from Bitmap to Frame
public int[] recalcPointToFrame(int i_nX, int i_nY, int i_nImgW, int i_nImgH)
{
 int nFX = (m_nFrameW*i_nX)/i_nImgW;
 int nFY = (m_nFrameH*i_nY)/i_nImgH;
 int[] anOut = {nFX, nFY};
 return(anOut);
}

// Method for Convert Roi                - from Bitmap to Frame
public Rect recalcRoiToFrame(Rect i_ImgRoi, int i_nImgW, int i_nImgH)
{
 // Integer division truncates toward zero. The image sizes must be nonzero. For left 1000, FrameW
 // 900 and width 4000, the result is 225.
 int nL = (i_ImgRoi.left*m_nFrameW)/i_nImgW;
 int nT = (i_ImgRoi.top*m_nFrameH)/i_nImgH;
 int nR = (i_ImgRoi.right*m_nFrameW)/i_nImgW;
 int nB = (i_ImgRoi.bottom*m_nFrameH)/i_nImgH;
 Rect rcOut = new Rect(nL, nT, nR, nB);
 return(rcOut);
}

// Calc next marker
public int nextSelectedGem()
{
 m_niSelGem++;
 if(m_niSelGem >= m_nGems)
	 m_niSelGem = 0;
 invalidateSelf();
 return(m_niSelGem);
}

// Calc previous marker
public int prevSelectedGem()
{
 m_niSelGem--;
 if(m_niSelGem < 0)
	 m_niSelGem = m_nGems - 1;
 // With m_nGems at 0 this gives -1, while nextSelectedGem gives 0.
 invalidateSelf();
 return(m_niSelGem);
}

// Returns grid position of selected gem
public int getPosOfSelectedGem()
{
 return(m_niSelPos);
}

// Sets marker position and selects the gem under it
public void setMarkerPos(int i_nClickX, int i_nClickY)
{
 m_nMarkX = i_nClickX;
 m_nMarkY = i_nClickY;

 m_niSelGem = getGemPosAroundMarker();
 invalidateSelf();
}

// Moves drawing by given shift
public void setDrawingShift(int i_nDX, int i_nDY)
{
 m_nDX += i_nDX;
 m_nDY += i_nDY;
 invalidateSelf();
}

// Sets drawing position
public void setDrawingPos(int i_nLeftX, int i_nTopY)
{
 m_nDX = i_nLeftX;
 m_nDY = i_nTopY;
 invalidateSelf();
}

// Shows Marker, to go over cells
public void drawMarker()
{
 int nXL, nYT, nXR, nYB;
 nXL = m_nMarkX - m_nMarkR;
 nYT = m_nMarkY - m_nMarkR;
 nXR = m_nMarkX + m_nMarkR;
 nYB = m_nMarkY + m_nMarkR;

 // The cross is hidden when it would reach past the left or top edge, for example for a tap within
 // 16 px of either edge or the initial 0,0.
 if(nXL < 0) return;
 if(nYT < 0) return;

 m_Paint.setStrokeWidth(3);
 m_Paint.setColor(Color.parseColor("#FF0000"));
 m_Canvas.drawLine(nXL,nYT, nXR,nYB, m_Paint);
 m_Canvas.drawLine(nXL,nYB, nXR,nYT, m_Paint);
}

// Returns position of selected element, when marker is inside
public int getGemPosAroundMarker()
{
 int nCells = m_Grid.m_ListGridCells.size();
 if(nCells < 1) return(-1);

 int niGem = 0;
 int niPos = -1;

 int nMX, nMY;
 nMX = m_nMarkX;
 nMY = m_nMarkY;


 for(int niCell = 0; niCell < nCells; niCell++)
 {
  VitGem obCell = m_Grid.m_ListGridCells.get(niCell);
  Rect rcView = recalcRoiToFrame(obCell.m_rcCell, m_nBmpW, m_nBmpH);
  rcView.offset(m_nShiftX + m_nDX, m_nShiftY + m_nDY);
  if(obCell.m_nPixels < 1) continue;
  // A later containing cell overwrites an earlier one. The result is a gem number among non-empty
  // cells, not a grid index, and is -1 when no cell contains the marker.
  boolean bIs1 = rcView.contains(nMX, nMY);
  if(bIs1)
   niPos = niGem;
  niGem++;
 }

 return(niPos);
}

// ------------  Prepared for Erasing Selected Gem  --------------
public int getSelectedPos()
{
int nCells = m_Grid.m_ListGridCells.size();
if(nCells < 1)  return(-1);

 int niPos = -1;
 int niGem = 0;
 for(int niCell = 0; niCell < nCells; niCell++)
 {
  VitGem obCell = m_Grid.m_ListGridCells.get(niCell);
  if(obCell.m_nPixels < 1) continue;

  // Maps the gem number back to its index in m_ListGridCells. Returns -1 when m_niSelGem is out of
  // range.
  if(niGem == m_niSelGem)
    niPos = niCell;
  niGem++;
 }

 return(niPos);
}

// Returns Name of current marked Gem Type (coloured)
public String getSelectedGemType()
{
 int nCells = m_Grid.m_ListGridCells.size();
 String sUndef = "Undefined";

 if(nCells < 1) return(sUndef);
 // m_niSelPos comes from the last drawGemCells call.
 if(m_niSelPos < 0 || m_niSelPos >= nCells)  return(sUndef);

 int niSel = getSelectedPos();
 if(niSel < 0) return(sUndef);
 VitGem obGem = m_Grid.m_ListGridCells.get(niSel);
 String sType = obGem.getTypeName();
 return(sType);
}

// Calculate Marker pos in Bitmap coords
public int[] getMarkerPosForROI()
{
 int[] anOut = {0,0};
 if(m_nFrameW < 1|| m_nFrameH < 1) return(anOut);

 int nMX, nMY, nFX, nFY;
 // Inverse of recalcPointToFrame. With FrameW 900, bitmap width 4000, shift 50 and no drag, a tap
 // at x=500 gives (4000*450)/900 = 2000.
 nMX = m_nMarkX - m_nShiftX - m_nDX;
 nMY = m_nMarkY - m_nShiftY - m_nDY;

 nFX = (m_nBmpW*nMX)/m_nFrameW;
 nFY = (m_nBmpH*nMY)/m_nFrameH;

 anOut[0] = nFX;
 anOut[1] = nFY;
 return(anOut);
}

//---------------  Bmp filtering  -----------------------------
protected int[] calcFilteredBitmap(int[] i_anPixel, int i_nW, int i_nH)
{
 if(i_anPixel == null)  return(null);

 // Grid Test Roi
 // PixLevel instead of GreyLevel
 // Intensity = .299*Red + .587*Green +.114*Blue.
 Rect rcGrid = m_Grid.getGridROI();
 int nCells = m_Grid.m_ListGridCells.size();
 if(nCells < 1) return(null);

 int nPixLevel = OgiGridParams.m_nGemLevelUV;
 int nGemSize  = OgiGridParams.m_nMinPixInGem;
 int nGreyDif  = OgiGridParams.m_nMinGreyDif;

 int nXL = rcGrid.left;
 int nXR = rcGrid.right;
 int nYT = rcGrid.top;
 int nYB = rcGrid.bottom;

 int nMaxBuf = i_nW*i_nH;
 // Buffers of fewer than 10 pixels yield null.
 if(nMaxBuf < 10) return(null);

 int[] anOut = new int[nMaxBuf];

 // Loop main part - accept only strong difference
 // Set ARGB := 0, leave only what is good
 int nx, ny, niPos;
 for(ny = 0; ny < i_nH; ny++)
 for(nx = 0; nx < i_nW; nx++)
 {
  niPos = ny*i_nW + nx;
  anOut[niPos]=0;

  // if out of grid ROI
  if(ny < nYT || ny >= nYB)  continue;
  if(nx < nXL || nx >= nXR)  continue;

  int nColor  = i_anPixel[niPos];
  int nR0     = Color.red(nColor);
  int nG0 	  = Color.green(nColor);
  int nB0     = Color.blue(nColor);

  // Luma weights. Pixels darker than m_nGemLevelUV are dropped.
  int nGrey = (int)(0.299*nR0 + 0.587*nG0 + 0.114*nB0);
  if(nGrey < nPixLevel)  continue;

  // Color difference
  int nDRG = Math.abs(nR0-nG0);
  int nDRB = Math.abs(nR0-nB0);
  int nDGB = Math.abs(nG0-nB0);

  // Near-grey pixels are rejected. A pixel is kept only if some channel pair differs by at least
  // m_nMinGreyDif.
  if(nDRG >= nGreyDif || nDRB >= nGreyDif || nDGB >= nGreyDif)
    anOut[niPos] = nColor;
 }
 // ******************  Going to check Small cells  ************
 // This second loop puts 0 into cells with <nGemSize pixels.
 int nPixInCell = 0;

 for(int nc = 0; nc < nCells; nc++)
 {
  VitGem obGem = m_Grid.m_ListGridCells.get(nc);
  if(obGem == null)   continue;

  Rect rcCell = obGem.m_rcCell;

  int nCL = rcCell.left;
  int nCR = rcCell.right;
  int nCT = rcCell.top;
  int nCB = rcCell.bottom;
  nPixInCell = 0;

  for(ny = nCT; ny < nCB; ny++)
  for(nx = nCL; nx < nCR; nx++)
  {
   // Cell rectangles are in rotated bitmap coordinates, so the row stride is the bitmap width.
   niPos = ny*i_nW + nx;
   int nColor = anOut[niPos];
   int nR0	  = Color.red(nColor);
   int nG0 	  = Color.green(nColor);
   int nB0    = Color.blue(nColor);

   int nGrey = (int)(0.299*nR0 + 0.587*nG0 + 0.114*nB0);
   // Counts surviving pixels from anOut. Zeroed pixels have grey 0.
   if(nGrey >= nPixLevel) nPixInCell++;
  }

  // After cell end
  if(nPixInCell >= nGemSize)  continue;
  // A cell with fewer than m_nMinPixInGem surviving pixels is cleared entirely.
  for(ny = nCT; ny < nCB; ny++)
  for(nx = nCL; nx < nCR; nx++)
  {
   niPos = ny*i_nW + nx;
   anOut[niPos] = 0;
  }
 }
 // ******************   END  small cells  ****************

return(anOut);
}

// Copies Bitmap or draws fitered image
public void drawFilteredImage(Rect i_rcSour, Rect i_rcDraw)
{
 if(!m_bFilteredImage)
 {
  m_Canvas.drawBitmap(m_BmpRgba, i_rcSour, i_rcDraw, m_Paint);
  return;
 }

 // Get pixel array
 int nBmpW = m_BmpRgba.getWidth();
 int nBmpH = m_BmpRgba.getHeight();

 int nMaxBuf = nBmpW*nBmpH;
 int[] anGemPix = new int[nMaxBuf];

 m_BmpRgba.getPixels(
		 anGemPix,
		 0,           // nOffset
		 nBmpW,       // nStride
		 0,0,		  // Start
		 nBmpW, nBmpH);

 int[] anOut = calcFilteredBitmap(anGemPix, nBmpW, nBmpH);
 // With no grid cells there is nothing to filter by, so the image is shown as it is.
 if(anOut == null) anOut = anGemPix;

 Bitmap bmpCopy = m_BmpRgba.copy(Bitmap.Config.ARGB_8888, true);
 if(bmpCopy == null) return;

 bmpCopy.setPixels(
	     anOut,
	     0,           // nOffset
	     nBmpW,       // nStride
	     0,0,		  // Start
	     nBmpW, nBmpH);

 m_Canvas.drawBitmap(bmpCopy, i_rcSour, i_rcDraw, m_Paint);
}

}// End class
