/*
 * Builds commands for a reader module with flash, a clock and an LCD. Every request goes out under
 * the shared READER627_COMMON command, with a sub-command byte in front of its parameters, through
 * SendCMD and ReceivePackage inherited from cardbase. Setters pack their fields into a byte array
 * and return the ReceivePackage result, -3 if sending failed, or -2 for oversized images. Getters
 * send only the sub-command and return the reply minus its first byte, or null on failure.
 * Addresses and counts are packed low byte first.
 */
package solbero;

import java.util.Arrays;

public class yw627 extends cardbase{
	private final byte READER627_COMMON        = (byte)0xC3;
	 
	private final byte WRITEFLASH              = (byte)0x00;
	private final byte READFLASH               = (byte)0x01;

	private final byte WRITEFLASHEX            = (byte)0x03;
	private final byte READFLASHEX             = (byte)0x04;
	 
	private final byte CLOCK                   = (byte)0x10;
	 
	private final byte TIMEDISPLAY             = (byte)0x20;
	private final byte DATEDISPLAY             = (byte)0x21;
	private final byte FONT                    = (byte)0x22;
	 
	private final byte FORMPOWERONPARAM        = (byte)0x23;
	private final byte FORMRUNPARAM            = (byte)0x24;
	private final byte TEXTPOWERONPARAM        = (byte)0x25;
	private final byte TEXTRUNPARAM            = (byte)0x26;
	private final byte IMAGEPOWERONPARAM       = (byte)0x27;
	private final byte IMAGERUNPARAM           = (byte)0x28;
	 
	private final byte DISPLAYTEXT             = (byte)0x29;
	private final byte DISPLAYIMAGEFLASH       = (byte)0x2A;
	private final byte DISPLAYIMAGENOW         = (byte)0x2B;
	private final byte DISPLAYTEXT_EN          = (byte)0x2C;
	private final byte LCDBACKLIGHT             = (byte)0x2D;
	private final byte CLEARLCDLINE            = (byte)0x2E;	
	
	public yw627(usbhid hiddevice) {
		super(hiddevice);
	}

	/**
	 * Prepends the sub-command to the first paramlen bytes of param; param may be longer, and
	 * paramlen 0 sends the sub-command alone. A negative ReceivePackage result yields null;
	 * otherwise the first reply byte is dropped.
	 */
	private byte[] YW627_Read(byte CMD, int paramlen,byte[] param) {
		byte Command = READER627_COMMON;
		byte[] Data= new byte[paramlen+1];
		Data[0]=CMD;
		System.arraycopy(param, 0, Data, 1, paramlen);
		if (!SendCMD(Command,paramlen + 1, Data)) {
			return null;
		}

		int Int_Rt = ReceivePackage();
		if (Int_Rt < 0) {
			return null;
		}

		byte[] BackData = GetReceivedData();
		return Arrays.copyOfRange(BackData,1,BackData.length);
	}
	
	/**
	 * Same framing as YW627_Read, but returns -3 when sending fails and otherwise the raw
	 * ReceivePackage status, where a negative value again means failure.
	 */
	private int YW627_Write(byte CMD,int paramlen,byte[] param)
	{
		byte Command = READER627_COMMON;
		byte[] Data= new byte[paramlen+1];
		
		Data[0]=CMD;
		System.arraycopy(param, 0, Data, 1, paramlen);

		if (!SendCMD(Command,paramlen + 1, Data)) {
			return -3;
		}		
		return ReceivePackage();		
	}
	 public int YW627_WriteFlash(int BeginAddr,int len,byte[] Data){
		 byte CMD=WRITEFLASH;
		 byte[] tmpdata=new byte[len+4];
		 // The address goes little-endian into bytes 0-3 ahead of the data: 0x00012345 gives 45 23
		 // 01 00. Data must hold at least len bytes.
		 tmpdata[3]=(byte) (BeginAddr>>24 & 0xFF);
		 tmpdata[2]=(byte) (BeginAddr>>16 & 0xFF);
		 tmpdata[1]=(byte) (BeginAddr>>8 & 0xFF);
		 tmpdata[0]=(byte) (BeginAddr & 0xFF);
		 System.arraycopy(Data, 0, tmpdata, 4, len);
		 return YW627_Write(CMD,len+4,tmpdata);
	 }
	 
