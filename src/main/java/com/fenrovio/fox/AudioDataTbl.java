package com.fenrovio.fox;

import java.util.HashMap;

/**
 * Sound cue tables read by AudioHelper: cue name -> AudioHelper.soundCueInfo. The game's own cue
 * data is not part of this source; each table holds one placeholder cue pointing at a placeholder
 * asset (AudioHelper adds ".OGG" to effect files and ".MP3" to music files, upper-cased).
 * Every call returns a new map, since AudioHelper changes the entries it gets.
 */
public final class AudioDataTbl
{
	/** Asset base name of the placeholder effect (PLACEHOLDER_SE.OGG). */
	static final String PLACEHOLDER_SE_FILE = "PLACEHOLDER_SE";
	/** Asset base name of the placeholder music (PLACEHOLDER_BGM.MP3). */
	static final String PLACEHOLDER_BGM_FILE = "PLACEHOLDER_BGM";

	private AudioDataTbl()
	{
	}

	/**
	 * A table with one cue that plays one file once at full volume.
	 */
	private static HashMap<String, AudioHelper.soundCueInfo> OneCueMap(String cueName, String fileName)
	{
		AudioHelper helper = AudioHelper.getInstance();
		HashMap<String, AudioHelper.soundCueInfo> map = new HashMap<String, AudioHelper.soundCueInfo>();
		AudioHelper.soundSynthInfo[] tbl = { helper.new soundSynthInfo(fileName, 1.0, false, 0, 0, null) };
		map.put(cueName, helper.new soundCueInfo(0, tbl));
		return map;
	}

	/** Music (BGM) table. */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SNG()
	{
		return OneCueMap("PLACEHOLDER_BGM", PLACEHOLDER_BGM_FILE);
	}

	/** Effect table of a set whose name contains "zone1". */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_Z1()
	{
		return OneCueMap("PLACEHOLDER_SE_Z1", PLACEHOLDER_SE_FILE);
	}

	/** Effect table of a set whose name contains "zone2". */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_Z2()
	{
		return OneCueMap("PLACEHOLDER_SE_Z2", PLACEHOLDER_SE_FILE);
	}

	/** Effect table of a set whose name contains "zone3". */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_Z3()
	{
		return OneCueMap("PLACEHOLDER_SE_Z3", PLACEHOLDER_SE_FILE);
	}

	/** Effect table of a set whose name contains "zone4". */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_Z4()
	{
		return OneCueMap("PLACEHOLDER_SE_Z4", PLACEHOLDER_SE_FILE);
	}

	/** Effect table of a set whose name contains "zoneF". */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2_SND_SE_ZF()
	{
		return OneCueMap("PLACEHOLDER_SE_ZF", PLACEHOLDER_SE_FILE);
	}

	/** Effect table of a set whose name contains "EP1_SND_FX". */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP1_SND_SE()
	{
		return OneCueMap("PLACEHOLDER_SE_EP1", PLACEHOLDER_SE_FILE);
	}

	/** Effect table of any other set (first built as "default"). */
	public static HashMap<String, AudioHelper.soundCueInfo> GetCueMap_S4EP2Default()
	{
		return OneCueMap("PLACEHOLDER_SE_DEFAULT", PLACEHOLDER_SE_FILE);
	}
}
