/*
 * Represents one token of an expression as a type string plus a value, turning it into shown text
 * and into a "type_value" tag for storage. getTagString and getElementFromTag round-trip through
 * that tag by splitting at the first underscore, so a type must not contain an underscore while a
 * value may. Values rebuilt from tags are Strings, while getChars stores Character values.
 * getTextLength sums the shown lengths of a list.
 */
package com.garsaria.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Element implements Serializable{
	public static final String EQ="=";
	public static final String ENTER="\n";
	public static final String NULL="";
	
	public static final String VAR="var";
	public static final String CONSTANT="constant";
	public static final String CHAR="char";
	public static final String INS="ins";
	public static final String NUMBER="num";
	
	public String type;
	public Object value;
	
	public Element(String type,Object value){
		this.type=type;
		this.value=value;
	}
	public Element(Element e){
		type=e.type;
		value=e.value;
	}
	
	/**
	 * Maps a few internal value names to their shown symbols; any other value is shown through its
	 * toString, so a null value throws here.
	 */
	public String getDisplayText(){
		String tag=value.toString();
		if(tag.equals("fminus")
				||tag.equals("hminus")){
			tag="-";
		}
		else if(tag.equals("usrx")){
			tag="x";
		}
		else if(tag.equals("usry")){
			tag="y";
		}
		else if(tag.equals("innerE")){
			tag="e";
		}
		return tag;
	}
	public int getDisplayTextLength(){
		return getDisplayText().length();
	}
	
	public static String getTagString(String type,Object value){
		// Example: type "num" with value 3 gives "num_3"; a null type becomes "null" through
		// String.valueOf.
		return new StringBuilder(String.valueOf(type)).append("_").append(value).toString();

	}
	
	public static String getTagString(Element element){
		return getTagString(element.type,element.value);
	}
	
	public String toString(){
		return getTagString(type,value);
	}
	
	public static Element getElementFromTag(String tag){
		// Example: "var_usrx_1" splits at index 3 into type "var" and value "usrx_1"; a tag with
		// no underscore gives null.
		int t=tag.indexOf('_');
		if(t==-1){
			return null;
		}
		else{
			String type=tag.substring(0, t);
			String value=tag.substring(t+1);
			return new Element(type,value);
		}
	}
	
	public static Element getEnter(){
		return new Element(ENTER,ENTER);
	}
	
	public static Element getEQ(){
		return new Element(EQ,EQ);
	}
	public static Element getNull(){
		return new Element(NULL,NULL);
	}
	
	public static List<Element> getChars(String exp){
		if(exp==null){
			return null;
		}else{
			List<Element> es=new ArrayList<Element>();
			for(int i=0;i<exp.length();i++){
				Element e=new Element(CHAR,exp.charAt(i));
				es.add(e);
			}
			return es;
		}
	}
	
	/**
	 * Counts shown characters, so a "fminus" value adds 1, not 6; a null list counts as 0.
	 */
	public static int getTextLength(List<Element> exp){
		int len=0;
		if(exp==null){
			len=0;
		}else{
			for(Element e:exp){
				len+=e.getDisplayTextLength();
			}
		}
		return len;
	}
}
