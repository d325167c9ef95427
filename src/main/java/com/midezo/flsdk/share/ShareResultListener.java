/*
 * Callbacks that report a share's outcome, each with websiteName.
 */
package com.midezo.flsdk.share;

/**
 * 分享结果监听接口
 * 
 *
 */
public interface ShareResultListener {

	void shareSuccess(String websiteName);

	void shareError(String websiteName);

	void cancelShare(String websiteName);

}
