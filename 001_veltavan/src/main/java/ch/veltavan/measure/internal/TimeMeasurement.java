package ch.veltavan.measure.internal;

import ch.veltavan.log.Logger;
import ch.veltavan.measure.ITimeMeasurement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TimeMeasurement implements ITimeMeasurement {
	
	/**
	 * Shared by all instances and starting at 1, so each measurement logs its own counter.
	 */
	private static AtomicInteger nextUniqueId = new AtomicInteger(1);
	
	private final int uniqueId;
	private final long startTime;
	private final Logger performanceLogger;
	/**
	 * Long.MIN_VALUE marks "not stopped yet"; close stops the measurement only while this holds.
	 */
	private long duration = Long.MIN_VALUE;
	private LinkedHashMap<String, Object> fAdditionalInfo = new LinkedHashMap<String, Object>();

	public TimeMeasurement(Logger performanceLogger) {
		uniqueId = nextUniqueId.getAndIncrement();
		this.performanceLogger = performanceLogger;
		startTime = System.nanoTime();
	}

	@Override
	public boolean isEnabled()
	{
	  return performanceLogger.isDebugEnabled();
	}
	
	/**
	 * Stops the measurement this moment without writing this into log file. 
	 * @see ITimeMeasurement#stop()
	 */
	@Override
	public void stop() {
		duration = System.nanoTime() - startTime;
	}

	/**
	 * Stops the measurement this moment and writes this into log file. 
	 * @see ITimeMeasurement#stopAndClose()
	 */
	@Override
	public void stopAndClose() {
		stop();
		close();
	}

	/**
	 * Writes the duration into log file. 
	 * If the measurement runs it will stopped first.
	 * @see ITimeMeasurement#close()
	 */
	@Override
	public void close() {
		// A measurement already stopped keeps its duration, so closing twice logs the same value
		// twice.
		if (duration == Long.MIN_VALUE) {
			stop();
		}
		// The message is built only when debug is on, so a disabled measurement costs little more
		// than its start timestamp.
		if (isEnabled()) {
			StringBuilder logFormMsg = new StringBuilder(256);
			// {0} and {1} are duration and counter; extra keys take the next indexes in insertion
			// order, e.g. keys a and b give "a={2}, b={3}".
			logFormMsg.append("TimeMeasurement: duration={0}us, counter={1}");
			int index = 2;
			for (String key : fAdditionalInfo.keySet()) {
				logFormMsg.append(", ");
				logFormMsg.append(key);
				logFormMsg.append("={");
				logFormMsg.append(index);
				logFormMsg.append('}');
				index++;
			}
			// Values keep the keys' insertion order, so after duration and counter are put in
			// front each value lines up with its placeholder.
			ArrayList<Object> values = new ArrayList<Object>(fAdditionalInfo.values());
			// Integer division to microseconds, e.g. 2,500,999 ns logs 2500.
			values.add(0, Long.valueOf(duration/1000)); // stored as nanoseconds
			values.add(1, Integer.valueOf(uniqueId));
			Object[] additionalInfo = values.toArray(new Object[values.size()]);
			performanceLogger.debug(logFormMsg.toString(), additionalInfo);
		}
	}

	/**
	 * Adds an additional property to the log message
	 * under a generated name {@code info<n>}.
	 */
	@Override
	public void addAdditionalInfo(Object value)
	{
		// Generated names count from the current map size, so entries added by name also shift the
		// number, e.g. one named entry makes this info2.
		fAdditionalInfo.put("info" + (fAdditionalInfo.size() + 1), value);
	}
	
	/**
	 * Adds an additional property with the given name to the log message.
	 * A value already added under the same name is replaced.
	 */
	@Override
	public void addAdditionalInfo(String name, Object value)
	{
		fAdditionalInfo.put(name, value);
	}
	
	/**
	 * Gets the counter for this measurement.
	 * This counter is increased with every measurement.
	 * @return counter for this measurement
	 */
	int getCounter() {
		return uniqueId;
	}

}
