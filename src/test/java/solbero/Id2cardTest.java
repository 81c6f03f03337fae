/*
 * Checks that reading the ID card number sends three requests in order, each taking the next
 * queued reply, and returns the third reply whole, status bytes included.
 */
package solbero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Id2cardTest extends ReaderTestBase {
	@Test
	public void readsTheChinaIdCardNumber() {
		reply(0);
		reply(0, 0x50, 0x00, 0x00);
		reply(0, 1, 2, 3, 4, 5, 6, 7, 8, 0x90, 0x00);
		assertArrayEquals(b(1, 2, 3, 4, 5, 6, 7, 8, 0x90, 0x00), reader.ID2Card.YW_ChinaIDV2_RequestCardNo());
		sent(0x20, 0x42);
		sent(0x5F, 0x01, 0, 8, 1, 8);
		sent(0xC2, 0x00);
	}

	@Test
	public void stopsAtTheFirstFailedStep() {
		reply(0);
		// The second step fails with status 1, so the call returns null after only two requests.
		reply(1);
		assertNull(reader.ID2Card.YW_ChinaIDV2_RequestCardNo());
		assertEquals(2, ShadowUsbReader.requests.size());
	}
}
