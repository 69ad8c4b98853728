/*
 * Lets the user type a function expression on a key panel and register it. Each button's String
 * tag encodes a type and tag; onUserInput passes the pair to Input.onInput for content keys and
 * handles finish, cancel, arrow, delete and user-key types itself. On finish the input is turned
 * into suffix form by the shared MathProcessor and added to the shared function manager; the
 * activity closes on success, on empty input or on cancel.
 */
package com.syvetra.drawcal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.garsaria.math.MathException;

import java.util.Vector;

//输入Panel
public class InputActivity extends Activity implements View.OnClickListener {
	Screen screen;
	Input input;
	/**
	 * Reused for each finish and cleared before getSuffix fills it.
	 */
	Vector suffix=new Vector();
	String type;
	String tag;
	/**
	 * Makes getTypeAndTag read the second type/tag pair of a button tag.
	 */
	boolean isShift=false;
	public static final int DIALOG_USR=0;
	public static final int DIALOG_INS_INPUT=1;
	public static final int DIALOG_CONS_INPUT=2;
	public static final int DIALOG_USR_CONTEXT=3;
	public static final int DIALOG_RM_AD=4;
	UsrDialog usrdlg;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		  this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.inputpanel);
		  
		  //获得屏幕显示
	      screen=(Screen)findViewById(R.id.screen);
	      TableLayout keypanel=(TableLayout)findViewById(R.id.keyPanel);
	      
	      //创建输入对象
	      input=new Input(screen);
	      //创建用户定义窗口
	      usrdlg=new UsrDialog(this,MainActivity.mathProcessor);
	      
	      //下面计算按钮的宽度
	      DisplayMetrics dm = new DisplayMetrics();
	      getWindowManager().getDefaultDisplay().getMetrics(dm);
	      {
	    	  TableRow tablerow;
	    	  Button bt;
	    	  for(int i=0;i<keypanel.getChildCount();i++){
	    		  tablerow=(TableRow)keypanel.getChildAt(i);
	    		  for(int j=0;j<tablerow.getChildCount();j++){
	    			  bt=(Button)tablerow.getChildAt(j);
	    			  // Each button gets an equal share of the screen width less 5 px, e.g. 480 px
	    			  // with 5 buttons gives 91.
	    			  bt.setWidth(dm.widthPixels/tablerow.getChildCount()-5);
	    			  bt.setOnClickListener(this);
	    		  }
	    	  }
	      }
	      //调整当前窗口的显示
	      WindowManager.LayoutParams wlp=getWindow().getAttributes();
	      // The panel spans the full width and sits at the bottom of the screen.
	      wlp.width=WindowManager.LayoutParams.FILL_PARENT;
	      wlp.gravity=Gravity.BOTTOM;
	      getWindow().setAttributes(wlp);
	}
	

	
	//根据用户响应做出的反应
	public void onUserInput(String btTag){
		getTypeAndTag(btTag);
		try{
			//交给Input处理
			input.onInput(type, tag);
			//对finish的特殊处理
			if(type.equals("finish")){
				try{
					suffix.setSize(0);
					MainActivity.mathProcessor.getSuffix(MathProcessor.MODE_SDXY,input.inputStack,suffix);
				}catch(MathException me){
					// ME_MATH_ERROR, ME_OVER_FLOW and ME_NO_INPUT are tolerated here. Whether the
					// input is used then depends only on whether a suffix was produced.
					if(me.errorType!=MathException.ME_MATH_ERROR&&me.errorType!=MathException.ME_OVER_FLOW&&me.errorType!=MathException.ME_NO_INPUT)
						throw me;
				}
				// No suffix means nothing to register, so the panel just closes.
				if(suffix.isEmpty()){
					finish();
					return;
				}
				// A copy is passed because suffix is reused. Going by the toasts, 1 means the
				// function limit is reached and 2 a duplicate; in both cases the panel stays open
				// for editing.
				int resultcode=MainActivity.funcManager.add(screen.getInputText(), new Vector(suffix));
				if(resultcode==1)
					Toast.makeText(this, "函数数量到的上限!", Toast.LENGTH_LONG).show();
				else if(resultcode==2)
					Toast.makeText(this, "此函数已经存在!", Toast.LENGTH_LONG).show();
				else{
					input.reset();
					finish();
				}
			}
			//对cancel的特殊处理
			if(type.equals("cancel")){
				input.reset();
				finish();
			}
			
			//对箭头的控制
			if(type.equals("left")){
				input.moveLeft();
			}
			if(type.equals("right")){
				input.moveRight();
			}
			//对退格的控制
			if(type.equals("del")){
				input.delete();
			}
			//对用户定义ins的控制
			if(type.equals("usrins")){
				showDialog(DIALOG_USR);
			}
			
			//检验屏幕显示是否一致
			if(!onActionListener.isTheSame(input))
				throw new MathException(MathException.ME_UNKNOW_ERROR);
		}catch(MathException e){
			e.printErrorDetail();
			Toast.makeText(InputActivity.this, e.getError(), Toast.LENGTH_LONG).show();
		}
	}
	//用户定义的视图
	protected Dialog onCreateDialog(int id){
		// Ids without a case, such as DIALOG_RM_AD, return null.
		Dialog dlg=null;
		switch(id){
		case DIALOG_USR:
			dlg=usrdlg;
			break;
		case DIALOG_INS_INPUT:
			dlg=usrdlg.insInputDlg;
			break;
		case DIALOG_CONS_INPUT:
			dlg=usrdlg.consInputDlg;
			break;
		case DIALOG_USR_CONTEXT:
			dlg=usrdlg.contextDlg;
			break;
		}
					
		return dlg;	
	}

	//重载接口实现
	public void onClick(View v){
		String tag;
		// Assumes each clicked view is a Button with a String tag.
		tag=(String)((Button)v).getTag();
		onUserInput(tag);
	}
	//获得tag与type
	private void getTypeAndTag(String tag){
		int pos1=tag.indexOf('_');
		int pos2=tag.indexOf('_', pos1+1);
		if(isShift&&pos2!=-1){
			int pos3=tag.indexOf('_', pos2+1);
			type=tag.substring(pos2+1,pos3);
			this.tag=tag.substring(pos3+1);
		}else{
			type=tag.substring(0,pos1);
			if(pos2==-1){
				this.tag=tag.substring(pos1+1);
			}
			else{
				this.tag=tag.substring(pos1+1,pos2);			
			}
		}
		
	}
}
