/*
 * Stand-in for the ksoap2 library, which no registry here serves: only the members that the app
 * calls.
 */
package org.ksoap2.serialization;

/**
 * An object whose properties are read by index.
 */
public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();
}
