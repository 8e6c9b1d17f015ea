package com.calvotor.sdk.agent.leaderboard;

/**
 * SG leaderboard criteria. Used to define the criteria for leader board fetch.
 * 
 * 
 */
public class SGLBCriteria {
	/**
	 * Max number of players count, can be requested
	 */
	public static long MAX_COUNT = 50;
	/**
	 * -1 means no start rank was given; setStartRank never stores zero or a negative value, so -1
	 * stays the marker until a positive rank is set.
	 */
	private long startRank = -1;
	/**
	 * Defaults to the cap, so a criteria built without setCount asks for the maximum page.
	 */
	private long count = MAX_COUNT;
	private boolean isHigher = true;
	private String lbname;

	/**
	 * Set Leaderboard name, that has to be fetched
	 * 
	 * @param name
	 */
	public void setLeaderboardName(String name) {
		this.lbname = name;
	}

	/**
	 * Get current leaderboard name
	 * 
	 * @return
	 */
	public String getLeaderboardName() {
		return lbname;
	}

	/**
	 * Set Page size, this defines the number of players that should be fetched.
	 * Values above {@link #MAX_COUNT} are capped.
	 * 
	 * @param count
	 */
	public void setCount(long count) {
		// Only the upper bound is enforced; zero or negative counts are stored unchanged.
		this.count = (count > MAX_COUNT) ? MAX_COUNT : count;
	}

	/**
	 * Get current Page size
	 * 
	 * @return
	 */
	public long getCount() {
		return this.count;
	}

	/**
	 * Set start rank; values that are not positive are ignored
	 * 
	 * @param rank
	 */
	public void setStartRank(long rank) {
		if (rank > 0) {
			this.startRank = rank;
		}
	}

	/**
	 * Get start rank
	 * 
	 * @return
	 */
	public long getStartRank() {
		return this.startRank;
	}

	/**
	 * Set isHigher parameter
	 * 
	 * @param isHigher
	 */
	public void setIsHigher(boolean isHigher) {
		this.isHigher = isHigher;
	}

	/**
	 * Get the current isHigher value
	 * 
	 * @return
	 */
	public boolean isHigher() {
		return this.isHigher;
	}
}
