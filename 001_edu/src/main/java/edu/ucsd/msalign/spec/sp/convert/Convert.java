/*
 * Converts mzXML scans from a start to an end scan number into an MGF file; the arguments are the
 * input path, start scan, end scan and output path.
 */
package edu.ucsd.msalign.spec.sp.convert;

import edu.ucsd.msalign.spec.sp.Ms;
import edu.ucsd.msalign.spec.sp.MsHeader;
import edu.ucsd.msalign.spec.sp.reader.MzXmlSingleReader;
import edu.ucsd.msalign.spec.sp.writer.MgfWriter;

public class Convert {
    
	public static void main( String[] args ) throws Exception {
		
		String fileName = args[0];
		int start = Integer.parseInt( args[1] ); // start scan
		int end = Integer.parseInt( args[2] ); // end scan
		
		MzXmlSingleReader xml = new MzXmlSingleReader( fileName, start, end );
		xml.setCentroid( true );
		
		MgfWriter wr = new MgfWriter( args[3] );
		
		Ms sp = null;
		while ( ( sp = xml.getNextMs() ) != null ) {
			// Spectra with no peaks are not written, and the carriage return keeps the scan
			// counter on one console line.
			if ( sp.size() == 0 ) continue;
			
			MsHeader header = sp.getHeader();
			System.out.print( "Scan " + header.getScanNum() + "\r" );
			wr.writeMgf( header, sp.getPositions(), sp.getIntensities() );
		}
		
		wr.close();
		
	}
	
}
