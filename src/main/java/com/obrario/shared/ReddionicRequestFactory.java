/*
 * A second RequestFactory that offers just the subreddit, saved comment and account contexts, all
 * from this package.
 */
package com.obrario.shared;

import com.google.web.bindery.requestfactory.shared.RequestFactory;

public interface ReddionicRequestFactory extends RequestFactory {
	SubredditRequest subredditRequest();

	SavedCommentRequest savedcommentRequest();

	AccountRequest accountRequest();	
}
