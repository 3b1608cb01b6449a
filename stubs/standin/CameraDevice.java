/*
 * Shadows android.hardware.Camera for Robolectric. install() registers one back camera at
 * orientation 90 and three camcorder profiles, and points the shadow at a scene folder.
 * getParameters adds a fixed set of supported values, and setParameters records and prints changes
 * to five keys. takePicture posts the next folder file's bytes as the JPEG.
 */
package standin;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the phone's back camera, which these machines lack; the real CameraView drives it
 * through android.hardware.Camera. Each picture it takes is the JPEG bytes of the next image file
 * of the scene folder, in name order, cycling; with the folder empty it takes none. It lists
 * white balance, torch, zoom, HDR and an exposure range in its parameters, keeps what the app
 * sets there and prints each change.
 */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {

    static final int EXPOSURE_MIN = -12, EXPOSURE_MAX = 12;
    static final float EXPOSURE_STEP = 1f / 6;
    static final String[] KEPT = { "flash-mode", "whitebalance", "zoom", "scene-mode", "exposure-compensation" };

    @RealObject Camera m_Camera;

    static Path s_Scene = null;
    static int s_nNext = 0;
    static final Map<String, String> s_Kept = new LinkedHashMap<>();

    /** Adds one back camera to the phone and takes the scene pictures from i_Scene. */
    public static void install(Path i_Scene) {
        s_Scene = i_Scene;
        s_nNext = 0;
        s_Kept.clear();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        for(int nQuality : new int[]{ CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_480P })
            ShadowCamcorderProfile.addProfile(0, nQuality, ShadowCamcorderProfile.createProfile(
                30, nQuality, 2, 2, 640, 480, 3000000, 30, 3, 128000, 44100, 1));
    }

    /** The value the app last set for a parameter such as "whitebalance" or "flash-mode". */
    public static synchronized String kept(String i_sKey) { return s_Kept.get(i_sKey); }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters params = super.getParameters();
        if(params.get("whitebalance-values") == null) {
            params.set("whitebalance-values", "auto,daylight,fluorescent,incandescent,cloudy-daylight");
            params.set("whitebalance", "auto");
            params.set("flash-mode-values", "off,on,auto,torch");
            params.set("flash-mode", "off");
            params.set("scene-mode-values", "auto,hdr");
            params.set("scene-mode", "auto");
            params.set("zoom-supported", "true");
            params.set("max-zoom", "4");
            params.set("zoom-ratios", "100,150,200,300,400");
            params.set("zoom", "0");
            params.set("min-exposure-compensation", EXPOSURE_MIN);
            params.set("max-exposure-compensation", EXPOSURE_MAX);
            params.set("exposure-compensation-step", Float.toString(EXPOSURE_STEP));
            params.set("exposure-compensation", 0);
            params.set("picture-size-values", "1280x960,640x480");
            params.set("picture-size", "1280x960");
            params.set("picture-format-values", "jpeg");
            params.set("picture-format", "jpeg");
            params.set("focus-mode-values", "auto,continuous-picture");
            params.set("focus-mode", "auto");
        }
        return params;
    }

    @Implementation
    protected void setParameters(Camera.Parameters i_Params) {
        super.setParameters(i_Params);
        synchronized(CameraDevice.class) {
            for(String sKey : KEPT) {
                String sValue = i_Params.get(sKey);
                if(sValue == null || sValue.equals(s_Kept.get(sKey))) continue;
                if(s_Kept.containsKey(sKey) || !sValue.equals(getDefault(sKey))) {
                    String sMore = sKey.equals("exposure-compensation")
                        ? " (range " + EXPOSURE_MIN + " .. " + EXPOSURE_MAX + ", step " + EXPOSURE_STEP + ")" : "";
                    System.out.println("Camera: " + sKey + " = " + sValue + sMore);
                }
                s_Kept.put(sKey, sValue);
            }
        }
    }

    static String getDefault(String i_sKey) {
        switch(i_sKey) {
            case "flash-mode": return "off";
            case "whitebalance": return "auto";
            case "scene-mode": return "auto";
            default: return "0";
        }
    }

    /**
     * Only the shutter and JPEG callbacks are called here, and the raw and postview callbacks are
     * ignored, unlike Android's Camera, which can also call those. With no file in the folder, no
     * callback runs at all.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback i_Shutter, Camera.PictureCallback i_Raw,
                               Camera.PictureCallback i_Postview, Camera.PictureCallback i_Jpeg) {
        byte[] abJpeg = nextPicture();
        if(abJpeg == null) {
            System.out.println("Camera: no picture in the scene folder " + s_Scene);
            return;
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Handler handler = new Handler(looper);
        handler.post(() -> {
            if(i_Shutter != null) i_Shutter.onShutter();
            if(i_Jpeg != null) i_Jpeg.onPictureTaken(abJpeg, m_Camera);
        });
    }

    static synchronized byte[] nextPicture() {
        File[] aFiles = s_Scene == null ? null : s_Scene.toFile().listFiles(File::isFile);
        if(aFiles == null || aFiles.length == 0) return null;
        Arrays.sort(aFiles);
        File file = aFiles[s_nNext++ % aFiles.length];
        try {
            System.out.println("Camera: picture " + file.getName());
            return Files.readAllBytes(file.toPath());
        } catch(java.io.IOException ex) {
            return null;
        }
    }
}
