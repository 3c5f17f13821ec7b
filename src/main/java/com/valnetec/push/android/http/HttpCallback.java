/*
 * Result callback: onSuccess takes a string, and onFailure carries no detail.
 */
package com.valnetec.push.android.http;

public interface HttpCallback
{
	void onSuccess(String data);

	void onFailure();
}
