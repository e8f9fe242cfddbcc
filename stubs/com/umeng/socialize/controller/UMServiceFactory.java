package com.umeng.socialize.controller;

/**
 * Stand-in for the share service's factory (the share service is not rebuilt here).
 */
public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
