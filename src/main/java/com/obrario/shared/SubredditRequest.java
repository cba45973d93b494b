/*
 * Request context for subreddits, bound to the same SubredditService and locator as the nested
 * context in MyRequestFactory; ReddionicRequestFactory hands out this one.
 */
package com.obrario.shared;

import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.ServiceName;

import java.util.List;

@ServiceName(value = "com.obrario.server.SubredditService", locator = "com.obrario.server.SubredditServiceLocator")
public interface SubredditRequest extends RequestContext {

	Request<SubredditProxy> createSubreddit();

	/**
	 * Returns Request<Void>, so the receiver firing without a server failure is the only sign the
	 * delete succeeded.
	 */
	Request<Void> deleteSubreddit(SubredditProxy subredditProxy);

	Request<List<SubredditProxy>> querySubreddits();

	Request<SubredditProxy> readSubreddit(Long id);

	Request<SubredditProxy> updateSubreddit(SubredditProxy subreddit);
}
