/*
 * Draws a function plot from the geometry in a shared function manager: a minor and major grid
 * with tick labels, a border, two axes with arrowheads, a legend of visible function names, and
 * each visible function's sampled curve. The manager is sized and scaled lazily on the first draw,
 * because the view's width and height are only known then. A selected curve is drawn dashed and
 * "marching": a background thread advances each animated function's ant_c every 400 ms and posts a
 * message to a UI-thread Handler, which redraws. The view also handles the toolbar buttons by
 * their string tags, and touch-down selects or deselects a curve.
 */
package com.syvetra.drawcal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.base.util.MathUtil;
import com.garsaria.base.util.UIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CanvasView extends TextView implements OnClickListener, OnTouchListener {
	public int axisColor = Color.rgb(150, 161, 200);

	public int mainAxisColor = Color.rgb(122, 132, 168);
	public int backLineColor = Color.rgb(198, 190, 206);
	public int borderColor = Color.rgb(46, 68, 146);
	public int textColor = borderColor;

	public int selectColor = Color.rgb(20, 20, 20);

	public int textSize = 12;
	public int fnameSize = 16;

	/**
	 * Left edge of the legend box, recomputed on every legend draw so the box stays right-aligned.
	 */
	public int nameViewLx = 20;
	public int nameViewLy = 5;
	
	boolean isX = true;

	/**
	 * Pixel distance between labeled grid lines; replaced on the first draw by a quarter of the
	 * width minus 10 and a sixth of the height minus 10, e.g. 480 px wide gives 110.
	 */
	private int xGap = 80;
	private int yGap = 80;
	private final static int MSG_UI_UPDATE = 0;

	private boolean isInit = false;
	/**
	 * Volatile because the UI thread writes it and the animation thread polls it.
	 */
	public volatile boolean isStopAnt = true;
	private Thread antThread = null;
	public FunctionManager funcManager;
	private Handler uiHandler;

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);

		textSize = UIUtil.dipTopix(getContext(), textSize);
		fnameSize = UIUtil.dipTopix(getContext(), fnameSize);
		this.setOnTouchListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		this.setMinimumHeight(dm.heightPixels/2);
		this.setMinimumWidth(dm.widthPixels);
		// Shares the static manager, so dialogs and this view act on one function list.
		funcManager = MainActivity.funcManager;
		isInit = false;
		// Created here on the UI thread, so messages from the animation thread are handled there,
		// where invalidate is allowed.
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_UI_UPDATE:
					invalidate();
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
	}

	@Override
	public void onDraw(Canvas canvas) {

		Paint paint = new Paint();

		// Gaps are derived once from the first measured size and are not recomputed on later
		// resizes.
		if (!isInit) {
			xGap = getWidth() / 4 - 10;
			yGap = getHeight() / 6 - 10;
			isInit = true;
		}
		// Initializes the manager when it has not been initialized or has zero width: the origin
		// goes to the view's center, then the X scale is set, the data are sampled, and only then
		// the Y scale is taken.
		if (!funcManager.isInit || funcManager.width == 0) {
			funcManager.setWidth(getWidth());
			funcManager.setGap(xGap, yGap);
			funcManager.axisY = getHeight() / 2;
			funcManager.axisX = getWidth() / 2;
			funcManager.scaleX = funcManager.getProperScaleX();
			funcManager.getData(true);
			funcManager.scaleY = funcManager.getProperScaleY();
			funcManager.isInit = true;
		}
		
		paint.setAntiAlias(true);// 设置画笔为抗锯齿
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);

		// 右画方向线,直到超出画布
		int x = funcManager.axisX;
		int kdlen = 5;
		while (x < getWidth()) {
			// Skips bands that lie wholly left of the view.
			if (x + xGap > 0) {
				for (int i = 1; i <= 5; i++) {
					if (i == 5) {
						kdlen = 8;
						paint.setColor(textColor);
						String num = numCut(funcManager.getXValue(x + xGap), 3);
						canvas.drawText(num, (x + xGap)
								, getHeight() - kdlen
										- paint.getFontMetrics().bottom, paint);
						paint.setColor(mainAxisColor);
						paint.setStrokeWidth(1);
					} else {
						kdlen = 5;
						paint.setColor(backLineColor);
						paint.setStrokeWidth((float) 0.8);
					}

					canvas.drawLine(x + xGap * i / 5f, 0, x + xGap * i
							/ 5f, getHeight(), paint);
					// Short black tick at the bottom edge, its length set by kdlen for this line.
					paint.setColor(Color.BLACK);

					canvas.drawLine(x + xGap * i / 5f, getHeight()
							, x + xGap * i / 5f, getHeight()
									- kdlen, paint);
				}
			}
			x += xGap;
		}
		kdlen = 5;
		x = funcManager.axisX;
		// Mirrors the loop above for bands left of the axis; each band ends at x and is labeled
		// there, so the axis column itself gets its label from this loop.
		while (x > 0) {
			if (x - xGap < getWidth()) {
				for (int i = 1; i <= 5; i++) {
					if (i == 5) {
						kdlen = 8;
						paint.setColor(textColor);
						String num = numCut(funcManager.getXValue(x), 3);
						canvas.drawText(num, x
								, getHeight() - kdlen
										- paint.getFontMetrics().bottom, paint);
						paint.setColor(mainAxisColor);
						paint.setStrokeWidth(1);
					} else {
						kdlen = 5;
						paint.setColor(backLineColor);
						paint.setStrokeWidth((float) 0.8);
					}
					canvas.drawLine(x - xGap + xGap * i / 5f, 0, x
							- xGap + xGap * i / 5f, getHeight(), paint);
					paint.setColor(Color.BLACK);
					canvas.drawLine(x - xGap + xGap * i / 5f, getHeight(), x
							- xGap + xGap * i / 5f, getHeight() - kdlen, paint);
				}
			}
			x -= xGap;
		}
		kdlen = 5;
		int y = funcManager.axisY;
		// Rows below the x axis, with labels at x 10 and ticks drawn from the left edge; the loop
		// above x axis follows the same split into 5 lines.
		while (y < getHeight()) {
			if (y + yGap > 0) {
				for (int i = 1; i <= 5; i++) {
					if (i == 5) {
						kdlen = 8;
						paint.setColor(textColor);
						String num = numCut(funcManager.getYValue(y + yGap), 3);
						canvas.drawText(num, 10, y + yGap, paint);
						paint.setColor(mainAxisColor);
						paint.setStrokeWidth(1);
					} else {
						kdlen = 5;
						paint.setColor(backLineColor);
						paint.setStrokeWidth((float) 0.8);
					}
					canvas.drawLine(0, y + yGap * i / 5f, getWidth(),
							y + yGap * i / 5f, paint);
					paint.setColor(Color.BLACK);
					canvas.drawLine(0, y + yGap * i / 5f, kdlen, y + yGap * i
							/ 5f, paint);
				}
			}
			y += yGap;
		}
		kdlen = 5;
		y = funcManager.axisY;
		while (y > 0) {
			if (y - yGap < getHeight()) {
				for (int i = 1; i <= 5; i++) {
					if (i == 5) {
						kdlen = 8;
						paint.setColor(textColor);
						String num = numCut(funcManager.getYValue(y), 3);
						canvas.drawText(num, 10, y, paint);
						paint.setColor(mainAxisColor);
						paint.setStrokeWidth(1);
					} else {
						kdlen = 5;
						paint.setColor(backLineColor);
						paint.setStrokeWidth((float) 0.8);
					}
					canvas.drawLine(0, y - yGap + yGap * i / 5f, getWidth(), y
							- yGap + yGap * i / 5f, paint);
					paint.setColor(Color.BLACK);
					canvas.drawLine(0, y - yGap + yGap * i / 5f, kdlen, y
							- yGap + yGap * i / 5f, paint);
				}
			}
			y -= yGap;
		}

		// 边框和两条轴的画法
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
		// 画坐标线
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		paint.setColor(axisColor);

		// Horizontal axis at axisY with an arrowhead at the right edge, then the vertical axis at
		// axisX with an arrowhead at the top.
		canvas.drawLine(0, funcManager.axisY, getWidth(), funcManager.axisY, paint);
		canvas.drawLine(getWidth() - 8, funcManager.axisY - 3, getWidth(),
				funcManager.axisY, paint);
		canvas.drawLine(getWidth() - 8, funcManager.axisY + 3, getWidth(),
				funcManager.axisY, paint);
		canvas.drawLine(funcManager.axisX, 0, funcManager.axisX, getHeight(), paint);
		canvas.drawLine(funcManager.axisX, 0, funcManager.axisX - 3, 8, paint);
		canvas.drawLine(funcManager.axisX, 0, funcManager.axisX + 3, 8, paint);

		// 画函数曲线
		drawFunctionName(canvas);
		int y0 = 0;
		for (int c = 0; c < funcManager.getSize(); c++) {
			// Each sample index is a pixel column; values are multiplied by scaleY and subtracted
			// from axisY because screen y grows downward.
			FunctionManager.Function func = (FunctionManager.Function) funcManager.functions.elementAt(c);
			if (func.isVisiable) {
				paint.setColor(func.lineColor);
				if (func.isSelected) {
					paint.setColor(selectColor);
				}
				paint.setStrokeWidth(func.linewidth);
				// Local flag marking the first non-NaN sample; it has the same name as the field
				// but is a separate variable.
				boolean isInit = false;
				int k = func.ant_c; // 设置一个偏移量，使相邻线条能显示一定的动感
				for (int i = 0; i < func.ydata.length; i++) {
					double yvalue = funcManager.getY(func, i);
					// NaN samples draw nothing and do not advance the dash counter.
					if (Double.isNaN(yvalue)) {
						continue;
					}
					int lineY = (int) (funcManager.scaleY * yvalue);
					if (!isInit) {
						y0 = lineY;
						isInit = true;
					} else {
						// Solid curves that are not animated draw every segment; otherwise 4 of
						// each 6 segments are drawn. The counter starts at ant_c, so each tick of
						// the thread shifts the dashes by one segment: with ant_c 2, the segments
						// with k 2 and 3 draw and those with k 4 and 5 are skipped.
						if (func.isSolid && !func.isAnt) {
							canvas.drawLine(i - 1, funcManager.axisY - y0, 
									i, funcManager.axisY - lineY, paint);
						} else {

							if (k % 6 < 4) {
								canvas.drawLine(i - 1, funcManager.axisY - y0, 
										i, funcManager.axisY - lineY, paint);
							}
						}
						k = (k + 1) % 6;
						y0 = lineY;
					}

				}

			}

		}
	}

	/**
	 * Two passes: the first finds the widest visible label "f<index>=<name>" and sums the line
	 * heights, and it returns early when nothing is visible. The second draws each label in its
	 * function's color, shortened to fit a box capped at half the view width and kept 6 px from
	 * the right edge.
	 */
	private void drawFunctionName(Canvas canvas) {
		Paint paint = new Paint();
		int w = 0, h = 0;

		paint.setTextSize(fnameSize);

		for (int c = 0; c < funcManager.getSize(); c++) {
			FunctionManager.Function func = funcManager.getFunctionAt(c);
			if (func.isVisiable) {
				String name = "f" + c + "=" + func.fname;
				if (paint.measureText(name) > w) {
					w = (int) paint.measureText(name);
				}
				h +=  (paint.getFontMetricsInt().bottom - paint
						.getFontMetrics().top);
			}
		}
		if (w == 0 || h == 0) {
			return;
		}
		if (w > getWidth() / 2) {
			w = getWidth() / 2;
		}
		paint.setColor(0xFF000000 | Color.rgb(80, 80, 80) & 0x00FFFFFF);
		nameViewLx = getWidth() - w - 6;
		
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(new Rect(nameViewLx, nameViewLy, nameViewLx + w + 2,
				nameViewLy + h + 2), paint);
		paint.setStyle(Paint.Style.FILL);
		int i = 0;
		for (int c = 0; c < funcManager.getSize(); c++) {
			FunctionManager.Function func = funcManager.getFunctionAt(c);
			if (func.isVisiable) {
				String name = "f" + c + "=" + func.fname;
				// Over-wide labels keep the longest prefix that fits beside a suffix: "..." alone,
				// or "...导数" when the name contains 导数, in which case only the text before it is
				// kept. If no prefix fits, k ends at -1 and only the suffix remains.
				if (paint.measureText(name) > w) {

					int e = name.indexOf("导数");
					String s ;
					int dw ;
					if( e== -1) {
						e = name.length() -1;
						s = "...";
						dw = (int) (paint.measureText(s) + 0.5f);
					}else {
						e -= 1;
						s = "...导数";
						dw = (int) (paint.measureText(s) + 0.5f);
					}
					int k;
					for (k = e; k >= 0; k--) {
						if (paint.measureText(name, 0, k + 1) <= (w - dw) ) {
							break;
						}
					}
					name = name.substring(0, k + 1) + s;
				}

				paint.setColor(func.lineColor);
				// Baseline for row i: box top plus i line heights minus the ascent, which is
				// negative, so the text sits inside its row.
				canvas.drawText(name, nameViewLx + 2, nameViewLy + i * (paint
						.getFontMetricsInt().bottom - paint.getFontMetrics().top)
						- paint.ascent(), paint);
				i++;
			}

		}

	}

	private String numCut(double x, int n) {
		return MathUtil.numCut(x, n);
	}

	/**
	 * Clears the stop flag before the check, so a thread still inside its sleep keeps running and
	 * no second thread is started. Each cycle locks the function list, advances ant_c modulo 6 for
	 * animated functions, posts a redraw and sleeps 400 ms.
	 */
	public void startAnt() {
		isStopAnt = false;
		if (antThread == null || !antThread.isAlive()) {
			antThread = new Thread() {
				@Override
				public void run() {
					while (!isStopAnt) {
						// holding the list's lock keeps removals on the UI thread out of the loop
						synchronized (funcManager.functions) {
							for (int c = 0; c < funcManager.getSize(); c++) {
								FunctionManager.Function func = funcManager.getFunctionAt(c);
								if (func.isAnt)
									func.ant_c = (func.ant_c + 1) % 6;
							}
						}
						Message msg = new Message();
						msg.what = MSG_UI_UPDATE;
						uiHandler.sendMessage(msg);

						try {
							Thread.sleep(400);
						} catch (Exception e) {
						}
					}
				}
			};
			antThread.start();
		}

	}

	/**
	 * Only sets the flag; the thread exits at its next loop check, up to 400 ms later.
	 */
	public void stopAnt() {
		isStopAnt = true;
	}

	@Override
	public void onClick(View v) {
		// Every view given this listener must be a Button with a String tag; an unmatched tag just
		// causes a redraw.
		Button button = (Button) v;
		String tag = (String) button.getTag();

		if (tag.equals("addf")) {
			Intent mIntent = new Intent(this.getContext(),
					InputActivity.class);
			this.getContext().startActivity(mIntent);
		} else if (tag.equals("delf")) {
			// Deletion goes through the host activity's confirmation dialog, which removes the
			// selected functions.
			if (!funcManager.hasSelectedFunction()) {
				Toast.makeText(getContext(), "请先同过触摸屏选择函数曲线，再删除!",
						Toast.LENGTH_LONG).show();
			} else {
				((Activity) this.getContext())
						.showDialog(CanvasActivity.DIALOG_CONFIRM);
			}
		} else if (tag.equals("clearf")) {
			funcManager.removeAll();
		} else if (tag.equals("setf")) {
			// Requires the host context to be a CanvasActivity; the dialog view is refreshed
			// before it is shown.
			CanvasActivity activity = (CanvasActivity) this.getContext();
			activity.fsetdlg.reflushView();
			activity.showDialog(CanvasActivity.DIALOG_SET);
		} else if (tag.equals("save")) {
			saveImage();
		}

		this.invalidate();

	}

	/**
	 * Renders the plot by calling onDraw on an off-screen bitmap the size of the view and writes
	 * it as PNG under drawcal/func_pic on external storage. The name is a timestamp to the second,
	 * so two saves in the same second write the same file; any exception shows the failure toast.
	 */
	private void saveImage() {
		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		this.onDraw(canvas);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String name = sdf.format(new Date()) + ".png";
		String savaPath = Environment.getExternalStorageDirectory()
				+ "/drawcal/func_pic/" + name;
		File file = new File(savaPath);

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			if (!file.exists()) {
				file.createNewFile();

			}

			FileOutputStream stream = new FileOutputStream(file);
			bmp.compress(CompressFormat.PNG, 100, stream);

			stream.close();
			Toast.makeText(getContext(), "已保存到SD卡/drawcal文件夹下！", Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), "保存失败!", Toast.LENGTH_SHORT).show();

		}

	}

	 /**
	  * Acts only on touch-down. A hit marks that curve animated and starts the thread; a miss
	  * clears every selection and animation flag, and stops the thread and redraws only if
	  * something had been selected. It returns false, so this listener never consumes the event.
	  */
	 @Override
	 public boolean onTouch(View v, MotionEvent event) {
	 if (event.getAction() == MotionEvent.ACTION_DOWN) {
	 float x = event.getX();
	 float y = event.getY();
	 FunctionManager.Function fselect = funcManager.selectFunction( x, y);
	
	 if (fselect == null) {
		 boolean hasSelected = false;
		 for (int c = 0; c < funcManager.getSize(); c++) {
			 FunctionManager.Function func = (FunctionManager.Function) funcManager.functions.elementAt(c);
			 if (func.isSelected) {
				 hasSelected = true;
				 func.isSelected = false;
				 func.isAnt = false;
			 }
		 }
		 if (hasSelected) {
			 stopAnt();
			 invalidate();
		 }
	
		 return false;
	 } else {
		
		 fselect.isAnt = true;
		 startAnt();
		 invalidate();
	
	 }
	 }
	 return false;
	 }

}
