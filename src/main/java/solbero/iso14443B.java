/*
 * Gives ISO 14443 Type B access through the shared cardbase reader, with no commands of its own.
 */
package solbero;

public class iso14443B extends cardbase{
    public iso14443B(usbhid hiddevice)
    {
    	super(hiddevice);
    }
}
