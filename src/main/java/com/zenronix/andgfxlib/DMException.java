/*
 * A checked exception that carries only a message.
 */
package com.zenronix.andgfxlib;

public class DMException extends Exception {
	public DMException(String message) {
		super(message);
	}
}
