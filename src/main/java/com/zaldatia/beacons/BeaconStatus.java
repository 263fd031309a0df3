/*
 * Records one beacon's latest sighting, region, id and signal strength, and keeps the milliseconds
 * between its last two sightings for a status line.
 */
package com.zaldatia.beacons;

import java.util.Date;

/**
 * Beacon status
 */
public class BeaconStatus {
	public String region;
	public long beaconId;
	public Date lastSeen;
	public int lastInterval = 0;
	public int lastRSSI;
	
	public void setLastSeen(Date d) {
		if (lastSeen != null) {
			lastInterval = (int)(d.getTime() - lastSeen.getTime());
		}
		lastSeen = d;
	}
	
	@Override
	public String toString() {
		StringBuilder r = new StringBuilder(); 
		r.append(region);
		r.append(" ");
        r.append(" interval ");
		r.append(lastInterval);
		r.append("ms; ");
		// A beacon unseen for more than 5000 ms (6000, say) is flagged DEAD.
		if (lastSeen.getTime()<System.currentTimeMillis()-5000) {
			r.append("DEAD. ");
		}
		r.append(lastRSSI);
		r.append("dB");
		return r.toString();
		
	}
}
