/*
 * Holds one compile-time debug switch, set to false.
 */
package com.ixdetro.video.config;

public class VideoConfig {

	/** debug模式 */
	public static final boolean DEBUG = false;

}
