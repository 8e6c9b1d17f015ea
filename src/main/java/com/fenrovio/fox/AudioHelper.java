/*
 * Plays game audio on Android through two paths: short effects go through one SoundPool whose
 * sample set is rebuilt for each named effect set, while music and a few long effects stream
 * through a fixed array of six MediaPlayer slots. asyncBuildSpData picks a cue table, gathers
 * every file its cues reference, keeps SoundPool ids that loaded and are still needed, unloads the
 * rest, and loads the missing ones on a background thread; the load-complete listener then records
 * each load's status. PlaySound walks a cue's synth tree, plays samples whose load finished and
 * records their stream ids under a caller-chosen handle, so they can later be paused, resumed,
 * re-volumed or stopped. BGM cues from g_bgmList use slots 0 to 4, player-backed effects use slot
 * 5, and SndInnerUpdate must be called repeatedly to emulate loop points by seeking. setContext
 * must be called before any asset, system-service or intent work, because those paths dereference
 * the stored activity.
 */
package com.fenrovio.fox;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One shared instance is created lazily by getInstance; all SoundPool, player and handle state
 * lives in its fields.
 */
public final class AudioHelper
{
	private static final String TAG = "AudioHelper";
	private static final boolean DBG_Audio = true;
	/**
	 * Maximum number of SoundPool streams that can play at once, passed to the SoundPool
	 * constructor.
	 */
	private static final int SOUND_SE_MAX = 16;
	private FoxActivity_Core context = null;
	private static AudioHelper instance;
	foxJniLib.foxEventHandler m_exfoxEvtHandler;
	private static final int SOUND_MUSICBGM_MAX = 5;
	private static final int SOUND_MUSICSE_MAX = 1;
	/**
	 * Five BGM slots plus one effect slot gives six player slots; the effect slot is index
	 * SOUND_MUSICBGM_MAX, that is 5.
	 */
	private static final int SOUND_MUSIC_MAX = (SOUND_MUSICBGM_MAX+SOUND_MUSICSE_MAX);
	
	/**
	 * Cue name to cue for the current effect set; asyncBuildSpData replaces the whole map when the
	 * set changes.
	 */
	private HashMap<String,soundCueInfo> g_sfxList;
	/**
	 * File name as written in the cue tables mapped to its SoundPool id and load status; rebuilt
	 * on each set change, with entries that loaded carried over.
	 */
	private HashMap<String,sndFile_ID> g_sfxFile_SndIdList;
	/**
	 * BGM cue table filled by Initialise; MusicSetDataSource(int, String) and SndInnerUpdate look
	 * cues up here.
	 */
	private HashMap<String,soundCueInfo> g_bgmList;
	/**
	 * While true, asyncBuildSpData and MusicSetDataSource(int, String) return at once without
	 * touching any audio.
	 */
	private boolean dbg_DisableSound =  false;
	
	/**
	 * Background loader of the current effect set; isDoneBuildSp reports on it and
	 * asyncBuildSpData waits for it before starting another.
	 */
	private Thread buildSpThread;

    
	/**
	 * State of one player slot; loopStart and loopEnd are compared with getCurrentPosition, so
	 * they are in milliseconds. errRetry is 0 after a start, -1 after a pause or stop, and
	 * SndInnerUpdate only counts it up while it is positive.
	 */
	public class GSS_SCB_Info
    {
      public MediaPlayer player = null;
      /**
       * Set only by SysLockPaused on slots it paused, so SysLockResumed restarts just those and
       * not ones the game paused itself.
       */
      public boolean syslockpause = false;
      /**
       * True only after prepare succeeded; the start, volume, pause and stop paths skip the player
       * while it is false.
       */
      public boolean initialized = false;
      public String   cueName;
      public boolean     loopFlag;        // true = loop cue
      public int     loopStart;
      public int     loopEnd;
      public float     curVolume;
      public int     errRetry;
    };
    public GSS_SCB_Info[]    m_ScbInfoArray;
	
	/**
	 * Builds a SoundPool on the music stream with 16 streams, six empty player slots and 32 empty
	 * effect handles; players are only created later by MusicSetDataSource.
	 */
	public AudioHelper()
	{
		context = null;
		Sounds = null;
		
		Sounds = new SoundPool(SOUND_SE_MAX, AudioManager.STREAM_MUSIC, 0);

		m_ScbInfoArray = new GSS_SCB_Info[SOUND_MUSIC_MAX];
		for(int i = 0;i < SOUND_MUSIC_MAX; i++) m_ScbInfoArray[i] = new GSS_SCB_Info();
		
		g_sfxList = new HashMap<String,soundCueInfo>();
		g_sfxFile_SndIdList = new HashMap<String,sndFile_ID>();
		
		// Handles are indexed directly by inPlayId, so callers must pass 0 to 31 (or a negative id
		// to PlaySound) or an ArrayIndexOutOfBoundsException follows.
		m_inPlaySeList = new inPlaySeInfo[32];
		for(int i=0;i < m_inPlaySeList.length;i++){
			m_inPlaySeList[i] = new inPlaySeInfo();
		}
		
	}
	
	/**
	 * Loads the BGM table and starts building the "default" effect set; because currentSp starts
	 * as "", this first build always runs. The loader thread reads assets through context, so
	 * setContext must come first.
	 */
	public void Initialise()
	{
		g_bgmList =  AudioDataTbl.GetCueMap_S4EP2_SND_SNG();
		asyncBuildSpData("default");
	}
	
