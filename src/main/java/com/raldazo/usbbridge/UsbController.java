/*
 * Finds the first attached USB device with the given vendor and product ids, opens it and claims
 * its first interface. It then starts a background thread that keeps reading packets from that
 * interface's first endpoint and hands each one to the handler twice: as a hex string and as two
 * decoded values. The static sRunning marks the one controller allowed to read. Calling stop
 * clears that field and closes the connection, which ends the read loop and triggers onUsbStopped.
 */
package com.raldazo.usbbridge;

import android.app.Activity;
import android.hardware.usb.*;

import java.nio.ByteBuffer;

public class UsbController {
	/** The controller whose looper runs; other loopers end at their next wake. */
	private static UsbController sRunning;
	private UsbDeviceConnection mConnection;

	public UsbController(Activity parentActivity, IUsbConnectionHandler connectionHandler, int vid, int pid) {
		UsbManager usbManager = parentActivity.getSystemService(UsbManager.class);
		for (UsbDevice device : usbManager.getDeviceList().values())
			if (device.getVendorId() == vid && device.getProductId() == pid) {
				// Only one controller may read at a time, so a later matching construction reports
				// an error instead of opening the device.
				if (sRunning != null) {
					connectionHandler.onErrorLooperRunningAlready();
					return;
				}
				UsbInterface usbInterface = device.getInterface(0);
				mConnection = usbManager.openDevice(device);
				// If opening or claiming fails, break leaves the loop and falls through to
				// onDeviceNotFound.
				if (mConnection == null || !mConnection.claimInterface(usbInterface, true))
					break;
				connectionHandler.onDeviceFound();
				sRunning = this;
				UsbEndpoint endpoint = usbInterface.getEndpoint(0);
				new Thread() {
					public void run() {
						UsbRequest request = new UsbRequest();
						request.initialize(mConnection, endpoint);
						ByteBuffer buffer = ByteBuffer.allocate(endpoint.getMaxPacketSize());
						// Reading continues only while queueing succeeds, the completed request is
						// this one, and this controller is still the running one.
						while (request.queue(buffer) && mConnection.requestWait() == request && sRunning == UsbController.this) {
							String hex = "";
							for (int i = 0; i < buffer.position(); i++)
								hex += String.format("%02X", buffer.get(i));
							connectionHandler.onReadResult(hex);
							connectionHandler.onReadHumtem(buffer.get(0) & 0xFF, buffer.get(1));
							buffer.clear();
						}
						request.close();
						connectionHandler.onUsbStopped();
					}
				}.start();
				return;
			}
		connectionHandler.onDeviceNotFound();
	}

	public void stop() {
		sRunning = null;
		if (mConnection != null)
			mConnection.close();
	}
}
