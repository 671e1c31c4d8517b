/*
 * Single-method callback that notifies an implementer of a back action.
 */
package com.talrovo.cometolife.interf;

public interface  OnBackListener {

	void back();
}