	/**
	 * Releases the SoundPool and every player slot that still holds a player.
	 */
	@Override
	public void finalize()
	{
		if (Sounds != null)
		{
			Sounds.release();
			Sounds = null;
		}
		for(int i = 0;i < SOUND_MUSIC_MAX; i++){
			if(m_ScbInfoArray[i].player != null){
				m_ScbInfoArray[i].player.release();
				m_ScbInfoArray[i].player = null;
			}
		}
	}
	

	// System Lock Control
	public void SysLockPaused()
	{
		int i;
	
		// Pauses only slots that are playing and marks them; isPlaying throws
		// IllegalStateException when a player is in a bad state, and the catch is per slot so the
		// remaining slots are still handled.
		for (i = 0; i < SOUND_MUSIC_MAX; i++)
		{
			 GSS_SCB_Info streamp = m_ScbInfoArray[i];
			 try{
			 if( streamp.initialized && streamp.player != null && streamp.player.isPlaying()){
				streamp.player.pause();
				streamp.syslockpause = true;
			}}
			 catch(IllegalStateException e){
				 Log.i(TAG,"MusicSetDataSource : try catch isPlaying()");
			 }
		}
	
		// autoPause pauses every active SoundPool stream at once, matched by autoResume in
		// SysLockResumed.
		if (Sounds != null)
			Sounds.autoPause();
	}

	
	public void SysLockResumed()
	{
		int i;
	
		for (i = 0; i < SOUND_MUSIC_MAX; i++)
		{
			GSS_SCB_Info streamp = m_ScbInfoArray[i];
			try{
			  if(streamp.initialized && streamp.player != null && streamp.syslockpause)
			  {
		    	streamp.player.start();
			  }
			  // The mark is cleared on every slot, restarted or not, so a later resume never
			  // restarts a slot twice.
			  streamp.syslockpause = false;
			}catch(IllegalStateException e){
				Log.w("mediaplayer","SysLockPaused IllegalStateException");
			}
		}
		
		if (Sounds != null)
			Sounds.autoResume();
	}

	/**
	 * Adds an entry with SoundID 0 for each leaf file name not already present, recursing into
	 * sub-synth arrays so nested groups contribute their leaves; a file used by several cues gets
	 * one entry.
	 */
	private void _AddsoundSynthInfoFileInfo(HashMap<String,sndFile_ID> sndlist , soundSynthInfo[] synthtbl)
	{
		for ( soundSynthInfo item: synthtbl )
		{
			// see if this is a sub-synth field or not
			if ( item.subSynthArray == null )
			{
				if( !sndlist.containsKey(item.fileName) )
				{
					sndFile_ID newinfo = new sndFile_ID();
					newinfo.filename = item.fileName;
					newinfo.SoundID = 0;
					sndlist.put(newinfo.filename, newinfo);
				}
			}
			else
			{
				_AddsoundSynthInfoFileInfo(sndlist , item.subSynthArray);
			}
			
		}
	}
	
	/**
	 * Name of the effect set last built; "" until the first build.
	 */
	private String currentSp = "";
	
