package app.routing;

import android.location.Location;

import java.util.concurrent.Semaphore;

/**
 * bounded ring buffer of GPS positions.
 * if data cannot be added immediately (maybe someone is just reading the data), the given
 * data sample is ignored.
 */
public final class LocationBuffer {

	public final Location[] buffer;
	public final static Semaphore writeLock = new Semaphore(1);
	public int writeIndex;
	public final int capacity;

	public LocationBuffer(final Integer capacity) {
		super();
		this.capacity = capacity;
		this.buffer = new Location[this.capacity];
		this.writeIndex = 0;
	}

	public final void add(final Location item) {
		if (LocationBuffer.writeLock.tryAcquire()) {
			try {
				this.buffer[this.writeIndex++] = item;
				if (this.writeIndex == this.buffer.length) {
					this.writeIndex = 0;
				}
			} finally {
				LocationBuffer.writeLock.release();
			}
		}
	}

}
