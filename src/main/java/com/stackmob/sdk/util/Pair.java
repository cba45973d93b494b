package com.stackmob.sdk.util;

/**
 * Two values kept together, e.g. a response and its body.
 */
public class Pair<F, S> {
	public final F first;
	public final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
