package edu.ucsd.msalign.spec.sp.reader;

import edu.ucsd.msalign.spec.peak.RawPeak;
import edu.ucsd.msalign.spec.sp.Ms;
import edu.ucsd.msalign.spec.sp.MsHeader;
import edu.ucsd.msalign.spec.sp.PeakList;

/**
 * Reads spectra one at a time: readNext fills peakList and header, or leaves peakList null at the
 * end of the input.
 */
public abstract class MsReader {
	protected PeakList<RawPeak> peakList = null;
	protected MsHeader header = null;
	protected int nCurrent = 0;

	protected abstract void readNext() throws Exception;

	/**
	 * Returns null once the input is exhausted.
	 */
	public Ms<RawPeak> getNextMs() throws Exception {
		readNext();
		if (peakList == null) {
			return null;
		}
		return new Ms<RawPeak>(peakList.getPeaks(), header);
	}
}
