/*
 * Extends CommonException with a session-stage code and an OBEX error byte, which callers read
 * back through getErrorCode and getObexError. The message and stack trace come unchanged from
 * CommonException.
 */
package com.lorritor;

/**
 * OBEX协议专用异常类.<br>
 * 实现了OBEX协议下的特殊需求，包含OBEX会话过程中的相关错误代码和
 * 具体的OBEX错误代码.
 */
class OBEXException extends CommonException {
    /**
     * OBEX会话中的连接错误标志.
     */
    public static final int OBEX_CONNECTSTREAM = 1;

    /**
     * OBEX会话中等待查询回复错误标志.
     */
    public static final int OBEX_RESPONSESTREAM = 2;

    /**
     * OBEX会话开始前的初始化错误标志.
     */
    public static final int OBEX_INIT = 3;

    /**
     * OBEX会话中对象流错误标志.
     */
    public static final int OBEX_OBJECTSTREAM = 4;

    /**
     * 获取OBEX错误代码的错误标志.
     */
    public static final int OBEX_GETERROR = 5;

    /**
     * OBEX会话查询结果的错误标志.
     */
    public static final int OBEX_RESULT = 6;

    /**
     * 错误代码保存，以方便后续对错误进行分类描述.
     */
    private int error = 0;

    /**
     * OBEX错误代码，用于对OBEX协议错误的分类描述.
     */
    private byte obexError;

    /**
     * 构造一个OBEXException对象.
     */
    public OBEXException() {
        // Leaves error at 0, which matches none of the OBEX_* flags 1 to 6, and obexError at its
        // default 0.
        super();
    }

    /**
     * 根据错误码构造对应的OBEXException对象.
     *
     * @param errorCode 错误码
     * @param obexErrCode OBEX错误代码
     */
    public OBEXException(int errorCode, byte obexErrCode) {
        // The superclass gets nothing from these codes, so they appear only through the two
        // getters.
        this.error = errorCode;
        this.obexError = obexErrCode;
    }

    /**
     * 返回OBEXException的描述信息.
     *
     * @return 异常描述信息
     */
    public String getMessage() {
        // Adds nothing to the superclass text, so the stage code and OBEX byte do not appear in
        // it.
        return super.getMessage();
    }

    /**
     * 将OBEXException对象异常信息输出到标准错误控制台.
     */
    public void printStackTrace() {
        super.printStackTrace();
    }

    /**
     * 返回OBEXException的错误码.
     *
     * @return OBEXException的错误码.
     */
    public int getErrorCode() {
        return error;
    }

    /**
     * 返回当前的OBEX错误代码.
     *
     * @return 当前的OBEX错误代码.
     */
    public byte getObexError() {
        return obexError;
    }
}
