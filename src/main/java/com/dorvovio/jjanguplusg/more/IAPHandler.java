/*
 * Subclasses android.os.Handler without overriding anything, so it acts as a plain Handler.
 */
package com.dorvovio.jjanguplusg.more;

import android.os.Handler;

public class IAPHandler extends Handler {
}
