/*
 * A plain dialog with a usage-help title, showing a WebView that loads a help page bundled in the
 * app's assets.
 */
package com.garsaria.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import com.garsaria.ui.R;

public class HelpDialog extends Dialog {

    public HelpDialog(Context context) {
        super(context);

        setContentView(R.layout.helpdialog);
        setTitle("使用帮助");
        WebView view = (WebView)findViewById(R.id.webView);
        view.loadUrl("file:///android_asset/imath-help.htm");
    }
}
