// Stand-in for the RongCloud IM SDK's AnnotationNotFoundException: a registered message type lacks its @MessageTag.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {

	public AnnotationNotFoundException(String message) {
		super(message);
	}
}
