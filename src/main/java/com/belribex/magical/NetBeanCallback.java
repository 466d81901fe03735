/*
 * JSON callback that treats a response as successful only when its body is a NetBean whose code is
 * 0; such bodies go to handleBean and then handleData, and every other response is routed to
 * onError. Subclasses override handleData or handleBean to consume the data.
 */
package com.belribex.magical;

import com.belribex.magical.edit.entity.NetBean;

/**
 * jsonCallback
 * @param <T> 数据
 */
public class NetBeanCallback<T> extends JsonResponseCallback<T> {

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
    }

    @Override
    public final void onSuccess(Response<T> response) {
        super.onSuccess(response);
        if (response != null && response.body != null && response.body instanceof NetBean) {
            NetBean bean = (NetBean) response.body;
            if (bean.getCode() == 0) {
                handleBean(response, (T) bean);
                return;
            }
        }
        onError(response);
    }

    /**
     * 处理 bean
     * @param response 响应
     * @param bean     处理
     */
    public void handleBean(Response<T> response, T bean) {
        handleData(bean);
    }

    /**
     * 处理数据
     * @param data 实体
     */
    public void handleData(T data) {

    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
    }

    @Override
    public final void onCacheSuccess(Response<T> response) {
        super.onCacheSuccess(response);
        // Reuses onSuccess so cached responses pass the same code check and reach the same
        // handlers.
        onSuccess(response);
    }
}
