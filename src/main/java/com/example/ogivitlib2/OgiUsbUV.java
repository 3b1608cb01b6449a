/*
 * Connects an Activity to one USB UV/LED device matched by vendor and product id. initUsb scans
 * the attached devices, asks for permission where needed, and gives a new OgiUsbHID to the shared
 * OgiUsbObserv. The broadcast receiver, registered in onResume, repeats this on attach and
 * permission grant and clears the device on detach. Switch and query calls delegate to
 * OgiUsbObserv, and waitUsbEvent polls those states by sleeping on the calling thread.
 */
package com.example.ogivitlib2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class OgiUsbUV {

    String m_sLog = "VitLog-OgiUsbUV";

    Activity m_Activ = null;
    Context m_Cont = null;

    /**
     * The shared OgiUsbObserv singleton; every instance of this class drives the same device and
     * state.
     */
    public static OgiUsbObserv m_UsbObservable = OgiUsbObserv.getInstance();

    /**
     * initUsb accepts only a device that matches both ids.
     */
    int m_nVendorID = 0x04d8, m_nProductID = 0x003f;    // vendor and product ID of the UV device

    /**
     * Set when a UV switch is requested, not when the write is confirmed, so isUvON() and the UV
     * wait cases see the requested state.
     */
    public boolean m_bIsUvON = false;

    static final String ACTION_USB_PERMISSION = "com.ogisystem.dtmobile.USB_PERMISSION";

    /**
     * Event codes for waitUsbEvent; any other value matches no case, so the wait runs its full
     * length.
     */
    public final static int USB_WAIT_LED1_OFF = 1, USB_WAIT_LED2_OFF = 2, USB_WAIT_UV_OFF = 3,
        USB_WAIT_LED1_ON = 10, USB_WAIT_LED2_ON = 20, USB_WAIT_UV_ON = 30;

    public int m_nWaitType = 0;


    BroadcastReceiver m_Receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Any detach that carries a device clears the held device, whichever device was
                // removed; the toast shows in every case.
                if (device != null) {
                    m_UsbObservable.usbHID(null);   // reset USB
                }
                Toast.makeText(context, "Usb disconnected", Toast.LENGTH_SHORT).show();
            }

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                initUsb();
            }

            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    Toast.makeText(context, "Premissions granted", Toast.LENGTH_SHORT).show();
                    // A fresh OgiUsbHID for the device in the intent replaces the held one, which
                    // usbHID destroys; a refusal changes nothing.
                    m_UsbObservable.usbHID(new OgiUsbHID(m_Cont, usbDevice, new OgiUsbHandler()));
                } else {
                    Toast.makeText(context, "No Permission to use USB", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };



    public OgiUsbUV(Activity i_Activ){
        m_Activ = i_Activ;
        m_Cont = i_Activ.getApplicationContext();

    }

    /**
     * A matching device without permission gets a permission request, answered later through the
     * receiver's ACTION_USB_PERMISSION branch. A device that already has permission is opened at
     * once. If several devices match, each one opened replaces the one before.
     */
    public void initUsb(){
        UsbManager mUsbManager = (UsbManager) m_Activ.getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<String> deviceIterator = deviceList.keySet().iterator();
        while (deviceIterator.hasNext()) {
            String deviceName = deviceIterator.next();
            UsbDevice device = deviceList.get(deviceName);
            int nVendorID = device.getVendorId();
            int nProductID = device.getProductId();

            if (nVendorID == m_nVendorID && nProductID == m_nProductID) {
                if(!mUsbManager.hasPermission(device)) {
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(m_Cont, 0, new Intent(ACTION_USB_PERMISSION), 0);
                    mUsbManager.requestPermission(device, mPermissionIntent);
                } else{
                    m_UsbObservable.usbHID(new OgiUsbHID(m_Cont, device, new OgiUsbHandler()));
                    Toast.makeText(m_Cont, "Usb connected", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * A second onPause, for example after a paused preview, finds the receiver unregistered.
     */
    public void onPause(){
        // setUV(false) also cancels a pending UV off-timer.
        m_UsbObservable.setUV(false); // switch UV off
        try {
            m_Activ.unregisterReceiver(m_Receiver);
        }
        catch( IllegalArgumentException EX ) {
            Log.d(m_sLog, "onPause: receiver not registered");
        }
    }

    /**
     * Scans once for a device that is already attached, then listens for attach, detach and
     * permission broadcasts until the receiver is unregistered.
     */
    public void onResume(){
        initUsb();

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        m_Activ.registerReceiver(m_Receiver, filter);
    }

    /**
     * The three requests are sent asynchronously and written one after another.
     */
    public void onDestroy(){
        // The three requests go to the shared observable, so they still run after this object is
        // gone.
        m_UsbObservable.setUV(false); // stop all USB LEDs
        m_UsbObservable.setLed1(false);
        m_UsbObservable.setLed2(false);
        try {
            if (m_Receiver == null)
                return;
            m_Activ.unregisterReceiver(m_Receiver);
        }
        catch( IllegalArgumentException EX ) {
            EX.printStackTrace();
        }
        catch( RuntimeException EX ) {
            EX.printStackTrace();
        }
        m_bIsUvON = false;
    }


    /**
     * Expects the receiver to be registered: unregisterReceiver throws IllegalArgumentException
     * otherwise, and this method does not catch it.
     */
    public void closeUSB(){
        m_UsbObservable.setUV(false); // stop all USB LEDs
        m_UsbObservable.setLed1(false);
        m_UsbObservable.setLed2(false);
        m_Activ.unregisterReceiver(m_Receiver);
        m_bIsUvON = false;
    }

    public boolean isUsbUvPresent(){
        boolean bIs = m_UsbObservable.isUsbAvailable();
        return bIs;
    }


    /**
     * Same as switchUV(i_bON, 0), except that the flag is set after the request is queued.
     */
    public void switchUsbUV(final boolean i_bON){
        Log.d(m_sLog, "207: switchUsbUV " + i_bON);
        m_UsbObservable.setUV(i_bON);
        m_bIsUvON = i_bON;
    }

    /**
     * Only a switch-on uses the pause; for example, switchUV(true, 3000) arms the observable's
     * timer to send UV off after 3000 ms.
     */
    public void switchUV(final boolean i_bON, final int i_nPauseMsec){
        m_bIsUvON = i_bON;
        if(i_bON) {
            m_UsbObservable.switchUV(true, i_nPauseMsec);
        }
        else
            m_UsbObservable.switchUV(false, 0);
    }

    public boolean isUvON(){
        return m_bIsUvON;
    }



    public void setLed1(final boolean i_bON){
        m_UsbObservable.setLed1(i_bON);
    }

    public void setLed2(final boolean i_bON){
        Log.d(m_sLog, "245: setLed2 " + i_bON);
        m_UsbObservable.setLed2(i_bON);
    }

    /**
     * Reads the observable's field, which changes only after a confirmed write.
     */
    public boolean isLed1on(){
        return m_UsbObservable.m_bLed1on;
    }

    public boolean isLed2on(){
        return m_UsbObservable.m_bLed2on;
    }

    /**
     * Blocks the calling thread. USB results arrive on the AsyncTask thread, so a caller that is
     * not that thread can see the states change while it waits.
     */
    public void waitUsbEvent(int i_nMaxMsec, int i_nEventType){
        m_nWaitType = i_nEventType;
        int nStep = 20;

        // Example: 1000 ms gives 1000 / 20 + 0.5 = 50.5, which rounds to 51.
        double nfSteps = (float) i_nMaxMsec / nStep + 0.5;
        try {
            int nWaitSteps = (int) Math.round(nfSteps);
            int nt, nWaited = 0;
            boolean bStop = false;
            // The <= runs nWaitSteps + 1 sleeps, so 1000 ms allows 52 steps, up to 1040 ms.
            for(nt = 0; nt <= nWaitSteps; nt++) {
                TimeUnit.MILLISECONDS.sleep(nStep);
                nWaited += nStep;
                bStop = false;
                // m_nWaitType is public and read on every step, so changing it during the wait
                // changes the awaited event.
                switch (m_nWaitType) {
                    case USB_WAIT_LED2_OFF:
                        if (!isLed2on()){
                            bStop = true;
                        }
                        break;
                    case USB_WAIT_LED2_ON:
                        if (isLed2on())
                            bStop = true;
                        break;
                    case USB_WAIT_LED1_OFF:
                        if (!isLed1on()){
                            bStop = true;
                        }
                        break;
                    case USB_WAIT_LED1_ON:
                        if (isLed1on())
                            bStop = true;

                        break;
                    case USB_WAIT_UV_ON:
                        // The UV cases test m_bIsUvON, which is set when the switch is requested,
                        // so they normally stop after the first 20 ms step.
                        if (isUvON())
                            bStop = true;
                        break;
                    case USB_WAIT_UV_OFF:
                        if (!isUvON())
                            bStop = true;
                        break;
                }

                if(bStop)
                    break;
            }

            Log.d(m_sLog, "319usb: Waited USB Event = " + m_nWaitType  + ", Passed [mSec] = " +  nWaited + " from " + i_nMaxMsec);
        } catch (Exception ex) {
            Log.e(m_sLog, "323usb: Timeout " + i_nMaxMsec + " mSec Failed.ex=" + ex.getMessage());
            ex.printStackTrace();
        }
    }



    /**
     * A plain sleep on the calling thread; it does not check any USB state.
     */
    public void waitUsb(int i_nMsec) {
        try {
            TimeUnit.MILLISECONDS.sleep(i_nMsec);
            Log.d(m_sLog, "334: Waited USB Msec=" + i_nMsec);
        } catch (Exception ex) {
            Log.e(m_sLog, "338usb: Failed Timeout " + i_nMsec + " mSec, ex=" + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
