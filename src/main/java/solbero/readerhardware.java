package solbero;

public class readerhardware extends cardbase{
	/**
	 * 14443A and NTAG share 0x41, so choosing either sets the same reader mode.
	 */
	public final byte SEARCHCARDMODE_14443A=0x41,
	SEARCHCARDMODE_NTAG=0x41,
	SEARCHCARDMODE_14443B=0x42,
	SEARCHCARDMODE_15693=0x31,
	SEARCHCARDMODE_ST=0x53,
	SEARCHCARDMODE_AT88RF020=0x52,
	SEARCHCARDMODE_TOPAZ=0x54,
	SEARCHCARDMODE_FELICA=0x46;
	/**
	 * A fixed constant of this library, not read from the device.
	 */
	private final int VERSIONLIB=0x0001; // 库版本号
	private final byte CMD_GETREADERVERSION=0x04, // 读设备版本
	CMD_GETREADERSERIAL = 0x05,     //读取阅读器编号。                             
    CMD_BEEP=0x06,              //蜂鸣器指令                            
    CMD_LED=0x07,              //LED控制指令                            
    CMD_DEVICENO=0x08,                //设备编号指令                            
    CMD_WORKMODE=0x20,               //设置设备工作模式                            
    CMD_ANTENNA=0x21;                   //天线工作和停止指令                    
	public readerhardware(usbhid hiddevice){
		super(hiddevice);
	}
	
