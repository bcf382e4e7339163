// Stand-in for cn.flynn's async Result (not served by any registry): one server reply.
package cn.flynn.async;

public class Result<T> {

    public String code;
    public String message;
    public T data;
    public int totalPage;

    public boolean isOk() {
        return "200".equals(code);
    }
}
