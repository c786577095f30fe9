package com.torrazo.sopc.generator.interfaces;

public interface IElusiveReport {

	/**
	 * @return
	 *         true, if there is content to report. False, if there is nothing.
	 */
	boolean somethingToReport();

}
