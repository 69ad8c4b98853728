/*
 * Builds direct, native-order NIO buffers from float and short arrays, computes unit normals by
 * cross product, and checks whether an expression string holds a plain sin, cos or tan applied to
 * a variable.
 */
package com.garsaria.base.util;

import android.util.FloatMath;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Util {
	
	public static FloatBuffer getFloatBuffer(float[] array){
		// Four bytes per float in a direct buffer with native byte order; after put, the position
		// is reset to 0 so reads start at the first value.
		ByteBuffer bb=ByteBuffer.allocateDirect(array.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb=bb.asFloatBuffer();
		fb.put(array);
		((Buffer) fb).position(0);
		return fb;
	}
	
	public static ShortBuffer getShortBuffer(short[] array){
		ByteBuffer bb=ByteBuffer.allocateDirect(array.length*2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer fb=bb.asShortBuffer();
		fb.put(array);
		((Buffer) fb).position(0);
		return fb;
	}
	
	/**
	 * Returns an empty buffer for size floats; nothing is put, so its position is already 0.
	 */
	public static FloatBuffer getFloatBuffer(int size){
		ByteBuffer bb=ByteBuffer.allocateDirect(size*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb=bb.asFloatBuffer();
		return fb;
	}
	
	public static float[] getNormal(float[] v1,float[] v2){
		float[] normal=new float[3];
		getNormal(v1, v2, normal,0);
		return normal;
	}
	
	
	/**
	 * Writes v1×v2 into normal[offset..offset+2] and scales it to unit length; a zero cross
	 * product, from parallel or zero vectors, is left as zeros rather than divided. Example:
	 * v1=(1,0,0) and v2=(0,1,0) give (0,0,1).
	 */
	public static void getNormal(float[] v1,float[] v2,float[] normal,int offset){
		normal[offset]=v1[1]*v2[2]-v1[2]*v2[1];
		normal[offset+1]=v1[2]*v2[0]-v1[0]*v2[2];
		normal[offset+2]=v1[0]*v2[1]-v1[1]*v2[0];
		float length=FloatMath.sqrt(normal[offset]*normal[offset]+normal[offset+1]*normal[offset+1]+normal[offset+2]*normal[offset+2]);
		if(length>0){
			normal[offset]/=length;
			normal[offset+1]/=length;
			normal[offset+2]/=length;
		}
	}
	
	/**
	 * mVerts holds four xyz corners of a quad; for corner i the edges run to the previous and next
	 * corner, wrapping with %4, so i=0 uses corners 3 and 1 and the normal is (prev−i)×(next−i).
	 */
	public static void getRectNormal(float[] mVerts,int i,float[] normal,int offset){
		float[] edge1=new float[3];
		float[] edge2=new float[3];
		int prei=(i+3)%4;
		int nexti=(i+1)%4;
		for(int k=0;k<3;k++){
			edge1[k]=mVerts[prei*3+k]-mVerts[i*3+k];
			edge2[k]=mVerts[nexti*3+k]-mVerts[i*3+k];
		}
		getNormal(edge1, edge2, normal,offset);
	}
	
	
	public static boolean isVecZero(float[] v){
		// Compares squared length with 1e-15, so a vector shorter than about 3.2e-8 counts as
		// zero.
		return (v[0]*v[0]+v[1]*v[1]+v[2]*v[2])<(1e-15);
	}
	
	/**
	 * True when name appears with var somewhere after it, unless the whole string also matches an
	 * "a" before name or an "h" after it. Example: "sin(x)" with x is true, while "asin(x)" and
	 * "sinh(x)" are false.
	 */
	private static boolean hasTriggleFunction(String fname,String name,char var){
		return  !fname.matches(".*a"+name+".*"+var+".*")
				&&!fname.matches(".*"+name+"h.*"+var+".*")
				&&fname.matches(".*"+name+".*"+var+".*");
	}
	
	public static boolean hasTriggleFunction(String exp,char var){
		return hasTriggleFunction(exp, "sin", var)
				||hasTriggleFunction(exp, "cos", var)
				||hasTriggleFunction(exp, "tan", var);
		
	}
}
