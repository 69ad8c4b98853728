/*
 * A popup list of user-defined formulas, kept in step with a SharedPreferences file and with
 * MathProcessor. Row 0 is the add entry, which opens FormulaEditWindow; later rows are formulas,
 * where a click hands the name to the listener and a long press offers a delete menu. addFormula
 * validates the name, registers it with MathProcessor to learn its argument count, persists it
 * with saveUsrIns and appends a row; loadFormula goes the other way, parsing each saved string
 * back into elements. Each stored value is the formula's elements written as type-value_ pairs
 * under the formula name, and one instance lives in a static field, replaced when create gets
 * another Context.
 */
package com.garsaria.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.base.Element;
import com.garsaria.base.util.UIUtil;
import com.garsaria.math.MathException;
import com.garsaria.math.MathProcessor;
import com.garsaria.ui.PopupMenu;
import com.garsaria.ui.R;
import com.garsaria.ui.base.BasePopupWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Description:
 *  公式选择窗
 *
 */
public class FormulaSelectWindow extends BasePopupWindow implements
        AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

    private static FormulaSelectWindow instance = null;

    private Context mContext;
    private ViewGroup contentView;
    private FormulaAdapter adapter;
    private PopupMenu contextMenu;
    //------------------------------------------------------------
    private SharedPreferences sp_usrins;   //保存公式的配置文件
    /**
     * Name of the preferences file; the methods below open it lazily into sp_usrins, whichever of
     * them runs first.
     */
    private static final String USR_INS_NAME = "usrins";


    //------------------------------------------------------------
    public class FormulaAdapter extends BaseAdapter {

        /**
         * Index 0 holds the add entry, so formula rows sit at index 1 and up, which the click and
         * long-press handlers rely on.
         */
        List<FormulaItem> items;

        public FormulaAdapter() {
            items = new ArrayList<FormulaItem>();
            //第一个是添加项
            items.add(new FormulaItem("添加公式"));
        }

        /**
         * Appends at the end and refreshes the list at once.
         */
        public void addItem(String name, String exp, int varNum) {
            items.add(new FormulaItem(name, exp, varNum));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Every row reports id 0; the handlers work from positions instead.
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Recycled row views are reused; only their text is reset, from FormulaItem.toString.
            if (convertView == null) {
                convertView = UIUtil.inflate(mContext, R.layout.ui_formula_item, null);
            }

            TextView text = (TextView) convertView.findViewById(R.id.ui_formula_text);
            FormulaItem item = (FormulaItem) getItem(pos);
            text.setText(item.toString());

            return convertView;
        }

        public void removeAt(int pos) {
            items.remove(pos);
            notifyDataSetChanged();
        }
    }

    /**
     * One list row: either a fixed label in strShow, or a formula's name, display expression and
     * argument count.
     */
    public static class FormulaItem {
        public String name;
        public String exp;
        public int varNum;
        public String strShow = null;//如果不为空显示这个字符串

        public FormulaItem(String strShow) {
            this.strShow = strShow;
        }

        public FormulaItem(String name, String exp, int varNum) {
            this.name = name;
            this.exp = exp;
            this.varNum = varNum;
        }

        @Override
        public String toString() {
            // Example: name f, varNum 2 and exp x0+x1 give f(x0,x1)=x0+x1; with varNum 0 no comma
            // is removed and the result is f()= followed by exp.
            if (strShow == null) {
                StringBuilder sb = new StringBuilder();
                sb.append(name);
                sb.append("(");
                for (int i = 0; i < varNum; ++i) {
                    sb.append("x" + i + ",");
                }
                // 去掉最后一个逗号
                if (varNum > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append(")");
                sb.append("=");
                sb.append(exp);
                return sb.toString();
            } else {
                return strShow;
            }

        }
    }

    public interface OnFormulaSelectedListener {
        public void onFormulaSelected(String name);
    }

    private OnFormulaSelectedListener onFormulaSelectedListener;

    private FormulaSelectWindow(Context context) {
        super(context);
        mContext = context;

        setWidth(UIUtil.getScreenWidth(context) - 20);// 屏幕宽度减20
        // Integer division: a screen height of 1920 gives 1920 * 3 / 5 = 1152.
        setHeight(UIUtil.getScreenHeight(context) * 3 / 5);

        contentView = (ViewGroup) UIUtil.inflate(context, R.layout.ui_formula_select, null);
        setContentView(contentView);

        ListView listView = (ListView) contentView.findViewById(R.id.ui_lv_formula);
        adapter = new FormulaAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        setTouchable(true);
        setFocusable(true);
        Drawable bg = new ColorDrawable(0x00ffffff);
        setBackgroundDrawable(bg);

        // A one-item delete menu; its tag carries the row position stored by onItemLongClick.
        contextMenu = new PopupMenu(context);
        contextMenu.addMenuItem("删除", 0);
        contextMenu.setWidth(UIUtil.getScreenWidth(mContext)*3/5);

        contextMenu.setOnMenuSelectedListener(new PopupMenu.OnMenuSelectedListener() {

            @Override
            public void onMenuSelected(PopupMenu menu, View view, int index, int itemResId) {
                // The item is read before removeAt so its name is still available; the stored
                // entry is deleted first, then the row.
                int pos = (Integer)menu.getTag();
                FormulaItem item = (FormulaItem) adapter.getItem(pos);

                delUsrIns(item.name);
                adapter.removeAt(pos);
            }
        });


    }

    /**
     * 检查自定义函数名称的合法性
     * @param fname 函数名称
     * @return 不含括号和等号时为true
     */
    private boolean checkFname(String fname){
        // Example: f passes, while f(x) and a=b stop at the first bracket or equals sign. An empty
        // name passes here, but addFormula rejects it before this check.
        boolean result = true;
        for(int i=0; i<fname.length(); i++){
            if(fname.charAt(i) == '(' || fname.charAt(i) == ')' || fname.charAt(i) == '='){
                result = false;
                break;
            }
        }
        return result;
    }

    public static void create(Context context) {
        // a recreated activity gets a window of its own
        if (instance == null || instance.mContext != context) {
            instance = new FormulaSelectWindow(context);
        }
    }

    public static FormulaSelectWindow getInstance() {
        return instance;
    }


    /**
     * 添加公式
     * @param name 公式名称
     * @param input 公式
     * @param exp 公式显示
     * @return 是否添加成功
     */
    public boolean addFormula(String name, List<Element> input, String exp) {
        // Checks run in order: empty name, forbidden characters, registration, saving; the first
        // failure shows a toast and returns false.
        boolean result = false;
        if (name == null || name.length() == 0) {
            Toast.makeText(mContext, "公式名不能为空!", Toast.LENGTH_SHORT).show();
            return result;
        }

        if(!checkFname(name)){//检查自定义函数名称合法性
            Toast.makeText(mContext, "函数名称中不能含有括号和等号!", Toast.LENGTH_SHORT).show();
            return result;
        }

        try {
            // MathProcessor parses and registers the elements and returns the argument count, or
            // -1 when it refuses the name; a malformed expression arrives as MathException.
            int var_num = MathProcessor.getMathProcessor().addUsrIns(name, input);

            if (var_num != -1) {
                // Only a formula that is both registered and saved gets a list row. If saving
                // fails because the name is already in the file, the registration is undone so the
                // processor and the file agree.
                if (saveUsrIns(mContext, name, input)) {
                    Toast.makeText(mContext, "添加成功!", Toast.LENGTH_SHORT).show();
                    adapter.addItem(name, exp, var_num);
                    result = true;
                } else {
                    Toast.makeText(mContext, "保存失败!", Toast.LENGTH_SHORT).show();
                    MathProcessor.getMathProcessor().removeUsrIns(name);
                }
            } else {
                Toast.makeText(mContext, "该函数已被存在或者刚被删除,如刚被删除则需要重新启动软件才可再次添加该函数!", Toast.LENGTH_SHORT).show();
            }

        } catch (MathException e) {
            e.printErrorDetail();
            Toast.makeText(mContext, "输入表达式错误！", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Removes only the stored entry, opening the file through the window's own Context; nothing
     * here calls removeUsrIns.
     */
    public void delUsrIns(String name) {
        if (sp_usrins == null) {
            sp_usrins = mContext.getSharedPreferences(USR_INS_NAME, 0);
        }
        SharedPreferences.Editor edit = sp_usrins.edit();
        edit.remove(name);
        edit.commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        // Position 0 is the add entry: the edit dialog opens and this popup closes, which needs
        // FormulaEditWindow.create to have run.
        if (pos == 0) {
            FormulaEditWindow.getInstance().show();
            dismiss();
        } else {
            // Any other row passes its formula name to the listener, if one is set, and the popup
            // closes either way.
            FormulaItem item = (FormulaItem) adapter.getItem(pos);
            if (onFormulaSelectedListener != null) {
                onFormulaSelectedListener.onFormulaSelected(item.name);
            }
            dismiss();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int index, long id) {

        // The add entry gets no menu. Showing the menu casts the Context to Activity, so the
        // window must be created with an Activity.
        if (index >= 1) {
            contextMenu.setTag(index);
            contextMenu.showAtCenter((Activity)mContext);
        }

        // A long press that opens the menu is consumed, so no click follows it.
        return index >= 1;
    }

    public void loadFormula(Context context) {

        if (sp_usrins == null) {
            sp_usrins = context.getSharedPreferences(USR_INS_NAME, 0);
        }

        // The values are treated as strings, which is how saveUsrIns writes them.
        Map<String, String> map = (Map<String, String>) sp_usrins.getAll();
        Set<String> keyset = map.keySet();
        // One buffer is reused for every key and emptied at the start of each pass.
        Vector<Element> inputStack = new Vector<Element>();
        for (Iterator<String> it = keyset.iterator(); it.hasNext();) {

            inputStack.setSize(0);

            String fname = it.next();
            String text = map.get(fname);

            if (text == null)
                continue;

            // Example: text a-1_b-2_ yields the segments a-1 and b-2, each split at its first '-'
            // into type a, tag 1 and type b, tag 2. Text after the last '_' is never read, and a
            // segment without '-' adds nothing.
            int index = text.indexOf('_');
            int isub = 0;
            int preindex = -1;

            while (index != -1) {

                isub = text.substring(preindex + 1, index).indexOf('-');
                if (isub != -1) {
                    String type = text
                            .substring(preindex + 1, index)
                            .substring(0, isub);
                    String tag = text
                            .substring(preindex + 1, index)
                            .substring(isub + 1);
                    if (type.equals("num")) {
                        type = "char";
                    }

                    Element e = new Element(type, tag);
                    inputStack.add(e);
                }

                preindex = index;
                index = text.indexOf('_', preindex + 1);
            }

            // A key whose text yields no elements gets no row.
            if (!inputStack.isEmpty()) {
                try {
                    // A window built again for a recreated activity finds its formulas registered.
                    MathProcessor.Instruction ins = MathProcessor.getMathProcessor().getIns(fname);
                    int var_num = ins != null ? ins.argR_num : MathProcessor.getMathProcessor().addUsrIns(
                            fname, inputStack);
                    // When var_num is -1 the formula is left out of the list. The display string
                    // is rebuilt from each element's display text, because only the elements are
                    // stored.
                    if (var_num != -1) {
                        StringBuilder exp = new StringBuilder();
                        for (int i = 0; i < inputStack.size(); ++i) {
                            Element element = inputStack.elementAt(i);
                            exp.append(element.getDisplayText());
                        }

                        adapter.addItem(fname, exp.toString(), var_num);
                    }
                } catch (MathException e) {
                    // A formula that fails to parse is logged and skipped, and the remaining keys
                    // still load.
                    e.printErrorDetail();
                }
            }

        }
    }

    /**
     * 保存自定义指令到配置文件
     *
     * @return 该函数名已存在时为false
     */
    public boolean saveUsrIns(Context context, String fname,
                              List<Element> inputElement) {
        // A name already in the file is refused without writing. Example: elements with type t and
        // value v, then type u and value w, are stored as t-v_u-w_, the format loadFormula parses,
        // and commit writes it at once.
        boolean result = false;

        if (sp_usrins == null) {
            sp_usrins = context.getSharedPreferences(USR_INS_NAME, 0);
        }

        SharedPreferences.Editor edit = sp_usrins.edit();

        // 已经存在该函数名
        if (sp_usrins.contains(fname)) {
            return result;
        }

        String s = "";

        for (int i = 0; i < inputElement.size(); ++i) {

            Element e = inputElement.get(i);
            s = s + e.type + "-" + e.value + "_";
        }

        edit.putString(fname, s);
        edit.commit();

        result = true;
        return result;
    }

    /**
     * 删除自定义指令
     */
    public void delUsrIns(Context context, String fname) {

        // Does the same as the one-argument delUsrIns, but opens the file through the given
        // Context if it is not open yet.
        if (sp_usrins == null) {
            sp_usrins = context.getSharedPreferences(USR_INS_NAME, 0);
        }

        SharedPreferences.Editor edit = sp_usrins.edit();
        edit.remove(fname);
        edit.commit();

    }

    /**
     * Only one listener is held; setting another replaces it.
     */
    public void setOnFormulaSelectedListener(OnFormulaSelectedListener listener) {
        onFormulaSelectedListener = listener;
    }

}
