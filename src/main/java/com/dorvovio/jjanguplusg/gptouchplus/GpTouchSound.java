/*
 * Plays game audio from the app's assets through three MediaPlayer slots and one SoundPool, all
 * held in static fields shared by every caller. A looping track goes to the background-music
 * player, a one-shot track to a second player, and playIdxSoundNoLoop uses a third so it can
 * overlap the one-shot; short effects are loaded into the SoundPool and looked up through a key
 * map. makeSoundList must run before any index-based call, since it maps each index to an asset
 * path, and initSFXSounds creates the pool and sets the starting level from the device music
 * stream. Every playback gain is nVolume divided by nMaxVolume. Assets are opened through
 * GpTouchActivity.myActivity, which must be set before anything loads.
 */
package com.dorvovio.jjanguplusg.gptouchplus;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;

import java.util.HashMap;

public class GpTouchSound {
	public static final int MAX_VOLUME = 80;
	
	/**
	 * These three hold the looping track, the current one-shot track and the overlapping one-shot
	 * from playIdxSoundNoLoop; each is stopped or released and nulled before its slot is refilled.
	 */
	private static MediaPlayer mBgmPlayer;
	private static MediaPlayer mPlayer;
	private static MediaPlayer mPlayer2;
	private static SoundPool mSfxSoundPool;
	/**
	 * Maps a caller key to the sample ID returned by SoundPool.load; loadSoundEx uses the list
	 * index itself as the key.
	 */
	private static HashMap<Integer, Integer> mSoundPoolMap;
	/**
	 * Holds only the most recently started effect stream, so stopSfxSound can stop that one alone.
	 */
	private static int nSfxStreamID;
	private static int nSoundMax;
	private static String szSoundList[];
	/**
	 * Level on the same scale as nMaxVolume; it stays 0 until setVolume or initSFXSounds sets it,
	 * and a 0 makes every gain 0.
	 */
	private static int nVolume;
	private static boolean isVibrationON = true;
	private static boolean isSoundON = true;
	/**
	 * Denominator of every gain; starts at MAX_VOLUME and becomes the music stream's maximum step
	 * count once getMaxVolume runs.
	 */
	private static float nMaxVolume = MAX_VOLUME;
	/**
	 * While false, every index-based method does nothing, and loadSoundEx returns false.
	 */
	private static boolean bInitSoundList = false;
	
	/**
	 * Frees the pool and all three players and nulls them, so later loads build fresh objects; the
	 * path list and volume fields are kept.
	 */
	public static void releaseAll(){
		if(mSfxSoundPool != null){
			mSfxSoundPool.release();
			mSfxSoundPool = null;
		}
		if(mSoundPoolMap != null){
			mSoundPoolMap.clear();
			mSoundPoolMap = null;
		}
		if(mBgmPlayer != null){
			mBgmPlayer.release();
			mBgmPlayer = null;
		}
		if(mPlayer != null){
			mPlayer.release();
			mPlayer = null;
		}
		if(mPlayer2 != null){
			mPlayer2.release();
			mPlayer2 = null;
		}
	}
	
	/**
	 * Copies the first nSoundMax paths, so szList needs at least that many entries or the loop
	 * throws ArrayIndexOutOfBoundsException; valid indexes afterwards are 0 to nSoundMax-1.
	 */
	public static void makeSoundList(String[] szList, int nSoundMax){
		GpTouchSound.nSoundMax = nSoundMax;
		szSoundList = new String[nSoundMax];
		for(int i=0; i<nSoundMax; i++){
			Log.i("#JAVA", "#### loadSound path="+szList[i]);
			szSoundList[i] = szList[i];
		}
		bInitSoundList = true;
	}
	
