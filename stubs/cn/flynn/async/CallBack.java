// Stand-in for cn.flynn's async CallBack (not served by any registry): receives a task result on the UI thread.
package cn.flynn.async;

public interface CallBack<T> {

    void run(T result);
}
