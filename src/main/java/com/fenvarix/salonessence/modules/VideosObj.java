/*
 * Mutable holder for one video entry: a title, a thumbnail image reference and a video URL, each a
 * string with a getter and a setter.
 */
package com.fenvarix.salonessence.modules;

public class VideosObj {
	private String video_title;
	private String video_thumb_image;
	private String video_url;

	public String getVideo_title() {
		return video_title;
	}

	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}

	public String getVideo_thumb_image() {
		return video_thumb_image;
	}

	public void setVideo_thumb_image(String video_thumb_image) {
		this.video_thumb_image = video_thumb_image;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
}
