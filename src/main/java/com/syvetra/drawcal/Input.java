/*
 * Holds the element sequence of an expression being typed and a cursor index, mirroring every
 * change on the linked Screen. onInput turns key presses into one or more insert calls; insert,
 * delete and reset record an opins, opdel or opcls command in the HistoryRecorder when one is set
 * and its isAdd is true. setCursorPos is how replayed commands place the cursor before they edit.
 */
package com.syvetra.drawcal;

import com.garsaria.math.MathException;

import java.util.Vector;

//封装输入
public class Input {
	protected Vector inputStack;
	protected Screen screen;
	public static final int STACK_LEN=500;
	/**
	 * Index of the element left of the cursor; -1 puts the cursor before the first element.
	 */
	protected int input_sp;
	/**
	 * Stays null unless assigned from outside, and then nothing is recorded.
	 */
	HistoryRecorder history;
	public Input(Screen s){
		screen=s;
		screen.input=this;
		inputStack=new Vector();
		input_sp=-1;
		inputStack.setSize(0);
	}
	/**
	 * Only content types are handled here; other types leave the input unchanged. Compound keys
	 * expand into several elements, e.g. "^-1" inserts ^, (, -, 1 and ).
	 */
	public void onInput(String type,String tag) throws MathException{
		if(type.equals("num")){
			insert("char",tag);
		}else if(type.equals("var")){
			insert("var",tag);
		}else if(type.equals("dvar")){
			insert("dvar",tag);
		}else if(type.equals("constant")){
			insert("constant",tag);
		}else if(type.equals("ins")){
			if(tag.equals("-")){
				// A minus right after ^ gets an opening bracket first, giving ^(-.
				if(isPowMinus()) 
					insert("ins","(");
				insert("ins","-");
			}else if(tag.equals("^-1")){
				insert("ins","^");
				insert("ins","(");
				insert("ins","-");
				insert("char","1");
				insert("ins",")");
			}else if(tag.equals("^2")){
				insert("ins","^");
				insert("char","2");
			}else if(tag.equals("^3")){
				insert("ins","^");
				insert("char","3");
			}else if(tag.equals("C")){
				insert("ins","C");
				insert("ins","(");
			}else if(tag.equals("P")){
				insert("ins","P");
				insert("ins","(");
			}else{
				insert(type,tag);
			}
		}
	}
	private boolean isPowMinus(){
		boolean rr=false;
		if(input_sp!=-1){
			Element e=(Element)inputStack.elementAt(input_sp);
			rr=(e.type.equals("ins")&&e.tag.equals("^"));
		}
		return rr;
	}
	public boolean isEmpty(){
		return inputStack.isEmpty();
	}
	public Element getElementAt(int i){
		Element e=null;
		if(i>=0&&i<inputStack.size()) e=(Element)inputStack.elementAt(i);
		return e;
	}
	
	public void insert(String type,String tag) throws MathException{
		Element e=new Element(type,tag);
		// The capacity check comes before recording, so a refused insert leaves no history entry.
		if(inputStack.size()==STACK_LEN) throw new MathException(MathException.ME_STACK_OVER);
		// input_sp is recorded before it is incremented, which opins relies on to find the element
		// at pos+1.
		if(history!=null&&history.isAdd) history.addToHistoryStack(history.new opins(input_sp, e, this));
		input_sp++;
		inputStack.insertElementAt(e, input_sp);
		screen.insert(e.getDisplayText());
		
	}
	
	public void insert(Element e) throws MathException{
		insert(e.type,e.tag);
	}
	

	public void delete(){
		Element e;
		// Removes the element left of the cursor; at -1 nothing happens.
		if(input_sp!=-1){
			e=(Element)inputStack.elementAt(input_sp);
			if(history!=null&&history.isAdd) history.addToHistoryStack(history.new opdel(input_sp, e, this));
			screen.delete(e.getDisplayTextLength());
			inputStack.removeElementAt(input_sp);
			input_sp--;
		}
	}

	public void reset(){
		// A copy is recorded because setSize(0) empties the live vector.
		if(history!=null&&history.isAdd) history.addToHistoryStack(history.new opcls(new Vector(inputStack), input_sp, this));
		input_sp=-1;
		inputStack.setSize(0);
		screen.clearInputText();
	}
	


	public void moveLeft(){
		Element e;
		if(input_sp!=-1){
			e=(Element)inputStack.elementAt(input_sp);
			// The screen cursor moves by the display length of the element crossed.
			screen.moveCursorX(-e.getDisplayTextLength());
			input_sp--;
		}
	}

	public void moveRight(){
		Element e;
		if(input_sp!=inputStack.size()-1){
			input_sp++;
			e=(Element)inputStack.elementAt(input_sp);
			screen.moveCursorX(e.getDisplayTextLength());
		}
	}

	public void moveToLast(){
		screen.setCursorToLast();
		input_sp=inputStack.size()-1;
	}
	public void setCursorPos(int pos){
		input_sp=pos;
		// The screen cursor lands on the last character of element pos: for display lengths 1 and
		// 3 and pos 1 it is 4-1=3, and pos -1 gives -1. pos must be below the element count, since
		// getElementAt returns null past the end.
		int screen_sp=0;
		for(int i=0;i<=pos;i++)
			screen_sp+=getElementAt(i).getDisplayTextLength();
		screen.cursor_pos=screen_sp-1;
		screen.invalidate();
	}
	  
}
