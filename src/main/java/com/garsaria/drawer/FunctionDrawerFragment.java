/*
 * Shows a function plotter screen whose action-bar buttons open an "add" or a "more" popup menu,
 * share a snapshot of the canvas area, or pop the back stack. Choices from the add menu open
 * either the expression input window or one of three form dialogs. Each result becomes a Function
 * and is passed to FunctionCanvas.addFunction, with a toast when that returns false. The list
 * adapter is built on the list the canvas returns, and the canvas modify listener refreshes it on
 * each add or remove. initView must run before any click or menu callback, since it creates the
 * menus, dialogs and adapter they use.
 */
package com.garsaria.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.garsaria.base.util.MathUtil;
import com.garsaria.base.util.UIUtil;
import com.garsaria.drawer.dialog.FormInputDialog;
import com.garsaria.drawer.threedimen.FunctionDrawer3DFragment;
import com.garsaria.framework.PluginFragment;
import com.garsaria.math.Result;
import com.garsaria.ui.FunctionInputView;
import com.garsaria.ui.PopupMenu;
import com.garsaria.ui.dialog.FunctionInputWindow;
import com.garsaria.ui.dialog.SocialShare;
import com.garsaria.ui.theme.ThemeManager;

public class FunctionDrawerFragment extends PluginFragment implements View.OnClickListener,
        PopupMenu.OnMenuSelectedListener, FormInputDialog.OnFormSubmitListener {

    /**
     * Ids of the add menu items overlap the ids of the more menu below, so onMenuSelected checks
     * which menu fired before switching on the id.
     */
    private static final int ADD_FUNCTION = 0;
    private static final int ADD_POLAR = 1;
    private static final int ADD_CIRCLE = 2;
    private static final int ADD_ELLIPSE = 3;
    private static final int ADD_HYPERBOLA = 4;
    private static final int ADD_DRAWER_3D = 5;

    private static final int AXIS_RESET = 0;
    private static final int AXIS_TRIGGLE_NORMAL = 1;
    private static final int CLEAR = 2;
    private static final int HIDE_FUNCTION_LIST = 3;

    /**
     * These labels are compared by text in onMenuSelected to tell which state a toggle item is in,
     * and each selection swaps the item's text to the other label of its pair.
     */
    private static final String TRIGGLE_AXIS = "三角坐标";
    private static final String NORMAL_AXIS = "常规坐标";
    private static final String SHOW_LIST = "显示列表";
    private static final String HIDE_LIST = "隐藏列表";

    private FunctionCanvas mFunctionCanvas;
    private ListView mFunctionListView;
    private FunctionListAdapter mFunctionListAdapter;

    private PopupMenu mMenuAdd;
    private PopupMenu mMenuMore;
    private View mCanvasArea;
    private int mActionBarMenuWidth;

    private final PopupMenu.MenuItem[] mMenuAddItems = {
            new PopupMenu.MenuItem("函数", ADD_FUNCTION),
            new PopupMenu.MenuItem("极坐标", ADD_POLAR),
            new PopupMenu.MenuItem("圆", ADD_CIRCLE),
            new PopupMenu.MenuItem("椭圆", ADD_ELLIPSE),
            new PopupMenu.MenuItem("双曲线", ADD_HYPERBOLA),
            new PopupMenu.MenuItem("3D绘图", ADD_DRAWER_3D),
    };

    /**
     * The last item starts with the same text as HIDE_LIST, so the first selection hides the list;
     * the toggle works only while these literals match the constants.
     */
    private final PopupMenu.MenuItem[] mMenuMoreItems = {
            new PopupMenu.MenuItem("坐标复位", AXIS_RESET),
            new PopupMenu.MenuItem(TRIGGLE_AXIS, AXIS_TRIGGLE_NORMAL),
            new PopupMenu.MenuItem("清空图形", CLEAR),
            new PopupMenu.MenuItem("隐藏列表", HIDE_FUNCTION_LIST),

    };

    /**
     * Created once with the fragment, so every ADD_DRAWER_3D choice shows this same instance.
     */
    private FunctionDrawer3DFragment mDrawer3DFragment = new FunctionDrawer3DFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("FunctionCanvasMain");
    }

    @Override
    public void onViewInit(Bundle savedInstanceState) {
        super.onViewInit(savedInstanceState);
        setContentView(R.layout.fd_main_layout);
        initView();
    }

    private void initView() {
        //预先加载MathUtil类
        MathUtil.class.getClassLoader();

        ViewGroup actionBar = (ViewGroup) findViewById(R.id.fd_actionbar);
        // Every direct child of the action bar gets this fragment as click listener; onClick then
        // dispatches on the view id and ignores ids it does not know.
        for (int i = 0; i < actionBar.getChildCount(); i++) {
            actionBar.getChildAt(i).setOnClickListener(this);
        }
        mCanvasArea = findViewById(R.id.fd_canvas_area);
        mFunctionCanvas = (FunctionCanvas) findViewById(R.id.fd_function_canvas);
        // These callbacks do not touch the list themselves; they only tell the adapter to redraw
        // after the canvas has added or removed a function.
        mFunctionCanvas.setOnFunctionModifyListener(new FunctionCanvas.OnFunctionModifyListener() {
            @Override
            public void onFunctionRemove(Function function) {
                mFunctionListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFunctionAdd(Function function) {
                mFunctionListAdapter.notifyDataSetChanged();
            }
        });

        mFunctionListView = (ListView) findViewById(R.id.fd_function_list);
        // The adapter reads from whatever list getFunctions returns here, so it shows later adds
        // and removes only if the canvas changes that same list.
        mFunctionListAdapter = new FunctionListAdapter(getPackageContext(), mFunctionCanvas.getFunctions());
        mFunctionListView.setAdapter(mFunctionListAdapter);

        initPopupMenu();
        initFormInputDialog();

        try {
            ThemeManager.getInstance().applyTheme();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPopupMenu() {
        Context context = getPackageContext();
        Resources res = context.getResources();
        // One width serves both menus and the share menu, and onClick also uses it to place them.
        mActionBarMenuWidth = res.getDimensionPixelSize(R.dimen.actionbar_menu_width);
        mMenuAdd = new PopupMenu(context);
        mMenuAdd.addMenuItems(mMenuAddItems);
        mMenuAdd.setOnMenuSelectedListener(this);
        mMenuAdd.setWidth(mActionBarMenuWidth);
        mMenuMore = new PopupMenu(context);
        mMenuMore.addMenuItems(mMenuMoreItems);
        mMenuMore.setOnMenuSelectedListener(this);
        mMenuMore.setWidth(mActionBarMenuWidth);
    }

    /**
     * The ellipse and hyperbola dialogs use the same layout and are told apart only by instance in
     * OnFormSubmit.
     */
    private void initFormInputDialog() {
        mCirleInputDialog = new FormInputDialog(getPackageContext(), R.layout.fd_circle_input);
        mEllipseInputDialog = new FormInputDialog(getPackageContext(), R.layout.fd_ellipse_hyperbola_input);
        mHyperbolaInputDialog = new FormInputDialog(getPackageContext(), R.layout.fd_ellipse_hyperbola_input);

        mCirleInputDialog.setOnFormSubmitListener(this);
        mEllipseInputDialog.setOnFormSubmitListener(this);
        mHyperbolaInputDialog.setOnFormSubmitListener(this);
    }

    private FormInputDialog mCirleInputDialog;
    private FormInputDialog mEllipseInputDialog;
    private FormInputDialog mHyperbolaInputDialog;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // How far a menu of mActionBarMenuWidth, left-aligned with the button, would run past the
        // right screen edge: with screen 1080, button left 1000 and menu 300, offset is 220.
        int offset = v.getLeft() + mActionBarMenuWidth - UIUtil.getScreenWidth(getPackageContext());
        if (R.id.fd_actionbar_add == id) {
            // A negative x offset of half the width difference centers the menu under the button:
            // menu 300 and button 100 give -100. The add button skips the overflow check.
            mMenuAdd.showAsDropDown(v, -(mActionBarMenuWidth - v.getWidth()) / 2, 1);
        } else if (R.id.fd_actionbar_more == id) {
            // When the menu would overflow, it is shifted left by the overflow plus 2 pixels, so
            // offset 220 opens it at -222, ending just inside the right edge.
            if (offset > 0) {
                mMenuMore.showAsDropDown(v, -offset - 2, 1);
            } else {
                mMenuMore.showAsDropDown(v, -(mActionBarMenuWidth - v.getWidth()) / 2, 1);
            }
        } else if (R.id.fd_actionbar_share == id) {
            // The bitmap comes from mCanvasArea rather than mFunctionCanvas, and it is shared with
            // a fixed message using the same placement rule as the more menu.
            Bitmap bmp = UIUtil.getViewImage(mCanvasArea);
            String word = "分享一款超级好用的数学工具";
            if (offset > 0) {
                SocialShare
                        .getInstance()
                        .openMenuAsDropAndShareImage(v, mActionBarMenuWidth, -offset - 2, 1, bmp, word);
            } else {
                SocialShare
                        .getInstance()
                        .openMenuAsDropAndShareImage(v, mActionBarMenuWidth,
                                -(mActionBarMenuWidth - v.getWidth()) / 2, 1, bmp, word);
            }
        } else if (R.id.fd_back == id) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onMenuSelected(PopupMenu menu, View view, int pos, int id) {
        // Selections are dispatched by menu identity and then by item id; pos is used only to
        // fetch the item whose label is toggled.
        if (menu == mMenuAdd) {
            switch (id) {
                case ADD_FUNCTION:
                    FunctionInputWindow.show(FunctionInputView.TYPE_FUNCTION, mOnInputFinishListener);
                    break;
                case ADD_POLAR:
                    FunctionInputWindow.show(FunctionInputView.TYPE_POLAR, mOnInputFinishListener);
                    break;
                case ADD_CIRCLE:
                    mCirleInputDialog.showAtCenter(mFunctionCanvas);
                    break;
                case ADD_ELLIPSE:
                    mEllipseInputDialog.showAtCenter(mFunctionCanvas);
                    break;
                case ADD_HYPERBOLA:
                    mHyperbolaInputDialog.showAtCenter(mFunctionCanvas);
                    break;
                case ADD_DRAWER_3D:
                    getPluginContext().showFragment(mDrawer3DFragment);
                    break;
            }
        }

        if (menu == mMenuMore) {
            switch (id) {
                case AXIS_RESET:
                    mFunctionCanvas.reset();
                    break;
                case CLEAR:
                    mFunctionCanvas.clear();
                    break;
                case AXIS_TRIGGLE_NORMAL:
                    // The current label, not a stored flag, decides the new axis mode; after
                    // switching, the item shows the other mode's label and the menu is invalidated
                    // to redraw it.
                    PopupMenu.MenuItem item = menu.getMenuItem(pos);
                    if (item.getText().equals(TRIGGLE_AXIS)) {
                        mFunctionCanvas.setTriggleAxis(true);
                        item.setText(NORMAL_AXIS);
                    } else {
                        mFunctionCanvas.setTriggleAxis(false);
                        item.setText(TRIGGLE_AXIS);
                    }
                    menu.invalidate();
                    break;
                case HIDE_FUNCTION_LIST:
                    // Same label-driven toggle for list visibility; GONE rather than INVISIBLE
                    // also frees the list's layout space.
                    PopupMenu.MenuItem item2 = menu.getMenuItem(pos);
                    if (item2.getText().equals(HIDE_LIST)) {
                        mFunctionListView.setVisibility(View.GONE);
                        item2.setText(SHOW_LIST);
                    } else {
                        mFunctionListView.setVisibility(View.VISIBLE);
                        item2.setText(HIDE_LIST);
                    }
                    break;
            }
        }

    }

    @Override
    public void OnFormSubmit(FormInputDialog dialog, Bundle data) {
        if (dialog == mCirleInputDialog) {
            double x = data.getDouble("x");
            double y = data.getDouble("y");
            double r = data.getDouble("r");
            // A false return from addFunction is reported with a short toast naming the function.
            Function circle = Function.getCircleFunction(x, y, r);
            if (!mFunctionCanvas.addFunction(circle)) {
                Toast.makeText(getPackageContext(), "函数" + circle.getName() + "已存在！", Toast.LENGTH_SHORT).show();
            }
        } else if (dialog == mEllipseInputDialog) {
            double aa = data.getDouble("aa");
            double bb = data.getDouble("bb");
            // aa and bb are square-rooted before the curve is built: aa 9 and bb 4 give 3 and 2.
            Function ellipse = Function.getEllipseFunction(Math.sqrt(aa), Math.sqrt(bb));
            if (!mFunctionCanvas.addFunction(ellipse)) {
                Toast.makeText(getPackageContext(), "函数" + ellipse.getName() + "已存在！", Toast.LENGTH_SHORT).show();
            }
        } else if (dialog == mHyperbolaInputDialog) {
            double aa = data.getDouble("aa");
            double bb = data.getDouble("bb");
            // The hyperbola uses the same keys and the same square-root step as the ellipse, since
            // both dialogs share one layout.
            Function hyperbola = Function.getHyperBolaFunction(Math.sqrt(aa), Math.sqrt(bb));
            if (!mFunctionCanvas.addFunction(hyperbola)) {
                Toast.makeText(getPackageContext(), "函数" + hyperbola.getName() + "已存在！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This one callback serves both the function and the polar input modes; it reads the mode from
     * FunctionInputWindow when input finishes, not from the menu choice.
     */
    private FunctionInputWindow.OnInputFinishListener mOnInputFinishListener = new FunctionInputWindow.OnInputFinishListener() {
        @Override
        public void OnInputFinish(Result r, String exp) {
            // TYPE_POLAR is the mode opened from ADD_POLAR, which then uses θ as the variable
            // instead of x.
            boolean isPolar = FunctionInputWindow.getInputType() == FunctionInputView.TYPE_POLAR;
            Function function = new Function(exp, r.suffix, isPolar ? "θ" : "x");
            // The same mode check picks both the variable name and whether the canvas draws the
            // curve as polar, so the two always agree.
            function.drawAsPolar = isPolar;
            if (!mFunctionCanvas.addFunction(function)) {
                Toast.makeText(getPackageContext(), "函数" + function.getName() + "已存在！", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
