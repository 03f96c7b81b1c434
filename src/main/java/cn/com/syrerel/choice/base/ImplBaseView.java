/*
 * Lifecycle hooks shared by BaseView and BaseLayoutView, which forwards each one to its wrapped
 * BaseView.
 */
package cn.com.syrerel.choice.base;

public interface ImplBaseView {
	
	void findViewById();
	
	void setListener();
	
	void init();
	
	void onResume();
	
	void onPause();

}
