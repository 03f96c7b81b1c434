/*
 * Wraps every subclass layout in a shared frame that holds a custom action bar and a content
 * container. preSet, which BaseActivity runs before loadViewLayout, installs the frame through
 * super.setContentView and wires the bar's back button to onBackPressed. The overridden
 * setContentView methods then place the subclass content at index 0 of ll_content, filling it.
 */
package cn.com.syrerel.choice.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.common.CustomActionBar;

/**
 * 基础的标题栏
 */

@Deprecated
public abstract class BaseCustomBarActivity extends BaseImgActivity {

    public CustomActionBar actionBar;
    public LinearLayout ll_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void preSet() {
        // Calls the superclass version directly because the overrides below need ll_content, which
        // does not exist until this layout is set.
        super.setContentView(R.layout.activity_base_custom_bar);

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        actionBar = (CustomActionBar) findViewById(R.id.customActionBar);
        actionBar.showActionBarBack();

        setActionBarListener();
    }

    private void setActionBarListener() {
        actionBar.getActionBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ll_content.addView(getLayoutInflater().inflate(layoutResID, null), 0, lp);
    }

    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        view.setLayoutParams(lp);
        ll_content.addView(view, 0);
    }

}
