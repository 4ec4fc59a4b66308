/*
 * Invokes a method on a wrapped object by name through reflection, reporting success separately
 * from the method's return value. The constructor fixes the target object. RunBTHideApi scans the
 * methods declared directly on that object's runtime class, filters them by name and by takes,
 * invokes the match with the given arguments, and stores the result in the caller's RetObject. It
 * returns false if the method list cannot be read, nothing matches, or the invocation throws.
 */
package com.lorritor.service;

import com.lorritor.config.Logger;

import java.lang.reflect.Method;

public class HideAPIRunner {
	String TAG = "[BTHideAPIRunner]";
	Object m_invokeTarget = null;

	public HideAPIRunner(Object t) {
		m_invokeTarget = t;
	}

	/**
	 * Holder for the invoked method's return value, kept apart from the boolean success flag;
	 * m_ret keeps whatever it held before when no call succeeds.
	 */
	public static class RetObject {
		public RetObject() {
		}

		public RetObject(Object o) {
			m_ret = o;
		}

		Object m_ret;
	}

	public boolean RunBTHideApi(String api, RetObject ret, Object... arg) {
		boolean bSuccess = false;
		Method[] bluetoothAdapterMethods = null;
		try {
			bluetoothAdapterMethods = m_invokeTarget.getClass()
					.getDeclaredMethods();
		} catch (SecurityException e) {
			Logger.plw(TAG, "getDeclaredMethods failed");
			return false;
		}

		for (int i = 0; i < bluetoothAdapterMethods.length; i++) {
			// Matching ignores case and takes the first declared method with that name whose
			// parameters take the arguments given (createBond and setPin have overloads).
			// getDeclaredMethods lists only the class's own methods, not inherited ones.
			if (bluetoothAdapterMethods[i].getName().compareToIgnoreCase(api) == 0
					&& takes(bluetoothAdapterMethods[i], arg)) {
				Logger.pli(TAG, "found api: " + api);
				try {
					ret.m_ret = bluetoothAdapterMethods[i].invoke(
							m_invokeTarget, arg);
					// Any exception from invoke (access, argument mismatch, or one thrown by the
					// target) is printed and leaves bSuccess false.
					bSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The scan ends at the first match even when its invocation failed, so a later
				// method with the same name is never tried.
				break;
			}
		}
		return bSuccess;
	}

	private static boolean takes(Method method, Object[] arg) {
		Class<?>[] types = method.getParameterTypes();
		if (types.length != arg.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// A primitive parameter type is mapped to its wrapper class by reading the element of
			// a one-element array of that type, which comes back boxed; e.g. int becomes Integer,
			// so an Integer argument matches an int parameter.
			Class<?> type = types[i].isPrimitive()
					? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(types[i], 1), 0).getClass()
					: types[i];
			// A null argument passes this check for any parameter, including a primitive one.
			if (arg[i] != null && !type.isInstance(arg[i])) {
				return false;
			}
		}
		return true;
	}
}
