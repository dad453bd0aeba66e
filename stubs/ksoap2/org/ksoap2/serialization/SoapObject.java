/*
 * Stand-in for the ksoap2 library, which no registry here serves: only the members that the app
 * calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with child elements: a request (its properties in the order added) or a complex part
 * of an answer.
 */
public class SoapObject implements KvmSerializable {

    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    @Override
    public Object getProperty(int index) {
        return values.get(index);
    }

    /**
     * The first property of that name, or null when there is none.
     */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        return index < 0 ? null : values.get(index);
    }

    @Override
    public int getPropertyCount() {
        return values.size();
    }
}
