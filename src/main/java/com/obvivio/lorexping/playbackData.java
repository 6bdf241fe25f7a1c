/*
 * Serializable record of one playback item: camera name and id, start and end times as ints and
 * strings, file length, total length and an isH264 flag, all public with null or 0 defaults.
 */
package com.obvivio.lorexping;

import java.io.Serializable;

public class playbackData implements Serializable
{
	private static final long serialVersionUID = 1;
	public String ID = null;
	public String camName = null;
	public String camId = null;
	public int startTime;
	public int endTime;
	public String p_start = null;
	public String p_end = null;
	public int file_len;
	public long total_time_len = 0;
	public int isH264 = 0;
}
