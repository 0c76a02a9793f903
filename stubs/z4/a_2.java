package z4;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

// Stand-in for the WebView support library's BoundaryInterfaceReflectionUtil: wraps a provider's
// handler in the boundary interface.
public final class a_2 {
    public static Object g(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
