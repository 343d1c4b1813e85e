/*
 * One album entry: name, path, type and the selected flag that LocalAlbumActivity's delete button
 * reads. Only name and selected can be read back here.
 */
package com.valbevan.vssmobile.medianews.bean;

/**
 * 相册中的一张图片(或视频的截图)
 */
public class MediaItem {

	private String name;
	private String path;
	private int type;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
