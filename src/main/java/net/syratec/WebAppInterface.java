/*
 * Gives page script a bridge method that starts SettingsActivity from the stored context.
 */
package net.syratec;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
    Context mContext;
    boolean tempToggle = false;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
        mContext = c;
    }

    /**
     * The annotation makes this method callable from page JavaScript once the object is
     * registered.
     */
    @JavascriptInterface
    public void showSettings() {
        Intent intent = new Intent(mContext, SettingsActivity.class);
        mContext.startActivity(intent);

    }

}
