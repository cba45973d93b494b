/*
 * Declares the client's RequestFactory. Each accessor at the bottom hands out a request context
 * whose methods queue calls to the server class named in its @ServiceName, and nothing reaches the
 * server until that context is fired. Four contexts are nested here and four come from
 * com.obrario.shared.
 */
package com.obrario.client;

import com.google.web.bindery.requestfactory.shared.InstanceRequest;
import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.RequestFactory;
import com.google.web.bindery.requestfactory.shared.ServiceName;
import com.obrario.shared.AccountRequest;
import com.obrario.shared.Emote_AndroidRequest;
import com.obrario.shared.MessageProxy;
import com.obrario.shared.RegistrationInfoProxy;
import com.obrario.shared.SavedCommentRequest;
import com.obrario.shared.SubredditProxy;
import com.obrario.shared.Test_AndroidRequest;

import java.util.List;

public interface MyRequestFactory extends RequestFactory {

	@ServiceName(value = "com.obrario.server.HelloWorldService")
	interface HelloWorldRequest extends RequestContext {
		Request<String> getMessage();
	}

	@ServiceName(value = "com.obrario.server.RegistrationInfo")
	public interface RegistrationInfoRequest extends RequestContext {
		/**
		 * InstanceRequest methods run on the server object behind a proxy, so the caller must bind
		 * one with using(proxy) before firing; register and unregister return nothing.
		 */
		InstanceRequest<RegistrationInfoProxy, Void> register();
		InstanceRequest<RegistrationInfoProxy, Void> unregister();
	}

	@ServiceName(value = "com.obrario.server.Message")
	interface MessageRequest extends RequestContext {
		InstanceRequest<MessageProxy, String> send();
	}

	/**
	 * With a locator named, these service methods need not be static, because the locator supplies
	 * the service instance the calls run on.
	 */
	@ServiceName(value = "com.obrario.server.SubredditService", locator = "com.obrario.server.SubredditServiceLocator")
	interface SubredditRequest extends RequestContext {
		Request<SubredditProxy> createSubreddit();
		Request<Void> deleteSubreddit(SubredditProxy subredditProxy);
		Request<List<SubredditProxy>> querySubreddits();
		Request<SubredditProxy> readSubreddit(Long id);
		Request<SubredditProxy> updateSubreddit(SubredditProxy subreddit);
	}

	/**
	 * Returns the nested SubredditRequest, not the one in com.obrario.shared, though both name the
	 * same service and locator.
	 */
	SubredditRequest subredditRequest();
	HelloWorldRequest helloWorldRequest();
	RegistrationInfoRequest registrationInfoRequest();
	MessageRequest messageRequest();
	Test_AndroidRequest test_AndroidRequest();
	SavedCommentRequest savedCommentRequest();
	AccountRequest accountRequest();
	Emote_AndroidRequest emote_AndroidRequest();
}
