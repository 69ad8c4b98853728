/*
 * Holds an ordered list of elements as one expression, showing it by joining display texts and
 * storing it as space-separated element tags through write and read. The given list is kept as the
 * backing list, and getElements returns that same list.
 */
package com.garsaria.base;

import java.util.ArrayList;
import java.util.List;

public class Express{
	private List<Element> mElements;
	
	public Express(List<Element> es){
		if(es==null){
			mElements=new ArrayList<Element>();
		}else{
			mElements=es;
		}
	}
	public Express(){
		this(new ArrayList<Element>());
	}
	
	public void append(Element e){
		mElements.add(e);
	}
	
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		for(Element e:mElements){
			sb.append(e.getDisplayText());
		}
		return sb.toString();
	}
	
	public List<Element> getElements(){
		return mElements;
	}
	
	/**
	 * Example: elements num_1 and char_+ give "num_1 char_+"; the single trailing space is
	 * removed, and an empty expression gives "".
	 */
	public static String write(Express exp){
		StringBuilder sb=new StringBuilder();
		for(Element e:exp.mElements){
			sb.append(Element.getTagString(e));
			sb.append(' ');
		}
		if(sb.length()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	
	/**
	 * Splitting "" gives one empty token, which becomes a null element. Any token without an
	 * underscore also becomes null. Null elements are not appended.
	 */
	public static Express read(String exp){
		Express express=new Express();
		// A value containing a space would split into separate tokens here, so it does not survive
		// a write and read round trip.
		String[] es=exp.split(" ");
		if(es!=null){
			for(int i=0;i<es.length;i++){
				Element e=Element.getElementFromTag(es[i]);
				if(e!=null) express.append(e);
			}
			return express;
		}
		return express;
	}
}
