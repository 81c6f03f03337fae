/*
 * Owns one usbhid and, on Initial, builds one wrapper per card or module type, all sharing that
 * single device connection.
 */
package solbero;

import android.content.Context;

public class usbreader{
	public readerhardware ReaderHardware;
	public id2card ID2Card;
	public iso14443A ISO14443A;
	public iso15693 ISO15693;
	public PSam PSAM;
	public yw627 YW627;
	public ey5k01 EY5K01;
	
	private usbhid ReaderDevice = new usbhid();
	
	/**
	 * Retries only the USB setup, ignoring its result and leaving the wrappers untouched.
	 */
	public void TryUSB(Context context)
	{
		ReaderDevice.Initial(context);
	}
	
	public boolean Initial(Context context)
	{
		boolean rt=false;
		
		rt=ReaderDevice.Initial(context);
		
		// Wrappers are rebuilt even when setup failed, so the returned flag is the only sign that
		// they can reach a device.
		ReaderHardware=new readerhardware(ReaderDevice);
		ISO14443A=new iso14443A(ReaderDevice);
		ISO15693=new iso15693(ReaderDevice);
		ID2Card=new id2card(ReaderDevice);
		PSAM=new PSam(ReaderDevice);
		YW627=new yw627(ReaderDevice);
		EY5K01=new ey5k01(ReaderDevice);
			
		return rt;
	}
}
