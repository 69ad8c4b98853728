/*
 * When the compute view is clicked, reads the numbers in the data field and shows their count,
 * sum, sum of squares, mean, and sample and population standard deviation, each cut by
 * MathUtil.numCut to 10. onViewInit must run before any click, since it sets both fields.
 */
package com.garsaria.stat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.base.util.MathUtil;
import com.garsaria.ui.R;
import com.garsaria.ui.base.BaseFragment;

/**
 * Statistics page: the one-variable figures of a list of numbers.
 */
public class StatFragment extends BaseFragment implements View.OnClickListener {

	private EditText mData;
	private TextView mResult;

	@Override
	public void onViewInit(Bundle savedInstanceState) {
		super.onViewInit(savedInstanceState);
		setTitle("统计");
		setContentView(R.layout.st_stat_layout);
		mData = (EditText) findViewById(R.id.st_data);
		mResult = (TextView) findViewById(R.id.st_result);
		findViewById(R.id.st_compute).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String text = mData.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(getPackageContext(), "请输入数据", Toast.LENGTH_SHORT).show();
			return;
		}
		// Runs of ASCII commas, full-width commas and whitespace all separate items, so "1, 2，3"
		// gives three; a leading comma still leaves an empty first item, which fails to parse.
		String[] items = text.split("[,，\\s]+");
		double[] x = new double[items.length];
		for (int i = 0; i < items.length; i++) {
			try {
				x[i] = Double.parseDouble(items[i]);
			} catch (NumberFormatException e) {
				// The first bad item stops the whole computation and nothing is shown.
				Toast.makeText(getPackageContext(), "数据格式不正确：" + items[i], Toast.LENGTH_SHORT).show();
				return;
			}
		}
		int n = x.length;
		double sum = 0, sumXX = 0;
		for (double d : x) {
			sum += d;
			sumXX += d * d;
		}
		double avg = sum / n;
		// The squared distances are summed again around the mean; for 1, 2, 3 the mean is 2 and
		// dev is 2, so the sample deviation is 1 and the population one √(2/3) ≈ 0.816.
		double dev = 0;
		for (double d : x) {
			dev += (d - avg) * (d - avg);
		}
		// the sample deviation divides by n-1, so it needs two data at least
		double sampleSd = n >= 2 ? Math.sqrt(dev / (n - 1)) : Double.NaN;
		double populationSd = Math.sqrt(dev / n);
		mResult.setText("n = " + n + "\nΣx = " + MathUtil.numCut(sum, 10) + "\nΣx² = " + MathUtil.numCut(sumXX, 10)
				+ "\n平均值 = " + MathUtil.numCut(avg, 10) + "\n样本标准差 = " + MathUtil.numCut(sampleSd, 10)
				+ "\n总体标准差 = " + MathUtil.numCut(populationSd, 10));
	}
}
