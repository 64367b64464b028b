package com.dorrevik.widget.input;

/**
 * Says whether a form may be sent.
 */
public interface Validator {
    /**
     * Called before sending; false keeps the form from going out.
     */
    boolean isValid();
}
