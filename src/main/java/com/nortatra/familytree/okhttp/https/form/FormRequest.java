/*
 * Wraps a FormParams, and startRequest runs a new FormFileSubmit for it on the shared ThreadUtil
 * pool, so the upload runs off the calling thread.
 */
package com.nortatra.familytree.okhttp.https.form;

import commonutils.ThreadUtil;

/**
 * 描述：初始化提交参数
 */
public class FormRequest {
    private FormParams params;

    public FormRequest(FormParams params) {
        this.params = params;
    }

    /**
     * 启动一个上传的请求
     */
    public void startRequest() {
        FormFileSubmit fileSubmit = new FormFileSubmit(params);
        ThreadUtil.getThreadPool().execute(fileSubmit);
    }
}
