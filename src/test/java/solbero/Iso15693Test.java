/*
 * Exercises the ISO 15693 commands, where later block and setting requests reuse a UID held on the
 * object. Inventory stores the UID and a flag, and Select replaces the UID. After Select with
 * MODE_UID the addressed requests carry mode byte 0x02 before the UID, while after Inventory alone
 * they carry 0x00.
 */
package solbero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class Iso15693Test extends ReaderTestBase {
	private static final byte[] UID = b(0xE0, 0x04, 1, 2, 3, 4, 5, 6);

	@Test
	public void findsCardsAndSetsTheirState() {
		iso15693 card = reader.ISO15693;
		reply(0, 0x01, UID);
		byte[] uid = card.YW_ISO15693_Inventory();
		assertArrayEquals(UID, uid);
		// The first reply byte goes to Flag, and the returned array is the very object held in
		// card.UID.
		assertSame(card.UID, uid);
		assertEquals(1, card.Flag);
		sent(0x70);
		reply(0, 2, UID, UID);
		assertArrayEquals(b(2, UID, UID), card.YW_ISO15693_Multi_Inventory((byte) 1, (byte) 0x33));
		sent(0x7D, 1, 0x33);
		byte[] other = fill(8, 0x11);
		// Select sends MODE_UID as 0x02 with the new id, which the next two calls reuse.
		assertEquals(7, card.YW_ISO15693_Select(card.MODE_UID, other));
		sent(0x72, 0x02, other);
		assertEquals(7, card.YW_ISO15693_Stay_Quiet());
		// Stay_Quiet sends the UID without a mode byte.
		sent(0x71, other);
		assertEquals(7, card.YW_ISO15693_Reset_To_Ready());
		sent(0x73, 0x02, other);
	}

	@Test
	public void readsWritesAndLocksBlocks() {
		iso15693 card = reader.ISO15693;
		// Selecting first makes every following request in this test carry 0x02 and UID.
		card.YW_ISO15693_Select(card.MODE_UID, UID);
		sent(0x72, 0x02, UID);
		reply(0, 1, 2, 3, 4, 5, 6, 7, 8);
		assertArrayEquals(b(1, 2, 3, 4, 5, 6, 7, 8), card.YW_ISO15693_Read((byte) 0, (byte) 2));
		sent(0x74, 0x02, UID, 0, 2);
		assertEquals(7, card.YW_ISO15693_Write((byte) 1, b(9, 8, 7, 6)));
		sent(0x75, 0x02, UID, 1, 9, 8, 7, 6);
		assertEquals(7, card.YW_ISO15693_Lock_Block((byte) 1));
		sent(0x76, 0x02, UID, 1);
		reply(0, 0, 1);
		assertArrayEquals(b(0, 1), card.YW_ISO15693_Get_Block_Security((byte) 0, (byte) 2));
		sent(0x7C, 0x02, UID, 0, 2);
	}

	@Test
	public void setsAfiAndDsfidAndReadsSystemInformation() {
		iso15693 card = reader.ISO15693;
		// Inventory without Select leads the requests below to carry mode byte 0x00.
		reply(0, 0x01, UID);
		card.YW_ISO15693_Inventory();
		sent(0x70);
		assertEquals(7, card.YW_ISO15693_Write_AFI((byte) 7));
		sent(0x77, 0x00, UID, 7);
		assertEquals(7, card.YW_ISO15693_Lock_AFI());
		sent(0x78, 0x00, UID);
		assertEquals(7, card.YW_ISO15693_Write_DSFID((byte) 9));
		sent(0x79, 0x00, UID, 9);
		assertEquals(7, card.YW_ISO15693_Lock_DSFID());
		sent(0x7A, 0x00, UID);
		reply(0, 0x0F, UID, 9, 7, 0x1B, 0x03);
		assertArrayEquals(b(0x0F, UID, 9, 7, 0x1B, 0x03), card.YW_ISO15693_Get_System_Information());
		sent(0x7B, 0x00, UID);
	}
}
