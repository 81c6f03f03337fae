/*
 * Drives ISO 15693 tag commands through the cardbase send and receive calls, keeping the addressed
 * tag's state in the public fields Flag, Mode and UID. YW_ISO15693_Inventory fills Flag and UID
 * from the reply, and YW_ISO15693_Select sets Mode and copies a caller's ID into UID. Most later
 * commands build a frame of the Mode byte, the eight UID bytes and their own parameters, so UID
 * must be set first for them to address the intended tag. Stay_Quiet sends UID alone, and both
 * inventory calls send no UID.
 */
package solbero;

/**
 * @Desc:15693模块，包含所有的15693卡操作方法
 * 
 * */
public class iso15693 extends cardbase{
	public final byte MODE_SELECT=0x00, MODE_UID=0x02;  //卡模式，SELECT选择状态，UID按UID寻址
	private final byte CMD_15693_Inventory=0x70,   // 防冲击同时读卡ID
        CMD_15693_Stay_Quiet=0x71, // 关闭UID匹配的卡
        CMD_15693_Select=0x72, // 选择卡
        CMD_15693_Reset_To_Ready=0x73, // 复位准备状态
        CMD_15693_Read=0x74, // 读块
        CMD_15693_Write=0x75, // 写块
        CMD_15693_Lock_Block=0x76, // 锁块
        CMD_15693_Write_AFI=0x77, // 写AFI
        CMD_15693_Lock_AFI =0x78, // 锁AFI
        CMD_15693_Write_DSFID=0x79, // 写DSFID
        CMD_15693_Lock_DSFID =0x7a, // 锁DSFID
        CMD_15693_Get_System_Information=0x7b, // 获取系统信息
        CMD_15693_Get_Block_Security=0x7c, //获取块安全信息
        CMD_15693_Multi_Inventory=0x7d; // 读多卡ID
	/**
	 * Mode starts at 0, the same value as MODE_SELECT, until YW_ISO15693_Select changes it; Flag
	 * is written only by YW_ISO15693_Inventory.
	 */
	public byte  Flag,Mode;  //   卡标志，卡模式
	/**
	 * Fixed at eight bytes; its length sets the size of every addressed frame.
	 */
	public byte[] UID=new byte[8];
	public iso15693(usbhid hiddevice)
    {
    	super(hiddevice);
    }
	  /**
     * 15693寻卡
     * 
     * @return 卡ID
     */
    public byte[] YW_ISO15693_Inventory(){
    	byte CMD =CMD_15693_Inventory;
		byte[] Data=new byte[1];
		int rt=-1;
		// Declares a zero-length payload.
		if(!SendCMD(CMD,0,Data)) return null;
		rt=ReceivePackage();
		if(rt<0) return null;
		byte[] BackData=GetReceivedData();
		// The reply must hold at least nine bytes. The method returns the UID field itself, so a
		// later inventory or select overwrites the array the caller received.
		Flag=BackData[0];  //第一个字节表示当前卡标志
		System.arraycopy(BackData,1,UID, 0,UID.length);
		return UID;
    }
    /**
     * 15693关闭卡UID匹配的卡
     * @return 命令错误码 
     */
    public int YW_ISO15693_Stay_Quiet(){
    	byte CMD =CMD_15693_Stay_Quiet;
    	int rt=-1;
    	// Only the eight UID bytes are sent, with no Mode byte in front.
    	if(!SendCMD(CMD,UID.length,UID)) return rt;
    	return ReceivePackage();
    }
    /**
     * 15693选择指令
     * mode：卡模式，MODE_SELECT / MODE_UID
     * uid：卡ID，保存到UID
     * @return 命令错误码 
     */
    public int YW_ISO15693_Select(byte mode,byte[] uid){
    	byte CMD =CMD_15693_Select ;
    	int UIDLen=UID.length;
    	byte[] Data=new byte[UIDLen+1];
    	int rt=-1;
    	Mode=mode;
    	Data[0]=Mode;
    	// uid must have at least eight bytes or arraycopy throws, and any extra bytes are ignored.
    	// UID is updated before sending, so it changes even if the send fails.
    	System.arraycopy(uid, 0, UID, 0, UIDLen);
    	System.arraycopy(UID, 0, Data, 1, UIDLen);
    	if(!SendCMD(CMD,UIDLen+1,Data)) return rt;
    	return ReceivePackage();
    }
    /**
     * 15693复位准备状态
     * @return 命令错误码
     */
    public int YW_ISO15693_Reset_To_Ready(){
    	byte CMD =CMD_15693_Reset_To_Ready;
    	int UIDLen=UID.length;
    	byte[] Data=new byte[UIDLen+1];
    	int rt=-1;
    	Data[0]=Mode;
    	System.arraycopy(UID, 0, Data, 1, UIDLen);
    	if(!SendCMD(CMD,UIDLen+1,Data)) return rt;
    	return ReceivePackage();
    }
    /**
     * 15693读卡
     *   StartBlockID：起始块地址
     *   BlockNums：块数目
     * @return 块数据，失败返回null
     */
    public byte[] YW_ISO15693_Read(byte StartBlockID, byte BlockNums){
    	byte CMD =CMD_15693_Read ;
    	int UIDLen=UID.length;
    	// The frame is [Mode, UID0..UID7, start, count], which is 11 bytes; start sits at index 9
    	// and count at index 10.
    	byte[] Data=new byte[UIDLen+3];
    	int rt=-1;
    	Data[0]=Mode;
    	System.arraycopy(UID, 0, Data, 1, UIDLen);
    	Data[UIDLen+1]= StartBlockID;
    	Data[UIDLen+2]= BlockNums;
    	if(!SendCMD(CMD,Data.length,Data)) return null;
    	rt=ReceivePackage();
    	if(rt<0) return null;
    	return GetReceivedData();
    }
    /** 
     * 15693写卡
     *  BlockID启始块地址
     *  BlockData 块数据
     * @return 命令错误码
     */
    public int YW_ISO15693_Write(byte BlockID,byte[] BlockData){
    	byte CMD =CMD_15693_Write;
    	int UIDLen=UID.length;
    	int BlockLen=BlockData.length;
    	// The frame is Mode, UID, block number and then the data, so a 4-byte block gives 1+8+1+4
    	// = 14 bytes.
    	byte[] Data=new byte[UIDLen+2+BlockLen];
    	int rt=-1;
    	Data[0]=Mode;
    	System.arraycopy(UID, 0, Data, 1, UIDLen);
    	Data[UIDLen+1]=BlockID;
    	System.arraycopy(BlockData, 0, Data, UIDLen+2, BlockLen);
    	if(!SendCMD(CMD,UIDLen+2+BlockLen,Data)) return rt;
    	return ReceivePackage();
    	}
    /**
     * 15693锁块
     *  BlockID:待锁住的块地址        
     * @return 命令错误码
     */
    public int YW_ISO15693_Lock_Block(byte BlockID){
    	byte CMD =CMD_15693_Lock_Block;
    	int UIDLen=UID.length;
    	// A 10-byte frame whose last byte is the block to lock.
    	byte[] Data=new byte[UIDLen+2];
    	int rt=-1;
    	Data[0]=Mode;
    	System.arraycopy(UID, 0, Data, 1, UIDLen);
    	Data[UIDLen+1]=BlockID;
    	if(!SendCMD(CMD,Data.length,Data)) return rt;
    	return ReceivePackage();
    }
    /**
     * 15693写AFI
       AFI:写卡时，若不加锁，可以多次写，最后一次有效
     * @return 命令错误码
     */
    public int YW_ISO15693_Write_AFI(byte AFI){
      	byte CMD =CMD_15693_Write_AFI ;
    	int UIDLen=UID.length;
    	// The AFI goes at index 9, right after the UID.
    	byte[] Data=new byte[UIDLen+2];
    	int rt=-1;
    	Data[0]=Mode;
    	System.arraycopy(UID, 0, Data, 1, UIDLen);
    	Data[UIDLen+1]=AFI;
    	if(!SendCMD(CMD,Data.length,Data)) return rt;
    	return ReceivePackage();
    }
    /**
     * 15693锁AFI
     * @return 命令错误码
     */
    public int YW_ISO15693_Lock_AFI(){
    	byte CMD =CMD_15693_Lock_AFI;
    	int UIDLen=UID.length;
    	// Only Mode and UID are sent, 9 bytes in all.
    	byte[] Data=new byte[UIDLen+1];
    	int rt=-1;
    	Data[0]=Mode;
    	System.arraycopy(UID, 0, Data, 1, UIDLen);
    	if(!SendCMD(CMD,Data.length,Data)) return rt;
    	return ReceivePackage();
    }
    /**
     * 15693写DSFID
        DSFID卡数据格式ID
     * @return 命令错误码
     */
    public int YW_ISO15693_Write_DSFID(byte DSFID){
    	byte CMD =CMD_15693_Write_DSFID;
    	int UIDLen=UID.length;
    	// The DSFID goes at index 9, the same layout as the AFI write.
    	byte[] Data=new byte[UIDLen+2];
    	int rt=-1;
    	Data[0]=Mode;
    	System.arraycopy(UID, 0, Data, 1, UIDLen);
    	Data[UIDLen+1]=DSFID;
    	if(!SendCMD(CMD,Data.length,Data)) return rt;
    	return ReceivePackage();
    }
    /**
     * 15693锁DSFID
     * @return 命令错误码
     */
    public int YW_ISO15693_Lock_DSFID(){
    	byte CMD =CMD_15693_Lock_DSFID ;
    	int UIDLen=UID.length;
    	byte[] Data=new byte[UIDLen+1];
    	int rt=-1;
    	Data[0]=Mode;
    	System.arraycopy(UID, 0, Data, 1, UIDLen);
    	if(!SendCMD(CMD,UIDLen+1,Data)) return rt;
    	return ReceivePackage();
    }
    /**
     * 15693获取系统信息
     * @return 系统信息，失败返回null
     */
    public byte[] YW_ISO15693_Get_System_Information(){
    	byte CMD =CMD_15693_Get_System_Information;
    	int UIDLen=UID.length;
    	// A Mode-plus-UID frame; the system-information reply is returned unparsed.
    	byte[] Data=new byte[UIDLen+1];
    	int rt=-1;
    	Data[0]=Mode;
    	System.arraycopy(UID, 0, Data, 1, UIDLen);
    	if(!SendCMD(CMD,Data.length,Data)) return null;
    	rt=ReceivePackage();
    	if(rt<0) return null;
    	return GetReceivedData();
    }
    /**
     * 15693获取块安全信息
        StartBlockID 起始块地址
        BlockNums 块数目
     * @return 块安全信息，失败返回null
     */
    public byte[] YW_ISO15693_Get_Block_Security(byte StartBlockID, byte BlockNums){
    	byte CMD = CMD_15693_Get_Block_Security ;
    	int UIDLen=UID.length;
    	// Same 11-byte layout as YW_ISO15693_Read, with the start block at index 9 and the count
    	// at index 10.
    	byte[] Data=new byte[UIDLen+3];
    	int rt=-1;
    	Data[0]=Mode;
    	System.arraycopy(UID, 0, Data, 1, UIDLen);
    	Data[UIDLen+1]=StartBlockID;
    	Data[UIDLen+2]=BlockNums;
    	if(!SendCMD(CMD,Data.length,Data)) return null;
    	rt=ReceivePackage();
    	if(rt<0) return null;
    	return GetReceivedData();
    }
    /**
     * 15693多卡读
        AFIEnable,AFI标志
        AFI,AFI值
     * @return 卡ID数据，失败返回null
     */
    public byte[] YW_ISO15693_Multi_Inventory(byte AFIEnable, byte AFI){
    	byte CMD = CMD_15693_Multi_Inventory ;
    	byte[] Data=new byte[2];
    	int rt=-1;
    	// Not addressed to one tag; only the AFI enable flag and the AFI value are sent.
    	Data[0]=AFIEnable;
    	Data[1]=AFI;
    	if(!SendCMD(CMD,Data.length,Data)) return null;
    	rt=ReceivePackage();
    	if(rt<0) return null;
    	return GetReceivedData();
    }
}
