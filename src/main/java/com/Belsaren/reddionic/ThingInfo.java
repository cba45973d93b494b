/*
 * A plain mutable holder where each getter returns exactly what its setter last stored, with no
 * checks or conversion. Fields never set read as Java defaults (null, 0 or false), except closed,
 * which starts at 1. Thread fields and message fields share the class, so a thread simply leaves
 * subject, body_html and context unset unless a caller fills them.
 */
package com.Belsaren.reddionic;

/**
 * One reddit thing (a thread or a message) with the fields the lists and the cache read.
 */
public class ThingInfo {
	private String name;
	private String domain;
	private boolean likes;
	private String author;
	private String id;
	/**
	 * Kept as a double, so the cache test's 1300000000.0 reads back unchanged and prints as 1.3E9
	 * when joined into a string.
	 */
	private double created_utc;
	private String title;
	private String url;
	private String thumbnail;
	private String subreddit;
	private int num_comments;
	private String selftext_html;
	private String subject;
	private String body_html;
	private String context;
	private boolean isNew;
	/**
	 * Defaults to 1, so every new thing starts closed until a caller passes 0 to setClosed; it is
	 * an int, so callers pass the numbers rather than a boolean.
	 */
	private int closed = 1;
	private boolean replyOpened = false;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDomain() { return domain; }
	public void setDomain(String domain) { this.domain = domain; }
	public boolean getLikes() { return likes; }
	public void setLikes(boolean likes) { this.likes = likes; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public double getCreated_utc() { return created_utc; }
	public void setCreated_utc(double created_utc) { this.created_utc = created_utc; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getThumbnail() { return thumbnail; }
	public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
	public String getSubreddit() { return subreddit; }
	public void setSubreddit(String subreddit) { this.subreddit = subreddit; }
	public int getNum_comments() { return num_comments; }
	public void setNum_comments(int num_comments) { this.num_comments = num_comments; }
	public String getSelftext_html() { return selftext_html; }
	public void setSelftext_html(String selftext_html) { this.selftext_html = selftext_html; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getBody_html() { return body_html; }
	public void setBody_html(String body_html) { this.body_html = body_html; }
	public String getContext() { return context; }
	public void setContext(String context) { this.context = context; }
	/**
	 * The getter for isNew is named isNew() and its setter setNew(), not setIsNew.
	 */
	public boolean isNew() { return isNew; }
	public void setNew(boolean isNew) { this.isNew = isNew; }
	/** 1 while the row is closed, 0 while it is open. */
	public int isClosed() { return closed; }
	public void setClosed(int closed) { this.closed = closed; }
	public boolean isReplyOpened() { return replyOpened; }
	public void setReplyOpened(boolean replyOpened) { this.replyOpened = replyOpened; }
	/** A comment's level below the thread: 0 for a top-level comment. */
	private int depth;
	public int getDepth() { return depth; }
	public void setDepth(int depth) { this.depth = depth; }
}
