package com.sollario.pushsdk;

/**
 * Callbacks of the push registration steps.
 */
public class Interfaces {

	public interface FinishedListener {
		void finished(String result);

		void cancelled();
	}

	/**
	 * Unlike FinishedListener, success carries no result and has no cancel path.
	 */
	public interface SuccessListener {
		void success();
	}
}
