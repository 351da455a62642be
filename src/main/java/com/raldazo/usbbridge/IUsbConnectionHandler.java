package com.raldazo.usbbridge;

/**
 * This interface is used as interface between the services
 * USB Controller and UI.
 * 
 */
public interface IUsbConnectionHandler {
	
	/**
	 * UsbController reports through these callbacks to the handler passed to its constructor.
	 */
	abstract void onUsbStopped();
	
	abstract void onErrorLooperRunningAlready();
	
	abstract void onDeviceNotFound();
	
	abstract void onDeviceFound();
	
	abstract void onReadHumtem(final int hum, final int tem);
	
	abstract void onReadResult(String hex);
}
