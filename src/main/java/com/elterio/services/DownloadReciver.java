package com.elterio.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver that hands each result on to the Receiver set with setReceiver. Results that
 * arrive while none is set are dropped.
 */
public class DownloadReciver extends ResultReceiver {

	private Receiver mReceiver;

	public DownloadReciver(Handler handler) {
		super(handler);
	}

	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}

	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		}
	}
}