	 /**
     * 库版本号
     * @return 库版本号，固定为1
     */
	public int YW_GetLibVersion(){
		return VERSIONLIB;
	}
	/**
	 * 获取设备版本号
	 * @return 设备版本号，小于0为错误
	 */
	public int YW_GetReaderVersion(){
		byte CMD = CMD_GETREADERVERSION;
		byte[] Data=new byte[1];
		int rt=-1;
		// Sent with no parameters. A failed send returns -1 without reading a reply.
		if(!SendCMD(CMD,0,Data)) return rt;
		rt=ReceivePackage();
		if(rt<0) return rt;
		byte[] BackData=GetReceivedData();
		if(BackData==null) return -1;
		// The first reply byte is the high half, so 0x01, 0x02 gives 258.
		return (BackData[0]&0xFF)*256+(BackData[1]&0xFF);
	}
	/**
	 * 读取阅读器编号。                     
	 * @return ReaderSerial：阅读器编号
	 */
	public byte[] YW_GetReaderSerial(){
		byte CMD = CMD_GETREADERSERIAL;
		byte[] Data=new byte[1];
		int rt=-1;
		if(!SendCMD(CMD,0,Data))  return null;
        rt=ReceivePackage();
        if(rt<0) return null;
        return GetReceivedData();
	}
	/** 
	 * 获取读写器设备ID号
	 * @return 设备ID号
	 */
	public byte[] YW_GetReaderNo(){
		byte CMD = CMD_DEVICENO ;
		byte[] Data=new byte[1];
		int rt=-1;
		if(!SendCMD(CMD,0,Data)) return null;
        rt=ReceivePackage();
        if(rt<0) return null;
        return GetReceivedData();
	}
	/**
	 * @Desc:蜂鸣器控制指令
	 * @param   TimeOn：打开时间, 单位为50ms
                TimeOff          关闭时间, 单位为50ms频率=Time_ON +Time_OFF
                Cycle             重复次数
	 * @return 命令错误码
	 */
	public int YW_Buzzer(int Time_ON,int Time_OFF,int Cycle){
		byte CMD = CMD_BEEP;
		byte[] Data=new byte[3];
		int rt=-1;
		// Each value is cut to its low 8 bits, so 300 is sent as 44. At 50 ms per unit, 10 means
		// 500 ms.
		Data[0]=(byte) Time_ON;
		Data[1]=(byte) Time_OFF;
		Data[2]=(byte) Cycle;
		if(!SendCMD(CMD,3,Data)) return rt;
        return ReceivePackage();
	}
	/**
	 * @Desc:LED指示灯指令
	 * @param 
	            LEDIndex         [BIT0~2] LED指示灯编号，LEDINDEXn_ALL表示绿灯和红灯, LEDINDEX1_GREEN表示绿灯, LEDINDEX2_RED表示红灯
                                   [BIT3]   =0保持原有状态，=0让LED熄灭
                                   [BIT4]   保留
                                   [BIT5]   保留
                                   [BIT6]   =0工作模式;=1控制模式
                                   [BIT7]   =0熄灭;    =1点亮
                Time_ON             打开时间(50ms 计数)
                Time_OFF            关闭时间(50ms 计数)
                Cycle               重复次数
                LedIndexOn          常亮的灯，Led灯编号, LEDINDEXn_ALL表示绿灯和红灯, LEDINDEX1_GREEN表示绿灯, LEDINDEX2_RED表示红灯
	 * @return 命令错误码
	 */
	public int YW_Led(int LEDIndex,int Time_ON,int Time_OFF,int Cycle, int LedIndexOn){
		byte CMD = CMD_LED;
		byte[] Data=new byte[5];
		int rt=-1;
		// Each argument becomes one byte in the order given: index, on time, off time, cycles,
		// steady LED.
		Data[0]=(byte)LEDIndex;
		Data[1]=(byte) Time_ON;
		Data[2]=(byte) Time_OFF;
		Data[3]=(byte) Cycle;
		Data[4]=(byte) LedIndexOn;
		if(!SendCMD(CMD,5,Data)) return rt;
        return ReceivePackage();
	}
	/**
	 * @Desc:读写器天线状态，开启和关闭
	 * @param ATStatus:天线状态，true开启，false关闭
	 * @return 命令错误码
	 */
	public int YW_AntennaStatus(boolean ATStatus){
		byte CMD = CMD_ANTENNA;
		byte[] Data=new byte[1];
		int rt=-1;
		// 1 turns the antenna on and 0 turns it off.
		Data[0]=0;
		if(ATStatus)
		{
			Data[0] = 1;
		}
		if(!SendCMD(CMD,1,Data)) return rt;
        return ReceivePackage();
	}
	/**
	 * @Desc:设置设置工作模式
	 * @param  Mode: 寻卡模式
                       SEARCHCARDMODE_14443A ;
                       SEARCHCARDMODE_NTAG
                       SEARCHCARDMODE_14443B;
                       SEARCHCARDMODE_15693;
                       SEARCHCARDMODE_ST;
                       SEARCHCARDMODE_AT88RF020;
                       SEARCHCARDMODE_TOPAZ;
                       SEARCHCARDMODE_FELICA 。
	 * @return 命令错误码
	 */
	public int YW_SearchCardMode(byte Mode){
		byte CMD = CMD_WORKMODE;
		byte[] Data=new byte[1];
		int rt=-1;
		Data[0]=Mode;
		// Sends only the mode byte. YW_SearchCardModeEx uses the same command code with a second
		// Param byte.
		if(!SendCMD(CMD,1,Data)) return rt;
        return ReceivePackage();
	}
	/**
	 * @Desc:设置设置工作模式
	 * @param Mode: 寻卡模式
                       SEARCHCARDMODE_14443A ;
                       SEARCHCARDMODE_NTAG
                       SEARCHCARDMODE_14443B;
                       SEARCHCARDMODE_15693;
                       SEARCHCARDMODE_ST;
                       SEARCHCARDMODE_AT88RF020;
                       SEARCHCARDMODE_TOPAZ;
                       SEARCHCARDMODE_FELICA 。
                Param ：获取当前的工作模式和参数的操作
              Param = 0；获取当前的工作模式；
              Param = 1；设置工作模式，并保存当前工作模式到RAM中；
              Param = 2；设置工作模式，并保存当前工作模式到EEPROM中；
	 * @return 命令错误码
	 */
	public int YW_SearchCardModeEx(byte Mode, byte Param){
		byte CMD = CMD_WORKMODE;
		byte[] Data=new byte[2];
		int rt=-1;
		Data[0]=Mode;
		Data[1]=Param;
		if(!SendCMD(CMD,2,Data)) return rt;
        return ReceivePackage();
	}
}
