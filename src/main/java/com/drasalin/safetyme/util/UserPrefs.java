/*
 * Stores the user id, phone number, WeChat profile fields, consent and permission flags,
 * month-card price, login date and vip value in the "userinfo" SharedPreferences file. getInstance
 * creates one instance on first use, and the constructor sets the static prefs and editor that
 * every getter and setter uses. Each setter puts one key and calls commit, which writes to disk
 * synchronously on the calling thread.
 */
package com.drasalin.safetyme.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {

	private String prefsName = "userinfo";
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;
	private static UserPrefs instance = null;

	/**
	 * The constructor is public, so calling it directly replaces the shared static prefs and
	 * editor even when an instance already exists.
	 */
	public UserPrefs(Context context) {
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * Only the Context from the first call is used; later contexts are ignored once instance is
	 * set.
	 */
	public static UserPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new UserPrefs(context);
		}
		return instance;
	}

	/**
	 * 获取md5 中间密串
	 */
	public String getMD5SecurityCode() {
		// When a key is absent, the string getters return "", except price and vip, which return
		// "0"; the boolean getters return false.
		return prefs.getString("securitycode", "");
	}

	public void putMD5SecurityCode(String code) {
		editor.putString("securitycode", code);
		editor.commit();
	}
	/**
	 * 是否同意隐私策略
	 */
	public boolean isAgreeSecret() {
		return prefs.getBoolean("agreesrcret", false);
	}

	public void setAgreeSecret(boolean flag) {
		editor.putBoolean("agreesrcret", flag);
		editor.commit();
	}
	/**
	 * 用户id
	 */
	public String getUserid() {
		// PayActivity sends this value as openId in its order and notify requests.
		return prefs.getString("userid", "");
	}

	public void putUserid(String userid) {
		editor.putString("userid", userid);
		editor.commit();
	}

	/**
	 *是否拒绝过权限
	 */
	public boolean getRequestPermissionState() {
		return prefs.getBoolean("permission", false);
	}

	public void setRequestPermissionState(boolean state) {
		editor.putBoolean("permission", state);
		editor.commit();

	}

	public String getPhoneNum() {
		return prefs.getString("phonenum", "");
	}

	public void putPhoneNum(String phonenum) {
		editor.putString("phonenum", phonenum);
		editor.commit();
	}

	// 微信的信息

	public String getWeChatName() {
		return prefs.getString("wechatname", "");
	}

	public void putWeChatName(String wechatname) {
		editor.putString("wechatname", wechatname);
		editor.commit();

	}

	public String getWeChatId() {
		return prefs.getString("wechatid", "");
	}

	public void putWeChatId(String wechatid) {
		editor.putString("wechatid", wechatid);
		editor.commit();

	}

	public String getWeChatPic() {
		return prefs.getString("wechatpic", "");
	}

	public void putWeChatPic(String wechatpic) {
		editor.putString("wechatpic", wechatpic);
		editor.commit();

	}

	public void putMonthCardPrice(String price) {
		editor.putString("monthcardprice", price);
		editor.commit();

	}

	public String getMonthCardPrice() {
		return prefs.getString("monthcardprice", "0");
	}

	public void putLoginDate(String logindate) {
		editor.putString("logindate", logindate);
		editor.commit();

	}

	public String getLoginDate() {
		return prefs.getString("logindate", "");
	}

	public String getVip() {
		return prefs.getString("vip", "0");
	}

	public void putVip(String vip) {
		editor.putString("vip", vip);
		editor.commit();

	}

}
