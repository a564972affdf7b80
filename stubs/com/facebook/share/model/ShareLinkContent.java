/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.share.model); not the real library.
 * ShareLinkContent: the link, title, description and image a share is handed; ShareDialog logs it.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK class, which extends ShareContent and has getters such as getContentTitle, this
 * stub gives its values out only through toString.
 */
public final class ShareLinkContent {

	private final Uri mContentUrl;
	private final String mContentTitle;
	private final String mContentDescription;
	private final Uri mImageUrl;

	private ShareLinkContent(Builder builder) {
		mContentUrl = builder.mContentUrl;
		mContentTitle = builder.mContentTitle;
		mContentDescription = builder.mContentDescription;
		mImageUrl = builder.mImageUrl;
	}

	@Override
	public String toString() {
		return "ShareLinkContent{url=" + mContentUrl + ", title=" + mContentTitle
				+ ", description=" + mContentDescription + ", image=" + mImageUrl + "}";
	}

	public static final class Builder {

		private Uri mContentUrl;
		private String mContentTitle;
		private String mContentDescription;
		private Uri mImageUrl;

		public Builder setContentUrl(Uri contentUrl) {
			mContentUrl = contentUrl;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			mContentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			mContentDescription = contentDescription;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			mImageUrl = imageUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
