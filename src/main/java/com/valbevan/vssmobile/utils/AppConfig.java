/*
 * Holds process-wide mutable state as public static fields: session and login values, server
 * addresses, playback and screen flags, the current device, channel and stream selection, and a
 * device list. Any class can read or overwrite these fields directly, and nothing here
 * synchronizes that access, so every caller shares one copy per process.
 */
package com.valbevan.vssmobile.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AppConfig {
	public static int pageIndex = 0;
	public static String sessionKey = "";
	public static boolean isRecording = false;
	public static String cmsUrl = "http://cms.vendor.example:9601";

	public static int height = 288;
	public static int width = 352;
	public static String password = "";
	public static String token = "";
	public static String cmsHost = "cms.partner.example";
	public static boolean autoReconnect = true;
	/**
	 * Day bounds kept as "HH:mm" strings, covering a whole day by default.
	 */
	public static String dayStartTime = "00:00";
	public static String dayEndTime = "23:59";
	public static String routeTag = "";
	public static boolean isBusy = false;

	public static int defaultLayout = 4;
	public static String selectedDevice = "";
	public static String selectedChannel = "";
	public static String selectedStream = "";
	/**
	 * Shared mutable collections: callers change their contents in place rather than replacing
	 * them.
	 */
	public static List<Integer> selectedIndexes = new ArrayList<Integer>();
	public static Map<String, Integer> channelCounts = new HashMap<String, Integer>();
	public static String queryDate = "";
	public static String queryTag = "";
	public static String lastDeviceId = "";
	public static String lastLoginName = "";
	public static String userName = "";
	public static String serverUrl = "http://203.0.113.10:8300";
	public static JSONArray deviceList = new JSONArray();
	/**
	 * Has no initializer, so it starts as false like the other boolean flags.
	 */
	public static boolean isDemo;
	
	public static boolean isPlaying = false;
	public static boolean isLogged = false;
	public static boolean historySyncing = false;
	public static boolean isMuted = false;
	public static boolean isFullScreen = false;		
	public static String deviceSerial = "";
	public static String avatarPath = "";
	public static String cachedAddress = "";
	public static String siteUrl = "http://www.vendor.example";	
	
	private static Hashtable<String, Boolean> flags = new Hashtable<String, Boolean>();	
}
