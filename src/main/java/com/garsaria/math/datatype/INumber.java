/*
 * Declares one operation combining two Number operands chosen by an operator character.
 */
package com.garsaria.math.datatype;

/**
 * 数字之间运算的抽象方法
 */
public interface INumber {
	public Number operateBettweenNumber(Number a, Number b, char op);
}
