/*
 * Reads device feature flags through reflection on a platform configuration class that is looked
 * up by name at run time, so callers still get values where that class is absent. Each getter
 * loads the class, creates a fresh instance, finds one method that takes a String, invokes it with
 * the attribute name and casts the result. Any failure at any step is logged and swallowed, and
 * the getter returns its fallback: -1, false or null. IS_SUPPORT_FINGER_PRINT holds one boolean
 * lookup made when the class is first initialized.
 */
package com.zalrelor.uac.android.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Feature{
    static final String TAG = "Feature";

    public static final String IS_SUPPORT_FINGERPRINTS  = "is_support_fingerprints";

    /**
     * Evaluated once, during class initialization, so later changes to the platform value are not
     * seen here; SystemPropertiesUtil.isSupprotFingerEnable queries again on each call instead.
     * The field is public and not final, so any caller can overwrite it.
     */
    public static boolean IS_SUPPORT_FINGER_PRINT = getBooleanValue(IS_SUPPORT_FINGERPRINTS);

    /**
     * Returns -1 when the class, method or value is missing, when attributeName is null, or on any
     * error, so a real stored value of -1 cannot be told apart from a failure.
     */
    public static int getIntValue(String attributeName) {
        int resultValue = -1;
        try{
            Class<?> mClass = Class.forName("com.yulong.android.feature.FeatureConfig");
            // A new config instance is made on every call; without an accessible no-arg
            // constructor this throws, and the error is caught below.
            Object config = mClass.newInstance();
            Method method = mClass.getMethod("getIntValue", String.class);
            // Class.newInstance and getMethod throw rather than return null, so a null
            // attributeName is the case that actually skips the invocation here.
            if(method != null && config != null && attributeName != null){
                Object value = method.invoke(config, attributeName);
                if(value != null){
                    // A result that is not an Integer throws ClassCastException, which only the
                    // final Throwable catch handles, leaving -1.
                    resultValue = ((Integer)value).intValue();
                }
            }
        } catch(IllegalArgumentException e) {
            LOG.e(TAG, "getIntValue [ attributeName : " + attributeName + "] (IllegalArgumentException)" + e);
        } catch(IllegalAccessException e) {
            LOG.e(TAG, "getIntValue [ attributeName : " + attributeName + "] (IllegalAccessException)" + e);
        } catch (ClassNotFoundException e) {
            LOG.e(TAG, "getIntValue [ attributeName : " + attributeName + "] (ClassNotFoundException)" + e);
        } catch (InstantiationException e) {
            LOG.e(TAG, "getIntValue [ attributeName : " + attributeName + "] (InstantiationException)" + e);
        } catch (NoSuchMethodException e) {
            LOG.e(TAG, "getIntValue [ attributeName : " + attributeName + "] (NoSuchMethodException)" + e);
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps whatever the config method itself threw; the log
            // shows the wrapper, not its cause.
            LOG.e(TAG, "getIntValue [ attributeName : " + attributeName + "] (InvocationTargetException)" + e);
        } catch (Throwable e) {
            // Catch-all for anything the earlier branches miss, such as linkage errors or the cast
            // above; nothing ever propagates to the caller.
            LOG.e(TAG, "getIntValue [ attributeName : " + attributeName + "] (Throwable)" + e);
        }
        return resultValue;
    }

    /**
     * Same steps as getIntValue but calls getBooleanValue on the config object; every failure
     * yields false, so an unreadable flag reads as an unsupported feature.
     */
    public static boolean getBooleanValue(String attributeName) {
        boolean resultValue = false;
        try{
            Class<?> mClass = Class.forName("com.yulong.android.feature.FeatureConfig");
            Object config = mClass.newInstance();
            Method method = mClass.getMethod("getBooleanValue", String.class);
            if(method != null && config != null && attributeName != null){
                Object value = method.invoke(config, attributeName);
                if(value != null){
                    resultValue = ((Boolean)value).booleanValue();
                }
            }
        } catch(IllegalArgumentException e) {
            LOG.e(TAG, "getBooleanValue [ attributeName : " + attributeName + "] (IllegalArgumentException)" + e);
        } catch(IllegalAccessException e) {
            LOG.e(TAG, "getBooleanValue [ attributeName : " + attributeName + "] (IllegalAccessException)" + e);
        } catch (ClassNotFoundException e) {
            LOG.e(TAG, "getBooleanValue [ attributeName : " + attributeName + "] (ClassNotFoundException)" + e);
        } catch (InstantiationException e) {
            LOG.e(TAG, "getBooleanValue [ attributeName : " + attributeName + "] (InstantiationException)" + e);
        } catch (NoSuchMethodException e) {
            LOG.e(TAG, "getBooleanValue [ attributeName : " + attributeName + "] (NoSuchMethodException)" + e);
        } catch (InvocationTargetException e) {
            LOG.e(TAG, "getBooleanValue [ attributeName : " + attributeName + "] (InvocationTargetException)" + e);
        } catch (Throwable e) {
            LOG.e(TAG, "getBooleanValue [ attributeName : " + attributeName + "] (Throwable)" + e);
        }
        return resultValue;
    }

    /**
     * Same steps, but the reflected method is named getValue; every failure yields null.
     */
    public static String getStringValue(String attributeName) {
        String resultValue = null;
        try{
            Class<?> mClass = Class.forName("com.yulong.android.feature.FeatureConfig");
            Object config = mClass.newInstance();
            Method method = mClass.getMethod("getValue", String.class);
            if(method != null && config != null && attributeName != null){
                Object value = method.invoke(config, attributeName);
                if(value != null){
                    // A non-String result throws ClassCastException, caught by the Throwable
                    // branch, leaving null.
                    resultValue = (String)value;
                }
            }
        } catch(IllegalArgumentException e) {
            LOG.e(TAG, "getStringValue [ attributeName : " + attributeName + "] (IllegalArgumentException)" + e);
        } catch(IllegalAccessException e) {
            LOG.e(TAG, "getStringValue [ attributeName : " + attributeName + "] (IllegalAccessException)" + e);
        } catch (ClassNotFoundException e) {
            LOG.e(TAG, "getStringValue [ attributeName : " + attributeName + "] (ClassNotFoundException)" + e);
        } catch (InstantiationException e) {
            LOG.e(TAG, "getStringValue [ attributeName : " + attributeName + "] (InstantiationException)" + e);
        } catch (NoSuchMethodException e) {
            LOG.e(TAG, "getStringValue [ attributeName : " + attributeName + "] (NoSuchMethodException)" + e);
        } catch (InvocationTargetException e) {
            LOG.e(TAG, "getStringValue [ attributeName : " + attributeName + "] (InvocationTargetException)" + e);
        } catch (Throwable e) {
            LOG.e(TAG, "getStringValue [ attributeName : " + attributeName + "] (Throwable)" + e);
        }
        return resultValue;
    }
}
