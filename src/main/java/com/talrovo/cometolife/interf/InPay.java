/*
 * Single-method callback through which an implementer carries out a payment.
 */
package com.talrovo.cometolife.interf;

public interface InPay {

	void pay();
}
