/*
 * Stand-in for the ksoap2 library, which no registry here serves: only the members that the app
 * calls.
 */
package org.ksoap2.serialization;

/**
 * A text-only element of an answer.
 */
public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
