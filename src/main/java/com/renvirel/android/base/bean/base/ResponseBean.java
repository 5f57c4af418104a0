/*
 * Pairs a value with an int type tag, and Status holds the two tag constants; type stays 0 with
 * the one-argument or empty constructor.
 */
package com.renvirel.android.base.bean.base;

public class ResponseBean<T>
{
    public T value;
    public int type;

    public ResponseBean(T value)
    {
        this.value = value;
    }

    public ResponseBean(int type, T value)
    {
        this.value = value;
        this.type = type;
    }

    public ResponseBean()
    {
    }

    public static class Status
    {
        public final static int TYPE_ONE = 1;
        public final static int TYPE_TWO = 2;
    }
}
