/*
 * Draws a pannable, pinch-zoomable grid with axes and the sampled curves of its Function objects,
 * and lets a tap pick curves. Each Function stores its points in value space; getXValue,
 * getYValue, getXPixel and getYPixel convert between values and pixels using the axis pixel
 * positions, the grid pixel gaps and the value per grid step. onDraw runs init, which sets those
 * only while the init flag is up, then draws the grid, the axes and the curves, resampling every
 * curve while needFlushFunctionData is set. Touch handling moves or rescales the axes and sets
 * that flag when a gesture ends; on a tap it marks hit curves with isAnt, and a background thread
 * then steps their dash phase and posts redraws until stopAnt.
 */
package com.garsaria.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garsaria.base.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 直角坐标系下的函数绘制画板，提供了以下功能：
 * <ul>
 * <li>自适应大小
 * <li>支持对应类型函数的移动、缩放操作
 * <li>可添加函数曲线，并为新添加的函数依次轮换分配曲线颜色
 * <li>程序需要定时刷新蚂蚁线的效果以提示被选中的函数
 * <li>可以改变坐标系为三角坐标系，为支持三角函数服务
 * (改动功能需要自行将自己现有的函数的自变量都纳为弧度制)
 * <li>支持对函数曲线的选择
 * </ul>
 * 
 */
public class FunctionCanvas extends TextView {
    private static final String TAG = "FunctionCanvas";
    // copy-on-write, so the ant thread can walk the list while functions are added or removed
    private List<Function> functions = new CopyOnWriteArrayList<Function>();
    /**
     * Keyed by curve name and used to reject duplicates; it must stay in step with functions,
     * which add and remove both update.
     */
    private Map<String, Function> functionMap = new HashMap<String, Function>();
    /**
     * While true, the next onDraw recomputes axes and scale from the view size; setTriggleAxis and
     * reset raise it again, which discards any pan and zoom.
     */
    private boolean init = true;
    /**
     * Pixel row of the x axis, moved by vertical drags; y conversions measure from it.
     */
    private int axisX; // coordinate-y
    /**
     * Pixel column of the y axis, moved by horizontal drags; x conversions measure from it.
     */
    private int axisY; // coordinate-x
    private int gapX; // pixel-gap x
    private int gapY; // pixel-gap y
    /**
     * Lower bound for gapX; scaleX keeps gapX roughly between this and twice this by doubling or
     * halving kx.
     */
    private int minGapX; // pixel-gap for x
    private int minGapY; // pixel-gap for y
    /**
     * Value between neighboring major grid lines, so one pixel is worth kx/gapX.
     */
    private double kx; // value-gap x
    private double ky; // value-gap y
    private boolean isTriggleAxis = false; // 是否用三角坐标系
    private Thread antThread = null; // 控制蚂蚁线闪动的线程
    private volatile boolean isStopAnt = true; // 通知ant 线程是否要停止
    private int axisColor = Color.rgb(20, 20, 20);
    private int mainAxisColor = Color.rgb(122, 132, 168);
    private int gridLineColor = Color.rgb(198, 190, 206);
    private int selectColor = Color.rgb(20, 20, 20);
    private boolean isDrawGridLine = true; // 是否画网格线
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_DOUBLE_DRAG = 2;
    private static final int MODE_TOUCH = 3;
    private int mode = MODE_NONE;
    private float lastTouchX, lastTouchY, lastTouchD;
    private OnFunctionSelectedListener onFunctionSelectedListener;
    /**
     * Set by init, by the end of a drag or pinch and by setTriggleAxis and reset; drawFunction
     * resamples every curve while it is set and clears it afterwards.
     */
    private boolean needFlushFunctionData = false;
    /**
     * Last id handed out; ids only grow until the list empties.
     */
    private long idc=0;
    private OnFunctionModifyListener mOnFunctionModifyListener;
    
