package com.fensanix.composite.defaultimpl;

/**
 * This class maintains the parse state of a hint expression taken from the geometryfile. Contains parse and runtime errors
 */
final class GeometryHintExpressionState {
	// global state values	
	static final int UNKNOWN = 0;
	static final int PARSE_OK = 1;
	static final int PARSE_ERROR = 2;

	// runtime values
	static final int EVAL_OK = 4;
	static final int EVAL_ERROR = 8;
	
	// current state
	private int state;

	public GeometryHintExpressionState() {
		this.state = GeometryHintExpressionState.UNKNOWN;
	}
	
	public GeometryHintExpressionState(int state) {
		this.state = state;
	}
	
	/**
	 * Adds a state...means with this state the former state is superimposed
	 * @param state the new state to set
	 */
	public void setState(int state) {
		// ORs the bits in, so earlier states stay until unsetState removes them.
		this.state |= state;
	}
	
	/**
	 * Removes a state. Unsetting UNKNOWN removes nothing 
	 * @param state the state to remove
	 */
	public void unsetState(int state) {
		this.state &= ~state;
	}
	
	/**
	 * This method checks whether a state is set
	 * @param state the state to be check for
	 * @return true if any bit of the given state is set
	 */
	public boolean isStateActive(int state) {
		// Checking for UNKNOWN (0) always gives false.
		if ((this.state & state)>0) {
			return true;
		}
		
		return false;
	}
}
