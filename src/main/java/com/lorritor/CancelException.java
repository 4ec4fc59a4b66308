/*
 * Signals cancellation; the read thread throws it when state is 0 or the task has stopped.
 */
package com.lorritor;

public class CancelException extends ATException {

}
