package cn.com.syrerel.choice.utils;

/**
 * 网络状态：isNetworkAvailable 沿用框架的实现
 */
public class NetworkUtils extends cn.com.pc.framwork.utils.network.NetworkUtils {
}
