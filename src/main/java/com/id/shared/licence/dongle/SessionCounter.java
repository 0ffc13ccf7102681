/*
 * Counts dongle sessions up and down, printing a console warning whenever the count leaves the
 * range zero to ten.
 */
package com.id.shared.licence.dongle;

class SessionCounter {
	
	private int count = 0;
	
	void dec() {
		count--;
		if (count < 0) System.out.println("WARNING: Dongle session counter is negative: " + count);
	}
	
	void inc() {
		count++;
		// Only warns: the eleventh inc still stores 11.
		if (count > 10) {			
			System.out.println("WARNING: Dongle session counter exceeds maximum: " + count + " (maximum is " + 10 + ")");
		}
	}
	
	int getValue() {
		return count;
	}
}
