/*
 * Value view of a server Emote: an emote string tied to a subreddit name, with an id that has no
 * setter.
 */
package com.obrario.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyForName(value = "com.obrario.server.Emote", locator = "com.obrario.server.EmoteLocator")
public interface EmoteProxy extends ValueProxy {

	Long getId();
	String getEmote();
	void setEmote(String emote);
	String getSubreddit();
	void setSubreddit(String subreddit);
}
