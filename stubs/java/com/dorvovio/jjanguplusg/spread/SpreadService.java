package com.dorvovio.jjanguplusg.spread;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the promotion service that the spread alarm starts; its server is not part of this
 * project. It ends itself at once.
 */
public class SpreadService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