	 public byte[] YW627_ReadFlash(int BeginAddr,int BytesCount){
		 byte CMD=READFLASH;
		 byte[] tmpdata=new byte[6];
		 tmpdata[3]=(byte) (BeginAddr>>24 & 0xFF);
		 tmpdata[2]=(byte) (BeginAddr>>16 & 0xFF);
		 tmpdata[1]=(byte) (BeginAddr>>8 & 0xFF);
		 tmpdata[0]=(byte) (BeginAddr & 0xFF);
		 
		 // The count takes two bytes, low first, so 300 (0x012C) becomes 2C 01; counts above 65535
		 // lose their high bits.
		 tmpdata[5]=(byte) (BytesCount>>8 & 0xFF);
		 tmpdata[4]=(byte) (BytesCount & 0xFF);
		 return YW627_Read(CMD,6,tmpdata);
	 }
	 
	 /* 写入读取时间日期  */
	 public int YW627_Config_Clock_Set(byte[] Data){
		 byte CMD=CLOCK;
		 byte[] tmpdata=new byte[8];
		 // Exactly 8 bytes are sent; a Data shorter than 8 makes arraycopy throw
		 // IndexOutOfBoundsException.
		 System.arraycopy(Data, 0, tmpdata, 0, 8);
		 return YW627_Write(CMD,8,tmpdata);
	 }
	 
	 public byte[] YW627_Config_Clock_Get(){
		 byte CMD=CLOCK;
		 byte[] tmpdata=new byte[1];
		 // The one-byte array is only a placeholder; with paramlen 0 nothing from it is copied.
		 return YW627_Read(CMD,0,tmpdata);
	 }
	 
	 
	 /*  读写时间显示的属性   */
	 public int YW627_Config_TimeDisplay_Set(int ReaderID,byte Enable,byte Line,byte Column){
		 byte CMD=TIMEDISPLAY;
		 byte[] tmpdata=new byte[3];
		 tmpdata[0]=Enable;
		 tmpdata[1]=Line;
		 tmpdata[2]=Column;
		 return YW627_Write(CMD,3,tmpdata);
	 }
	 
	 public byte[] YW627_Config_TimeDisplay_Get(){
		 byte CMD=TIMEDISPLAY;
		 byte[] tmpdata=new byte[1];
		 return YW627_Read(CMD,0,tmpdata);	
	 }
	 
	 
	 
	 /*  读写日期显示的属性   */
	 public int YW627_Config_DateDisplay_Set(int ReaderID,byte Enable,byte Line,byte Column){
		 byte CMD=DATEDISPLAY;
		 byte[] tmpdata=new byte[3];
		 tmpdata[0]=Enable;
		 tmpdata[1]=Line;
		 tmpdata[2]=Column;
		 return YW627_Write(CMD,3,tmpdata);
	 }
	 
	 public byte[] YW627_Config_DateDisplay_Get(){
		 byte CMD=DATEDISPLAY;
		 byte[] tmpdata=new byte[1];
		 return YW627_Read(CMD,0,tmpdata);	
	 }
	 
	 
	 
	 /*  读写汉字字体设置  */
	 public int YW627_Config_Font_Set(byte Font){
		 byte CMD=FONT;
		 byte[] tmpdata=new byte[1];
		  tmpdata[0]=Font;
		 return YW627_Write(CMD,1,tmpdata);	
	 }
	 
	 public byte[] YW627_Config_Font_Get(){
		 byte CMD=FONT;
		 byte[] tmpdata=new byte[1];
		 return YW627_Read(CMD,0,tmpdata);	
	 }
	 
	 
	 /*  读写开机运行的表头  */
	 public int YW627_Config_FormPowerOn_Set(byte config,byte timespan,byte width,byte height,byte line,byte column){
		 byte CMD = FORMPOWERONPARAM;
		 byte[] tmpdata = new byte[6];
		 tmpdata[0] = config;
		 tmpdata[1] = timespan;
		 tmpdata[2] = width;
		 // Height is sent in units of 8 pixel rows, truncated: 64 gives 8, 20 gives 2.
		 tmpdata[3] = (byte) (height/8);
		 tmpdata[4] = line;
		 tmpdata[5] = column;
		 return YW627_Write(CMD,6,tmpdata);
	 }
	 
