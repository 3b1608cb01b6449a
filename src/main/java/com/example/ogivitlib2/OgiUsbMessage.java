/*
 * Copies the first four bytes of a buffer; a buffer shorter than four bytes throws
 * ArrayIndexOutOfBoundsException.
 */
package com.example.ogivitlib2;

public class OgiUsbMessage {
    public byte[] m_vnMessage = {0, 0, 0, 0};

    public OgiUsbMessage(byte[] i_acBuf){
        m_vnMessage[0]=i_acBuf[0];
        m_vnMessage[1]=i_acBuf[1];
        m_vnMessage[2]=i_acBuf[2];
        m_vnMessage[3]=i_acBuf[3];
    }
}
