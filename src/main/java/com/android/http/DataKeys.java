/*
 * A fixed set of three enum keys; enums are already serializable, so the interface adds no
 * behaviour.
 */
package com.android.http;

import java.io.Serializable;

public enum DataKeys implements Serializable {
	str1, str2, img1;
}