	 public byte[] YW627_Config_FormPowerOn_Get(){
		 byte CMD = FORMPOWERONPARAM;
		 byte[] tmpdata = new byte[1];
		 return YW627_Read(CMD,0,tmpdata);
	 }
	 
	 
	
	 public int YW627_Config_FormRun_Set(byte config,byte timespan,byte width,byte height,byte line,byte column){
		 byte CMD = FORMRUNPARAM;
		 byte[] tmpdata = new byte[6];
		 tmpdata[0] = config;
		 tmpdata[1] = timespan;
		 tmpdata[2] = width;
		 tmpdata[3] = (byte) (height/8);
		 tmpdata[4] = line;
		 tmpdata[5] = column;
		 return YW627_Write(CMD,6,tmpdata);
	 }
	 
	 public byte[] YW627_Config_FormRun_Get(){
		 byte CMD = FORMRUNPARAM;
		 byte[] tmpdata = new byte[1];
		 return YW627_Read(CMD,0,tmpdata);
	 }
	 
	 
	// 读写开机显示以及运行过程中循环显示的字符，最多64byte,不足补空格
	 public int YW627_Config_TextPowerOn_Set(byte len ,byte[] Data ){
		 byte CMD = TEXTPOWERONPARAM ;
		 byte[] tmpdata = new byte[64];
		 // The 64-byte field is prefilled with spaces and always sent whole, so 5 bytes of text go
		 // out followed by 59 spaces.
		 Arrays.fill(tmpdata,(byte)0x20);
		 // Longer text is cut to 64 bytes; a negative len makes arraycopy throw.
		 if(len>64){
			 len=64;
		 }
		 System.arraycopy(Data, 0, tmpdata, 0, len);
		 return YW627_Write(CMD,64,tmpdata);
	 }
	 
	 public byte[] YW627_Config_TextPowerOn_Get(){
		 byte CMD = TEXTPOWERONPARAM;
		 byte[] tmpdata = new byte[1];
		 return YW627_Read(CMD,0,tmpdata);
	 }
	 
	 
	 public int YW627_Config_TextRun_Set(byte len ,byte[] Data ){
		 byte CMD = TEXTRUNPARAM ;
		 byte[] tmpdata = new byte[64];
		 // Same space-padded 64-byte layout as the power-on text, under the run-time sub-command.
		 Arrays.fill(tmpdata,(byte)0x20);
		 if(len>64){
			 len=64;
		 }
		 System.arraycopy(Data, 0, tmpdata, 0, len);
		 return YW627_Write(CMD,64,tmpdata);
	 }
	 
