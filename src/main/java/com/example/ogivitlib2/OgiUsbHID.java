/*
 * Keeps one device open with interface 0 claimed and turns its UV, LED1 and LED2 outputs on or
 * off. Each switch call checks the destroyed flag under the object lock and then queues a
 * background task. That task takes the interface and connection and writes a four-byte frame to
 * endpoint 1. After a successful write it stores the new state in the matching field and passes
 * all three states to the callback. destroy() sets the flag and clears the references, so later
 * calls fail at once and tasks already queued fail when they start.
 */
package com.example.ogivitlib2;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

/**
 * Holds one claimed USB interface and its connection. Each switch command is a 4-byte bulk write
 * run on an AsyncTask background thread; AsyncTask's serial executor runs the writes one after
 * another, in the order they were asked for.
 */
public class OgiUsbHID {
    /**
     * Log tag used by destroy() when releasing the device throws.
     */
    String m_sLog = "VitLog-UsbHID";

    private UsbDevice m_UsbDev = null;
    private UsbManager m_UsbMng = null;
    private Handler m_Handler = null;
    /**
     * True only when openDevice returned a connection and claimInterface succeeded; no code in
     * this class sets it back to false, not even destroy().
     */
    private boolean m_bConnected = false;
    /**
     * m_bIsUvOn changes only after a UV write returns a positive byte count, so a failed write
     * leaves the previous value.
     */
    private boolean m_bIsLedOn = false, m_bIsUvOn = false;
    /**
     * Public so callers can read them; EMSled1 and EMSled2 write them after a successful transfer,
     * and every onSuccess call reports these two together with m_bIsUvOn.
     */
    public boolean m_bLed1on = false, m_bLed2on = false;

    private UsbInterface m_UsbInter;
    private UsbDeviceConnection m_UsbDevConnect;

    /**
     * Frame layout of every switch write: byte 0 COMMAND_SWITCH, byte 1 an output selector from
     * the constants below, byte 2 COMMAND_ON or COMMAND_OFF, byte 3 REQUEST_STATUS_ENABLE.
     */
    static byte COMMAND_SWITCH = (byte) 0x82;
    static byte LED_SWITCH_UV = 0;
    static byte LED_WHITE = 1;
    static byte LED_BRIGHT = 2;
    static byte COMMAND_ON = 1, COMMAND_OFF = 0;
    static byte REQUEST_STATUS_ENABLE = 1;

    byte[] vnActions = {0, 0, 0, 0};
    byte[] vnActionsRequested = {0, 0, 0, 0};


    /**
     * Set by destroy(); read before a task is queued and again inside the task before it touches
     * the connection.
     */
    boolean m_bIsDestroyed = false;



    /**
     * Always uses interface 0. If openDevice returns null the object stays unconnected with a null
     * connection. If the claim fails, the connection is closed but still held in the field.
     * Passing true to claimInterface makes Android detach any kernel driver bound to the
     * interface.
     */
    public OgiUsbHID(Context i_Cont, UsbDevice i_Dev, Handler i_Hand){
        m_UsbDev = i_Dev;
        m_Handler = i_Hand;
        m_UsbMng = (UsbManager) i_Cont.getSystemService(Context.USB_SERVICE);
        m_UsbInter = m_UsbDev.getInterface(0);
        m_UsbDevConnect = m_UsbMng.openDevice(m_UsbDev);
        if(m_UsbDevConnect == null)
            return;
        if(m_UsbDevConnect.claimInterface(m_UsbInter, true)){
            m_bConnected = true;
        }
        else{
            m_UsbDevConnect.close();
        }
    }

    /**
     * Records the requested UV value at index 1 of vnActions and marks index 1 in
     * vnActionsRequested, without any USB transfer.
     */
    public void EMSwitchUV(byte nOn) {
        vnActions[1] = nOn;
        vnActionsRequested[1] = 1;
    }


    /**
     * Exactly one of the two methods is called per request. onFailure may also run straight away
     * on the caller's thread when the device is destroyed.
     */
    public abstract static class OgiUsbCallback {
        // Called from the background transfer thread
        protected abstract void onSuccess(boolean isLed1On, boolean isUvOn, boolean isLed2On, boolean isFlag);
        protected abstract void onFailure(); // Failure or Error for any Thread
    }

    public void EMSwitchUV(final boolean on, OgiUsbCallback usbCallback){
        // The lock keeps the destroyed check and the queuing of the task together. destroy() does
        // not take this lock, which is why the task checks the flag again.
        synchronized (this) {
            if (m_bIsDestroyed) {
                usbCallback.onFailure();
                return;
            }
            new AsyncTask<OgiUsbHID, Object, Object>() {
                @Override
                protected Object doInBackground(OgiUsbHID... device) {
                    // a write queued before destroy() finds the device gone
                    if (m_bIsDestroyed) { usbCallback.onFailure(); return null; }
                    // destroy() may clear the two at any time, so each is read once
                    UsbInterface obIntf = device[0].getIntf();
                    UsbDeviceConnection obConn = device[0].getConnection();
                    if (obIntf == null || obConn == null) { usbCallback.onFailure(); return null; }
                    // Endpoint index 1 of the claimed interface receives the command frame.
                    UsbEndpoint epOUT = obIntf.getEndpoint(1);
                    byte[] bt = {0, 0, 0, 0};
                    bt[0] = COMMAND_SWITCH;
                    bt[1] = LED_SWITCH_UV;
                    bt[2] = on ? COMMAND_ON : COMMAND_OFF;
                    bt[3] = REQUEST_STATUS_ENABLE;
                    // Blocks the background thread for up to 1000 ms; a complete write of this
                    // frame returns 4.
                    int ret = obConn.bulkTransfer(epOUT, bt, bt.length, 1000);
                    // bulkTransfer returns a negative value on failure
                    if (ret > 0) {
                        // onSuccess always gets false as its last argument, in all three switch
                        // methods.
                        m_bIsUvOn = on;
                        usbCallback.onSuccess(m_bLed1on, m_bIsUvOn, m_bLed2on, false);
                    } else {
                        usbCallback.onFailure();
                    }
                    return null;
                }
            }.execute(this);
        }
    }


