/*
 * Value view of a server Subreddit with a name, a type string and an int subscribed field; the
 * email address has a setter but no getter.
 */
package com.obrario.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyForName(value = "com.obrario.server.Subreddit", locator = "com.obrario.server.SubredditLocator")
public interface SubredditProxy extends ValueProxy {

	Long getId();
	
	String getName();

	void setName(String name);

	int getSubscribed();

	void setSubscribed(int subscribed);
	
	String getType();

	void setType(String type);
	
	void setEmailAddress(String emailAddress);
	
}
