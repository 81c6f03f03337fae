/*
 * Checks opening order: Initial fails while no device is plugged in but still registers a receiver
 * for the USB permission action. Once the device is plugged in, TryUSB alone leaves ReaderHardware
 * unset, and Initial then opens the reader for commands.
 */
package solbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbreaderTest {
	@Test
	public void opensTheReaderOnlyWhenPluggedIn() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(new usbreader().Initial(app));
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver != null
				&& r.intentFilter.hasAction("com.android.example.USB_PERMISSION")));
		ShadowUsbReader.plugIn();
		usbreader reader = new usbreader();
		reader.TryUSB(app);
		// TryUSB does not create ReaderHardware; only a successful Initial makes it usable.
		assertNull(reader.ReaderHardware);
		assertTrue(reader.Initial(app));
		ShadowUsbReader.reply(0, (byte) 1, (byte) 2);
		assertEquals(258, reader.ReaderHardware.YW_GetReaderVersion());
	}
}
