/*
 * Keeps one shared TextToSpeech engine for reading text pages aloud and passes its events on to a
 * single listener. initTTSManager must run first. It builds the engine and, on success, attaches
 * the utterance relay that forwards start, done and error events to the stored listener. startTTS
 * then speaks a non-empty page, replacing anything queued, and posts a notification whose tap
 * broadcasts the stop action. stopTTS halts speech and cancels that notification, and releaseTTS
 * shuts the engine down so that the next init builds a fresh one. isTTSOn is a flag set only by
 * these calls and by setTTSStatus; the engine's own playback never changes it.
 */
package com.soltemex.easycomicviewer.txtviewer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.soltemex.easycomicviewer.Define;
import com.soltemex.easycomicviewer.R;
import com.soltemex.easycomicviewer.utils.Logs;

import java.util.HashMap;

public class TTSManager {

	public interface OnTTSManagerProgressListener {
		void onTTSInit(boolean on);

		void onTTSStart();

		void onTTSEnd();

		void onTTSError();
	};

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static TTSManager mInstace;

	private TextToSpeech myTTS;
	/**
	 * One fixed ID, so each startTTS replaces the same notification and removeNotification cancels
	 * it.
	 */
	private int mNotificationID = 33607;

	private boolean isTTSOn;
	/** Set when the engine last created failed to start, so the next init creates another. */
	private boolean mInitFailed;
	/**
	 * Assigned only when an engine is created; every init result and utterance event goes to it.
	 */
	private OnTTSManagerProgressListener mlistener;

	public static TTSManager getInstance() {
		// The null check and the creation sit inside one lock, so concurrent first calls share one
		// instance.
		synchronized (FontType.class) {
			if (mInstace == null) {
				mInstace = new TTSManager();
			}
		}
		return mInstace;
	}

	/**
	 * A call creates the engine and stores the listener when no engine is held or the last one
	 * failed to start. Later calls reuse the engine and report success to the listener stored
	 * with it, not to the one passed in.
	 */
	public void initTTSManager(Context context, OnTTSManagerProgressListener listener) {
		if (myTTS == null || mInitFailed) {
			mInitFailed = false;
			mlistener = listener;
			// A new engine has not spoken yet.
			isTTSOn = false;
			myTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						// Only an engine that started gets the relay; a failed engine never sends
						// utterance events to mlistener.
						myTTS.setOnUtteranceProgressListener(mUtteranceProgressListener);
						mlistener.onTTSInit(true);
					} else {
						Log.e("MainActivity", "Initilization Failed!");
						// The engine may report this before its constructor returns, so the flag,
						// not a cleared field, marks it.
						mInitFailed = true;
						mlistener.onTTSInit(false);
					}
				}
			});
		} else {
			mlistener.onTTSInit(true);
		}
	}

	public void startTTS(Context context, String currentPage) {
		Logs.e("currentPage : " + currentPage);
		// An empty page speaks nothing and posts no notification.
		if (currentPage.length() > 0) {
			HashMap<String, String> map = new HashMap<>();
			// The current time in milliseconds serves as the utterance ID. The relay only logs it,
			// so two calls in the same millisecond sharing an ID change nothing here.
			String uniqId = String.valueOf(System.currentTimeMillis());
			Logs.e("onInit - uniqId : " + uniqId);
			map.put("utteranceId", uniqId);
			if (myTTS != null) {
				// QUEUE_FLUSH drops whatever is playing or queued, so each call replaces the
				// previous page instead of appending to it.
				myTTS.speak(currentPage, TextToSpeech.QUEUE_FLUSH, map);
				isTTSOn = true;
			}

			createNotification(context);
		}
	}

	public void stopTTS(Context context) {
		// The stop call is skipped when nothing is playing, but the flag and the notification are
		// cleared either way.
		if (myTTS != null && myTTS.isSpeaking())
			myTTS.stop();

		isTTSOn = false;

		removeNotification(context);
	}

	public void releaseTTS() {
		if (myTTS != null) {
			myTTS.shutdown();
			// Clearing the field makes the next initTTSManager build a new engine; the
			// notification is left as it is.
			myTTS = null;
		}
		isTTSOn = false;
	}

	public boolean isTTSOn() {
		return isTTSOn;
	}

	public void setTTSStatus(boolean ison) {
		isTTSOn = ison;
	}

	/**
	 * Forwards engine events to mlistener, which is assigned before any engine exists to call
	 * this.
	 */
	private UtteranceProgressListener mUtteranceProgressListener = new UtteranceProgressListener() {

		@Override
		public void onStart(String utteranceId) {
			Logs.e("TTS STart ============================= s : " + utteranceId);
			mlistener.onTTSStart();
		}

		@Override
		public void onDone(String utteranceId) {
			Logs.e("TTS End ============================= s : " + utteranceId);
			mlistener.onTTSEnd();
		}

		@Override
		public void onError(String utteranceId) {
			mlistener.onTTSError();
		}
	};

	private void createNotification(Context context) {

		Intent stopTTSIntent = new Intent(Define.ACTION_NOTIFICATION_TTS_STOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, stopTTSIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "ezviewertts");
		mBuilder.setSmallIcon(R.drawable.ic_menu_tts);
		mBuilder.setContentTitle(context.getString(R.string.msg_tts_operationg_title));
		mBuilder.setContentText(context.getString(R.string.msg_tts_operationg_msg));
		// Tapping the notification fires the stop broadcast but does not dismiss it;
		// removeNotification does that.
		mBuilder.setAutoCancel(false);
		mBuilder.setContentIntent(contentIntent);

		mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O onward. Creating one again with the same ID on later
		// pages does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getString(R.string.msg_noti_channel, context.getString(R.string.app_name));
			NotificationChannel mChannel = new NotificationChannel("ezviewertts", name, NotificationManager.IMPORTANCE_HIGH);

			notificationManager.createNotificationChannel(mChannel);
		}

		Notification notification = mBuilder.build();
		notificationManager.notify(mNotificationID, notification);
	}

	private void removeNotification(Context context) {
		NotificationManagerCompat.from(context).cancel(mNotificationID);
	}
}
