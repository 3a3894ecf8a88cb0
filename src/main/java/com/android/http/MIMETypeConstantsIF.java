/*
 * An empty interface: it declares no constants, methods or nested types.
 */
package com.android.http;

public interface MIMETypeConstantsIF {
}
