/*
 * Binds an NTAG handler to the shared cardbase reader, adding no commands.
 */
package solbero;

/**
 * @Desc:ntag模块
 * */
public class ntag extends cardbase{
	public ntag(usbhid hiddevice){
		super(hiddevice);
	}

}
