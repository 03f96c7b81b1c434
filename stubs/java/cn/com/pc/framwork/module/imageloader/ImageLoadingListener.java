/*
 * Stand-in for cn.com.pc.framwork.module.imageloader.ImageLoadingListener of the maker's in-house
 * app framework (not available). Both methods run on the main thread.
 */
package cn.com.pc.framwork.module.imageloader;

public interface ImageLoadingListener {
    void onSuccess();

    void onError();
}
