package com.dropbox.client2.session;

/**
 * STAND-IN for the Dropbox client library (see DropboxAPI): a session holds the app's key pair,
 * the kind of access it asks for and, once signed in, the account's token pair.
 */
public abstract class Session {

	public enum AccessType { DROPBOX, APP_FOLDER }

	protected final AppKeyPair appKeyPair;
	protected final AccessType accessType;
	private AccessTokenPair accessTokenPair = null;

	protected Session(AppKeyPair appKeyPair, AccessType accessType) {
		this.appKeyPair = appKeyPair;
		this.accessType = accessType;
	}

	public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}
}
