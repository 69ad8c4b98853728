/*
 * Keeps the plotted functions and, for each, one sampled y value per screen pixel column, along
 * with the pixel position of the axes and the pixel-to-unit scales. Adding a function or zooming
 * on x fills the samples by evaluating each postfix form through the shared MathProcessor with "x"
 * set; panning on x rotates the sample arrays as ring buffers through startIndex and computes only
 * newly exposed columns. Initial scales come from a heuristic on the function text and on the
 * sample magnitudes.
 */
package com.syvetra.drawcal;

import android.graphics.Color;

import com.garsaria.math.MathException;

import java.util.Vector;

class FunctionManager
{
	public static final int ADD_SUCCEED = 0;
	public static final int ADD_ENGOUTH = 1;
	public static final int ADD_EXITED = 2;

	private MathProcessor mathProcessor;
	Vector functions = new Vector();
	/**
	 * Ring-buffer offset shared by every ydata array: pixel column i lives at (startIndex + i) %
	 * width.
	 */
	private int startIndex = 0;
	/** 划线最小像素 **/
	public int stepX = 10;
	public int stepY = 10;
	
	/** X轴坐标的换算比例(每个像素代表的单位长度) **/
	public double scaleX;
	/** Y轴换算比例 scale=m的意义就是一个单位长度等于m个像素 **/
	public double scaleY;
	/** 缩放的比率 **/
	public double scaleFactorX = 1.189207115; //2^(1/4)
	public double scaleFactorY = 1.189207115; //2^(1/4)
	/** x,y轴在像素轴上的位置 **/
	public int axisX, axisY;
	/** x, y轴上坐标的密度**/
	public int xGap, yGap;
	/** 绘图区域的像素宽度 **/
	public int width = 0;
	/** 初始化 **/
	public boolean isInit = false;
	public int maxFunction = 5;

	public FunctionManager(MathProcessor mathProcessor)
	{
		this.mathProcessor = mathProcessor;
	}

	/**
	 * Allocates but does not fill missing sample arrays; with width 0 they stay null, and sampling
	 * and panning skip such functions.
	 */
	public void setWidth(int width)
	{
		this.width = width;
		if (width == 0)
			return;

		for (int c = 0; c < functions.size(); c++)
		{
			Function func = (Function) functions.elementAt(c);
			if (func.ydata == null)
				func.ydata = new double[width];
		}
	}

	/** 设置坐标轴上的坐标密度 **/
	public void setGap(int xGap, int yGap)
	{
		this.xGap = xGap;
		this.yGap = yGap;
	}

	/** 往绘图函数列表中添加一个函数 **/
	public int add(Function func)
	{
		func.lineColor = Color.rgb((int) (80 * Math.random()), (int) (90 * Math.random()), (int) (200 * Math.random()));

		// Before initialisation or while the width is 0, the function is appended without the
		// name, link or limit checks and gets no samples.
		if (!this.isInit||width==0)
			functions.add(func);
		else
		{
			func.ydata = new double[width];
			
			for (int c = 0; c < functions.size(); c++)
			{
				Function f = (Function) functions.elementAt(c);
				if (f.fname.equals(func.fname))
				{
					return ADD_EXITED;
				}
			}

			//检查该函数的导函数是否已经存在,如果已经存在则要建立联系
			// no link is made when the list is full, since the function is then not added
			for(int c = 0; this.getSize() < this.maxFunction && c < this.getSize(); c++)
			{
				// A listed derivative whose original has this name is re-pointed at the new
				// object, which records it as its derivative.
				if (this.getFunctionAt(c).primaryFunc!=null
						&& this.getFunctionAt(c).primaryFunc.fname.equals(func.fname) )
				{
					this.getFunctionAt(c).primaryFunc = func;
					func.daoFunc = this.getFunctionAt(c);
					break;
				}
			}
			
			if (this.getSize() < this.maxFunction)
			{
				functions.add(func);
				// Order matters: scaleX must be set before resampling since each sample's x uses
				// it, and scaleY is derived from the fresh samples.
				this.scaleX = this.getProperScaleX();
				this.getData(true); //重新获取Y轴方向数据
				this.scaleY = this.getProperScaleY();
			} else
				return ADD_ENGOUTH;
		}
		return 0;
	}

	public int add(String fname, Vector suffix)
	{
		return add(new Function(fname, suffix));
	}

