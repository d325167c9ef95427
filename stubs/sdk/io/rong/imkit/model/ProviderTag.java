// Stand-in for the RongCloud IMKit's ProviderTag: says which message content a message template renders, and whether
// its rows show the sender's portrait.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {

	Class<? extends MessageContent> messageContent();

	boolean showPortrait() default true;

	boolean showSummaryWithName() default true;
}
