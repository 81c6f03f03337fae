/*
 * Reads the card number of a type-B identity card in three steps on the reader: set a work mode,
 * issue a type-B request, then send one function byte under the 0xC2 command. It returns the
 * payload of that last step. Any failed step ends the sequence with null.
 */
package solbero;

public class id2card extends cardbase{
	private final byte CMD_TYPEB_REQUEST = 0x5F;
	private final byte CHINAIDV2_COMMON = (byte)0xC2;
	private final byte CMD_WORKMODE = 0x20;
	
	public id2card(usbhid hiddevice){
		super(hiddevice);
	}		
	
	private byte[] TypeB_Request(byte Mode,byte[] Attrib)
	{	byte CMD = CMD_TYPEB_REQUEST;
		// Mode leads the attribute bytes, so four attributes make five data bytes.
		byte[] Data = new byte[Attrib.length+1];
		int rt = -1;
		Data[0] = Mode;
		System.arraycopy(Attrib, 0, Data, 1, Attrib.length);				
		if(SendCMD(CMD, Data.length, Data) != true)
			return null;
		else
		{	rt = ReceivePackage();
			if(rt<0)
				return null;
			else
				return GetReceivedData();
		}	
	}
	
	
	private byte[] ChinaIDV2_COS(byte FC2)
	{	byte CMD = CHINAIDV2_COMMON;
		byte[] Data = new byte[1];
		int rt = -1;
		Data[0] = FC2;				
		if(SendCMD(CMD, Data.length, Data) != true)
			return null;
		else
		{	rt = ReceivePackage();
			if(rt<0)
				return null;
			else
				return GetReceivedData();
		}	
	}
	
	/**
	 * Returns -1 if sending fails, otherwise ReceivePackage's result, so any negative value means
	 * the mode was not set.
	 */
	private int SearchCardMode(int Mode)
	{	
		byte CMD = CMD_WORKMODE;
		byte[] Data = new byte[1];
		int rt = -1;
		Data[0] = (byte)Mode;
		if(SendCMD(CMD, 1, Data) != true)
			return rt;
		else
		{	return ReceivePackage();
		}
		
	}
	
	public byte[] YW_ChinaIDV2_RequestCardNo()
	{	int iRet = 0;
		byte Mode = 0x01;
		byte[] Attrib = new byte[4];
		byte[] brequest;
		iRet = SearchCardMode(0x42);
		if(iRet<0)
			return null;
		Attrib[0]=0;
		Attrib[1]=8;
		Attrib[2]=1;
		Attrib[3]=8;
		brequest = TypeB_Request(Mode,Attrib);
		if(brequest==null)
			return null;
		return ChinaIDV2_COS((byte)0);								
	}
	
	
}
