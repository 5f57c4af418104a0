/*
 * Empty public class with no fields, methods or behaviour.
 */
package com.renvirel.android.base.bean.base;

public class EmptyBean
{

}
