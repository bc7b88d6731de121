package edu.ucsd.msalign.spec.sp;

import edu.ucsd.msalign.spec.peak.RawPeak;

/**
 * One spectrum: its peaks and its header.
 */
public class Ms<P extends RawPeak> extends PeakList<P> {
	private MsHeader header;

	public Ms(P[] peaks, MsHeader header) {
		super(peaks);
		this.header = header;
	}

	public MsHeader getHeader() {
		return header;
	}
}
