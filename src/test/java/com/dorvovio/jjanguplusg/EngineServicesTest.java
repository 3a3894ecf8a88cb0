/*
 * Robolectric tests that play the native engine's side against the Natives activity. Engine.call
 * invokes Natives' static methods by name and argument count, and Engine.lines returns what was
 * logged since the Engine was made, so a test checks both the returned value and the calls made
 * back. The tests cover assets and saved files, sound and vibration, links and device facts, the
 * fee settings and the repeating spread alarm. Each test starts its own activity through launch().
 * Calls that read empty content run through Engine.within5Seconds, so one that hangs fails instead
 * of stalling the run.
 */
package com.dorvovio.jjanguplusg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;

import com.dorvovio.jjanguplusg.gptouchplus.GpTouchSound;
import com.dorvovio.jjanguplusg.more.Util;
import com.dorvovio.jjanguplusg.spread.RecordData;
import com.dorvovio.jjanguplusg.spread.SpreadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {

	private Natives launch() {
		// setup drives the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(Natives.class).setup().get();
	}

	@Test
	public void assetsAndFilesReachTheEngine() throws Exception {
		Natives activity = launch();
		// Made after launch, so only the lines logged by the calls below are seen.
		Engine engine = new Engine();
		assertEquals(1, Engine.call("loadTextureFromImage", "image.png"));
		assertEquals(1, Engine.call("getResFileSize", "image.png"));
		assertEquals(0, Engine.call("loadTextureFromImage", "missing.png"));
		Engine.call("getJavaString", "\ud55c\uae00");
		// The log keeps call order, and the missing image logs nothing; 69 is the asset's byte
		// count, as the checks below show.
		assertEquals(List.of("nativeSetTexture 69", "nativeSetDataForSize 69", "nativeSetString 4"), engine.lines());

		assertEquals(69, Engine.call("isAssetExist", "image.png"));
		assertEquals(0, Engine.call("isAssetExist", "missing.png"));
		assertEquals(69, ((byte[]) Engine.call("readAssete", "image.png")).length);
		assertNull(Engine.call("readAssete", "missing.png"));
		// An empty asset yields an empty array, not null.
		assertArrayEquals(new byte[0], (byte[]) Engine.within5Seconds(() -> Engine.call("readAssete", "empty.txt")));
		assertEquals(2, Engine.call("readTextFile", "lines.txt"));
		// readTextFile returns the line count and leaves the lines in Natives.getString; an empty
		// file gives 0 and sets it to null.
		assertArrayEquals(new String[] { "\uccab\uc9f8 \uc904", "second" }, Natives.getString);
		assertEquals(0, Engine.call("readTextFile", "empty.txt"));
		assertNull(Natives.getString);

		assertEquals(0, Engine.call("isFileExist", "save.dat"));
		assertNull(Engine.call("loadFile", "save.dat"));
		Engine.call("saveFile", "save.dat", new byte[] { 1, 2, 3 });
		// isFileExist returns the saved size: 0 before saving and 3 after three bytes.
		assertEquals(3, Engine.call("isFileExist", "save.dat"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) Engine.call("loadFile", "save.dat"));
		Engine.call("saveFile", "empty.dat", new byte[0]);
		assertArrayEquals(new byte[0], (byte[]) Engine.within5Seconds(() -> Engine.call("loadFile", "empty.dat")));
		assertEquals(activity.getFilesDir().getAbsolutePath(), Engine.call("getAbsolueFilePath"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sdPath = (String) Engine.call("getAbsoluteFilePathForSDCard", "game");
		assertTrue(sdPath.endsWith("/game") && new File(sdPath).isDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the path is the string "null", not a null reference.
		assertEquals("null", Engine.call("getAbsoluteFilePathForSDCard", "game"));
	}

	@Test
	public void soundFollowsTheVolumeRulesAndVibrationReachesTheDevice() throws Exception {
		Natives activity = launch();
		// Every source is given 1000 ms of media, and each new player is recorded so the test can
		// count and inspect them.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Natives.OnSoundMakeList(new String[] { "sound.ogg", "missing.ogg" }, 2);
		Engine.call("OnSoundLoad", 0, true);
		// Only the loaded index has a player.
		assertEquals(1, players.size());
		Engine.call("OnSoundPlayNoLoop", 0);
		assertTrue(players.get(players.size() - 1).isPlaying());
		// Players take volumes from 0 to 1; the game starts at full volume.
		assertEquals(1f, shadowOf(players.get(players.size() - 1)).getLeftVolume(), 0f);
		Engine.call("OnSoundPlay", 0, true);
		assertTrue(GpTouchSound.isBGMPlaying());
		Engine.call("OnSoundPlay", 1, false);
		// Index 1 was never loaded, so nothing plays.
		assertFalse(GpTouchSound.isPlaying());

		// At volume 0 a looped sound stops the BGM; a one-shot still plays.
		GpTouchSound.setVolume(0);
		int created = players.size();
		Engine.call("OnSoundPlayNoLoop", 0);
		// At volume 0, OnSoundPlayNoLoop creates no new player.
		assertEquals(created, players.size());
		Engine.call("OnSoundPlay", 0, true);
		assertFalse(GpTouchSound.isBGMPlaying());
		Engine.call("OnSoundPlay", 0, false);
		assertTrue(GpTouchSound.isPlaying());
		Engine.call("OnSoundPlayBGMforPath", "sound.ogg", 0, true);
		// A volume argument of 0 in the path call also keeps the BGM off.
		assertFalse(GpTouchSound.isBGMPlaying());
		Engine.call("OnSoundPlayBGMforPath", "sound.ogg", 750, true);
		// A volume argument of 750 is stored as game volume 7.
		assertEquals(7, GpTouchSound.getVolume());
		assertTrue(GpTouchSound.isBGMPlaying());
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		float streamMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The player's level is the game volume divided by the music stream's maximum.
		assertEquals(7 / streamMax, shadowOf(players.get(players.size() - 1)).getLeftVolume(), 0.001f);
		// An effect whose load failed is played as nothing.
		Engine.call("OnSoundLoad", 1, false);
		// There is no assertion here: the step passes as long as the call does not throw.
		Engine.call("OnSoundPlaySfx", 1);

		Engine.call("OnStopSound");
		assertFalse(GpTouchSound.isBGMPlaying() || GpTouchSound.isPlaying());
		Engine.call("setSoundON", false);
		assertEquals(false, Engine.call("isSoundON"));

		Engine.call("OnVibrate", 120);
		// The vibrator shadow records the requested 120 ms.
		assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void linksAndDeviceFacts() throws Exception {
		Natives activity = launch();
		Natives.jumpToURL("http://www.example.com/");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/", view.getDataString());
		Natives.jumpToOzstoreUpdate("ozstore://update");
		assertEquals("ozstore.external.linked", shadowOf(activity).getNextStartedActivity().getAction());
		Natives.jumpToOllehMarket("olleh://detail");
		// The market intent carries a fixed P_ID extra.
		assertEquals("51200009901172", shadowOf(activity).getNextStartedActivity().getStringExtra("P_ID"));

		assertTrue(Natives.checkInstallPackage("com.dorvovio"));
		assertFalse(Natives.checkInstallPackage("no.such.package"));
		// The reset makes a missing dialog mean that detection found nothing; installing the
		// listed package then makes the dialog appear.
		ShadowAlertDialog.reset();
		activity.cheatAppDetect();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "cn.maocai.gamekiller.pro";
		shadowOf(activity.getPackageManager()).installPackage(cheat);
		activity.cheatAppDetect();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		assertEquals("03900000000", new String((byte[]) Engine.call("getPhoneNumber")));
		assertTrue(Natives.AppAllocMemory() > 0);
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), Natives.OnGetSystemYear());
		// Calendar months start at 0, while the engine's start at 1.
		assertEquals(now.get(Calendar.MONTH) + 1, Natives.OnGetSystemMonth());
		assertEquals(now.get(Calendar.DATE), Natives.OnGetSystemDay());
		assertEquals(now.get(Calendar.HOUR_OF_DAY), Natives.OnGetSystemHour());
		assertTrue(Natives.OnGetAppFlag());
		assertEquals(1, Natives.GetPhoneModel());
		Natives.OnDestroyApp();
		// OnDestroyApp finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feeSettingsReadWhatWasSet() {
		Context app = RuntimeEnvironment.getApplication();
		// Absent keys read as 0 through getPreference, while the raw TID value reads as the empty
		// string.
		assertEquals(0, Util.getPreference(app, "CT"));
		assertEquals(0, Util.getExit(app));
		RecordData.setPreference(app, "CT", "12");
		RecordData.setPreference(app, "EXIT", "1");
		RecordData.setPreference(app, "PID", "p7");
		assertEquals(12, Util.getPreference(app, "CT"));
		assertEquals(1, Util.getExit(app));
		assertEquals("p7", RecordData.getPreference(app, "PID"));
		assertEquals("", RecordData.getPreference(app, "TID"));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void theSpreadAlarmFollowsTheMetaData() throws Exception {
		long before = System.currentTimeMillis();
		launch();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The first trigger is 2 minutes after launch, bounded by the time before launch and the
		// time of this check.
		assertTrue(alarm.triggerAtTime >= before + 120000 && alarm.triggerAtTime <= System.currentTimeMillis() + 120000);
		// With the default metadata the repeat is 1440 minutes, one day in milliseconds.
		assertEquals(1440L * 60 * 1000, alarm.interval);
		// The alarm's PendingIntent starts SpreadService.
		assertEquals(SpreadService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		String name = RuntimeEnvironment.getApplication().getPackageName();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Editing the shadow's package info changes the metadata that the next launch reads.
		Bundle metaData = shadowOf(pm).getInternalMutablePackageInfo(name).applicationInfo.metaData;
		// The "alarm" value is the repeat in minutes: 30 gives 1,800,000 ms.
		metaData.putString("alarm", "30");
		launch();
		assertEquals(30L * 60 * 1000, alarms().getNextScheduledAlarm().interval);

		metaData.remove("svrstart");
		launch();
		// Without "svrstart", no alarm is scheduled.
		assertNull(alarms().getNextScheduledAlarm());
	}
}
