/*
 * Adds nothing; all forwarding behaviour is inherited from MessagingReceiver.
 */
package com.lorritor.defaultsmsapp.receiver;

public class SmsReceiverLegacy extends MessagingReceiver
{

}
