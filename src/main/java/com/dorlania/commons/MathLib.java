package com.dorlania.commons;

public class MathLib {

	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Returns the minimum number of decimal places in decimal part 
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static int getNumDecimals(float inc) {
		float tolerance = 0.01f;
		int maxDecimals = 10;
		// Whole numbers return 0. Otherwise it finds the smallest n where the fraction times 10^n
		// is at least 1 and within 0.01 of an integer, so 0.25 and 0.05 both give 2. The tolerance
		// absorbs float error such as 0.1f.
		if ((inc%1f)==0) return 0;

		int nDecimals = 0;
		while (nDecimals<=maxDecimals) {
			float powerOfTen = (float) Math.pow(10, nDecimals);
			float fNumber = powerOfTen * Math.abs(inc % 1f);
			// Check for small numbers
			if (fNumber<1f) {
				// don't do anything, this is not big enough
			} else {
				float delta = Math.abs(fNumber-Math.round(fNumber));
				if (delta<tolerance) return nDecimals;
			}
			nDecimals++;
		}
		return maxDecimals;
	} // getNumDecimals
	
	
}
