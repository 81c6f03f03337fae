/*
 * Card wrapper that only hands its USB HID device to the cardbase constructor.
 */
package solbero;

public class topaz extends cardbase{
	public topaz(usbhid hiddevice) {
		super(hiddevice);
	}
}
