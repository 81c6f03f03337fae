/*
 * Runs card and SAM operations that the reader tunnels under one common command, 0xC4, with a
 * sub-command byte in front of each argument block. Each public method packs its fixed-layout
 * arguments and hands them to YOWOCPU_Transfer. Transfer sends and receives, records the outcome
 * in ExeCmdStatus, and strips the leading payload byte. Methods returning byte[] give that
 * stripped payload or null. Methods returning int report 1 or -1 from ExeCmdStatus, because
 * Transfer can return null even when the command succeeded.
 */
package solbero;

import java.util.Arrays;

public class ey5k01 extends cardbase {

	private final byte YOWOCPU_COMMON = (byte) 0xC4;
	private final byte YOWOCPU_SAMRESET = (byte) 0x01;
	private final byte YOWOCPU_SAMINITIAL = (byte) 0x02;
	private final byte YOWOCPU_SAMINFO = (byte) 0x03;
	private final byte YOWOCPU_REQUEST = (byte) 0x10;
	private final byte YOWOCPU_CHANGEKEY = (byte) 0x12;
	private final byte YOWOCPU_READPUBFILE = (byte) 0x13;
	private final byte YOWOCPU_WRITEPUBFILE = (byte) 0x14;
	private final byte YOWOCPU_READHOLDERFILE = (byte) 0x15;
	private final byte YOWOCPU_WRITEHOLDERFILE = (byte) 0x16;
	private final byte YOWOCPU_READUSERFILE = (byte) 0x17;
	private final byte YOWOCPU_WRITEUSERFILE = (byte) 0x18;
	private final byte YOWOCPU_BALANCE = (byte) 0x19;
	private final byte YOWOCPU_DEBIT = (byte) 0x1A;
	private final byte YOWOCPU_CONSUME = (byte) 0x1B;
	private final byte YOWOCPU_RECORD = (byte) 0x1C;

	public int ExeCmdStatus = 0;
	public int ExeCmdStep = 0;
	/**
	 * Set by EY5K01_Balance from the first four returned bytes; it keeps its previous value after
	 * a failed call.
	 */
	public int ValueBalance;

	private int BackDataLen = 0;

	public ey5k01(usbhid hiddevice) {
		super(hiddevice);
	}

	/**
	 * Outcomes: a send failure or a reply with a bad checksum leaves ExeCmdStatus at 0. A reader
	 * error status stores payload bytes 1 and 2 as a big-endian code, so 0x12, 0x34 gives 0x1234.
	 * Success sets 0x9000.
	 */
	private byte[] YOWOCPU_Transfer(byte CMD, int paramlen, byte[] param) {
		byte Command = YOWOCPU_COMMON;
		byte[] Data = new byte[paramlen + 1];
		this.ExeCmdStatus = 0;
		Data[0] = CMD;
		System.arraycopy(param, 0, Data, 1, paramlen);
		if (!SendCMD(Command, paramlen + 1, Data)) {
			return null;
		} else {
			int Int_Rt = ReceivePackage();
			byte[] BackData;
			if (Int_Rt < -1) {
				return null;
			} else if (Int_Rt < 0) {
				BackData = GetReceivedData();
				if (BackData != null && BackData.length > 2) {
					this.ExeCmdStatus = ((BackData[1] & 0xFF) << 8) | (BackData[2] & 0xFF);
				}
				return null;
			} else {
				BackData = GetReceivedData();
				this.ExeCmdStatus = 0x9000;
				if (BackData == null) {
					return null;
				} else {
					this.BackDataLen = BackData.length - 1;
					// The first payload byte is dropped, so a 4-byte payload returns 3 bytes.
					return Arrays.copyOfRange(BackData, 1, BackData.length);
				}
			}
		}
	}

	public byte[] EY5K01_SamReset(byte SamIndex) {
		byte CMD = YOWOCPU_SAMRESET;
		byte[] tmpdata = new byte[1];
		tmpdata[0] = SamIndex;
		return YOWOCPU_Transfer(CMD, 1, tmpdata);
	}

