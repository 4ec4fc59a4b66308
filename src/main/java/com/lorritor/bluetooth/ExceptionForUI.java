/*
 * Checked throwable that carries an integer error code, 0 unless one is given, and shows that code
 * after its class name.
 */
package com.lorritor.bluetooth;

public class ExceptionForUI extends Throwable {
    private static final long serialVersionUID = 1L;

	public static int OBEX_ERR_1 = 2;

    public Integer err_code = new Integer(0);

    public ExceptionForUI() {

    }

    public ExceptionForUI(Integer _err_code) {
        err_code = _err_code;
    }

    /**
     * No separator is added, so code 2 prints as ExceptionForUI2.
     */
    public String toString() {
        return "ExceptionForUI" + err_code.toString();
    }
}