	/**
	 * Prepares but does not start a player: isLoop selects the music slot, otherwise the one-shot
	 * slot, and the old player there is stopped first. Returns false if opening or preparing
	 * throws.
	 */
	public static boolean loadSound(String _path, boolean isLoop){
		Log.i("#JAVA", "#### loadSound path="+_path);
		
		if(isLoop){
			stopBGMSound();
			try {
				mBgmPlayer = new MediaPlayer();
				AssetManager assetMng = GpTouchActivity.myActivity.getAssets();
				AssetFileDescriptor assetFd = assetMng.openFd(_path);
				// The start offset and length select this asset's bytes within the descriptor the
				// AssetManager returns.
				mBgmPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
				assetFd.close();
				mBgmPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
		        stopSound();
		        try {
		            mPlayer = new MediaPlayer();
					AssetManager assetMng = GpTouchActivity.myActivity.getAssets();
					AssetFileDescriptor assetFd = assetMng.openFd(_path);
					mPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
					assetFd.close();
		            mPlayer.prepare();
		        } catch (Exception e) {
		            e.printStackTrace();
		            return false;
		        }
		}

		return true;
	}

	/**
	 * A looping request prepares the music player from szSoundList; otherwise the index is loaded
	 * into the pool under itself as key, creating a 5-stream pool and the map if missing. Returns
	 * true for any valid index once the list exists, even if addSFXSound fails inside; false for a
	 * bad index or a failed music load.
	 */
	public static boolean loadSoundEx(int sndId, boolean isLoop){
		boolean bRet = false;
		if(bInitSoundList == true && (sndId >= 0 && sndId < nSoundMax)){	
			if(isLoop){
				String _path = szSoundList[sndId];
				stopBGMSound();
				try {
					mBgmPlayer = new MediaPlayer();
					AssetManager assetMng = GpTouchActivity.myActivity.getAssets();
					AssetFileDescriptor assetFd = assetMng.openFd(_path);
					mBgmPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
					assetFd.close();
					mBgmPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					return bRet;
				}
			} else {
				if(mSfxSoundPool == null){
					mSfxSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
					System.out.println("loadSoundEx ============= sndID:" + sndId + "mSfxSoundPool is null new SoundPool!!!" );
				}
				if(mSoundPoolMap == null){
					mSoundPoolMap = new HashMap<Integer, Integer>();
					System.out.println("loadSoundEx ============= sndID:" + sndId + "mSoundPoolMap is null new HashMap!!!" );
				}
				
				addSFXSound(sndId, sndId);

			}
	        bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Loads, then starts at the current gain; e.g. nVolume 7 and nMaxVolume 15 give 7/15, about
	 * 0.47, on both channels.
	 */
	public static void playPathSound(String _path, boolean isLoop){
		// The flag is set back to true before the check, as in the other play methods, so this
		// call plays even after setSoundON(false) or a setVolume below 10.
		if(!isSoundON){ isSoundON = true; }
		if( isSoundON && loadSound(_path, isLoop) ){
			if(isLoop){
	    		mBgmPlayer.setLooping(isLoop);
	    		mBgmPlayer.setVolume(nVolume / nMaxVolume, nVolume / nMaxVolume);
	        	mBgmPlayer.start() ;
			} else {
	    		mPlayer.setLooping(isLoop);
	    		mPlayer.setVolume(nVolume / nMaxVolume, nVolume / nMaxVolume);
	        	mPlayer.start() ;
			}
		}
	}

	/**
	 * Works like playPathSound with the path taken from the list; an index outside 0 to
	 * nSoundMax-1, or a call before makeSoundList, does nothing.
	 */
	public static void playIdxSound(int sndId, boolean isLoop){
		if(bInitSoundList == true && (sndId >= 0 && sndId < nSoundMax)){	
			String _path = szSoundList[sndId];
			if(!isSoundON){ isSoundON = true; }
			if( isSoundON && loadSound(_path, isLoop) ){
				if(isLoop){
		    		mBgmPlayer.setLooping(isLoop);
		    		mBgmPlayer.setVolume(nVolume / nMaxVolume, nVolume / nMaxVolume);
		        	mBgmPlayer.start() ;
				} else {
		    		mPlayer.setLooping(isLoop);
		    		mPlayer.setVolume(nVolume / nMaxVolume, nVolume / nMaxVolume);
		        	mPlayer.start() ;
				}
			}
		}
	}
	
	/**
	 * Uses its own player, so it can overlap a track from playPathSound or playIdxSound; the
	 * previous track on this player is stopped and released first, and failures are only printed.
	 */
	public static void playIdxSoundNoLoop(int sndId){
		if(bInitSoundList == true && (sndId >= 0 && sndId < nSoundMax)){
			String _path = szSoundList[sndId];
			System.out.println("===== playIdxSoundNoLoop(0) sndID:" + sndId + " path:" + _path);
			if(!isSoundON){ isSoundON = true; }
			if( isSoundON ){
				if (mPlayer2 != null) {
					mPlayer2.stop();
					mPlayer2.release();
					mPlayer2 = null;
				}

				try {
					mPlayer2 = new MediaPlayer();
					AssetManager assetMng = GpTouchActivity.myActivity.getAssets();
					AssetFileDescriptor assetFd = assetMng.openFd(_path);
					mPlayer2.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
					assetFd.close();
					mPlayer2.prepare();
		    		mPlayer2.setLooping(false);
		    		mPlayer2.setVolume(nVolume / nMaxVolume, nVolume / nMaxVolume);
		    		mPlayer2.start() ;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Plays a preloaded effect whose key equals the index, as loadSoundEx stores it; an index
	 * never added plays nothing.
	 */
	public static void playIdxSoundSfx(int sndId){
		if(bInitSoundList == true && (sndId >= 0 && sndId < nSoundMax)){
			if(!isSoundON){ isSoundON = true; }
			if( isSoundON ){
				playSFXSound( sndId );
			}
		}
	}
	
	/**
	 * Releases everything, builds a pool allowing maxMultiStream simultaneous streams and sets
	 * full level. E.g. a music stream with 15 steps makes getMaxVolume return 150, so nVolume
	 * becomes 15 and the gain 15/15 = 1.0.
	 */
	public static void initSFXSounds(int maxMultiStream){
		releaseAll();
        mSfxSoundPool = new SoundPool(maxMultiStream, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		nVolume = getMaxVolume() / 10;
	}
	
	/**
	 * Skipped when the map is absent (before initSFXSounds or loadSoundEx) or the index is out of
	 * range; a repeated keyIdx overwrites the earlier sample ID.
	 */
	public static void addSFXSound(int keyIdx, int sndId ){
		if(mSoundPoolMap!=null && bInitSoundList == true && (sndId >= 0 && sndId < nSoundMax)){
			try{
				String szPath = szSoundList[sndId];
				AssetManager assetMng = GpTouchActivity.myActivity.getAssets();
				AssetFileDescriptor assetFd = assetMng.openFd(szPath);
				// SoundPool.load returns at once and decodes in the background, so a play right
				// after loading may be silent.
				mSoundPoolMap.put(keyIdx, mSfxSoundPool.load(assetFd, 1));
				assetFd.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same load from an explicit asset path, with no list or index check.
	 */
	public static void addSFXSound(int keyIdx, String path){
		if(mSoundPoolMap!=null){
			try{
				AssetManager assetMng = GpTouchActivity.myActivity.getAssets();
				AssetFileDescriptor assetFd = assetMng.openFd(path);
				mSoundPoolMap.put(keyIdx, mSfxSoundPool.load(assetFd, 1));
				assetFd.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Plays the keyed sample once at priority 1 and normal rate, and remembers the stream ID for
	 * stopSfxSound.
	 */
	public static void playSFXSound(int keyIdx){
		if(!isSoundON){ isSoundON = true; }
		if(isSoundON && mSfxSoundPool!=null && mSoundPoolMap.containsKey(keyIdx)){
			nSfxStreamID = mSfxSoundPool.play(mSoundPoolMap.get(keyIdx), nVolume / nMaxVolume, nVolume / nMaxVolume, 1, 0, 1.0f);
		}
	}
	
	public static void releaseSFXSound(){
		if(mSfxSoundPool!=null){
			mSfxSoundPool.release();
			mSfxSoundPool = null;
		}
		if(mSoundPoolMap!=null){
			mSoundPoolMap.clear();
			mSoundPoolMap = null;
		}
	}
	
	public static boolean isPlaying(){
		return mPlayer==null? false : mPlayer.isPlaying();
	}
	
	public static boolean isBGMPlaying(){
		return mBgmPlayer==null? false : mBgmPlayer.isPlaying();
	}
	
	/**
	 * Earlier overlapping effect streams keep playing; only the last one started is stopped.
	 */
	public static void stopSfxSound(){
		if(mSfxSoundPool!=null){
			mSfxSoundPool.stop(nSfxStreamID);
		}
	}
	
	public static synchronized void stopBGMSound(){
		if(mBgmPlayer!=null){
			mBgmPlayer.stop() ;
			mBgmPlayer.release() ;
			mBgmPlayer = null;
		}
	}
	
	public static synchronized void stopSound(){
		if(mPlayer!=null){
			mPlayer.stop() ;
			mPlayer.release() ;
			mPlayer = null;
		}
	}
	
	/**
	 * Stops the latest effect stream and releases all three players; the pool and its loaded
	 * samples stay available.
	 */
	public static void stopAllSound(){
		
		stopSfxSound();
		stopBGMSound();
		stopSound();
		if(mPlayer2!=null){
			mPlayer2.stop() ;
			mPlayer2.release() ;
			mPlayer2 = null;
		}
	}

	/**
	 * Takes a level ten times finer than nVolume: divides by 10, then clamps to 0..nMaxVolume.
	 * With nMaxVolume 15, 75 becomes 7 and 200 becomes 15; any input under 10 also clears
	 * isSoundON.
	 */
	public static void setVolume(int _vol){
		int vol = _vol;
		Log.i("#JAVA", "#### setVolume vol="+vol);
		isSoundON = ((vol/10)>0);
		vol /= 10;
		if( vol <0 ) vol = 0;
		if( vol > nMaxVolume ){ vol = (int)nMaxVolume; }
		nVolume = vol;
	}
	
	public static int getVolume(){
		return nVolume;
	}
	
	public static void setSoundON(boolean _isON){
		isSoundON = _isON;
	}
	
	public static boolean isSoundON(){
		return isSoundON;
	}
	
	public static void setIsVibtationON(boolean _isON){
		isVibrationON = _isON;
	}
	
	public static boolean isVibrationON(){
		return isVibrationON;
	}
	
	/**
	 * Stores the music stream's maximum step count in nMaxVolume and returns it times ten, the
	 * scale setVolume takes; the current stream level is only logged.
	 */
	public static int getMaxVolume() {	
		nMaxVolume = MAX_VOLUME;
		
		AudioManager mgr = (AudioManager)GpTouchActivity.myActivity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume / streamMaxVolume;
		Log.i("#JAVA", "#### getMaxVolume vol="+streamVolume + ", maxVol="+streamMaxVolume);
			
		nMaxVolume = streamMaxVolume;

    	return (int)(nMaxVolume * 10);
    }

	/**
	 * Vibrates for _time milliseconds only while vibration is enabled.
	 */
	public static void Vibrator(int _time)
	{
		if(isVibrationON){
			Vibrator vd = (Vibrator)GpTouchActivity.myActivity.getSystemService(Context.VIBRATOR_SERVICE);
				vd.vibrate(_time);
		}
	}
	
}
