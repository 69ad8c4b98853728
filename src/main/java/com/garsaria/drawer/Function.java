/*
 * Models one plotted curve: a postfix expression evaluated through the shared MathProcessor for
 * one named variable, plus the drawing style and sampled points that a canvas reads. getPoint
 * turns a parameter into a point, either as (t, f(t)) or, when drawAsPolar is set, as the polar
 * point with radius f(t) at angle t. The nested circle, ellipse and hyperbola classes replace
 * getPoint with parametric formulas and set drawAsPolar, so callers sweep t over an angle range.
 * The caller fills and clears the points list, and a static rotating palette hands out default
 * line colors.
 */
package com.garsaria.drawer;

import android.graphics.Color;

import com.garsaria.base.Element;
import com.garsaria.math.MathProcessor;
import com.garsaria.math.datatype.Decimal;

import java.util.ArrayList;
import java.util.List;

/**
 *         函数对象，封装函数曲线名称、图像数据等等基本信息
 * 
 */
public class Function {
    @SuppressWarnings("unused")
	private static final String TAG = "Function";
    /**
     * Token list that MathProcessor runs on every getValue call.
     */
    protected List<Element> suffix; // 封装后缀表达式
    protected String name; // 曲线名
    protected String varName; // 映射自变量
    private long id;
    public List<Point> points = new ArrayList<Point>();
    public int lineColor = Color.rgb(13, 78, 160); // 无论函数还是图形默认的曲线线条颜色
    public float lineWidth = 1.5f; // 无论函数还是图形默认的曲线线条颜色宽度
    public boolean isSolid = true; // 无论函数还是图形默认都是实线
    public boolean isVisiable = true; // 无论函数还是图形默认都可见
    public boolean isSelected = false; // 无论函数还是图形曲线默认都没有被选中
    public boolean isAnt = false; // 无论函数还是图形曲线默认没有蚂蚁线
    /**
     * Dash phase from 0 to 5; the canvas starts its segment count here, so stepping it makes the
     * dash pattern move along the curve.
     */
    public int ant_c = 0; // 蚂蚁线标记
    /**
     * When true, the caller samples t over an angle range instead of over screen x values.
     */
    public boolean drawAsPolar=false;
    public void setName(String name) {
        this.name = name;
    }
    public Function() {
    }

    public Function(String name, List<Element> suffix, String varName) {
        this.name = name;
        this.suffix = suffix;
        this.varName = varName;
    }

    /**
     * Takes only the name, the postfix list and the variable name; the list object itself is
     * shared, and colors, points, id and the polar flag keep their defaults.
     */
    public Function(Function f) {
        this(f.name, f.suffix, f.varName);
    }

    public double getValue(double x) {
        MathProcessor.class.getClassLoader();
        Decimal.class.getClassLoader();
        double y = Double.NaN;
        try {
            // The variable is written into the shared processor before the expression runs, so the
            // result depends on that order. Any exception, including a result that is not a
            // Decimal, leaves y as NaN, which Point.isValidate later rejects.
            MathProcessor.getMathProcessor().setVarValue(varName, new Decimal(x));
            Decimal d = (Decimal) MathProcessor.getMathProcessor().run(suffix, null);
            y = d.x;
        } catch (Exception e) {
        }
        return y;
    }
    public Point getPoint(double t) {
        Point p = new Point();
        if (drawAsPolar) {// 如果是用极坐标，参数t就是seta值
            // Example: if f(π/2) = 2, the point is about (0, 2).
            double r = getValue(t);
            p.x = (float) (r * Math.cos(t));
            p.y = (float) (r * Math.sin(t));
        } else {
            p.x = t;
            p.y = getValue(t);
        }
        return p;
    }
    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setColor(int c) {
        this.lineColor = c;
    }

    public void setColor(int red, int green, int blue) {
        setColor(Color.rgb(red, green, blue));
    }

    private static int[] lineColors = { -1894590, -7399453, -14926888, -14905384, -15536913, -13581527,
            -5317346, -2741209, -11646904 };
    private static int lineColorIndex = 0;

    /**
     * Hands out palette entries in turn and wraps after the ninth, so the tenth call gives the
     * first color again; the index is static, so every canvas shares one rotation.
     */
    public static int getLineColor() {
        int i = lineColors[lineColorIndex];
        lineColorIndex = (lineColorIndex + 1) % lineColors.length;
        return i;
    }

    public static class Point {
        public double x;
        public double y;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public Point() {
            this(0.0, 0.0);
        }
        /**
         * A point is usable only if neither coordinate is NaN; infinite values still pass.
         */
        public boolean isValidate(){
            if(Double.isNaN(x)||Double.isNaN(y))
                return false;
            return true;
        }
    }
    
    public static CircleFunction getCircleFunction(double x,double y,double r){
        return new CircleFunction(x, y, r);
    }
    public static EllipseFunction getEllipseFunction(double a,double b){
        return new EllipseFunction(a, b);
    }
    public static HyperBolaFunction getHyperBolaFunction(double a,double b){
        return new HyperBolaFunction(a, b);
    }
    
    public static class CircleFunction extends Function{
        public CircleFunction(double x,double y,double r){
            this.setName("圆("+x+","+y+","+r+")");
            this.x=x;
            this.y=y;
            this.r=r;
            this.drawAsPolar=true;
        }
        private double x,y,r;
        @Override
        public Point getPoint(double t) {
            Point p=new Point();
            // Example: center (1, 2) and radius 3 at t = 0 give (4, 2).
            p.x=x+r*Math.cos(t);
            p.y=y+r*Math.sin(t);
            return p;
        }
    }
    public static class EllipseFunction extends Function{
        public EllipseFunction(double a,double b){
            this.setName("椭圆("+a+","+b+")");
            this.a=a;
            this.b=b;
            this.drawAsPolar=true;
        }
        private double a,b;
        @Override
        public Point getPoint(double t) {
            Point p=new Point(0, 0);
            // Example: a = 2 and b = 1 at t = π/2 give about (0, 1).
            p.x=a*Math.cos(t);
            p.y=b*Math.sin(t);
            return p;
        }
    }
    public static class HyperBolaFunction extends Function{
        public HyperBolaFunction(double a,double b){
            this.setName("双曲线("+a+","+b+")");
            this.a=a;
            this.b=b;
            this.drawAsPolar=true;
        }
        private double a,b;
        @Override
        public Point getPoint(double t) {
            Point p=new Point(0, 0);
            // Traces x = a/cos t and y = b·tan t, so t = 0 gives (a, 0), and t near π/2 pushes
            // both coordinates toward very large values.
            p.x=a/Math.cos(t);
            p.y=b*Math.tan(t);
            return p;
        }
    }
}
