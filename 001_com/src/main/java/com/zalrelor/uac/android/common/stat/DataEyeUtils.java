package com.zalrelor.uac.android.common.stat;

import java.lang.reflect.Method;

/**
 * Reports to an optional statistics SDK by reflection, so that the SDK need not be present at
 * build time. Throws when it is absent; callers catch that.
 */
public class DataEyeUtils {

	/**
	 * Calls the static className.methodName(t1, t2) with (a1, a2) and returns its result.
	 */
	public static Object report2Param(String className, String methodName, Class<?> t1, Object a1,
			Class<?> t2, Object a2) throws Exception {
		Class<?> clazz = Class.forName(className);
		// getMethod finds public methods only, and the classes must match exactly, for example
		// int.class and not Integer.class for an int parameter.
		Method method = clazz.getMethod(methodName, t1, t2);
		// A null target works only for a static method. A void method gives null.
		return method.invoke(null, a1, a2);
	}
}
