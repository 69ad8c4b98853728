/*
 * A single token of a calculator expression, with its kind in type, its text in tag and, for
 * numbers, its value; it maps itself to the text and colour shown on screen.
 */
package com.syvetra.drawcal;

import android.graphics.Color;

import java.io.Serializable;

public class Element implements Serializable
{
	/** 元素的数据类型，var表示变量，char 表示字符串，constant表示常数，dvar表示double变量，ins表示指令运算符 */
	public String type;
	/** 元素代表的具体字符串 */
	public String tag;
	/** 当元素为常数时的对应double值 **/
	public double dvalue;
	
	public int gap = 1;
	
	public static int numColor = 0xFFf8f8f8;
	public static int funcColor = 0xFF00ffff;
	public static int bracketColor = 0xFF9f9f9f;
	public static int opColor = 0xFF00ff00;
	
	/** 构造一个普通的数值元素 **/
	public Element(double dvalue)
	{
		// Number elements get type "num" and leave tag null.
		this.type = "num";
		this.dvalue = dvalue;
	}
	
	/**
	 * Copies type, tag and value; gap keeps its default of 1.
	 */
	public Element(Element e)
	{
		this.type = e.type;
		this.tag = e.tag;
		this.dvalue = e.dvalue;
	}
	
	public Element(String type, String tag)
	{
		this.type = type;
		this.tag = tag;
		
	}
	
	/**
	 * Both minus tags show as "-", "smpAns" as "Ans" and "usrx" as "x"; any other tag is shown
	 * unchanged.
	 */
	public String getDisplayText()
	{
		String t = "";
		if (tag.equals("fminus")||tag.equals("hminus"))
			t = "-";
		else if (tag.equals("smpAns"))
			t = "Ans";
		else if (tag.equals("usrx")) //包括在表达式中的x
		{
			t = "x";			
		}
		else
			t = tag;
		return t;
	}
	
	/**
	 * Chosen by type, then for "ins" by tag: the five arithmetic operators use opColor, brackets
	 * bracketColor, other instructions funcColor; an unlisted type such as "num" gets black.
	 */
	public int getTextColor()
	{
		int color = Color.YELLOW;
		if (this.type.equals("char"))
		{
			color = numColor;
		}
		else if (this.type.equals("constant"))
		{
			color = numColor;
		}
		else if (this.type.equals("dvar")||this.type.equals("var"))
		{
			color = Color.YELLOW;			
		}
		else if (this.type.equals("ins"))
		{
			if (this.tag.equals("+") || this.tag.equals("-")||this.tag.equals("×")
				||this.tag.equals("÷") || this.tag.equals("^"))
			{
				color = opColor;
			}
			else if (this.tag.equals("(")||this.tag.equals(")"))
			{
				color = bracketColor;
			}
			else
			{
				color = funcColor;
			}
		}
		else
			color = Color.BLACK;
		
		return color;
	}
	
	/**
	 * Length of the displayed text, so "fminus" counts as 1.
	 */
	public int getDisplayTextLength()
	{
		return this.getDisplayText().length();
	}
}
