/*
 * Exercises the Type A commands: request, select, keys, blocks, purse, ISO 14443-4 and UltraLight.
 * Write-style calls return 7 when the shadow answers with a bare zero status, and YW_Purse_Read
 * returns 11 for four data bytes, so the result grows with the reply. Some replies also set fields
 * on the object (CardMemery, ValueBalance, ATQA, SAK) besides what they return.
 */
package solbero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Iso14443ATest extends ReaderTestBase {
	private static final byte[] ID = b(0xDE, 0xAD, 0xBE, 0xEF);
	private static final byte[] KEY = fill(6, 0xFF);
	private static final byte[] BLOCK = fill(16, 0x5A);

	@Test
	public void findsAndSelectsATypeACard() {
		iso14443A card = reader.ISO14443A;
		reply(0, 0x00, 0x04);
		// REQUESTMODE_ALL goes out as 0x52, and the two reply bytes combine into the card type.
		assertEquals(4, card.YW_RequestCard(card.REQUESTMODE_ALL));
		sent(0x22, 0x52);
		reply(0, 0x00, 0x84);
		// 0x84 staying positive shows the low reply byte is taken unsigned.
		assertEquals(0x84, card.YW_RequestCard(card.REQUESTMODE_ALL));
		sent(0x22, 0x52);
		reply(0, ID);
		assertArrayEquals(ID, card.YW_AntiCollide());
		sent(0x23);
		assertEquals(7, card.YW_CardSelect(ID));
		sent(0x25, ID);
		reply(0, 0x08, ID);
		// The first reply byte, 0x08, goes to CardMemery and the other four are returned as the
		// ID.
		assertArrayEquals(ID, card.YW_AntiCollideAndSelect(card.MULTIMODE_ONE));
		assertEquals(8, card.CardMemery);
		sent(0x24, 0x00);
		assertEquals(7, card.YW_CardHalt());
		sent(0x26);
	}

	@Test
	public void loadsAndChecksMifareKeys() {
		iso14443A card = reader.ISO14443A;
		assertEquals(7, card.YW_DownLoadKey(2, KEY));
		sent(0x37, 2, KEY);
		// Key_A is sent as 0x60 and Key_B as 0x61.
		assertEquals(7, card.YW_KeyDown_Authorization(card.Key_A, 4, (byte) 2));
		sent(0x27, 0x60, 4, 2);
		assertEquals(7, card.YW_KeyAuthorization(card.Key_B, 4, KEY));
		sent(0x28, 0x61, 4, KEY);
	}

	@Test
	public void readsAndWritesMifareBlocks() {
		iso14443A card = reader.ISO14443A;
		reply(0, BLOCK);
		assertArrayEquals(BLOCK, card.YW_ReadaBlock(4));
		sent(0x29, 4);
		assertEquals(7, card.YW_WriteaBlock(4, BLOCK));
		sent(0x2A, 4, BLOCK);
		reply(0, BLOCK, BLOCK);
		assertArrayEquals(b(BLOCK, BLOCK), card.YW_ReadM1MultiBlock(4, 2));
		sent(0x35, 4, 2);
		assertEquals(7, card.YW_WriteM1MultiBlock(4, 2, b(BLOCK, BLOCK)));
		sent(0x36, 4, 2, BLOCK, BLOCK);
		assertEquals(7, card.YW_WriteaBlock0(0, BLOCK));
		sent(0x3F, 0, BLOCK);
	}

	@Test
	public void keepsAMifarePurse() {
		iso14443A card = reader.ISO14443A;
		assertEquals(7, card.YW_Purse_Initial(5, 1542));
		// 1542 is 0x0606 and goes low byte first as 06 06 00 00.
		sent(0x2B, 5, 0x06, 0x06, 0, 0);
		reply(0, 0xFF, 0x81, 0x00, 0x80);
		assertEquals(11, card.YW_Purse_Read(5));
		// FF 81 00 80 read low byte first gives 0x800081FF.
		assertEquals(0x800081FF, card.ValueBalance);
		sent(0x2C, 5);
		assertEquals(7, card.YW_Purse_Decrease(5, 0x01020304));
		// 0x01020304 goes low byte first as 4, 3, 2, 1.
		sent(0x2D, 5, 4, 3, 2, 1);
		assertEquals(7, card.YW_Purse_Charge(5, 1));
		sent(0x2E, 5, 1, 0, 0, 0);
		assertEquals(7, card.YW_Transfer(5));
		// Transfer uses 0x30 while Restore uses 0x2F, the lower command.
		sent(0x30, 5);
		assertEquals(7, card.YW_Restore(5));
		sent(0x2F, 5);
	}

	@Test
	public void talksToAnIso14443_4Card() {
		iso14443A card = reader.ISO14443A;
		reply(0, 0x44, 0x03, 0x20, 1, 2, 3, 4, 5, 6, 7);
		assertArrayEquals(b(1, 2, 3, 4, 5, 6, 7), card.YW_RequestAntiandSelect(card.REQUESTMODE_ACTIVE, card.MULTIMODE_ERR));
		// Reply bytes 0x44, 0x03 form ATQA low byte first as 0x0344, the next byte is SAK, and the
		// remaining seven are returned.
		assertEquals(0x0344, card.ATQA);
		assertEquals(0x20, card.SAK);
		// REQUESTMODE_ACTIVE goes out as 0x26 and MULTIMODE_ERR as 0x01.
		sent(0x38, 0x26, 0x01);
		reply(0, 0x05, 0x78, 0x80);
		assertArrayEquals(b(0x05, 0x78, 0x80), card.YW_TypeA_Reset(card.REQUESTMODE_ALL, card.MULTIMODE_ONE));
		sent(0x31, 0x52, 0x00);
		reply(0, 0x90, 0x00);
		assertArrayEquals(b(0x90, 0x00), card.YW_TypeA_COS(b(0x00, 0x84, 0x00, 0x00, 0x08)));
		sent(0x32, 0x00, 0x84, 0x00, 0x00, 0x08);
	}

	@Test
	public void readsAndWritesAnUltraLight() {
		iso14443A card = reader.ISO14443A;
		reply(0, BLOCK);
		assertArrayEquals(BLOCK, card.YW_UltraLightRead(4));
		// UltraLight reads use 0x29, the same command as YW_ReadaBlock.
		sent(0x29, 4);
		assertEquals(7, card.YW_UltraLightWrite(4, b(1, 2, 3, 4)));
		sent(0x34, 4, 1, 2, 3, 4);
	}
}
