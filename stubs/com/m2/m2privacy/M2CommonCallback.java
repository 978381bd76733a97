package com.m2.m2privacy;

/**
 * Stand-in for the m2privacy library, which no registry serves: the answer of a privacy dialog.
 */
public interface M2CommonCallback {
	void onResult(String ret);
}
