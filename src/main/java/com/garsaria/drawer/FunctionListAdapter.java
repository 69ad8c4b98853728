/*
 * Lists Function objects for a ListView, reading size and items straight from the list passed in,
 * so callers must call notifyDataSetChanged after changing that list. Each row is a single-line
 * TextView labelled f, the id, "=" and the name, drawn in the function's line color.
 */
package com.garsaria.drawer;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class FunctionListAdapter extends BaseAdapter {

    private List<Function> mFunctions;
    private Context mContext;

    public FunctionListAdapter(Context context, List<Function> functions) {
        mContext = context;
        mFunctions = functions;
    }

    public List<Function> getFunctions() {
        return mFunctions;
    }

    @Override
    public int getCount() {
        return mFunctions.size();
    }

    @Override
    public Object getItem(int position) {
        return mFunctions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from Function.getId, the same number shown after f in each label.
        return mFunctions.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused whenever one is passed in, and every property is set again
            // below so a reused row keeps nothing from its previous function.
            convertView = new TextView(mContext);
        }

        TextView tv = (TextView) convertView;
        Function f = (Function) getItem(position);
        String text = "f" + f.getId() + "=" + f.getName();
        tv.setText(text);
        tv.setTextColor(f.lineColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine(true);
        tv.setPadding(2, 10, 0, 10);

        return convertView;
    }

}
