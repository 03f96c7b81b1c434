/*
 * A LinearLayout that reads a class name from its baseView XML attribute, creates that BaseView
 * subclass by reflection and forwards each ImplBaseView call to it. The instance comes from the
 * no-argument constructor, so its context and activity fields stay null and its hooks run only
 * when these forwarding methods are called. Every forwarding method does nothing while no instance
 * exists.
 */
package cn.com.syrerel.choice.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.syrerel.choice.R;

/**
 * BaseView的继承实现类，只负责加载BaseView的子view
 */
public class BaseLayoutView extends LinearLayout implements ImplBaseView{

    private String csStr;
    private BaseView baseView;
    private ImplBaseView implBaseView;
    private Context mContext;

    public BaseLayoutView(Context context) {
        this(context,null);
    }

    public BaseLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BaseLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BaseView, defStyleAttr, 0);
        // Only the baseView attribute is read; any other index in the array is skipped.
        if(array != null && array.getIndexCount()>0){
            for(int i =0 ; i<array.getIndexCount(); i++){
                int attr = array.getIndex(i);
                switch (attr){
                    case R.styleable.BaseView_baseView:
                        csStr = array.getString(i);
                        break;
                }
            }
        }
        array.recycle();

        // 反射BaseView

        if(csStr != null){
            try {
                ClassLoader classLoader = this.getClass().getClassLoader();
                Class baseClzz = classLoader.loadClass(csStr);
                // Only the direct superclass's simple name is checked. A class extending BaseView
                // passes, but one extending BaseImgView fails, because "BaseImgView" does not
                // contain "BaseView", and the constructor then throws.
                if (baseClzz.getSuperclass().getSimpleName().contains("BaseView")) {
                    baseView = (BaseView) baseClzz.newInstance();
                }else{
                    throw new RuntimeException("需要在xml中配置BaseView子类的路径");
                }
            } catch (ClassNotFoundException e) {
                // Each reflection failure is rethrown unchecked, so a bad class name in XML makes
                // inflating this view fail.
                throw new RuntimeException(e.getMessage());
            } catch (java.lang.InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Null when no class was configured.
     */
    public  BaseView getBaseView(){
        return baseView;
    }

    /**
     * Reads no attributes, so baseView stays null and every forwarding method does nothing.
     */
    @TargetApi(21)
    public BaseLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void findViewById() {
        if (baseView != null) {
            baseView.findViewById();
        }
    }

    @Override
    public void setListener() {
        if (baseView != null) {
            baseView.setListener();
        }
    }

    @Override
    public void init() {
        if (baseView != null) {
            baseView.init();
        }
    }

    @Override
    public void onResume() {
        if (baseView != null) {
            // Shows a toast with the wrapped class name before forwarding; onPause shows the same
            // text.
            Toast.makeText(mContext, baseView.getClass().getSimpleName()+"进场", Toast.LENGTH_SHORT).show();
            baseView.onResume();
        }
        
    }

    @Override
    public void onPause() {
        if (baseView != null) {
            Toast.makeText(mContext, baseView.getClass().getSimpleName()+"进场", Toast.LENGTH_SHORT).show();
            baseView.onPause();
        }
       
    }
}
