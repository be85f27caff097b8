/*
 * Holds request parameters as parallel key and value lists that are read back by index, plus
 * parallel lists for files to upload.
 */
package com.tencent.singlegame.adsdk.core;

import java.io.File;
import java.util.ArrayList;

/**
 * 请求参数：按加入顺序保存的键值对，以及要上传的文件。
 */
public class ServiceParameters {

	/**
	 * Pairs a file to upload with its MIME type.
	 */
	public static class mimeFile {
		public File file;
		public String mimeType;
	}

	/**
	 * add grows mKeys and mValues together, so index i in each list belongs to the same pair.
	 * Duplicate keys are kept, not merged.
	 */
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();
	/**
	 * Parallel lists like the key/value pair: getFileKey(i) and getFileValue(i) belong together.
	 */
	private ArrayList<String> mFileKeys = new ArrayList<String>();
	private ArrayList<mimeFile> mFileValues = new ArrayList<mimeFile>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int i) {
		return mKeys.get(i);
	}

	public String getValue(int i) {
		return mValues.get(i);
	}

	public int fileSize() {
		return mFileKeys.size();
	}

	public String getFileKey(int i) {
		return mFileKeys.get(i);
	}

	public mimeFile getFileValue(int i) {
		return mFileValues.get(i);
	}
}
