/*
 * Clears task rows; reset removes every row of one type.
 */
package com.valbevan.vssmobile.db;

/**
 * 任务表(task)
 */
public class TaskStore {

	/** 删除该类型的所有任务 */
	public static void reset(int type) {
		DatabaseHelper.getDatabase().delete("task", "type = ?", new String[] { String.valueOf(type) });
	}
}
