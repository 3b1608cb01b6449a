/*
 * Keeps the app's settings both as a list of "Name=value" text lines and as typed public fields,
 * and saves that list to a text file in the app's external files directory. loadUserParams fills
 * the list through loadAllParams, which writes a starter set first when no file exists, then
 * parses each known name into its field with a per-name fallback. updateUserParams goes the other
 * way: it rebuilds the list from the fields and saves it. The list is the state shared by loading,
 * lookup and saving, and the data directory must be resolved before any file path is built.
 */
package com.example.ogivitlib2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class OgiStoreParams
{
    String m_sLog     = "VitLog-Params";
    String m_sDataDir = "";
    String m_sFileName= "OgiParams.txt";
    Activity  m_Activ = null;
    Context m_Context = null;

    /**
     * Shared line store: filled by loadAllParams or initUserParams, rebuilt by updateUserParams,
     * searched by findParamValueInStore and written line by line by saveAllParams.
     */
    public ArrayList<String> m_asParamEqualsValue = new ArrayList<String>(10);
    /**
     * Set only by getParamFromRecord, and only when the record has a value part; a record without
     * "=" leaves both previous values in place.
     */
    public String        m_sLastParamName  = "";
    public String        m_sLastParamValue = "";
    public int    m_nScanTimeSec      = 5;
    public int    m_nUvMaxTimeSec     = 60;
    public int    m_nBrigtPosLed      = 0;
    public int    m_nBrigtPosUV       = 100;
    public int    m_nFocusPos         = 50;
    public int    m_nExposurePos      = 50;
    public int    m_nSensitivePos     = 50;
    public int    m_nContrastPos      = 50;

    public int    m_nRedPos           = 50;
    public int    m_nGreenPos         = 50;
    public int    m_nBluePos          = 50;
    public float  m_rBmpZoomMin       = 1.0f;
    public float  m_rBmpZoomMax       = 4.0f;

    public String m_sPSW              = "";
    public String m_sSetPSW           = "";
    public String m_sAWB              = "auto";
    public String m_sLastImage        = "";

    public int    m_nUseUsbLeds       = 1;
    public int    m_nReversePortrait  = 1;
    public int    m_nRedLevel         = 80;
    public int    m_nDebugSteps       = 0;
    public int    m_nCam2options      = 0;
    public int    m_nUseGemsDB        = 0;

    /**
     * Static values that isLoginOK and isSettingEnabled compare, ignoring case, against the loaded
     * LoginPSW and SettingPSW.
     */
    public static String m_sNeedPSW   = "LOGIN_PASSWORD_PLACEHOLDER";
    public static String m_sNeedPSW2  = "SETTINGS_PASSWORD_PLACEHOLDER";
    /**
     * Static, so every instance shares them; each constructor overwrites the model with
     * Build.MODEL and setDeviceName replaces the name.
     */
    static String m_sDeviceModel = "SM_G960F";
    static String m_sDeviceName    = "Galaxy_S9";
    int           m_nFileSaved        = 0;    // 0 if the params file was not saved yet

    public float  m_rRotationGrad     = -90.0f;
    public int    m_nUvToHphtMsec     = 500;
    public int    m_nWaitBeforeSourceImageMs = 500;
    public int    m_nLoadImageToGalleryMs    = 0;
    public int    m_nLoadImageToItemMs       = 250;
    public int    m_nSnapTimeMs              = 500;

    /**
     * Order matters: Build.MODEL is read before setDeviceName maps it, and setDefaultAdminParams
     * then replaces several field initializers, e.g. m_nBrigtPosLed goes from 0 to 32 and
     * m_nSnapTimeMs from 500 to 1000. Stored values replace these only once loadUserParams runs.
     */
    public OgiStoreParams(Activity i_Activ)
    {
        m_Activ  = i_Activ;
        m_Context= i_Activ.getApplicationContext();
        m_sDeviceModel = Build.MODEL;
        setDeviceName( m_sDeviceModel );
        setDefaultAdminParams();
    }

    public int                m_nNotNeedUSB       = 0;    // 1 if work without USB-Device
    public int                m_nCameraWaitMs     = 5000;


    /**
     * Returns the app's external files directory, creating it when missing, and records its path
     * in m_sDataDir on success; when creation fails it returns null and leaves m_sDataDir
     * unchanged.
     */
    public File getOrCreateDataDir()
    {
        File fileExtDir = m_Context.getExternalFilesDir(null);
        String sExtPath = fileExtDir.getAbsolutePath();
        boolean  bIsDir = fileExtDir.isDirectory();
        if ( bIsDir )
        {
            m_sDataDir = sExtPath;
            return fileExtDir;
        }

        boolean bNewDir = fileExtDir.mkdirs();
        if ( bNewDir )
        {
            Log.i(m_sLog,"069sp: New Data Dir Created: "+sExtPath);
            m_sDataDir = sExtPath;
            return fileExtDir;
        }

        Log.e(m_sLog,"073sp: Cannot create new Data Path: "+sExtPath);
        return null;
    }

    /**
     * Resolves the directory lazily on first use; if creation fails, the empty path is returned
     * and the next call tries again.
     */
    public String getDataDir()
    {
        if ( m_sDataDir == "" )
            getOrCreateDataDir();
        return m_sDataDir;
    }

    public String getParamsFilePath()
    {
        // Uses m_sDataDir as it stands without resolving it, so getDataDir or getOrCreateDataDir
        // must have run first for the file to land in the data directory.
        String sFileParams= m_sDataDir + "/" + m_sFileName;
        return sFileParams;
    }
    // Save into File
    public boolean saveAllParams()
    {
        // Writes every list line followed by "\n"; the whole file is replaced, so lines missing
        // from the list are lost from disk.
        String sFilePath = getParamsFilePath();
        File obFile      = new File( sFilePath );
        obFile.setWritable( true, true );
        int nRows = m_asParamEqualsValue.size();
        // An empty list writes nothing and returns false, leaving any earlier file untouched.
        if ( nRows < 1 ) return false;
        // Try-with-resources closes and flushes the writer on both success and failure; any
        // exception yields false.
        try ( BufferedWriter   BufWR  = new BufferedWriter(new FileWriter(obFile)) ) {
            for ( int nw = 0; nw < nRows; nw++ )
            {
                String sLine = m_asParamEqualsValue.get(nw);
                BufWR.write(sLine+"\n");
            }
        }
        catch ( FileNotFoundException ex )
        {
            Log.e(m_sLog,"106sp: File Not Found: "+sFilePath+"\n"+ex.getMessage() );
            ex.printStackTrace();
            return false;
        }
        catch ( IOException ex )
        {
            Log.e(m_sLog,"111sp: Cannot write in File: "+sFilePath+"\n"+ex.getMessage() );
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    // ------------ Params from File ----------------
    public  boolean loadAllParams()
    {
        String sFilePath = getParamsFilePath();
        File obFile      = new File(sFilePath);
        // With no file yet, the list is filled with starter lines and saved, and false is returned
        // while the list still holds those lines, so loadUserParams goes on to parse them.
        if ( !obFile.isFile() )
        {
            initUserParams();
            saveAllParams();
            return  false;
        }
        if ( m_asParamEqualsValue == null )
            return  false;
        // Clearing first makes the file replace the list rather than append to it; on a read error
        // the lines read so far stay and the method still returns true.
        m_asParamEqualsValue.clear();
        try ( BufferedReader BufRD = new BufferedReader(new FileReader(sFilePath)) )
        {
            String sLine;
            while ( (sLine = BufRD.readLine()) != null )
                m_asParamEqualsValue.add(sLine);
        }
        catch ( FileNotFoundException ex )
        {
            Log.e(m_sLog, "173: Params File not found: "+sFilePath +"\n EX="+ex.getMessage());
            ex.printStackTrace();
        }
        catch (IOException ex )
        {
            Log.e(m_sLog, "178: Cannot read Params File: "+sFilePath +"\nEX="+ex.getMessage());
            ex.printStackTrace();
        }
        return true;
    }

    public String getParamFromRecord( String i_sParamEqValue )
    {
        // Splits on every "=", so "A=b=c" yields value "b"; both parts are trimmed, e.g. " Focus =
        // 7 " sets name "Focus" and returns "7".
        String[] asField = i_sParamEqValue.split("=");
        if ( asField.length < 2 )
            return "";
        m_sLastParamName = asField[0].trim();
        m_sLastParamValue= asField[1].trim();
        return m_sLastParamValue;
    }
    public int getParamAsInt( String i_sParamEqValue )
    {
        String sValue = getParamFromRecord( i_sParamEqValue );
        int nVal=0;
        try
        {
            // A missing or non-numeric value leaves 0, so a stored 0 and a bad value give the same
            // result.
            nVal = Integer.parseInt( sValue );
        }
        catch( Exception ex )
        { }
        return nVal;
    }

    /**
     * Linear, case-insensitive search that returns the trimmed value of the first matching line,
     * or "" when no line matches or the list is empty.
     */
    public String findParamValueInStore( String i_sParamName )
    {
        String sValue = "";
        int nParams   = m_asParamEqualsValue.size();
        if ( nParams < 1 )
            return sValue;
        for ( int np = 0; np < nParams; np++ )
        {
            String  sParamLine = m_asParamEqualsValue.get( np );
            // String.split drops trailing empty fields, so a line such as "AWB=" gives one field
            // and is skipped as if the name were absent.
            String[] asField = sParamLine.split("=");
            int nFields = asField.length;
            if ( nFields < 2 )
                continue;
            String sParamName = asField[0].trim();
            boolean bEq = sParamName.equalsIgnoreCase( i_sParamName );
            if ( !bEq )
                continue;
            sValue = asField[1].trim();
            break;
        }
        return sValue;
    }

    /**
     * Any parse failure, including the "" returned for a missing name, yields the default; e.g.
     * "BrightPosUV" is absent from the starter lines, so "" becomes 80, while " 12 " parses to 12
     * after trimming.
     */
    public int convertValueToInt(String i_sValue, int i_nDefaultVal )
    {
        int nVal;
        String sValue = i_sValue.trim();
        try
        {
            nVal = Integer.parseInt(sValue);
        } catch ( Exception ex )
        { nVal = i_nDefaultVal; }

        return nVal;
    }


    /**
     * Same rule as the int version: "-90.0" parses to -90.0f and "" or malformed text gives the
     * default.
     */
    public float convertValueToFloat( String i_sValue, float i_rDefaultVal )
    {
        float rVal;
        String sValue = i_sValue.trim();
        try
        {
            rVal = Float.parseFloat( sValue );
        } catch ( Exception ex )
        { rVal = i_rDefaultVal; }

        return rVal;
    }

    // set default values of ALL params
    protected void initUserParams()
    {
        // Replaces the list with a partial starter set and saves it; names not listed, such as
        // BrightPosUV, SetFileSaved or CameraWaitMs, take their defaults later in loadUserParams.
        m_asParamEqualsValue.clear();

        m_asParamEqualsValue.add("ScanTimeSec=5");
        m_asParamEqualsValue.add("UvMaxTimeSec=120");
        m_asParamEqualsValue.add("BrightPos=50");
        m_asParamEqualsValue.add("FocusPos=50");
        m_asParamEqualsValue.add("ExposurePos=50");
        m_asParamEqualsValue.add("SensitivePos=50");
        m_asParamEqualsValue.add("ContrastPos=50");

        m_asParamEqualsValue.add("RedPos=50");
        m_asParamEqualsValue.add("GreenPos=50");
        m_asParamEqualsValue.add("BluePos=50");

        m_asParamEqualsValue.add("AWB=auto");
        m_asParamEqualsValue.add("LoginPSW=XXX");
        m_asParamEqualsValue.add("SettingPSW=XXX");
        m_asParamEqualsValue.add("UseUsbLeds=1");
        m_asParamEqualsValue.add("HPHTminLevel=60");
        m_asParamEqualsValue.add("ScreenOrientation=1");
        m_asParamEqualsValue.add("ImageAngle=-90.0");

        saveAllParams();
    }

    public void  loadUserParams()
    {
        // Fields are overwritten only when the list is non-empty afterwards; each fallback applies
        // when a name is missing or unparsable and can differ from the field initializer, e.g.
        // ScanTimeSec falls back to 3 although the field starts at 5.
        loadAllParams();
        if ( m_asParamEqualsValue.size() < 1 )
            return;
        String      sParam;
        sParam = findParamValueInStore( "ScanTimeSec" );
        m_nScanTimeSec  = convertValueToInt(sParam,3);
        sParam = findParamValueInStore( "UvMaxTimeSec" );
        m_nUvMaxTimeSec = convertValueToInt(sParam,60);

        sParam = findParamValueInStore( "BrightPos" );
        m_nBrigtPosLed  = convertValueToInt(sParam,40 );
        sParam = findParamValueInStore( "BrightPosUV" );
        m_nBrigtPosUV   = convertValueToInt(sParam,80 );

        sParam = findParamValueInStore( "FocusPos" );
        m_nFocusPos     = convertValueToInt(sParam,50 );
        sParam = findParamValueInStore( "ExposurePos" );
        m_nExposurePos  = convertValueToInt(sParam,50 );
        sParam = findParamValueInStore( "SensitivePos" );
        m_nSensitivePos = convertValueToInt(sParam,50 );
        sParam = findParamValueInStore( "ContrastPos" );
        m_nContrastPos  = convertValueToInt(sParam,50 );

        sParam = findParamValueInStore( "RedPos" );
        m_nRedPos       = convertValueToInt(sParam,50 );
        sParam = findParamValueInStore( "GreenPos" );
        m_nGreenPos     = convertValueToInt(sParam,50 );
        sParam = findParamValueInStore( "BluePos" );
        m_nBluePos      = convertValueToInt(sParam,50 );

        // String settings are taken as found, so a missing name sets ""; for AWB that replaces the
        // initial "auto" with "".
        m_sAWB          = findParamValueInStore( "AWB" );
        m_sPSW          = findParamValueInStore( "LoginPSW" );
        m_sSetPSW       = findParamValueInStore( "SettingPSW" );

        sParam          = findParamValueInStore( "UseUsbLeds" );
        m_nUseUsbLeds   = convertValueToInt(sParam,1);

        sParam          = findParamValueInStore( "ScreenOrientation" );
        m_nReversePortrait = convertValueToInt(sParam,1);
        sParam          = findParamValueInStore( "HPHTminLevel" );
        m_nRedLevel     = convertValueToInt(sParam,60);

        m_sLastImage    = findParamValueInStore("LastImageName");
        sParam          = findParamValueInStore( "EnbDebugSteps" );
        m_nDebugSteps   = convertValueToInt(sParam,0);
        sParam          = findParamValueInStore( "Camera2options" );
        m_nCam2options  = convertValueToInt(sParam,0);
        // The starter lines have no SetFileSaved, so after a first run this reads 0 and the
        // following check overrides whatever UseUsbLeds value was loaded.
        sParam          = findParamValueInStore( "SetFileSaved" );
        m_nFileSaved    = convertValueToInt( sParam, 0 );
        // force switch LEDS if no file earlier
        if ( m_nFileSaved < 1 )
            m_nUseUsbLeds = 1;

        sParam          = findParamValueInStore( "ImageAngle" );
        // The stored angle is kept unsigned here; getImageAngleGrad applies the orientation sign
        // when it is read.
        m_rRotationGrad = convertValueToFloat( sParam, -90.0f );

        sParam          = findParamValueInStore("UseGemsDB" );
        m_nUseGemsDB    = convertValueToInt(sParam,0);
        sParam          = findParamValueInStore( "PauseForSource" );
        m_nWaitBeforeSourceImageMs    = convertValueToInt( sParam, 100 );
        sParam          = findParamValueInStore( "CameraWaitMs" );
        m_nCameraWaitMs = convertValueToInt( sParam, 5000 );

        sParam          = findParamValueInStore( "SnapTimeMs" );
        m_nSnapTimeMs   = convertValueToInt( sParam, 1000 );

        sParam          = findParamValueInStore( "PauseHPHTmsec" );
        m_nUvToHphtMsec = convertValueToInt( sParam, 500 );
        sParam          = findParamValueInStore( "NotNeedDeviceUSB" );
        m_nNotNeedUSB   = convertValueToInt( sParam, 0 );

        sParam          = findParamValueInStore( "PauseForGalleryImage" );
        m_nLoadImageToGalleryMs = convertValueToInt( sParam, 0 );
        sParam          = findParamValueInStore( "PauseForItemImage" );
        m_nLoadImageToItemMs = convertValueToInt( sParam, 250 );

        sParam          = findParamValueInStore( "BmpZoomMin" );
        m_rBmpZoomMin   = convertValueToFloat( sParam, 1.0f );
        sParam          = findParamValueInStore( "BmpZoomMax" );
        m_rBmpZoomMax   = convertValueToFloat( sParam, 4.0f );
    }

    public void  updateUserParams()
    {
        // Rebuilds the full list in a fixed order from the current fields and saves it, so every
        // name loadUserParams reads ends up in the file, plus DeviceModel.
        m_asParamEqualsValue.clear();

        m_asParamEqualsValue.add("ScanTimeSec=" + m_nScanTimeSec);
        m_asParamEqualsValue.add("UvMaxTimeSec=" + m_nUvMaxTimeSec);
        m_asParamEqualsValue.add("BrightPos=" + m_nBrigtPosLed );
        m_asParamEqualsValue.add("BrightPosUV=" + m_nBrigtPosUV );

        m_asParamEqualsValue.add("FocusPos=" + m_nFocusPos);
        m_asParamEqualsValue.add("ExposurePos=" + m_nExposurePos);
        m_asParamEqualsValue.add("SensitivePos=" + m_nSensitivePos);
        m_asParamEqualsValue.add("ContrastPos=" + m_nContrastPos);

        m_asParamEqualsValue.add("RedPos=" + m_nRedPos);
        m_asParamEqualsValue.add("GreenPos=" + m_nGreenPos);
        m_asParamEqualsValue.add("BluePos=" + m_nBluePos);

        m_asParamEqualsValue.add("AWB=" + m_sAWB);
        m_asParamEqualsValue.add("LoginPSW=" + m_sPSW);
        m_asParamEqualsValue.add("SettingPSW=" + m_sSetPSW);
        // in first enabling file we must UseUsbLeds should be set
        if ( m_nFileSaved < 1 )
            m_nUseUsbLeds = 1;
        m_asParamEqualsValue.add("UseUsbLeds=" + m_nUseUsbLeds );
        m_asParamEqualsValue.add("ScreenOrientation=" + m_nReversePortrait);
        m_asParamEqualsValue.add("HPHTminLevel=" + m_nRedLevel);

        m_asParamEqualsValue.add("LastImageName=" + m_sLastImage);
        m_asParamEqualsValue.add("EnbDebugSteps=" + m_nDebugSteps );
        m_asParamEqualsValue.add("Camera2options=" + m_nCam2options );
        m_asParamEqualsValue.add("DeviceModel=" + m_sDeviceModel );
        // Setting the flag before it is written means the next loadUserParams reads SetFileSaved=1
        // and keeps the stored UseUsbLeds instead of forcing it to 1.
        m_nFileSaved    = 1;  // we create OK file in any case
        m_asParamEqualsValue.add("SetFileSaved=" + m_nFileSaved );
        // Floats are written through string concatenation, e.g. -90.0f becomes "ImageAngle=-90.0",
        // which convertValueToFloat reads back unchanged.
        m_asParamEqualsValue.add("ImageAngle=" + m_rRotationGrad );
        m_asParamEqualsValue.add("UseGemsDB=" + m_nUseGemsDB );
        m_asParamEqualsValue.add("PauseHPHTmsec=" + m_nUvToHphtMsec );
        m_asParamEqualsValue.add("NotNeedDeviceUSB=" + m_nNotNeedUSB );
        m_asParamEqualsValue.add("PauseForSource=" + m_nWaitBeforeSourceImageMs );
        m_asParamEqualsValue.add("CameraWaitMs=" + m_nCameraWaitMs );

        m_asParamEqualsValue.add("SnapTimeMs=" + m_nSnapTimeMs );
        m_asParamEqualsValue.add("PauseForGalleryImage=" + m_nLoadImageToGalleryMs );
        m_asParamEqualsValue.add("PauseForItemImage=" + m_nLoadImageToItemMs );
        m_asParamEqualsValue.add("BmpZoomMin=" + m_rBmpZoomMin );
        m_asParamEqualsValue.add("BmpZoomMax=" + m_rBmpZoomMax );

        saveAllParams();
    }
    public boolean isLoginOK()
    {
        // True only when the loaded LoginPSW equals the static value ignoring case; an absent
        // LoginPSW loads as "" and fails unless that value is also empty.
        boolean bEq = m_sNeedPSW.equalsIgnoreCase( m_sPSW );
        return bEq;
    }

    public boolean isSettingEnabled()
    {
        boolean bEq = m_sNeedPSW2.equalsIgnoreCase( m_sSetPSW );
        return bEq;
    }

    public boolean isUseUsbLeds()
    {
        return (m_nUseUsbLeds > 0);
    }

    public boolean isReversePortraitSceen()
    {
        // Only exactly 1 counts here, while getImageAngleGrad treats any positive value as
        // reversed; e.g. ScreenOrientation=2 gives false here but keeps the stored angle there.
        return (m_nReversePortrait == 1);
    }

    public void setDefaultControlBars()
    {
        // Changes fields in memory only; updateUserParams is needed to persist them. The LED and
        // UV brightness values match loadUserParams' fallbacks of 40 and 80.
        m_nBrigtPosLed  = 40;
        m_nBrigtPosUV   = 80;
        m_nFocusPos     = 50;
        m_nExposurePos  = 50;
        m_nSensitivePos = 50;
        m_nContrastPos  = 50;
        m_nRedPos       = 50;
        m_nGreenPos     = 50;
        m_nBluePos      = 50;
        m_nUseGemsDB    = 0;
        m_nNotNeedUSB   = 0;
        m_nUvMaxTimeSec = 120;

        m_rBmpZoomMin = 1.0f;
        m_rBmpZoomMax = 4.0f;
    }

    public void setDefaultAdminParams()
    {
        // Called by the constructor, so these act as starting values that loadUserParams later
        // overrides for any names found in the file; nothing is saved here.
        m_nRedLevel     = 80;
        m_nCameraWaitMs = 5000;
        m_nBrigtPosLed  = 32;
        m_nWaitBeforeSourceImageMs    = 500;
        m_nBrigtPosUV   = 90;
        m_nUvToHphtMsec = 500;
        m_nLoadImageToGalleryMs = 0;
        m_nLoadImageToItemMs = 250;
        m_nSnapTimeMs   = 1000;

    }
    public void setDeviceName( String i_sModel )
    {
        m_sDeviceModel = i_sModel;
        // A String switch matches exactly and case-sensitively, unlike the ignore-case check in
        // isTypeGalaxyS9; any unlisted model sets the name "Not Set".
        switch ( i_sModel )
        {
            case "SM-G960F": m_sDeviceName = "Galaxy S9";               break;
            case "SM-G965F": m_sDeviceName = "Galaxy S9+";              break;
            case "SM-N975F": m_sDeviceName = "Galaxy Note 10+";         break;
            case "SM-G950F": m_sDeviceName = "Galaxy S8";               break;
            case "SM-G955F": m_sDeviceName = "Galaxy S8+";              break;
            case "SM-G955U1": m_sDeviceName = "Galaxy S8+";             break;

            case "SM-G892U": m_sDeviceName = "Galaxy S8 Active";        break;
            default:          m_sDeviceName = "Not Set";                break;
        }
    }

    public static String getDeviceModel() { return m_sDeviceModel; }

    public  boolean isTypeGalaxyS9()
    {
        // Case-insensitive match against two model codes only; any other model returns false.
        if ( m_sDeviceModel.equalsIgnoreCase( "SM-G960F" ) ) return true;
        if ( m_sDeviceModel.equalsIgnoreCase( "SM-N975F" ) ) return true;
        return false;
    }

    public float getImageAngleGrad( )
    {
        // Any positive orientation returns the stored angle, otherwise its negation; e.g. -90 with
        // ScreenOrientation=0 gives 90.
        if ( m_nReversePortrait > 0 )
            return m_rRotationGrad;
        return  (-m_rRotationGrad);
    }
    public boolean isCamera2options() {return ( m_nCam2options > 0 );}
    public boolean isDebugEnabled()
    { return ( m_nDebugSteps > 0 ); }

    public boolean isEnabledGemsDB()
    { return ( m_nUseGemsDB > 0 ); }

    public boolean isEnableWorkWithoutDeviceUSB()
    { return ( m_nNotNeedUSB > 0 ); }

    public String getDeviceName(){ return  m_sDeviceName;}
}
