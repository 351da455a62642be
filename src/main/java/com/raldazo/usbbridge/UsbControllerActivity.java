/*
 * Runs a UsbController for one fixed vendor and product ID pair and shows what it reports.
 * onCreate and the button1 handler both stop any controller held in the static field before
 * building a new one. The buttonread handler resets the edit text. The handler's callbacks either
 * set the activity title or append timestamped lines through msg, which posts its work to the UI
 * thread. When no device is found, the controller is stopped and the field is cleared.
 */
package com.raldazo.usbbridge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UsbControllerActivity extends Activity {
	private static final int VID = 6806;
	private static final int PID = 57360;
	/**
	 * Static, so a recreated activity finds the old controller, stops it and builds its own.
	 */
	private static UsbController sUsbController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Create USB handler
		if (sUsbController != null)
			sUsbController.stop();
		sUsbController = new UsbController(this, mConnectionHandler, VID,
				PID);
		
		findViewById(R.id.buttonread).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText msg = findViewById(R.id.edtMsg);
				msg.setText("usbbridge.example\n\n");
				
			}
		});

		findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field is null here after onDeviceNotFound has cleared it, so a press simply
				// builds a new controller.
				if(sUsbController ==null){
					sUsbController = new UsbController(UsbControllerActivity.this, mConnectionHandler, VID,
							PID);
				}else{
					sUsbController.stop();
					sUsbController = new UsbController(UsbControllerActivity.this, mConnectionHandler, VID,
							PID);
				}
				
			}
		});
	}

	private void msg(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				EditText msg = findViewById(R.id.edtMsg);
				// The pattern ends in a space, so the appended text follows the time directly, one
				// entry per line.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
				msg.append(df.format(new Date())+text+"\n");
			}
		});
	}

	/**
	 * This single handler instance is passed to every controller this activity builds.
	 */
	private final IUsbConnectionHandler mConnectionHandler = new IUsbConnectionHandler() {

		@Override
		public void onUsbStopped() {
		}

		@Override
		public void onErrorLooperRunningAlready() {
			msg("Looper already running!");
		}

		@Override
		public void onDeviceNotFound() {
			setTitle("未找到设备");
			if(sUsbController!=null){
				sUsbController.stop();
				// Cleared so the next button1 press builds a fresh controller instead
				// of reusing a stopped one.
				sUsbController = null;
			}
		}

		@Override
		public void onDeviceFound() {
			setTitle("已打开设备");
		}

		@Override
		public void onReadHumtem(final int hum, final int tem) {
			// Values arrive as separate ints and are joined as "hum:<hum> tem:<tem>", for example
			// hum 40 and tem 22 give "hum:40 tem:22".
			runOnUiThread(new Runnable() {
				public void run() {
					msg("hum:" + hum + " tem:" + tem);
				}
			});
		}

		@Override
		public void onReadResult(final String hex) {
			runOnUiThread(new Runnable() {
				public void run() {
					msg(hex);
				}
			});
		}

	};
}
