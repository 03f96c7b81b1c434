/*
 * Empty interface with no members; implementing it only adds a type.
 */
package cn.com.syrerel.choice.widget.autolayout.config;

public interface UseLandscape
{
}