    public FunctionCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setMinHeight(250);
         
    }

    public FunctionCanvas(Context context) {
        this(context, null);
    }

    protected long incFunctionId(){
        idc++;
        return idc;
    }
    /**
     * Does not decrement; it returns the current counter and resets it to 0 only when no functions
     * remain, so ids are not reused while any curve exists.
     */
    protected long decFunctionId(){
        //函数全部删除后重置函数的id
        if(functions.size()==0)
            idc=0;
        return idc;
    }
    protected void clearFunctionId(){
        idc=0;
    }
    
    /**
     * 添加function,如果有相同曲线名的function，不能添加
     * 
     * @param function
     * @return 是否能够添加function，如有相同函数，不能添加
     */
    public boolean addFunction(Function function) {
        Log.i(TAG, "name=" + function.getName());
        // A name already present rejects the add; nothing is changed and no listener is called.
        if (functionMap.get(function.getName()) == null) {
            functionMap.put(function.getName(), function);
            functions.add(function);
            function.setId(incFunctionId());
            // Overwrites any color set on the function before adding, so a custom color has to be
            // applied after this call.
            function.lineColor = Function.getLineColor(); // 轮换取曲线的颜色
            // Points are sampled now using the current scale; if the view has no size yet, a
            // non-polar function gets its points when init first runs.
            flushFunctionData(function);
            invalidate();
            if(mOnFunctionModifyListener!=null)
                mOnFunctionModifyListener.onFunctionAdd(function);
            return true;
        }
        return false;
    }

    /**
     * 按对象删除函数
     * 
     * @param function
     * @return 函数删除成功则返回该函数
     */
    public Function removeFunction(Function function) {
        // Lookup is by name, and the method returns null when the name is unknown, which the list
        // overload uses to decide whether to step back.
        if (functionMap.get(function.getName()) != null) {
            functions.remove(function);
            functionMap.remove(function.getName());
            decFunctionId();
            invalidate();
            if(mOnFunctionModifyListener!=null)
                mOnFunctionModifyListener.onFunctionRemove(function);
        } else {
            function = null;
        }
        return function;
    }

    public void removeFunction(List<Function> functions) {
        // When the list is this canvas's own list, as in clear, each removal shifts the remaining
        // items down, and the i-- keeps the index on the next one. With a separate list, the i--
        // makes the loop revisit the same function; that call returns null because the name is
        // gone, and the loop moves on.
        for (int i = 0; i < functions.size(); i++) {
            if (removeFunction(functions.get(i)) != null) {
                i--;
            }
        }
        invalidate();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Function> getFunctions() {
        return functions;
    }

    public void clear() {
        // After this loop the list is empty, so decFunctionId has already reset the counter.
        removeFunction(functions); // 依次删除所有函数
        clearFunctionId();
        invalidate();
    }

    private void flushFunctionData(Function f) {
        f.points.clear();
        if(f.drawAsPolar){//maxseta  和 step 只影响该法绘制的精度，只能取经验值了
            float step=1E-2f;
            f.points.clear();
            // A step of 0.01 up to 2π gives about 629 samples; as below, angles with no valid
            // radius give no point.
            for (float seta = 0; seta <= maxSeta; seta=seta+step) {
                Function.Point p = f.getPoint(seta);
                if(p.isValidate())
                    f.points.add(p);
            }
        }else{
            // Samples one x per pixel column across the current width; before the view has a width
            // this adds nothing, which is why init requests a resample.
            for (int i = 0; i < getWidth(); i++) { // 计算 每个象素点所代指的 x值，以下同
                double x = getXValue(i);
                Function.Point p = f.getPoint(x);
                if(p.isValidate())
                    f.points.add(p);
            }
        }
    }

    public double getXValue(int xp) {
        // Example: width 400 gives axisY = 200 and gapX = 80 with kx = 1, so pixel 280 maps to
        // (280 − 200)·1/80 = 1.0.
        return (xp - axisY) * kx / (gapX);
    }

    public double getYValue(int yp) {
        return (axisX - yp) * ky / (gapY);
    }

    public int getXPixel(double xv) {
        // Inverse of getXValue, truncated toward zero when cast to int.
        return (int) (xv * (gapX) / kx+axisY);
    }

    public int getYPixel(double yv) {
        // The screen's y grows downward, so values above the axis subtract from axisX.
        return (int) (axisX-yv*(gapY)/ky );
    }

    @Override
    public void onDraw(Canvas canvas) {
        // init runs first so that the axes and gaps are set before the grid and curves are drawn
        // from them.
        init();
        drawGrid(canvas);
        drawAxis(canvas);
        drawFunction(canvas);
    }

    private void init() { // 第一次绘图以前的 一些基本初始化
        if (init) {
            // Example: width 400 gives minGapX = 400/4 − 20 = 80 pixels per grid step.
            minGapX = (getWidth() / 4 - 20); // 初始的x值网格间的像素点数
            axisX = getHeight() / 2; // x轴的高度
            axisY = getWidth() / 2; // y轴的距离左边的 宽度
            if (isTriggleAxis) {
                kx = Math.PI / 2; // 一开始x值网格间的值差90度
                ky = 2; // y值网格间的值设为2
                // With kx = π/2 and ky = 2, the y gap is scaled so both axes show the same pixels
                // per value unit.
                minGapY = (int) (minGapX * ky / kx);
            } else {                // 如果没有三角轴 则x值网格间的值设为 1
                kx = 1.0;           // y值网格间的值设为1
                ky = 1.0;           //
                minGapY = minGapX; 
            }
            gapX = minGapX;         // 默认当前以最小gap 绘制
            gapY = minGapY;
            init = false;
            needFlushFunctionData = true; // curves added before the view had a size are sampled now
        }
    }

    private void drawGrid(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(this.getTextSize());
        // Finds the first major grid line at or left of pixel 0 by stepping whole gaps back from
        // the y axis. Example: axisY = 200 and gapX = 80 give 200 − 3·80 = −40, and with width 400
        // the end is 440, so lines fall at −40, 40, 120, 200, 280 and 360.
        int start = axisY <= 0 ? axisY : axisY - ((axisY + gapX - 1) / gapX) * gapX;
        int end = axisY >= getWidth() ? axisY : axisY + ((getWidth() - axisY + gapX - 1) / gapX) * gapX;
        for (int i = start; i < end; i += gapX) {
            // Each major step is split into five: m = 0 is the labeled major line and m = 1 to 4
            // are minor lines, which are drawn only while isDrawGridLine is set.
            for (int m = 0; m < 5; m++) {
                // This local kx holds a pixel column and shadows the field kx; getXValue still
                // reads the field.
                int kx = i + gapX * m / 5;
                int kdlen = 0;
                if (m == 0) {
                    kdlen = 10;
                    paint.setColor(this.getTextColors().getDefaultColor());
                    double xv = getXValue(kx);
                    String num = MathUtil.numCut(xv, 3);
                    if (isTriggleAxis) { // 如果是用三角坐标系绘图则将tag标记为π数
                        if (kx == axisY) {
                            num = "0";
                        } else {
                            double npi = xv / Math.PI;
                            // Example: xv = π/2 is labeled as 0.5 followed by π, taken from xv/π.
                            num = String.valueOf(MathUtil.numCut(npi, 6)) + "\u03c0";
                        }
                    }
                    canvas.drawText(num, kx + 2, getHeight() - kdlen - paint.getFontMetrics().bottom, paint); // 绘制x轴值的数字
                    paint.setColor(mainAxisColor);
                    paint.setStrokeWidth(1f);

                } else {
                    kdlen = 7;
                    paint.setColor(gridLineColor);
                    paint.setStrokeWidth(0.8f);
                }
                // 绘制相应的网格线,小粒度网格只有在满足 isDrawGridLine 条件时才能绘制
                if (isDrawGridLine || m == 0) {
                    canvas.drawLine(kx, 0, kx, getHeight(), paint);
                    // The full grid line is drawn first in grid color, then a short black tick at
                    // the edge; the color is set again on the next pass.
                    paint.setColor(Color.BLACK);
                    canvas.drawLine(kx, getHeight(), kx, getHeight() - kdlen, paint); // kx为下划线底部的网格线开始坐标点
                }
            }
        }
        // Same stepping as for x, from the x axis up to the first line above the top edge and down
        // past the bottom.
        start = axisX <= 0 ? axisX : axisX - ((axisX + gapY - 1) / gapY) * gapY;
        end = axisX >= getHeight() ? axisX : axisX + ((getHeight() - axisX + gapY - 1) / gapY) * gapY;
        for (int i = start; i < end; i += gapY) {
            for (int m = 0; m < 5; m++) {
                int ky = i + gapY * m / 5;
                int kdlen = 0;
                if (m == 0) {
                    kdlen = 8;
                    paint.setColor(this.getTextColors().getDefaultColor());
                    String num = MathUtil.numCut(getYValue(ky), 3);
                    canvas.drawText(num, 10, ky, paint); // 绘制y轴值的数字
                    paint.setColor(mainAxisColor);
                    paint.setStrokeWidth(1f);

                } else {
                    kdlen = 5;
                    paint.setColor(gridLineColor);
                    paint.setStrokeWidth(0.8f);
                }
                if (isDrawGridLine || m == 0) {
                    canvas.drawLine(0, ky, getWidth(), ky, paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawLine(0, ky, kdlen, ky, paint); // ky 为左划线最右点的网格线开始坐标点
                }
            }
        }
    }

    private void drawAxis(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2f);
        paint.setColor(axisColor);
        canvas.drawLine(0, axisX, getWidth(), axisX, paint);
        // The two short slanted lines form arrowheads at the right end of the x axis and at the
        // top of the y axis.
        canvas.drawLine(getWidth() - 8, axisX - 3, getWidth(), axisX, paint);
        canvas.drawLine(getWidth() - 8, axisX + 3, getWidth(), axisX, paint);
        canvas.drawLine(axisY, 0, axisY, getHeight(), paint);
        canvas.drawLine(axisY, 0, axisY - 3, 8, paint);
        canvas.drawLine(axisY, 0, axisY + 3, 8, paint);
    }

    private void drawFunction(Canvas canvas) { // 绘制所有的函数
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        for (Function f : functions) {
            // Resampling here uses the scale and axes set by any gesture that just ended, so
            // curves cover the newly visible range.
            if (needFlushFunctionData)
                flushFunctionData(f);
            paint.setColor(f.lineColor);
            if (f.isSelected) {
                paint.setColor(selectColor);
            }
            paint.setStrokeWidth(f.lineWidth);
            // -1 marks that there is no previous point yet, so no segment is drawn before the
            // first point.
            int xp0 = -1;
            int yp0 = -1;
            int k=f.ant_c;
            for (Function.Point p : f.points) {
                int xp = getXPixel(p.x);
                int yp = getYPixel(p.y);
                if (xp0 != -1) { // 前一点是有效点
                    if (!f.isSolid || f.isAnt) {
                        // TODO 虚线绘制很有优化的空间
                        if (k % 6 < 4) { // 每6段中绘制4段
                            canvas.drawLine(xp0, yp0, xp, yp, paint);
                        }
                    } else {
                        canvas.drawLine(xp0, yp0, xp, yp, paint);
                    }
                }
                xp0 = xp;
                yp0 = yp;
                k=(k+1)%6;
            }
        }
        // Cleared only after every curve has been resampled in this pass.
        needFlushFunctionData = false; // 执行过一次绘图就关闭此变量
    }
    /**
     * Upper end of the angle sweep used by flushFunctionData for polar curves.
     */
    private double maxSeta=2*Math.PI;
    private List<Function> getTouchedFunctions(float x, float y) {
        List<Function> fs = new ArrayList<Function>();
        for (Function f : functions) { // 判断当前点击的函数
            if(f.drawAsPolar){//0-2*Pi 之间的角度
                double xv = getXValue((int)x);
                double yv = getYValue((int)y);
                // atan alone covers one half-plane; the branches below move the angle into 0 to
                // 2π. A tap on the y axis divides by zero, which atan takes as ±π/2.
                double seta=Math.atan(yv/xv);
                if (xv < 0 && yv >= 0) {
                    seta += Math.PI;
                } else if (xv < 0 && yv <= 0) {
                    seta += Math.PI;
                } else if (xv >= 0 && yv < 0) {
                    seta += 2 * Math.PI;
                }
                // Evaluates the curve at the tap's angle and compares the resulting point's pixel
                // with the tap; within 30 pixels counts as a hit.
                double r=f.getValue(seta);
                xv=r*Math.cos(seta);
                yv=r*Math.sin(seta);
                int fxp=getXPixel(xv);
                int fyp=getYPixel(yv);
                if(Math.sqrt((fxp-x)*(fxp-x)+(fyp-y)*(fyp-y))<30)//point vs point
                    fs.add(f);
            }else{
                // Takes the curve at the pixel columns either side of the tap, giving a short
                // chord that stands in for the local tangent.
                double xv1 = getXValue((int) x - 1);
                double xv2 = getXValue((int) x + 1);
                double yv1 = f.getValue(xv1);
                double yv2 = f.getValue(xv2);

                int fxp1 = getXPixel(xv1);
                int fxp2 = getXPixel(xv2);
                int fyp1 = getYPixel(yv1);
                int fyp2 = getYPixel(yv2);

                int dx = fxp2 - fxp1;
                int dy = fyp2 - fyp1;
                // 当前触点到函数局部切线的距离是否小于阈值
                float S = Math.abs(dy * x - dx * y - dy * (x - 1.0f) + dx * fyp1); // 非归一化面积
                float dis = (float) (S / Math.sqrt(dx * dx + dy * dy));
                if ( dis< 20) {
                    fs.add(f);
                }
            }
            
        }
        return fs;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // 如果开始的时候只有一个手指在屏幕上，则表明在开始拖拽
            mode = MODE_TOUCH;
            lastTouchX = x;
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // 第二个手指按下，开始双指缩放
            mode = MODE_DOUBLE_DRAG;
            // Spacing of the two fingers; each move compares against it to get the zoom factor.
            lastTouchD = distance(event);
            break;
        case MotionEvent.ACTION_UP:
            if (mode == MODE_DRAG) {
                needFlushFunctionData = true;
                // During a drag the stored points move with the axes because they are in value
                // space, but non-polar curves only cover the range sampled before the drag until
                // this resample.
                invalidate(); // 手指离开屏幕时重绘函数曲线,为提高拖拽流畅性，所以不在拖拽过程中刷新函数数据
            } else if (mode == MODE_TOUCH) {
                // The hit test uses where the finger went down. Hits get isAnt, not isSelected, so
                // they draw dashed in their own color.
                List<Function> selectedFunctions = getTouchedFunctions(lastTouchX, lastTouchY);
                for(Function f:selectedFunctions){
                    f.isAnt=true;
                    Log.i(TAG, "selected function="+f.name);
                }
                if (selectedFunctions.size() == 0) {// 如果用户没有选择曲线，则清空
                    if (onFunctionSelectedListener != null)
                        onFunctionSelectedListener.onFunctionUnSelected();
                } else {
                	if (onFunctionSelectedListener != null)
                        onFunctionSelectedListener.onFunctionSelected(selectedFunctions);
                    // Started only when something was hit; stopping it and clearing isAnt is left
                    // to stopAnt.
                    startAnt();
                }
                invalidate();
            }
            mode = MODE_NONE; // 置为监听状态为无监听状态
            break;
        case MotionEvent.ACTION_POINTER_UP:// 多点触摸，停止是，如果需刷新曲线，应当刷新
            if (mode == MODE_DOUBLE_DRAG) {
                needFlushFunctionData = true;
                isDrawGridLine = true;
                invalidate();
            }
            mode = MODE_NONE; // 置为监听状态为无监听状态
            break;
        case MotionEvent.ACTION_MOVE:
            // 如果拖拽运行时手指移动，则移动函数线条图
            if (mode == MODE_TOUCH || mode == MODE_DRAG) {
                moveX(x - lastTouchX);
                moveY(y - lastTouchY);
                mode = MODE_DRAG; // 置为监听状态为移动状态
            } else if (mode == MODE_DOUBLE_DRAG) {
                // Minor grid lines stay hidden until the second finger lifts, which sets the flag
                // back.
                isDrawGridLine = false;// 在多点屏幕放缩时，过滤大图绘制的粒度线以提高流畅感
                float d = distance(event); // 计算前后两次的距离
                // Fingers spreading make d larger, so s drops below 1 and scaleX and scaleY widen
                // the gaps, which zooms in about the axes' crossing point.
                double s = lastTouchD / d;
                scaleX(s);
                scaleY(s);
                lastTouchD = d;
            }
            lastTouchX = x;
            lastTouchY = y;
            break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private float distance(MotionEvent event) {
        // Needs two pointers; it is called only on a second finger down and during a two-finger
        // move.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    public void moveX(float dx) {
        axisY = (int) (axisY + dx);
        invalidate();
    }

    public void moveY(float dy) {
        axisX = (int) (axisX + dy);
        invalidate();
    }

    public void scaleX(double sx) { // sx=oldIntervalLength/newIntervalLength
        // sx = old spacing/new spacing, and the new gap is gapX/sx. If that falls below minGapX,
        // kx doubles and the gap doubles with it, so pixels per value stay the same. Example:
        // minGapX 80, gapX 85 and sx 1.25 give 68, so kx becomes 2 and gapX becomes 136.
        if (gapX / sx < minGapX) {
            kx *= 2;
            gapX = (int) (gapX * 2 / sx);
        } else if (gapX / sx > 2 * minGapX) {
            kx /= 2;
            gapX = (int) (gapX / sx / 2);
        } else {
            gapX = (int) (gapX / sx);
        }
        invalidate();
    }

    public void scaleY(double sy) {
        if (gapY / sy < minGapY) {
            ky *= 2;
            gapY = (int) (gapY * 2 / sy);
        } else if (gapY / sy > 2 * minGapY) {
            ky /= 2;
            gapY = (int) (gapY / sy / 2);
        } else {
            gapY = (int) (gapY / sy);
        }
        invalidate();
    }

    /**
     * 蚂蚁线的实现思路就是一直重绘，从被触摸的函数开始 为当前函数制定6种蚂蚁线状态，不同蚂蚁线状态绘制函数时产生画面差，形成蚂蚁线
     * 通过线程睡眠来控制蚂蚁线停留的时间，即为蚂蚁线绘制速度
     */
    public void startAnt() {
        isStopAnt = false;
        // Only one ant thread runs at a time. Clearing the stop flag first means a thread still
        // sleeping after stopAnt keeps running rather than a second one starting.
        if (antThread == null || !antThread.isAlive()) {
            antThread = new Thread() {
                @Override
                public void run() {
                    while (!isStopAnt) {
                        for (Function f : functions) {
                            if (f.isAnt) { // 如果当前函数有被选择，则线条产生蚂蚁状
                                f.ant_c = (f.ant_c + 1) % 6;
                            }
                        }
                        // postInvalidate is used because this runs off the UI thread; each pass
                        // steps the phase and redraws every 400 ms.
                        postInvalidate();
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

    public void stopAnt() {
        for (Function f : functions) {
            f.isAnt = false;
        }
        // The thread notices the flag only after its current sleep, so it can run one more pass.
        isStopAnt = true;
    }

    public void setOnFunctionSelectedListener(OnFunctionSelectedListener onFunctionSelectedListener) {
    this.onFunctionSelectedListener = onFunctionSelectedListener;
}
    public interface OnFunctionSelectedListener {
        void onFunctionUnSelected();

        void onFunctionSelected(List<Function> selectedFunctions);
    }
    /**
     * 设置是否使用三角坐标系，同时刷新曲线
     * @param flag 是否使用三角坐标系
     */
    public void setTriggleAxis(boolean flag){
        isTriggleAxis=flag;
        needFlushFunctionData=true;
        // Raising init makes the next draw reset the axes and the value steps for the chosen mode,
        // which loses any pan and zoom.
        init=true;
        this.invalidate();
    }
    /**
     * 
     * @return 当前是否是三角坐标系
     */
    public boolean getIsTriggleAxis(){
        return isTriggleAxis;
    }
    public void reset(){
        init=true;
        needFlushFunctionData=true;
        this.invalidate();
    }
    public interface OnFunctionModifyListener{
        public void onFunctionAdd(Function newFunction);
        public void onFunctionRemove(Function removedFunction);
    }
    public void setOnFunctionModifyListener(OnFunctionModifyListener onFunctionModifyListener){
        this.mOnFunctionModifyListener=onFunctionModifyListener;
    }
}