	public void asyncBuildSpData(String name)
	{
		if( dbg_DisableSound ){
			return;
		}
		
		// Asking again for the set already built does nothing, so loaded samples are not touched.
		if( name.equals(currentSp) )
			return;
		
		try{
			// Waits in 10 ms steps for an earlier loader so two threads never fill the file table
			// at once; if interrupted, it logs and carries on.
			while( buildSpThread != null && buildSpThread.isAlive()){
				buildSpThread.join(10);
			}
		}
		catch(InterruptedException ex){
			Log.e(TAG,"too much se build");
		}
		
		currentSp = name;
		
		// The first matching substring wins in this order, e.g. "stage_zone2_zoneF" picks the Z2
		// table; a name with none of them gets the default table.
		if( currentSp.indexOf("zone1") >= 0 )
			g_sfxList =  AudioDataTbl.GetCueMap_S4EP2_SND_SE_Z1();
		else if( currentSp.indexOf("zone2") >= 0 )
			g_sfxList =  AudioDataTbl.GetCueMap_S4EP2_SND_SE_Z2();
		else if( currentSp.indexOf("zone3") >= 0 )
			g_sfxList =  AudioDataTbl.GetCueMap_S4EP2_SND_SE_Z3();
		else if( currentSp.indexOf("zone4") >= 0 )
			g_sfxList =  AudioDataTbl.GetCueMap_S4EP2_SND_SE_Z4();
		else if( currentSp.indexOf("zoneF") >= 0 )
			g_sfxList =  AudioDataTbl.GetCueMap_S4EP2_SND_SE_ZF();
		else if( currentSp.indexOf("EP1_SND_FX") >= 0 )
			g_sfxList =  AudioDataTbl.GetCueMap_S4EP1_SND_SE();
		else 
			g_sfxList =  AudioDataTbl.GetCueMap_S4EP2Default();
		
		// The old table is kept so ids of samples that are still needed can be moved instead of
		// reloaded.
		HashMap<String,sndFile_ID> oldFileList = g_sfxFile_SndIdList;
		
		g_sfxFile_SndIdList = new HashMap<String,sndFile_ID>();
		
		for( HashMap.Entry<String, soundCueInfo> cueIt :  g_sfxList.entrySet() )
		{
			soundCueInfo cueInfo = cueIt.getValue();
			
			_AddsoundSynthInfoFileInfo(g_sfxFile_SndIdList,cueInfo.synthTbl);
			
			// Cues whose name starts with "Ring" get SoundPool priority 3 instead of the default
			// 5; this writes into the cue object the table returned.
			if ( cueIt.getKey().startsWith("Ring") )
				cueInfo.priority = 3;
		}
		

		Sounds.setOnLoadCompleteListener(seLoadCompleteListener);
		
		for( HashMap.Entry<String, sndFile_ID> sndIt : oldFileList.entrySet() )
		{
			String fileName = sndIt.getKey();
			sndFile_ID oldFile = sndIt.getValue();
			sndFile_ID newFile = g_sfxFile_SndIdList.get(fileName);
			
			// A sample moves to the new table only if its status is 0 and the new set still uses
			// it; pending (-1), failed or no longer needed samples are unloaded, and a
			// still-needed one is then reloaded below.
			if ( (oldFile.loadStates == 0) && (newFile != null) )
			{
				// move cached sound info to new table
				newFile.SoundID = oldFile.SoundID;
				newFile.loadStates = oldFile.loadStates;
			}
			else
			{
				Sounds.unload(oldFile.SoundID);
			}
		}
		
		oldFileList.clear();
		oldFileList = null;
		
		// Set to 1 when any SoundPool file in the new set still lacks an id, which is the only
		// case that starts a loader thread.
		int needloaddata = 0;
		
		for( HashMap.Entry<String, sndFile_ID> sndIt : g_sfxFile_SndIdList.entrySet() )
		{
			String fileName = sndIt.getKey();
			sndFile_ID newFile = sndIt.getValue();
			
			// these effects are played through the music player instead of the SoundPool
			final String playerSeFiles[] = 
			{ 
					"S4EP2FX_146a_Worldmap1_44",
					"S4EP2FX_276_v1_1111",
					"S4EP2FX_070_S1B9_44",
					"S4EP2FX_008_S1BF_44",
					"S4EP2FX_181x_S3_D5",
					"S4EP2FX_376_v2_1202",
					"S4EP2FX_205_v1_1201_coop_spin_st",
					"S4EP2FX_292_v1_1202",
					"S4EP2FX_305_v5_1211",
					"S4EP2FX_374L_v2_1202",
					"S4EP2FX_111a_S2_8271_master_3dB_44"
					
			};
			newFile.usePlayerSE = false;
			for( int j = 0; j < playerSeFiles.length;j++){
				if( playerSeFiles[j].equals(fileName) )
				{
					newFile.usePlayerSE =  true;
					break;
				}
			}
			
			if( !newFile.usePlayerSE )
			{
				if(newFile.SoundID <= 0 ){
					needloaddata = 1;
				}
			}
		}
		
		// With nothing to load, buildSpThread keeps the finished thread, so isDoneBuildSp returns
		// 1 at once.
		if (needloaddata != 0) {
			buildSpThread = new Thread(new Runnable() {
						        	      public void run() {
						        				
						        	    	  RandomAccessFile fd = null;
						        	    	  AssetFileDescriptor asset = null;
						        	    	  try{
						        	    		  // A RootFName not starting with '/' is opened as an
						        	    		  // asset, otherwise as a file path; both handles are
						        	    		  // closed after the loop and errors opening them are
						        	    		  // ignored.
						        	    		  if( foxJniLib.RootFName.charAt(0) != '/'){
						        	    			  asset = context.getAssets().openFd(foxJniLib.RootFName);
						        	    			  FileDescriptor fileDescriptor = asset.getFileDescriptor();
						        					  long startOffset = asset.getStartOffset();
						        	    		  }
						        	    		  else{
						        	    			  fd = new RandomAccessFile(foxJniLib.RootFName, "r");
						        	    			  FileDescriptor fileDescriptor = fd.getFD();
						        	    		  }
						        	    	  }
						        	    	  catch(Exception ex){
						        	    		  
						        	    	  }
						        	    	  
						        	    	 
						        			  Iterator<Map.Entry<String, sndFile_ID> > iter = g_sfxFile_SndIdList.entrySet().iterator();
						        			  while( iter.hasNext() )
						        			  {
						        				  Map.Entry<String, sndFile_ID> it = iter.next();
						        				  sndFile_ID data = it.getValue();
						        				  
						        				  if( data.filename == null )
						        					  continue;
						        				  
						        				  // Loads only entries with no id yet that are not
						        				  // player-backed; entries moved from the old table
						        				  // already have an id and are skipped.
						        				  if ( (data.SoundID <= 0) && (!data.usePlayerSE) ) // not load
						        				  {
						        					  try{
						        						  // The asset name is the upper-cased file name plus
						        						  // ".OGG", e.g. "fx_jump" becomes "FX_JUMP.OGG"; the
						        						  // map key keeps its original case.
						        						  data.filename = data.filename.toUpperCase();
						        						  // -1 marks the load as pending until the completion listener writes the
						        						  // real status, where 0 means success. The mark is set before the load and
						        						  // the id stored under the listener's lock, so the listener finds both.
						        						  data.loadStates = -1;
						        						  synchronized (seLoadCompleteListener) {
						        						  	data.SoundID = Sounds.load(context.getAssets().openFd(data.filename+".OGG"), 1);
						        						  }
						        						  if(DBG_Audio) Log.d(TAG, "run: " + data.SoundID + " sfi name " + data.filename);
						        					  }
						        					  catch( IOException ex)
						        					  {
						        						  // invalid sound
						        						  if(DBG_Audio) Log.e(TAG, "error run: " + data.SoundID + " sfi name " + data.filename + " with error : " + ex.getMessage() );
						        					  }
					        						  // After an IOException SoundID stays 0 and
					        						  // loadStates stays -1, so playSynthInfoTbl never
					        						  // plays that file.
					        						  if( data.SoundID <= 0 )
					        						  {
					        							  Log.w(TAG,"Load sound "+data.filename+" failed.");
					        							  
						        					  }
						        				  }
						        			  }
						        			  
						        			  try{
						        				  if( fd != null ){
						        					  fd.close();
						        				  }
						        				  if( asset != null ){
						        					  asset.close();
						        				  }
						        			  }
						        			  catch( Exception ex)
						        			  {
						        				  
						        			  }
						        			
						        		}
						        	  }, "buildSpThread");
			
			buildSpThread.start();
		}
	}

