package com.fenrovio.fox;

import java.util.HashMap;

/**
 * Sound cue tables read by AudioHelper: cue name -> AudioHelper.soundCueInfo. The game's own cue
 * data is not part of this source. Every effect table holds the two effects the Java side plays by
 * name (foxJniLib.PlaySE("OK") and PlaySE("Cancel")), and the music table one placeholder tune;
 * each cue points at a placeholder asset (AudioHelper upper-cases the file name and adds ".OGG" to
 * effect files and ".MP3" to music files).
 * Every call returns a new map, since AudioHelper changes the entries it gets.
 */
public final class AudioDataTbl
{
	/** Asset base name of the placeholder effect (PLACEHOLDER_SE.OGG). */
	static final String PLACEHOLDER_SE_FILE = "PLACEHOLDER_SE";
	/** Asset base name of the placeholder music (PLACEHOLDER_BGM.MP3). */
	static final String PLACEHOLDER_BGM_FILE = "PLACEHOLDER_BGM";
	/** Length of PLACEHOLDER_BGM.MP3 in ms: its loop region is the whole file. */
	static final int PLACEHOLDER_BGM_MS = 1100;

	/**
	 * Only static tables; this class has no instances.
	 */
	private AudioDataTbl()
	{
	}

	/**
	 * A cue that plays one file once at full volume.
	 */
	private static AudioHelper.soundCueInfo OneFileCue(String fileName, int loopEnd)
	{
		// soundSynthInfo and soundCueInfo are inner classes, so each one is built on the shared
		// AudioHelper instance.
		AudioHelper helper = AudioHelper.getInstance();
		// Effects pass loopEnd 0. Music passes PLACEHOLDER_BGM_MS, so its loop region spans the
		// whole 1100 ms file.
		AudioHelper.soundSynthInfo[] tbl = { helper.new soundSynthInfo(fileName, 1.0, false, 0, loopEnd, null) };
		return helper.new soundCueInfo(0, tbl);
	}

	/** The effects the Java side names. */
	private static HashMap<String, AudioHelper.soundCueInfo> SeCueMap()
	{
		HashMap<String, AudioHelper.soundCueInfo> map = new HashMap<String, AudioHelper.soundCueInfo>();
		// Both keys use the same file, but each gets its own cue object, so AudioHelper changing
		// one does not change the other.
		map.put("OK", OneFileCue(PLACEHOLDER_SE_FILE, 0));
		map.put("Cancel", OneFileCue(PLACEHOLDER_SE_FILE, 0));
		return map;
	}

	/** Music (BGM) table. */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SNG()
	{
		HashMap<String, AudioHelper.soundCueInfo> map = new HashMap<String, AudioHelper.soundCueInfo>();
		map.put("PLACEHOLDER_BGM", OneFileCue(PLACEHOLDER_BGM_FILE, PLACEHOLDER_BGM_MS));
		return map;
	}

	/** Effect table of a set whose name contains "zone1". */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_Z1()
	{
		// Each zone gets its own fresh map holding the same two cues; no map is shared between
		// zones.
		return SeCueMap();
	}

	/** Effect table of a set whose name contains "zone2". */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_Z2()
	{
		return SeCueMap();
	}

	/** Effect table of a set whose name contains "zone3". */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_Z3()
	{
		return SeCueMap();
	}

	/** Effect table of a set whose name contains "zone4". */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_Z4()
	{
		return SeCueMap();
	}

	/** Effect table of a set whose name contains "zoneF". */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_ZF()
	{
		return SeCueMap();
	}

	/** Effect table of a set whose name contains "EP1_SND_FX". */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP1_SND_SE()
	{
		return SeCueMap();
	}

	/** Effect table of any other set (first built as "default"). */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2Default()
	{
		return SeCueMap();
	}
}
