/*
 * Finds one USB HID reader by fixed vendor and product IDs, opens it, and exchanges raw packets
 * over its endpoints. Initial chains device lookup, interface choice, connection opening and
 * endpoint assignment; each step reads the field the step before it set, and the chain stops at
 * the first failure. sendData and receiveData then rely on the stored connection and endpoints.
 */
package solbero;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

public class usbhid {
	private UsbManager yowoUsbManager;
	private UsbDevice yowoUsbDevice;
	private UsbInterface yowoInterface;
	private UsbDeviceConnection yowoDeviceConnection;
	/**
	 * Static, so every instance shares it; each Initial replaces it with a new broadcast intent
	 * for the permission answer.
	 */
	private static PendingIntent mPendingIntent;
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	
	private final int VendorID=0x0471;
	private final int ProductID=0x114A;
													 
	private UsbEndpoint epOut;
	private UsbEndpoint epIn;
	private BroadcastReceiver mUsbReceiver;
	private Context Appcontext;
	
	public byte[] bufferIn =new byte[64];
	public byte[] bufferData = new byte[500];
	public int bufferDataLen;
	
	public boolean Initial(Context context)
	{
		Appcontext=context;
		
		yowoUsbManager=(UsbManager) Appcontext.getSystemService(Context.USB_SERVICE);
		
		mPendingIntent = PendingIntent.getBroadcast(Appcontext, 0, new Intent(ACTION_USB_PERMISSION), 0);
	  
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        
        mUsbReceiver = new BroadcastReceiver() {
        	public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        }
                    }
                }
            }
        };		
        Appcontext.registerReceiver(mUsbReceiver, filter);
        
		if(!enumerateDevice())
		{
			return false;
		}
		
		if(!findInterface())
		{
			return false;
		}
		
		if(!openDevice())
		{
			return false;
		}	
		
		assignEndpoint();
		
		return true;		
	}
		
	private boolean enumerateDevice() {
		if (yowoUsbManager == null) {
			return false;
		}

		HashMap<String, UsbDevice> deviceList = yowoUsbManager.getDeviceList();
		if (!deviceList.isEmpty()) {
			for (UsbDevice yowotmpdevice : deviceList.values()) {
				// The first device whose vendor and product IDs both match wins; HashMap order
				// decides if several are attached.
				if(yowotmpdevice.getVendorId()==VendorID && yowotmpdevice.getProductId()==ProductID)
				{
					yowoUsbDevice = yowotmpdevice;
					return true;
				}
			}
		}
		return false;
	}

	private boolean findInterface() {
		if (yowoUsbDevice == null) {
			return false;
		}
		// Takes the first interface whose class is HID with subclass 0 and protocol 0, so boot
		// keyboards and mice are passed over.
		for (int i = 0; i < yowoUsbDevice.getInterfaceCount(); i++) {
			UsbInterface intf = yowoUsbDevice.getInterface(i);
			// this must be a HID
			if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_HID && intf.getInterfaceSubclass() == 0
					&& intf.getInterfaceProtocol() == 0) {
				yowoInterface = intf;
				return true;
			}
		}
		return false;
	}

	private boolean openDevice() {
		if (yowoInterface == null) {
			return false;
		}
		UsbDeviceConnection yowotmpconnection = null;
		// requestPermission only starts the system prompt and returns at once, so opening goes on
		// without waiting for the user's answer.
		if (!yowoUsbManager.hasPermission(yowoUsbDevice)) {
			yowoUsbManager.requestPermission(yowoUsbDevice, mPendingIntent);
		}
			
		// A connection left open by an earlier TryUSB or Initial is closed before the new one opens.
		if (yowoDeviceConnection != null) {
			yowoDeviceConnection.close();
		}
		yowotmpconnection = yowoUsbManager.openDevice(yowoUsbDevice);
		if (yowotmpconnection == null) {
			return false;
		}

		// force=true lets the claim detach a kernel driver bound to the interface; a connection
		// whose claim fails is closed, not kept.
		if (yowotmpconnection.claimInterface(yowoInterface, true)) {
			yowoDeviceConnection = yowotmpconnection;
			return true;
		} else {
			yowotmpconnection.close();
			return false;
		}
	}
	
	/**
	 * Endpoints are picked by index, not by direction: index 1 becomes the output and index 0 the
	 * input.
	 */
	private void assignEndpoint(){
		if (yowoInterface.getEndpoint(1) != null)
			epOut = yowoInterface.getEndpoint(1);
		if (yowoInterface.getEndpoint(0) != null)
			epIn = yowoInterface.getEndpoint(0);		
	}
	
	public boolean sendData(byte[] buffer)
	{
		// Sends the whole buffer with a 2000 ms timeout; bulkTransfer returns a negative count on
		// failure, so only a positive count is success.
		if(yowoDeviceConnection.bulkTransfer(epOut, buffer, buffer.length, 2000)>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public int receiveData()
	{
		int RecBytes=0;
		// Reads up to 64 bytes with a 2000 ms timeout and returns byte 0 as the length, or 0 if
		// the transfer fails. Byte 0 is signed, so 0x10 gives 16 but 0x90 gives -112.
		if(yowoDeviceConnection.bulkTransfer(epIn, bufferIn, bufferIn.length, 2000)>0)
		{
			RecBytes+=bufferIn[0];
		}
		return RecBytes;
	}	
}
