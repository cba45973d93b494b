package com.Belsaren.reddionic;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The host's AccountManager (Robolectric's) with its Google accounts' authenticator: an account
 * with no cached token (none yet, or invalidated) gets a fresh one, issued by the backend
 * stand-in's account service. Set for every test in robolectric.properties.
 */
@Implements(AccountManager.class)
public class GoogleAccounts extends ShadowAccountManager {
	@Implementation
	@Override
	protected String blockingGetAuthToken(Account account, String authTokenType, boolean notifyAuthFailure) {
		if (peekAuthToken(account, authTokenType) == null) {
			setAuthToken(account, authTokenType, StandIns.backend.token(account.name));
		}
		return super.blockingGetAuthToken(account, authTokenType, notifyAuthFailure);
	}
}
