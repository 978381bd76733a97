/*
 * The channel through which PayData reports each pay server request, called on PayData's worker
 * thread.
 */
package com.lorranor.luan2;

/**
 * The pay server's answer: state 0 with the response body, another state with a message.
 */
public interface PayDataCallBack {
	void getPayDataResult(int state, String result);
}
