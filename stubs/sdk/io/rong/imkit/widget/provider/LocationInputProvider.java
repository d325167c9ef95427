// Stand-in for the RongCloud IMKit's LocationInputProvider: the "+" panel's location plugin. It asks the app's
// RongIM.LocationProvider for a place and sends the LocationMessage it hands back to the conversation.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class LocationInputProvider extends InputProvider.ExtendProvider {

	public LocationInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		return context.getDrawable(android.R.drawable.ic_menu_mylocation);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "位置";
	}

	@Override
	public void onPluginClick(View view) {
		final Conversation.ConversationType type = conversationType;
		final String target = targetId;
		if (RongIM.getLocationProvider() != null) {
			RongIM.getLocationProvider().onStartLocation(view.getContext(),
					message -> RongIM.getInstance().sendMessage(type, target, message));
		}
	}
}
