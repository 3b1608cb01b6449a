/*
 * Reads and writes whole binary files and line-based text files at given paths, and keeps one open
 * output stream for piecewise binary writes. Each one-shot method opens and closes its own stream
 * within the call. The streaming methods share m_OutStream and expect openOutFile, then any number
 * of writeBufToOpenedFile calls, then closeOutFile. Caught errors are logged under one tag and
 * turned into false, null or an empty list instead of being thrown.
 */
package com.example.ogivitlib2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class VitFileData
{
    /**
     * Log tag shared by every error message in this class.
     */
    String  m_sLog = "VitLog-FileData";
    /**
     * Shared by openOutFile, writeBufToOpenedFile and closeOutFile; null means no stream is open,
     * and writes are refused while it is null.
     */
    OutputStream m_OutStream = null;
    /**
     * Reassigned by each text method to the File it is working on.
     */
    File    m_FileText = null;
/*
        WRITE BINARY ABSTRACT FILE BY PATH
 */
    public boolean writeFile(final String i_sPath, final byte[] i_acData)
    {
        // An empty array returns before the file is opened, so an existing file at the path is
        // left untouched.
        if(i_acData.length < 1) {
            return false;
        }
        // FileOutputStream truncates an existing file, and try-with-resources closes the stream
        // even when the write throws.
        try (OutputStream fOUTS = new FileOutputStream(i_sPath)) {
            fOUTS.write(i_acData);
        }
        catch (IOException ex)
        {
            Log.e(m_sLog, "040: write File IO error: ex=" + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
        // False for empty data or a failed write; write errors are also logged.
        return true;
    } //--end of writeFile

    /*
            DELETE BINARY ABSTRACT FILE BY PATH
     */
    public boolean deleteFile(final String i_sPath)
    {
        File obFile = new File(i_sPath);
        // isFile is false for both missing paths and directories, so only regular files reach the
        // delete.
        if(!obFile.isFile()) {
            return false;
        }
        obFile.delete();
        return true;
    } //--end of deleteFile

    /*
            READ BINARY ABSTRACT FILE BY PATH
     */
    public byte[] readFile(final String i_sPath)
    {
        File obFile = new File(i_sPath);
        // Null covers three cases: the path is not a regular file, it cannot be read, or it has
        // zero length.
        if(!obFile.isFile()) {
            return null;
        }
        boolean bRD = obFile.canRead();
        if(!bRD) {
            return null;
        }
        long nLen = obFile.length();
        if(nLen < 1) {
            return null;
        }
        // The buffer is sized from the length reported before the stream is opened.
        byte[] acData = new byte[(int)nLen];
        try (InputStream fINS = new FileInputStream(i_sPath))
        {
            fINS.read(acData);
        }
        catch(FileNotFoundException ex) {
            Log.e(m_sLog, "070: File Not Found to read: ex=" + ex.getMessage());
            ex.printStackTrace();
            return null;
        }
        catch (IOException ex) {
            Log.e(m_sLog, "075: read File IO error: ex=" + ex.getMessage());
            ex.printStackTrace();
            return null;
        }
        return acData;
    } //--end of readFile

    public void closeOutFile()
    {
        // With no stream open there is nothing to close.
        if(m_OutStream == null) {
            return; //success
        }
        try
        {
            m_OutStream.close();
            // The field is cleared only after a successful close, so after a failed close a later
            // call tries again on the same stream.
            m_OutStream = null;
        }
        catch (IOException ex)
        {
            Log.e(m_sLog, "108: cannot close Out File, ex=" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public boolean openOutFile(final String i_sPath)
    {
        // Any stream left from an earlier open is closed first, so reopening does not leak it.
        closeOutFile();
        try
        {
            // Without an append flag, FileOutputStream truncates an existing file to zero length.
            m_OutStream = new FileOutputStream(i_sPath);
        }
        catch (IOException ex)
        {
            Log.e(m_sLog, "127: out file stream IO error: ex=" + ex.getMessage());
            ex.printStackTrace();
        }
        return true;
    }

    public boolean writeBufToOpenedFile(final byte[] i_acBuf, final int i_nMaxToWrite)
    {
        if(m_OutStream == null) {
            return false;
        }
        int nBufLen = i_acBuf.length;
        if(nBufLen < 1 || i_nMaxToWrite < 1)
        {
            return false;
        }
        // Writes from the start of the buffer and never past its end: with a 1024-byte buffer, a
        // limit of 300 writes 300 bytes, and a limit of 5000 writes 1024.
        int nWR = Math.min(nBufLen, i_nMaxToWrite);
        try
        {
            m_OutStream.write(i_acBuf, 0, nWR);
        }
        catch (IOException ex)
        {
            Log.e(m_sLog, "151: write File IO error: ex=" + ex.getMessage());
            ex.printStackTrace();
        }
        return true;
    }

/*
    WRITE TEXT FILE
*/
    public int writeTextFile(String i_sFilePath, ArrayList<String> i_asRowText)
    {
        int nRows = i_asRowText.size();
        // An empty list returns 0 before the file is opened, so an existing file keeps its
        // contents.
        if(nRows < 1) {
            return 0;
        }
        m_FileText = new File(i_sFilePath);
        // The second argument false grants write permission to all users, not only the owner.
        m_FileText.setWritable(true, false);
        String sRowNW= "";
        try (BufferedWriter bufWR = new BufferedWriter(new FileWriter(m_FileText)))
        {
            for(int nw=0; nw<nRows; nw++)
            {
                sRowNW = i_asRowText.get(nw);
                // Each row gets its own newline, so a list of three rows produces three terminated
                // lines that readTextFile returns as three rows.
                bufWR.write(sRowNW+"\n");
            }
        }
        catch (FileNotFoundException ex)
        {
            Log.e(m_sLog, "187: File Not Found: "+i_sFilePath + "\n" + ex.getMessage());
            ex.printStackTrace();
        }
        catch (IOException e)
        {
            Log.e(m_sLog, "192: File IO error: "+i_sFilePath+"\n"+e.getMessage());
            e.printStackTrace();
        }
        // The count comes from the input list, not from the rows actually written.
        return nRows;
    } //end of writeTextFile()

    public void clearFile(String i_sFilePath)
    {
        m_FileText = new File(i_sFilePath);
        m_FileText.setWritable(true, false);
        try
        {
            // Opening a FileWriter without append truncates the file, and closing the writer
            // leaves it at zero length.
            FileWriter    fileWR = new FileWriter(m_FileText);
            BufferedWriter bufWR = new BufferedWriter(fileWR);
            // Leaves a zero-length file, so readTextFile then returns no rows.
            bufWR.close();
        }
        catch (FileNotFoundException ex)
        {
            Log.e(m_sLog, "187: File Not Found: "+i_sFilePath + "\n" + ex.getMessage());
            ex.printStackTrace();
        }
        catch (IOException e)
        {
            Log.e(m_sLog, "192: File IO error: "+i_sFilePath+"\n"+e.getMessage());
            e.printStackTrace();
        }
    } //end of clearFile()

    public boolean addRecordToTextFile(String i_sFilePath, String i_sRowLine)
    {
        m_FileText = new File(i_sFilePath);
        m_FileText.setWritable(true, false);
        boolean bRet = false;
        // The true flag appends to the end of the file; no newline is added, so the caller must
        // end i_sRowLine with one for readTextFile to see it as a separate row.
        try (BufferedWriter bufWR = new BufferedWriter(new FileWriter(m_FileText, true)))
        {
                bufWR.write(i_sRowLine);
            bRet = true;
        }
        catch (FileNotFoundException ex)
        {
            Log.e(m_sLog, "219: File Not Found: "+i_sFilePath + "\n" + ex.getMessage());
            ex.printStackTrace();
        }
        catch (IOException e)
        {
            Log.e(m_sLog, "224: File IO error: "+i_sFilePath+"\n"+e.getMessage());
            e.printStackTrace();
        }
        return bRet;
    } //end of addRecordToTextFile()

/*
    READ TEXT FILE INTO ARRAY LIST
*/
    public ArrayList<String> readTextFile(String i_sFilePath)
    {
        // 100 is only the initial capacity; the list grows as lines are added.
        ArrayList<String> asData = new ArrayList<String>(100);
        asData.clear();
        String sLine = "";
        try (BufferedReader bufRD = new BufferedReader(new FileReader(i_sFilePath)))
        {
            // readLine strips line terminators and returns null at end of file; a missing file is
            // logged and yields an empty list.
            while((sLine = bufRD.readLine()) != null)
            {
                asData.add(sLine);
            }
        }
        catch (FileNotFoundException ex)
        {
            Log.e(m_sLog, "254: Reading  File not found: "+i_sFilePath+"\n EX="+ex.getMessage());
            ex.printStackTrace();
        }
        catch (IOException e)
        {
            Log.e(m_sLog, "259: Error Reading File: "+i_sFilePath+"\n EX="+e.getMessage());
            e.printStackTrace();
        }
        return asData;
    }

}
