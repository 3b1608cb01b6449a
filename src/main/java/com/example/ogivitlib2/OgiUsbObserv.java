/*
 * A single process-wide Observable that holds the current OgiUsbHID and the last confirmed UV,
 * LED1 and LED2 states. Switch methods forward to the device and change a state field only in
 * onSuccess, which runs on the transfer thread, so observers are notified from that thread.
 * Observers are also notified when the device is swapped and when a switch is asked for with no
 * device. switchUV can arm a CountDownTimer that later sends UV off through setUV(false).
 */
package com.example.ogivitlib2;

import android.os.CountDownTimer;
import android.util.Log;

import java.util.Observable;

public class OgiUsbObserv extends Observable {
    String m_sLog = "VitLog-UsbObserv";

    public boolean m_bUvOn = false;
    public boolean m_bLed1on = false, m_bLed2on = false;
    private CountDownTimer m_SwitchOffTimer;

    private OgiUsbHID m_UsbHID = null;

    private static OgiUsbObserv s_UsbObservable = new OgiUsbObserv();

    private OgiUsbObserv(){}

    public static OgiUsbObserv getInstance(){
        return s_UsbObservable;
    }

    /**
     * A replaced device is destroyed. The state flags are reset only when no device was held, so a
     * replacement or a null (as on detach) keeps the old flags while isUsbAvailable() follows the
     * new value.
     */
    public void usbHID(OgiUsbHID usbHID){
        if(m_UsbHID!=null)
            m_UsbHID.destroy();
        else{
            m_bUvOn = false;
            m_bLed1on = false;
            m_bLed2on = false;
        }

        m_UsbHID = usbHID;
        triggerObservers();
    }

    public boolean isUsbAvailable(){
        return m_UsbHID!=null;
    }


    public void setUV(final boolean i_bON){
        switchUV(i_bON, 0);
    }



    /**
     * Any pending off-timer is cancelled first, even for a 0 wait, so every setUV call cancels it.
     * Example: switchUV(true, 5000) sends UV on now and arms a timer whose onFinish calls
     * setUV(false) after 5000 ms.
     */
    public void switchUV(final boolean i_bON, final int i_nWaitMsec){
        stopUvAfterTimer(i_nWaitMsec);
        if(m_UsbHID!=null){
            m_UsbHID.EMSwitchUV(i_bON, new OgiUsbHID.OgiUsbCallback() {
                @Override
                protected void onSuccess(boolean isLed1On, boolean isUvOn, boolean isLed2On, boolean isFlag) {
                    m_bUvOn = i_bON;
                    setChanged();
                    notifyObservers();
                }
                @Override
                protected void onFailure() {
                    // A failure is only logged; m_bUvOn and observers are left untouched.
                    Log.e(m_sLog, "085: EMSwitchUV failed");
                }
            });
        }
        else{
            // With no device, observers are still notified while the state fields stay unchanged.
            setChanged();
            notifyObservers();
        }
    }


    public void setLed1(final boolean i_bON) {
        if(m_UsbHID!=null){
            m_UsbHID.EMSled1(i_bON, new OgiUsbHID.OgiUsbCallback() {
                @Override
                protected void onSuccess(boolean isLed1On, boolean isUvOn, boolean isLed2On, boolean isFlag){
                    m_bLed1on = i_bON;
                    setChanged();
                    notifyObservers();
                }
                @Override
                protected void onFailure() {
                    Log.e(m_sLog, "115: EMSled1 failed");
                }
            });
        }
        else{
            setChanged();
            notifyObservers();
        }
    }


    public void setLed2(final boolean i_bON) {
        if(m_UsbHID!=null){
            m_UsbHID.EMSled2(i_bON, new OgiUsbHID.OgiUsbCallback() {
                @Override
                protected void onSuccess(boolean isLed1On, boolean isUvOn, boolean isLed2On, boolean isFlag){
                    m_bLed2on = i_bON;
                    setChanged();
                    notifyObservers();
                }
                @Override
                protected void onFailure() {
                    Log.e(m_sLog, "149: EMSled2 failed");
                }
            });
        }
        else{
            setChanged();
            notifyObservers();
        }
    }

    public void triggerObservers(){
        setChanged();
        notifyObservers();
    }

    private void stopUvAfterTimer(int i_nWaitMsec) {
        if (m_SwitchOffTimer != null)
            m_SwitchOffTimer.cancel();

        if (i_nWaitMsec > 0) {
            // The 1000 ms tick interval has no effect because onTick is empty; only onFinish acts.
            m_SwitchOffTimer = new CountDownTimer(i_nWaitMsec, 1000) {
                @Override
                public void onTick(long millisUntilFinished) { }

                @Override
                public void onFinish() {
                    setUV(false);
                }
            };
            m_SwitchOffTimer.start();
        }
    }
}
