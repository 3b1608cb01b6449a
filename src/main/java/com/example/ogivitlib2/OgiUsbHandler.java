/*
 * Logs every message it receives. When the payload is an OgiUsbMessage whose first byte is 0x80,
 * 0x82 or 0x83, it also logs bytes 1 to 3 as LED, UV and D2.
 */
package com.example.ogivitlib2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class OgiUsbHandler extends Handler {
    String m_sLog = "VitLog-UsbHandler";



    @Override
    public void handleMessage(Message msg) {
        Log.d(m_sLog, msg.toString());
        // An exact class match, so subclasses of OgiUsbMessage are not decoded.
        if(msg.obj.getClass().equals(OgiUsbMessage.class)){
            OgiUsbMessage omsg = (OgiUsbMessage) msg.obj;
            switch (omsg.m_vnMessage[0]){
                case (byte) 0x80:
                case (byte) 0x82:
                case (byte) 0x83:
                    Log.d(m_sLog, "LED==" +omsg.m_vnMessage[1] + ";   UV==" + omsg.m_vnMessage[2] + "; D2==" + omsg.m_vnMessage[3] + ";");
                    break;
            }
        }
    }

}
