package cn.com.garrolix.oneapps.corelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garrolix.oneapps.corelib.R;

/**
 * A title bar; its layout holds the back button and the title view {@code navbar_title}.
 */
public class Navbar extends LinearLayout {

    public Navbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.navbar_title)).setText(title);
    }
}
