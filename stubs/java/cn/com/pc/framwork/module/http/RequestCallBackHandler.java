/*
 * Stand-in for cn.com.pc.framwork.module.http.RequestCallBackHandler of the maker's in-house app
 * framework (not available): a callback that first works on the answer on the background thread,
 * then gets the result on the main thread. HttpManager hands it every answer, whatever its HTTP
 * status; onFailure is for requests that got no answer.
 */
package cn.com.pc.framwork.module.http;

public abstract class RequestCallBackHandler implements HttpManager.RequestCallBack {

    /** Background thread. Its result goes to onResponse. */
    public abstract Object doInBackground(HttpManager.PCResponse response);

    /** Main thread. */
    public abstract void onResponse(Object result, HttpManager.PCResponse response);

    /** Main thread. errorNo is -1: the request failed before any answer. */
    public abstract void onFailure(int errorNo, Exception e);

    @Override
    public void onReceiveResponse(HttpManager.PCResponse response) {
        onResponse(doInBackground(response), response);
    }

    @Override
    public void onReceiveFailure(Exception e) {
        onFailure(-1, e);
    }
}