	public void remove(Function func)
	{
		this.functions.remove(func);
		if (func.primaryFunc!=null)
			func.primaryFunc.daoFunc = null;
	}

	public void removeAll()
	{
		this.functions.removeAllElements();
	}

	public void removeSelected()
	{
		for (int c = 0; c < this.getSize(); c++)
		{
			Function func = getFunctionAt(c);
			if (func.isSelected)
			{
				this.remove(func);
				c--;
			}
		}
	}

	public boolean hasSelectedFunction()
	{
		for (int c = 0; c < this.getSize(); c++)
			if (getFunctionAt(c).isSelected)
				return true;
		return false;
	}

	public Function getFunctionAt(int index)
	{
		return (Function) functions.elementAt(index);
	}

	public int getSize()
	{
		return functions.size();
	}

	/** 求某一函数上第i个像素点的Y值函数 **/
	public double getY(Function func, int i)
	{
		return func.ydata[(startIndex + i) % this.width];
	}

	/** 计算函数在x处的值,x为实际坐标值 **/
	public double f(double x, Function func)
	{
		// Yields NaN when the processor throws, and 0.0 for op types other than the two handled
		// here, such as OP_INTEGRATE.
		double r = 0.0;
		double d = 1e-5;
		if (func.op_type == Function.OP_PRIVATE)
		{
			r = Double.NaN;
			try
			{
				mathProcessor.setVarValue("x", x);
				r = mathProcessor.Run(func.suffix, 1);
			} catch (MathException ex)
			{
			}
		} else if (func.op_type == Function.OP_DERIVATIVE)
		{
			r = Double.NaN;
			try
			{
				mathProcessor.setVarValue("x", x - d);
				double y1 = mathProcessor.Run(func.suffix, 1);
				mathProcessor.setVarValue("x", x + d);
				double y2 = mathProcessor.Run(func.suffix, 1);
				// Central difference (f(x+d) - f(x-d)) / 2d; for x^2 at x = 3: (9.00006 - 8.99994)
				// / 0.00002 = 6.
				r = (y2 - y1) / 2 / d;
			} catch (MathException ex)
			{
			}
		}
		return r;
	}

	public void getData(boolean isShowProcessorBar)
	{
		for (int c = 0; c < functions.size(); c++)
		{
			Function func = (Function) functions.elementAt(c);
			if (func.ydata == null)
				continue;

			for (int i = 0; i < func.ydata.length; i++)
			{
				// Column i is i - axisX pixels right of the y axis: with scaleX 0.025 and axisX
				// 160, column 200 is x = 1.0.
				double x = scaleX * (i - axisX);
				func.ydata[(startIndex + i) % func.ydata.length] = f(x, func);
			}
		}
	}

	public void moveX(int step)
	{
		if (this.width == 0)
			return;

		if (step > 0)
		{
			for (int i = 0; i < step; i++)
			{
				double x = scaleX * (width - axisX);
				for (int c = 0; c < functions.size(); c++)
				{
					Function func = (Function) functions.elementAt(c);
					if (func.ydata == null)
						continue;
					// x above is that of pixel width, which becomes column width - 1 once axisX
					// drops; the slot at startIndex, formerly column 0, becomes that last column
					// once startIndex advances.
					func.ydata[startIndex] = f(x, func);
				}
				startIndex = (startIndex + 1) % width;
				axisX--;
			}
		} else
		{
			for (int i = 0; i < -step; i++)
			{
				double x = -scaleX * (axisX + 1);
				for (int c = 0; c < functions.size(); c++)
				{
					Function func = (Function) functions.elementAt(c);
					if (func.ydata == null)
						continue;
					// Mirror of the branch above: pixel -1 becomes column 0, stored in the slot
					// that held the last column.
					func.ydata[(startIndex + width - 1) % width] = f(x, func);
				}
				startIndex = (startIndex + width - 1) % width;
				axisX++;
			}
		}
	}

	public void moveY(int step)
	{
		this.axisY += step;
	}

	/**
	 * A positive step lowers the units per pixel, zooming in on x; every column's x changes, so
	 * all samples are recomputed.
	 */
	public void scaleX(int step)
	{
		if (step > 0)
			this.scaleX = this.scaleX / scaleFactorX;
		else
			this.scaleX = this.scaleX * scaleFactorX;
		getData(false);
	}

	public void scaleY(int step)
	{
		if (step > 0)
			this.scaleY = this.scaleY * scaleFactorY;
		else
			this.scaleY = this.scaleY / scaleFactorY;
	}

