/*
 * Value carrying a message text and a recipient string; MessageRequest in MyRequestFactory sends
 * it by binding it as the instance of send().
 */
package com.obrario.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyForName(value = "com.obrario.server.Message", locator = "com.obrario.server.MessageLocator")
public interface MessageProxy extends ValueProxy {
	String getMessage();

	void setMessage(String message);

	String getRecipient();

	void setRecipient(String recipient);
}
