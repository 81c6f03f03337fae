/*
 * Checks the PSAM commands for each slot: the six calls map to base, base+1, base+2 and base+3
 * commands, where slot one's base is 0x10. The chosen slot comes from PSamIndex, and an index
 * without its own base falls back to slot one's.
 */
package solbero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PSamTest extends ReaderTestBase {
	private static final byte[] ATR = b(0x3B, 0x6D, 0x00, 0x00);
	private static final byte[] APDU = b(0x00, 0x84, 0x00, 0x00, 0x04);

	@Test
	public void drivesSlotOne() {
		PSam sam = reader.PSAM;
		// SAMBAUD_115200 is sent as 5 and SAMBAUD_38400 as 2.
		assertEquals(7, sam.YW_SAM_Baud(sam.SAMBAUD_115200));
		sent(0x10, 5);
		reply(0, ATR);
		assertArrayEquals(ATR, sam.YW_SAM_Reset());
		sent(0x11);
		reply(0, ATR);
		// Reset_Ex adds its argument after the command, while plain Reset sends the command alone.
		assertArrayEquals(ATR, sam.YW_SAM_Reset_Ex((byte) 1));
		sent(0x11, 1);
		reply(0, 1, 2, 3, 4, 0x90, 0x00);
		assertArrayEquals(b(1, 2, 3, 4, 0x90, 0x00), sam.YW_SAM_COS(APDU));
		sent(0x12, APDU);
		assertEquals(7, sam.YW_SAM_PPSBaud(sam.SAMBAUD_38400));
		sent(0x13, 2);
		assertEquals(7, sam.YW_SAM_PPSBaud_Ex(sam.SAMBAUD_38400, sam.PROTOCAL_T1));
		sent(0x13, 2, 1);
	}

	@Test
	public void picksEachSlotsCommandsAndFallsBackToSlotOne() {
		PSam sam = reader.PSAM;
		// Each pair holds a slot index and its base command; 7 has no base of its own and gets
		// 0x10.
		int[][] slots = {{2, 0x14}, {3, 0x18}, {7, 0x10}};
		for (int[] slot : slots) {
			sam.PSamIndex = slot[0];
			sam.YW_SAM_Baud((byte) 0);
			sam.YW_SAM_Reset();
			sam.YW_SAM_Reset_Ex((byte) 1);
			sam.YW_SAM_COS(APDU);
			sam.YW_SAM_PPSBaud((byte) 0);
			sam.YW_SAM_PPSBaud_Ex((byte) 0, (byte) 0);
			// The checks follow the call order: baud, reset, reset with argument, COS, PPS, then
			// PPS with protocol.
			sent(slot[1], 0);
			sent(slot[1] + 1);
			sent(slot[1] + 1, 1);
			sent(slot[1] + 2, APDU);
			sent(slot[1] + 3, 0);
			sent(slot[1] + 3, 0, 0);
		}
	}
}
