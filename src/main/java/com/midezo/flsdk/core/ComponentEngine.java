/*
 * Holds one instance per component class and the key-value settings from assets/config.properties,
 * and fills annotated fields from both. init must run before any injection: it empties the
 * instance cache and reloads the settings. BaseApplication calls it at startup, and tests reach it
 * through bind. getInstance creates components lazily with their no-argument constructor. inject
 * walks a target's app classes, setting Config fields from the settings and Autowired fields from
 * getInstance.
 */
package com.midezo.flsdk.core;

import android.content.Context;

import com.midezo.flsdk.test.BaseTestCase;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 组件引擎：组件单例、配置和注入
 */
public class ComponentEngine {

	private static final String CONFIG_FILE = "config.properties";

	private static final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();

	private static Properties config = new Properties();

	public static synchronized void init(Context context) {
		components.clear();
		config = new Properties();
		try {
			// Reads the file as UTF-8 so non-ASCII values survive; the InputStream overload of
			// Properties.load assumes ISO-8859-1.
			InputStreamReader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8");
			config.load(reader);
			reader.close();
		} catch (Exception e) {
			// A missing or unreadable file stops startup rather than leaving the settings empty.
			throw new RuntimeException("无法读取配置文件 " + CONFIG_FILE, e);
		}
	}

	public static void bind(BaseTestCase<?> testCase) {
		init(testCase.getApplication());
	}

	public static String getConfig(String key) {
		return config.getProperty(key);
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T> T getInstance(Class<T> componentClass) {
		Object component = components.get(componentClass);
		if (component == null) {
			try {
				// Needs an accessible no-argument constructor. A component constructor runs inject
				// itself, so its Autowired fields re-enter this synchronized method on the same
				// thread, which Java's reentrant locks allow.
				component = componentClass.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			components.put(componentClass, component);
		}
		return (T) component;
	}

	/**
	 * 注入对象(含父类、静态字段)的@Config和@Autowired字段
	 */
	public static void inject(Object target) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Config configKey = field.getAnnotation(Config.class);
				Autowired autowired = field.getAnnotation(Autowired.class);
				if (configKey == null && autowired == null) {
					continue;
				}
				Object value = configKey != null ? convert(getConfig(configKey.value()), field.getType())
						: getInstance(field.getType());
				try {
					field.setAccessible(true);
					// Static fields are set on the class, so every instance sees the most recently
					// injected value.
					field.set(Modifier.isStatic(field.getModifiers()) ? null : target, value);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	private static Object convert(String value, Class<?> type) {
		// A missing key gives false for booleans and 0 for ints, and parseBoolean is true only for
		// "true" in any case. An int value of "8 " with a trailing space becomes 8. Any other
		// field type receives the raw string.
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.parseBoolean(value);
		}
		if (type == int.class || type == Integer.class) {
			return value == null ? 0 : Integer.parseInt(value.trim());
		}
		return value;
	}
}
