package de.dramerex.robotics.state;

/**
 * An exception that signals that no state for some time has been available and
 * could therefore not be returned.
 */
public class StateUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;


	/** The requested time point. */
	private long requestedTime;

	/** The number of states available. */
	private int stateCount;

	/** The first time point available. */
	private long timeFrom;

	/** The last time point available. */
	private long timeTo;


	/**
	 * Used when the container held no states at all: the count is 0, and -1 marks both ends of the
	 * missing range.
	 */
	public StateUnavailableException(long requestedTime) {
		super(new StringBuilder()
				.append("The requested state at time ").append(requestedTime)
				.append(" was not inside the container,")
				.append(" because it contained no states at all")
				.toString());

		this.requestedTime = requestedTime;
		this.stateCount = 0;
		this.timeFrom = -1;
		this.timeTo = -1;
	}

	/**
	 * The range gives the times the container held when the requested time could not be served.
	 */
	public StateUnavailableException(long requestedTime, int stateCount,
			long timeFrom, long timeTo) {
		super(new StringBuilder()
				.append("The requested state at time ").append(requestedTime)
				.append(" was not inside the container,")
				.append(" that contained ").append(stateCount)
				.append(" states from ").append(timeFrom)
				.append(" to ").append(timeTo)
				.toString());

		this.requestedTime = requestedTime;
		this.stateCount = stateCount;
		this.timeFrom = timeFrom;
		this.timeTo = timeTo;
	}


	public long getRequestedTime() {
		return requestedTime;
	}

	public int getStateCount() {
		return stateCount;
	}

	public long getTimeFrom() {
		return timeFrom;
	}

	public long getTimeTo() {
		return timeTo;
	}
}
