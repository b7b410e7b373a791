// Stand-in for the Hyphenate (Easemob) chat SDK: thrown when a call is made before login.
package com.hyphenate.exceptions;

public class EMServiceNotReadyException extends HyphenateException {
    public EMServiceNotReadyException(String message) {
        super(message);
    }
}
