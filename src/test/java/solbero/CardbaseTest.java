/*
 * Checks the package path under reader commands: each test queues replies first, then calls
 * methods whose requests the shadow reader decodes and whose replies arrive split into 63-byte
 * reports.
 */
package solbero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CardbaseTest extends ReaderTestBase {
	@Test
	public void sendsAPackageThatFillsWholeReports() {
		// Four header bytes, the command byte, these 120 bytes and the check byte make 126,
		// exactly two full reports.
		byte[] apdu = fill(120, 0x61);
		reply(0, 0x90, 0x00);
		assertArrayEquals(b(0x90, 0x00), reader.ISO14443A.YW_TypeA_COS(apdu));
		sent(0x32, apdu);
	}

	@Test
	public void gathersALongReplyFromSeveralReports() {
		// Status, 119 bytes and 6 framing bytes make 126, so the reply arrives as two full reports
		// plus an empty closing one.
		byte[] blocks = fill(119, 0x77);
		reply(0, blocks);
		assertArrayEquals(blocks, reader.ISO14443A.YW_ReadM1MultiBlock(0, 8));
	}

	@Test
	public void failsOnANonZeroStatus() {
		reply(1);
		assertEquals(-1, reader.ReaderHardware.YW_Buzzer(1, 1, 1));
		reply(2, fill(16, 0));
		assertNull(reader.ISO14443A.YW_ReadaBlock(4));
	}

	@Test
	public void failsWhenTheReaderAnswersNothing() {
		reply(0, 0x01, 0x02);
		assertEquals(258, reader.ReaderHardware.YW_GetReaderVersion());
		// An empty queued reply leaves no report to read, and the call returns -2.
		ShadowUsbReader.silence();
		assertEquals(-2, reader.ReaderHardware.YW_Buzzer(1, 1, 1));
	}
}
