/*
 * Opens the shared database that holds the favorite table, creating the tables if needed.
 */
package com.valbevan.vssmobile.db;

/**
 * 收藏表(favorite)所在的数据库
 */
public class FavoriteDbManager {

	public static void init() {
		DatabaseHelper.getDatabase();
	}
}
