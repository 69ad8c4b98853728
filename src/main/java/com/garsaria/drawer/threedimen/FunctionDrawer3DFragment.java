/*
 * A plugin page that plots a surface z=f(x,y) on a FunctionCanvas3d and shows the current x, y and
 * z ranges beside it. onViewInit sets the layout before initView looks up views, since
 * findViewById fails without a content view. Clicks from the action bar reach onClick, and the
 * canvas calls the three range methods, which print each range in the colour of its axis.
 */
package com.garsaria.drawer.threedimen;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsaria.base.util.MathUtil;
import com.garsaria.base.util.Util;
import com.garsaria.drawer.R;
import com.garsaria.framework.PluginFragment;
import com.garsaria.math.Result;
import com.garsaria.ui.FunctionInputView;
import com.garsaria.ui.dialog.FunctionInputWindow;

public class FunctionDrawer3DFragment extends PluginFragment implements View.OnClickListener , FunctionCanvas3d.OnXYZRangeChangedListener {
	
	private FunctionCanvas3d mCanvas3d;
	private TextView tv_funcName;
	private TextView tv_x;
	private TextView tv_y;
	private TextView tv_z;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, this replaces the default page name PluginFragment assigns
		// there, so the name sent to Statics on resume and pause is FunctionCanvas3D.
		setPageName("FunctionCanvas3D");
	}
	
	@Override
	public void onViewInit(Bundle savedInstanceState) {
		super.onViewInit(savedInstanceState);
		super.onViewInit(savedInstanceState);
		// This must precede initView, because PluginFragment.findViewById throws
		// IllegalStateException while no content view is set.
		setContentView(R.layout.fd_drawer3d_layout);
		initView();
	}
	
	private void initView()
	{
		Util.class.getClassLoader();
		ViewGroup actionBar = (ViewGroup) findViewById(R.id.fd_actionbar);
		// Every child of the action bar gets this listener; onClick acts only on fd_actionbar_add
		// and fd_back and ignores other ids.
		for(int i = 0;i < actionBar.getChildCount();i++) {
			actionBar.getChildAt(i).setOnClickListener(this);
		}
		mCanvas3d = (FunctionCanvas3d) findViewById(R.id.fd_function_canvas_3d);
		mCanvas3d.setOnXYZRangeChangedListener(this);
		
		tv_x = (TextView) findViewById(R.id.tv_x);
		tv_y = (TextView) findViewById(R.id.tv_y);
		tv_z = (TextView) findViewById(R.id.tv_z);
		
		// The range values and axis labels take the canvas's axis colours, so each reading is
		// matched to its axis by colour.
		tv_x.setTextColor(mCanvas3d.xAxisColor);
		tv_y.setTextColor(mCanvas3d.yAxisColor);
		tv_z.setTextColor(mCanvas3d.zAxisColor);
		
		
		tv_funcName = (TextView) findViewById(R.id.tv_func_name);
		tv_funcName.setOnClickListener(this);
		
		TextView tv_xlable = (TextView) findViewById(R.id.tv_xlable);
		TextView tv_ylable = (TextView) findViewById(R.id.tv_ylable);
		TextView tv_zlable = (TextView) findViewById(R.id.tv_zlable);
		
		tv_xlable.setTextColor(mCanvas3d.xAxisColor);
		tv_ylable.setTextColor(mCanvas3d.yAxisColor);
		tv_zlable.setTextColor(mCanvas3d.zAxisColor);
	}


	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.fd_actionbar_add == id){
			// The window opens for a surface z=f(x,y), and the result's suffix is handed to the
			// canvas together with the typed expression.
			FunctionInputWindow.show(FunctionInputView.TYPE_SURFACE, new FunctionInputWindow.OnInputFinishListener() {
				@Override
				public void OnInputFinish(Result r, String exp) {
					tv_funcName.setText("f(x,y)="+exp);
					mCanvas3d.setSuffix(r.suffix,exp);
				}
			});
		}else if(R.id.fd_back == id){
			// Pops the container's back stack, returning to the page shown before this one;
			// PluginContainer.showFragment adds a back-stack entry only when fragments already
			// exist.
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onXRangeChanged(PointF xRange) {
		// Prints the range as [first,second] from the PointF's x and y, each passed through
		// MathUtil.numCut with 3; the y and z handlers below do the same for their own views.
		tv_x.setText("["+MathUtil.numCut(xRange.x, 3)+","+MathUtil.numCut(xRange.y, 3)+"]");
	}

	@Override
	public void onYRangeChanged(PointF yRange) {
		tv_y.setText("["+MathUtil.numCut(yRange.x, 3)+","+MathUtil.numCut(yRange.y, 3)+"]");
	}

	@Override
	public void onZRangeChanged(PointF zRange) {
		tv_z.setText("["+MathUtil.numCut(zRange.x, 3)+","+MathUtil.numCut(zRange.y, 3)+"]");
	}
}
