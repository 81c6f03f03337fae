/*
 * Wraps the reader's ISO 14443 Type A commands. Each public method packs its arguments into a byte
 * array and sends it with a command code through the inherited SendCMD, then reads the reply with
 * ReceivePackage and, where data comes back, GetReceivedData. A failed send gives -1 or null, and
 * a negative receive result is treated as failure. Some calls also leave reply fields in public
 * state (CardMemery, ATQA, SAK, ValueBalance, DebugInt) for the caller to read afterwards. Block
 * and purse commands carry no card ID, so they act on whatever card the reader has already
 * selected and authenticated through the earlier commands.
 */
package solbero;

import java.util.Arrays;

/**
 * @Desc ISO14443A卡片操作
 */
public class iso14443A extends cardbase{
	public final byte REQUESTMODE_ALL=0x52,REQUESTMODE_ACTIVE=0x26;   // 寻卡类型，ALL寻多个卡，ACTIVE寻当前场能量范围内的新卡
	public final byte Key_A=0x60,Key_B=0x61;    // 密码模式，Key_A密码模式A，Key_B密码模式B
	public final byte MULTIMODE_ONE=0x00,MULTIMODE_ERR=0x01;    // 防卡冲撞模式，ONE表示存在多卡的情况下，只返回一张卡的ID，ERR表示存在多张时，返回错误信息，但不返回卡ID
	private final byte CMD_SEARCHTYPEA=0x22; //请求卡 
	private final byte CMD_TYPEAANTICOLLIDE=0x23; //防冲撞 
	private final byte CMD_TYPEASEARCHANDANTICOLLIDE=0x24; //寻卡并防冲撞 
	private final byte CMD_SELECTCARD =0x25; //选择 
	private final byte CMD_ACTIVETOHALT =0x26; //停活动卡 
	private final byte CMD_PASSWORDDOWNLOAD=0x27;//密钥装载 
	private final byte CMD_PASSWORD=0x28;   //校验密码 
	private final byte CMD_READDATA=0x29; //读块     
	private final byte CMD_WRITEDATA=0x2A; //写块     
	private final byte CMD_INITIALMONEY=0x2B; //初始化钱包  
	private final byte CMD_READMONEY =0x2C; //读钱包     
	private final byte CMD_MINUSMONEY = 0x2D; //扣钱    
	private final byte CMD_ADDMONEY = 0x2E; //加钱      
	private final byte CMD_RESTOREMONEY = 0x2F;   //恢复数据  
	private final byte CMD_TRANSFERMONEY = 0x30;   //转移(备份)数据
	private final byte CMD_14443_4A_RESET = 0x31;   //4A 复位
	private final byte CMD_14443_4A_COS = 0x32;   //4A 命令操作
	private final byte CMD_UL_Write    = 0x34; //UL写
	private final byte CMD_M1_MULTIREAD= 0x35; //M1多块读
	private final byte CMD_M1_MULTIWRITE= 0x36; //M1多块写
	private final byte CMD_DOWNLOAD_KEY= 0x37; //KEY直接写入 
	private final byte CMD_14443_4A_REQUESTANTISEL = 0x38;//14443-4 REQUEST&ANTI&SEL
	private final byte CMD_14443_4A_WRITEUID  = 0x3f; //修改块0数据
	public short CardType;  //卡类型
	/**
	 * Written only by YW_AntiCollideAndSelect from the first reply byte; a failed call leaves the
	 * previous value in place.
	 */
	public byte CardMemery;        //卡容量
	/**
	 * Written only by YW_Purse_Read, and only after a non-negative receive result.
	 */
	public int ValueBalance;   //金额
	/**
	 * ATQA and SAK are filled only by YW_RequestAntiandSelect, from the first three reply bytes.
	 */
	public short ATQA;
	public byte SAK;
	/**
	 * Holds the raw ReceivePackage result of the last YW_AntiCollideAndSelect, including negative
	 * failure codes.
	 */
	public int DebugInt;
	public iso14443A(usbhid hiddevice)
	{
	   super(hiddevice);
	}
	/**
	 * @Desc:寻S50卡命令
	 * @motheds:YW_RequestCard
	 * @param requestMode：请求模式参数，指定寻所有的卡/只寻当前场能量范围内的新卡，REQUESTMODE_ALL或REQUESTMODE_ACTIVE
	 * @return Int：命令无错误码 ATQA
	 */
	public int YW_RequestCard(byte requestMode){
		byte CMD = CMD_SEARCHTYPEA;
		byte[] Data=new byte[1];
		int rt=-1;
		Data[0]=requestMode;
		// A failed send returns -1 without reading; a negative receive result is passed back
		// unchanged.
		if(!SendCMD(CMD,1,Data)) return rt;
		rt=ReceivePackage();
		if(rt<0) return rt;
		byte[] BackData=GetReceivedData();
	    if(BackData==null) return -1;
	    // The two reply bytes are combined with the first byte high. For example, 0x00 then 0x04
	    // gives 0*256+4 = 4. Masking with 0xFF keeps bytes above 0x7F positive, so 0x84 counts as
	    // 132, not -124.
	    return (BackData[0]&0xFF)*256+(BackData[1]&0xFF);
	}
	/**
	 * @Desc:寻TYPEA卡防冲撞
	 * @motheds:YW_AntiCollide
	 * @return byte[]：命令无错误码 卡ID
	 */
	public byte[] YW_AntiCollide(){
		byte CMD=CMD_TYPEAANTICOLLIDE;
		byte[] Data=new byte[1];
		int rt=-1;
		// Declares a zero-length payload, so only the command code matters.
		if(!SendCMD(CMD,0,Data)) return null;
		rt=ReceivePackage();
		if(rt<0) return null;
		return GetReceivedData();
	}
	/**
	 * @Desc:选卡
	 * @motheds:YW_CardSelect
	 * @param CardNo：卡ID
	 * @return int:命令错误码
	 */
	public int YW_CardSelect(byte[] CardNo){
		byte CMD=CMD_SELECTCARD;
		int rt=-1;
		// The whole CardNo array is the payload, and its length sets the frame length; a null
		// CardNo throws before anything is sent.
		if(!SendCMD(CMD,CardNo.length,CardNo)) return rt;
		return ReceivePackage();
	}
	/**
	 * @Desc:寻TYPEA卡、防冲撞并选卡
	 * @motheds:YW_AntiCollideAndSelect
	 * @param MultiMode：防冲撞模式，MULTIMODE_ONE或MULTIMODE_ERR
	 * @return byte[]:卡ID，失败返回null
	 * byte CardMemery：返回的第一个字节，卡容量
	 */
	public byte[] YW_AntiCollideAndSelect(byte MultiMode){
		byte CMD = CMD_TYPEASEARCHANDANTICOLLIDE;
		byte[] Data=new byte[1];
		int rt=-1;
		Data[0]=MultiMode;
		if(!SendCMD(CMD,1,Data)) return null;
		rt=ReceivePackage();
		// Stored before the failure check so the caller can see why a null came back.
		DebugInt=rt;
		if(rt<0) return null;
		byte[] BackData=GetReceivedData();
		// The first reply byte is the card capacity and the remaining bytes are the ID. For
		// example, a 5-byte reply yields a 4-byte ID, and a 1-byte reply yields an empty array.
		CardMemery=BackData[0];
		return Arrays.copyOfRange(BackData, 1, BackData.length);
	}
	/**
	 * @Desc:TYPEA卡的停止,激活的卡和休眠状态下的卡
	 * @motheds:YW_CardHalt
	 * @return int:命令错误码 
	 */
	public int YW_CardHalt(){
		byte CMD = CMD_ACTIVETOHALT;
		byte[] Data=new byte[1];
		int rt=-1;
		if(!SendCMD(CMD,0,Data)) return rt;
		return ReceivePackage();
	}
	/**
	 * @Desc:把密码写到读写器的密码缓冲区
	 * @motheds:YW_DownLoadKey
	 * @int:KeyIndex 要下载的密码索引
	 * @param Key:密码内容
	 * @return int:命令错误码 
	 */
	public int YW_DownLoadKey(int KeyIndex, byte[] Key){
		byte CMD = CMD_DOWNLOAD_KEY;
		int KeyLen=Key.length;
		// The payload is the key index followed by the key bytes, so a 6-byte key gives a 7-byte
		// payload; the cast keeps only the low 8 bits of KeyIndex.
		byte [] Data=new byte[KeyLen+1];
		int rt=-1;
		Data[0]=(byte) KeyIndex;
		System.arraycopy(Key, 0, Data, 1, KeyLen);
		if(!SendCMD(CMD,KeyLen+1,Data)) return rt;
		return ReceivePackage();
	}
	/**
	 * @Desc:用已下载到密码缓冲区的密码校验卡
	 * @motheds:YW_KeyDown_Authorization
	 * @int:KeyMode 密码类型
	 * @param BlockAddr:数据块的地址
	 * @param KeyIndex:密码下载时所在密码缓冲区的位置
	 * @return int:命令错误码 
	 */
	public int YW_KeyDown_Authorization(byte KeyMode,int BlockAddr,byte KeyIndex){
		byte CMD = CMD_PASSWORDDOWNLOAD;
		// The payload is [KeyMode, block, key index]. Casting BlockAddr keeps its low 8 bits, so
		// 63 stays 63 but 256 becomes 0.
		byte[] Data=new byte[3];
		int rt=-1;
		Data[0]=KeyMode;
		Data[1]=(byte) BlockAddr;
		Data[2]=KeyIndex;	
		if(!SendCMD(CMD,3,Data)) return rt;
		return ReceivePackage();
	}
	/*
	 * @Desc:用传入的密码直接校验卡
	 * @motheds:YW_KeyAuthorization
	 * @int:KeyMode密码类型
	 * @param BlockAddr:BlockAddr数据块的地址
	 * @param Key:密码内容
	 * @return int:命令错误码 
	 * **/
	public int YW_KeyAuthorization(byte KeyMode,int BlockAddr,byte[] Key){
		byte CMD =CMD_PASSWORD;
		// The payload is [KeyMode, block, key bytes...], so its length is two more than the key's.
		byte[] Data=new byte[Key.length+2];
		int rt=-1;
		Data[0]=KeyMode;
		Data[1]=(byte) BlockAddr;
		System.arraycopy(Key, 0, Data, 2, Key.length);
		if(!SendCMD(CMD,Data.length,Data)) return rt;
		return ReceivePackage();
	}
	/*
	 * 
	 * @Desc:读卡中的一个数据块 
	 * @motheds:YW_ReadaBlock
	 * @int:BlockAddr:数据块的地址，范围0-63
	 * @return byte[]：块数据，失败返回null
	 * **/
	public byte[] YW_ReadaBlock(int BlockAddr){
		byte CMD=CMD_READDATA;
		byte[] Data=new byte[1];
		int rt=-1;
		// The reply bytes are returned exactly as GetReceivedData gives them.
		Data[0]=(byte) BlockAddr;
		if(!SendCMD(CMD,1,Data)) return null;
		rt=ReceivePackage();
		if(rt<0) return null;
		return GetReceivedData();
	}
	/**
	 * @Desc:写卡中的一个数据块
	 * @motheds:YW_WriteaBlock
	 * @int:BlockAddr数据块的地址，范围0-63
	 * @param BlockDta: 数据缓冲区首地址
	 * @return int：命令错误码
	 * **/
	public int YW_WriteaBlock(int BlockAddr,byte[] BlockData){
		byte CMD = CMD_WRITEDATA;
		// The payload is the block address followed by all of BlockData, whatever its length.
		byte[] Data=new byte[BlockData.length+1];
		int rt=-1;
		Data[0]=(byte) BlockAddr;
		System.arraycopy(BlockData, 0, Data, 1, BlockData.length);
		if(!SendCMD(CMD,Data.length,Data)) return rt;
		return ReceivePackage();
	} 
	/*
	 * 
	 * @Desc:将所选卡  S50卡初始化硬件钱包      UL卡UL卡初始化硬件钱包 
	 * @motheds:YW_Purse_Initial
	 * @int:BlockAddr块地址，0到63
	 * @param Value：初始金额，精确到角即小数点后带一位小数点，如:6..6:6*256+6=1542
	 * @return int：命令错误码
	 * **/
	public int YW_Purse_Initial(int BlockAddr,int Value){
		byte CMD =CMD_INITIALMONEY ;
		byte[] Data=new byte[5];
		int rt=-1;
		// The value goes out little-endian in four bytes after the address. For example, 1542 =
		// 0x0606 is sent as 06 06 00 00, and a negative value is sent as its two's-complement
		// bytes.
		Data[0]=(byte) BlockAddr;
		Data[1]=(byte)(Value&0xff);
		Data[2]=(byte)((Value>>8)&0xff);
		Data[3]=(byte)((Value>>16)&0xff);
		Data[4]=(byte)((Value>>24)&0xff);
		if(!SendCMD(CMD,Data.length,Data)) return rt;
		return ReceivePackage();
	}
	/*
	 * 
	 * @Desc:在所选定的卡  S50卡初始化硬件钱包    ，可使用此命令从钱包中读出金额
	 * @motheds:YW_Purse_Read
	 * @int:BlockAddr块地址，0到63
	 * 读出的余额存入ValueBalance
	 * @return int：命令错误码
	 * **/
	public int YW_Purse_Read(int BlockAddr){
		byte CMD =CMD_READMONEY;
		byte[] Data=new byte[1];
		int rt=-1;
		Data[0]=(byte) BlockAddr;
		if(!SendCMD(CMD,Data.length,Data)) return rt;
		rt=ReceivePackage();
		if(rt<0) return rt;
		byte[] ValueBytes=GetReceivedData();
		// Rebuilds the little-endian value, masking each shifted byte to drop sign extension. For
		// example, a byte of 0x86 shifted by 8 gives 0xFFFF8600, and masking leaves 0x8600; bytes
		// 06 06 00 00 give 1542. The reply must hold at least four bytes.
		ValueBalance=(ValueBytes[0]&0xFF)|((ValueBytes[1]<<8)& 0xFF00)|(ValueBytes[2]<<16&0xFF0000)|(ValueBytes[3]<<24&0xFF000000);
		return rt;
	}
	/*
	 * @Desc:在所选定的卡  S50卡初始化硬件钱包   卡的硬件钱包结构是完备的，不要初始化就可直接使用,同时，卡的防拷贝功能会将金额以安全格式存储在加密区，对钱包的访问方式做了不同的限定，只能通过金额转移指令来转移钱包中的金额数
	 * @motheds:YW_Purse_Decrease
	 * @int:BlockAddr块地址，0到63
	 * @param Value：扣除金额，精确到角即小数点后带一位小数点，如:6..6:6*256+6=1542
	 * @return int：命令错误码
	 * **/
	public int YW_Purse_Decrease(int BlockAddr,int Value){
		byte CMD = CMD_MINUSMONEY;
		byte[] Data=new byte[5];
		int rt=-1;
		// Same address-plus-little-endian-value layout as YW_Purse_Initial.
		Data[0]=(byte) BlockAddr;
		Data[1]=(byte)(Value&0xff);
		Data[2]=(byte)((Value>>8)&0xff);
		Data[3]=(byte)((Value>>16)&0xff);
		Data[4]=(byte)((Value>>24)&0xff);
		if(!SendCMD(CMD,Data.length,Data)) return rt;
		return ReceivePackage();
	}
	/*
	 * @Desc: 在所选定的卡  S50卡初始化硬件钱包 在所选择的卡上增值   ,此指令执行后备份文件就会生成，而正本文件将继续存储原值，一旦执行了金额转移指令后，副本文件就成了正本文件，原正本文件将形成副本。在对钱包操作时首先就需要进行批量(文件转成制保存)，才可执行金额转移指令。不能回滚
	 * @motheds:YW_Purse_Charge
	 * @int:BlockAddr块地址，0到63
	 * @param Value：增加金额，精确到角即小数点后带一位小数点，如:6..6:6*256+6=1542
	 * @return int：命令错误码
	 * **/
	public int YW_Purse_Charge(int BlockAddr,int Value){
		byte CMD = CMD_ADDMONEY;
		byte[] Data=new byte[5];
		int rt=-1;
		// Same five-byte layout as the other purse commands; only the command code differs.
		Data[0]=(byte) BlockAddr;
		Data[1]=(byte)(Value&0xff);
		Data[2]=(byte)((Value>>8)&0xff);
		Data[3]=(byte)((Value>>16)&0xff);
		Data[4]=(byte)((Value>>24)&0xff);
		if(!SendCMD(CMD,Data.length,Data)) return rt;
		return ReceivePackage();
	}
	/*
	 * @Desc: 在所选定的卡  S50卡初始化硬件钱包  此指令只能备份，即从正本转存到副本  
	 * @motheds:YW_Transfer
	 * @int:BlockAddr块地址，0到63
	 * @return int：命令错误码
	 * **/
	public int YW_Transfer(int BlockAddr){
		byte CMD = CMD_TRANSFERMONEY;
		byte[] Data=new byte[1];
		int rt=-1;
		// Transfer and restore send just the block address.
		Data[0]=(byte) BlockAddr;
		if(!SendCMD(CMD,1,Data)) return rt;
		return ReceivePackage();
	}
	/*
	 * @Desc: 在所选定的卡  S50卡初始化硬件钱包  此指令是将副本转存到正本
	 * @motheds:YW_Restore
	 * @int:BlockAddr块地址，0到63
	 * @return int：命令错误码
	 * **/
	public int YW_Restore(int BlockAddr){
		byte CMD =CMD_RESTOREMONEY;
		byte[] Data=new byte[1];
		int rt=-1;
		Data[0]=(byte) BlockAddr;
		if(!SendCMD(CMD,1,Data)) return rt;
		return ReceivePackage();
	}
	/*
	 * @Desc: 14443-4 卡寻卡防冲撞
	 * @motheds:YW_RequestAntiandSelect
	 * @request_mode=request_all or request_active
	 * @return：byte[] 失败:null 成功：卡ID，ATQA和SAK存入对应字段
	 * **/
	public byte[] YW_RequestAntiandSelect(byte requestMode, byte MultiMode)
    {
		byte CMD=CMD_14443_4A_REQUESTANTISEL;
		byte[] Data=new byte[2];
		int rt=-1;
		Data[0]=requestMode;
		Data[1]=MultiMode;
		if(!SendCMD(CMD,2,Data)) return null;
		rt=ReceivePackage();
		if(rt<0) return null;
		byte[] BackData=GetReceivedData();
		// Here the first byte is taken as the low byte, the reverse of YW_RequestCard. For
		// example, 0x04, 0x00 gives ATQA 0x0004. SAK is the third byte, and the ID starts at index
		// 3.
		ATQA=(short) ((BackData[0]&0xFF)|((BackData[1]<<8)& 0xFF00));
		SAK=BackData[2];
		return Arrays.copyOfRange(BackData, 3, BackData.length);
    }
	/*
	 * @Desc: 14443-4 卡复位
	 * @motheds:YW_TypeA_Reset
	 * @requestMode：请求模式
	 * @MultiMode：防冲撞模式
	 * @return byte []：复位返回数据，失败返回null
	 * **/
	public byte[] YW_TypeA_Reset(byte requestMode, byte MultiMode){
		byte CMD = CMD_14443_4A_RESET;
		byte[] Data=new byte[2];
		int rt=-1;
		// Request mode and anti-collision mode go out together in one frame; the reset reply is
		// returned untouched.
		Data[0]=requestMode;
		Data[1]=MultiMode;		
		if(!SendCMD(CMD,2,Data)) return null;
		rt=ReceivePackage();
		if(rt<0) return null;
		return GetReceivedData();
	}
	/*
	 * @Desc: 14443-4 COS操作
	 * @motheds:YW_TypeA_COS
	 * @COS：发送的指令字节
	 * @return byte []：卡片响应，失败返回null
	 * **/
	public byte[] YW_TypeA_COS(byte[] COS)
    {
		byte CMD = CMD_14443_4A_COS;
		int rt=-1;
		// The COS bytes are sent as the payload unchanged, and the card's response comes back as
		// is.
		if(!SendCMD(CMD,COS.length,COS)) return null;
		rt=ReceivePackage();
		if(rt<0) return null;
		return GetReceivedData();
    }
	/*
	 * @Desc:UltraLight卡读取
	 * @motheds:YW_UltraLightRead
	 * @BlockID=要读的块号
	 * **/
	 public byte[] YW_UltraLightRead(int BlockID){
		 // Reading reuses the generic block-read command; only writing has a separate UltraLight
		 // code.
		 return YW_ReadaBlock(BlockID); 
	 }
	/*
	 * @Desc:UltraLight卡写入数据
	 * @motheds:YW_UltraLightWrite
	 * @BlockID=要写的块号
	 * @param BlockDta： 数据缓冲区首地址
	 * **/
	 public int YW_UltraLightWrite(int BlockID,byte[] BlockData){
		 byte CMD =CMD_UL_Write;
			byte[] Data=new byte[BlockData.length+1];
			int rt=-1;
			// Same [block, data...] layout as YW_WriteaBlock, but sent with the UltraLight write
			// code.
			Data[0]=(byte) BlockID;
			System.arraycopy(BlockData, 0, Data, 1, BlockData.length);
			if(!SendCMD(CMD,Data.length,Data)) return rt;
			return ReceivePackage();
	 }
	 /*
	  * @Desc:S50卡多块写指令
	  * @motheds:YW_WriteM1MultiBlock
	  * @StartBlock起始块地址，BlockNums块数目
	  * @AllData 要写入的所有块数据
	  * **/
	  public int YW_WriteM1MultiBlock(int StartBlock,int BlockNums,byte[] AllData){
		  byte CMD =CMD_M1_MULTIWRITE;
			byte[] Data=new byte[AllData.length+2];
			int rt=-1;
			// The payload is [start, count, all block bytes in order], so it is AllData.length + 2
			// bytes long.
			Data[0]=(byte) StartBlock;
			Data[1]=(byte) BlockNums;
			System.arraycopy(AllData, 0, Data, 2, AllData.length);
			if(!SendCMD(CMD,Data.length,Data)) return rt;
			return ReceivePackage(); 
	  }
	/*
	  * @Desc:S50卡多块读指令
	  * @motheds:YW_ReadM1MultiBlock
	  * @StartBlock起始块地址，BlockNums块数目
	  * @return byte []：读出的所有块数据，失败返回null
	  * **/
	   public byte[] YW_ReadM1MultiBlock(int StartBlock,int BlockNums){
			byte CMD =CMD_M1_MULTIREAD;
			byte[] Data=new byte[2];
			int rt=-1;
			// The two-byte request is [start, count], and the data of all the blocks comes back in
			// one array.
			Data[0]=(byte) StartBlock;
			Data[1]=(byte) BlockNums;
			if(!SendCMD(CMD,Data.length,Data)) return null;
			rt=ReceivePackage();
			if(rt<0) return null;
			return GetReceivedData();
		 }
	   /**
	 * @Desc:写卡中的第0个数据块
	 * @motheds:YW_WriteaBlock0
	 * @int:BlockAddr数据块的地址
	 * @param BlockDta: 数据缓冲区首地址
	 * @return int：命令错误码
	 * **/
	public int YW_WriteaBlock0(int BlockAddr,byte[] BlockData){
		byte CMD = CMD_14443_4A_WRITEUID;
		byte[] Data=new byte[BlockData.length+1];
		int rt=-1;
		// Same [address, data...] layout as YW_WriteaBlock, sent with the block-0 command code.
		Data[0]=(byte) BlockAddr;
		System.arraycopy(BlockData, 0, Data, 1, BlockData.length);
		if(!SendCMD(CMD,Data.length,Data)) return rt;
		return ReceivePackage();
	}   
}
