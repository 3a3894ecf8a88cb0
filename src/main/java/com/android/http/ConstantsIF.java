/*
 * Names of character encodings, inherited together with the MIME type constants by any
 * implementing type.
 */
package com.android.http;

public interface ConstantsIF extends MIMETypeConstantsIF {
	
    String DEFAULT_CHAR_ENCODING = "US-ASCII";
    String UTF8                  = "UTF-8";
    String ASCII                 = "US-ASCII";
}
