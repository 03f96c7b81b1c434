package cn.com.syrerel.choice.widget.autolayout;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有页面的基类，使用AppCompat主题（TabLayout等控件需要）。
 * 条目的尺寸适配见 AutoUtils。
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
