/*
 * Stand-in for the Facebook sign-in SDK behind the login screen's Facebook button (no such SDK is
 * available to this build). It talks to no one: it signs in only the account that a test or the
 * start set with setAccount, and otherwise reports the sign-in as cancelled, as when the user
 * closes the sign-in dialog. The answer arrives later on the main thread, as a real sign-in does.
 */
package com.facebook.standin;

import android.os.Handler;
import android.os.Looper;

public final class FacebookSignIn {

	public interface Callback {
		void onSignedIn(String id, String email, String name);

		void onCancelled();
	}

	private static String accountId, accountEmail, accountName;

	private FacebookSignIn() {
	}

	/** The account the next sign-ins return; a null id removes it (sign-ins are then cancelled). */
	public static synchronized void setAccount(String id, String email, String name) {
		accountId = id;
		accountEmail = email;
		accountName = name;
	}

	public static void signIn(final Callback callback) {
		final String id, email, name;
		synchronized (FacebookSignIn.class) {
			id = accountId;
			email = accountEmail;
			name = accountName;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (id != null) {
					callback.onSignedIn(id, email, name);
				} else {
					callback.onCancelled();
				}
			}
		});
	}
}
