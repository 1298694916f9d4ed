// Stand-in for EasySnackBar (com.sun.easysnackbar), which no registry here serves: a snackbar that
// shows a view of the app's own, at the bottom or the top. Robolectric never loads classes of
// com.sun.* into its Android sandbox, so this class names no Android type (its views are Objects,
// the View the caller expects is a type parameter) and hands the work to easysnackbar.SnackbarBridge,
// loaded by the class loader of the views it is given.
package com.sun.easysnackbar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EasySnackBar {

    /** Snackbar.LENGTH_SHORT */
    public static final int LENGTH_SHORT = -1;

    private final Class<?> bridge;
    private final Object snackbar;

    private EasySnackBar(Class<?> bridge, Object snackbar) {
        this.bridge = bridge;
        this.snackbar = snackbar;
    }

    /** Inflates the layout (a View) that the snackbar will show. */
    @SuppressWarnings("unchecked")
    public static <V> V convertToContentView(Object view, int layoutId) {
        Class<?> bridge = bridge(view);
        return (V) call(bridge, "convertToContentView", new Class<?>[]{Object.class, int.class}, view, layoutId);
    }

    /** A snackbar in the window of view, showing contentView for duration (Snackbar.LENGTH_*), at the top if showOnTop. */
    public static EasySnackBar make(Object view, Object contentView, int duration, boolean showOnTop) {
        Class<?> bridge = bridge(view);
        return new EasySnackBar(bridge, call(bridge, "make",
                new Class<?>[]{Object.class, Object.class, int.class, boolean.class}, view, contentView, duration, showOnTop));
    }

    public void show() {
        call(bridge, "show", new Class<?>[]{Object.class}, snackbar);
    }

    private static Class<?> bridge(Object view) {
        ClassLoader loader = view.getClass().getClassLoader();
        if (loader == null || loader == Object.class.getClassLoader()) {
            loader = EasySnackBar.class.getClassLoader();
        }
        try {
            return Class.forName("easysnackbar.SnackbarBridge", true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Class<?> bridge, String name, Class<?>[] types, Object... args) {
        try {
            Method method = bridge.getMethod(name, types);
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
