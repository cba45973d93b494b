/*
 * Client-side view of the server's Account, carried by value, so two proxies compare by their
 * property values rather than by identity; getId has no setter, so the id is read-only here.
 */
package com.obrario.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

import java.util.List;

@ProxyForName(value = "com.obrario.server.Account", locator = "com.obrario.server.AccountLocator")
public interface AccountProxy extends ValueProxy {
	String getEmailAddress();

	void setEmailAddress(String emailAddress);

	Long getId();

	String getCreated_utc();

	void setCreated_utc(String utc);

	List<String> getSession_keys();
	
	void setSession_keys(List<String> session);

	List<String> getAccounts();
	
	void setAccounts(List<String> accounts);
	
	boolean isTester();

	void setTester(boolean tester);
}
