/*
 * Wraps a LoadingDialog's callback() in a Runnable that calls it when run.
 */
package com.midezo.epimapp.widget;

class CallbackRunnable implements Runnable {
	final LoadingDialog target;
	
	CallbackRunnable(LoadingDialog target) {
		this.target = target;
	}
	
	@Override
	public void run() {
		target.callback();

	}

}
