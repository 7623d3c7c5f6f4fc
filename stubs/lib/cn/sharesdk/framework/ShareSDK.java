package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's ShareSDK class (not served by any registry here).
 * Nothing needs setting up: sharing goes through Android's share chooser (see OnekeyShare).
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
