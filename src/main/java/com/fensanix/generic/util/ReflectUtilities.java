package com.fensanix.generic.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods by name through reflection.
 */
public final class ReflectUtilities
{
	private ReflectUtilities()
	{
	}

	/**
	 * Calls the public method name without arguments on target and returns its result.
	 *
	 * @throws DynamicException if there is no such method or the call fails
	 */
	public static Object invoke(Object target, String name)
	{
		return invoke(target, name, new Class[0], new Object[0]);
	}

	/**
	 * Calls the public method name with the given parameter types and arguments on target and
	 * returns its result (null for void methods).
	 *
	 * @throws DynamicException if there is no such method or the call fails
	 */
	public static Object invoke(Object target, String name, Class[] types, Object[] args)
	{
		try {
			// getMethod finds only public methods, inherited ones included. The types must match
			// the declared ones exactly, e.g. int.class for an int parameter.
			Method method = target.getClass().getMethod(name, types);
			// A void method yields null here.
			return method.invoke(target, args);
		} catch (NoSuchMethodException e) {
			throw new DynamicException("no method " + name + " in " + target.getClass().getName());
		} catch (IllegalAccessException e) {
			throw new DynamicException("can't access " + name + " in " + target.getClass().getName());
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			// Runtime exceptions and errors of the called method pass through unchanged. Only
			// checked ones are wrapped, with the cause's text in the message.
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new DynamicException(name + " failed: " + cause);
		}
	}
}
