package solbero;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example, run as `mvn -B -q test -Dtest=ReaderExample`: Robolectric plays the app
 * that hosts the library and ShadowUsbReader (stubs/) plays the reader, whose replies are queued
 * first. The app opens the reader, reads its version, finds a Type A card and reads one block.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {
	@Test
	public void readACard() {
		ShadowUsbReader.plugIn();
		ShadowUsbReader.reply(0, (byte) 0x01, (byte) 0x02);
		ShadowUsbReader.reply(0, (byte) 0x08, (byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF);
		ShadowUsbReader.reply(0);
		ShadowUsbReader.reply(0, "block four data!".getBytes());

		usbreader reader = new usbreader();
		if (!reader.Initial(RuntimeEnvironment.getApplication())) {
			System.out.println("No reader found");
			return;
		}
		System.out.println("Reader version: " + reader.ReaderHardware.YW_GetReaderVersion());
		iso14443A card = reader.ISO14443A;
		byte[] id = card.YW_AntiCollideAndSelect(card.MULTIMODE_ONE);
		System.out.println("Card ID: " + hex(id) + ", capacity byte " + card.CardMemery);
		byte[] key = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
		if (card.YW_KeyAuthorization(card.Key_A, 4, key) < 0) {
			System.out.println("Key refused");
			return;
		}
		byte[] block = card.YW_ReadaBlock(4);
		System.out.println("Block 4: " + hex(block) + " \"" + new String(block) + "\"");
	}

	private static String hex(byte[] data) {
		StringBuilder text = new StringBuilder();
		for (byte b : data) {
			text.append(String.format("%02X", b));
		}
		return text.toString();
	}
}
