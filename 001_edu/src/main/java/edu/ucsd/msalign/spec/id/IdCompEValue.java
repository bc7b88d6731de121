/*
 * Sets up a fixed search configuration, loads the protein database through IdEValue and reads
 * every spectrum from a peak-list file into memory. compEValue then picks one spectrum by scan
 * number and one protein by name substring, builds its align spectra and runs the search. getScore
 * and getEValue read the stored result for a given shift and alignment type. These getters reflect
 * only the most recent compEValue call and return 0 where no result exists.
 */
package edu.ucsd.msalign.spec.id;

import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.AlignMng;
import edu.ucsd.msalign.spec.align7.AlignResult;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrumFactory;
import edu.ucsd.msalign.spec.peak.DeconvPeak;
import edu.ucsd.msalign.spec.sp.Ms;
import edu.ucsd.msalign.spec.sp.reader.PeakListReader;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

//identification computing e-value, given a single spectrum that has not been processed, and a protein
public class IdCompEValue {
  private static Logger logger = 
      Logger.getLogger(IdCompEValue.class);    
  IdEValue align;
  ArrayList<Ms> msList;
  ResMassSeq[] seqs;
  AlignMng mng = new AlignMng();
  public IdCompEValue(String protDbName, String spFileName, double ppm) 
      throws Exception 
  {
    mng.useForSuffixInternal = new boolean[] {true, false, false, false};
    mng.internalAllowNShift = new double[1];
    mng.internalAllowNShift[0] = 0;
    mng.maxSeqLen = 10000;
    // Converts parts per million to a fraction, so 10 ppm becomes 0.00001.
    mng.ppo = ppm/1000000d;
    // Two shifts means IdEValue keeps result rows for shifts 0, 1 and 2.
    mng.nShift = 2;
    mng.resFileName = "residue_extend_carbamidomethylation.xml";
    mng.isRandomSeq = false;
    mng.fragType = AlignMng.CID;
    mng.usePrecMassDelta  = false;
    mng.nDelta = 0;
    mng.nTotalDelta = 1;
    align = new IdEValue(mng);
    // setDataSeq fills the sequence array that getAllSeqs returns below, so this order is
    // required.
    align.setDataSeq(new File(protDbName));
    //read in all spectra
    PeakListReader reader = new PeakListReader(spFileName);
    msList = new ArrayList<Ms>();
    Ms<DeconvPeak> deconvSp;
    try {
      while ((deconvSp = reader.getNextMs()) != null) {
        msList.add(deconvSp);
      }
    } finally {
      reader.close();
    }
    seqs = align.getAllSeqs();    
  }
  public void compEValue(int scan, String protName) throws Exception {
    // An unknown scan gives -1, and msList.get then throws IndexOutOfBoundsException.
    int spId = getSpId(scan);
    Ms<DeconvPeak> deconvSp = msList.get(spId);
    int seqId = getSeqId(protName);
    System.out.println("Processing spId " + spId + " seqId " + seqId + " seq " 
        + protName);
    double sp_mono_prec_mass = deconvSp.getHeader().getPrecMonoMass();
    logger.debug("mass length " + deconvSp.size() + " prec mass " + 
        sp_mono_prec_mass);    
    AlignSpectrum[][] sp = AlignSpectrumFactory.getSpectrum(deconvSp, mng);
    // The spectrum and protein must be set before run, which fills the results read by getScore
    // and getEValue.
    align.setDataSp(spId, seqId, sp);    
    logger.debug("Step 2");    
    align.run();
    logger.debug("Step 3");    
  }
  
  public double getScore(int s, int t) throws Exception {
    AlignResult best_hit = align.getResult(s, t);
    if (best_hit == null) {
      return 0;
    } 
    else {
      return best_hit.getUniqueScr();
    }            
  }
  
  public double getEValue(int s, int t) throws Exception {
    AlignResult best_hit = align.getResult(s, t);
    if (best_hit == null) {
      return 0;
    } 
    else {
      return best_hit.getEValue();
    }            
  }
  //check to see if seq name contains the string
  public int getSeqId(String name) {
    // Returns the first sequence whose name contains the text, so "ABC" matches "xABCy", or -1 if
    // none does.
    for (int i = 0; i < seqs.length; i++) {
      String seqName = seqs[i].getName();
      if (seqName.indexOf(name) >= 0) {
        return i;
      }
    }
    return -1;
  }
  
  public int getSpId(int scan) {
    for (int i = 0; i < msList.size(); i++) {
      Ms<DeconvPeak> sp = msList.get(i);
      // The scan list text must parse as a single integer, else NumberFormatException is thrown.
      if (scan == Integer.parseInt(sp.getHeader().getScanList())) {
        return i;
      }
    }
    return -1;
  }
}
