// Stand-in for the Hyphenate (Easemob) chat SDK: thrown when a call is answered or ended and there is none.
package com.hyphenate.exceptions;

public class EMNoActiveCallException extends HyphenateException {
    public EMNoActiveCallException(String message) {
        super(message);
    }
}
