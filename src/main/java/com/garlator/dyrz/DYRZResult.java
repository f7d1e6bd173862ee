package com.garlator.dyrz;

/**
 * 描述： 认证结果回调，由调用方实现
 */
public interface DYRZResult {

    /**
     * @param result 认证结果
     */
    void dyrzResultCallBack(DYRZResultBean result);
}
