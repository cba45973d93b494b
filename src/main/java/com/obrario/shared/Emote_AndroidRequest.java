/*
 * Request context for emote records. Each method only queues a call to Emote_AndroidService, whose
 * instance the named locator provides, and results reach the Request's receiver after the context
 * is fired.
 */
package com.obrario.shared;

import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.ServiceName;

import java.util.List;

@ServiceName(value = "com.obrario.server.Emote_AndroidService", locator = "com.obrario.server.Emote_AndroidServiceLocator")
public interface Emote_AndroidRequest extends RequestContext {

	Request<EmoteProxy> createEmote();
	Request<Void> deleteEmote(EmoteProxy emoteProxy);
	Request<List<EmoteProxy>> queryEmotes();
	Request<EmoteProxy> readEmote(Long id);
	Request<EmoteProxy> updateEmote(EmoteProxy emote);
}
