/*
 * Value view of a server SavedComment: an email address, a link, an author and a thing id, two
 * time strings, and the text held as a list of strings. The id has no setter.
 */
package com.obrario.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

import java.util.List;

@ProxyForName(value = "com.obrario.server.SavedComment", locator = "com.obrario.server.SavedCommentLocator")
public interface SavedCommentProxy extends ValueProxy {

	Long getId();
	
	String getEmailAddress();

	void setEmailAddress(String emailAddress);
	
	String getLink();

	void setLink(String link);

	String getSaved_UTC();

	void setSaved_UTC(String saved_utc);
	
	String getCreated_UTC();

	void setCreated_UTC(String created_utc);

	List<String> getText();
	
	void setText(List<String> comment);
	
	String getAuthor();

	void setAuthor(String author);
	
	String getThingID();

	void setThingID(String thingID);
}
