/*
 * Exercises the YW627 display commands, each sent under one common command byte followed by a
 * sub-command. Each reply begins with an echo of that sub-command, which the getters drop.
 * Addresses go low byte first, form heights go as rows of 8 pixels, text is padded or cut to fixed
 * sizes, and images larger than 128 by 64 are refused before anything is sent.
 */
package solbero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Yw627Test extends ReaderTestBase {
	/**
	 * First byte of every YW627 request; the sub-command follows it.
	 */
	private static final int COMMON = 0xC3;
	private static final byte[] IMAGE = fill(1024, 0x3C);

	@Test
	public void writesAndReadsFlash() {
		yw627 lcd = reader.YW627;
		assertEquals(7, lcd.YW627_WriteFlash(0x12345678, 3, b(7, 8, 9, 10)));
		// Address 0x12345678 goes low byte first, and only 3 of the 4 given bytes are sent.
		sent(COMMON, 0x00, 0x78, 0x56, 0x34, 0x12, 7, 8, 9);
		reply(0, 0x01, 5, 6, 7);
		assertArrayEquals(b(5, 6, 7), lcd.YW627_ReadFlash(0x100, 300));
		// Address 0x100 goes as 00 01 00 00 and length 300 as 2C 01, both low byte first.
		sent(COMMON, 0x01, 0x00, 0x01, 0x00, 0x00, 0x2C, 0x01);
	}

	@Test
	public void setsAndReadsTheClock() {
		yw627 lcd = reader.YW627;
		byte[] clock = b(0x26, 0x12, 0x17, 0x04, 0x18, 0x30, 0x00, 0x00);
		assertEquals(7, lcd.YW627_Config_Clock_Set(b(clock, 0x55)));
		// Nine bytes are given but only the first eight clock bytes are sent.
		sent(COMMON, 0x10, clock);
		reply(0, 0x10, clock);
		assertArrayEquals(clock, lcd.YW627_Config_Clock_Get());
		sent(COMMON, 0x10);
	}

	@Test
	public void setsAndReadsDisplaySettings() {
		yw627 lcd = reader.YW627;
		byte[] text = "Hello".getBytes();
		// "Hello" plus 59 spaces makes the 64-byte field the text requests carry.
		byte[] padded = b(text, fill(59, ' '));
		assertEquals(7, lcd.YW627_Config_TimeDisplay_Set(1, (byte) 1, (byte) 2, (byte) 3));
		// The leading int argument is not sent; only the three byte arguments are.
		sent(COMMON, 0x20, 1, 2, 3);
		assertEquals(7, lcd.YW627_Config_DateDisplay_Set(1, (byte) 1, (byte) 3, (byte) 0));
		sent(COMMON, 0x21, 1, 3, 0);
		assertEquals(7, lcd.YW627_Config_Font_Set((byte) 2));
		sent(COMMON, 0x22, 2);
		assertEquals(7, lcd.YW627_Config_FormPowerOn_Set((byte) 1, (byte) 5, (byte) 128, (byte) 64, (byte) 0, (byte) 2));
		// Height 64 goes as 64/8 = 8.
		sent(COMMON, 0x23, 1, 5, 128, 8, 0, 2);
		assertEquals(7, lcd.YW627_Config_FormRun_Set((byte) 1, (byte) 5, (byte) 64, (byte) 33, (byte) 1, (byte) 0));
		// Height 33 goes as 33/8 = 4, rounded down.
		sent(COMMON, 0x24, 1, 5, 64, 4, 1, 0);
		assertEquals(7, lcd.YW627_Config_TextPowerOn_Set((byte) 5, text));
		// The 5-byte text is padded with spaces to 64, and the byte argument is not sent.
		sent(COMMON, 0x25, padded);
		assertEquals(7, lcd.YW627_Config_TextRun_Set((byte) 100, b(padded, "x".getBytes())));
		// The 65-byte text is cut to 64.
		sent(COMMON, 0x26, padded);
		int[] settings = {0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26};
		for (int setting : settings) {
			// All seven replies are queued first, because each getter below takes the next one in
			// order.
			reply(0, setting, 1, 2);
		}
		byte[][] got = {lcd.YW627_Config_TimeDisplay_Get(), lcd.YW627_Config_DateDisplay_Get(),
				lcd.YW627_Config_Font_Get(), lcd.YW627_Config_FormPowerOn_Get(), lcd.YW627_Config_FormRun_Get(),
				lcd.YW627_Config_TextPowerOn_Get(), lcd.YW627_Config_TextRun_Get()};
		for (int i = 0; i < settings.length; i++) {
			assertArrayEquals(b(1, 2), got[i]);
			sent(COMMON, settings[i]);
		}
	}

	@Test
	public void sendsImages() {
		yw627 lcd = reader.YW627;
		assertEquals(7, lcd.YW627_Config_ImagePowerOn_Set((byte) 128, (byte) 64, IMAGE));
		// 128 by 64 at one bit per pixel is 1024 bytes, sent whole.
		sent(COMMON, 0x27, IMAGE);
		assertEquals(7, lcd.YW627_Config_ImageRun_Set((byte) 64, (byte) 32, IMAGE));
		// 64 by 32 needs 64*32/8 = 256 bytes, so only the first 256 of the 1024 are sent.
		sent(COMMON, 0x28, fill(256, 0x3C));
		assertEquals(7, lcd.YW627_ShowImage((byte) 1, (byte) 0, (byte) 0, (byte) 128, (byte) 64, IMAGE));
		// ShowImage sends height 64 as 8 before the image data.
		sent(COMMON, 0x2B, 1, 0, 0, 128, 8, IMAGE);
		assertEquals(7, lcd.YW627_ShowImageFromFlash(1, (byte) 1, (byte) 2, (byte) 3, (byte) 128, (byte) 64, 0x1000));
		// From flash, the height goes unchanged as 64, address 0x1000 goes low byte first as 00 10
		// 00 00, and the leading int is not sent.
		sent(COMMON, 0x2A, 1, 2, 3, 128, 64, 0x00, 0x10, 0x00, 0x00);
	}

	@Test
	public void refusesImagesOver128By64() {
		yw627 lcd = reader.YW627;
		byte[] big = new byte[4096];
		// A width of 200 or a height of 65 returns -2 from all three image calls, and no request
		// is recorded.
		assertEquals(-2, lcd.YW627_Config_ImagePowerOn_Set((byte) 200, (byte) 64, big));
		assertEquals(-2, lcd.YW627_Config_ImageRun_Set((byte) 200, (byte) 64, big));
		assertEquals(-2, lcd.YW627_ShowImage((byte) 0, (byte) 0, (byte) 0, (byte) 200, (byte) 64, big));
		assertEquals(-2, lcd.YW627_Config_ImagePowerOn_Set((byte) 128, (byte) 65, big));
		assertEquals(-2, lcd.YW627_Config_ImageRun_Set((byte) 128, (byte) 65, big));
		assertEquals(-2, lcd.YW627_ShowImage((byte) 0, (byte) 0, (byte) 0, (byte) 128, (byte) 65, big));
		assertTrue(ShadowUsbReader.requests.isEmpty());
	}

	@Test
	public void showsTextAndDrivesTheScreen() {
		yw627 lcd = reader.YW627;
		byte[] text = "0123456789abcdefXYZ".getBytes();
		assertEquals(7, lcd.YW627_ShowText((byte) 1, (byte) 2, (byte) 3, (byte) 4, text));
		// Length 4 sends "0123", the first four characters.
		sent(COMMON, 0x29, 1, 2, 3, "0123".getBytes());
		assertEquals(7, lcd.YW627_ShowText((byte) 1, (byte) 2, (byte) 3, (byte) 19, text));
		// Length 19 is capped at 16 characters.
		sent(COMMON, 0x29, 1, 2, 3, "0123456789abcdef".getBytes());
		assertEquals(7, lcd.YW627_ShowEnText((byte) 0, (byte) 1, (byte) 0, (byte) 19, text));
		// ShowEnText caps its text at 16 characters the same way.
		sent(COMMON, 0x2C, 0, 1, 0, "0123456789abcdef".getBytes());
		assertEquals(7, lcd.YW627_ControlLCDBackLight((byte) 1, (byte) 10));
		sent(COMMON, 0x2D, 1, 10);
		assertEquals(7, lcd.YW627_ClearLCDByLine((byte) 3));
		sent(COMMON, 0x2E, 3);
	}
}
