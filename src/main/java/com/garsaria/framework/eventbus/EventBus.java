/*
 * Binds an integer event ID to a named method of a target object and later calls that method
 * reflectively. registerEvent looks the method up once and caches it per target and ID; callEvent
 * fetches it and invokes it, printing any failure instead of throwing.
 */
package com.garsaria.framework.eventbus;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class EventBus {
	private Map<Object, HashMap<Integer, Method>> mEvnets = new HashMap<Object, HashMap<Integer, Method>>();
	private static EventBus instance=null;
	
	private EventBus(){
		
	}
	public static EventBus getInstance(){
		if(instance==null) {
			instance=new EventBus();
		}
		return instance;
	}
	
	public  boolean registerEvent(Object target, int eventId, String methodName,Class... paramTpypes) {
		if (target == null || TextUtils.isEmpty(methodName) ) {
			return false;
		}
		boolean registered=false;
		try {
			HashMap<Integer, Method> events = mEvnets.get(target);
			if (events == null) {
				events = new HashMap<Integer, Method>();
				mEvnets.put(target, events);
			}
			// The first method bound to an ID wins: a second registration for the same target and
			// ID is skipped and returns false.
			if (!events.containsKey(eventId)) {
				// getDeclaredMethod searches only the target's own class, and the given types must
				// match the declared parameters exactly.
				Method method = target.getClass().getDeclaredMethod(methodName,paramTpypes);
				events.put(eventId, method);
				registered=true;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return registered;
	}
	
	public  void callEvent(Object target, int eventId,Object... params) {
		HashMap<Integer, Method> events = mEvnets.get(target);
		if (events != null) {
			Method method = events.get(eventId);
			if (method != null) {
				try {
					method.invoke(target, params);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