	 public byte[] YW627_Config_TextRun_Get(){
		 byte CMD = TEXTRUNPARAM;
		 byte[] tmpdata = new byte[1];
		 return YW627_Read(CMD,0,tmpdata);
	 }
	 
	
//	 写入开机显示的图片,尺寸不超过128*64(点阵宽*高),否则返回-2。
	 public int YW627_Config_ImagePowerOn_Set(byte width,byte height ,byte[] Data ){
		 byte CMD = IMAGEPOWERONPARAM ;
		 // Width is read unsigned through &0xFF so values up to 255 are compared, while height is
		 // compared as a signed byte.
		 if((width&0xFF)>128||height>64){
			 return -2;
		 }
		 // Payload size is width times height over 8: 128 by 64 gives 1024 bytes, taken straight
		 // from Data, which must hold that many.
		 int bytes=(width&0xFF)*height/8;
		 
		 return YW627_Write(CMD,bytes,Data);
	 }
	 
//	 写入运行显示的图片,尺寸不超过128*64(点阵宽*高),否则返回-2。
	 public int YW627_Config_ImageRun_Set(byte width,byte height ,byte[] Data ){
		 byte CMD = IMAGERUNPARAM ;
		 if((width&0xFF)>128||height>64){
			 return -2;
		 }
		 int bytes=(width&0xFF)*height/8;
		 
		 return YW627_Write(CMD,bytes,Data);
	 }
	 
//	 文本方式显示文字，最多16字节
	 public int YW627_ShowText(byte Config,byte line,byte column,byte len ,byte[] Data ){
		 byte CMD = DISPLAYTEXT ;
		 // Three header bytes plus at most 16 text bytes; only 3+len are sent, so len 10 sends 13
		 // bytes.
		 byte[] tmpdata = new byte[19];
		 tmpdata[0]=Config;
		 tmpdata[1]=line;
		 tmpdata[2]=column;
		 if(len>16){
			 len=16;
		 }
		 System.arraycopy(Data, 0, tmpdata, 3, len);
		 
		 return YW627_Write(CMD,3+len,tmpdata);
	 }
	 
//	 显示保存在内存中的一幅图片，图片尺寸比较随意(<=128*64)。
	 public int YW627_ShowImageFromFlash(int ReaderID,byte config,byte line,byte column,byte width,byte height ,int FlashAddr ){
		 byte CMD = DISPLAYIMAGEFLASH ;
		 byte[] tmpdata = new byte[9];
		 tmpdata[0]=config;
		 tmpdata[1]=line;
		 tmpdata[2]=column;
		 tmpdata[3]=width;
		 tmpdata[4]=height;
		 // The flash address is packed little-endian into bytes 5-8; unlike YW627_ShowImage,
		 // height goes out as given, not divided by 8.
		 tmpdata[8]=(byte) (FlashAddr>>24 & 0xFF);
		 tmpdata[7]=(byte) (FlashAddr>>16 & 0xFF);
		 tmpdata[6]=(byte) (FlashAddr>>8 & 0xFF);
		 tmpdata[5]=(byte) (FlashAddr & 0xFF);

		 return YW627_Write(CMD,9,tmpdata);
	 }
	 
	 
//	 显示一幅图片，图片尺寸比较随意(<=128*64)，图片立即显示而不保存入内存。
	 public int YW627_ShowImage(byte config,byte line,byte column,byte width,byte height,byte[] Data){
		  byte CMD = DISPLAYIMAGENOW ;
		  // 64 by 32 gives 256 data bytes behind a 5-byte header, 261 bytes sent in total.
		  int bytes=(width&0xFF)*height/8;
		  byte[] tmpdata = new byte[bytes+5];
		  tmpdata[0]=config;
		  tmpdata[1]=line;
		  tmpdata[2]=column;
		  tmpdata[3]=width;
		  // Height goes in units of 8 rows, as in the form settings.
		  tmpdata[4]= (byte) (height/8);
		  if((width&0xFF)>128||height>64){
				 return -2;
			 }
		  
		   System.arraycopy(Data, 0, tmpdata, 5, bytes);
		   
		   return YW627_Write(CMD,bytes+5,tmpdata);
	 }

	 /**
	  * Same 19-byte layout and 16-byte clamp as YW627_ShowText, under its own sub-command.
	  */
	 public int YW627_ShowEnText(byte Config,byte line,byte column,byte len ,byte[] Data){
		 byte CMD=DISPLAYTEXT_EN;
		 byte[] tmpdata = new byte[19];
		 tmpdata[0]=Config;
		 tmpdata[1]=line;
		 tmpdata[2]=column;
		 if(len>16){
			 len=16;
		 }
		 
		 System.arraycopy(Data, 0, tmpdata, 3, len);
		 return YW627_Write(CMD,len+3,tmpdata);
	 }
	 
	 public int YW627_ControlLCDBackLight(byte Config,byte timespan){
		 byte CMD=LCDBACKLIGHT;
		 byte[] tmpdata = new byte[2];
		 tmpdata[0]=Config;
		 tmpdata[1]=timespan;

		 return YW627_Write(CMD,2,tmpdata);
	 }
	 
	 /**
	  * Passes lines through unchanged as the only parameter; the return value follows YW627_Write.
	  */
	 public int YW627_ClearLCDByLine(byte lines){
		 byte CMD=CLEARLCDLINE;
		 byte[] tmpdata = new byte[1];
		 tmpdata[0]=lines;

		 return YW627_Write(CMD,1,tmpdata);
	 }
}
