/* Stand-in for the host CAD tool's HDL writing failure: only the members the generator calls. */
package com.torrazo.hdlwriter;

public class EntityWritingException extends Exception {

    private static final long serialVersionUID = 1L;

    public EntityWritingException(String message) {
        super(message);
    }
}
