// Stand-in for the RongCloud IM SDK's MessageTag: names a message content type on the wire (its object name) and says how it is kept.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {

	/** Kept in the conversation. */
	int ISPERSISTED = 1;
	/** Kept and counted as unread. */
	int ISCOUNTED = 3;

	/** The object name, e.g. "RC:TxtMsg". */
	String value();

	int flag() default ISCOUNTED;
}
