/*
 * A full-screen dialog that collects one expression on a FunctionInputView keypad and hands it
 * back as a computed Result. The static show sets the keypad's input type, resets the expression
 * field, stores the caller's listener and displays the dialog. When the keypad finishes, the bound
 * field's elements go to MathProcessor.getSuffix, and the result and field text reach that
 * listener. One instance is held statically, so create must run before show or getInputType, and
 * each show replaces the previous listener.
 */
package com.garsaria.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.base.Element;
import com.garsaria.base.util.UIUtil;
import com.garsaria.math.MathException;
import com.garsaria.math.MathProcessor;
import com.garsaria.math.Result;
import com.garsaria.ui.CalculatorEditText;
import com.garsaria.ui.FunctionInputView;
import com.garsaria.ui.R;

import java.util.List;

/**
 *
 * Description:
 *  函数输入窗
 *
 */
public class FunctionInputWindow extends Dialog implements
                    FunctionInputView.OnFinishInputListener {

    private FunctionInputView mInputView;
    private CalculatorEditText mFunctionExp;

    private static FunctionInputWindow instance;

    /**
     * Set by each show call; when it is null, a finished input just closes the dialog.
     */
    private OnInputFinishListener mOnInputFinishListener;

    private FunctionInputWindow(Context context) {
        super(context, R.style.dialog_full_screen);
        View contentView = UIUtil.inflate(context,R.layout.ui_function_input_window,null);
        setContentView(contentView);
        setWindowStyle();
        initView();
    }

    private void initView(){
        mFunctionExp = (CalculatorEditText) findViewById(R.id.ui_function_exp);
        mInputView = (FunctionInputView) findViewById(R.id.ui_function_input_view);
        mInputView.setOnFinishInputListener(this);
        //点击窗口关闭窗口
        View emptyView = findViewById(R.id.ui_empty_view);
        // A tap on the empty area closes the dialog without calling the listener.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionInputWindow.this.dismiss();
            }
        });
    }

    private void setWindowStyle() {
        Window wnd = getWindow();
        WindowManager.LayoutParams layout = wnd.getAttributes();
        layout.width = WindowManager.LayoutParams.MATCH_PARENT;
        layout.height = WindowManager.LayoutParams.MATCH_PARENT;
        wnd.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        wnd.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        wnd.setAttributes(layout);
    }

    public static void create(Context context){
        // a recreated activity gets a dialog of its own; the dialog wraps its context in its theme
        if(instance == null || ((ContextWrapper) instance.getContext()).getBaseContext() != context){
            instance = new FunctionInputWindow(context);

        }
    }


    public static void show(int inputType, OnInputFinishListener listener) {
        instance.mInputView.setInputType(inputType);

        // Clears whatever an earlier call left in the expression field.
        instance.mFunctionExp.getInputController().reset();
        instance.mOnInputFinishListener = listener;
        instance.show();

    }

    public static int getInputType(){
        return instance.mInputView.getInputType();
    }

    @Override
    public void onFinishInput(FunctionInputView inputView, TextView bindView){

        // The keypad's bound view is cast to CalculatorEditText, so it must be bound to a field of
        // that type.
        CalculatorEditText expView = (CalculatorEditText) bindView;
        List<Element> exp = expView.getInputController().getCurrentLineExp();
        try {
            // The dialog closes only when getSuffix succeeds; a MathException shows its error in a
            // toast and leaves the dialog open for the user to correct the input.
            Result result = MathProcessor.getMathProcessor().getSuffix(false, null,exp);
            if(mOnInputFinishListener != null){
                mOnInputFinishListener.OnInputFinish(result,expView.getText().toString());
            }
            dismiss();
        } catch (MathException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), e.getError(), Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnInputFinishListener{
        public void OnInputFinish(Result result, String texp);
    }
}
