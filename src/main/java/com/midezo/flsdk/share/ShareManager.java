/*
 * Sends a share request to the component ComponentEngine returns for the given class, with type,
 * message and listener passed unchanged.
 */
package com.midezo.flsdk.share;

import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.core.ComponentEngine;

public class ShareManager extends BaseComponent {

	public void startShare(Class componentClass, int type,
			ShareMessage sMessage, ShareResultListener listener) {
		((BaseShare) ComponentEngine.getInstance(componentClass))
				.startShare(type, sMessage, listener);
	}

}
