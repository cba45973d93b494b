package com.obrario.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (stubs/backend/BackendStandIn.java): the service behind
 * SubredditRequest, keeping the subreddits it makes.
 */
public class SubredditService {
	public static final List<Subreddit> subreddits = new ArrayList<Subreddit>();

	/** Makes a subreddit with the next id and keeps it. */
	public static Subreddit createSubreddit() {
		Subreddit subreddit = new Subreddit((long) subreddits.size() + 1);
		subreddits.add(subreddit);
		return subreddit;
	}
}
