package org.chromium.support_lib_boundary.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

// Stand-in for the WebView support library's BoundaryInterfaceReflectionUtil: wraps a provider's
// handler in the boundary interface.
public final class BoundaryInterfaceReflectionUtil {
    public static <T> T castToSuppLibClass(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