	public int EY5K01_SamInitial(byte SamIndex, byte SamPrivilege,
			byte[] Teminate, byte[] key, byte KeyFrom) {
		byte CMD = YOWOCPU_SAMINITIAL;
		// Layout: slot, privilege, 6 bytes of Teminate, 16 key bytes, then KeyFrom. Teminate and
		// key must hold at least 6 and 16 bytes or arraycopy throws.
		byte[] tmpdata = new byte[25];
		tmpdata[0] = SamIndex;
		tmpdata[1] = SamPrivilege;
		System.arraycopy(Teminate, 0, tmpdata, 2, 6);
		System.arraycopy(key, 0, tmpdata, 8, 16);
		tmpdata[24] = KeyFrom;
		YOWOCPU_Transfer(CMD, 25, tmpdata);
		if (this.ExeCmdStatus == 0x9000) {
			return 1;
		} else {
			return -1;
		}
	}

	public byte[] EY5K01_SamGetInfo(byte SamIndex) {
		byte CMD = YOWOCPU_SAMINFO;
		byte[] tmpdata = new byte[1];
		tmpdata[0] = SamIndex;
		return YOWOCPU_Transfer(CMD, 1, tmpdata);
	}

	public byte[] EY5K01_Request() {
		byte CMD = YOWOCPU_REQUEST;
		byte[] tmpdata = new byte[1];
		// tmpdata only satisfies arraycopy; a parameter length of zero sends just the sub-command
		// byte.
		return YOWOCPU_Transfer(CMD, 0, tmpdata);
	}

	public byte[] EY5K01_ChangeKey(byte[] Oldkey, byte OldkeyFrom,
			byte[] Newkey, byte NewkeyFrom) {
		byte CMD = YOWOCPU_CHANGEKEY;
		// Only the first 34 bytes are sent: the old key, the new key, then the two key-source
		// bytes, in that order.
		byte[] tmpdata = new byte[50];
		System.arraycopy(Oldkey, 0, tmpdata, 0, 16);
		System.arraycopy(Newkey, 0, tmpdata, 16, 16);
		tmpdata[32] = OldkeyFrom;
		tmpdata[33] = NewkeyFrom;
		return YOWOCPU_Transfer(CMD, 34, tmpdata);
	}

	public byte[] EY5K01_ReadPublicFile() {
		byte CMD = YOWOCPU_READPUBFILE;
		byte[] tmpdata = new byte[1];
		return YOWOCPU_Transfer(CMD, 0, tmpdata);
	}

	public int EY5K01_WritePublicFile(byte SamIndex, byte[] data) {
		byte CMD = YOWOCPU_WRITEPUBFILE;
		byte[] tmpdata = new byte[55];
		tmpdata[0] = SamIndex;
		// data must hold at least 50 bytes, and only 51 of the 55 buffer bytes are sent.
		System.arraycopy(data, 0, tmpdata, 1, 50);
		YOWOCPU_Transfer(CMD, 51, tmpdata);
		if (this.ExeCmdStatus == 0x9000) {
			return 1;
		} else {
			return -1;
		}
	}

	public byte[] EY5K01_ReadHolderFile(byte SamIndex) {
		byte CMD = YOWOCPU_READHOLDERFILE;
		byte[] tmpdata = new byte[1];
		tmpdata[0] = SamIndex;
		return YOWOCPU_Transfer(CMD, 1, tmpdata);
	}

	public int EY5K01_WriteHolderFile(byte SamIndex, byte[] data) {
		byte CMD = YOWOCPU_WRITEHOLDERFILE;
		byte[] tmpdata = new byte[105];
		tmpdata[0] = SamIndex;
		// data must hold at least 100 bytes, and 101 bytes are sent.
		System.arraycopy(data, 0, tmpdata, 1, 100);
		YOWOCPU_Transfer(CMD, 101, tmpdata);
		if (this.ExeCmdStatus == 0x9000) {
			return 1;
		} else {
			return -1;
		}
	}

