/*
 * Holds request, success and error counts and the last error text.
 */
package emds.epi.impl.adapter.tcp.block;

public class StateInfoRecord {
	int stateRequests;
	int stateSucess;
	int stateErrors;
	String stateLastError;

}
