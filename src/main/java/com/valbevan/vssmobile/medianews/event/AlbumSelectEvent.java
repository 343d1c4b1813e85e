package com.valbevan.vssmobile.medianews.event;

/**
 * 相册点击: action 0 预览, 1 选中, 2 取消选中; name 是条目的路径
 */
public class AlbumSelectEvent {

	public final boolean deleteMode;
	public final int action;
	public final String name;

	public AlbumSelectEvent(boolean deleteMode, int action, String name) {
		this.deleteMode = deleteMode;
		this.action = action;
		this.name = name;
	}
}
