/*
 * Activity base that puts every subclass screen under a shared CustomToolbar. onCreate installs a
 * fixed frame layout, then both setContentView overloads append the subclass content into its root
 * group instead of replacing the window content. The toolbar's left button runs onBackPressed and
 * its back-home button runs onBackHomePressed.
 */
package cn.com.syrerel.choice.module.interaction.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.widget.CustomToolbar;

public abstract class CustomToolbarActivity extends BaseFragmentActivity {
    public ViewGroup root;
    public CustomToolbar customToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because this class's own setContentView overrides add into
        // root, which does not exist until this layout is set.
        super.setContentView(R.layout.activity_custom_toolbar);

        customToolbar = (CustomToolbar) findViewById(R.id.customToolbar);
        root = (ViewGroup) findViewById(R.id.llayout_root);

        handleButton();
    }

    /**
     * 监听头部导航条返回按钮
     */
    protected void handleButton() {
        LinearLayout leftBtn = customToolbar.getLeftButton();
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        customToolbar.getBackHomeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackHomePressed();
            }
        });

    }

    @Override
    public void setContentView(int layoutResID) {
        // root is assigned only in onCreate, so subclasses must call this after super.onCreate;
        // each call adds one more full-size child rather than replacing earlier content.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(getLayoutInflater().inflate(layoutResID, null), lp);
    }

    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        root.addView(view);
    }

    public void hideHeader(){
        customToolbar.setVisibility(View.GONE);
    }

    public void showHeader(){
        customToolbar.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