	public double getXValue(float xpx)
	{
		return (xpx - axisX) * this.scaleX;
	}

	public double getYValue(float ypx)
	{
		return (axisY - ypx) / this.scaleY;
	}

	/**
	 * Marks and returns the first visible function whose curve in the touched column is within 45
	 * pixels of the touch; earlier selections are not cleared.
	 */
	public Function selectFunction(float x, float y)
	{
		if (!isInit)
			return null;
		
		int ypx;
		for (int c = 0; c < this.getSize(); c++)
		{
			Function f = (Function) functions.elementAt(c);
			getY(f, (int) x);
			ypx = (int) (axisY - getY(f, (int) x) * this.scaleY);
			if (Math.abs(y - ypx) <= 45 && f.isVisiable)
			{
				f.isSelected = true;
				return f;
			}
		}
		return null;
	}

	/**
	 * True if some occurrence of tri_tag takes an argument containing x; "arcsin"-like,
	 * "sinh"-like and numeric forms such as "sin1" are skipped.
	 */
	private boolean hasTriggle(String func_text, String tri_tag)
	{
		int index = func_text.indexOf(tri_tag);
		while (index != -1)
		{
			int i = index + tri_tag.length();
			char symbol = func_text.charAt(i);

			//判断是否为"arcsin","arctan"等三角函数
			if (index > 0 && func_text.charAt(index - 1) == 'a')
			{
				index = func_text.indexOf(tri_tag, i);
				continue;
			}
			//判断是否为"sinh"等三角函数
			if (symbol == 'h')
			{
				index = func_text.indexOf(tri_tag, i);
				continue;
			}
			//判断是否为sin1等格式,而不需理会sin1x
			if (Character.isDigit(symbol))
			{
				index = func_text.indexOf(tri_tag, i);
				continue;
			}

			/** sinx形式 **/
			if (symbol == 'x')
				return true;

			for (i++; i < func_text.length(); i++)
			{
				//sin后面有'('符号
				symbol = func_text.charAt(i);
				if (symbol == 'x')
				{
					// An x between 'e' and 'p' belongs to "exp", so "sin(exp(2))" gives false
					// while "sin(2x)" gives true.
					if (i + 1 < func_text.length() && 
							func_text.charAt(i - 1) == 'e' && func_text.charAt(i + 1) == 'p')
					{
						i++;
						continue;
					}
					else
						return true;
				}

				// An operator ends the argument and the search moves to the next occurrence,
				// except a minus right after a lowercase letter.
				if (symbol == '+' || symbol == '-' || symbol == '×'
						|| symbol == '÷' || symbol == '^')
				{
					// e^-x,f(x) = e^-x sinx 这种情况要区别对待
					if (symbol == '-' && func_text.charAt(i - 1) >= 'a' && func_text.charAt(i - 1) <= 'z')
						;
					else
					{
						index = func_text.indexOf(tri_tag, i + 1);
						break;
					}
				}
			}
			if (i == func_text.length())
				return false;
		}
		return false;
	}

	/**
	 * 计算屏幕上的每个格子的单位长度(每个格子代表的真实数值，x轴对应为1,y轴为1~10中的一个) 
	 * 返回值是真实长度除以像素点的比率(单位为:像素数/单位)
	 * 此函数不考虑fx=1/x，ln1/x这种x=0时无值的函数，只考虑函数定义域为整数集的情况
	 **/
	public double getProperScaleX()
	{
		// Returns real units per pixel: a grid of xGap pixels spans π/2 if any function has a
		// trigonometric function of x, else 1; with xGap 40, about 0.0393 or 0.025.
		boolean has_triggle = false;
		for (int c = 0; c < this.getSize(); c++)
		{
			Function f = (Function) functions.elementAt(c);
			if (hasTriggle(f.fname, "sin") || hasTriggle(f.fname, "cos") || hasTriggle(f.fname, "tan"))
			{
				has_triggle = true;
				break;
			}
		}
		if (has_triggle)
			return  (Math.PI/2)/(double)this.xGap;
		else
			return 1.0/((double)this.xGap);
	}

