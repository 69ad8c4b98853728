/*
 * Converts Number angles between radians and the implementing converter's own unit, in both
 * directions.
 */
package com.garsaria.math.angle;

import com.garsaria.math.datatype.Number;

/**
 * 弧度值和角度的相互转化类
 * **/
public interface AngleConverter {
	public Number toRadian(Number n);//角度转为弧度
	public Number radianToMe(Number n);//弧度转为角度
}
