/*
 * Holds an evaluation result: the Number value, an Element list, a set of variable names and a
 * count, all public for callers to fill.
 */
package com.garsaria.math;

import com.garsaria.base.Element;
import com.garsaria.math.datatype.Number;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Result {
	public Number value;
	public List<Element> suffix = new ArrayList<Element>();
	public Set<String> vars = new HashSet<String>();
	public int var_num;

	public Result(){
		
	}
	
	public Result(Number value){
		this.value=value;
	}
}
