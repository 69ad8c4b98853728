package com.garsaria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsaria.base.Element;

import java.util.List;

/**
 * Keypad of the function and formula windows. It types into the CalculatorEditText that its
 * unprefixed attribute bindView names; its finish key hands that view to the listener. The
 * variable keys follow the input type.
 */
public class FunctionInputView extends KeyPad implements KeyPad.OnKeyViewClickListener {

	public static final String TAG_BIND_VIEW = "bindView";

	/** y=f(x), with the variable x */
	public static final int TYPE_FUNCTION = 0;
	/** z=f(x,y), with x and y */
	public static final int TYPE_SURFACE = 1;
	/** r=f(θ), with θ */
	public static final int TYPE_POLAR = 2;

	private int mBindViewId;
	private int mInputType;
	private OnFinishInputListener mOnFinishInputListener;

	public FunctionInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read with no namespace, so in XML it is written as a plain bindView="@id/..." attribute;
		// 0 when it is absent.
		mBindViewId = attrs.getAttributeResourceValue(null, TAG_BIND_VIEW, 0);
		setOnKeyViewClickListener(this);
		// Sets the variable keys for the default type as soon as the pad is built.
		setInputType(TYPE_FUNCTION);
	}

	public void setInputType(int inputType) {
		mInputType = inputType;
		// x is shown for function and surface, y only for surface, and θ only for polar.
		showKey("var_x", inputType != TYPE_POLAR);
		showKey("var_y", inputType == TYPE_SURFACE);
		showKey("var_θ", inputType == TYPE_POLAR);
	}

	public int getInputType() {
		return mInputType;
	}

	private void showKey(String tag, boolean show) {
		List<View> views = getViewByTag(tag);
		// A pad without a key of that tag gives null, and nothing is changed.
		if (views != null) {
			for (View view : views) {
				view.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}

	public void setOnFinishInputListener(OnFinishInputListener listener) {
		mOnFinishInputListener = listener;
	}

	@Override
	public void onKeyViewClick(KeyPad keyPad, TextView keyView) {
		// Looked up from the root on every key, so the bound view must be in the same window.
		// Typing keys also require it to be a CalculatorEditText.
		TextView bindView = (TextView) getRootView().findViewById(mBindViewId);
		String tag = keyView.getTag().toString();
		// The finish key types nothing. With no listener set, it does nothing.
		if ("op_finish".equals(tag)) {
			if (mOnFinishInputListener != null) {
				mOnFinishInputListener.onFinishInput(this, bindView);
			}
		} else {
			((CalculatorEditText) bindView).getInputController().onInput(Element.getElementFromTag(tag));
		}
	}

	public interface OnFinishInputListener {
		void onFinishInput(FunctionInputView inputView, TextView bindView);
	}
}
