/*
 * One game entry parsed from a gameInfo JSON object; each field is null when its key is missing or
 * null.
 */
package com.tencent.singlegame.adsdk.logic;

import com.tencent.singlegame.adsdk.core.data.ParseUtil;

import org.json.JSONObject;

/**
 * 广告列表中的一个游戏。
 */
public class GameItem {

	public String sGameImg;
	public String sGameName;
	public String sGameTitle;
	public String sGameDesc;

	/**
	 * A null jo gives an item with every field null, because parseString checks for null.
	 */
	public GameItem(JSONObject jo) {
		sGameImg = ParseUtil.parseString(jo, "sGameImg");
		sGameName = ParseUtil.parseString(jo, "sGameName");
		sGameTitle = ParseUtil.parseString(jo, "sGameTitle");
		sGameDesc = ParseUtil.parseString(jo, "sGameDesc");
	}
}