    public void EMSled1(final boolean on, OgiUsbCallback usbCallback){
        synchronized (this) {
            if (m_bIsDestroyed) {
                usbCallback.onFailure();
                return;
            }
            new AsyncTask<OgiUsbHID, Object, Object>() {
                @Override
                protected Object doInBackground(OgiUsbHID... device) {
                    // a write queued before destroy() finds the device gone
                    if (m_bIsDestroyed) { usbCallback.onFailure(); return null; }
                    // destroy() may clear the two at any time, so each is read once
                    UsbInterface obIntf = device[0].getIntf();
                    UsbDeviceConnection obConn = device[0].getConnection();
                    if (obIntf == null || obConn == null) { usbCallback.onFailure(); return null; }
                    UsbEndpoint epOUT = obIntf.getEndpoint(1);
                    byte[] bt = {0, 0, 0, 0};
                    bt[0] = COMMAND_SWITCH;
                    // EMSled1 sends the LED_BRIGHT selector and records the result in m_bLed1on.
                    bt[1] = LED_BRIGHT;
                    bt[2] = on ? COMMAND_ON : COMMAND_OFF;
                    bt[3] = REQUEST_STATUS_ENABLE;
                    int ret = obConn.bulkTransfer(epOUT, bt, bt.length, 1000);
                    if (ret > 0) {
                        m_bLed1on = on;
                        usbCallback.onSuccess(m_bLed1on, m_bIsUvOn, m_bLed2on, false);
                    } else {
                        usbCallback.onFailure();
                    }
                    return null;
                }
            }.execute(this);
        }
    }


    public void EMSled2(final boolean on, OgiUsbCallback usbCallback){
        synchronized (this) {
            if (m_bIsDestroyed) {
                usbCallback.onFailure();
                return;
            }
            new AsyncTask<OgiUsbHID, Object, Object>() {
                @Override
                protected Object doInBackground(OgiUsbHID... device) {
                    // a write queued before destroy() finds the device gone
                    if (m_bIsDestroyed) { usbCallback.onFailure(); return null; }
                    // destroy() may clear the two at any time, so each is read once
                    UsbInterface obIntf = device[0].getIntf();
                    UsbDeviceConnection obConn = device[0].getConnection();
                    if (obIntf == null || obConn == null) { usbCallback.onFailure(); return null; }
                    UsbEndpoint epOUT = obIntf.getEndpoint(1);
                    byte[] bt = {0, 0, 0, 0};
                    bt[0] = COMMAND_SWITCH;
                    // EMSled2 sends the LED_WHITE selector and records the result in m_bLed2on.
                    bt[1] = LED_WHITE;
                    bt[2] = on ? COMMAND_ON : COMMAND_OFF;
                    bt[3] = REQUEST_STATUS_ENABLE;
                    int ret = obConn.bulkTransfer(epOUT, bt, bt.length, 1000);
                    if (ret > 0) {
                        m_bLed2on = on;
                        usbCallback.onSuccess(m_bLed1on, m_bIsUvOn, m_bLed2on, false);
                    } else {
                        usbCallback.onFailure();
                    }
                    return null;
                }
            }.execute(this);
        }
    }

    public UsbInterface getIntf(){
        return m_UsbInter;
    }

    public UsbDeviceConnection getConnection(){
        return m_UsbDevConnect;
    }

    public boolean isConnected(){
        return m_bConnected;
    }

    /**
     * IDs are lowercase hex without leading zeros; vendor id 0x04d8 becomes "0x4d8". Returns null
     * after destroy(), which clears m_UsbDev.
     */
    public String getDeviceTitle(){
        if(m_UsbDev == null){
            return null;
        }
        String sVendorID = Integer.toHexString(m_UsbDev.getVendorId());
        String sProductID = Integer.toHexString(m_UsbDev.getProductId());
        String sResult = "OgiHID device attached: VID = 0x" + sVendorID + ", PID = 0x" + sProductID +  ")";
        return sResult;
    }

    /**
     * Sets the flag first so that new and queued requests fail. Any exception from releasing or
     * closing is logged instead of thrown, for example the NullPointerException when the
     * constructor got no connection. Clearing the fields makes getIntf() and getConnection()
     * return null, which the queued tasks check.
     */
    public void destroy() {
        m_bIsDestroyed = true;
        try {
            m_UsbDevConnect.releaseInterface(m_UsbInter);
            m_UsbDevConnect.close();
        } catch (Exception ex){
            Log.e(m_sLog, "183: destroy USB failed, ex=" + ex.getMessage());
        }
        m_UsbDev = null;
        m_UsbMng = null;
        m_Handler = null;
        m_UsbDevConnect = null;
        m_UsbInter = null;
    }
}
