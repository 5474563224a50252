/*
 * Result callback: onSuccess receives the parsed value, while onFail carries no error detail.
 */
package com.ixdetro.video.iListener;

public interface OnHttpResponseListener<T> {
	void onSuccess(T obj);
	void onFail();
}
