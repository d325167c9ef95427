/*
 * An empty subclass of EventBus that adds no behaviour of its own, giving a bus type separate from
 * the default one.
 */
package com.midezo.epimapp.page.main.eventbus;

import de.greenrobot.event.EventBus;

public class ConnectEventBus extends EventBus {

}
