/*
 * Holds one date's section title and its items; the list starts empty and is returned directly, so
 * callers fill it in place.
 */
package com.valbevan.vssmobile.medianews.bean;

import java.util.ArrayList;

/**
 * 相册的一组(同一天拍的)
 */
public class AlbumGroup {

	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_VIDEO = 1;

	private String name;
	private ArrayList<MediaItem> items = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<MediaItem> getItems() {
		return items;
	}
}
