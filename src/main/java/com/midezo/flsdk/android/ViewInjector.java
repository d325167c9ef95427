/*
 * Wires a screen object to its views by reflection. It walks the object's class chain until the
 * first android framework class, fills Widget fields by id and attaches click listeners that call
 * OnClickBy methods. It then hands the object to ComponentEngine for Config and Autowired fields.
 * Activities enter through onCreate; fragments call inject with their inflated view.
 */
package com.midezo.flsdk.android;

import android.app.Activity;
import android.view.View;

import com.midezo.flsdk.core.ComponentEngine;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注入@Widget、@OnClickBy和@Autowired
 */
class ViewInjector {

	/**
	 * Activity创建时：设为当前context，设置@ContentView，注入并登记
	 */
	static void onCreate(Activity activity) {
		BaseActivity.context = activity;
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		// Searches the decor view, so setContentView has to come first or the annotated ids are
		// not found.
		inject(activity, activity.getWindow().getDecorView());
		ActivityManageHalper.add(activity);
	}

	static void inject(final Object target, View root) {
		// Stopping at android classes means only fields and methods declared by the target and its
		// app superclasses are scanned.
		for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Widget widget = field.getAnnotation(Widget.class);
				if (widget != null) {
					try {
						field.setAccessible(true);
						// An id missing from root stores null in the field rather than failing.
						field.set(target, root.findViewById(widget.value()));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClickBy onClickBy = method.getAnnotation(OnClickBy.class);
				if (onClickBy == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClickBy.value()) {
					// An id absent from root makes findViewById return null, and this call then
					// throws.
					root.findViewById(id).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The annotated method must take exactly one View parameter;
								// otherwise invoke throws IllegalArgumentException at click time.
								method.invoke(target, v);
							} catch (InvocationTargetException e) {
								// Unwraps the method's own exception so the crash shows its real
								// cause.
								throw new RuntimeException(e.getCause());
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
		ComponentEngine.inject(target);
	}
}
