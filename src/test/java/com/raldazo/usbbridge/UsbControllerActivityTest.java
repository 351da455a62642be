/*
 * Drives UsbControllerActivity under Robolectric with a shadowed UsbManager through several
 * stages: no device, device attached, a second launch while the reader runs, reopening through
 * button1, and a read through buttonread. Reflection resets the activity's static controller and
 * reaches the controller's connection. The test then writes two bytes into the shadow connection
 * and checks the logged text.
 */
package com.raldazo.usbbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.hardware.usb.*;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UsbControllerActivityTest {
	private UsbControllerActivity mActivity;

	@Test
	public void walksTheJobs() throws Exception {
		UsbInterface usbInterface = new UsbInterface(0, 0, "i", 3, 0, 0);
		usbInterface.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, 2, 2, 0)});
		UsbConfiguration configuration = new UsbConfiguration(1, "c", 0, 0);
		configuration.setInterfaces(new UsbInterface[] {usbInterface});
		// The launches below report this device as found, so these vendor and product ids are the
		// ones the activity looks for.
		UsbDevice device = new UsbDevice.Builder("d", 6806, 57360, 0, 0, 0, "m", "p", "1", new UsbConfiguration[] {configuration},
				"s", false, false, false, false, false).build(new IUsbSerialReader.Default());
		ShadowUsbManager usbManager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class));
		launch();
		assertEquals("未找到设备", mActivity.getTitle());
		usbManager.addOrUpdateUsbDevice(device, true);
		launch();
		assertEquals("已打开设备", mActivity.getTitle());
		// Clearing only the activity's field leaves UsbController.sRunning set, so the next launch
		// builds a new controller that hits the already-running error.
		setStaticField(UsbControllerActivity.class, "sUsbController", null);
		launch();
		assertEquals("Looper already running!\n", log());
		usbManager.removeUsbDevice(device);
		open("未找到设备");
		usbManager.addOrUpdateUsbDevice(device, true);
		open("已打开设备");
		launch();
		mActivity.findViewById(R.id.buttonread).performClick();
		// The sleep gives the read thread time to queue its request before any data is written.
		Thread.sleep(1000);
		UsbDeviceConnection connection = getField(getStaticField(UsbControllerActivity.class, "sUsbController"), "mConnection");
		// Bytes 45 and -3 log as hex "2DFD", and as hum 45 and tem -3, because the first byte is
		// masked to unsigned while the second stays signed.
		shadowOf(connection).writeIncomingData(new byte[] {45, -3});
		Thread.sleep(2000);
		// Runs any work queued on the main looper, so the log holds the read results before it is
		// compared.
		ShadowLooper.idleMainLooper();
		assertEquals("usbbridge.example\n\n2DFD\nhum:45 tem:-3\n", log());
	}

	private void launch() {
		mActivity = Robolectric.setupActivity(UsbControllerActivity.class);
	}

	private void open(String title) {
		mActivity.findViewById(R.id.button1).performClick();
		assertEquals(title, mActivity.getTitle());
	}

	private String log() {
		// The regex strips the leading date and time stamp from each log line, so the assertions
		// compare only the message text.
		return ((EditText)mActivity.findViewById(R.id.edtMsg)).getText().toString().replaceAll("(?m)^[\\d-]+ [\\d:]+ ", "");
	}
}
