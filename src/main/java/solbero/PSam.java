/*
 * Drives up to three SAM slots on the reader through the framing inherited from cardbase. Every
 * public method picks the command code for the slot named by PSamIndex and packs its argument
 * bytes. It then sends them with SendCMD and reads the reply with ReceivePackage. Methods
 * returning int pass on the reply length on success or a negative code. Methods returning byte[]
 * give back the reply payload from GetReceivedData, or null on any failure. Set PSamIndex before
 * calling, since every call reads it.
 */
package solbero;

public class PSam extends cardbase {

	private final byte CMD_SAMBAUD = 0x10;
	private final byte CMD_SAMRESET = 0x11;
	private final byte CMD_SAMCOS = 0x12;
	private final byte CMD_SAMBAUD_PPS = 0x13;
	private final byte CMD_SAM2BAUD = 0x14;
	private final byte CMD_SAM2RESET = 0x15;
	private final byte CMD_SAM2COS = 0x16;
	private final byte CMD_SAM2BAUD_PPS = 0x17;
	private final byte CMD_SAM3BAUD = 0x18;
	private final byte CMD_SAM3RESET = 0x19;
	private final byte CMD_SAM3COS = 0x1A;
	private final byte CMD_SAM3BAUD_PPS = 0x1B;

	// PSAM index
	public final byte PSAMINDEX_1 = 0x01;
	public final byte PSAMINDEX_2 = 0x02;
	public final byte PSAMINDEX_3 = 0x03;

	// SAM Baud
	public final byte SAMBAUD_9600 = 0x00;
	public final byte SAMBAUD_19200 = 0x01;
	public final byte SAMBAUD_38400 = 0x02;
	public final byte SAMBAUD_55800 = 0x03;
	public final byte SAMBAUD_57600 = 0x04;
	public final byte SAMBAUD_115200 = 0x05;
	public final byte SAMBAUD_223200 = 0x06;
	public final byte SAMBAUD_230400 = 0x07;
	public final byte SAMBAUD_446400 = 0x08;
	public final byte SAMBAUD_460800 = 0x09;

	public final byte PROTOCAL_T0 = 0x00;
	public final byte PROTOCAL_T1 = 0x01;

	/**
	 * Selects the slot for later calls; values 1 to 3 match the PSAMINDEX constants, and any other
	 * value falls to the default branch and keeps the slot-1 command.
	 */
	public int PSamIndex = 1;

	public PSam(usbhid hiddevice) {
		super(hiddevice);
	}

	/**
	 * Sends BaudIndex, one of the SAMBAUD constants, as a single data byte. Returns -1 if sending
	 * fails, otherwise ReceivePackage's result: the reply length, -1 for a nonzero status, or -2
	 * for a bad checksum or a short reply.
	 */
	public int YW_SAM_Baud(byte BaudIndex) {
		byte CMD = CMD_SAMBAUD;
		byte[] Data = new byte[1];
		int rt = -1;
		switch (this.PSamIndex) {
		case 1:
			CMD = CMD_SAMBAUD;
			break;
		case 2:
			CMD = CMD_SAM2BAUD;
			break;
		case 3:
			CMD = CMD_SAM3BAUD;
			break;
		default:
			break;
		}
		Data[0] = BaudIndex;
		if (!SendCMD(CMD, 1, Data)) {
			return rt;
		} else {
			return ReceivePackage();
		}
	}

	public byte[] YW_SAM_Reset() {
		byte CMD = CMD_SAMRESET;
		byte[] Data = new byte[1];
		int rt = -1;
		switch (this.PSamIndex) {
		case 1:
			CMD = CMD_SAMRESET;
			break;
		case 2:
			CMD = CMD_SAM2RESET;
			break;
		case 3:
			CMD = CMD_SAM3RESET;
			break;
		default:
			break;
		}
		// Data is only a placeholder here: a count of zero sends the bare command with no data
		// bytes.
		if (!SendCMD(CMD, 0, Data)) {
			return null;
		} else {
			rt = ReceivePackage();
			if (rt < 0) {
				return null;
			} else {
				return GetReceivedData();
			}
		}
	}

	public byte[] YW_SAM_Reset_Ex(byte SAMVoltage) {
		byte CMD = CMD_SAMRESET;
		byte[] Data = new byte[1];
		int rt = -1;
		switch (this.PSamIndex) {
		case 1:
			CMD = CMD_SAMRESET;
			break;
		case 2:
			CMD = CMD_SAM2RESET;
			break;
		case 3:
			CMD = CMD_SAM3RESET;
			break;
		default:
			break;
		}
		Data[0] = SAMVoltage;
		if (!SendCMD(CMD, 1, Data)) {
			return null;
		} else {
			rt = ReceivePackage();
			if (rt < 0) {
				return null;
			} else {
				return GetReceivedData();
			}
		}
	}

	public byte[] YW_SAM_COS(byte[] COS) {
		byte CMD = CMD_SAMCOS;
		int rt = -1;
		switch (this.PSamIndex) {
		case 1:
			CMD = CMD_SAMCOS;
			break;
		case 2:
			CMD = CMD_SAM2COS;
			break;
		case 3:
			CMD = CMD_SAM3COS;
			break;
		default:
			break;
		}
		// The whole APDU goes out as the data, and SendPackage splits it into 63-byte frames when
		// it is long.
		if (!SendCMD(CMD, COS.length, COS)) {
			return null;
		} else {
			rt = ReceivePackage();
			if (rt < 0) {
				return null;
			} else {
				return GetReceivedData();
			}
		}
	}

	public int YW_SAM_PPSBaud(byte BaudIndex) {
		byte CMD = CMD_SAMBAUD_PPS;
		byte[] Data = new byte[1];
		int rt = -1;
		switch (this.PSamIndex) {
		case 1:
			CMD = CMD_SAMBAUD_PPS;
			break;
		case 2:
			CMD = CMD_SAM2BAUD_PPS;
			break;
		case 3:
			CMD = CMD_SAM3BAUD_PPS;
			break;
		default:
			break;
		}
		Data[0] = BaudIndex;
		if (!SendCMD(CMD, 1, Data)) {
			return rt;
		} else {
			return ReceivePackage();
		}
	}

	public int YW_SAM_PPSBaud_Ex(byte BaudIndex, byte Protocol) {
		byte CMD = CMD_SAMBAUD_PPS;
		byte[] Data = new byte[2];
		int rt = -1;
		switch (this.PSamIndex) {
		case 1:
			CMD = CMD_SAMBAUD_PPS;
			break;
		case 2:
			CMD = CMD_SAM2BAUD_PPS;
			break;
		case 3:
			CMD = CMD_SAM3BAUD_PPS;
			break;
		default:
			break;
		}
		// Protocol takes one of the PROTOCAL constants and follows the baud byte.
		Data[0] = BaudIndex;
		Data[1] = Protocol;
		if (!SendCMD(CMD, 2, Data)) {
			return rt;
		} else {
			return ReceivePackage();
		}
	}
}