	/** 计算每个格子的合适代表长度的办法主要是计算函数的中值 **/
	public double getProperScaleY()
	{
		// Returns pixels per unit so that a y grid of yGap pixels spans a round value; ydata must
		// already be filled.
		double max = 1, middle = 0;
		boolean isfirst = true;
		for (int c = 0; c < this.getSize(); c++)
		{
			Function func = (Function) functions.elementAt(c);
			//select the max number;
			for (int i = 0; i < func.ydata.length; i++)
			{
				if (Double.isNaN(func.ydata[i]))
					continue;

				if (isfirst)
				{
					max = Math.abs(func.ydata[i]);
					isfirst = false;
				} else
				{
					if (Math.abs(func.ydata[i]) > max)
						max = Math.abs(func.ydata[i]);
				}
			}
			//计算函数的中值
			middle += midHeight(func);
		}

		if (this.getSize() != 0)
			middle = middle / this.getSize();

		//取2，4合适的值作为中间的中值
		double t1 = max / 2.0 > 0 ? max / 2.0 : 1;
		if (middle > 0 && max / middle > 10.0)
			t1 = middle;

		//将大数转换为小于10的数字
		int n = 0;
		if (t1 >= 1)
			while (t1 >= 10)
			{
				t1 /= 10.0;
				n++;
			}
		else
			while (t1 < 1.0)
			{
				t1 *= 10.0;
				n--;
			}

		// Rounds up to a multiple of 0.5: t1 1.85 gives t2 4 and a 2.0, n = 1 makes it 20, and
		// yGap 40 yields 2 pixels per unit.
		int t2 = (int) ((t1 + 0.499999999) / 0.5);
		double a = t2 * 0.5;
		while (n > 0)
		{
			a *= 10.0;
			n--;
		}
		while (n < 0)
		{
			a /= 10.0;
			n++;

		}
		a = yGap / a;
		return a;
	}

	/** 求中值,取排序后中间的10个点的平均值 **/
	public double midHeight(Function func)
	{
		// Magnitudes, with NaN as 0, are sorted, leading zeros skipped and ten values around the
		// middle of the rest averaged; 320 samples with 20 zeros use indices 165 to 174.
		double[] a = new double[func.ydata.length];
		for (int i = 0; i < func.ydata.length; i++)
		{
			if (Double.isNaN(func.ydata[i]))
				a[i] = 0;
			else
				a[i] = Math.abs(func.ydata[i]);
		}

		double temp;
		for (int i = 0; i < a.length - 1; i++)
		{
			//相邻的两个排序
			for (int j = 0; j < a.length - i - 1; j++)
			{
				if (a[j] > a[j + 1])
				{
					temp = a[j];
					a[j] = a[j + 1];
					a[j + 1] = temp;
				}
			}
		}

		double sum = 0;
		int j = 0;
		while (j < a.length && a[j] == 0)
			j++; //排除掉值为0或NaN的数字,如y=x, x sinx函数等

		for (int i = (a.length + j) / 2 - 5; i < (a.length + j) / 2 + 5 && i < a.length; i++)
			sum += a[i];
		sum /= 10.0;
		return sum;
	}

	/**
	 * A non-static inner class, created through a manager as funcManager.new Function(...); ydata
	 * stays null until add or setWidth allocates it.
	 */
	public class Function
	{
		public static final int OP_PRIVATE = 0;
		public static final int OP_DERIVATIVE = 1;
		public static final int OP_INTEGRATE = 2;
		/** 函数的因变量数据 **/
		public double[] ydata;
		/** 函数名 **/
		public String fname;
		/** 函数的后缀式Vector **/
		public Vector suffix;
		/** 函数类型，OP_PRIVATE表示基本函数，OP_DERIVATIVE表示导函数，OP_INTEGRATE表示积分函数 **/
		public int op_type = OP_PRIVATE;
		/** 函数线条的颜色 **/
		public int lineColor = Color.rgb(13, 78, 160);
		public float linewidth = 1.5f;
		public boolean isSolid = true;
		public boolean isVisiable = true;
		/** 函数是否被选中 **/
		public boolean isSelected = false;
		public boolean isAnt = false;
		/** 对于导函数f'(x)，指其原函数,不为导函数则为null **/
		public Function primaryFunc = null;
		/** 对于非导函数f(x)，指其导函数,没有导函数则为null **/
		public Function daoFunc = null;
		public int ant_c = 0;

		public Function(String fname, Vector suffix)
		{
			this.fname = fname;
			this.suffix = suffix;
		}

		public Function(Function func)
		{
			this(func.fname, func.suffix);
		}

		public Function()
		{
			this("", null);
		}
	}
}
