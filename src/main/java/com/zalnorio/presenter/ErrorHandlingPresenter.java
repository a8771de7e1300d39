/*
 * Turns request failures into view feedback for its subclasses, logging the throwable and its
 * message first. An ApiException with the server-error code shows its message as a toast, while
 * other ApiException codes go to showError. A ConnectException shows the network-error code, and
 * any other throwable shows the server-error code.
 */
package com.zalnorio.presenter;

import com.zalnorio.mvp.view.BaseView;
import com.zalnorio.service.ApiException;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.utils.Logger;

import java.net.ConnectException;

abstract class ErrorHandlingPresenter<V extends BaseView> extends BasePresenter<V> {
    void handleError(Throwable e) {
        Logger.logThrowable(e);
        Logger.logError(e.getMessage());
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            int code = apiException.getCode();
            if (code == AliceResponse.SERVER_ERROR) {
                getView().showToast(apiException.getMessage());
            } else {
                getView().showError(code);
            }
        } else if (e instanceof ConnectException) {
            getView().showError(AliceResponse.NETWORK_ERROR);
        } else {
            getView().showError(AliceResponse.SERVER_ERROR);
        }
    }
}
