/*
 * Reads deconvoluted spectra from a text file in MGF-like blocks, one per getNextMs call. readNext
 * moves from waiting for BEGIN IONS, to reading the PRECURSOR_MASS, PRECURSOR_CHARGE, SCANS and ID
 * properties, to reading peak lines of mass, intensity and charge until END IONS. It then builds a
 * header and an Ms of DeconvPeak, sorted by position, into deconvMs. At end of file deconvMs stays
 * null and the reader is closed.
 */
package edu.ucsd.msalign.spec.sp.reader;

import edu.ucsd.msalign.res.ResConstant;
import edu.ucsd.msalign.spec.peak.DeconvPeak;
import edu.ucsd.msalign.spec.sp.Ms;
import edu.ucsd.msalign.spec.sp.MsHeader;
import edu.ucsd.msalign.spec.sp.PeakList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class PeakListReader {
    private static Logger logger = Logger.getLogger(PeakListReader.class);

    private BufferedReader input = null;
    /**
     * Counts the spectra built by this reader; it starts at 1 and rises by one for each completed
     * block.
     */
    protected int nCurrent = 1;

    protected Ms<DeconvPeak> msOne = null;
    protected PeakList<DeconvPeak> mzInteList = null;
    protected MsHeader header = null;
    protected Ms<DeconvPeak> deconvMs = null;

    /**
     * FileReader decodes with the platform default charset, while the File constructor below
     * always decodes UTF-8.
     */
    public PeakListReader(String fileName) throws Exception {
        input = new BufferedReader(new FileReader(fileName));
    }

    public PeakListReader(File spectrumFile) throws Exception {
        input = new BufferedReader(new InputStreamReader(new FileInputStream(spectrumFile), "UTF-8"));
    }


    protected void readNext() throws Exception {
        int id = -1;
        float precMass = -1;
        int precCharge = -1;
        String scan = "";
        String line;

        ArrayList<Double> massList = new ArrayList<Double>();
        ArrayList<Double> intensityList = new ArrayList<Double>();
        ArrayList<Integer> chargeList = new ArrayList<Integer>();

        // These are cleared first so that a call reaching end of file returns null rather than the
        // previous spectrum.
        deconvMs = null;
        mzInteList = null;
        header = null;

        // 0: before BEGIN IONS, 1: reading properties, 2: reading peaks
        int status = 0;

        while ((line = input.readLine()) != null) {
            line = line.trim();
            if (line.equals("")) {
                continue;
            }
            // END IONS ends the block from any state, even before BEGIN IONS has been seen.
            if (line.equals("END IONS")) break;

            if (status == 0) {
                if (line.equals("BEGIN IONS")) {
                    status = 1;
                }
            } else if (status == 1) {
                if (line.contains("=")) {
                    // With '+' as a delimiter, PRECURSOR_CHARGE=2+ gives the tokens
                    // PRECURSOR_CHARGE and 2.
                    StringTokenizer st = new StringTokenizer(line, "=+");

                    String property = st.nextToken().trim();

                    if (property.equals("PRECURSOR_MASS")) {
                        // A second word after the mass, if there is one, is ignored.
                        StringTokenizer pep_st = new StringTokenizer(st.nextToken());
                        String m = pep_st.nextToken();
                        precMass = Float.parseFloat(m);
                    } else if (property.equals("PRECURSOR_CHARGE")) {
                        String value = st.nextToken();
                        precCharge = Integer.parseInt(value);
                    } else if (property.equals("SCANS")) {
                        if (st.hasMoreTokens()) {
                            // SCANS keeps only the text up to the next '=' or '+'; an empty value
                            // leaves scan blank, which later stops the program.
                            scan = st.nextToken();
                        } else {
                            scan = "";
                        }
                    } else if (property.equals("ID")) {
                        String value = st.nextToken();
                        id = Integer.parseInt(value);
                    }

                } else {
                    status = 2;
                    // The first line without '=' switches to peak reading and is itself a peak;
                    // each peak line needs three tokens, or nextToken throws
                    // NoSuchElementException.
                    StringTokenizer st = new StringTokenizer(line);
                    massList.add(Double.parseDouble(st.nextToken()));
                    intensityList.add(Double.parseDouble(st.nextToken()));
                    chargeList.add(Integer.parseInt(st.nextToken()));
                }
            } else if (status == 2) {
                StringTokenizer st = new StringTokenizer(line);
                massList.add(Double.parseDouble(st.nextToken()));
                intensityList.add(Double.parseDouble(st.nextToken()));
                chargeList.add(Integer.parseInt(st.nextToken()));
            }
        }

        // End of input was reached without END IONS, so the reader closes and deconvMs stays null.
        if (line == null) {
            input.close();
            return;
        }

        if (precMass < 0) {
            logger.warn("Input file format error: sp id " + id + " prec_chrg " + precCharge + " prec mass " + precMass);
            // A missing precursor mass is logged and replaced by zero, so such a block is not
            // rejected for its mass and gets a precursor m/z equal to the proton mass.
            precMass = 0.0f;
        }

        // A missing ID, a missing or zero charge or a missing SCANS value terminates the whole
        // process with status 1.
        if (id < 0 || precCharge <= 0 || precMass < 0 || scan.equals("")) {
            logger.warn("Input file format error: sp id " + id + " prec_chrg " + precCharge + " prec mass " + precMass);
            System.exit(1);
        }

        header = new MsHeader(precCharge);
        // The title is built from the ID property, not from nCurrent.
        header.setTitle("sp_" + id);
        // Converts neutral mass to m/z: mass 1000 at charge 2 gives 500 plus the proton mass.
        header.setPrecMonoMz(precMass / precCharge + ResConstant.getProtonMass());
        header.setScanList(scan);
        header.setId(id);

        {
            DeconvPeak[] peaks = new DeconvPeak[massList.size()];

            for (int i = 0; i < peaks.length; i++) {
                // Each peak's index is its line order in the block, assigned before sorting.
                peaks[i] = new DeconvPeak(i, massList.get(i), intensityList.get(i), chargeList.get(i));
            }

            deconvMs = new Ms<DeconvPeak>(peaks, header);
            deconvMs.sortOnPos();
        }

        this.nCurrent++;
    }

    public Ms<DeconvPeak> getNextMs() throws Exception {
        readNext();
        return deconvMs;
    }

    public void close() {
        try {
            input.close();
        } catch (Exception err) {
            logger.fatal(err);
            // A failure to close is logged as fatal and ends the program with status 1.
            System.exit(1);
        }

    }

}
