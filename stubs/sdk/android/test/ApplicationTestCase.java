// Stand-in for Android's instrumentation test base android.test.ApplicationTestCase (not in the
// Robolectric android-all jar): createApplication() makes the Application on the context of the
// application the host runs and calls its onCreate().
package android.test;

import android.app.Application;
import android.content.Context;

import junit.framework.TestCase;

import java.lang.reflect.Method;

public abstract class ApplicationTestCase<T extends Application> extends TestCase {

    private final Class<T> applicationClass;
    private T application;

    public ApplicationTestCase(Class<T> applicationClass) {
        this.applicationClass = applicationClass;
    }

    public T getApplication() {
        return application;
    }

    protected void createApplication() {
        try {
            Context base = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            application = applicationClass.newInstance();
            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            attach.invoke(application, ((Application) base).getBaseContext());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        application.onCreate();
    }
}
