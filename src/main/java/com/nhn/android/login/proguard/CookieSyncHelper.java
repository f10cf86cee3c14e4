/*
 * Holds one reflectively created cookie-sync object and forwards calls to it by method name. init
 * chooses a class name from classNames by the index CookieSyncSelector returns, calls that class's
 * static createInstance(Context), and keeps the result in the static delegate field. invoke and
 * syncCookies then look methods up on the same chosen class. All of this is shared static state,
 * so until init has run, getInstance returns null and invoke does nothing.
 */
package com.nhn.android.login.proguard;

import android.content.Context;

import java.lang.reflect.Method;

public class CookieSyncHelper {

	static int selectedIndex = 0;
	static String selectedClassName = null;

	static String[] classNames = {
			// default
			"android.webkit.CookieSyncManager",

			// for higgs
			"labs.naver.higgs.CookieSyncManager", };
	static Object delegate = null;
	static CookieSyncHelper sharedInstance = null;
	
	static {
		// Until init runs, the selected class name is the first entry of classNames.
		selectedClassName = classNames[selectedIndex];
	}

	public synchronized static CookieSyncHelper getInstance() {
		return sharedInstance;
	}

	public synchronized static CookieSyncHelper init(Context context)
	{
		{
			// pickIndex must return 0 or 1 here, or the array access throws before any instance is
			// created.
			selectedIndex = CookieSyncSelector.pickIndex();
			selectedClassName = classNames[selectedIndex];
		}

		sharedInstance = new CookieSyncHelper();

		try
		{
			Class<?> c = Class.forName(selectedClassName);
			Method m = c.getDeclaredMethod("createInstance", Context.class);

			// Failures are only printed. delegate then keeps its earlier value, which is null if
			// init never succeeded, and invoke returns null.
			delegate = m.invoke(c, context);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return sharedInstance;
	}

	// Calls the named method on the selected CookieSyncManager via reflection
	static Object invoke(String methodName, Object... objects)
	{
		Object ret = null;

		// Without a delegate no reflection is tried, so syncCookies before a successful init has
		// no effect.
		if(delegate == null) return ret;

		try
		{
			Class<?>[] params = null;

			// syncCookies passes no arguments, so objects is an empty array and the lookup is for
			// a method with no parameters.
			if (objects != null)
			{
				params = new Class<?>[objects.length];

				for (int i = 0; i < objects.length; i++)
				{
					// Parameter types are taken from each argument's runtime class, so a boxed
					// Integer looks for an Integer parameter, not int, and a null argument throws
					// and is printed.
					params[i] = Class.forName(objects[i].getClass().getName());
				}
			}

			Class<?> c = Class.forName(selectedClassName);
			Method m = c.getDeclaredMethod(methodName, params);

			ret = m.invoke(delegate, objects);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	public void syncCookies() {
		invoke("sync");
	}

}
