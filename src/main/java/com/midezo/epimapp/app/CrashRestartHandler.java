/*
 * Handles every uncaught exception by calling EpimApp.restartApp and ignores the thread and the
 * throwable.
 */
package com.midezo.epimapp.app;

class CrashRestartHandler implements Thread.UncaughtExceptionHandler {

    final EpimApp app;

    CrashRestartHandler(EpimApp app){
        this.app=app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        app.restartApp();
    }
}
