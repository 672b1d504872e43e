/*
 * Management interface of Counter; DynamicImpl serves its getters, setter and add operation.
 */
package com.adobe.jmx;

public interface CounterMBean {
    int getValue();

    void setValue(int value);

    boolean isEnabled();

    int add(int n);
}
