/*
 * An empty subclass of EventBus that adds no behaviour of its own, giving a second bus type
 * distinct from ConnectEventBus.
 */
package com.midezo.epimapp.page.main.eventbus;

import de.greenrobot.event.EventBus;

public class UpdateEventBus extends EventBus {

}