	public byte[] EY5K01_ReadUserFile(byte SamIndex, int Addr, int Count) {
		byte CMD = YOWOCPU_READUSERFILE;
		byte[] tmpdata = new byte[5];
		tmpdata[0] = SamIndex;
		// Addr and Count go out as 16-bit big-endian values, so any bits above 16 are dropped;
		// Addr 0x0123 becomes 0x01, 0x23.
		tmpdata[1] = (byte) ((Addr >> 8) & 0xFF);
		tmpdata[2] = (byte) (Addr & 0xFF);
		tmpdata[3] = (byte) ((Count >> 8) & 0xFF);
		tmpdata[4] = (byte) (Count & 0xFF);
		return YOWOCPU_Transfer(CMD, 5, tmpdata);
	}

	public int EY5K01_WriteUserFile(byte SamIndex, int Addr, int Count,
			byte[] data) {
		byte CMD = YOWOCPU_WRITEUSERFILE;
		// Larger counts return -2 before anything is sent; the 1200-byte buffer holds the 3-byte
		// header plus up to 1024 data bytes.
		if (Count > 1024) {
			return -2;
		}
		byte[] tmpdata = new byte[1200];
		tmpdata[0] = SamIndex;
		tmpdata[1] = (byte) ((Addr >> 8) & 0xFF);
		tmpdata[2] = (byte) (Addr & 0xFF);
		System.arraycopy(data, 0, tmpdata, 3, Count);
		YOWOCPU_Transfer(CMD, Count + 3, tmpdata);
		if (this.ExeCmdStatus == 0x9000) {
			return 1;
		} else {
			return -1;
		}
	}

	public int EY5K01_Balance() {
		byte CMD = YOWOCPU_BALANCE;
		byte[] tmpdata = new byte[1];
		byte[] Back = YOWOCPU_Transfer(CMD, 0, tmpdata);
		if (Back == null) {
			return -1;
		} else {
			// Rebuilds a big-endian int from the first four bytes, so 0x00, 0x00, 0x01, 0x2C gives
			// 300. A payload shorter than four bytes throws.
			ValueBalance = Back[3] & 0xFF;
			ValueBalance |= (Back[2] << 8) & 0xFF00;
			ValueBalance |= (Back[1] << 16) & 0xFF0000;
			ValueBalance |= (Back[0] << 24) & 0xFF000000;
			return 1;
		}
	}

	public byte[] EY5K01_Debit(byte SamIndex, int Value, byte[] Date) {
		byte CMD = YOWOCPU_DEBIT;
		byte[] tmpdata = new byte[12];
		tmpdata[0] = SamIndex;
		// Value goes out big-endian in bytes 1 to 4, followed by 7 Date bytes, making 12 bytes in
		// all.
		tmpdata[1] = (byte) ((Value >> 24) & 0xFF);
		tmpdata[2] = (byte) ((Value >> 16) & 0xFF);
		tmpdata[3] = (byte) ((Value >> 8) & 0xFF);
		tmpdata[4] = (byte) (Value & 0xFF);
		System.arraycopy(Date, 0, tmpdata, 5, 7);
		return YOWOCPU_Transfer(CMD, 12, tmpdata);
	}

	public byte[] EY5K01_Consume(byte SamIndex, int Value, byte[] Date) {
		byte CMD = YOWOCPU_CONSUME;
		byte[] tmpdata = new byte[12];
		tmpdata[0] = SamIndex;
		tmpdata[1] = (byte) ((Value >> 24) & 0xFF);
		tmpdata[2] = (byte) ((Value >> 16) & 0xFF);
		tmpdata[3] = (byte) ((Value >> 8) & 0xFF);
		tmpdata[4] = (byte) (Value & 0xFF);
		System.arraycopy(Date, 0, tmpdata, 5, 7);
		return YOWOCPU_Transfer(CMD, 12, tmpdata);
	}

	public byte[] EY5K01_Record() {
		byte CMD = YOWOCPU_RECORD;
		byte[] tmpdata = new byte[1];
		return YOWOCPU_Transfer(CMD, 0, tmpdata);
	}
}
