/*
 * Parses and evaluates calculator expressions given as lists of Element tokens, and keeps the
 * registries those tokens refer to: instructions (operators, functions, brackets, user functions),
 * variables and constants, each held in a pair of maps from tag to id or object and back.
 * getSuffix first tidies the tokens: it inserts implicit multiplication, classifies minus signs
 * and merges digit characters into numbers. It then runs a two-stack operator-precedence parse
 * driven by priorityTable, computing the value and recording a postfix suffix as it reduces. run
 * evaluates such a suffix again later. A usrins instruction replays a stored suffix with its
 * arguments written into the variable slots, saving and restoring those slots through push and
 * pop. One shared instance from getMathProcessor owns all of this state.
 */
package com.garsaria.math;

import com.garsaria.base.Element;
import com.garsaria.math.angle.AngleConverter;
import com.garsaria.math.angle.RadianConverter;
import com.garsaria.math.datatype.Decimal;
import com.garsaria.math.datatype.Number;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MathProcessor {
	/**
	 * Column indexes into priorityTable. HMINUS is the unary minus at the start or after "(" or
	 * ",", FMINUS the minus after an operator that still needs a right operand, F the prefix
	 * functions and JIN the nop end marker.
	 */
	private static final int ADD = 0;
	private static final int MUL = 1;
	private static final int FMINUS = 2;
	private static final int HMINUS = 3;
	private static final int POW = 4;
	private static final int F = 5;
	private static final int COMMA = 6;
	private static final int LB = 7;
	private static final int RB = 8;
	private static final int JIN = 9;
	
	/**
	 * Row 0 is each kind's priority while it sits on the operator stack (priorityN), row 1 its
	 * priority as the incoming token (priorityW). getSuffix pushes the incoming operator when its
	 * row-1 value is higher than the stack top's row-0 value, reduces the top when it is lower,
	 * and pairs brackets or steps past commas when they are equal. Example: + followed by +
	 * compares 2 < 3, so the first + reduces and addition groups left; an incoming function's 8
	 * beats every row-0 value, so it is always pushed.
	 */
	private static int[][] priorityTable = {
												{3, 5, 7, 3, 7, 7, 1, 1, 1, 1},
												{2, 4, 8, 2, 6, 8, 2, 8, 1, 1},
										   }; 

	private static final int STACK_SIZE = 1000;
	
	/**
	 * Also the size of var and of run's argument buffer, so one instruction can take at most this
	 * many values in total, and only variable ids below it have a value slot.
	 */
	public static final int MAX_ARGV_NUM = 10;//最多十个参数
	
	/**
	 * Two-way registry of instructions, updated together so a tag finds its instruction and an
	 * instruction finds its tag.
	 */
	private Map<Instruction, String> ins_tag = new HashMap<Instruction, String>();	
	private Map<String, Instruction> tag_ins = new HashMap<String, Instruction>();

	/**
	 * Variable ids are handed out in registration order and index var.
	 */
	private Map<Integer, String> var_tag = new HashMap<Integer, String>();	
	private Map<String, Integer> tag_var = new HashMap<String, Integer>();

	/**
	 * Constant ids index the constant array.
	 */
	private Map<Integer, String> constant_tag = new HashMap<Integer, String>();	
	private Map<String, Integer> tag_constant = new HashMap<String, Integer>();
	
	/**
	 * ins_idc only counts registrations; var_idc and constant_idc are the next id to hand out.
	 */
	private int ins_idc = 0;
	private int var_idc = 0;
	private int constant_idc = 0;
	
	/**
	 * Current variable values by id: x 0, y 1, Ans 2, θ 3 after construction. A usrins call
	 * overwrites the low slots with its arguments for the duration of the call.
	 */
	private Number[] var = new Number[MAX_ARGV_NUM];
	/**
	 * Constant values by id; π and e take ids 0 and 1.
	 */
	private Number[] constant = new Number[2000];
	/**
	 * Frame stack for usrins calls; sp is the index of the top entry and is -1 when empty.
	 */
	private Number[] stack = new Number[STACK_SIZE];
	private int sp = -1;
	
	public String debugInfo = "";
	
	private static MathProcessor instance = null;
	
	/**
	 * Lazily creates the single processor, so every caller shares the same variables, constants,
	 * user functions and frame stack.
	 */
	public static MathProcessor getMathProcessor(){
		if (instance == null){
			instance = new MathProcessor();
		}
		return instance;
	}
	
	/**
	 * Tags registered here are what token values must match; an instruction's toString can differ
	 * (√ prints as sqrt), and lookups use only the tag.
	 */
	private MathProcessor(){
		registerIns("+", new add(priorityTable[0][ADD], priorityTable[1][ADD]));
		registerIns("-", new sub(priorityTable[0][ADD], priorityTable[1][ADD]));
		registerIns("×", new mul(priorityTable[0][MUL], priorityTable[1][MUL]));
		registerIns("÷", new div(priorityTable[0][MUL], priorityTable[1][MUL]));
		registerIns("^", new pow(priorityTable[0][POW], priorityTable[1][POW]));
		registerIns("n√", new rpow(priorityTable[0][POW], priorityTable[1][POW]));
		registerIns("abs", new abs(priorityTable[0][F], priorityTable[1][F]));
		registerIns("rand", new rand(priorityTable[0][F], priorityTable[1][F]));
		
		registerIns("√", new sqrt(priorityTable[0][F], priorityTable[1][F]));
		registerIns("3√", new cbrt(priorityTable[0][F], priorityTable[1][F]));
		// The postfix factorial takes the POW priorities, so in 2^3! the incoming ! (6) is below
		// the stacked ^ (7) and 2^3 reduces first, giving 8!.
		registerIns("!", new jiechen(priorityTable[0][POW], priorityTable[1][POW]));
		registerIns("C", new nCr(priorityTable[0][F], priorityTable[1][F]));
		registerIns("P", new nPr(priorityTable[0][F], priorityTable[1][F]));
		registerIns("log", new log(priorityTable[0][F], priorityTable[1][F]));
		registerIns("sin", new sin(priorityTable[0][F], priorityTable[1][F]));
		registerIns("cos", new cos(priorityTable[0][F], priorityTable[1][F]));
		registerIns("tan", new tan(priorityTable[0][F], priorityTable[1][F]));
		registerIns("asin", new asin(priorityTable[0][F], priorityTable[1][F]));
		registerIns("acos", new acos(priorityTable[0][F], priorityTable[1][F]));
		registerIns("atan", new atan(priorityTable[0][F], priorityTable[1][F]));
		registerIns("sinc", new sinc(priorityTable[0][F], priorityTable[1][F]));
		registerIns("sinh", new sinh(priorityTable[0][F], priorityTable[1][F]));
		registerIns("cosh", new cosh(priorityTable[0][F], priorityTable[1][F]));
		registerIns("tanh", new tanh(priorityTable[0][F], priorityTable[1][F]));
		registerIns("ε", new ebsl(priorityTable[0][F], priorityTable[1][F]));
		registerIns("sgn", new sgn(priorityTable[0][F], priorityTable[1][F]));
		registerIns("exp", new exp(priorityTable[0][F], priorityTable[1][F]));
		registerIns("ln", new ln(priorityTable[0][F], priorityTable[1][F]));
		registerIns("lg", new lg(priorityTable[0][F], priorityTable[1][F]));
		
		// Both minus tags use the fminus class and differ only in priorities. With the HMINUS pair
		// (3, 2) a leading minus binds like +, so in -2^2 the ^ is pushed above it and the result
		// is -4. With the FMINUS pair (7, 8) a minus after an operator binds tightly, so 2×-3+1
		// negates 3 before × and + reduce, giving -5.
		registerIns("fminus", new fminus(priorityTable[0][FMINUS], priorityTable[1][FMINUS]));
		registerIns("hminus", new fminus(priorityTable[0][HMINUS], priorityTable[1][HMINUS]));
		registerIns("(", new Lbracket(priorityTable[0][LB], priorityTable[1][LB]));
		registerIns(")", new Rbracket(priorityTable[0][RB], priorityTable[1][RB]));
		registerIns(",", new Comma(priorityTable[0][COMMA], priorityTable[1][COMMA]));
		registerIns("nop", new nop(priorityTable[0][JIN], priorityTable[1][JIN]));
		// Every variable slot starts at zero, so a variable read before it is set yields 0.
		for(int i=0; i<var.length; i++){
			var[i] = new Decimal(0.0);
		}
		// Registration order fixes x=0, y=1, Ans=2, θ=3; usrins relies on these ids when it writes
		// arguments into var by position.
		registerVar("x");
		registerVar("y");
		registerVar("Ans");
		registerVar("θ");
		registerConstant("π", Decimal.PI);
		registerConstant("e", Decimal.E);
	}
	
	/**
	 * The stack holds saved variable frames for user-instruction calls. Each nested call uses
	 * MAX_ARGV_NUM slots, so nesting past 100 levels raises ME_STACK_OVER.
	 */
	public void push(Number n) throws MathException{
		if (sp == stack.length-1) throw new MathException(MathException.ME_STACK_OVER);
		stack[++sp] = n;
	}
	
	public Number pop() throws MathException{
		// Balanced usrins calls push and pop the same number of entries, so an empty pop is
		// reported as an unknown error.
		if (sp == -1) throw new MathException(MathException.ME_UNKNOW_ERROR);
		return stack[sp--];
	}
	
	/**
	 * Compiles input into a user instruction named tag. It returns the instruction's argument
	 * count, at least 1 even when no variable is used, or -1 when the tag already exists or
	 * compilation fails. ME_MATH_ERROR and ME_OVER_FLOW from evaluating sample values are
	 * ignored because only the suffix is needed.
	 */
	public int addUsrIns(String tag, List<Element> input) throws MathException{
		int ret;
		// A tag already held by any instruction, built-in or user, is refused.
		if (tag_ins.get(tag) != null) return -1;
		Result result = null;
		try{
			// Compiles in lenient mode with radians. The sample value is computed from the current
			// variable contents and then discarded.
			result = getSuffix(false, new RadianConverter(), input);
		}catch(MathException me){
			if (me.errorType != MathException.ME_MATH_ERROR 
					&& me.errorType != MathException.ME_OVER_FLOW){
				throw me;
			}
		}
		if (result != null){
			// The new instruction is a prefix function whose argument count is the number of
			// distinct variables, so x×y+1 becomes a two-argument function; an expression without
			// variables still takes one argument.
			Instruction ins = new usrins(result.suffix, (result.var_num>1?result.var_num:1));
			registerIns(tag, ins);
			ret = ins.argR_num;
		}else{
			ret = -1;
		}
		return ret;
	}
	
	public boolean removeUsrIns(String tag){
		boolean ret = false;
		Instruction ins = getIns(tag);
		// Built-in instructions are never removed. A user function whose suffix names this tag
		// will fail in run with ME_UNDEF_INS afterwards.
		if (ins != null && ins instanceof usrins){
			tag_ins.remove(tag);
			ins_tag.remove(ins);
			ins_idc--;
			ret = true;
		}
		return ret;
	}
	
	public boolean registerIns(String tag, Instruction ins){
		boolean ret = false;
		// The first registration of a tag wins; a duplicate leaves both maps unchanged and returns
		// false.
		if (tag_ins.get(tag) != null) return ret;
		tag_ins.put(tag, ins);
		ins_tag.put(ins, tag);
		ins_idc++;
		ret = true;
		return ret;
	}
	
	public boolean registerVar(String tag){
		boolean ret = false;
		if (tag_var.get(tag) != null) return ret;
		// The id is the current counter, which only grows, so ids are not reused.
		tag_var.put(tag, new Integer(var_idc));
		var_tag.put(new Integer(var_idc), tag);
		var_idc++;
		ret = true;
		return ret;
	}
	
	public boolean registerConstant(String tag, Number c){
		boolean ret = false;
		if (tag_constant.get(tag) != null) return ret;
		tag_constant.put(tag, new Integer(constant_idc));
		constant_tag.put(new Integer(constant_idc), tag);
		// The value is stored at the slot matching its id, so getValue can read constant[id]
		// directly.
		constant[constant_idc] = c;
		constant_idc++;
		ret = true;
		return ret;
	}
	
	/**
	 * Only the top slot is handed back; a removed slot below it stays unused, so the next
	 * registration never takes the index of a constant that is still registered.
	 */
	public void removeConstant(String tag){
		Integer id = tag_constant.get(tag);
		if (id != null){
			tag_constant.remove(tag);
			constant_tag.remove(id);
			if (id.intValue() == constant_idc-1) constant_idc--;
		}
	}
	
	public Instruction getIns(String tag){
		return tag_ins.get(tag);
	}
	
	public int getVarId(String tag) throws MathException{
		Integer id = tag_var.get(tag);
		if (id == null){
			throw new MathException(MathException.ME_UNDEF_VAR);
		}
		return id.intValue();
	}
	
	public String getVarTag(int id){
		return var_tag.get(new Integer(id));
	}
	
	public int getConstantId(String tag) throws MathException{
		Integer id = tag_constant.get(tag);
		if (id == null){
			throw new MathException(MathException.ME_UNDEF_CONSTANT);
		}
		return id.intValue();
	}
	
	public String getConstantName(int id){
		return constant_tag.get(new Integer(id));
	}
	
	public Number getVarValue(String tag) throws MathException{
		return var[getVarId(tag)];
	}
	
	/**
	 * Both accessors resolve the name through getVarId, so an unregistered name throws
	 * ME_UNDEF_VAR.
	 */
	public void setVarValue(String tag, Number v) throws MathException{
		var[getVarId(tag)] = v;
	}
	
	private boolean isColide(Instruction stack_ins, Instruction out_ins){//检查栈顶运算符stack_ins是否与运算符表达式字符串中的下一个运算符out_ins冲突
		// These pairs have equal priorities (1 against 1) and would otherwise be handled as a
		// bracket match: a "(" still open when the end marker arrives, or a ")" that reaches the
		// bottom marker with no "(" left. Rbracket cannot be pushed, since its incoming 1 never
		// exceeds a stacked value.
		return ((stack_ins instanceof Lbracket && out_ins instanceof nop)
					||
				(stack_ins instanceof Rbracket)
					||
				(stack_ins instanceof nop && out_ins instanceof Rbracket));
	}
	
	public Number getValue(Element e) throws MathException{//提取变量表达式e的值
		Number value;
		// A "num" element can hold null after a failed step in lenient getSuffix; it is returned
		// as is. Variables are read at call time, so the same suffix gives a new result after
		// setVarValue.
		if (e.type.equals("num")){
			value = (Number)e.value;
		}else{
			if (e.type.equals("var")){
				value = getVarValue((String)e.value);
			}else if(e.type.equals("constant")){
				value = constant[getConstantId((String)e.value)];
			}else{
				throw new MathException(MathException.ME_INPUT_ERROR);
			}
		}	
		return value;
	}
	
	private boolean needAddMul(Element e_pre, Element e){//判断e_pre与e之间是否要补充乘号
		// Three cases get an implicit ×. The first is a value or digit character before an
		// instruction that takes no left operand, such as a function, "(" or rand, but not ")" or
		// ",". The second is a number or digit character before a variable or constant, as in 2x.
		// The third is ")(". A variable directly followed by a variable gets none.
		return (
				((e_pre.type.equals("num") || e_pre.type.equals("char") || e_pre.type.equals("var") || e_pre.type.equals("constant"))
					&&
				(e.type.equals("ins") && getIns(e.value.toString())!=null && getIns(e.value.toString()).argL_num==0 && !e.value.equals(")")&&!e.value.equals(",")))
				||
				(((e_pre.type.equals("num") || e_pre.type.equals("char"))
					&&
				(e.type.equals("var") || e.type.equals("constant")))
				||
				(e_pre.type.equals("ins") && e.type.equals("ins") && e_pre.value.equals(")") && e.value.equals("(")))
			);
	}
	
	private List<Element> addMul(List<Element> inputStack){//处理输入栈中的省略乘号
		List<Element> outputStack = new ArrayList<Element>(inputStack);
		// k tracks where input element i now sits in the copy: each inserted × shifts later
		// elements right by one, so k advances once for the insertion and once for the element.
		// For 2, x, ( the first × goes in at 1, k becomes 3, and the second × goes in before "("
		// at 3.
		for(int i=1, k=1; i<inputStack.size(); i++){
			Element e_pre =  inputStack.get(i-1);
			Element e = inputStack.get(i);
			if (needAddMul(e_pre, e)){
				outputStack.add(k++, new Element("ins", "×"));//添加省略乘号
			}
			k++;
		}
		return outputStack;
	}
	
	private void transformMinus(List<Element> inputStack){//处理输入栈中的负号和减号
		for(int i=0; i<inputStack.size(); i++){
			Element e = inputStack.get(i);
			// The "-" token is removed and a retyped one is added at the same index, so the loop
			// then moves on to the following token.
			if (e.value.equals("-")){
				inputStack.remove(i);
				String type, tag;
				// The choice depends on the token before the minus. Nothing, "(" or "," gives the
				// unary hminus. An instruction still expecting a right operand (such as +, × or
				// sin) gives fminus. Any other instruction, such as ")" or "!", keeps the binary
				// "-". After a digit character "E" or "/" it becomes a character, so it merges
				// into the literal built by transCharToNumber; after anything else it stays
				// binary.
				if (i == 0){
					type = "ins";
					tag = "hminus";
				}else{
					Element e_pre = inputStack.get(i-1);
					if (e_pre.type.equals("ins")){
						Instruction ins_pre = getIns((String)e_pre.value);
						if ((ins_pre instanceof Lbracket) || (ins_pre instanceof Comma)){
							type = "ins";
							tag = "hminus";
						}else if (ins_pre.argR_num > 0){
							type = "ins";
							tag = "fminus";
						}else{
							type = "ins";
							tag = "-";
						}
					}else if (e_pre.type.equals("char") && ((e_pre.value.equals("E") || e_pre.value.equals("/")))){
						type = "char";
						tag = "-";
					}else{
						type = "ins";
						tag = "-";
					}
				}
				inputStack.add(i, new Element(type, tag));
			}
		}
	}
	
	private List<Element> transCharToNumber(List<Element> inputStack) throws MathException{//合并小数点，将连续的字符和数字合成一个完整的数字。
		List<Element> output = new ArrayList<Element>();
		StringBuffer buffer = new StringBuffer("");
		// Runs one step past the end with e null so that a number still held in the buffer is
		// flushed.
		for(int j=0; j<inputStack.size()+1; j++){
			Element e;
			if (j < inputStack.size()){
				e = inputStack.get(j);
			}else{
				e = null;
			}
			if (e != null && (e.type.equals("char") || e.type.equals("num"))){
				// "num" elements are appended by their string form, so they join neighbouring
				// digit characters into one literal.
				buffer.append(e.value);
			}else{
				if (buffer.length() > 0){
					try{
						Number value = Number.parseNumber(buffer.toString());
						Element newE = new Element("num", value);
						output.add(newE);
					}catch (MathException e1){
						throw new MathException(MathException.ME_INPUT_ERROR);
					}
					buffer.setLength(0);
				}
				if (e != null){
					output.add(new Element(e));
				}
			}
		}
		return output;
	}
	
	/**
	 * Keeps two indexes into ansysStack: ansys_sp is the top of the shared stack of operands and
	 * operators, and ins_sp is the nearest instruction. Operands enter the suffix as they arrive
	 * and each operator enters when it is reduced, so 1+2×3 yields 1 2 3 × +. With intMathError
	 * true, a failing or NaN step, or a NaN or infinite final value, throws.
	 */
	public Result getSuffix(boolean intMathError, AngleConverter angleConverter, List<Element> inputStack) throws MathException{//将中缀表达式转换成逆波兰式
		if (angleConverter == null) angleConverter = new RadianConverter();
		Result result = new Result();
		// Keyed by variable name, so x×x+y counts two variables.
		Hashtable var_table = new Hashtable();//存储使用到的变量列表
		int ansys_sp;
		int ins_sp;
		Element[] ansysStack;
		ansys_sp = ins_sp = 0;
		if (inputStack.size() == 0){
			throw new MathException(MathException.ME_NO_INPUT);
		}
		// Implicit × is decided while digits are still separate characters, before
		// transCharToNumber merges them.
		List<Element> runtimeStack = addMul(inputStack);//处理省略乘号
		transformMinus(runtimeStack);
		runtimeStack = transCharToNumber(runtimeStack);
		// The nop end marker's incoming priority of 1 is lower than the stack priority of every
		// operator and function, so it forces all pending reductions before parsing ends.
		runtimeStack.add(new Element("ins", "nop"));
		// One slot per token plus the bottom nop at index 0; each token is placed at most once.
		ansysStack = new Element[runtimeStack.size()+1];
		ansysStack[0] = new Element("ins", "nop");
		for(int j=0, size=runtimeStack.size(); j<size; j++){
			Element e = runtimeStack.get(j);
			if (e.type.equals("ins")){//检查是否是函数或运算符
				Instruction ins = getIns((String)e.value);
				Instruction stack_ins = getIns((String)ansysStack[ins_sp].value);
				if (ins == null || stack_ins == null) throw new MathException(MathException.ME_UNDEF_INS);
				if (!isColide(stack_ins, ins)){
					// Reaching the end marker with only the bottom nop left ends the parse.
					// Exactly one value must remain above it, so leftover top-level commas or
					// side-by-side values such as x y fail here.
					if (ins instanceof nop && ins_sp == 0){
						result.var_num = var_table.size();
						result.vars = var_table.keySet();
						if (ansys_sp != 1) throw new MathException(MathException.ME_INPUT_ERROR);
						Number value = getValue(ansysStack[ansys_sp]);
						if (intMathError){
							if (value.isNaN()) throw new MathException(MathException.ME_MATH_ERROR);
							if (value.isInfinite()) throw new MathException(MathException.ME_OVER_FLOW);
						}
						result.value = value;
						return result;
					}
					// Pushing makes the operator the new top instruction; its right operands are
					// then pushed above it.
					if (ins.priorityW > stack_ins.priorityN){//运算符ins符优先于栈顶运算符，直接入栈
						if (ansys_sp == ansysStack.length-1) throw new MathException(MathException.ME_STACK_OVER);
						ansys_sp++;
						ansysStack[ansys_sp] = e;
						ins_sp = ansys_sp;
					}else{
						// Reduces the stack top. Its operands are the argL_num values just below
						// it and the argR_num values above it, with commas between values on each
						// side, hence 2n-1 slots: two right arguments take three slots, as in 5 ,
						// 2.
						if (ins.priorityW < stack_ins.priorityN){
							List<Number> argL = new ArrayList<Number>();
							int r_len = stack_ins.argR_num*2-1;
							int l_len = stack_ins.argL_num*2-1;
							if (r_len < 0){
								r_len = 0;
							}
							if (l_len < 0){
								l_len = 0;
							}
							// There must be room for the left operands above the bottom nop; a
							// binary operator needs ins_sp of at least 2.
							if (ins_sp <= stack_ins.argL_num) throw new MathException(MathException.ME_INPUT_ERROR);
							// The right operands must fill the stack exactly to the top; a missing
							// or surplus value reports how many arguments the function needs.
							if (ins_sp+r_len != ansys_sp){
								MathException me = new MathException(MathException.ME_INPUT_ERROR);
								me.setDetail("函数"+stack_ins.toString()+"需要"+stack_ins.argR_num+"个参数");
								throw me;
							}
							
							Element e0;
							boolean isComma = false;
							// Walks the left operands from farthest to nearest so they enter argL
							// in written order. isComma alternates, so the slots must read value,
							// comma, value and so on.
							for(int i = stack_ins.argL_num*2-1; i>=1; i--){
								e0 = ansysStack[ins_sp-i];
								if (e0.type.equals("ins")){
									if (e0.value.equals(",") && isComma){
									}else{
										throw new MathException(MathException.ME_INPUT_ERROR);
									}
								}else{
									if (isComma){
										throw new MathException(MathException.ME_INPUT_ERROR);
									}else{
										argL.add(getValue(e0));	
									}
								}
								if (isComma){
									isComma = false;
								}else{
									isComma = true;
								}
							}
							isComma = false;
							// Same alternation on the right: for C(5,2), once the bracket is
							// removed the slots above C hold 5 , 2, giving argv {5, 2}.
							for(int i = 1; i<=stack_ins.argR_num*2-1; i++){
								e0 = ansysStack[ins_sp+i];
								if (e0.type.equals("ins")){
									if (e0.value.equals(",") && isComma){
									}else{
										MathException me = new MathException(MathException.ME_INPUT_ERROR);
										me.setDetail("函数"+stack_ins.toString()+"需要"+stack_ins.argR_num+"个参数");
										throw me;
									}
								}else{
									if (isComma){
										MathException me = new MathException(MathException.ME_INPUT_ERROR);
										me.setDetail("函数"+stack_ins.toString()+"需要"+stack_ins.argR_num+"个参数");
										throw me;
									}
									argL.add(getValue(e0));
								}
								if (isComma){
									isComma = false;
								}else{
									isComma = true;
								}
							}
							
							// Operators and operands both enter the suffix as new Elements,
							// because the result is later written into an existing stack slot in
							// place.
							result.suffix.add(new Element(ansysStack[ins_sp]));
							Number[] argv = argL.toArray(new Number[0]);
							Number r = null;
							// When errors are not enforced, a failing operation leaves a null
							// result in the slot and evaluation continues, and an operator fed
							// such a null leaves null too. addUsrIns relies on this to build a
							// suffix without computing real values.
							if (!intMathError){
								//不抛出运算中的异常，丢给用户去抓。
								try{
									if (!argL.contains(null)) r = stack_ins.getResult(argv, angleConverter);
								}catch (MathException e1){
								}
							}else{
								r = stack_ins.getResult(argv, angleConverter);
								// In strict mode a null or NaN result stops the parse; infinity is
								// only checked on the final value.
								if (r == null || r.isNaN()) throw new MathException(MathException.ME_MATH_ERROR);
							}
							// The result replaces the leftmost operand slot, or the operator's own
							// slot when it has no left operands, and everything above it is
							// dropped. For 2+3, with 2 at index 1 and + at index 2, slot 1 becomes
							// 5 and ansys_sp becomes 1.
							ins_sp -= l_len;
							ansysStack[ins_sp].type = "num";
							ansysStack[ins_sp].value = r;
							ansys_sp = ins_sp;

							ins_sp--;
							
							
							if (ins_sp == -1) throw new MathException(MathException.ME_UNKNOW_ERROR);
							// The slot below the result must hold an instruction; a value there,
							// as in x y!, means two values with no operator between them.
							if (!ansysStack[ins_sp].type.equals("ins")){
								throw new MathException(MathException.ME_INPUT_ERROR);
							}
							// Re-examines the same incoming token against the new top, so one
							// low-priority token can reduce several operators in turn: at the end
							// of 1+2×3 the marker reduces × and then +.
							j--;
						}else{
							// Equal priorities: a "(" or "," meets ")", or a "," meets the end
							// marker. Nothing above the top instruction means an empty group such
							// as () or a trailing comma as in C(5,).
							if (ins_sp >= ansys_sp) throw new MathException(MathException.ME_INPUT_ERROR);
							// A comma is left in place as a separator and the token is retried
							// against the instruction below it, so a ")" walks back over every
							// comma of its group until it reaches its "(".
							if (stack_ins.toString().equals(",")){
								j--;
							}else{
								if (stack_ins.toString().equals("(")){
									// The matched "(" is removed by shifting the group's contents
									// down one slot; the ")" itself is never stored.
									for(int k=ins_sp; k<ansys_sp ;k++){
										ansysStack[k] = ansysStack[k+1];
									}
									ansys_sp--;
								}else{
									throw new MathException(MathException.ME_UNKNOW_ERROR);
								}
							}
							ins_sp--;
							
							// Skips back over values to the nearest instruction; commas count as
							// instructions and stop the walk.
							while(ins_sp >= 0 && !ansysStack[ins_sp].type.equals("ins")){
								ins_sp--;
							}
							if (ins_sp == -1) throw new MathException(MathException.ME_UNKNOW_ERROR);
						}
					}
				}else{
					throw new MathException(MathException.ME_INPUT_ERROR);
				}
			}else{
				if (ansys_sp == ansysStack.length-1) throw new MathException(MathException.ME_STACK_OVER);
				ansys_sp++;
				ansysStack[ansys_sp] = e;
				result.suffix.add(new Element(e));
				if (e.type.equals("var")){
					var_table.put(e.value, e);
				}
			}
		}
		// Reached only if the loop ends without the end marker finishing the parse.
		throw new MathException(MathException.ME_UNKNOW_ERROR);
	}
	
	public Number run(List<Element> suffix, AngleConverter angleConverter) throws MathException{
		if (angleConverter == null) angleConverter = new RadianConverter();
		// Scratch buffer reused for every instruction in the suffix.
		Number[] argu = new Number[MAX_ARGV_NUM];
		Element[] runtimeStack = new Element[suffix.size()+1];
		int runtime_sp = -1;
		for(Iterator it = suffix.iterator(); it.hasNext(); ){//检查逆波兰表达式中的运算符
			Element e = (Element)it.next();
			if (e.type.equals("ins")){
				Instruction ins = getIns((String)e.value);
				if (ins == null) throw new MathException(MathException.ME_UNDEF_INS);
				// Values are popped into the highest index first, so argu[0] receives the deepest,
				// leftmost operand. For the suffix 5 2 C, 2 lands in argu[1] and 5 in argu[0], and
				// C returns 5!/(3!×2!) = 10.
				for(int argIdx = ins.argL_num+ins.argR_num-1; runtime_sp>-1&&argIdx>=0; ){//取得运算符的参数
					Element e0 = runtimeStack[runtime_sp--];
					argu[argIdx--] = getValue(e0);
				}
				// Copied to exactly this instruction's arity, because usrins writes args.length
				// values into var.
				Number[] argv = new Number[ins.argL_num+ins.argR_num];//获取实际参数
				System.arraycopy(argu, 0, argv, 0, argv.length);
				Number result = ins.getResult(argv, angleConverter);
				// A NaN from any step fails at once; infinity is tolerated until the final value.
				if (result.isNaN()) throw new MathException(MathException.ME_MATH_ERROR);
				runtimeStack[++runtime_sp] = new Element("num", result);
			}else{
				runtimeStack[++runtime_sp] = e;
			}
		}
		// An empty suffix leaves nothing to return.
		if (runtime_sp == -1) throw new MathException(MathException.ME_NO_INPUT);
		Number r = getValue(runtimeStack[runtime_sp]);
		if (r.isInfinite()) throw new MathException(MathException.ME_OVER_FLOW);
		if (r.isNaN()) throw new MathException(MathException.ME_MATH_ERROR);
		return r;
	}
	
	public String getDebugInfo(){
		return this.debugInfo;
	}
	
	/**
	 * Base of every operator, function and marker. argL_num and argR_num count the operands taken
	 * from the left and right; the defaults make a one-argument prefix function. priorityN applies
	 * while the instruction is stacked and priorityW while it is incoming, and type selects the
	 * angle conversion in getResult.
	 */
	abstract public class Instruction{
		public static final int TYPE_UNTRIGGLE = 0;
		public static final int TYPE_TRIGGLE = 1;
		public static final int TYPE_ANTI_TRIGGLE = 2;
		public int argL_num = 0;
		public int argR_num = 1;
		public int type = 0;
		public Object extra;
		public int priorityN, priorityW;
		
		public Instruction(int priorityN, int priorityW){
			this.priorityN = priorityN;
			this.priorityW = priorityW;
		}	
		
		abstract public Number operator(Number[] argv) throws MathException;//实现运算符的功能
		
		/**
		 * Trigonometric instructions convert their first argument to radians before operating, and
		 * inverse ones convert their radian result back to the converter's unit. usrins is sent to
		 * its overload that carries the converter, so the functions its body calls use the same
		 * angle unit.
		 */
		public Number getResult(Number[] argv, AngleConverter angleConverter) throws MathException{//返回表达式结果
			Number r = null;
			if (type == TYPE_TRIGGLE){//三角函数则试图用angleConverter进行角度弧度转换
				// The conversion overwrites argv[0] in the caller's array.
				argv[0] = angleConverter.toRadian(argv[0]);
				r = operator(argv);
			}else if (type == TYPE_ANTI_TRIGGLE){//反三角函数
				r = operator(argv);
				r = angleConverter.radianToMe(r);
			}else{//普通函数
				if (this instanceof usrins){
					r = ((usrins)this).operator(argv, angleConverter);
				}else{
					r = operator(argv);
				}
			}
			return r;
		}

	}
	
	/**
	 * Markers like this have a stack priority of 1, and no incoming priority is below 1, so
	 * getSuffix never reduces them and they never enter a suffix; operator throws if one is
	 * evaluated anyway.
	 */
	class Rbracket extends Instruction{
		public Rbracket(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 0;
			this.argR_num = 0;
		}
		
		public Number operator(Number[] args) throws MathException{
			throw new MathException(MathException.ME_INPUT_ERROR);
		}
		
		public String toString(){
			return ")";
		}
	}
	
	class Comma extends Instruction{
		public Comma(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 0;
			this.argR_num = 0;
		}
		
		public Number operator(Number[] args) throws MathException{
			throw new MathException(MathException.ME_INPUT_ERROR);
		}
		
		/**
		 * getSuffix recognises a stacked comma by this exact string, so it must stay ",".
		 */
		public String toString(){
			return ",";
		}
	}
	
	class Lbracket extends Instruction{
		public Lbracket(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 0;
			this.argR_num = 0;
		}
		
		public Number operator(Number[] args) throws MathException{
			throw new MathException(MathException.ME_INPUT_ERROR);
		}
		
		/**
		 * getSuffix recognises a stacked bracket by this exact string, so it must stay "(".
		 */
		public String toString(){
			return "(";
		}
	}
	
	class nop extends Instruction{
		public nop(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 0;
			this.argR_num = 0;
		}
		
		public Number operator(Number[] args) throws MathException{
			throw new MathException(MathException.ME_INPUT_ERROR);
		}
		
		public String toString(){
			return "#";
		}
	}
	
	class add extends Instruction{
		public add(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 1;
			this.argR_num = 1;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].add(args[1]);
		}
		
		public String toString(){
			return "+";
		}
	}
	
	class sub extends Instruction{
		public sub(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 1;
			this.argR_num = 1;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].sub(args[1]);
		}
		
		public String toString(){
			return "-";
		}
	}
	
	class mul extends Instruction{
		public mul(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 1;
			this.argR_num = 1;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].mul(args[1]);
		}
		
		public String toString(){
			return "×";
		}
	}
	
	class div extends Instruction{
		public div(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 1;
			this.argR_num = 1;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].div(args[1]);
		}

		public String toString(){
			return "÷";
		}
	}

	class hminus extends Instruction{
		public hminus(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].negative();
		}

		public String toString(){
			return "-";
		}
	}

	/**
	 * Keeps the default argL_num 0 and argR_num 1, so it negates the single value to its right.
	 */
	class fminus extends Instruction{
		public fminus(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].negative();
		}

		public String toString(){
			return "-";
		}
	}

	class pow extends Instruction{
		public pow(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 1;
			this.argR_num = 1;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].pow(args[1]);
		}

		public String toString(){
			return "^";
		}
	}

	/**
	 * With no operands it acts as a value: it is pushed like a function and reduced by the next
	 * lower-priority token with nothing above it, as in rand+1.
	 */
	class rand extends Instruction{
		public rand(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 0;
			this.argR_num = 0;
		}
		
		public Number operator(Number[] args){
			return Decimal.rand();
		}

		public String toString(){
			return "rand";
		}
	}

	class abs extends Instruction{
		public abs(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].abs();
		}

		public String toString(){
			return "abs";
		}
	}

	/**
	 * Infix like ^: for a n√ b, the left value a arrives as args[0] and the right value b as
	 * args[1].
	 */
	class rpow extends Instruction{
		public rpow(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 1;
			this.argR_num = 1;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[1].pow(args[0].reverse());
		}

		public String toString(){
			return "rpow";
		}
	}

	class sqrt extends Instruction{
		public sqrt(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].sqrt();
		}

		public String toString(){
			return "sqrt";
		}
	}

	class cbrt extends Instruction{
		public cbrt(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].cbrt();
		}

		public String toString(){
			return "cbrt";
		}
	}

	class exp_10 extends Instruction{
		public exp_10(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			return Decimal.TEN.pow(args[0]);
		}

		public String toString(){
			return "10^";
		}
	}

	/**
	 * Postfix: one left operand and no right one, so 5! passes args[0] = 5.
	 */
	class jiechen extends Instruction{
		public jiechen(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 1;
			this.argR_num = 0;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].jiechen();
		}

		public String toString(){
			return "!";
		}
	}

	public class nCr extends Instruction{
		public nCr(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 0;
			this.argR_num = 2;
		}
		
		/**
		 * n = args[0] and r = args[1]: C(5,2) = 120/6/2 = 10.
		 */
		public Number operator(Number[] args) throws MathException{
			Number t = args[0].sub(args[1]);
			return args[0].jiechen().div(t.jiechen()).div(args[1].jiechen());
		}

		public String toString(){
			return "C";
		}
	}

	public class nPr extends Instruction{
		public nPr(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 0;
			this.argR_num = 2;
		}
		
		/**
		 * P(5,2) = 5!/3! = 120/6 = 20.
		 */
		public Number operator(Number[] args) throws MathException{
			Number t = args[0].sub(args[1]);
			return args[0].jiechen().div(t.jiechen());
		}

		public String toString(){
			return "P";
		}
	}

	public class log extends Instruction{
		public log(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.argL_num = 0;
			this.argR_num = 2;
		}
		
		public Number operator(Number[] args) throws MathException{
			Decimal d1 = (Decimal)args[1].lg();
			Decimal d2 = (Decimal)args[0].lg();
			d1 = (Decimal)d1.div(d2);
			// The first argument is the base: log(2,8) = lg 8 / lg 2 = 3.
			return args[1].lg().div(args[0].lg());
		}

		public String toString(){
			return "log";
		}
	}

	class sin extends Instruction{
		public sin(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.type = TYPE_TRIGGLE;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].sin();
		}

		public String toString(){
			return "sin";
		}
	}

	class sinc extends Instruction{
		public sinc(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.type = TYPE_TRIGGLE;
		}
		
		public Number operator(Number[] args) throws MathException{
			// A Decimal zero returns 1 directly instead of dividing 0 by 0; getResult has already
			// converted the argument to radians.
			return args[0] instanceof Decimal && ((Decimal)args[0]).x == 0 ? new Decimal(1) : args[0].sin().div(args[0]);
		}

		public String toString(){
			return "sinc";
		}
	}

	/**
	 * The hyperbolic functions keep the default type, so their argument is not angle-converted.
	 */
	class sinh extends Instruction{
		public sinh(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].sinh();
		}

		public String toString(){
			return "sinh";
		}
	}

	class cosh extends Instruction{
		public cosh(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].cosh();
		}

		public String toString(){
			return "cosh";
		}
	}

	class tanh extends Instruction{
		public tanh(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].tanh();
		}

		public String toString(){
			return "tanh";
		}
	}

	class cos extends Instruction{
		public cos(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.type = TYPE_TRIGGLE;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].cos();
		}

		public String toString(){
			return "cos";
		}
	}

	class tan extends Instruction{
		public tan(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.type = TYPE_TRIGGLE;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].tan();
		}

		public String toString(){
			return "tan";
		}
	}

	class asin extends Instruction{
		public asin(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.type = TYPE_ANTI_TRIGGLE;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].asin();
		}

		public String toString(){
			return "asin";
		}
	}

	class acos extends Instruction{
		public acos(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.type = TYPE_ANTI_TRIGGLE;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].acos();
		}

		public String toString(){
			return "acos";
		}
	}

	class atan extends Instruction{
		public atan(int priorityN, int priorityW){
			super(priorityN, priorityW);
			this.type = TYPE_ANTI_TRIGGLE;
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].atan();
		}

		public String toString(){
			return "atan";
		}
	}

	class ebsl extends Instruction{
		public ebsl(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			Number x = args[0];
			// Returns 1 for any x ≥ 0, including 0, and 0 otherwise.
			return x.isBiggerOrEqual(Decimal.ZERO)?Decimal.ONE:Decimal.ZERO;
		}

		public String toString(){
			return "ebsl";
		}
	}

	class sgn extends Instruction{
		public sgn(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			Number x = args[0];
			// Zero maps to 1; only negative values give -1.
			return x.isBiggerOrEqual(Decimal.ZERO)?Decimal.ONE:Decimal.NEGATIVEONE;
		}

		public String toString(){
			return "sgn";
		}
	}

	class exp extends Instruction{
		public exp(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].exp();
		}

		public String toString(){
			return "exp";
		}
	}

	class ln extends Instruction{
		public ln(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].ln();
		}

		public String toString(){
			return "ln";
		}
	}

	class lg extends Instruction{
		public lg(int priorityN, int priorityW){
			super(priorityN, priorityW);
		}
		
		public Number operator(Number[] args) throws MathException{
			return args[0].lg();
		}

		public String toString(){
			return "lg";
		}
	}

	/**
	 * User function compiled by addUsrIns: a prefix function with the F priorities whose body is a
	 * stored suffix.
	 */
	class usrins extends Instruction{
		public List<Element> suffix = null;
		public usrins(List<Element> suffix, int argNum){
			super(priorityTable[0][F], priorityTable[1][F]);
			this.suffix = suffix;
			argR_num = argNum;
			argL_num = 0;
		}

		/**
		 * getResult routes usrins to the overload that takes the converter, so this form is not
		 * reached through it.
		 */
		public Number operator(Number[] args) throws MathException{
			return null;
		}

		public Number operator(Number[] args, AngleConverter angleConverter) throws MathException{
			// All MAX_ARGV_NUM variable slots are saved on the frame stack before any of them
			// changes.
			for(Number n : var){
				push(n);
			}
			Number r;
			try{
				// Argument i is written to var[i], so arguments bind to variables by id (x, y,
				// Ans, θ in that order), not by which variables the body names: f(5) always sets
				// x.
				for(int i=0; i<args.length; i++){
					var[i] = args[i];
				}
				// run may call further user functions, each saving its own frame on the same
				// stack.
				r = run(suffix, angleConverter);
			}finally{
				// restore the saved variables even when evaluation fails
				for(int i=var.length-1; i>=0; i--){
					// Pops in reverse push order so each slot gets back its own saved value.
					var[i] = pop();
				}
			}
			return r;
		}
	}

}
