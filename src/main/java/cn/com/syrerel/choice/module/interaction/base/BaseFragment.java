/*
 * Empty base class that the module's fragments can extend.
 */
package cn.com.syrerel.choice.module.interaction.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
}
