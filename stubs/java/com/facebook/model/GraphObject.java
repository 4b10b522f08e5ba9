// Stand-in for com.facebook.model.GraphObject of the Facebook Android SDK 3.x: typed views over a JSONObject (getFirstName reads "first_name").
package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();

	Object getProperty(String propertyName);

	final class Factory {
		public static <T extends GraphObject> T create(Class<T> graphObjectClass) {
			return create(new JSONObject(), graphObjectClass);
		}

		public static <T extends GraphObject> T create(final JSONObject json, Class<T> graphObjectClass) {
			return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(), new Class<?>[] { graphObjectClass },
					new InvocationHandler() {
						public Object invoke(Object proxy, Method m, Object[] args) throws JSONException {
							String name = m.getName();
							int n = args == null ? 0 : args.length;
							if (name.equals("equals") && n == 1)
								return proxy == args[0];
							if (name.equals("hashCode") && n == 0)
								return System.identityHashCode(proxy);
							if (name.equals("toString") && n == 0)
								return json.toString();
							if (name.equals("getInnerJSONObject"))
								return json;
							if (name.equals("getProperty"))
								return json.isNull((String) args[0]) ? null : json.get((String) args[0]);
							if (name.startsWith("set") && n == 1) {
								json.put(key(name), unwrap(args[0]));
								return null;
							}
							if (name.startsWith("get") && n == 0) {
								Object v = json.isNull(key(name)) ? null : json.get(key(name));
								if (v instanceof JSONObject && GraphObject.class.isAssignableFrom(m.getReturnType()))
									return create((JSONObject) v, m.getReturnType().asSubclass(GraphObject.class));
								// A JSONArray is returned as it is, so a getter declared to return
								// a List fails with a ClassCastException here, where the SDK wraps
								// arrays in a GraphObjectList.
								return v != null && m.getReturnType() == String.class ? v.toString() : v;
							}
							throw new UnsupportedOperationException(m.toString());
						}
					}));
		}

		private static String key(String accessor) {
			StringBuilder sb = new StringBuilder();
			for (char c : accessor.substring(3).toCharArray()) {
				if (Character.isUpperCase(c) && sb.length() > 0)
					sb.append('_');
				sb.append(Character.toLowerCase(c));
			}
			return sb.toString();
		}

		private static Object unwrap(Object v) {
			if (v instanceof GraphObject)
				return ((GraphObject) v).getInnerJSONObject();
			if (v instanceof Collection) {
				JSONArray a = new JSONArray();
				for (Object o : (Collection<?>) v)
					a.put(unwrap(o));
				return a;
			}
			return v;
		}
	}
}
