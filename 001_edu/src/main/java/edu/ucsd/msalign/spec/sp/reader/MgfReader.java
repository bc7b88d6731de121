/*
 * Reads an MGF file one spectrum per readNext call, from a BEGIN IONS line to the next END IONS
 * line. Key=value lines give the precursor m/z, charge and title, and the lines after them give
 * peaks. The results go into the inherited header and peakList fields, which stay null once the
 * file runs out.
 */
package edu.ucsd.msalign.spec.sp.reader;

import edu.ucsd.msalign.spec.peak.RawPeak;
import edu.ucsd.msalign.spec.sp.MsHeader;
import edu.ucsd.msalign.spec.sp.PeakList;
import edu.ucsd.msalign.util.BioArray;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class MgfReader extends MsReader {
	
	private BufferedReader input = null;
	
	public MgfReader( String fileName ) throws Exception {
		input = new BufferedReader( new FileReader( fileName ) );
	}
	
	@Override
	protected void readNext() throws Exception {
		float prec = -1;
		int chrg = -1;
		String title = "";
		
		ArrayList<Double> mzList = new ArrayList<Double>();
		ArrayList<Double> intensityList = new ArrayList<Double>();
		
		peakList = null;
		header = null;		
		String line;
		// 0: before BEGIN IONS, 1: reading properties, 2: reading peaks
		int status = 0;
		
		while( ( line = input.readLine() ) != null ) {
			line = line.trim();
			if( line.equals("") ) { continue; }
			if( line.equals( "END IONS" ) ) break;
			
			if ( status == 0 ) {
				if ( line.equals( "BEGIN IONS" ) ) {
					status = 1;
				}
			} else if ( status == 1 ) {
				if ( line.contains("=") ) {
					// Both '=' and '+' split tokens, so CHARGE=2+ yields the tokens CHARGE and 2,
					// which gives a charge of 2.
					StringTokenizer st = new StringTokenizer( line, "=+" );
				
					String property = st.nextToken().trim();
					
					if ( property.equals( "PEPMASS" ) ) {
						// Only the first whitespace-separated word of PEPMASS is kept, so an
						// intensity written after the m/z is dropped.
						StringTokenizer pep = new StringTokenizer( st.nextToken() );
						String m = pep.nextToken();
						prec = Float.parseFloat( m );
					} else if ( property.equals( "CHARGE" ) ) {
						String value = st.nextToken();
						chrg = Integer.parseInt( value );
					} else if ( property.equals( "TITLE" ) ) {
						if ( st.hasMoreTokens() ) {
							// The title is cut after the first '=' rather than taken from the
							// tokenizer, so any '=' or '+' inside the title survives.
							title = line.substring( line.indexOf( '=' ) + 1 );
						} else {
							title = "";
						}
					} 
					
					continue;
				} else {
					// The first line without '=' ends the property section and is itself parsed as
					// an m/z and intensity pair.
					status = 2;
					StringTokenizer st = new StringTokenizer( line );
					mzList.add( Double.parseDouble( st.nextToken() ) );
					intensityList.add( Double.parseDouble (st.nextToken() ) );
					continue;
				}
			} else if ( status == 2 ) {
				StringTokenizer st = new StringTokenizer( line );
				mzList.add( Double.parseDouble( st.nextToken() ) );
				intensityList.add( Double.parseDouble (st.nextToken() ) );
			}
		}
		
		// Input ended before an END IONS line, so the file is closed and no spectrum is produced.
		if ( line == null ) {
			input.close();
			return;
		}
		
		if ( title.equals( "" ) ) {
			header = new MsHeader( chrg );
			header.setTitle( "sp_" + nCurrent );
		} else {
			header = new MsHeader( chrg );
			header.setTitle( title );
		}
		
		header.setPrecMonoMz( prec );
		
		double[] mzs = BioArray.cnvtList_2( mzList );
		double[] intensities = BioArray.cnvtList_2( intensityList );
		
		peakList = new PeakList<RawPeak>( RawPeak.getRawPeaks( mzs, intensities ) );
		
		this.nCurrent++;
	}
	
}
