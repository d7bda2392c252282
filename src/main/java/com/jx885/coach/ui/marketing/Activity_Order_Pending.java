/*
 * Shows pending orders as a single Fragment_Order_List created with showType 0, in a screen with a
 * transparent status bar. The action bar's back button closes the screen, and its history button
 * opens Activity_Order_History, where completed and cancelled orders are listed.
 */
package com.jx885.coach.ui.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jx885.coach.R;
import com.jx885.coach.view.BaseActivity;

public class Activity_Order_Pending extends BaseActivity {

    public static final String TAG = Activity_Order_Pending.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_pending);
        super.onCreate(savedInstanceState);
        super.setTransStatubar();
    }

    @Override
    public void initView() {
        // Both buttons report to this activity's onClick.
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.actionbar_history).setOnClickListener(this);
    }

    @Override
    public void initData() {
        Fragment_Order_List f = new Fragment_Order_List();
        Bundle b = new Bundle();
        b.putInt("showType", 0);
        f.setArguments(b);
        // commitAllowingStateLoss lets the replace go through even if the activity state has
        // already been saved.
        this.getSupportFragmentManager().beginTransaction()
        .replace(R.id.orderContent, f).commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.actionbar_back)
        {
            // Closes the screen with the base class's exit transition.
            overridePendingTransitionFinish();
        }
        else if(v.getId() == R.id.actionbar_history)
        {
            Intent i = new Intent(this,
                    Activity_Order_History.class);
            startActivity(i);
            // The history screen slides in from the right while this one slides out to the left.
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        }
    }



}
