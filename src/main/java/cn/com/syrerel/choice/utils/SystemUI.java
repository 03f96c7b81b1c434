/*
 * An empty class with no fields, methods or behaviour.
 */
package cn.com.syrerel.choice.utils;

public class SystemUI {

}
