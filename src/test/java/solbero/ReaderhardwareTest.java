/*
 * Checks the reader-wide commands: identity, buzzer and LEDs, antenna and card search mode. The
 * library version comes back without any request, while each other call sends one command and
 * reads one queued reply.
 */
package solbero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReaderhardwareTest extends ReaderTestBase {
	@Test
	public void readsTheReaderIdentity() {
		readerhardware hw = reader.ReaderHardware;
		assertEquals(1, hw.YW_GetLibVersion());
		reply(0, 0x01, 0x02);
		// 0x01, 0x02 gives 1*256+2 = 258, high byte first.
		assertEquals(258, hw.YW_GetReaderVersion());
		sent(0x04);
		reply(0, 0x01, 0x80);
		// 0x01, 0x80 gives 384, so the low byte is taken unsigned.
		assertEquals(384, hw.YW_GetReaderVersion());
		sent(0x04);
		reply(0, 0x12, 0x34, 0x56, 0x78);
		assertArrayEquals(b(0x12, 0x34, 0x56, 0x78), hw.YW_GetReaderSerial());
		sent(0x05);
		reply(0, 0x00, 0x09);
		assertArrayEquals(b(0x00, 0x09), hw.YW_GetReaderNo());
		sent(0x08);
	}

	@Test
	public void drivesTheBuzzerAndLeds() {
		readerhardware hw = reader.ReaderHardware;
		assertEquals(7, hw.YW_Buzzer(10, 5, 300));
		// 300 goes out as its low byte, 300 & 0xFF = 44.
		sent(0x06, 10, 5, 44);
		assertEquals(7, hw.YW_Led(0x81, 1, 2, 3, 1));
		sent(0x07, 0x81, 1, 2, 3, 1);
	}

	@Test
	public void setsTheAntennaAndSearchMode() {
		readerhardware hw = reader.ReaderHardware;
		assertEquals(7, hw.YW_AntennaStatus(true));
		sent(0x21, 1);
		hw.YW_AntennaStatus(false);
		sent(0x21, 0);
		// SEARCHCARDMODE_15693 is sent as 0x31, SEARCHCARDMODE_14443A as 0x41, and the Ex form
		// appends its extra byte.
		assertEquals(7, hw.YW_SearchCardMode(hw.SEARCHCARDMODE_15693));
		sent(0x20, 0x31);
		assertEquals(7, hw.YW_SearchCardModeEx(hw.SEARCHCARDMODE_14443A, (byte) 2));
		sent(0x20, 0x41, 2);
	}
}
