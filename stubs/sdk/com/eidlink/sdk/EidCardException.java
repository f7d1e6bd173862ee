// Stand-in for the eID card SDK: a card that cannot be read or refuses an operation (wrong PIN).
package com.eidlink.sdk;

public class EidCardException extends Exception {

    public EidCardException(String message) {
        super(message);
    }

    public EidCardException(String message, Throwable cause) {
        super(message, cause);
    }
}
