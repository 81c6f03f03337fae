/*
 * Binds a reader to the inherited cardbase framing and adds no commands.
 */
package solbero;

public class felica extends cardbase {

	public felica(usbhid hiddevice) {
		super(hiddevice);
	}
}
