package com.dropbox.client2.session;

import java.io.Serializable;

/**
 * STAND-IN for the Dropbox client library (see DropboxAPI): a signed-in account's token.
 */
public final class AccessTokenPair implements Serializable {

	private static final long serialVersionUID = 1L;
	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
