package com.obrario.server;

/**
 * Part of the backend stand-in (stubs/backend/BackendStandIn.java): the domain class of
 * SubredditProxy, with a getter for each property the proxy reads.
 */
public class Subreddit {
	private final Long id;
	private String name;
	private int subscribed;
	private String type;

	public Subreddit(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSubscribed() {
		return subscribed;
	}

	public String getType() {
		return type;
	}
}
