/*
 * Plots a surface z = f(x, y), given as a postfix expression, in an OpenGL ES 1.x view, inside a
 * wireframe box and beside a small coloured axis marker, and turns it by drag or fling. setSuffix
 * samples the expression on the UI thread to find the z range. It then queues calVertAndNormal
 * onto the render thread, which fills the shared vertex and normal buffers that drawFunction reads
 * each frame. Touch moves and a spin thread change two angles that onDrawFrame applies to both the
 * box with its surface and the axis marker. Frames are drawn only on request, and the x, y and z
 * ranges go out through OnXYZRangeChangedListener.
 */
package com.garsaria.drawer.threedimen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.opengl.GLU;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.garsaria.base.Element;
import com.garsaria.base.util.Util;
import com.garsaria.math.MathException;
import com.garsaria.math.MathProcessor;
import com.garsaria.math.datatype.Decimal;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FunctionCanvas3d extends GLSurfaceView implements Renderer {
	private static final String TAG = "CanvasView3d";
	private static final int SNAP_VELOCITY = 600;
	/**
	 * Cells per side. Grid points run from 0 to Nx, so the sampled lattice is (Nx + 1) by (Ny +
	 * 1), which is 51 by 51.
	 */
	private static int Nx = 50;
	private static int Ny = 50;
	/**
	 * Holds four vertices of three floats for each cell, so 50 * 50 * 4 * 3 = 30000 floats. The
	 * field is static, so every instance of the view shares this buffer and the normal buffer.
	 */
	private static FloatBuffer funcVertsBuffer = Util
			.getFloatBuffer(Nx * Ny * 4 * 3);
	private static FloatBuffer funcNormalBuffer = Util
			.getFloatBuffer(Nx * Ny * 4 * 3);

	private float Near = 0.01f;
	private float Far = 100f;

	/**
	 * Corners of the box [-1, 1]^3. The surface's plotted x and y also span [-1, 1], and its z
	 * spans [-zScale, zScale], so the box frames it exactly.
	 */
	private float[] vertices = { 1f, 1f, 1f, // 0
			1f, 1f, -1f, // 1
			-1f, 1f, -1f, // 2
			-1f, 1f, 1f,// 3
			1f, -1f, 1f, // 4
			1f, -1f, -1f, // 5
			-1f, -1f, -1f, // 6
			-1f, -1f, 1f,// 7
	};
	/**
	 * Each row holds four corner indices that drawCub draws as one closed line loop, one face of
	 * the box.
	 */
	private short[][] indices = { { 0, 1, 2, 3 }, // up
			{ 4, 5, 6, 7 }, // bottom
			{ 0, 3, 7, 4 }, // forward
			{ 1, 2, 6, 5 }, // backward
			{ 2, 3, 7, 6 }, // left
			{ 1, 0, 4, 5 }, // right
	};
	private ShortBuffer[] indiceBuffer = new ShortBuffer[indices.length];
	/**
	 * Half-width of the sampled x domain. The plotted width stays fixed, so a larger value
	 * squeezes more of the function into the same box.
	 */
	private float xScale = 2f;
	private float yScale = 2f;
	private float zScale = 1f;
	/**
	 * Extremes of the finite sampled values. getZMaxAndMin writes them and getWorldZ reads them to
	 * scale heights.
	 */
	private float zMax;
	private float zMin;
	private short[] mIndices = { 0, 1, 2, 3 };
	float colors[] = { 
			1.0f, 0.0f, 0.0f, 1.0f, 
			1.0f, 0.0f, 0.0f, 1.0f, 
			1.0f, 0.0f, 0.0f, 1.0f, 
			1.0f, 0.0f, 0.0f, 1.0f, };
	private float mLastTouchX;
	private float mLastTouchY;
	private float mXRoateAngle = 0;
	private float mYRoateAngle = 0;
	private float mZRoateAngle = 0;
	private float[] axisVertices = { 0f, 0f, 0f, // 0
			0.3f, 0f, 0f,// 1
	};
	private float[] axisTexCoor = { 0, 0, 1, 0, // 0
			1, 1, // 1
			0, 1 // 2
	};
	private FloatBuffer axisBuffer;
	private FloatBuffer axisTexBuffer;
	private FloatBuffer mColorBuffer;
	private ShortBuffer mIndicesBuffer;
	private FloatBuffer lightAmbientBuffer;
	private FloatBuffer lightDiffuseBuffer;
	private FloatBuffer lightPositionBuffer;
	private FloatBuffer lightPositionBuffer1;
	private FloatBuffer lmodelAmbientBuffer;
	private FloatBuffer verticeBuffer;
	private FloatBuffer funcAmbDiffBuffer;
	private FloatBuffer cubAmbDiffBuffer;
	private float[] lightAmbient = { 0.5f, 0.5f, 0.5f, 1f };
	private float[] lightDiffuse = { 1f, 1f, 1f, 1f };
	/**
	 * A w of 0 makes a directional light, shining from +y here and from -y for the second light.
	 */
	private float[] lightPosition = { 0f, 2f, 0f, 0f };
	private float[] lightPosition1 = { 0f, -2f, 0f, 0f };
	private float[] lmodelAmbient = { 0.5f, 0.5f, 0.5f, 1f };
	private float[] funcAmbDiff = { 0.4f, 0.5f, 0.2f, 1f };
	private float[] cubAmbDiff = { 0.2f, 0.2f, 0.2f, 1f };
	private VelocityTracker mVelocityTracker;
	private List<Element> suffix;
	private String mFunctionName = "";
	private boolean isShowAsGrid = false;
	private OnXYZRangeChangedListener mOnXYZRangeChangedListener;
	
	public FunctionCanvas3d(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FunctionCanvas3d(Context context) {
		this(context,null);
	}

	private void init() {
		setRenderer(this);
		// Frames are drawn only when requestRender is called: by touch moves, the spin thread,
		// setSuffix and setShowAsGrid.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		setXScale(2f);
		setYScale(2f);
	}

	public void setXScale(float scale) {
		xScale = scale;
		if(mOnXYZRangeChangedListener!=null){
			mOnXYZRangeChangedListener.onXRangeChanged(new PointF(-scale, scale));
		}
	}

	public void setYScale(float scale) {
		yScale = scale;
		if(mOnXYZRangeChangedListener!=null){
			mOnXYZRangeChangedListener.onYRangeChanged(new PointF(-scale, scale));
		}
	}

	/**
	 * 通过传递函数后缀表达式设置函数
	 * 
	 * @param suffix
	 *            函数后缀表达式
	 * @param funcName
	 *            函数名
	 */
	public void setSuffix(List<Element> suffix, String funcName) {
		if (suffix != null) {
			this.suffix = suffix;
			mFunctionName = funcName;
			// The scales must be set before getZMaxAndMin, because sampling multiplies grid
			// positions by them. Expressions flagged for x or y get a ±3.14 domain, others ±2.
			if(Util.hasTriggleFunction(funcName,'x')){
				setXScale(3.14f);
			}else{
				setXScale(2f);
			}
			if(Util.hasTriggleFunction(funcName,'y')){
				setYScale(3.14f);
			}else{
				setYScale(2f);
			}
			// zMin and zMax are set here, before the queued calVertAndNormal calls getWorldZ,
			// which needs both.
			getZMaxAndMin();
			Log.i(TAG, "zmax="+zMax+" zmin="+zMin);
			// The render thread reads the shared buffers, so it also writes them, before its next
			// frame.
			queueEvent(new Runnable() {
				public void run() {
					calVertAndNormal();
				}
			});
			requestRender();
			if(mOnXYZRangeChangedListener!=null){
				mOnXYZRangeChangedListener.onZRangeChanged(new PointF(zMin, zMax));
			}
		}
	}

	private float getXValue(int nx) {
		// Maps index 0..Nx onto [-xScale, xScale]. With Nx = 50 and xScale = 2, nx = 0 gives 2 *
		// (0 - 25) / 50 * 2 = -2, and nx = 50 gives 2.
		float x = 2f * (nx - Nx / 2f) / Nx;
		return xScale * x;
	}

	private float getYValue(int ny) {
		float y = 2f * (ny - Ny / 2f) / Ny;
		return yScale * y;
	}

	private float getZValue(int nx, int ny) {
		return getFunctionValue(getXValue(nx), getYValue(ny));
	}

	/**
	 * Samples all 51 * 51 points and skips NaN results. If no point is finite, both zMin and zMax
	 * stay 0.
	 */
	private void getZMaxAndMin() {
		float minz = 0;
		float maxz = 0;
		boolean isFirst = true;
		for (int i = 0; i <= Nx; i++) {
			for (int j = 0; j <= Ny; j++) {
				float zv = getZValue(i, j);
				if (Float.isNaN(zv)) {
					continue;
				}
				if (isFirst) {
					minz = zv;
					maxz = zv;
					isFirst = false;
				} else {
					if (zv < minz) {
						minz = zv;
					}
					if (zv > maxz) {
						maxz = zv;
					}
				}
			}
		}
		zMax = maxz;
		zMin = minz;
	}

	private float getFunctionValue(float x, float y) {
		MathProcessor.class.getClassLoader();
		Decimal.class.getClassLoader();
		float z = Float.NaN;
		if (suffix != null) {
			try {
				// Sets x and y on the shared processor just before run, so each evaluation sees
				// this pair. A MathException leaves z as NaN.
				MathProcessor.getMathProcessor().setVarValue("x",new Decimal(x));
				MathProcessor.getMathProcessor().setVarValue("y",new Decimal(y));
				Decimal decimal = (Decimal) MathProcessor.getMathProcessor().run(suffix, null);
				z = (float) decimal.x;
			} catch (MathException e) {
			}
		}
		return z;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		float y = event.getY();
		float dx, dy;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchX = x;
			mLastTouchY = y;
			stopRoate();
			break;
		case MotionEvent.ACTION_MOVE:
			dx = x - mLastTouchX;
			dy = y - mLastTouchY;
			// Turns drag distance into degrees: a drag across the full width turns the view 300°.
			// With a width of 1000 px, dx = 100 gives 30°.
			mXRoateAngle += dx * 300f / getWidth();
			mYRoateAngle += dy * 300f / getHeight();
			mLastTouchX = x;
			mLastTouchY = y;
			requestRender();
			break;
		case MotionEvent.ACTION_UP:
			VelocityTracker velocityTracker = mVelocityTracker;
			// Velocities come out in pixels per second. A speed above 600 in either sense gives a
			// spin direction of ±1 on that axis.
			velocityTracker.computeCurrentVelocity(1000);
			int vx = (int) velocityTracker.getXVelocity();
			int vy = (int) velocityTracker.getYVelocity();
			int xdir = 0;
			int ydir = 0;
			if (vx > SNAP_VELOCITY) {
				xdir = 1;
			} else if (vx < -SNAP_VELOCITY) {
				xdir = -1;
			}
			if (vy > SNAP_VELOCITY) {
				startRoate(xdir, 1);
				ydir = 1;
			} else if (vy < -SNAP_VELOCITY) {
				ydir = -1;
			}
			startRoate(xdir, ydir);
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}
		// Returning true keeps the MOVE and UP events coming after DOWN.
		return true;
	}

	private Thread mRoateThread = null;
	private volatile boolean mStopRoate = false;
	// The running spin's directions, taken up again when the view comes back on screen.
	private int mSpinX, mSpinY;

	/**
	 * Clears the stop flag first. A new thread starts only for a non-zero direction and when no
	 * earlier thread is alive; if an earlier thread is alive, it keeps running with its own
	 * directions.
	 */
	public void startRoate(final int xdir, final int ydir) {
		mStopRoate = false;
		if ((xdir != 0 || ydir != 0)
				&& (mRoateThread == null || !mRoateThread.isAlive())) {
			mSpinX = xdir;
			mSpinY = ydir;
			mRoateThread = new Thread() {
				@Override
				public void run() {
					// Adds 8° every 50 ms, about 160° per second, until the flag is set.
					while (!mStopRoate) {
						mXRoateAngle += xdir * 8;
						mYRoateAngle += ydir * 8;
						requestRender();
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			mRoateThread.start();
		}
	}

	public void stopRoate() {
		mStopRoate = true;
		// Clearing the saved directions means a spin stopped by touch is not resumed by
		// onAttachedToWindow.
		mSpinX = mSpinY = 0;
	}

	@Override
	protected void onDetachedFromWindow() {
		// a view that leaves the screen pauses its spin, and takes it up again when it is back
		mStopRoate = true;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// With zero directions, for example after stopRoate, no thread starts.
		startRoate(mSpinX, mSpinY);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Camera at (2, 2, 4) looking at the origin, with +y up.
		GLU.gluLookAt(gl, 2f, 2f, 4, 0, 0, 0, 0, 1, 0);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// The axis marker is drawn before the surface rotations, in its own pushed matrix, so it
		// applies the same turns about its own offset point.
		drawAxis(gl);
		gl.glRotatef(mXRoateAngle, 0f, 1f, 0f);
		gl.glRotatef(mYRoateAngle, 1f, 0f, 0f);
		// Applied to vertices in reverse order, the two fixed turns send grid (x, y, z) to view
		// (y, z, x), so function height points up on screen.
		gl.glRotatef(-90f, 1f, 0f, 0f);
		gl.glRotatef(-90f, 0f, 0f, 1f);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
				cubAmbDiffBuffer);
		drawCub(gl);
		// No colour pointer is set, so the colour array stays off and the material colours the
		// surface.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
				funcAmbDiffBuffer);
		drawFunction(gl);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

	}

	int xAxisColor = Color.RED;
	int yAxisColor = Color.GREEN;
	int zAxisColor = Color.BLUE;

	private void drawAxis(GL10 gl) {
		gl.glPushMatrix();
		// Moves the marker's origin to the upper right of the view, away from the box at the
		// origin.
		gl.glTranslatef(1.2f, 1.4f, 0f);
		gl.glRotatef(mXRoateAngle, 0f, 1f, 0f);
		gl.glRotatef(mYRoateAngle, 1f, 0f, 0f);
		gl.glRotatef(-90f, 1f, 0f, 0f);
		gl.glRotatef(-90f, 0f, 0f, 1f);

		gl.glPushMatrix();
		float[] axisXColor = { Color.red(xAxisColor) / 255f,
				Color.green(xAxisColor) / 255f, Color.blue(xAxisColor) / 255f,
				1f };
		FloatBuffer axisColorBuffer = Util.getFloatBuffer(axisXColor);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
				axisColorBuffer);
		// This vertex pointer stays set for the two later draws, which reuse the same 0.3-long
		// segment under a new rotation. With lighting on, each axis takes its colour from the
		// material set just before it.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, axisBuffer);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glPopMatrix();

		float[] axisYColor = { Color.red(yAxisColor) / 255f,
				Color.green(yAxisColor) / 255f, Color.blue(yAxisColor) / 255f,
				1f };
		axisColorBuffer = Util.getFloatBuffer(axisYColor);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
				axisColorBuffer);
		gl.glPushMatrix();
		// A 90° turn about z lays the segment along +y.
		gl.glRotatef(90f, 00f, 0f, 1f);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glPopMatrix();

		float[] axisZColor = { Color.red(zAxisColor) / 255f,
				Color.green(zAxisColor) / 255f, Color.blue(zAxisColor) / 255f,
				1f };
		axisColorBuffer = Util.getFloatBuffer(axisZColor);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
				axisColorBuffer);
		gl.glPushMatrix();
		// A 90° turn about -y lays the segment along +z.
		gl.glRotatef(90f, 0f, -1f, 0f);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glPopMatrix();
		gl.glPopMatrix();
	}

	private void drawCub(GL10 gl) {
		gl.glColor4f(0f, 0f, 0f, 1f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticeBuffer);
		// Draws the six faces as separate loops, so each edge is drawn twice.
		for (int i = 0; i < indices.length; i++) {
			gl.glDrawElements(GL10.GL_LINE_LOOP, indices[i].length,
					GL10.GL_UNSIGNED_SHORT, indiceBuffer[i]);
		}
	}

	private void drawFunction(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		// 将指针都移到初始位置
		funcVertsBuffer.position(0);
		funcNormalBuffer.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, funcVertsBuffer);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, funcNormalBuffer);
		// Each cell is four consecutive vertices. A fan of four vertices makes two triangles; a
		// line loop outlines the cell.
		for (int i = 0; i < Nx * Ny; i++) {
			if(isShowAsGrid){
				gl.glDrawArrays(GL10.GL_LINE_LOOP, i * 4, 4);
			}else{
				gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, i * 4, 4);
			}
		}
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	}

	private void calVertAndNormal() {
		// The lattice of all (Nx + 1) * (Ny + 1) points, stored at ((Ny + 1) * i + j) * 3.
		// getNormal reads neighbours from it.
		float[] verts = new float[(Nx + 1) * (Ny + 1) * 3];
		float[] mVertices = new float[12];
		float[] mNormals = new float[12];

		// 将指针都移到初始位置，准备重新写入
		funcVertsBuffer.position(0);
		funcNormalBuffer.position(0);
		for (int i = 0; i < Nx; i++) {
			for (int j = 0; j < Ny; j++) {
				// World x and y span [-1, 1] whatever the scale. For example, i = 0 gives -1, and
				// the right edge of i = 49 gives 1. Nx / 2 is integer 25, which equals the 25f in
				// getXValue for even Nx, so these points match the sampled ones.
				float x_left = 2f * (i - Nx / 2) / Nx;
				float y_top = 2f * (j - Ny / 2) / Ny;
				float x_right = 2f * (i + 1 - Nx / 2) / Nx;
				float y_bottom = 2f * (j + 1 - Ny / 2) / Ny;
				// Evaluates the expression again at each corner, so each shared lattice point is
				// evaluated up to four times.
				float z_lt = getWorldZ(i, j);
				float z_lb = getWorldZ(i, j + 1);
				float z_rt = getWorldZ(i + 1, j);
				float z_rb = getWorldZ(i + 1, j + 1);
				mVertices[0] = x_left;// 0
				mVertices[1] = y_top;
				mVertices[2] = z_lt;

				mVertices[3] = x_left;// 1
				mVertices[4] = y_bottom;
				mVertices[5] = z_lb;
				
				mVertices[6] = x_right;// 2
				mVertices[7] = y_bottom;
				mVertices[8] = z_rb;

				mVertices[9] = x_right;// 3
				mVertices[10] = y_top;
				mVertices[11] = z_rt;
				funcVertsBuffer.put(mVertices);
				// Each cell stores only its top-left corner. The branches below fill the last row,
				// the last column and the far corner, which no cell owns as top-left.
				verts[((Ny + 1) * i + j) * 3] = x_left;
				verts[((Ny + 1) * i + j) * 3 + 1] = y_top;
				verts[((Ny + 1) * i + j) * 3 + 2] = z_lt;
				
				if (i == Nx - 1 && j == Ny - 1) {
					verts[(Nx * (Ny + 1) + Ny) * 3] = x_right;
					verts[(Nx * (Ny + 1) + Ny) * 3 + 1] = y_bottom;
					verts[(Nx * (Ny + 1) + Ny) * 3 + 2] = z_rb;
				}
				if (i == Nx - 1) {
					verts[(Nx * (Ny + 1) + j) * 3] = x_right;
					verts[(Nx * (Ny + 1) + j) * 3 + 1] = y_top;
					verts[(Nx * (Ny + 1) + j) * 3 + 2] = z_rt;
				}
				if (j == Ny - 1) {
					verts[((Ny + 1) * i + Ny) * 3] = x_left;
					verts[((Ny + 1) * i + Ny) * 3 + 1] = y_bottom;
					verts[((Ny + 1) * i + Ny) * 3 + 2] = z_lb;
				}
			}
		}

		// 求法向坐标
		for (int i = 0; i < Nx; i++) {
			for (int j = 0; j < Ny; j++) {
				// Normal offsets 0, 3, 6 and 9 follow the vertex order lt, lb, rb, rt written
				// above.
				getNormal(verts, i, j, mNormals,0);
				getNormal(verts, i, j + 1, mNormals,3);
				getNormal(verts, i + 1, j + 1, mNormals,6);
				getNormal(verts, i + 1, j, mNormals,9);
				funcNormalBuffer.put(mNormals);
			}
		}
	}

	/**
	 * Builds edge vectors from lattice point (i, j) to its four neighbours and combines
	 * Util.getNormal of each adjacent pair. At a border the missing neighbour's vector stays zero.
	 * i and j run from 0 up to Nx and Ny.
	 */
	private void getNormal(float[] verts, int i, int j, float[] out,int offset) {
		int nzero=0;
		float[] v_top = { 0f, 0f, 0f };
		if (i > 0) {
			v_top[0] = verts[((i - 1) * (Ny + 1) + j) * 3]
					- verts[((Ny + 1) * i + j) * 3];
			v_top[1] = verts[((i - 1) * (Ny + 1) + j) * 3 + 1]
					- verts[((Ny + 1) * i + j) * 3 + 1];
			v_top[2] = verts[((i - 1) * (Ny + 1) + j) * 3 + 2]
					- verts[((Ny + 1) * i + j) * 3 + 2];
		}

		float[] v_bottom = { 0f, 0f, 0f };
		if (i < Nx) {
			v_bottom[0] = verts[((i + 1) * (Ny + 1) + j) * 3]
					- verts[((Ny + 1) * i + j) * 3];
			v_bottom[1] = verts[((i + 1) * (Ny + 1) + j) * 3 + 1]
					- verts[((Ny + 1) * i + j) * 3 + 1];
			v_bottom[2] = verts[((i + 1) * (Ny + 1) + j) * 3 + 2]
					- verts[((Ny + 1) * i + j) * 3 + 2];
		}

		float[] v_left = { 0f, 0f, 0f };
		if (j > 0) {
			v_left[0] = verts[((Ny + 1) * i + j - 1) * 3]
					- verts[((Ny + 1) * i + j) * 3];
			v_left[1] = verts[((Ny + 1) * i + j - 1) * 3 + 1]
					- verts[((Ny + 1) * i + j) * 3 + 1];
			v_left[2] = verts[((Ny + 1) * i + j - 1) * 3 + 2]
					- verts[((Ny + 1) * i + j) * 3 + 2];
		}

		float[] v_right = { 0f, 0f, 0f };
		if (j < Ny) {
			v_right[0] = verts[((Ny + 1) * i + j + 1) * 3]
					- verts[((Ny + 1) * i + j) * 3];
			v_right[1] = verts[((Ny + 1) * i + j + 1) * 3 + 1]
					- verts[((Ny + 1) * i + j) * 3 + 1];
			v_right[2] = verts[((Ny + 1) * i + j + 1) * 3 + 2]
					- verts[((Ny + 1) * i + j) * 3 + 2];
		}

		// The pairs go round the point in order (top-left, left-bottom, bottom-right, right-top),
		// so every result comes from the same turning sense.
		float[] nv_tl = Util.getNormal(v_top, v_left);
		float[] nv_lb = Util.getNormal(v_left, v_bottom);
		float[] nv_br = Util.getNormal(v_bottom, v_right);
		float[] nv_rt = Util.getNormal(v_right, v_top);
		if(!Util.isVecZero(nv_tl)){
			nzero++;
		}
		if(!Util.isVecZero(nv_lb)){
			nzero++;
		}
		if(!Util.isVecZero(nv_br)){
			nzero++;
		}
		if(!Util.isVecZero(nv_rt)){
			nzero++;
		}
		
		// Divides the sum by the number of non-zero pair results, then scales to unit length when
		// the length exceeds 1e-15.
		for (int k = 0; k < 3; k++) {
			out[offset+k] = (nv_tl[k] + nv_lb[k] + nv_br[k] + nv_rt[k])/nzero;
		}
		float d=(float) Math.sqrt(out[offset]*out[offset]+out[offset+1]*out[offset+1]+out[offset+2]*out[offset+2]);
		if(d>1e-15){
			out[offset]/=d;
			out[offset+1]/=d;
			out[offset+2]/=d;
		}
	}

	/**
	 * Maps the sampled z range onto [-zScale, zScale]. With zScale = 1, z = zMax gives 0 * 2 /
	 * range + 1 = 1, and z = zMin gives -range * 2 / range + 1 = -1. A flat surface has no range
	 * and lies at zScale.
	 */
	private float getWorldZ(int nx, int ny) {
		float zv = getZValue(nx, ny);
		float range = zMax > zMin ? zMax - zMin : 1f;
		return (zv - zMax) * (2f*zScale) / range + zScale;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		// This runs after onSurfaceCreated, so FLAT replaces the SMOOTH set there: each triangle
		// gets one colour.
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// A 45° vertical field of view with aspect w / h. Geometry must lie between 0.01 and 100
		// from the camera.
		GLU.gluPerspective(gl, 45f, (float) w / h, Near, Far);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_LINE_SMOOTH);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_LINE_SMOOTH);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glClearColor(1f, 1f, 1f, 1f);

		verticeBuffer = Util.getFloatBuffer(vertices);
		for (int i = 0; i < indices.length; i++) {
			indiceBuffer[i] = Util.getShortBuffer(indices[i]);
		}
		mIndicesBuffer = Util.getShortBuffer(mIndices);
		mColorBuffer = Util.getFloatBuffer(colors);
		axisBuffer = Util.getFloatBuffer(axisVertices);
		axisTexBuffer = Util.getFloatBuffer(axisTexCoor);
		lightAmbientBuffer = Util.getFloatBuffer(lightAmbient);
		lightDiffuseBuffer = Util.getFloatBuffer(lightDiffuse);
		lightPositionBuffer = Util.getFloatBuffer(lightPosition);
		lightPositionBuffer1 = Util.getFloatBuffer(lightPosition1);
		lmodelAmbientBuffer = Util.getFloatBuffer(lmodelAmbient);
		funcAmbDiffBuffer = Util.getFloatBuffer(funcAmbDiff);
		cubAmbDiffBuffer = Util.getFloatBuffer(cubAmbDiff);

		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbientBuffer);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuseBuffer);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPositionBuffer);
		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, lightAmbientBuffer);
		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, lightDiffuseBuffer);
		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, lightPositionBuffer1);
		gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, lmodelAmbientBuffer);
		// Two-sided lighting also lights back faces, which a surface seen from below shows.
		gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, GL10.GL_TRUE);
		// Rescales normals after the modelview transform, so lighting stays right after the
		// rotations.
		gl.glEnable(GL10.GL_NORMALIZE);
		gl.glEnable(GL10.GL_LIGHT0);
	}

	public void setOnXYZRangeChangedListener(OnXYZRangeChangedListener listener){
		mOnXYZRangeChangedListener = listener;
	}
	
	public interface OnXYZRangeChangedListener{

		void onZRangeChanged(PointF rangeF);

		void onYRangeChanged(PointF rangeF);

		void onXRangeChanged(PointF rangeF);
		
	}

	/**
	 * Switches between filled cells and cell outlines on the next frame. The buffers are not
	 * rebuilt.
	 */
	public void setShowAsGrid(boolean showAsGrid) {
		this.isShowAsGrid=showAsGrid;
		requestRender();
	}

}
