/*
 * Sets a public field by name from a string, passing the string unchanged into String fields and
 * converting it with parseNumber otherwise. Any failure in lookup, parsing or assignment is caught
 * and logged, and the field keeps its old value.
 */
package com.garsaria.base.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class ReflectUtil {
	public static final String TAG = "ReflectUtil";
	public static void setFieldValue(Object obj, String fieldName,String value,Object context){
		if(obj==null||fieldName==null) return;
		
		try {
			Field field=obj.getClass().getField(fieldName);
			String fieldClassName=field.getGenericType().toString();
			
			if("class java.lang.String".equals(fieldClassName)){
				field.set(obj, value);
			}else{
				Object num=parseNumber(value, context);
				field.set(obj,num);
			}
		} catch (Exception e) {
			Log.i("test","obj="+obj);
			e.printStackTrace();
		}
	}
	
	/**
	 * Suffix and prefix rules in order: "#RRGGBB" is hex with full alpha, "0x" is hex, dp or px go
	 * through UIUtil.getPixel, f/F gives Float, l/L gives Long, else Integer, then Double if that
	 * parse fails. Example: "1.5f" gives Float 1.5.
	 */
	private static Object parseNumber(String value,Object context){
		Object num;
		if(value==null) num=null;
		else if(value.startsWith("#")){
			num=(Integer.valueOf(value.substring(1), 16)|0xff000000);
		}
		else if(value.startsWith("0x")){
			num=Integer.valueOf(value.substring(2), 16);
		}
		else if(value.endsWith("dp")||value.endsWith("px")){
			num=UIUtil.getPixel((Context)context, value, 0);
		}
		else if(value.endsWith("F")||value.endsWith("f")){
			num=Float.parseFloat(value.substring(0, value.length()-1));
		}
		else if(value.endsWith("L")||value.endsWith("l")){
			num=Long.parseLong(value.substring(0, value.length()-1));
		}
		else{
			try{
				num=Integer.parseInt(value);
			}catch(Exception e){
				e.printStackTrace();
				num=Double.parseDouble(value);
			}
		}
		return num;
	}
}
