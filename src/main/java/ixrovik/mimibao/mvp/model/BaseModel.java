package ixrovik.mimibao.mvp.model;

/**
 * The envelope of every server reply: status "1" is success, msg explains a failure, data carries the body.
 */
public class BaseModel<T> {

    public String status;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return "1".equals(status);
    }
}
