package com.lanrilor.bean;

/**
 * The newest version the server offers (body of sysUpdate/findSysUpdate.htm).
 */
public class VersionInfo {

	/**
	 * Plain public fields, 0 or null until filled.
	 */
	public int versionCode;

	public String versionName;

	public String downloadUrl;

	public String description;
}
