package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * STAND-IN for the Dropbox client library (see DropboxAPI). Its sign-in is a plain stand-in:
 * startAuthentication signs in at once, as the account of the stand-in's folder, with no login
 * page; finishAuthentication then gives the session that account's token pair.
 */
public class AndroidAuthSession extends Session {

	boolean authenticated = false;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
		super(appKeyPair, accessType);
	}

	public void startAuthentication(Context context) {
		authenticated = true;
	}

	public boolean authenticationSuccessful() {
		return authenticated;
	}

	public void finishAuthentication() throws IllegalStateException {
		if (!authenticated)
			throw new IllegalStateException("not signed in");
		authenticated = false;
		setAccessTokenPair(new AccessTokenPair(DropboxAPI.account(), DropboxAPI.SECRET));
	}
}
