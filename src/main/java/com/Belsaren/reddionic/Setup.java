package com.Belsaren.reddionic;

/**
 * Holds the push sender id and backend base URL as fixed constants.
 */
public class Setup {
	// GCM sender id
	public static final String SENDER_ID = "sender@mail.example";

	// Backend project name
	private static final String APP_NAME = "YOUR_APP_ID";
	
	// Base URL of the backend server
	public static final String PROD_URL = "https://backend.example";
	
}
