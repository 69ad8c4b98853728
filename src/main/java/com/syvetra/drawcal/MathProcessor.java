/*
 * Parses and evaluates calculator expressions given as Vectors of Element tokens, and keeps x and
 * y data stacks with statistics over them. getSuffix rewrites minus signs, merges digit characters
 * into numbers, then runs an operator-precedence pass over one stack holding both operands and
 * instructions, reducing as it goes and appending operands and reduced instructions to an output
 * Vector in postfix order. Run evaluates such a postfix Vector later, and user instructions keep
 * one and replay it through Run with the variable usrx set to their argument. Names are resolved
 * through paired Hashtables filled by the register methods, and variable and constant values live
 * in fixed arrays indexed by their ids.
 */
package com.syvetra.drawcal;

import com.garsaria.math.MathException;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class MathProcessor implements Serializable
{
	/**
	 * Size of the argument array used by getSuffix and Run, so an instruction can take at most
	 * four values in total.
	 */
	public static final int MAX_ARGV_NUM=4;
	public static final int MODE_DRAW=1;
	public static final int MODE_CAL=2;
	public static final int MODE_DEGREE=0;
	public static final int MODE_ARC=1;
	public static final int DATASTK_SIZE=99;//stk_sp from 0-DATASTK_SIZE-1
	public static final int MODE_M=MODE_DEGREE;
	private static final int ADD=0,MUL=1,FMINUS=2,HMINUS=3,POW=4,
	F=5,COMMA=6,LB=7,RB=8,JIN=9;
	public static final int NVALIDATE=JIN+1;
	/**
	 * Row 0 is the priority an instruction has while on the stack (priorityN), row 1 its priority
	 * when it arrives (priorityW), both indexed by the constants above. A "+" arriving over "+"
	 * has 2 < 3, so the older one is reduced first and equal operators group left to right; "×"
	 * arriving over "+" has 4 > 3 and is pushed. "(" arrives with 8 so it is always pushed, while
	 * on the stack it has 1, so it is only met by ")" or nop (equal) or pushed over by ",".
	 */
	private static int [][] priorityTable={
		//+,x,-(f),-(h),^,Func,comma(,),(,),nop,
			{3,5,7,3,
				7,7,1,1,1,1},
        //+,x,-(f),-(h),^,Func,comma(,),(,),nop,	
			{2,4,8,2,
				6,8,2,8,1,1}};
	/**
	 * Modes for getSuffix: MODE_SDX evaluates and pushes the result onto the data stacks,
	 * MODE_SDXY only builds the postfix output and ignores evaluation errors.
	 */
	public static final int MODE_SDX=0;
	public static final int MODE_SDXY=1;
	/**
	 * Each kind of name has a pair of Hashtables mapping tag to object or id and back; the
	 * register methods always fill both sides together.
	 */
	private Hashtable ins_tag=new Hashtable();
	private Hashtable tag_ins=new Hashtable();
	private Hashtable var_tag = new Hashtable();
	private Hashtable tag_var = new Hashtable();
	private Hashtable constant_tag = new Hashtable();
	private Hashtable tag_constant = new Hashtable();
	
	private int ins_idc=0;
	private int var_idc=0;
	private int constant_idc=0;
	/**
	 * Value slots indexed by variable and constant ids; with 20 slots, every registered id must
	 * stay below 20.
	 */
	protected double [] var=new double[20],constant=new double[20];
	/**
	 * Statistics data; a pointer of -1 means empty and the element count is pointer plus one.
	 */
	public double []xdataStack=new double[DATASTK_SIZE],
					ydataStack=new double[DATASTK_SIZE];
	public int xdatastk_sp=-1,ydatastk_sp=-1;
	/**
	 * arc_mode decides degree or radian conversion in Instruction.getResult; cal_mode decides how
	 * getSuffix finishes (one value or an x,y pair) and which snapshot DSTK_clear records.
	 */
	public int arc_mode=MODE_ARC;
	public int cal_mode=MODE_M;
	public String debugInfo = "";
	public CalActivity calActivity;
	public HistoryRecorder history;
	
	/**
	 * Reads history from the activity, so calActivity must already have it set. Built-in
	 * instructions take both priorities from priorityTable by category, so "-" shares the "+" row,
	 * "÷" the "×" row and "!" the "^" row.
	 */
	public MathProcessor(CalActivity calActivity)
	{
		this.calActivity=calActivity;
		history=calActivity.history;

		
		registerIns("+",new add(priorityTable[0][ADD],priorityTable[1][ADD]));
		registerIns("-",new sub(priorityTable[0][ADD],priorityTable[1][ADD]));
		registerIns("×",new mul(priorityTable[0][MUL],priorityTable[1][MUL]));
		registerIns("÷",new div(priorityTable[0][MUL],priorityTable[1][MUL]));
		registerIns("^",new pow(priorityTable[0][POW],priorityTable[1][POW]));
		registerIns("abs",new abs(priorityTable[0][F],priorityTable[1][F]));
		registerIns("√",new sqrt(priorityTable[0][F],priorityTable[1][F]));
		registerIns("!",new jiechen(priorityTable[0][POW],priorityTable[1][POW]));
		registerIns("C",new nCr(priorityTable[0][F],priorityTable[1][F]));    
		registerIns("P",new nPr(priorityTable[0][F],priorityTable[1][F]));  
		registerIns("sin",new sin(priorityTable[0][F],priorityTable[1][F]));
		registerIns("cos",new cos(priorityTable[0][F],priorityTable[1][F]));
		registerIns("tan",new tan(priorityTable[0][F],priorityTable[1][F]));
		registerIns("asin",new asin(priorityTable[0][F],priorityTable[1][F]));
		registerIns("acos",new acos(priorityTable[0][F],priorityTable[1][F]));
		registerIns("atan",new atan(priorityTable[0][F],priorityTable[1][F]));
		registerIns("exp",new exp(priorityTable[0][F],priorityTable[1][F]));
		registerIns("ln",new ln(priorityTable[0][F],priorityTable[1][F]));
		registerIns("log",new log(priorityTable[0][F],priorityTable[1][F]));
		registerIns("fminus",new fminus(priorityTable[0][FMINUS],priorityTable[1][FMINUS]));
		registerIns("hminus",new fminus(priorityTable[0][HMINUS],priorityTable[1][HMINUS]));
		registerIns("(",new Lbracket(priorityTable[0][LB],priorityTable[1][LB]));
		registerIns(")",new Rbracket(priorityTable[0][RB],priorityTable[1][RB]));
		registerIns(",",new Comma(priorityTable[0][COMMA],priorityTable[1][COMMA]));
		registerIns("nop",new nop(priorityTable[0][JIN],priorityTable[1][JIN]));
	
		// Variable ids follow registration order: x is 0, Ans 1, smpAns 2, usrx 3.
		registerVar("x");
		registerVar("Ans");
		registerVar("smpAns");
		registerVar("usrx");
		
		registerConstant("π",3.141592653589793);
		
	}
	
	/**
	 * Compiles input to postfix and registers it under tag. Errors ME_MATH_ERROR and
	 * ME_OVER_FLOW (NaN or infinite placeholder results) are tolerated, because the compile pass
	 * evaluates with arbitrary variable values. It returns false for a duplicate tag.
	 */
	public boolean addUsrIns(String tag,Vector input) throws MathException
	{
		boolean res=true;
		
		if (tag_ins.get(tag)!=null)
			res=false;
		else
		{
			Vector output=new Vector();
			try {
				// The MODE_SDXY pass fills output with the postfix form; the numeric result is not
				// used here.
				getSuffix(MODE_SDXY,input,output);
			} catch (MathException me) {
			    if (me.errorType == MathException.ME_MATH_ERROR 
			            || me.errorType == MathException.ME_OVER_FLOW) { 
			    } else { 
			        throw me;
			    }
			}
			// The new usrins keeps the postfix Vector and replays it through Run each time the
			// instruction is applied.
			registerIns(tag,new usrins(output));
		}
		return res;
	}
	
	/**
	 * Only instructions created by addUsrIns are removed; built-in or unknown tags give false.
	 */
	public boolean removeUsrIns(String tag)
	{
		Instruction ins=getIns(tag);
		boolean res;
		
		if (ins==null || !(ins instanceof usrins))
			res=false;
		else
		{
			tag_ins.remove(tag);
			ins_tag.remove(ins);
			// Counters only. Ids of variables and constants come from their own counters.
			ins_idc--;
			res=true;
		}
		return res;
	}
	/**
	 * A tag already present is refused and false returned, so the first registration of a tag
	 * wins.
	 */
	public boolean registerIns(String tag,Instruction ins)
	{
		boolean res=true;
		
		if (tag_ins.get(tag) != null)
			res=false;
		else
		{
			tag_ins.put(tag,ins);
			ins_tag.put(ins, tag);
			ins_idc++;
		}
		return res;
	}
	/**
	 * The new variable gets the next id from var_idc; its value slot in var starts at 0.
	 */
	public boolean registerVar(String tag)
	{
		boolean res=true;
		
		if (tag_var.get(tag) != null)
			res = false;
		else
		{
		  tag_var.put(tag,new Integer(var_idc));
	      var_tag.put(new Integer(var_idc), tag);
	      var_idc++;
		}
		return res;
	}
	/**
	 * Stores the value in constant at the new id, so getValue finds it through the tag's id.
	 */
	public boolean registerConstant(String tag,double c)
	{
		boolean res=true;
		
		if (tag_constant.get(tag) != null)
			res = false;
		else
		{
		  tag_constant.put(tag,new Integer(constant_idc));
	      constant_tag.put(new Integer(constant_idc), tag);
	      constant[constant_idc]=c;
	      constant_idc++;
		}
		return res;
	}
	public void removeConstant(String tag)
	{
		Integer id = (Integer) tag_constant.get(tag);
		if (id != null) {
			tag_constant.remove(tag);
			constant_tag.remove(id);
			// only the top slot is handed back, so no registered constant's id is reused
			if (id.intValue() == constant_idc - 1) constant_idc--;
		}
	}
	
	public Instruction getIns(String tag)
	{
		return (Instruction)tag_ins.get(tag);
	}
	/**
	 * The tag must be registered: a missing tag gives null, and unboxing null throws
	 * NullPointerException. The same holds for getConstantId.
	 */
	public int getVarId(String tag)
	{
		return (Integer)tag_var.get(tag);
	}
	public String getVarTag(int id)
	{
		return (String)var_tag.get(new Integer(id));
	}
	public int getConstantId(String tag)
	{
		return (Integer)tag_constant.get(tag);
	}
	public String getConstantName(int id)
	{
		return (String)constant_tag.get(new Integer(id));
	}
	public double getVarValue(String tag)
	{
		return var[getVarId(tag)];
	}
	public void setVarValue(String tag,double v)
	{
		var[getVarId(tag)]=v;
	}
	
	/**
	 * Reports bracket mismatches: "(" still on the stack when the final nop arrives, any ")" found
	 * on the stack, or ")" arriving with only the sentinel left.
	 */
	private boolean isColide(Instruction stack_ins,Instruction out_ins)
	{
		return (stack_ins instanceof Lbracket && out_ins instanceof nop) 
						|| (stack_ins instanceof Rbracket) 
						|| (stack_ins instanceof nop && out_ins instanceof Rbracket);
	}
	/**
	 * Stack capacity is DATASTK_SIZE. Pushing a full stack throws ME_STACK_OVER. The button label
	 * shows the count.
	 */
	public void XDSTK_push(double x) throws MathException
	{
		if (xdatastk_sp==DATASTK_SIZE-1)
			throw new MathException(MathException.ME_STACK_OVER);
		// Pre-increment, so the first value lands at index 0.
		xdataStack[++ xdatastk_sp]=x;
		MainActivity.bt_Scl.setText("Scl("+String.valueOf(xdatastk_sp+1)+")");
		// Each push is recorded in history only while history.isAdd is set.
		if (history!=null && history.isAdd)
			history.addToHistoryStack(history.new opM(x,this));
	}
	/**
	 * Pushing x and y together keeps both pointers equal, which the paired statistics in
	 * getDVarValue require.
	 */
	public void XYDSTK_push(double x,double y) throws MathException
	{
		XDSTK_push(x);
		YDSTK_push(y);
		if (history!=null && history.isAdd)
			history.addToHistoryStack(history.new opM(x,y,this));
	}
	/**
	 * Popping an empty stack throws ME_UNKNOW_ERROR; unlike push it records nothing in history.
	 */
	public void XDSTK_pop() throws MathException
	{
		if (xdatastk_sp==-1)
			throw new MathException(MathException.ME_UNKNOW_ERROR);
		xdatastk_sp--;
		MainActivity.bt_Scl.setText("Scl("+String.valueOf(xdatastk_sp+1)+")");
	}
	public void YDSTK_push(double y) throws MathException
	{
		if (ydatastk_sp==DATASTK_SIZE-1)
			throw new MathException(MathException.ME_STACK_OVER);
		ydataStack[++ ydatastk_sp]=y;
	}
	public void YDSTK_pop() throws MathException
	{
		if (ydatastk_sp==-1)
			throw new MathException(MathException.ME_UNKNOW_ERROR);
		ydatastk_sp--;
	}
	/**
	 * Before resetting both pointers, copies the filled part of the stacks into new arrays so a
	 * history entry can hold them; the copy is made only when there is data and history.isAdd is
	 * set.
	 */
	public void DSTK_clear()
	{
		if (history!=null && xdatastk_sp!=-1 && history.isAdd)
		{
			double[] xdata=new double[xdatastk_sp+1];
			double[] ydata=null;
			if (ydatastk_sp!=-1) 
				ydata=new double[ydatastk_sp+1];
			for (int i=0;i<=xdatastk_sp;i++)
			{
				xdata[i]=xdataStack[i];
				if (ydata!=null)
					ydata[i]=ydataStack[i];
			}
			if (cal_mode==MODE_DRAW)
				history.addToHistoryStack(history.new opscl(xdata,ydata,this));
			else if (cal_mode==MODE_M)
				history.addToHistoryStack(history.new opscl(xdata,this));
		}
		xdatastk_sp=-1;
		ydatastk_sp=-1;
		MainActivity.bt_Scl.setText("Scl("+String.valueOf(xdatastk_sp+1)+")");
	}

	/**
	 * Mean of the first n values, or NaN when n is below 1; the statistics below use the same NaN
	 * rule for too few values.
	 */
	public double average(double [] x,int n)
	{
		double r;
		if (n >= 1) {
			r = 0;
			for (int i = 0; i < n; i++)
				r = r + x[i];
			r = r / n;
		} else
			r = Double.NaN;
		return r;
	}
	public double sum(double [] x,int n)
	{
		double r;
		if (n<1)
			r = Double.NaN;
		else
		{
			r = 0;
			for (int i = 0; i < n; i++)
				r = r + x[i];
		}
		return r;
	}
	public double Sx(double [] x, int n) {
		double r,s;
		if (n >= 1) {
			s = 0;
			for (int i = 0; i < n; i++)
				s = s + x[i] * x[i];// ∑x^2
			// Population deviation as sqrt(mean of squares minus squared mean); for x={1,2,3}:
			// 14/3 - 4 ≈ 0.667, result ≈ 0.816.
			r = Math.sqrt(s/n - average(x, n) * average(x, n)); 
		} else
			r = Double.NaN;
		return r;
	}
	/**
	 * Sample deviation dividing by n-1, so it needs at least two values; for x={1,2,3} the squared
	 * deviations sum to 2 and the result is sqrt(2/2)=1.
	 */
	public double Sx_(double [] x, int n) {
		double r,s,a;
		if (n >= 2) {
			s = 0;
			a = average(x, n);
			for (int i = 0; i < n; i++)
				s = s + (x[i] - a) * (x[i] - a);
			r = Math.sqrt(s / (n - 1));
		} else
			r = Double.NaN;
		return r;
	}
	public double sumXX(double [] x, int n)
	{
		double r;
		if (n<1)
			r = Double.NaN;
		else
		{
			r = 0;
			for (int i = 0; i < n; i++)
				r = r + x[i] * x[i];
		}
		return r;
	}
	public double sumXY(double [] x,double [] y,int n)
	{
		double r;
		if (n<1)
			r = Double.NaN;
		else
		{
			r = 0;
			for (int i = 0; i < n; i++)
				r = r + x[i] * y[i];
		}
		return r;
	}
	public double A(double [] x, double [] y, int n) {
		double r,sumxx,sumxy,xavg,yavg;
		if (n<2)
			r = Double.NaN;
		else
		{
			sumxy = sumXY(x, y, n);
			sumxx = sumXX(x, n);
			xavg = average(x, n);
			yavg = average(y, n);
			// Least-squares slope (∑xy - n·x̄·ȳ)/(∑x² - n·x̄²); for x={1,2,3}, y={2,4,6}:
			// (28-24)/(14-12)=2.
			r = (sumxy - n * xavg * yavg) / (sumxx - n * xavg * xavg);
		}
		return r;
	}
	public double B(double [] x, double [] y, int n) {
		double r,xavg,yavg;
		if (n<2)
			r = Double.NaN;
		else
		{
			xavg = average(x, n);
			yavg = average(y, n);
			// Intercept ȳ - A·x̄; for the same data 4 - 2·2 = 0.
			r = yavg - A(x, y, n) * xavg;
		}
		return r;
	}
	public double R(double [] x, double [] y, int n) {
		double r = 0, Y, Sr = 0, Se = 0,yavg,A,B;
		if (n >= 2) {
			yavg = average(y, n);
			A = A(x, y, n);
			B = B(x, y, n);
			for (int i = 0; i < n; i++) {
				Y = x[i] * A + B;
				Sr = Sr + ((Y - yavg) * (Y - yavg));
				Se = Se + ((y[i] - Y) * (y[i] - Y));
			}
			// Explained part of the spread over the total, then its square root, so the value is
			// never negative; a perfect fit has Se=0 and gives 1.
			r = Sr / (Sr + Se);
			r = Math.sqrt(r);
		} else
			r = Double.NaN;
		return r;
	}
	
	/**
	 * Maps a statistics tag to a value over the current stack contents, using pointer plus one as
	 * the count. Paired tags return NaN when the two stacks differ in length, and unknown tags
	 * throw ME_MATH_ERROR.
	 */
	public double getDVarValue(String tag) throws MathException
	{
		double Var = Double.NaN;
		if (tag.equals("xavg"))
			Var = average(xdataStack, xdatastk_sp+1);
		else if (tag.equals("Sx"))
			Var = Sx(xdataStack, xdatastk_sp+1);
		else if (tag.equals("Sx*"))
			Var = Sx_(xdataStack, xdatastk_sp+1);
		else if (tag.equals("∑x"))
			Var = sum(xdataStack, xdatastk_sp+1);
		else if (tag.equals("∑x^2"))
			Var = sumXX(xdataStack, xdatastk_sp+1);
		else if (tag.equals("yavg"))
			Var = average(ydataStack, ydatastk_sp+1);
		else if (tag.equals("Sy"))
			Var = Sx(ydataStack, ydatastk_sp+1);
		else if (tag.equals("Sy*"))
			Var = Sx_(ydataStack, ydatastk_sp+1);
		else if (tag.equals("∑y"))
			Var = sum(ydataStack, ydatastk_sp+1);
		else if (tag.equals("∑y^2"))
			Var = sumXX(ydataStack, ydatastk_sp+1);
		else if (tag.equals("∑xy"))
		{
			if (xdatastk_sp==ydatastk_sp)
				Var = sumXY(xdataStack, ydataStack, xdatastk_sp+1);
		}
		else if (tag.equals("a"))
		{
			if (xdatastk_sp==ydatastk_sp)
				Var = A(xdataStack, ydataStack, xdatastk_sp+1);
		}
		else if (tag.equals("b"))
		{
			if (xdatastk_sp==ydatastk_sp)
				Var = B(xdataStack, ydataStack, xdatastk_sp+1);
		}
		else if (tag.equals("r"))
		{
			if (xdatastk_sp==ydatastk_sp)
				Var = R(xdataStack, ydataStack, xdatastk_sp+1);
		}
		else
		{
			throw new MathException(MathException.ME_MATH_ERROR);
		}
		return Var;
	}
	
	private boolean isInfinite(double x)
	{
		return Double.isInfinite(x);
	}
	/**
	 * The element's type string picks the source: a literal, a variable slot, a statistics value
	 * or a constant slot.
	 */
	public double getValue(Element e) throws MathException
	{
		double dvalue;
		if (e.type.equals("num"))
			dvalue=e.dvalue;
		else if (e.type.equals("var"))
			dvalue=getVarValue(e.tag);
		else if (e.type.equals("dvar"))
			dvalue=getDVarValue(e.tag);
		else if (e.type.equals("constant"))
			dvalue=constant[getConstantId(e.tag)];
		else
			throw new MathException(MathException.ME_UNKNOW_ERROR);

		return dvalue;
	}
	/**
	 * Replaces every minus token in place with binary "-", prefix "hminus" or "fminus", chosen
	 * from the token before it. This rewrites the caller's Vector.
	 */
	private void transformMinus(Vector inputStack)
	{
    	for (int i=0;i<inputStack.size();i++)
    	{

        	Element e=(Element) inputStack.elementAt(i);
        	if (!e.tag.equals("-") && !e.tag.equals("fminus") && !e.tag.equals("hminus"))
        		continue;
        	
        	inputStack.remove(i);
        	String type;
        	String tag;
        	
        	// A leading minus is a sign, as in "-2".
        	if (i==0)
        	{
        		type="ins"; 
        		tag="hminus";
        	}
        	else
        	{
        		Element e_pre=(Element) inputStack.elementAt(i-1);
        		if (e_pre.type.equals("ins"))
        		{
					Instruction ins_pre=getIns(e_pre.tag);
        			// After "(" or "," the minus starts an operand and becomes hminus, which has
        			// the low "+" priority, so "-2^2" gives -(2^2) = -4.
        			if (ins_pre instanceof Lbracket || ins_pre instanceof Comma)
        			{
        				type="ins"; 
        				tag="hminus";
        			}
        			else if (ins_pre.argR_num>0)
        			{
        				type="ins"; 
        				tag="fminus";
        			}
        			else
        			{
        				type="ins"; 
        				tag="-";
        			}
        		}
        		else if (e_pre.type.equals("char") && e_pre.tag.equals("E"))
        		{
        			type="char"; 
        			tag="-";
        		}
        		else
        		{
        			type="ins"; 
    				tag="-";
        		}
        	}
			inputStack.insertElementAt(new Element(type,tag), i);

    	}
	}
	/**
	 * Merges runs of "char" elements into one number element and copies every other element,
	 * writing into runtimeStack and returning the index of its last entry. The chars
	 * "1","2",".","5" become 12.5.
	 */
	private int transCharToNumber(Element [] runtimeStack,Vector inputStack) throws MathException
	{
		StringBuffer buffer=new StringBuffer("");
		int runtime_sp=-1;
		Element e;
		
		// One extra pass adds a nop after the input; it both flushes a number still in the buffer
		// and gives getSuffix its end marker.
		for (int j=0; j<inputStack.size()+1; j++)
		{
			if (j<inputStack.size())
				e=(Element)inputStack.elementAt(j);
			else
				e=new Element("ins","nop");
			
			if (e.type.equals("char"))
				buffer.append(e.tag);
			else
			{
				if (buffer.length()>0)
				{
					runtime_sp++;
					try
					{
						runtimeStack[runtime_sp]=new Element(Double.valueOf(buffer.toString()).doubleValue());
					}
					catch (NumberFormatException e1)
					{
						// A character run that Double.valueOf cannot parse, such as "1.2.3", is
						// reported as ME_INPUT_ERROR.
						throw new MathException(MathException.ME_INPUT_ERROR);
					}
					buffer.setLength(0);
				}
				
				runtime_sp++;
				runtimeStack[runtime_sp]=new Element(e);
			}
		}
		
		return runtime_sp;
	}
	
	/**
	 * Operator-precedence parse: ansysStack holds operands and instructions together, and ins_sp
	 * always points at the topmost instruction. Each arriving instruction is pushed, reduces the
	 * stack top or closes a bracket or comma, by comparing priorities. It returns the value when
	 * the final nop meets the sentinel.
	 */
	public double getSuffix(int mode,Vector inputStack, Vector output) throws MathException
	{
		Element e;
		// Merging characters never adds elements and only the trailing nop is appended, so size
		// plus one slots always suffice.
		Element[] runtimeStack=new Element[inputStack.size()+1];
		Element[] ansysStack=new Element[inputStack.size()+1];
		int runtime_sp,ansys_sp=0,ins_sp=0;
		Instruction ins,stack_ins;
		double result=0;
		
		
		if (inputStack.size()==0)
			throw  new MathException(MathException.ME_NO_INPUT);
		
		transformMinus(inputStack);
		
		runtime_sp=transCharToNumber(runtimeStack, inputStack);
		
		ansysStack[0]=new Element("ins","nop");// sentinel at the bottom of the stack
		
		for (int j=0;j<=runtime_sp;j++)
		{
			e=runtimeStack[j];
			if (e.type.equals("ins"))
			{
				ins=getIns(e.tag);
				stack_ins=getIns(ansysStack[ins_sp].tag);
				if (isColide(stack_ins,ins))
					throw new MathException(MathException.ME_INPUT_ERROR);
				// The final nop reaching the sentinel means every instruction has been reduced.
				if (ins instanceof nop && ins_sp==0)
                {
					if (cal_mode==MODE_M)
					{
					  // Exactly one value must sit above the sentinel; "2 3" leaves two and is an
					  // input error.
					  if (ansys_sp==1){
						result=getValue(ansysStack[ansys_sp]);
						if (Double.isNaN(result))
							throw new MathException(MathException.ME_MATH_ERROR);
						else if (isInfinite(result))
							throw new MathException(MathException.ME_OVER_FLOW);
						if (mode==MODE_SDX)
							XDSTK_push(result);
						return result;
					  }else
					  	throw new MathException(MathException.ME_INPUT_ERROR);
					}
					else if (cal_mode==MODE_DRAW)
					{
						 if (mode==MODE_SDX)
						 {
						   // A drawing point must reduce to exactly "x , y": the top-level comma
						   // is pushed (2 > 1), and when the final nop meets it with equal
						   // priority it stays on the stack, leaving [nop, x, ",", y].
						   if (ansys_sp==3 
						      && ansysStack[2].tag.equals(","))
						   {
						    double x,y;
						    x=getValue(ansysStack[1]);
						    y=getValue(ansysStack[3]);
						    if (Double.isNaN(x) || Double.isNaN(y))
						      throw new MathException(MathException.ME_MATH_ERROR);
						    else if (isInfinite(x) || isInfinite(y))
						      throw new MathException(MathException.ME_OVER_FLOW);
						    XYDSTK_push(x,y);
						    return 2;
						   }else
							throw new MathException(MathException.ME_INPUT_ERROR);
						 }else if (ansys_sp==1){// only for usr define instruction 
							result=getValue(ansysStack[ansys_sp]);
							if (Double.isNaN(result))
								throw new MathException(MathException.ME_MATH_ERROR);
							else if (isInfinite(result))
								throw new MathException(MathException.ME_OVER_FLOW);
							return result;
						 } else
							throw new MathException(MathException.ME_INPUT_ERROR);
					}
                }
				
				// Higher arriving priority: push the instruction and make it the new top
				// instruction.
				if (ins.priorityW>stack_ins.priorityN)//001|input;002|+single +
				{
					if (ansys_sp==ansysStack.length-1)
						throw new MathException(MathException.ME_STACK_OVER);
					else
						ansysStack[++ ansys_sp]=e;
					ins_sp=ansys_sp;
				}
				else if (ins.priorityW<stack_ins.priorityN)//002|input;003
				{
					/*  ins_sp points at the instruction being reduced
					 *  argu_pop counts the fetched arguments
					 *  argu holds the argument values of the instruction
					 *  argu_size is the stack length taken by the arguments
					 */
					double []argu=new double[MAX_ARGV_NUM];
					int argu_pop=0,argu_size,i;
					boolean isComma=false;
					
					// Right operands alternate with commas, so argR_num values need 2·argR_num-1
					// slots; "C" with two takes "5 , 2", three slots.
					argu_size=stack_ins.argR_num*2-1;
					if (argu_size<0)//for "(" case
						argu_size=0;
					// There must be an operand below for each left argument and the right operands
					// must reach exactly the top of the stack, otherwise the expression is
					// malformed.
					if (ins_sp<=stack_ins.argL_num || ins_sp+ argu_size!=ansys_sp)// for fminus 1+-)+-(
						throw new MathException(MathException.ME_INPUT_ERROR);
					// Walks the left operands from farthest to nearest, so argu holds them in
					// left-to-right order before the right operands are added.
					for (i=stack_ins.argL_num*2-1;i>=1;i--)
					{
						e=ansysStack[ins_sp-i];
						if (e.type.equals("ins"))
						{
							if (!e.tag.equals(",") || !isComma)
								throw new MathException(MathException.ME_INPUT_ERROR);
						}
						else if (e.type.equals("char"))
							throw new MathException(MathException.ME_UNKNOW_ERROR);
						else 
						{
							if (isComma)
							    throw new MathException(MathException.ME_INPUT_ERROR);
							else
					            argu[argu_pop++]=getValue(e);
						}
						if (isComma)
							isComma=false;
						else
							isComma=true;
					}
					
					
					isComma=false;
					// isComma flips after every slot, so values must sit at odd offsets and commas
					// at even ones.
					for (i=1;i<=stack_ins.argR_num*2-1;i++)
					{
						e=ansysStack[ins_sp+i];
						if (e.type.equals("ins"))
						{
							if (!e.tag.equals(",") || !isComma)
								throw new MathException(MathException.ME_INPUT_ERROR);
						}
						else if (e.type.equals("char"))
							throw new MathException(MathException.ME_UNKNOW_ERROR);
						else 
						{
							if (isComma)
							    throw new MathException(MathException.ME_INPUT_ERROR);
							else
					            argu[argu_pop++]=getValue(e);
						}
						if (isComma)
							isComma=false;
						else
							isComma=true;
					}

					
					
					// Operands were output when first seen, so adding the instruction now gives
					// postfix order.
					output.add(new Element(ansysStack[ins_sp]));
                    result=Double.NaN;
					// The compile pass always evaluates in radians and drops evaluation errors,
					// since variables may hold any value at compile time.
					if (mode==MODE_SDXY)
					{
					  try{
					  result=stack_ins.getResult(argu, MODE_ARC);// ignore the arc_mode 
					  }catch(MathException me){
						  
					  }
					}
                    
					else
					{
					   result=stack_ins.getResult(argu, arc_mode);
					   if (Double.isNaN(result))
						  throw new MathException(MathException.ME_MATH_ERROR);
					}
					
					// The result goes into the leftmost argument slot, or the instruction's own
					// slot when it has no left argument. For "2+3": stack nop,2,+,3 with ins_sp 2
					// gives 5 at index 1, ansys_sp 1 and ins_sp 0.
					argu_pop=stack_ins.argL_num*2-1;
					if (argu_pop<0)
						ins_sp=ins_sp-0;
					else
					    ins_sp=ins_sp-argu_pop;
					ansysStack[ins_sp].type="num";
					ansysStack[ins_sp].dvalue=result;
					ansys_sp=ins_sp;
					ins_sp=ins_sp-1;
					if (ins_sp==-1)
						throw new MathException(MathException.ME_UNKNOW_ERROR);
					else
					{
						// process the current element again against the new stack top
						if (ansysStack[ins_sp].type.equals("ins"))
							j--;
						else
							throw new MathException(MathException.ME_INPUT_ERROR);
					}
				}
				else // equal priority: closing bracket or comma
				{
					// Equal priority with nothing above the instruction, as in "()", has no
					// operand to keep.
					if (ins_sp>=ansys_sp)
						throw new MathException(MathException.ME_INPUT_ERROR);
					// A comma stays on the stack as an argument separator; the same closing
					// element is processed again against the next instruction below.
					if (stack_ins.toString().equals(","))
					{
						j--;
					}
					else if (! stack_ins.toString().equals("("))
						throw new MathException(MathException.ME_UNKNOW_ERROR);
					else
					{
						// Removes the "(" by shifting the elements above it down one place, so
						// "(2)" leaves just 2.
						for (int i=ins_sp;i<ansys_sp;i++)
							ansysStack[i]=ansysStack[i+1];
						ansys_sp=ansys_sp-1;
					}
					// Moves ins_sp down to the next instruction, skipping operands.
					ins_sp=ins_sp-1;
					while (ins_sp>=0)
					{
						if (ansysStack[ins_sp].type.equals("ins"))
							break;
						ins_sp--;
					}
					if (ins_sp==-1)
						throw new MathException(MathException.ME_UNKNOW_ERROR);
				}
			}
			else //it is number or var
			{
				// Operands are pushed and output at once.
				if (ansys_sp==ansysStack.length-1)
					throw new MathException(MathException.ME_STACK_OVER);
				else 
				{
					ansysStack[++ ansys_sp]=e;
	                output.add(new Element(e));
				}
			}
		}
		// The trailing nop is expected to return or throw inside the loop; leaving the loop is
		// reported as ME_UNKNOW_ERROR.
		throw  new MathException(MathException.ME_UNKNOW_ERROR);
	}
	
	/**
	 * Evaluates a postfix Vector with a value stack: for "2 3 4 × +" it computes 12, then 14.
	 */
	public double Run(Vector Suffix,int arc_mode) throws MathException
    {
        Element e;
		Element[] runtimeStack=new Element[Suffix.size()+1];
		double []argu=new double[MAX_ARGV_NUM];
		int runtime_sp=-1,argu_size;
		Instruction ins;
		double result,r=0;

		for (int i=0;i<Suffix.size();i++)
		{
			e=(Element)Suffix.elementAt(i);
			if (e.type.equals("ins"))
			{
				ins=getIns(e.tag);
				// Pops argL_num+argR_num values, filling argu from its last used index down so
				// argu[0] is the leftmost operand; popping stops early if the stack runs out.
				argu_size=ins.argL_num+ins.argR_num-1;
				while (runtime_sp>-1 && argu_size>=0)
				{
					e=runtimeStack[runtime_sp--];
					argu[argu_size--]=getValue(e);
				}
				result=ins.getResult(argu,arc_mode);
				if (Double.isNaN(result))
					throw new MathException(MathException.ME_MATH_ERROR);
				runtimeStack[++runtime_sp]=new Element(result);
			}
			else //it is number or var
			{
				runtimeStack[++runtime_sp]=e;
			}
		}
		if (runtime_sp==-1)
		  throw new MathException(MathException.ME_NO_INPUT);
		else
		{
			// Only the final value is checked for infinity; an infinite intermediate result is
			// passed on.
			r=getValue(runtimeStack[runtime_sp]);
			if (isInfinite(r))
			  throw new MathException(MathException.ME_OVER_FLOW);
			if (Double.isNaN(r))
			  throw new MathException(MathException.ME_MATH_ERROR);
			return r;
		}
    }
	
	public String getDebugInfo()
	{
		return debugInfo;
	}
	/**
	 * Returns one label for radian mode and another for any other arc_mode value; getCalModeString
	 * likewise picks by cal_mode.
	 */
	public String getArcModeString()
	{
		return arc_mode==MODE_ARC?"弧度":"角度";
	}
	public String getCalModeString()
	{
		return cal_mode==MODE_M?"一元":"二元";
	}
	
	
 /**
  * Base of every operator and function: subclasses give operand counts and operator, and getResult
  * adds angle conversion around it.
  */
 public abstract class Instruction
 {
   public static final int TYPE_NORMAL=0;
   public static final int TYPE_TRIGGLE_IN=1;
   public static final int TYPE_TRIGGLE_OUT=2;
   
   /**
    * priorityN is used while the instruction sits on the stack, priorityW when it arrives; see
    * priorityTable.
    */
   public int priorityN=0;
   public int priorityW=0;
   /**
    * Operand counts on each side; the default 0 and 1 makes a prefix function of one value.
    */
   public int argL_num=0,argR_num=1;
   public int type=TYPE_NORMAL;
   public Instruction(int priorityN,int priorityW)
   {
     this.priorityN=priorityN;
     this.priorityW=priorityW;

   }
   public double getResult(double [] argv,int arc_mode) throws MathException
   {
	   // Trig functions convert a degree argument to radians before operator is called.
	   if (type==TYPE_TRIGGLE_IN && arc_mode==MODE_DEGREE)
	   {
		   argv[0]=argv[0]*Math.PI/180;
		   return operator(argv);
	   }
	   else if (type==TYPE_TRIGGLE_OUT && arc_mode==MODE_DEGREE)
	   {
		   // Inverse trig functions convert their radian result to degrees.
		   return operator(argv)*180/Math.PI;
	   }
	   else
	   {
		    // A user instruction has one argument, so slot 1 is free and carries the angle mode
		    // into its operator.
		    if (this instanceof usrins)
		    	argv[1]=arc_mode;
		    return operator(argv);
	   }
   }
   abstract public double operator(double [] argv) throws MathException;
 }
 class add extends Instruction
 {public add(int priorityN,int priorityW)
  {super(priorityN,priorityW);argL_num=1;argR_num=1;}
  public double operator(double [] argv)
  {return argv[0]+argv[1];}
  public String toString(){return "+";}
 }
 class sub extends Instruction
 {public sub(int priorityN,int priorityW)
  {super(priorityN,priorityW);argL_num=1;argR_num=1;}
  public double operator(double [] argv)
  {return argv[0]-argv[1];}
  public String toString(){return "-";}
 }
 class mul extends Instruction
 {public mul(int priorityN,int priorityW)
  {super(priorityN,priorityW);argL_num=1;argR_num=1;}
  public double operator(double [] argv)
  {return argv[0]*argv[1];}
  public String toString(){return "×";}
 }
 class div extends Instruction
 {public div(int priorityN,int priorityW)
  {super(priorityN,priorityW);argL_num=1;argR_num=1;}
  public double operator(double [] argv)
  {return argv[0]/argv[1];}
  public String toString(){return "÷";}
 }
 class Lbracket extends Instruction
 {public Lbracket(int priorityN,int priorityW)
  {super(priorityN,priorityW);argL_num=0;argR_num=0;}
  public double operator(double [] argv)
  {return Double.NaN;}
  public String toString(){return "(";}
 }

class Rbracket extends Instruction
{public Rbracket(int priorityN,int priorityW)
 {super(priorityN,priorityW);argL_num=0;argR_num=0;}
 public double operator(double [] argv)
 {return Double.NaN;}
 public String toString(){return ")";}
}
 
 class Comma extends Instruction
 {public Comma(int priorityN,int priorityW)
  {super(priorityN,priorityW);argL_num=0;argR_num=0;}
  public double operator(double [] argv)
  {return Double.NaN;}
  public String toString(){return ",";}
 }
 class nop extends Instruction
 {public nop(int priorityN,int priorityW)
  {super(priorityN,priorityW);argL_num=0;argR_num=0;}
  public double operator(double [] argv)
  {return Double.NaN;}
  public String toString(){return "#";}
 }
 class pow extends Instruction
 {public pow(int priorityN,int priorityW)
  {super(priorityN,priorityW);argL_num=1;argR_num=1;}
  public double operator(double [] argv)
  {
	// exception of 0^0 and 0^-1(1/0)
	return (argv[1]>0||argv[0]!=0)&&(!Double.isNaN(argv[0]))?Math.pow(argv[0],argv[1]):Double.NaN;}
  public String toString(){return "^";}
 }
 class fminus extends Instruction
 {public fminus(int priorityN,int priorityW)
  {super(priorityN,priorityW);}
  public double operator(double [] argv)
  {return -argv[0];}
  public String toString(){return "-";}
 }
 class hminus extends Instruction
 {public hminus(int priorityN,int priorityW)
  {super(priorityN,priorityW);}
  public double operator(double [] argv)
  {return -argv[0];}
  public String toString(){return "-";}
 }
 class abs extends Instruction
 {public abs(int priorityN,int priorityW)
  {super(priorityN,priorityW);}
  public double operator(double [] argv)
  {return Math.abs(argv[0]);}
  public String toString(){return "abs";}
 }
 class sqrt extends Instruction
 {public sqrt(int priorityN,int priorityW)
  {super(priorityN,priorityW);}
  public double operator(double [] argv)
  {return Math.sqrt(argv[0]);}
  public String toString(){return "sqrt";}
 }
 class sin extends Instruction
 {public sin(int priorityN,int priorityW)
  {super(priorityN,priorityW);type=TYPE_TRIGGLE_IN;}
  public double operator(double [] argv)
  {
	  // Returns exactly 0 when the argument is within 1E-12 of a whole multiple of π, in units of
	  // π: for π, n is 1 and the result is 0.
	  double n=Math.abs(argv[0]/Math.PI);
	  if (Math.abs(n-((int)n))<1E-12){
		  return 0;
	  }else
		  return Math.sin(argv[0]);
  }
  public String toString(){return "sin";}
 }
 class tan extends Instruction
 {public tan(int priorityN,int priorityW)
  {super(priorityN,priorityW);type=TYPE_TRIGGLE_IN;}
  public double operator(double [] argv)
  {
	  double n=Math.abs(argv[0]/Math.PI);
	  if (Math.abs(n-((int)n))<1E-12){
		  return 0;
	  }else {
		  // For π/2, n is 1 and m is 1, odd, so the result is positive infinity.
		  n=Math.abs(argv[0]*2/Math.PI);
		  int m=Math.abs((int)n);
		  // At odd multiples of π/2 tan returns infinity, which callers turn into ME_OVER_FLOW.
		  if (Math.abs(n-((int)n))<1E-12 && m%2==1 ){
			  return Double.POSITIVE_INFINITY;
		  }else
		     return Math.tan(argv[0]);
	  }
  }
  public String toString(){return "tan";}
 }
 class cos extends Instruction
 {public cos(int priorityN,int priorityW)
  {super(priorityN,priorityW);type=TYPE_TRIGGLE_IN;}
  public double operator(double [] argv)
  {
	  // Exact 0 at odd multiples of π/2: for π/2 n is 1 and 0 is returned, for π n is 2, even, and
	  // Math.cos is used.
	  double n=Math.abs(argv[0]*2/Math.PI);
	  int m=Math.abs((int)n);
	  if (Math.abs(n-((int)n))<1E-12 && m%2==1 ){
		  return 0;
	  }else
		  return Math.cos(argv[0]);
  }
  public String toString(){return "cos";}
 }
 class asin extends Instruction
 {public asin(int priorityN,int priorityW)
  {super(priorityN,priorityW);type=TYPE_TRIGGLE_OUT;}
  public double operator(double [] argv)
  {return Math.asin(argv[0]);}
  public String toString(){return "asin";}
 }
 class acos extends Instruction
 {public acos(int priorityN,int priorityW)
  {super(priorityN,priorityW);type=TYPE_TRIGGLE_OUT;}
  public double operator(double [] argv)
  {return Math.acos(argv[0]);}
  public String toString(){return "acos";}
 }
 class atan extends Instruction
 {public atan(int priorityN,int priorityW)
  {super(priorityN,priorityW);type=TYPE_TRIGGLE_OUT;}
  public double operator(double [] argv)
  {return Math.atan(argv[0]);}
  public String toString(){return "atan";}
 }
 class sinh extends Instruction
 {public sinh(int priorityN,int priorityW)
  {super(priorityN,priorityW);}
  public double operator(double [] argv)
  {return Math.sinh(argv[0]);}
  public String toString(){return "sinh";}
 }
 class cosh extends Instruction
 {public cosh(int priorityN,int priorityW)
  {super(priorityN,priorityW);}
  public double operator(double [] argv)
  {return Math.cosh(argv[0]);}
  public String toString(){return "cosh";}
 }
 class tanh extends Instruction
 {public tanh(int priorityN,int priorityW)
  {super(priorityN,priorityW);}
  public double operator(double [] argv)
  {return Math.tanh(argv[0]);}
  public String toString(){return "tanh";}
 }
 class exp extends Instruction
 {public exp(int priorityN,int priorityW)
  {super(priorityN,priorityW);}
  public double operator(double [] argv)
  {return Math.exp(argv[0]);}
  public String toString(){return "exp";}
 }
 class exp_10 extends Instruction
 {public exp_10(int priorityN,int priorityW)
  {super(priorityN,priorityW);}
  public double operator(double [] argv)
  {return Math.pow(10,argv[0]);}
  public String toString(){return "10^";}
 }
 class ln extends Instruction
 {public ln(int priorityN,int priorityW)
  {super(priorityN,priorityW);}
  public double operator(double [] argv)
  {return Math.log(argv[0]);}
  public String toString(){return "ln";}
 }
 class log extends Instruction
 {public log(int priorityN,int priorityW)
  {super(priorityN,priorityW);}
  public double operator(double [] argv)
  {return Math.log10(argv[0]);}
  public String toString(){return "log";}
 }
 class jiechen extends Instruction
 {public jiechen(int priorityN,int priorityW)
  {super(priorityN,priorityW);argL_num=1;argR_num=0;}
  public double operator(double [] argv)
  {
	 double y;
	 // Negative or non-integer input gives NaN.
	 if (argv[0]<0 || (int)argv[0]!=argv[0])
		 y=Double.NaN;
	 else
	 {// 0! is 1
		y=1;
		 // Multiplies 2 up to n, so 4 gives 24 and 0 or 1 keep the starting 1.
		 for (double i=2;i<=(int)argv[0];i++)
			 y=y*i;
	 }
	 return y;
	}
	public String toString(){return "!";}
 }
 
 public class nPr extends Instruction
 {public nPr(int priorityN,int priorityW)
  {super(priorityN,priorityW);argL_num=0;argR_num=2;}
  public double operator(double [] argv)
  {
	 double y;
	 if (argv[0]<0 || argv[1]<0)
		 y=Double.NaN;
	 else
	 {
		int m,n;// n P m
		y=1;
		m=(int)argv[1];
		n=(int)argv[0];
		// n and m must be integers with n ≥ m; 5 P 2 multiplies 5·4 = 20.
		if (m==argv[1] && n==argv[0] && n>=m)
		for (double i=n;i>n-m;i--)
			 y=y*i;
		else
			y=Double.NaN;
	 }
	 return y;
	}
	public String toString(){return "P";}
 }
 
 public class nCr extends Instruction
 {public nCr(int priorityN,int priorityW)
  {super(priorityN,priorityW);argL_num=0;argR_num=2;}
  public double operator(double [] argv)
  {
	 double y;
	 if (argv[0]<0 || argv[1]<0)
		 y=Double.NaN;
	 else
	 {
		int m,n;
		y=1;
		m=(int)argv[1];
		n=(int)argv[0];
		// Divides as it goes so the running value stays an integer: 5 C 2 is 5/1 = 5, then 5·4/2 =
		// 10.
		if (m==argv[1] && n==argv[0] && n>=m)
		for (double i=n,k=1;k<=m;i--,k++)
			 y=y*i/k;
		else
			y=Double.NaN;
	 }
	 return y;
	}
	
	public String toString(){return "C";}
 }
 /**
  * User-defined function with the priority of a built-in function; its stored postfix uses usrx as
  * the parameter.
  */
 class usrins extends Instruction{
	 public Vector suffix;
	 public usrins(Vector suffix)
	 {
		super(priorityTable[0][F],priorityTable[1][F]);
		this.suffix=suffix;
	 }
	  public double operator(double [] argv) throws MathException
	  {
		  // Sets the shared usrx variable, so the value stays set after the call returns.
		  setVarValue("usrx",argv[0]);
		  // The mode arrives as a double in argv[1], so it is compared with a small tolerance
		  // rather than exactly.
		  int amode=Math.abs(argv[1]-MODE_ARC)<1E-6 ? MODE_ARC : MODE_DEGREE;
		  return Run(suffix,amode);
	  }
 }
};
