package com.syvetra.drawcal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.garsaria.base.util.MathUtil;

/**
 * Screen of the older calculators: the expression line, and below it the answer of the finished
 * expression or the last message; the angle and statistics modes stand small at the top right.
 */
public class MultiLineScreen extends Screen {

	private String message = "";
	private String modeTip = "";

	public MultiLineScreen(Context context, AttributeSet as) {
		super(context, as);
	}

	public void setModeTip(String arcMode, String calMode) {
		modeTip = arcMode + " " + calMode;
		invalidate();
	}

	/**
	 * A message, such as an error, shown on the result line until the next key.
	 */
	public void setMessage(String message) {
		// null clears the message. The key handler passes null on every key.
		this.message = message == null ? "" : message;
		invalidate();
	}

	/**
	 * The result line shows the answer while the expression is finished, so undo and redo, which
	 * set the answer and the finished state, show through it.
	 */
	public String getResultText() {
		// The context must be a CalActivity. Until its listener is set, the message is shown.
		onActionListener l = ((CalActivity) getContext()).onClickListener;
		if (l != null && l.isFinish) {
			return MathUtil.numCut(l.mathProcessor.getVarValue(l.AnsTag), 10);
		}
		return message;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		paint.setTextSize(inTextSize);
		// The height grows by one text line at inTextSize to make room for the result line.
		int line = paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + line);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Element.numColor);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(inTextSize);
		// Right-aligned 4 px from the right edge, raised by the descent so it stays inside the
		// bottom.
		canvas.drawText(getResultText(), getWidth() - 4, getHeight() - paint.getFontMetrics().bottom, paint);
		paint.setTextSize(smallTextSize);
		// Drawing at -top puts the top of the small text at the top of the view.
		canvas.drawText(modeTip, getWidth() - 4, -paint.getFontMetrics().top, paint);
		// paint is inherited, so its alignment is set back to LEFT for the next draw.
		paint.setTextAlign(Paint.Align.LEFT);
	}
}
