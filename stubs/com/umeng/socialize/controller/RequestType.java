package com.umeng.socialize.controller;

/**
 * Stand-in for the share service's request kinds (the share service is not rebuilt here).
 */
public enum RequestType {
	SOCIAL
}
