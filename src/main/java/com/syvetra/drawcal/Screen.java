/*
 * Draws a one-line expression field: a rounded background, the display text of each Element in
 * input.inputStack, and a vertical cursor line. inputText holds the characters. cursor_pos is the
 * index of the character left of the cursor, with -1 meaning before the first.
 * start_index..end_index is the visible window. The editing methods change text, cursor and window
 * and then invalidate, and onDraw measures and paints; widths come from mapping character
 * positions to elements and adding each element's gap, so input must be set before the first draw.
 */
package com.syvetra.drawcal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class Screen extends TextView {

	public Input input;
	public String inputText = "";
	public int rectColor = 0xff454545;
	

	public int cursorColor = 0xffa4a4a4;
	
	protected Paint paint = new Paint();
	protected int smallTextSize = 12;
	protected int inTextSize = 20;
	protected int start_index = 0;
	protected int end_index;
	protected int cursor_pos = -2;// 游标位置于方格位置之间
	public boolean isShowCursor=true;
	protected boolean isfirst=true;
	protected float raid=3f;

	public Screen(Context context, AttributeSet as)
	{
		super(context, as);
		
		// bgColor is read as a leading character followed by hex digits: the first character is
		// dropped, the rest is parsed as a long, and alpha is forced opaque with 0xff000000.
		String bgcolor = as.getAttributeValue(null,"bgColor");
		if(bgcolor!=null){
			bgcolor = bgcolor.substring(1);
			Log.i("test","bgcolor="+bgcolor);
			rectColor=(int)Long.parseLong(bgcolor, 16)|0xff000000;
		}
		
		raid=as.getAttributeFloatValue(null, "raid", 3f);
		inTextSize=as.getAttributeIntValue(null, "textSize", 20);
		float scale=context.getResources().getDisplayMetrics().density;
		// textSize is scaled by display density and rounded: 20 at density 1.5 gives 30.5, stored
		// as 30.
		inTextSize=(int)(inTextSize*scale+0.5f);
		end_index = -1;
		cursor_pos = -1;
		
        setMinimumWidth(220);
        setMinimumHeight(30);
	}

	
	
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int height=0;
		paint.setTextSize(inTextSize);
		
			// Height is raised to at least the font's top-to-bottom span; the width the superclass
			// measured is kept.
			height += paint.getFontMetricsInt().bottom
					- paint.getFontMetricsInt().top;
		
		
		if(height<=super.getMeasuredHeight())
			height=super.getMeasuredHeight();
			
		setMeasuredDimension(super.getMeasuredWidth(), height);
	}
	

	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!isFocused())
		{
			requestFocus();
			setCursorVisiable(true);
		}
		return false;
	}

	public void onDraw(Canvas canvas)
	{
		// 绘制背景
		paint.setColor(rectColor);
		canvas.drawRoundRect(new RectF(0,0,getWidth(),getHeight()), raid,
				raid, paint);
		
		// 绘制文字
		paint.setTextSize(inTextSize);
		paint.setTextAlign(Paint.Align.LEFT);
		// end_index depends on getWidth(), which is 0 before layout, so it is computed on the
		// first draw rather than in the constructor.
		if(isfirst){
			end_index = getEndIndex();
			isfirst=false;
		}
		// The cursor sits at the width of the visible characters start_index..cursor_pos; when
		// cursor_pos+1 is not past start_index this is 0, the left edge.
		int cursor_x=getStringWidth(inputText,start_index,cursor_pos+1);
		drawExpression(canvas);
		// 绘制游标
		if (isShowCursor)// 绘制游标,此处为绘制垂直线的游标

		{
			paint.setColor(cursorColor);
			canvas.drawLine(cursor_x, 2, cursor_x,
					paint.getFontMetrics().bottom - paint.getFontMetrics().top, paint);

		}
	}
	/**
	 * Sums display lengths to find the element holding character cindex: with lengths 3, 1, 2,
	 * cindex 3 gives x=3 and then 4, so element 1; negative or past-the-end positions give -1.
	 */
	private int getTextStructIndex(int cindex){
		int x=0;
		Element e;
		if(cindex>=0){
			for(int i=0;i<input.inputStack.size();i++){
				e=(Element)input.inputStack.elementAt(i);
				x+=e.getDisplayTextLength();
				if(x>cindex){
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * With lengths 3, 1, 2, start 4 passes 3 and 4 and lands at offset 0 of element 2; a start
	 * past the text gives -1.
	 */
	private int getTextIndex(int start){
		int x=0,is=-1;
		Element e;
		for(int i=0;i<input.inputStack.size();i++){
			e=(Element)input.inputStack.elementAt(i);
			if(e.getDisplayTextLength()+x>start){
				is=start-x;
				break;
			}
			x+=e.getDisplayTextLength();
		}
		return is;
	}
	private int getStringWidth(String str,int start,int end){
		Element E;
		// str only guards the empty case; the measured text is taken from input.inputStack for
		// characters start to end-1.
		if(str.length()==0 || start<0 || end<=start)return 0;
		int x=0;
		paint.setTextSize(inTextSize);
		
		int s=getTextStructIndex(start);//获取对应位置在结构对象堆栈中的下标
		int e=getTextStructIndex(end-1);
		int is=getTextIndex(start);
		int ie=getTextIndex(end-1);
		if(is==-1 || ie==-1)return x;
		
		
		for(int i=s;i<=e;i++){
			E=(Element)input.inputStack.elementAt(i);
			// When s == e only the first branch runs, and it measures from is up to ie.
			if(i==s){
				
				x+=paint.measureText(E.getDisplayText().substring(is, i==e ? ie+1 : E.getDisplayText().length()))+E.gap;
				
				continue;
			}
			if(i==e){
				x+=paint.measureText(E.getDisplayText().substring(0,ie+1))+E.gap;
				continue;
			}
				
			x+= paint.measureText(E.getDisplayText()) + E.gap;
		}
		
		
		
		return x;
		
	}
	
	// 从堆栈中绘制表达式

    public void drawExpression(Canvas canvas){
    	int start=0;
    	int s=-1;
    	int x=0,i;
    		for(i=0;i<input.inputStack.size();i++){
    			Element e=(Element)input.inputStack.elementAt(i);
    			if(e.getDisplayTextLength()+x>start_index){
    				start=i;
    				s=start_index-x;
    				break;
    			}
    			x+=e.getDisplayTextLength();
    		}
    	      
    	// The element holding end_index is drawn whole; when end_index is -1 this is -1 and the
    	// loop draws nothing.
    	int end=getTextStructIndex(end_index);
    	
    	x=0;
    	if(s!=-1){
	    	for(i=start;i<=end;i++){
	    		Element e=(Element)input.inputStack.elementAt(i);
	    		paint.setColor(e.getTextColor());
	    		if(i==start){
	    			canvas.drawText(e.getDisplayText().substring(s),x,-paint.getFontMetrics().top,paint);
	    			x+=paint.measureText(e.getDisplayText().substring(s))+e.gap;
	    			continue;
	    		}
	    		canvas.drawText(e.getDisplayText(), x, -paint.getFontMetrics().top, paint);
	    		x+=paint.measureText(e.getDisplayText())+e.gap;
	    	}
    	}
    }
	
	/**
	 * Widens i..end_index leftward until it exceeds the width minus a 2-pixel margin and returns
	 * the first index that still fits; if everything fits the loop ends at -1 and 0 is returned.
	 */
	private int getStartIndex()
	{
		int i;

		for (i = end_index; i >= 0; i--)
		{
			if (getStringWidth(inputText, i, end_index + 1) > getWidth() - 2)
			{
				break;
			}
		}

		return i + 1;
	}

	/**
	 * Mirror of getStartIndex: widens rightward and returns the last index that fits, or the last
	 * character if all fit.
	 */
	private int getEndIndex()
	{
		int i;

		for (i = start_index; i < inputText.length(); i++)
		{
			if (getStringWidth(inputText, start_index, i + 1) > getWidth() - 2)
			{
				break;
			}
		}

		return i - 1;
	}

	public void insert(String text)
	{
		StringBuffer buff = new StringBuffer(inputText);
		// Text goes in right after the cursor, which then moves past it; a cursor beyond the right
		// edge becomes end_index and the window is rebuilt leftward, otherwise only end_index is
		// recomputed.
		buff.insert(cursor_pos + 1, text);
		cursor_pos += text.length();
		inputText = buff.toString();
		if (getStringWidth(inputText, start_index, cursor_pos + 1) > getWidth() - 2)
		{
			end_index = cursor_pos;
			start_index = getStartIndex();
		}
		else
		{
			end_index = getEndIndex();
		}
		invalidate();
	}

	public void moveCursorX(int n)
	{
		// Left moves stop at -1; a cursor left of the window scrolls start_index so the cursor
		// sits at the left edge.
		if (n < 0)// 向前移动游标
		{
			if (cursor_pos > -1)
			{
				cursor_pos += n;
				if (cursor_pos < -1)
				{
					cursor_pos = -1;
				}
				
				if (cursor_pos<start_index-1)//游标移出边界，移动start_index
				{
					start_index = cursor_pos+1;
					end_index = getEndIndex();
				}
			}
		}
		else// 向后移动游标
		{
			// Right moves are clamped to the last character; past end_index the cursor becomes the
			// new right edge.
			if (cursor_pos < inputText.length() - 1)
			{
				cursor_pos += n;
				if (cursor_pos > inputText.length() - 1)
				{
					cursor_pos = inputText.length() - 1;
				}
				if (cursor_pos > end_index)// 游标移出边界，移动start_index
				{
					end_index = cursor_pos;
					start_index = getStartIndex();
				}
			}
			
		}
		invalidate();
	}

	public void setCursorVisiable(boolean isVisiable)
	{
		this.isShowCursor = isVisiable;
		invalidate();
	}

	public void setCursorToLast()
	{
		end_index = inputText.length() - 1;
		cursor_pos = end_index;
		start_index = getStartIndex();
	}

	public void delete(int n)
	{
		// Deletes the n characters left of the cursor only when that many exist: cursor_pos 4 with
		// n 2 removes indices 3 and 4 and leaves the cursor at 2.
		if (cursor_pos - n + 1 >= 0)
		{
			StringBuffer buff = new StringBuffer(inputText);
			buff.delete(cursor_pos - n + 1, cursor_pos + 1);
			inputText = buff.toString();
			cursor_pos -= n;
			if(cursor_pos<start_index-1){
				start_index=cursor_pos;
			}
			if (start_index == -1)
			{
				start_index = 0;
			}
			end_index = getEndIndex();
		}
		invalidate();
	}

	
	public void clearInputText()
	{
		inputText = "";
		start_index = 0;
		end_index = -1;
		cursor_pos = -1;
		invalidate();
	}

	public void appendInputText(String text)
	{
		inputText += text;
		end_index = inputText.length() - 1;
		cursor_pos = end_index;
		start_index = getStartIndex();
		invalidate();
	}

	public String getInputText()
	{
		return inputText;
	}

}
