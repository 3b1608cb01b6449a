package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * STAND-IN for the UV/LED board, a USB HID device (vendor 0x04D8, product 0x003F) that these
 * machines lack. attach() lists it through Robolectric's ShadowUsbManager; as the shadow of
 * UsbDeviceConnection it reads every 4-byte switch command [0x82, channel, on, 0x01] that the app
 * writes on interface 0, endpoint 1, keeps the UV lamp's and the two LEDs' states from those
 * bytes alone and prints each change.
 */
@Implements(UsbDeviceConnection.class)
public class UsbBoard extends ShadowUsbDeviceConnection {

    public static final int VENDOR_ID = 0x04D8, PRODUCT_ID = 0x003F;
    static final String[] NAMES = { "UV lamp", "LED2", "LED1" }; // by channel, as OgiUsbHID sends them

    static final boolean[] s_abOn = new boolean[NAMES.length];

    /** Lists the board as attached; with i_bPermission it is already allowed to the app. */
    public static UsbDevice attach(Context i_Context, boolean i_bPermission) {
        UsbEndpoint epIn = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        UsbEndpoint epOut = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        UsbInterface hid = new UsbInterface(0, 0, "HID", 3, 0, 0);
        hid.setEndpoints(new UsbEndpoint[]{ epIn, epOut });
        UsbConfiguration config = new UsbConfiguration(1, "UV/LED", 0x80, 50);
        config.setInterfaces(new UsbInterface[]{ hid });
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, 0, 0, 0,
            "stand-in", "UV/LED board", "1.0", new UsbConfiguration[]{ config }, "0001",
            false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                @Override public String getSerial(String i_sPackage) { return "0001"; }
            });
        UsbManager manager = (UsbManager)i_Context.getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, i_bPermission);
        return device;
    }

    public static boolean isUvOn() { return isOn(0); }
    public static boolean isLed1On() { return isOn(2); }
    public static boolean isLed2On() { return isOn(1); }

    static synchronized boolean isOn(int i_nChannel) { return s_abOn[i_nChannel]; }

    /** Back to all off, as a board that was just plugged in. */
    public static synchronized void reset() { java.util.Arrays.fill(s_abOn, false); }

    @Implementation
    protected int bulkTransfer(UsbEndpoint i_Endpoint, byte[] i_abBuf, int i_nLength, int i_nTimeout) {
        return bulkTransfer(i_Endpoint, i_abBuf, 0, i_nLength, i_nTimeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint i_Endpoint, byte[] i_abBuf, int i_nOffset, int i_nLength, int i_nTimeout) {
        if(i_Endpoint.getDirection() != UsbConstants.USB_DIR_OUT || i_nLength < 4) return -1;
        int nCommand = i_abBuf[i_nOffset] & 0xFF, nChannel = i_abBuf[i_nOffset + 1];
        if(nCommand != 0x82 || nChannel < 0 || nChannel >= NAMES.length) return -1;
        boolean bOn = i_abBuf[i_nOffset + 2] != 0;
        synchronized(UsbBoard.class) {
            if(s_abOn[nChannel] != bOn)
                System.out.println("UV/LED board: " + NAMES[nChannel] + (bOn ? " ON" : " OFF"));
            s_abOn[nChannel] = bOn;
        }
        return i_nLength;
    }
}
