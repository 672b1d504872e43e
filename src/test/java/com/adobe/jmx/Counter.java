package com.adobe.jmx;

/** A plain object with a management interface, as a service would expose. */
public class Counter implements CounterMBean {
    int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isEnabled() {
        return true;
    }

    public int add(int n) {
        if (n < 0) {
            throw new IllegalArgumentException("negative");
        }
        return value += n;
    }
}
