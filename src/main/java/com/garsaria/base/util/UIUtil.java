/*
 * Android view helpers: converts dp and "#RRGGBB" strings to pixel and ARGB ints, resolves
 * drawables from colour, resource or stream specs, reads screen size, inflates layouts, shows and
 * hides the soft keyboard, draws views into bitmaps and adds repeating long-press detection.
 * getPixel is also used by ReflectUtil to convert dp and px field values.
 */
package com.garsaria.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.io.InputStream;

public class UIUtil {
	
	public static int dipTopix(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel; example: 10dp at density 2.625
		// is 26.25, plus 0.5 is 26.75, giving 26.
		return (int) (dip * density + 0.5f);
	}
	
	public static int getPixel(Context context,String d,int defaultValue){
		int num=defaultValue;
		// Accepts only digits followed by lowercase letters: "12dp" is converted by density,
		// "12px" stays 12, another unit such as "12sp" gives 0, and a null or non-matching string
		// keeps defaultValue.
		if(d!=null&&d.matches("\\d+[a-z]+")){
			int i;
			// Empty loop body: it only moves i past the leading digits.
			for(i=0;i<d.length()&&d.charAt(i)>='0'&&d.charAt(i)<='9';i++){
				
			}
			num=Integer.parseInt(d.substring(0,i));
			String unit=d.substring(i);
			if(unit.equals("dp")){
				num=dipTopix(context, num);
			}else if(unit.equals("px")){
				// px values are used as they are
			}else{
				num=0;
			}
		}
		return num;
	}
	
	public static int getColor(String colorStr,int defaultValue){
		int color=defaultValue;
		if(colorStr!=null&&colorStr.startsWith("#")){
			// OR-ing the alpha byte makes a six-digit colour fully opaque; a string not starting
			// with "#" keeps defaultValue.
			color=Integer.valueOf(colorStr.substring(1),16)|0xff000000;
		}
		return color;
	}
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static View inflate(Context context,int resId,ViewGroup root){
		LayoutInflater mInflater=LayoutInflater.from(context);
		return mInflater.inflate(resId, root);
	}
	
	public static Drawable getDrawable(Context context,String drawableValue){
		Drawable drawable=null;
		if(drawableValue!=null){
			if(drawableValue.startsWith("#")){
				int color=(Integer.valueOf(drawableValue.substring(1), 16)|0xff000000);
				drawable=new ColorDrawable(color);
			}else if(drawableValue.startsWith("@")){
				int t=drawableValue.indexOf('/');
				if(t!=-1){
					String resType=drawableValue.substring(1,t);
					String resName=drawableValue.substring(t+1);
					
					if(resType.length()!=0&&resName.length()!=0){
						int resId=getResourceIdByName(context,resType,resName);
						drawable=context.getResources().getDrawable(resId);
					}
				}
			}else{
				InputStream resInput=openResourceInputStream(context,drawableValue);
				if(resInput!=null){
					drawable=Drawable.createFromStream(resInput, null);
				}
			}
		}
		return drawable;
	}
	public static InputStream openResourceInputStream(Context context,String drawableValue){
		return null;
	}
	
	public static int getResourceIdByName(Context context,String resType,String resName){
		// The full "package:type/name" string is passed, so the separate type and package
		// arguments can be null; getIdentifier returns 0 when no resource matches.
		return context.getResources().getIdentifier(context.getPackageName()+":"+resType+"/"+resName, null, null);
	}

	public static int getDragThreshold(Context context) {
		return dipTopix(context, 5);
	}

	/**
	 * Created when UIUtil is first loaded, so it posts to that thread's looper; long-press
	 * callbacks from the monitor thread run there.
	 */
	static Handler mHandler=new Handler();
	/**
	 * While the view is held down, fires once after time_trigger ms and then every time_gap ms
	 * until ACTION_UP or ACTION_CANCEL interrupts the thread. The callbacks are posted to
	 * mHandler. Returning false leaves the touch event to the view's normal handling.
	 */
	public static void setOnLongPressedListener(final View v,final OnLongPressedListener listener,final int time_trigger,final int time_gap){
		v.setOnTouchListener(new View.OnTouchListener(){
			private Thread viewMonitorThread=null;
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					// A monitor thread is started only if none is alive, so repeated ACTION_DOWN
					// events do not stack threads.
					if(viewMonitorThread==null||!viewMonitorThread.isAlive()){
						viewMonitorThread=new Thread(){
							public void run(){
								try {
									// An interrupt during this first delay ends the thread before
									// any callback, so a tap shorter than time_trigger fires
									// nothing.
									Thread.sleep(time_trigger);
								} catch (InterruptedException e) {
									return;
								}
								while(true){
									// Posting hands the listener call to mHandler's thread instead
									// of running it on this background thread.
									mHandler.post(new Runnable(){
										@Override
										public void run() {
											if(listener!=null)
											listener.onLongPressed(v);
										}
										
									});
										
									try {
										// An interrupt that arrives while posting sets the
										// thread's flag, so this sleep throws at once and the loop
										// still ends.
										Thread.sleep(time_gap);
									} catch (InterruptedException e) {
										break;
									}
								}
							}
						};
						viewMonitorThread.start();
					}
				}
				else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					if(viewMonitorThread!=null&&viewMonitorThread.isAlive()){
						viewMonitorThread.interrupt();
					}
				}
				return false;
			}
		});
	}
	
	public static void showInputMethod(View view){
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// SHOW_IMPLICIT marks the keyboard as shown indirectly, so a later hide with
			// HIDE_NOT_ALWAYS can close it.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void closeInputMethod(Activity context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(context.getWindow().getAttributes()
					.token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static void closeInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	public static void closeInputMethodAlways(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flag 0 hides the keyboard even when it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	public static Bitmap getViewImage(View view){
		
		// Uses the view's current laid-out size, so it must be called after layout; a zero width
		// or height makes createBitmap throw.
		Bitmap bmp=Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bmp);
		view.draw(canvas);
		
		return bmp;
	}
	
	public static interface OnLongPressedListener{
		public void onLongPressed(View v);
	}

}
