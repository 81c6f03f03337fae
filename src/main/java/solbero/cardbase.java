/*
 * Frames commands for a USB HID card reader and unpacks its replies, as the base for the
 * card-specific classes. SendCMD wraps a command in a length, a reader id and an XOR check byte,
 * and SendPackage cuts the result into 64-byte reports of up to 63 data bytes. ReceivePackage
 * gathers reply reports into the device's shared buffer until one carries fewer than 63 bytes,
 * then checks it. GetReceivedData copies the payload from that same buffer, so it must follow
 * ReceivePackage.
 */
package solbero;

import java.util.Arrays;

public class cardbase {

	private usbhid basehiddevice;
	private int ReaderID = 0x01;

	protected cardbase(usbhid hiddevice) {
		this.basehiddevice = hiddevice;
	}

	private boolean Send(byte[] buffer) {
		return basehiddevice.sendData(buffer);
	}

	private int receive() {
		return basehiddevice.receiveData();
	}

	private boolean SendFrame(int DataCount, byte[] Data) {
		if (DataCount > 63) {
			return false;
		}
		byte[] Dataready = new byte[64];
		Arrays.fill(Dataready, (byte) 0);
		Dataready[0] = (byte) DataCount;
		System.arraycopy(Data, 0, Dataready, 1, DataCount);

		return Send(Dataready);
	}

	private boolean SendPackage(int DataCount, byte[] Data) {
		// Example: 70 bytes give frames of 63 and 7, while exactly 126 give 63, 63 and an empty
		// frame, so a multiple of 63 always ends with a short frame.
		int PackBytes, PackNums = (DataCount / 63 + 1);
		boolean SendAllOK = false;
		for (int i = 0; i < PackNums; i++) {
			if (i < (PackNums - 1)) {
				PackBytes = 63;
			} else {
				PackBytes = DataCount - i * 63;
			}
			SendAllOK = SendFrame(PackBytes,
					Arrays.copyOfRange(Data, i * 63, i * 63 + PackBytes));
			if (SendAllOK != true) {
				return false;
			}
		}
		return true;
	}

	protected boolean SendCMD(byte CMD, int DataCount, byte[] Data) {
		// Layout: a two-byte big-endian total length, a two-byte reader id, the command, the data,
		// then the XOR of all earlier bytes; one data byte makes a 7-byte frame starting 0x00
		// 0x07.
		int NewDataLen = DataCount + 6;
		byte[] NewData = new byte[NewDataLen];
		NewData[0] = (byte) ((NewDataLen >> 8) & 0xFF);
		NewData[1] = (byte) (NewDataLen & 0xFF);
		NewData[2] = (byte) ((ReaderID >> 8) & 0xFF);
		NewData[3] = (byte) (ReaderID & 0xFF);
		NewData[4] = CMD;
		System.arraycopy(Data, 0, NewData, 5, DataCount);
		byte chk = NewData[0];
		for (int i = 1; i < (NewDataLen - 1); i++) {
			chk ^= NewData[i];
		}
		NewData[NewDataLen - 1] = chk;
		return SendPackage(NewDataLen, NewData);
	}

	private int ReceiveFrame(int FrameIndex) {
		int rt = receive();
		if (rt > 0) {
			System.arraycopy(basehiddevice.bufferIn, 1,
					basehiddevice.bufferData, FrameIndex * 63, rt);
			basehiddevice.bufferDataLen += rt;
		}
		return rt;
	}

	protected int ReceivePackage() {
		int FrameIndex = 0;
		basehiddevice.bufferDataLen = 0;
		int rt;
		do {
			rt = ReceiveFrame(FrameIndex++);
		} while (rt == 63);
		// An intact reply reaches its status byte and XORs to zero, including its check byte.
		byte chk = basehiddevice.bufferData[0];
		for (int i = 1; i < basehiddevice.bufferDataLen; i++) {
			chk ^= basehiddevice.bufferData[i];
		}
		if (chk != 0 || basehiddevice.bufferDataLen < 6) {
			return -2;
		}
		if (basehiddevice.bufferData[5] == 0) {
			return basehiddevice.bufferDataLen;
		} else {
			return -1;
		}
	}

	protected byte[] GetReceivedData() {
		if (basehiddevice.bufferDataLen < 9) {
			return null;
		} else {
			// Drops the six header bytes up to and including the status byte, plus the trailing
			// check byte, so a 10-byte reply yields bytes 6 to 8.
			return Arrays.copyOfRange(basehiddevice.bufferData, 6,
					6 + basehiddevice.bufferDataLen - 7);
		}
	}
}
