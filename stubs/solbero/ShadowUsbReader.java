package solbero;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the card reader, not the device: a Robolectric shadow of UsbDeviceConnection that
 * takes the reports usbhid sends, decodes each package as cardbase.SendCMD builds it, and answers
 * with the replies that the caller queued, framed as cardbase.ReceivePackage reads them.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbReader extends ShadowUsbDeviceConnection {
	/** Each decoded request: the command byte, then its data. */
	public static final List<byte[]> requests = new ArrayList<>();
	private static final ArrayDeque<byte[]> replies = new ArrayDeque<>();
	private static final ArrayDeque<byte[]> reports = new ArrayDeque<>();
	private static final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	/** Plugs the reader in, with permission granted, and empties every queue. */
	public static void plugIn() {
		requests.clear();
		replies.clear();
		reports.clear();
		pending.reset();
		UsbInterface hid = new UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0);
		hid.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
		UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 50);
		configuration.setInterfaces(new UsbInterface[] {hid});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0471, 0x114A, 0, 0, 0,
				"reader", "reader", "1.0", new UsbConfiguration[] {configuration}, "1",
				false, false, false, false, false).build(new IUsbSerialReader.Default());
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(device, true);
	}

	/** Queues the reader's next reply: its status, then its data. */
	public static void reply(int status, byte... data) {
		byte[] reply = new byte[data.length + 1];
		reply[0] = (byte) status;
		System.arraycopy(data, 0, reply, 1, data.length);
		replies.add(reply);
	}

	/** Makes the reader answer the next request with nothing, as when it times out. */
	public static void silence() {
		replies.add(new byte[0]);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
			byte[] report = reports.poll();
			if (report == null) {
				return -1;
			}
			System.arraycopy(report, 0, buffer, 0, report.length);
			return report.length;
		}
		int count = buffer[0] & 0xFF;
		pending.write(buffer, 1, count);
		if (count == 63) {
			return length;
		}
		byte[] request = pending.toByteArray();
		pending.reset();
		byte check = 0;
		for (byte b : request) {
			check ^= b;
		}
		int declared = ((request[0] & 0xFF) << 8) | (request[1] & 0xFF);
		byte[] reply = {1};
		if (declared == request.length && check == 0) {
			requests.add(Arrays.copyOfRange(request, 4, request.length - 1));
			reply = replies.isEmpty() ? new byte[1] : replies.poll();
		}
		if (reply.length > 0) {
			answer(request, reply);
		}
		return length;
	}

	private static void answer(byte[] request, byte[] reply) {
		int total = reply.length + 6;
		byte[] pack = new byte[total];
		pack[0] = (byte) (total >> 8);
		pack[1] = (byte) total;
		pack[2] = request[2];
		pack[3] = request[3];
		pack[4] = request[4];
		System.arraycopy(reply, 0, pack, 5, reply.length);
		for (int i = 0; i < total - 1; i++) {
			pack[total - 1] ^= pack[i];
		}
		for (int sent = 0; ; sent += 63) {
			int count = Math.min(63, total - sent);
			byte[] report = new byte[64];
			report[0] = (byte) count;
			System.arraycopy(pack, sent, report, 1, count);
			reports.add(report);
			if (count < 63) {
				break;
			}
		}
	}
}
