/*
 * Empty marker type that ApiResult.parseData unwraps from nested data.
 */
package com.renvirel.android.base.bean.base;

class DataWrapper
{

}
