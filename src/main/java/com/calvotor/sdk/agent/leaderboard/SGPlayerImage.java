package com.calvotor.sdk.agent.leaderboard;

/**
 * SG player images, used for leaderboards
 * 
 * 
 */
public class SGPlayerImage {
	private String url;
	private int width;
	private int height;
	private byte[] imgData;

	/**
	 * Leaves url null and both sizes zero.
	 */
	public SGPlayerImage() {
	}

	/**
	 * The byte array is kept as given, so later changes by the caller show through getImage.
	 */
	public SGPlayerImage(String url, int width, int height, byte[] data) {
		this.url = url;
		this.width = width;
		this.height = height;
		this.imgData = data;
	}

	/**
	 * Get image width
	 * 
	 * @return
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * Get image height
	 * 
	 * @return
	 */
	public int getHeight() {
		return this.height;
	}

	/**
	 * Get url string which was used to fetch the image
	 * 
	 * @return
	 */
	public String getImageURL() {
		return this.url;
	}

	/**
	 * Get image in bytes
	 * 
	 * @return
	 */
	public byte[] getImage() {
		return this.imgData;
	}
}
