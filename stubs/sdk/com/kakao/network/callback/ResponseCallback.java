// Stand-in for the Kakao link SDK's result callback (no registry serves the SDK).
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {

    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
