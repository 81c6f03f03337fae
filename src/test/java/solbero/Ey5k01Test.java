/*
 * Drives the EY5K01 commands: every request goes out under one common command byte followed by a
 * sub-command, and each reply begins with an echo of that sub-command, which the methods drop
 * before returning the rest. After each successful call checked here ExeCmdStatus reads 0x9000,
 * and after a failed one it holds the card's last two status bytes. With no reply queued the
 * shadow answers with a bare zero status, which is why write-style calls succeed without a reply.
 */
package solbero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Ey5k01Test extends ReaderTestBase {
	/**
	 * First byte of every EY5K01 request; the sub-command follows it.
	 */
	private static final int COMMON = 0xC4;
	private static final byte[] KEY = fill(16, 0x11);
	private static final byte[] NEWKEY = fill(16, 0x22);
	/**
	 * Seven date bytes sent after the amount by Debit and Consume.
	 */
	private static final byte[] DATE = b(0x20, 0x26, 0x12, 0x17, 0x18, 0x30, 0x00);

	@Test
	public void resetsAndSetsUpTheSam() {
		ey5k01 cpu = reader.EY5K01;
		reply(0, 0x01, 0x3B, 0x6D);
		// The leading 0x01 is the echoed sub-command and is not returned.
		assertArrayEquals(b(0x3B, 0x6D), cpu.EY5K01_SamReset((byte) 1));
		assertEquals(0x9000, cpu.ExeCmdStatus);
		sent(COMMON, 0x01, 1);
		byte[] terminal = b(1, 2, 3, 4, 5, 6);
		assertEquals(1, cpu.EY5K01_SamInitial((byte) 1, (byte) 2, terminal, KEY, (byte) 0));
		sent(COMMON, 0x02, 1, 2, terminal, KEY, 0);
		reply(0, 0x03, 9, 8);
		assertArrayEquals(b(9, 8), cpu.EY5K01_SamGetInfo((byte) 1));
		sent(COMMON, 0x03, 1);
	}

	@Test
	public void requestsTheCardAndChangesItsKey() {
		ey5k01 cpu = reader.EY5K01;
		reply(0, 0x10, 0xAB, 0xCD);
		assertArrayEquals(b(0xAB, 0xCD), cpu.EY5K01_Request());
		sent(COMMON, 0x10);
		reply(0, 0x12, 0x90, 0x00);
		assertArrayEquals(b(0x90, 0x00), cpu.EY5K01_ChangeKey(KEY, (byte) 1, NEWKEY, (byte) 2));
		assertEquals(0x9000, cpu.ExeCmdStatus);
		sent(COMMON, 0x12, KEY, NEWKEY, 1, 2);
	}

	@Test
	public void readsAndWritesFiles() {
		ey5k01 cpu = reader.EY5K01;
		byte[] data = fill(100, 0x44);
		reply(0, 0x13, 1, 2);
		assertArrayEquals(b(1, 2), cpu.EY5K01_ReadPublicFile());
		sent(COMMON, 0x13);
		assertEquals(1, cpu.EY5K01_WritePublicFile((byte) 1, data));
		// Of the 100 bytes given, only the first 50 appear in the public-file request.
		sent(COMMON, 0x14, 1, fill(50, 0x44));
		reply(0, 0x15, 3, 4);
		assertArrayEquals(b(3, 4), cpu.EY5K01_ReadHolderFile((byte) 1));
		sent(COMMON, 0x15, 1);
		// Unlike the public file, all 100 holder-file bytes are sent.
		assertEquals(1, cpu.EY5K01_WriteHolderFile((byte) 1, data));
		sent(COMMON, 0x16, 1, data);
		reply(0, 0x17, 5, 6);
		assertArrayEquals(b(5, 6), cpu.EY5K01_ReadUserFile((byte) 1, 0x1234, 2));
		// Offset 0x1234 and length 2 each go as two bytes, high byte first.
		sent(COMMON, 0x17, 1, 0x12, 0x34, 0x00, 0x02);
		byte[] big = fill(1024, 0x55);
		assertEquals(1, cpu.EY5K01_WriteUserFile((byte) 1, 0x0010, 1024, big));
		// Only the offset is sent before the data, with no length field; 1024 bytes are accepted,
		// while 1025 are refused before any request.
		sent(COMMON, 0x18, 1, 0x00, 0x10, big);
	}

	@Test
	public void keepsTheWallet() {
		ey5k01 cpu = reader.EY5K01;
		reply(0, 0x19, 0x00, 0x80, 0x01, 0xF4);
		// Returns 1 rather than the data; the four bytes 00 80 01 F4 are read high byte first into
		// ValueBalance.
		assertEquals(1, cpu.EY5K01_Balance());
		assertEquals(0x008001F4, cpu.ValueBalance);
		assertEquals(0x9000, cpu.ExeCmdStatus);
		sent(COMMON, 0x19);
		reply(0, 0x1A, 1, 2);
		assertArrayEquals(b(1, 2), cpu.EY5K01_Debit((byte) 1, 0x01020304, DATE));
		assertEquals(0x9000, cpu.ExeCmdStatus);
		// The amount 0x01020304 goes high byte first, as 1, 2, 3, 4, then the date.
		sent(COMMON, 0x1A, 1, 1, 2, 3, 4, DATE);
		reply(0, 0x1B, 3, 4);
		assertArrayEquals(b(3, 4), cpu.EY5K01_Consume((byte) 2, 100, DATE));
		assertEquals(0x9000, cpu.ExeCmdStatus);
		// 100 becomes the four bytes 0, 0, 0, 100.
		sent(COMMON, 0x1B, 2, 0, 0, 0, 100, DATE);
		reply(0, 0x1C, 5, 6);
		assertArrayEquals(b(5, 6), cpu.EY5K01_Record());
		assertEquals(0x9000, cpu.ExeCmdStatus);
		sent(COMMON, 0x1C);
	}

	@Test
	public void reportsTheCardsStatusOnFailure() {
		ey5k01 cpu = reader.EY5K01;
		// Status 1 fails the call, and the two bytes after the echo, 6A 82, become ExeCmdStatus
		// 0x6A82.
		reply(1, 0x14, 0x6A, 0x82);
		assertEquals(-1, cpu.EY5K01_WritePublicFile((byte) 1, new byte[50]));
		assertEquals(0x6A82, cpu.ExeCmdStatus);
		reply(1, 0x19, 0x94, 0x01);
		assertEquals(-1, cpu.EY5K01_Balance());
		assertEquals(0x9401, cpu.ExeCmdStatus);
		// A failed reply without status bytes still returns -1.
		reply(1, 0x19);
		assertEquals(-1, cpu.EY5K01_Balance());
		// Cleared so that the isEmpty check sees only what the oversized write sent.
		ShadowUsbReader.requests.clear();
		assertEquals(-2, cpu.EY5K01_WriteUserFile((byte) 1, 0, 1025, new byte[1025]));
		assertTrue(ShadowUsbReader.requests.isEmpty());
	}
}
