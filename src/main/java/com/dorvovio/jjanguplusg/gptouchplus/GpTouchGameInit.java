/*
 * Keeps process-wide game settings in static fields: fixed constants for the app id, server
 * address and port, and feature switches, plus mutable flags for ad display, phone model, arm
 * check, alert and nickname view. The getters and setters read and write the statics directly with
 * no synchronization, so every caller shares one copy.
 */
package com.dorvovio.jjanguplusg.gptouchplus;

public class GpTouchGameInit {

	private static final String szAppId = "APP_ID_PLACEHOLDER";
	private static final boolean bUseAdMob = false;

	private static final String szBpIp = "203.0.113.19";
	private static final int nBpPort = 14101;

	private static final boolean bFullNetwork = false;

	/**
	 * Starts true, and only SetShowAdMob changes it, independently of the constant that IsUseAdMob
	 * returns.
	 */
	private static boolean bShowAdMob = true;

	//스마트폰 기종구분
	private static final int PHONE_SIZE_NORMAL = 1;
	private static final int PHONE_SIZE_LARGE = 2;
	private static final int PHONE_SIZE_middle = 3;

	/**
	 * SetPhoneModel stores any int without checking it against the PHONE_SIZE constants.
	 */
	private static int bPhoneModel = PHONE_SIZE_NORMAL;

	/**
	 * Starts false. The activity's back-key handling reads it together with IsUseArm and
	 * IsShowAlert.
	 */
	private static boolean bArmPassed = false;
	
	private static final boolean bUseArm = false;
	
	private static boolean bShowAlert = false;
	

	private static boolean bNicknametextView = false;
	
	public static boolean IsUseAdMob() {
		return bUseAdMob;
	}

	public static boolean isShowAdMob() {
		return bShowAdMob;
	}
	
	public static void SetShowAdMob(boolean b) {
		bShowAdMob = b;
	}
	
	//기종 설정해준다.
	public static void SetPhoneModel(int model)
	{
		bPhoneModel = model;
	}
	//기종 설정얻어온다.
	public static int GetPhoneModel()
	{
		return bPhoneModel;
	}
	//닉네임 버튼 셋팅
	public static void SetNicknameTextView(boolean b)
	{
		bNicknametextView = b;
	}
	public static boolean GetNicknameTextView()
	{
		return bNicknametextView;
	}
	public static boolean IsUseArm() {
		return bUseArm;
	}
	
	public static boolean IsArmPassed() {
		return bArmPassed;
	}
	
	public static void SetArmPassed(boolean b) {
		bArmPassed = b;
	}
	
	public static boolean IsShowAlert() {
		return bShowAlert;
	}
	
	public static void SetShowAlert(boolean b) {
		bShowAlert = b;
	}
	
	public static boolean IsFullNetwork() {
		return bFullNetwork;
	}
	
	public static String GetAppId() {
		return szAppId;
	}

	public static String GetBpIp() {
		return szBpIp;
	}

	public static int GetBpPort() {
		return nBpPort;
	}
}
