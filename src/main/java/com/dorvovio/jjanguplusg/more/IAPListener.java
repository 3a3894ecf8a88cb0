/*
 * Empty listener type with no members; Test keeps a field of it.
 */
package com.dorvovio.jjanguplusg.more;

public class IAPListener{
}
