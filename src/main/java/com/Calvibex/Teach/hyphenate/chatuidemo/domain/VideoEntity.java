/*
 * Plain mutable holder for one video's title, id, path, duration and size.
 */
package com.Calvibex.Teach.hyphenate.chatuidemo.domain;

public class VideoEntity {

	public String title;
	public int ID;

	public String filePath;
	public int duration;
	public int size;
	public VideoEntity() {
		super();
	}

}
