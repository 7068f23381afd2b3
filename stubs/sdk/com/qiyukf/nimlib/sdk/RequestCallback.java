// Stand-in for the QiYu (NIM) SDK's RequestCallback: the outcome of a request to the service.
package com.qiyukf.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
