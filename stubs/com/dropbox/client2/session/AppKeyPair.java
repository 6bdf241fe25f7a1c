package com.dropbox.client2.session;

/**
 * STAND-IN for the Dropbox client library (see DropboxAPI): the app's key and secret.
 */
public final class AppKeyPair {

	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