	/**
	 * Runs for each finished load and writes the status to every entry with that id, 0 meaning
	 * success; it locks itself, the same lock the loader holds while storing the id, so the id is
	 * in place before the status is matched.
	 */
	private SoundPool.OnLoadCompleteListener seLoadCompleteListener = new SoundPool.OnLoadCompleteListener()
	{
		@Override
		public synchronized void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			Iterator<Map.Entry<String, sndFile_ID> > iter = g_sfxFile_SndIdList.entrySet().iterator();
			while( iter.hasNext() )
			{
				Map.Entry<String, sndFile_ID> it = iter.next();
				sndFile_ID file = it.getValue();
				
				if ( file.SoundID == sampleId )
					file.loadStates = status;
			}
			
			if (status != 0) 
				Log.e("SE", "Load error for id" + sampleId);
		}
	};

	/**
	 * Returns 0 while the loader thread is alive and 1 otherwise, including before any build.
	 */
	public synchronized int isDoneBuildSp()
	{
		if (buildSpThread != null
				&& buildSpThread.isAlive()) {
			return 0;
		}
		
		return 1;
	}
	
	/**
	 * Always reports BGM as ready, since music is prepared synchronously when a slot's data source
	 * is set.
	 */
	public synchronized int isDoneBuildBgm()
	{
		return 1;
	}
		
		

	/**
	 * Stops both streams of all 32 handles and empties them; loaded samples stay in the SoundPool,
	 * and a running loader is only warned about, not stopped.
	 */
	public void spReset()
	{
		if( buildSpThread != null && buildSpThread.isAlive() ){
			Log.w(TAG,"Reset SE while loading");
		}
		Log.i(TAG,"spReset");
		
		for(inPlaySeInfo se: m_inPlaySeList)
		{
			if(se.streamId0 > 0) Sounds.stop(se.streamId0);
			if(se.streamId1 > 0) Sounds.stop(se.streamId1);
			se.Clear();
		}
	}
	
	/**
	 * Releases all six players; initialized and cueName are left as they were, but every player
	 * call also checks player for null.
	 */
	public void mpReset()
	{
		Log.i(TAG,"mpReset");
		
		for (int i = 0; i < SOUND_MUSIC_MAX; i++)
		{
			if(m_ScbInfoArray[i].player != null) {
				m_ScbInfoArray[i].player.release();
				m_ScbInfoArray[i].player = null;
			}
		}
	}
	
	/**
	 * Releases one slot's player; id must be 0 to 5.
	 */
	public void mpResetID(int id)
	{
		Log.i(TAG,"mpResetId:" + id);
		
		if(m_ScbInfoArray[id].player != null) {
			m_ScbInfoArray[id].player.release();
			m_ScbInfoArray[id].player = null;
		}
	}
	
	public void asyncBuildBgmData(final String cueid)
	{
	}
	
	/**
	 * One sample file: SoundID is positive once the SoundPool accepted it; loadStates is 0 on
	 * success and also by default before any load, -1 while pending, any other value on failure.
	 */
	private class sndFile_ID
	{
		public String  filename;
		public int SoundID;
		public int loadStates;
		public boolean usePlayerSE;
	
	}
	
	public void buildBgmData(String cueid) {
	}

	private SoundPool Sounds = null;
	
	/**
	 * Stores the activity used for assets, system services, intents and movie requests.
	 */
	public void setContext(FoxActivity_Core activity)
 	{
 		context = activity;
 		
 	}
	
	public static AudioHelper getInstance()
	{
		if(instance == null)
			instance = new AudioHelper();
		
		return instance;
	}
	
	/**
	 * Stream ids started under one handle, at most two, each with its own synth volume so
	 * SetVolume can rescale them; 0 marks an empty place, and a third stream is logged and not
	 * recorded.
	 */
	private final class inPlaySeInfo
	{
		public int streamId0;
		public float vol0;
		public int streamId1;
		public float vol1;
		
		inPlaySeInfo(){
			streamId0 = 0;
			streamId1 = 0;
		}
		
		public void AddNewStreamId(int id,float vol)
		{
			if(streamId0 == 0){
				streamId0 = id;
				vol0 = vol;
			}
			else if( streamId1 == 0){
				streamId1 = id;
				vol1 = vol;
			}
			else{
				Log.e(TAG,"too much stream id in one se!");
			}
		}
		
		public void Clear()
		{
			streamId0 = 0;
			streamId1 = 0;
		}
	};
	
	private inPlaySeInfo[] m_inPlaySeList;

	/**
	 * Pauses the streams recorded under the handle; an empty handle does nothing.
	 */
	public void PauseSound(int inPlayId) // public method
	{
		inPlaySeInfo sinfo = m_inPlaySeList[inPlayId];
		if(sinfo.streamId0 > 0)
			Sounds.pause(sinfo.streamId0);
		if(sinfo.streamId1 > 0)
			Sounds.pause(sinfo.streamId1);
	}
	
	public void ResumeSound(int inPlayId) // public method
	{
		inPlaySeInfo sinfo = m_inPlaySeList[inPlayId];
		if(sinfo.streamId0 > 0)
			Sounds.resume(sinfo.streamId0);
		if(sinfo.streamId1 > 0)
			Sounds.resume(sinfo.streamId1);
	}
	
	/**
	 * Stops the handle's streams and empties it so the next PlaySound starts from two free places.
	 */
	public void StopSound(int inPlayId)  // public method
	{
		inPlaySeInfo sinfo = m_inPlaySeList[inPlayId];
		if(sinfo.streamId0 > 0)
			Sounds.stop(sinfo.streamId0);
		if(sinfo.streamId1 > 0)
			Sounds.stop(sinfo.streamId1);
		sinfo.Clear();
	}

	/**
	 * Groups recurse and pass the handle on; a leaf takes its SoundPool id from the file table
	 * once that file's status is 0 and caches it in SoundId. A file whose entry is new and still
	 * shows the default 0 status with SoundID 0 plays nothing and is looked up again next time.
	 */
	private int playSynthInfoTbl( final soundSynthInfo sinfo, float volume, int priority, int inPlayId)
	{
		if ( sinfo.subSynthArray != null )
		{
			for (soundSynthInfo subInfo :sinfo.subSynthArray)
			{
				inPlayId = playSynthInfoTbl(subInfo, volume, priority, inPlayId);
			}
		}
		else
		{
			// sound load state process
			if ( sinfo.SoundId == 0 )
			{
				// not load yet
				sndFile_ID file = g_sfxFile_SndIdList.get(sinfo.fileName);
				if ( (file != null ) && (file.loadStates == 0) )
				{
					// Player-backed effects reopen and restart slot 5 on every play; no stream id
					// is recorded, so a handle cannot stop them and looping is not applied.
					if (file.usePlayerSE) {
						if (inPlayId >= 0) {
							Log.e(TAG,
									"BGM SE can't have SE Handle:"
											+ sinfo.fileName);
						}

						GSS_SCB_Info streamp = m_ScbInfoArray[SOUND_MUSICBGM_MAX];
						if (streamp != null) {
							file.filename = file.filename
									.toUpperCase();
							MusicSetDataSource(streamp, file.filename
									+ ".OGG");
							MusicVolume(SOUND_MUSICBGM_MAX, sinfo.volume * volume);
							MusicStart(SOUND_MUSICBGM_MAX);
						}
						if (sinfo.loopflag)
							Log.w(TAG, "can't loop music type se!");
					}	
					else
					{
						sinfo.SoundId = file.SoundID;
					}
				}
			}
			
			if (sinfo.SoundId > 0)
			{
				// Both channels get leaf volume times caller volume, e.g. 0.8 × 0.5 = 0.4; loop -1
				// repeats forever and rate 1.0 is normal speed. The handle keeps only the leaf
				// volume so later SetVolume calls scale it.
				int streamId = Sounds.play(sinfo.SoundId, sinfo.volume * volume, sinfo.volume * volume, priority, (sinfo.loopflag)?-1:0, 1.0f);
				if( inPlayId >=0 ) m_inPlaySeList[inPlayId].AddNewStreamId(streamId,sinfo.volume);
			}
		}
		
		return inPlayId;
	}
	
	/**
	 * An unknown cue does nothing and a negative inPlayId plays untracked streams. Synth type 0
	 * layers every top-level entry, any other type plays only the first. The return value is
	 * always the inPlayId passed in.
	 */
	public int PlaySound(String cueid, float volume, int inPlayId) // public method
	{
			soundCueInfo cueInfo = g_sfxList.get(cueid);
			
			if ( cueInfo != null )
			{
				// stop whatever is still playing on this id
				if(inPlayId >= 0  ) 
				{
					StopSound(inPlayId);
				}
				
				if ( cueInfo.synthType == 0 )
				{
					for ( soundSynthInfo synthInfo: cueInfo.synthTbl)
					{
						playSynthInfoTbl(synthInfo,volume,cueInfo.priority,inPlayId);
					}
				}
				else
				{
					playSynthInfoTbl(cueInfo.synthTbl[0],volume,cueInfo.priority,inPlayId);
				}
				
			}
		return inPlayId;
	}
	
	/**
	 * Sets each recorded stream to the new volume times its stored leaf volume, e.g. leaf 0.8 with
	 * volume 0.5 gives 0.4.
	 */
	public void SetVolume(int inPlayId,float volume)  // public method
	{
		inPlaySeInfo sinfo = m_inPlaySeList[inPlayId];
		if(sinfo.streamId0 > 0)
			Sounds.setVolume(sinfo.streamId0, volume * sinfo.vol0, volume * sinfo.vol0 );
		if(sinfo.streamId1 > 0)
			Sounds.setVolume(sinfo.streamId1, volume * sinfo.vol1, volume * sinfo.vol1 );
	}

	/**
	 * One leaf sound or, when subSynthArray is set, a group whose members are played in order.
	 */
	public final class soundSynthInfo
	{
		public String fileName;              	/* name of wave to play              */
		public float volume;
		public boolean loopflag;
		public int loopStart;
		public int loopEnd;
		
		public int SoundId;
		
		public soundSynthInfo[] subSynthArray;  // if non-null, then used instead of fileName field
		
		public soundSynthInfo( String filename , double volume_,boolean loop, int loopstart ,int loopend, soundSynthInfo[] subSynthInfoArray)
		{
		    fileName = filename;
		    volume = (float)volume_;
		    loopflag = loop;
		    loopStart = loopstart;
		    loopEnd = loopend;
		    this.subSynthArray = subSynthInfoArray;
		}
	}
	
	/**
	 * A cue's synth list with the SoundPool priority shared by all its streams; priority starts at
	 * 5.
	 */
	public final class soundCueInfo
	{
		public int synthType;
		public soundSynthInfo[] synthTbl;
		public int priority;
		
		public soundCueInfo( int synthtype, soundSynthInfo[] synthinfoTbl)
		{
			synthType = synthtype;
			synthTbl = synthinfoTbl;
			priority = 5;
		}
	}
	
	/**
	 * Only slots 0 to 4 are accepted. Nothing happens if the same cue is already playing in the
	 * slot; otherwise the cue's first synth entry supplies loop data and its upper-cased name plus
	 * ".MP3" is prepared. Playback starts only when MusicStart is called.
	 */
	public void MusicSetDataSource(int id, String cueid)  // public method
	{
		if( dbg_DisableSound ){
			return;
		}
		
		if( id >= SOUND_MUSICBGM_MAX ){
			Log.w(TAG,"musicID overflow " + id);
			return;
		}
		
		GSS_SCB_Info streamp = m_ScbInfoArray[id];
		
		if( streamp == null)
			return;
		
		try{
			if( cueid.equals(streamp.cueName) &&
				streamp.initialized &&
			streamp.player != null && streamp.player.isPlaying() ){
				return;
			}
		}
		catch(IllegalStateException e){
			Log.i(TAG,"MusicSetDataSource : try catch isPlaying()");
			return;
		}
		
		Log.i(TAG,"play music:" + cueid);
		
		soundCueInfo cueInfo = g_bgmList.get(cueid);
		
		if( cueInfo == null ){
			Log.w(TAG,"can't find music:" + cueid);
			return;
		}
		
		String fname = cueid.toUpperCase();
		// The table entry's file name is upper-cased in place, so the change persists for later
		// calls.
		cueInfo.synthTbl[0].fileName = cueInfo.synthTbl[0].fileName.toUpperCase();
		{
			streamp.cueName = fname;
			streamp.loopFlag = cueInfo.synthTbl[0].loopflag;
		  	streamp.loopStart = cueInfo.synthTbl[0].loopStart;
			streamp.loopEnd = cueInfo.synthTbl[0].loopEnd;
		  	streamp.curVolume = 1;
		  	streamp.errRetry = 0;
		  	Log.d(TAG,"MusicSetDataSource: "+cueInfo.synthTbl[0].fileName+ ".MP3");
			MusicSetDataSource(streamp,cueInfo.synthTbl[0].fileName+ ".MP3");
			return;
		}
	}
	

	
	/**
	 * Releases any player in the slot before creating a new one. On Android N and newer the
	 * AssetFileDescriptor overload is used, otherwise descriptor, offset and length. If opening or
	 * preparing throws IOException the new player stays in the slot with initialized false, so
	 * start and volume calls skip it.
	 */
	public void MusicSetDataSource(GSS_SCB_Info streamp,String fname)
	{
		if( streamp.player != null) {
			streamp.player.release();
			streamp.player = null;
			streamp.initialized = false;
		}
		
		streamp.player = new MediaPlayer();
		AsyncHttpClient.log.d(TAG,"MusicSetDataSource begin: "+fname);
		
		try{
	         if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
	        	 streamp.player.setDataSource(context.getAssets().openFd(fname));
		     }
		     else{
		    	 AssetFileDescriptor asset = context.getAssets().openFd(fname);
		 		 FileDescriptor fileDescriptor = asset.getFileDescriptor();
		 		 long startOffset = asset.getStartOffset();
		 		 streamp.player.setDataSource(fileDescriptor, startOffset, asset.getLength());
		     }
			streamp.player.prepare();
			streamp.initialized = true;
		}
		catch( IOException ioe)
		{
			ioe.printStackTrace();
			Log.e(TAG,"MusicSetDataSource: use asset set data fail " + fname);
		}
		
		streamp.syslockpause = false;
		
		if( streamp.player != null){
			// Returning false from onError makes MediaPlayer go on to its completion callback, as
			// the platform defines for an unhandled error.
			streamp.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(TAG,"MusicSetDataSource: error " + fname);
					return false;
				}
			});
		}
	}
	
	/**
	 * Starts a prepared slot, then applies its stored loop flag and sets errRetry to 0; an
	 * unprepared slot is ignored.
	 */
	public void MusicStart(int id) // public method
	{
		Log.i(TAG,"MusicStart:");
		
		GSS_SCB_Info streamp = m_ScbInfoArray[id];
		
		if( streamp.initialized && streamp.player != null )
		{
			streamp.player.start();
			Log.i(TAG,"MusicStart: successful "+streamp.cueName);
			streamp.player.setLooping(streamp.loopFlag);
			streamp.errRetry = 0;
		}
	}
	
	/**
	 * Records the volume in curVolume and applies it to both channels, only on a prepared slot.
	 */
	public void MusicVolume(int id, float volume) // public method
	{
		GSS_SCB_Info streamp = m_ScbInfoArray[id];
		Log.i(TAG,"MusicVolume");
			
		try{
			if( streamp.initialized && streamp.player != null )
			{
				streamp.curVolume = volume;
				streamp.player.setVolume(volume, volume);
				Log.i(TAG,"MusicVolume: " + id + " " +volume);
			}
		}
		catch(IllegalStateException e){
			Log.e(TAG,"MusicVolume: " + e.getMessage());
		}
		
	}
	
	/**
	 * Pauses only a playing slot and sets errRetry to -1, which keeps SndInnerUpdate from counting
	 * it.
	 */
	public void MusicPause(int id) // public method
	{
		Log.i(TAG,"MusicPause:" + id);
		
		GSS_SCB_Info streamp = m_ScbInfoArray[id];
			
		try{
			if( streamp.initialized && streamp.player != null && streamp.player.isPlaying() )
			{
				 		       
				streamp.player.pause();
				Log.i(TAG,"MusicPause: successful");
				streamp.errRetry = -1;
			}
		}
		catch(IllegalStateException e){
			Log.i(TAG,"MusicPause : try catch isPlaying()");
		}
	}
	
	public void MusicStop(int id) // public method
	{
		Log.i(TAG,"MusicStop" + id);
		
		GSS_SCB_Info streamp = m_ScbInfoArray[id];
		try{
			if( streamp.initialized && streamp.player != null && streamp.player.isPlaying() )
			{
				streamp.player.stop();
				Log.i(TAG,"MusicStop: successful");
				streamp.errRetry = -1;
			}
		}
		catch(IllegalStateException e){
			Log.i(TAG,"MusicStop : try catch isPlaying()");
		}
	}
	
	/**
	 * Clearing cueName lets a later MusicSetDataSource for the same cue prepare it again instead
	 * of returning early.
	 */
	public void MusicRelease(int id) // public method
	{
		Log.i(TAG,"MusicRelease" + id);
		
		GSS_SCB_Info streamp = m_ScbInfoArray[id];
		if( streamp.player != null) {
			streamp.player.release();
			streamp.player = null;
			streamp.cueName = null;
			streamp.initialized = false;
		}
	}
	
	/**
	 * Any nonzero flag means loop; the flag is stored even on an unprepared slot, and MusicStart
	 * applies it later.
	 */
	public void MusicSetLoopFlag(int id, int flag) // public method
	{
		GSS_SCB_Info streamp = m_ScbInfoArray[id];
		
		streamp.loopFlag = (flag != 0);
		
		if( streamp.initialized && streamp.player != null )
		{
		  streamp.player.setLooping(streamp.loopFlag);
		}
		
	}
	
	/**
	 * For each looping slot that is playing, passing loopEnd seeks back by the loop length plus 5
	 * ms, e.g. loopStart 2000, loopEnd 10000 and position 10030 seek to 10030 − 8000 + 5 = 2035. A
	 * positive errRetry on a stopped slot counts up to 99 and resets to 0, ending the whole scan
	 * if the slot's cue is missing from the BGM table.
	 */
	public void SndInnerUpdate() // public method
	{
		for (GSS_SCB_Info streamp : m_ScbInfoArray) {
			try {
				  if( streamp.loopFlag && streamp.player != null && streamp.initialized )
					{
					  if (streamp.player.isPlaying()) {
						  int curpos = streamp.player.getCurrentPosition();
						  if( curpos > streamp.loopEnd){
							  streamp.player.seekTo(curpos - (streamp.loopEnd-streamp.loopStart) + 5);
							  Log.w(TAG,"seek to new pos");
						  }
						  streamp.errRetry = 0;
					  }
					  else if (streamp.errRetry > 0) {
						  streamp.errRetry++;
						  if (streamp.errRetry == 99) {
							  streamp.errRetry = 0;
							  if (g_bgmList.get(streamp.cueName) == null)
								  break;
						  }
					  }
					}
			} catch (Exception ex) {
				Log.w(TAG,"fail to seek new pos" + ex.getMessage());
			}

		}
	}
	
	/**
	 * Returns 0 while playing or paused by SysLockPaused, 1 when a player exists but is not
	 * playing (including one whose prepare failed), and 99 with no player or after an
	 * IllegalStateException.
	 */
	public int GetMusicState(int id){
		GSS_SCB_Info streamp = m_ScbInfoArray[id];
			
		try{
			if( streamp != null && streamp.player != null )
			{
				if( streamp.syslockpause ) return 0;
				if( streamp.initialized && streamp.player.isPlaying() )
				{
					return 0;
				}
				else
				{
					return 1;
				}
			}
		}
		catch(IllegalStateException e){
			Log.i(TAG,"MusicSetDataSource : try catch isPlaying()");
		}
		
		return 99;
	}
	
	/**
	 * Raises the device music stream to its maximum with no flags, so no volume UI is shown.
	 */
	void SetMaxVolume()
	{
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE); 
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	/**
	 * Hands the movie to the activity and always returns 1.
	 */
	public int VideoSetDataSource(final String fname)  // public method
	{
		context.requestMovie(fname);
		
		return 1;
	}

	/**
	 * Returns 1 while the activity's shared state equals its movie state.
	 */
	public int VideoIsPlaying() // public method
	{
		// state 3: movie playing
		if(FoxActivity_Core.m_foxState == FoxActivity_Core.foxState_Movie)
			return 1;
		else 
			return 0;
	}
	
	/**
	 * Picks the store page from IsFujisModel, then GetMarketTarget, the JP-build flag and the
	 * Tegra3 flag; if no app handles the view intent, it only logs.
	 */
	public void openUnlockWeb() // public method
	{
		Uri marketUri = null;
		if( foxJniLib.IsFujisModel() ){
			marketUri = Uri.parse("http://sp.vendor.example/appli/redirect_exp.jsp");
		}else{
			// market target 1: Samsung Apps, 2: Amazon, otherwise Google Play
			if( foxJniLib.GetMarketTarget() == 1 ){	
				if( foxJniLib.IsJpBuild() )
					marketUri = Uri.parse( "http://www.samsungapps.com/appquery/appDetail.as?appId=jp.com.calvotor." + ((foxJniLib.IsTegra3Version()) ? "sonic4ep2thd" : "sonic4ep2") );
				else
					marketUri = Uri.parse( "http://www.samsungapps.com/appquery/appDetail.as?appId=com.calvotor." + ((foxJniLib.IsTegra3Version()) ? "sonic4ep2thd" : "sonic4ep2") );
			}
			else if( foxJniLib.GetMarketTarget() == 2 )
			{
				if( foxJniLib.IsJpBuild() )
					marketUri = Uri.parse("amzn://apps/android?p=jp.com.calvotor."+ ((foxJniLib.IsTegra3Version()) ? "sonic4ep2thd" : "sonic4ep2"));
				else
					marketUri = Uri.parse("amzn://apps/android?p=com.calvotor."+ ((foxJniLib.IsTegra3Version()) ? "sonic4ep2thd" : "sonic4ep2"));
			}
			else{
				if( foxJniLib.IsJpBuild() )
					marketUri = Uri.parse("https://play.google.com/store/apps/details?id=jp.com.calvotor."+ ((foxJniLib.IsTegra3Version()) ? "sonic4ep2thd" : "sonic4ep2") );
				else
					marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.calvotor."+ ((foxJniLib.IsTegra3Version()) ? "sonic4ep2thd" : "sonic4ep2") );
			}
		}
		
		try{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, marketUri );
			context.startActivity(browserIntent);
		}
		catch( ActivityNotFoundException e )
		{
			Log.w(TAG,"fail to open market");
		}
	}
	
	/**
	 * Same store choice as openUnlockWeb for the EP1 package names, without the model check.
	 */
	public void openUnlockWebEp1() // public method
	{
		Uri marketUri = null;
		if( foxJniLib.GetMarketTarget() == 1 ){
			marketUri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId="+(foxJniLib.IsJpBuild()? "jp.com.calvotor.sonic4ep1" : "com.calvotor.sonic4epi"));
		}
		else if( foxJniLib.GetMarketTarget() == 2 )
			marketUri = Uri.parse("amzn://apps/android?p="+(foxJniLib.IsJpBuild()? "jp.com.calvotor.sonic4ep1" : "com.calvotor.sonic4epi"));
		else
			marketUri = Uri.parse("https://play.google.com/store/apps/details?id="+(foxJniLib.IsJpBuild()? "jp.com.calvotor.sonic4ep1" : "com.calvotor.sonic4epi"));
		try{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, marketUri );
			context.startActivity(browserIntent);
		}
		catch( ActivityNotFoundException e )
		{
			Log.w(TAG,"fail to open market EP1");
		}
	}
	
	/**
	 * Opens any URL with a view intent; failure to find a handler is only logged.
	 */
	public void CallOpenURL(String url) // public method
	{
		Uri uri = Uri.parse(url);
		try{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri );
			context.startActivity(browserIntent);
		}
		catch( ActivityNotFoundException e )
		{
			Log.w(TAG,"fail to open url" + url);
		}
	}
	
	public boolean EP1HasInstalled() // public method
	{
		// Any installed package whose name ends with either string counts, so a prefixed name such
		// as "jp.com.calvotor.sonic4ep1" matches too.
		final java.util.List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages( 0 /* no info */ );
		for ( PackageInfo ins : installedPackages )
		{
			if ( ins.packageName.endsWith("com.calvotor.sonic4epi") )
			{
				return true;
			}
			
			if ( ins.packageName.endsWith("com.calvotor.sonic4ep1") )
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean IsFujisModel() // public method
	{
		return foxJniLib.IsFujisModel();
	}
	
	private void myExitEp1Upsell()
	{
		
	}
	
	public void CallEp1UpShell()
	{	 
	}
	
	public void CallMoreGames()
	{	 
	}
	
	public void CallCloseMoreGames()
	{
		
	}

	public void SetAdsShow(boolean bShow)
	{
	}
	
	public void OpenContinueMsg()
	{
		context.openContinueMsg();
	}
	
	/**
	 * True only when an active network exists and its state is CONNECTED.
	 */
	public boolean IsInternetEnabled()
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
        	NetworkInfo network = cm.getActiveNetworkInfo();
        	if (network != null && network.getState() == NetworkInfo.State.CONNECTED)
        	{
        		return true;
        	}
        }
        return false;
	}
	
	public void CallSegaIdLogin(int function)
	{
		
	}
	
	public boolean IsBluetoothEnabled()
	{
		return bluetoothservice.getInstance().isEnable();
	}
	
	/**
	 * True when an activity is set and its m_mgView is non-null.
	 */
	public boolean IsUpShellShow()
	{
		if( context != null && context.m_mgView != null )
			return true;
		return false;
	}
}
