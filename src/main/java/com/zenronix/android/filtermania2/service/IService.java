package com.zenronix.android.filtermania2.service;

/**
 * Asks the user for a data connection.
 */
public interface IService {
	/**
	 * Ask user using Toast or notification for data connection
	 */
	public void askForDataConnection();
}
