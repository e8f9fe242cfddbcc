package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the share service, which is not rebuilt here: openShare hands the content and image
 * it was given to Android's own share (an ACTION_SEND chooser). No sign-in handler exists.
 */
public class UMSocialService {
	private String shareContent;
	private UMImage shareMedia;

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage image) {
		shareMedia = image;
	}

	public ShareConfig getConfig() {
		return new ShareConfig();
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		if (shareMedia != null && shareMedia.getBitmap() != null) {
			String image = MediaStore.Images.Media.insertImage(activity.getContentResolver(), shareMedia.getBitmap(), "share", shareContent);
			if (image != null) {
				send.setType("image/png");
				send.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
			}
		}
		activity.startActivity(Intent.createChooser(send, null));
	}

	/** Platform settings: the stand-in shares through Android alone, so they change nothing. */
	public static class ShareConfig {
		public ShareConfig supportWXPlatform(Activity activity, String appId, String url) {
			return this;
		}

		public ShareConfig supportWXCirclePlatform(Activity activity, String appId, String url) {
			return this;
		}

		public void setWXTitle(String title) {
		}

		public void setCircleTitle(String title) {
		}

		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}
}
