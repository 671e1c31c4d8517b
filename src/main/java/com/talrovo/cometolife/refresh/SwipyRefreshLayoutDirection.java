/*
 * Lists the swipe directions for the refresh layout, each with an integer code, and maps a code
 * back to its direction.
 */
package com.talrovo.cometolife.refresh;

/**
 * Available directions to use with {@link SwipyRefreshLayout}.
 */
public enum SwipyRefreshLayoutDirection {
	TOP(0x0), BOTTOM(0x1), BOTH(0x2);

	private int mValue;

	private SwipyRefreshLayoutDirection(int value) {
		mValue = value;
	}

	public static SwipyRefreshLayoutDirection getFromInt(int value) {
		for (SwipyRefreshLayoutDirection mode : SwipyRefreshLayoutDirection.values()) {
			if (mode.mValue == value) {
				return mode;
			}
		}
		// An unknown code, such as 5, falls back to BOTH instead of failing.
		return BOTH;
	}
}
