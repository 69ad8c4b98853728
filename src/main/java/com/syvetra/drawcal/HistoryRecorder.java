/*
 * Keeps an undo/redo history of editing and calculator commands in a fixed ring of 500 slots.
 * Input and the calculator code append command objects through addToHistoryStack, and backWard or
 * forWard replay them by calling each command's op_backward or op_forward. While replaying, isAdd
 * is false, so the Input calls a command makes are not recorded again. A command returning true
 * makes the replay carry on to the neighbouring entry, which chains a result or M+ step with the
 * edit beside it.
 */
package com.syvetra.drawcal;

import android.util.Log;

import java.util.Vector;

public class HistoryRecorder {
	
	/**
	 * Index of the newest applied command; undo moves it back, redo moves it forward.
	 */
	public int head_sp;
	/**
	 * Slot just before the oldest kept command; it holds null, and head_sp equal to tail_sp means
	 * nothing is left to undo.
	 */
	public int tail_sp;
	/**
	 * Checked by Input before recording; cleared during replay so replayed edits are not logged as
	 * new commands.
	 */
	public boolean isAdd;
	operation historyStack[];
	//构造函数
	public HistoryRecorder(){
		head_sp=tail_sp=0;
		isAdd=true;
		historyStack=new operation[500];
		for(int i=0;i<historyStack.length;i++)
			historyStack[i]=null;
	}
	//清空
	public void clear(){
		head_sp=tail_sp=0;
		for(int i=0;i<historyStack.length;i++)
			historyStack[i]=null;
	}
	//添加操作
	public void addToHistoryStack(operation op){
		// The slot after the new entry is nulled so forWard stops here, which drops any undone
		// commands that could have been redone. Once the ring wraps and head meets tail, tail
		// advances past the oldest command, and the null written one step ahead has already
		// cleared that new tail slot.
		head_sp=(head_sp+1)%historyStack.length;
		historyStack[head_sp]=op;
		historyStack[(head_sp+1)%historyStack.length]=null;
		if(head_sp==tail_sp)
			tail_sp=(tail_sp+1)%historyStack.length;
	}
	//向后
	public void backWard(){
		// Nothing lies between tail and head, so there is nothing to undo.
		if(head_sp==tail_sp) return;
		isAdd=false;
		do{
			if(historyStack[head_sp]==null) break;
			// A command returning false ends the chain after undoing itself; one returning true
			// lets the loop step back and undo the previous entry too. Example: with head on a
			// set_result entry and an insert before it, both are undone and the loop stops.
			if(false==historyStack[head_sp].op_backward()) break;
			head_sp=(head_sp-1+historyStack.length)%historyStack.length;
			// At the oldest entry head goes back up one, so the step below leaves it on tail.
			if(head_sp==tail_sp){ head_sp=(head_sp+1)%historyStack.length; break; }
		}while(true);
		// Leaves head on the newest command that is still applied.
		head_sp=(head_sp-1+historyStack.length)%historyStack.length;
		isAdd=true;
	}
	//向前
	public void forWard(){
		// A null after head means no undone command remains to redo.
		if(historyStack[(head_sp+1)%historyStack.length]==null) return;
		isAdd=false;
		// Redo starts with the entry just after head, and head ends on the last command replayed.
		head_sp=(head_sp+1)%historyStack.length;
		do{
			// As in backWard, only a command returning true makes the loop go on to the next
			// entry; the null check stops it at the newest recorded command.
			if(false==historyStack[head_sp].op_forward()) break;
			if(historyStack[(head_sp+1)%historyStack.length]==null) break;
			head_sp=(head_sp+1)%historyStack.length;
		}while(true);
		isAdd=true;
	}
	//抽象类命令
	public abstract class operation{
		public static final int OP_CLS=2;
		public static final int OP_M=3;
		public static final int OP_SET_RESULT=4;
		public static final int OP_DEL=0;
		public static final int OP_INS=1;
		protected Object target;
		public operation(Object target){
			this.target=target;
		}
		public abstract boolean op_forward();
		public abstract boolean op_backward();
	}
	//命令insert
	public class opins extends operation{
		public int pos;
		public Element e;
		public opins(int pos,Element e,Input input){
			super(input);
			this.pos=pos;
			this.e=e;
		}
		public boolean op_forward(){
			Input in=(Input)target;
			// With the cursor at pos, insert places the element at pos+1 again.
			in.setCursorPos(pos);
			try{
				in.insert(e.type, e.tag);
			}catch(Exception ex){
				Log.i("test","unknow error");
			}
			return false;
		}
		public boolean op_backward(){
			Input in=(Input)target;
			// The inserted element is at pos+1, and delete removes the element at the cursor.
			in.setCursorPos(pos+1);
			in.delete();
			return false;
		}
		public String toString(){
			return "ins at:"+pos+" Element:type="+e.type+" tag="+e.tag;
		}
	}
	//命令delete
	public class opdel extends operation{
		public int pos;
		public Element e;
		public opdel(int pos,Element e,Input input){
			super(input);
			this.pos=pos;
			this.e=e;
		}
		public boolean op_forward(){
			Input in=(Input)target;
			in.setCursorPos(pos);
			in.delete();
			return false;
		}
		public boolean op_backward(){
			Input in=(Input)target;
			// With the cursor at pos-1 the insert puts the element back at index pos.
			in.setCursorPos(pos-1);
			try{
				in.insert(e.type, e.tag);
			}catch(Exception ex){
				Log.i("test","unknow error");
			}
			return false;
		}
		public String toString(){
			return "del at:"+pos+" Element:type="+e.type+" tag="+e.tag;
		}
	}
	//命令clear
	public class opcls extends operation{
		Vector inputStack;
		int pos;
		public opcls(Vector inputStack,int pos,Input input){
			super(input);
			this.inputStack=inputStack;
			this.pos=pos;
		}
		public boolean op_forward(){
			Input in=(Input)target;
			in.reset();
			return false;
		}
		public boolean op_backward(){
			Input in=(Input)target;
			try{
				// Each insert lands after the cursor, so on the emptied input the elements come
				// back in their original order before the cursor is restored.
				for(int i=0;i<inputStack.size();i++)
					in.insert((Element)inputStack.elementAt(i));
			}catch(Exception ex){
				Log.i("test","unknow error");
			}
			in.setCursorPos(pos);
			return false;
		}
		public String toString(){
			return "cls at:"+pos+" Element:size="+inputStack.size();
		}
	}
	//命令m+
	public class opM extends operation{
		double xdata;
		double ydata;
		int sd_mode;
		public opM(double xdata,double ydata,MathProcessor mathProcessor){
			super(mathProcessor);
			this.xdata=xdata;
			this.ydata=ydata;
			sd_mode=MathProcessor.MODE_SDXY;
		}
		public opM(double xdata,MathProcessor mathProcessor){
			this(xdata,0,mathProcessor);
			sd_mode=MathProcessor.MODE_SDX;
		}
		public boolean op_forward(){
			MathProcessor mathProcessor=(MathProcessor)target;
			try{
				mathProcessor.calActivity.onClickListener.isFinish=true;
				mathProcessor.calActivity.onClickListener.input.screen.setCursorVisiable(false);
				// The push happens only if the calculator is still in the mode the entry was
				// recorded in; otherwise only the finish flag and cursor change.
				if(sd_mode==MathProcessor.MODE_SDX&&mathProcessor.cal_mode==MathProcessor.MODE_SDX){
					mathProcessor.XDSTK_push(xdata);
				}
				else if(sd_mode==MathProcessor.MODE_SDXY&&mathProcessor.cal_mode==MathProcessor.MODE_SDXY){
					mathProcessor.XDSTK_push(xdata);
					mathProcessor.YDSTK_push(ydata);
				}
			}catch(Exception e){
				Log.i("test","unknown error");
			}
			// True makes undo or redo carry on into the adjacent entry.
			return true;
		}
		public boolean op_backward(){
			MathProcessor mathProcessor=(MathProcessor)target;
			try{
				mathProcessor.calActivity.onClickListener.isFinish=false;
				mathProcessor.calActivity.onClickListener.input.screen.setCursorVisiable(true);
				if(sd_mode==MathProcessor.MODE_SDX&&mathProcessor.cal_mode==MathProcessor.MODE_SDX){
					mathProcessor.XDSTK_pop();
				}
				else if(sd_mode==MathProcessor.MODE_SDXY&&mathProcessor.cal_mode==MathProcessor.MODE_SDXY){
					mathProcessor.XDSTK_pop();
					mathProcessor.YDSTK_pop();
				}
			}catch(Exception e){
				Log.i("test","unknown error");
			}
			return true;
		}
		public String toString(){
			return "M+ xdata="+xdata+" ydata="+ydata+" sd_mode"+sd_mode;
		}
	}
	//命令scl
	public class opscl extends operation{
		public double[] xdata;
		public double[] ydata;
		public int sd_mode;
		public opscl(double[] xdata,double[] ydata,MathProcessor mathProcessor){
			super(mathProcessor);
			this.xdata=xdata;
			this.ydata=ydata;
			sd_mode=MathProcessor.MODE_SDXY;
		}
		public opscl(double[] xdata,MathProcessor mathProcessor){
			super(mathProcessor);
			this.xdata=xdata;
			sd_mode=MathProcessor.MODE_SDX;
		}
		public boolean op_forward(){
			MathProcessor mathProcessor=(MathProcessor)target;
			if(sd_mode==mathProcessor.cal_mode){
				mathProcessor.DSTK_clear();
			}
			return false;
		}
		public boolean op_backward(){
			MathProcessor mathProcessor=(MathProcessor)target;
			if(sd_mode==mathProcessor.cal_mode){
				for(int i=0;i<xdata.length;i++){
					mathProcessor.xdataStack[i]=xdata[i];
					if(ydata!=null)
						mathProcessor.ydataStack[i]=ydata[i];
				}
				// Stack pointers index the top element, so a snapshot of 3 values gives
				// xdatastk_sp 2 and the button reads Scl(3).
				mathProcessor.xdatastk_sp=xdata.length-1;
				if(ydata!=null)
					mathProcessor.ydatastk_sp=ydata.length-1;
				MainActivity.bt_Scl.setText("Scl("+String.valueOf(mathProcessor.xdatastk_sp+1)+")");
			}
			return false;
		}
		public String toString(){
			if(ydata!=null){
				return "scl : sizex="+xdata.length+" sizey="+ydata.length;
			}else{
				return "scl : sizex="+xdata.length;
			}
		}
	}
	
	/**
	 * Records a change of the Ans variable, keeping both the new value and the one it replaced.
	 */
	public class opset_result extends operation{
		double ans;
		double pre_ans;
		public opset_result(double ans,double pre_ans,onActionListener onaction){
			super(onaction);
			this.ans=ans;
			this.pre_ans=pre_ans;
		}
		public boolean op_forward(){
			onActionListener l=(onActionListener)target;
			l.isFinish=true;
			l.input.screen.setCursorVisiable(false);
			// Marks the result as shown and sets Ans to the new value; undo restores pre_ans and
			// the editing cursor.
			l.mathProcessor.setVarValue(l.AnsTag, ans);
			return true;
		}
		public boolean op_backward(){
			onActionListener l=(onActionListener)target;
			l.isFinish=false;
			l.input.screen.setCursorVisiable(true);
			l.mathProcessor.setVarValue(l.AnsTag, pre_ans);
			return true;
		}
		public String toString(){
			return "set_result: ans="+ans+" pre_ans="+pre_ans;
		}
	}
	
}
