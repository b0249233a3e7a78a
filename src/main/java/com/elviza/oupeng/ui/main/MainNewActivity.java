package com.elviza.oupeng.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.elviza.oupeng.R;

/**
 * The launcher screen. A tapped push notification opens it with the extra intoMessage.
 */
public class MainNewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.app_name);
        setContentView(title);
    }
}
