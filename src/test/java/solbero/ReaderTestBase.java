package solbero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plugs the stand-in reader in and opens it as an app does; queues replies and checks requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {
	protected usbreader reader;

	@Before
	public void open() {
		ShadowUsbReader.plugIn();
		reader = new usbreader();
		assertTrue(reader.Initial(RuntimeEnvironment.getApplication()));
	}

	/** Joins ints (one byte each) and byte arrays into one array. */
	static byte[] b(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof byte[]) {
				out.writeBytes((byte[]) part);
			} else {
				out.write((Integer) part);
			}
		}
		return out.toByteArray();
	}

	static byte[] fill(int length, int value) {
		byte[] data = new byte[length];
		java.util.Arrays.fill(data, (byte) value);
		return data;
	}

	static void reply(int status, Object... data) {
		ShadowUsbReader.reply(status, b(data));
	}

	/** Checks the oldest request that the reader decoded: its command byte, then its data. */
	static void sent(Object... request) {
		assertArrayEquals(b(request), ShadowUsbReader.requests.remove(0));
	}
}
