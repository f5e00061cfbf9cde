/*
 * Privileged action that loads the wrapper's native library and returns null.
 */
package jalderio.ae;

import java.security.PrivilegedExceptionAction;

final class LibraryLoaderAction implements PrivilegedExceptionAction {
    @Override
    public final Object run() {
        UAEIDCardLibJavaWrapper.loadLibrary();

        return null;
    }
}
