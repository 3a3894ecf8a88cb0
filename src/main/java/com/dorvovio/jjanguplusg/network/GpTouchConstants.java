/*
 * An empty interface: it declares no constants, methods or nested types.
 */
package com.dorvovio.jjanguplusg.network;

public interface GpTouchConstants {
}
