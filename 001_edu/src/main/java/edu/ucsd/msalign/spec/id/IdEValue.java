/*
 * Searches one spectrum against one protein sequence chosen from a loaded database and computes
 * e-values for the best alignments. setDataSeq reads the database and must come first. setDataSp
 * then selects the spectrum and sequence, and run performs a zero-shift search for four alignment
 * types, a shifted search when nShift is above zero, and the e-value computation. Results are kept
 * in alignResults, indexed by report rank, shift count and alignment type; each run overwrites
 * them and the getters read them afterwards.
 */
package edu.ucsd.msalign.spec.id;

import edu.ucsd.msalign.res.Res;
import edu.ucsd.msalign.res.ResList;
import edu.ucsd.msalign.res.ResListFactory;
import edu.ucsd.msalign.seq.FastaReader;
import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.AlignEValue;
import edu.ucsd.msalign.spec.align7.AlignMng;
import edu.ucsd.msalign.spec.align7.AlignResult;
import edu.ucsd.msalign.spec.align7.EValue;
import edu.ucsd.msalign.spec.align7.nonzeroptm.FastFilter;
import edu.ucsd.msalign.spec.align7.nonzeroptm.PtmFastFilter;
import edu.ucsd.msalign.spec.align7.nonzeroptm.PtmFastFilter2;
import edu.ucsd.msalign.spec.align7.nonzeroptm.PtmFastMatch;
import edu.ucsd.msalign.spec.align7.nonzeroptm.PtmSlowFilter;
import edu.ucsd.msalign.spec.align7.nonzeroptm.PtmSlowMatch;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmFastCompFilter;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmFastFilter;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmFastInternalFilter;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmFastMatch;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmFastPrefFilter;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmFastSuffFilter;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmSlowFilter;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmSlowMatch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class IdEValue {
  private static Logger logger = 
      Logger.getLogger(IdEValue.class);
  private AlignMng mng;
  private AlignEValue alignEValue;
  private int spId;
  private AlignSpectrum[][] spectra;
  private AlignSpectrum[] nzpSpectra;
  ResList resList;
  private ResMassSeq[] allSeqs;
  private ResMassSeq[] seqs;
  private AlignResult[][][] alignResults; // first dimension - number of results to report, second dim - shift, third dim - type
  private FastFilter fastFilter;
  /**
   * Number of ranked results kept per shift and type; it sizes the first dimension of
   * alignResults.
   */
  private int nReport = 1;
  private int seqId = -1;
  
  public IdEValue(AlignMng mng) {
    this.mng = mng;
    // One extra row holds the zero-shift results, so nShift 2 gives rows 0, 1 and 2, each with
    // four types.
    alignResults = new AlignResult[nReport][mng.nShift+1][4];
  }
  
  public IdEValue(AlignMng mng, int nReport) {
    this.mng = mng;
    this.nReport = nReport;
    alignResults = new AlignResult[nReport][mng.nShift+1][4];
  }
      
  public void setDataSeq(File proteinDatabase) throws Exception {
    resList = ResListFactory.getInstance(mng.resFileName);

    FastaReader fasta = new FastaReader(proteinDatabase, resList, 
        mng.isRandomSeq);
    ArrayList<ResMassSeq> seq_list = new ArrayList<ResMassSeq>();

    ResMassSeq s;
    while ((s = fasta.getNextResMassSeq()) != null) {
      // Overlong sequences are replaced by an empty one with the same name rather than dropped, so
      // every index still matches the database order used by seqId.
      if (s.getLen() > mng.maxSeqLen) {
        ResMassSeq s2 = new ResMassSeq(s.getName(), new Res[0]); // empty one
        seq_list.add(s2);
      } else {
        seq_list.add(s);
      }
    }
    allSeqs = seq_list.toArray(new ResMassSeq[0]);

    // E-values are computed against all loaded sequences, not only the one chosen in setDataSp.
    alignEValue = new AlignEValue(mng, allSeqs, resList.getResidues());
  }
  
  public void setDataSp(int spId, int seqId, AlignSpectrum[][] spectra) {
    this.spId = spId;
    this.seqId = seqId;
    // The search itself is restricted to the single chosen sequence; a seqId of -1 throws
    // ArrayIndexOutOfBoundsException.
    seqs = new ResMassSeq[1];
    seqs[0] = allSeqs[seqId];
    if (mng.useFastFilter2) {      
      fastFilter = new PtmFastFilter2(seqs, mng);
    }
    else {
      fastFilter = new PtmFastFilter(seqs, mng);
    }
    this.spectra = spectra;
    // The shifted search uses only the first spectrum of each row.
    nzpSpectra = new AlignSpectrum[spectra.length];
    for (int i = 0; i < spectra.length; i++) {
      nzpSpectra[i] = spectra[i][0];
    }
  }
      
  public void run() throws Exception {
    
    long t1 = System.currentTimeMillis();

    searchZeroPtm();
    
    long t2 = System.currentTimeMillis();
    logger.trace("RUNNING TIME: zero ptm search " + (t2-t1));

    // With nShift 0 only the zero-shift row exists, so the shifted search is skipped.
    if (mng.nShift > 0) {
      logger.trace("Start non zero ptm search ");
      searchNonZeroPtm();
      logger.trace("End non zero ptm search ");
    }
    long t3 = System.currentTimeMillis();
    logger.trace("RUNNING TIME: None zero ptm search " + (t3-t2));
    compAllEValue();
    
    long t4 = System.currentTimeMillis();
    logger.trace("RUNNING TIME: E-value computation time " + (t4-t3));
  }
  
  // alignment types: 0 - complete, 1 - prefix, 2 - suffix, 3 - internal
  private void searchZeroPtm() {
    // Types are searched in the order 0 to 3, and each call writes only its own type column of row
    // 0.
    ZeroPtmFastFilter fast_filter = new ZeroPtmFastCompFilter(spectra, seqs, mng);
    searchZeroPtmResult(fast_filter, 0);
    fast_filter = new ZeroPtmFastPrefFilter(spectra, seqs, mng);
    searchZeroPtmResult(fast_filter, 1);
    fast_filter = new ZeroPtmFastSuffFilter(spectra, seqs, mng);
    searchZeroPtmResult(fast_filter, 2);    
    fast_filter = new ZeroPtmFastInternalFilter(spectra, seqs, mng);
    searchZeroPtmResult(fast_filter, 3);
  }
  
  private void searchZeroPtmResult(ZeroPtmFastFilter fast_filter, int type) {
    ZeroPtmFastMatch[] fastMatches = fast_filter.getBestMatch();
    logger.trace("fast match size " + fastMatches.length);
    if (fastMatches.length > 0) {
      logger.trace("fast match best score " + fastMatches[0].getScore());
    }
    // Fast matches are refined by the slow filter, whose matches become the stored results.
    ZeroPtmSlowFilter slowFilter = new ZeroPtmSlowFilter(spectra, seqs, fastMatches, mng);
    ZeroPtmSlowMatch[] slowMatches = slowFilter.getBestMatch();
    // Clearing first stops results from an earlier spectrum from surviving when this search
    // returns fewer matches than nReport.
    for (int i = 0; i < nReport; i++) {
      alignResults[i][0][type] = null;
    }
    if (slowMatches != null) {
      for (int i = 0; i < nReport && i < slowMatches.length; i++) {
        logger.trace("slow match score " + slowMatches[i].getScore());
        slowMatches[i].geneResult();
        alignResults[i][0][type] = new AlignResult(spId, slowMatches[i], 0, mng);
      }      
    }
  }

  // score of the best match found by the ptm fast filter
  public double getDiagScore() throws Exception {
	// Runs the fast filter again, apart from run, so setDataSp must have been called first; the
	// first list entry is taken, and 0 is returned for an empty list.
	List<PtmFastMatch> fastMatchList = fastFilter.getBestMatch(nzpSpectra);
	if (fastMatchList.size() > 0) {
		return fastMatchList.get(0).getScore();
	}
	
	return 0;
  }
    
  private void searchNonZeroPtm() throws Exception {
    long time = System.currentTimeMillis();
    List<PtmFastMatch> fastMatchList = fastFilter.getBestMatch(
        nzpSpectra);
    //fastMatchList should be used for all types of alignment!
    logger.trace("RUNNING TIME:  none zero fast filter " + 
        (System.currentTimeMillis()-time)/1000);
    time = System.currentTimeMillis();
    // One slow filter serves every shift count and type, queried per pair below.
    PtmSlowFilter slow_filter = new PtmSlowFilter(nzpSpectra, seqs, 
        fastMatchList, mng);	
    logger.trace("RUNNING TIME: none zero slow filter " + 
        (System.currentTimeMillis()-time)/1000);
    for (int s = 1; s <= mng.nShift; s++) {
      for (int t = 0; t < 4; t++) {
        logger.trace("s " + s + " t " + t);
        PtmSlowMatch[] slowMatches = slow_filter.getBestMatch(t, s);
        for (int r = 0; r < nReport; r++) {
          alignResults[r][s][t] = null;          
        }
        if (slowMatches != null) {
          for (int r = 0; r < nReport && r < slowMatches.length; r++) {
            // Matches scoring 0 or less are not stored, leaving that slot null.
            if (slowMatches[r].getScr(t, s) > 0) {
              slowMatches[r].geneResult(t, s);
              logger.trace("best score " + slowMatches[r].getScr(t, s) + 
                  slowMatches[r].getSeq().getName());
              alignResults[r][s][t] = new AlignResult(spId, slowMatches[r], s, mng);
            }
          }            
        }
      }
    }
  }
  
  // remove ptm shift results with the same scores as other ptm shift or zero 
  // shift results
  public void filterResult() {
    for (int r = 0; r < nReport; r++) {
      filterResult(r);
    }
  }

  /**
   * Flattens the shift-by-type grid for report r into one array at index shift*4+type, so shift 1
   * type 2 sits at 6 and maps back via i/4 and i%4. A result is dropped when an earlier surviving
   * entry for the same sequence scores at least as high. Because lower shifts come first, a
   * zero-shift result wins a tie against a shifted one.
   */
  public void filterResult(int r) {
    AlignResult[] results = new AlignResult[(mng.nShift+1)*4];
    for (int i = 0; i <= mng.nShift; i++) {
      for (int j = 0; j < 4; j++) {
        results[i*4+j] = alignResults[r][i][j];
        if (alignResults[r][i][j] != null) {
          logger.trace("Before result filter " + i + " " + j + " score " + 
              alignResults[r][i][j].getUniqueScr());
        }
      }
    }
    for (int i = 0; i < results.length; i++) {
      for (int j = 0; j < i; j++) {
        if (results[i] != null && results[j] != null && 
            results[i].getSeqId() == results[j].getSeqId() && 
            results[j].getUniqueScr() >= results[i].getUniqueScr()) 
        {
          alignResults[r][i / 4][i % 4] = null;
          results[i] = null;
        }
      }
      if (results[i] != null) {
        logger.trace("After result filter " + i + " score " + 
            results[i].getUniqueScr());
      }
    }    
  }
  
  /**
   * Visits every slot, including empty ones, which compEValue skips.
   */
  public void compAllEValue() throws Exception {
    for (int r = 0; r < nReport; r++) {
      for (int s = 0; s < alignResults[r].length; s++) {
        for (int t = 0; t < alignResults[r][s].length; t++) {
          compEValue(alignResults[r][s][t], s, t);
        }
      }      
    }
  }

  public void compEValue(AlignResult result, int s, int t) throws Exception {
    if (result == null) {
      return;
    }
    AlignSpectrum[] spectrum = new AlignSpectrum[1];
    // Uses the recalibrated spectrum that the result returns for AlignResult.SP_PREC_MASS.
    spectrum[0] = result.getRecalSp(AlignResult.SP_PREC_MASS);
    int[] alignType = new int[1];
    alignType[0] = t;
    int[] nShift = new int[1];
    // Shift counts of 2 or more are computed as one shift; when s equals 2 the result is then
    // scaled by twoShiftEValueMultiplier, so a one-shift e-value of 0.01 with a multiplier of 10
    // becomes 0.1.
    if (s < 2) {
      nShift[0] = s;
    }
    else {
      nShift[0] = 1;      
    }
    int[] thresh = new int[1];
    // The score is truncated to an int threshold, so 12.7 becomes 12.
    thresh[0] = (int) result.getUniqueScr();
    EValue[] eValue = alignEValue.compEValue(spectrum, alignType, nShift, thresh);
    if (s == 2) {
      result.setEValue(eValue[0].getEValue() * mng.twoShiftEValueMultiplier);
    }
    else {
      result.setEValue(eValue[0].getEValue());      
    }
    // The p-value is stored unscaled even when the e-value was multiplied.
    result.setPValue(eValue[0].getPValue());
  }

  /**
   * Reads only the top-ranked report; s must lie within 0..nShift and t within 0..3, or the array
   * access throws.
   */
  public AlignResult getResult(int s, int t) {
    return alignResults[0][s][t];
  }

  /**
   * Returns the result with the lowest e-value, or null when no slot holds one.
   */
  public AlignResult getBestResult() {
    AlignResult[] results = getBestResultList();
    if (results == null || results.length == 0) {
      return null;
    }
    else {
      return results[0];
    }
  }
  
  /**
   * Gathers every non-null result across reports, shifts and types, then sorts them by ascending
   * e-value with pairwise swaps; with nShift 2 and nReport 1, at most 12 results are compared.
   */
  public AlignResult[] getBestResultList() {
    ArrayList<AlignResult> resultList = new ArrayList<AlignResult>();
    for (int r = 0; r < nReport; r++) {
      for (int i = 0; i < alignResults[r].length; i++) {
        for (int j = 0; j < alignResults[r][i].length; j++) {
          if (alignResults[r][i][j] != null) {
            resultList.add(alignResults[r][i][j]);
          }
        }      
      }            
    }
    AlignResult[] resultArray = resultList.toArray(new AlignResult[0]);
    for (int i = 0; i < resultArray.length; i++) {
      for (int j = i+1; j < resultArray.length; j++) {
        if (resultArray[i].getEValue() > resultArray[j].getEValue()) {
          AlignResult tmp = resultArray[i];
          resultArray[i] = resultArray[j];
          resultArray[j] = tmp;
        }        
      }
    }
    return resultArray;
  }
  
  public ResMassSeq[] getAllSeqs() {
    return allSeqs;
  }
}
