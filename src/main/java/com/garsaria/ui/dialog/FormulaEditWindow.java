/*
 * A full-screen dialog for entering a named formula, with a plain text field for the name and a
 * CalculatorEditText for the expression. The FunctionInputView keypad shows only while the
 * expression field has focus, and the soft keyboard is closed whenever the keypad appears. When
 * the keypad reports it is finished, the name, the expression's element list and its display text
 * go to FormulaSelectWindow.addFormula, and the dialog closes only if that call returns true. One
 * instance is kept in a static field, so create must run before getInstance returns anything, and
 * FormulaSelectWindow must also have been created before input finishes.
 */
package com.garsaria.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.base.Element;
import com.garsaria.base.util.UIUtil;
import com.garsaria.ui.CalculatorEditText;
import com.garsaria.ui.FunctionInputView;
import com.garsaria.ui.R;

import java.util.List;

/**
 * Description:
 * 公式编辑框
 *
 */
public class FormulaEditWindow extends Dialog implements FunctionInputView.OnFinishInputListener
        , View.OnFocusChangeListener{

    private EditText mFormuaName;
    private CalculatorEditText mFormualExp;
    private FunctionInputView mFunctionInputView;

    /**
     * Kept so that create can tell whether the cached dialog was built for the Context it is
     * given.
     */
    private Context mContext;
    private static FormulaEditWindow instance;

    private FormulaEditWindow(Context context) {
        super(context, R.style.dialog_full_screen);
        mContext = context;
        View contentView = View.inflate(mContext,R.layout.ui_formula_edit,null);
        setContentView(contentView);
        setWindowStyle();
        mFormuaName = (EditText) contentView.findViewById(R.id.ui_formula_name);
        mFormualExp = (CalculatorEditText) contentView.findViewById(R.id.ui_formula_exp);
        mFormualExp.setOnFocusChangeListener(this);
        mFunctionInputView = (FunctionInputView) contentView.findViewById(R.id.ui_formual_input_view);
        mFunctionInputView.setOnFinishInputListener(this);

        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //窗口显示出来后显示输入法
                UIUtil.showInputMethod(mFormuaName);
            }
        });

    }

    /**
     * Stretches the dialog to the full screen, laid out in screen coordinates and inset from the
     * decor; it runs after setContentView in the constructor.
     */
    private void setWindowStyle() {
        Window wnd = getWindow();
        WindowManager.LayoutParams layout = wnd.getAttributes();
        layout.width = WindowManager.LayoutParams.MATCH_PARENT;
        layout.height = WindowManager.LayoutParams.MATCH_PARENT;
        wnd.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        wnd.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        wnd.setAttributes(layout);
    }

    /**
     * The first call builds the dialog, and so does a call with another Context, such as a
     * recreated activity.
     */
    public static void create(Context context){
        if(instance == null || instance.mContext != context){
            instance = new FormulaEditWindow(context);
        }
    }

    public static FormulaEditWindow getInstance(){
        return instance;
    }

    @Override
    public void onFinishInput(FunctionInputView inputView, TextView bindView) {
        //处理点击完成按钮事件
        String name = mFormuaName.getText().toString();
        // An empty name stops here with a toast and leaves the dialog open; addFormula would
        // reject it as well.
        if(name == null || name.length() == 0){
            //公式名称不能为空
            Toast.makeText(mContext, "公式名称不能为空哦~", Toast.LENGTH_SHORT).show();
            return;
        }

        List<Element> exp = mFormualExp.getInputController().getCurrentLineExp();
        // The element list is what gets registered and saved, while the field text is only the
        // string shown in the list row. Dismissing only on true keeps the input so the user can
        // correct it after a failed add.
        if (FormulaSelectWindow.getInstance().addFormula(name, exp, mFormualExp.getText().toString())) {
            dismiss();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Focus changes on other views are ignored. Gaining focus swaps the soft keyboard for the
        // keypad; losing focus hides the keypad with GONE so it takes no space.
        if(v == mFormualExp){
            if(hasFocus){
                UIUtil.closeInputMethod(v);
                mFunctionInputView.setVisibility(View.VISIBLE);
            } else {
                mFunctionInputView.setVisibility(View.GONE);
            }
        }

    }
}
