/*
 * An empty class that declares no fields or methods of its own.
 */
package com.dorvovio.jjanguplusg.spread;

public class PrdInfo {
}
