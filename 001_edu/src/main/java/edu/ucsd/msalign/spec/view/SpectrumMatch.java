/*
 * Builds one protein–spectrum match from a parsed property block plus the MASS_SHIFT and
 * MATCH_PAIR rows that follow it in a result reader, and turns it into a jdom "prsm" element. The
 * spectrum and sequence are looked up by id in collections the caller passes in. Each matched ion
 * (Break) is indexed twice, by peak id and by absolute residue index. toXml hands the peak index
 * to the spectrum and uses the residue index for per-residue ion elements. compareTo orders
 * matches by exact sequence and shift data, while samePeptide allows shift masses to differ
 * slightly.
 */
package edu.ucsd.msalign.spec.view;

import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.AlignmentType;
import edu.ucsd.msalign.spec.util.ReaderUtil;
import edu.ucsd.msalign.spec.util.XmlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.jdom.Element;

public class SpectrumMatch implements Comparable<SpectrumMatch> {
	/**
	 * Tolerance used by samePeptide: shift masses 10.02 and 10.06 differ by 0.04 and still match,
	 * but 10.00 and 10.06 do not.
	 */
	private static final float MAX_SHIFT_DIFF = 0.05f;
	/**
	 * Filled only by the constructor from property values and written out by toXml; being a set,
	 * repeated tags collapse.
	 */
	private Set<String> tags = new HashSet<String>();
	private int prsmId;
	private int spectrumId;
	private int sequenceId;
	private float duplicateScore;
	private float uniqueScore;
	private float eValue;
	private ResMassSeq sequence;
	private Spectrum spectrum;
	private float sequenceMass;
	private int sequenceBegin;
	private int sequenceEnd;
	private float nTermMass;
	private float cTermMass;
	private int nTermType;
	private int cTermType;
	/**
	 * DecimalFormat is not thread-safe, so this shared instance is only used inside the
	 * synchronized block of formatNumber.
	 */
	private static final DecimalFormat evalueFormat =
		(DecimalFormat)DecimalFormat.getInstance();
	/**
	 * With the pattern set below, 0.000123 becomes "1.2E-4": one integer digit and at most one
	 * fraction digit.
	 */
	private static String formatNumber(float number) {
		synchronized (evalueFormat) {
			return evalueFormat.format(number);
		}
	}
	/**
	 * Stays -1 until setPeptideId is called, and toXml writes whatever value is held at that
	 * point.
	 */
	private int peptideId = -1;
	private AlignmentType alignmentType;

	public int getPrsmId() { return prsmId; }
	public int getSpectrumId() { return spectrumId; }
	public int getSequenceId() { return sequenceId; }
	public float getNTermMass() { return nTermMass; }
	public float getCTermMass() { return cTermMass; }
	public int getSequenceBegin() { return sequenceBegin; }
	public int getSequenceEnd() { return sequenceEnd; }
	public ResMassSeq getSequence() { return sequence; }
	public void setPeptideId(int peptideId) {
		this.peptideId = peptideId;
	}
	public float getEValue() { return eValue; }
	/**
	 * Returns the live list, which compareTo and samePeptide read from the other match.
	 */
	public List<Shift> getShifts() { return shifts; }
	public Set<String> getTags() { return tags; }
	static {
		// Runs after evalueFormat's initializer because static initializers execute in textual
		// order. Forcing '.' as the separator keeps the output independent of the default locale.
		evalueFormat.applyPattern("0.#E0");
		DecimalFormatSymbols decimalFormatSymbols =
			evalueFormat.getDecimalFormatSymbols();
		decimalFormatSymbols.setDecimalSeparator('.');
		evalueFormat.setDecimalFormatSymbols(decimalFormatSymbols);
	}
	private List<Shift> shifts = new ArrayList<Shift>();
	/**
	 * Keyed by peak id; residueBreaks below is keyed by absolute residue index. The same Break
	 * object is stored in both maps.
	 */
	private Map<Integer, List<Break>> peakBreaks =
		new HashMap<Integer, List<Break>>();
	private Map<Integer, List<Break>> residueBreaks =
		new HashMap<Integer, List<Break>>();

	/**
	 * prop must already hold the match's properties. The reader must be positioned at the
	 * mass-shift rows, since these are read first, then lines are skipped up to BEGIN MATCH_PAIR,
	 * then match rows are read. sequenceId is used as a list index, and spectrumId must be a key
	 * of spectrums because each match row asks the spectrum for a peak charge.
	 */
	public SpectrumMatch(BufferedReader result, Properties prop,
			Map<Integer, Spectrum> spectrums, List<ResMassSeq> sequences)
		throws IOException {
		prsmId = ReaderUtil.getIntValue(prop, "PRSM_ID");
		spectrumId = ReaderUtil.getIntValue(prop, "SPECTRUM_ID");
		spectrum = spectrums.get(spectrumId);
		sequenceId = ReaderUtil.getIntValue(prop, "SEQUENCE_ID");
		sequence = sequences.get(sequenceId);
		sequenceMass = ReaderUtil.getFloatValue(prop, "SEQUENCE_MASS");
		sequenceBegin = ReaderUtil.getIntValue(prop, "SEQUENCE_BEGIN");
		sequenceEnd = ReaderUtil.getIntValue(prop, "SEQUENCE_END");
		int internalShifts = ReaderUtil.getIntValue(prop, "INTERNAL_SHIFT_NUM");
		// Any internal shift tags the match "internal".
		if (internalShifts > 0) {
			tags.add("internal");
		}
		nTermType = ReaderUtil.getIntValue(prop, "N_TERMINAL_TYPE");
		nTermMass = ReaderUtil.getFloatValue(prop, "N_TERMINAL_CUT_MASS");
		cTermType = ReaderUtil.getIntValue(prop, "C_TERMINAL_TYPE");
		cTermMass = ReaderUtil.getFloatValue(prop, "C_TERMINAL_CUT_MASS");
		duplicateScore = ReaderUtil.getFloatValue(prop, "DUPLICATE_SCORE");
		uniqueScore = ReaderUtil.getFloatValue(prop, "UNIQUE_SCORE");
		eValue = ReaderUtil.getFloatValue(prop, "E_VALUE");
		int nmeType = ReaderUtil.getIntValue(prop, "NME_TYPE");
		if (nmeType > 0) {
			tags.add("nme" + nmeType);
		}
		int signalPeptideType = ReaderUtil.getIntValue(prop, "SIGNAL_PEPTIDE_TYPE");
		if (signalPeptideType > 0) {
			tags.add("spt" + signalPeptideType);
		}
		boolean isAlternativeStart = ReaderUtil.getBooleanValue(prop, "ALTERNATIVE_START");
		if (isAlternativeStart) {
			tags.add("alternative");
		}
		// Tagged "unusual-nmod" only when neither an NME type nor a signal peptide type is set.
		if (nmeType == 0 && signalPeptideType == 0) {
			tags.add("unusual-nmod");
		}
		if (cTermType == 1) {
			tags.add("c-truncation");
		}
		alignmentType = AlignmentType.getAlignmentType(ReaderUtil.getIntValue(
			prop, "SEMI_GLOBAL_TYPE"));
		// Column 1 is stored plus one as leftPos; column 2 becomes rightPos and column 3 the mass.
		// toXml relies on this form when it places shift markers.
		List<String[]> datas = ReaderUtil.readDataUntil(result, "END MASS_SHIFT");
		for (String[] data : datas) {
			Shift shift = new Shift();
			shift.setLeftPos(Integer.parseInt(data[1]) + 1);
			shift.setRightPos(Integer.parseInt(data[2]));
			shift.setMass(Float.parseFloat(data[3]));
			shifts.add(shift);
		}
		ReaderUtil.readPropertiesUntil(result, "BEGIN MATCH_PAIR");
		datas = ReaderUtil.readDataUntil(result, "END MATCH_PAIR");
		for (String[] data : datas) {
			// Columns: 0 match id, 2 peak id, 3 recalibration mass, 4 ion type, 5 ion position, 6
			// mass shift, 7 fragment mass. For example, with sequenceBegin 10 and ionPos 3, a
			// forward ion lands on residue 12; a reverse ion with sequenceEnd 50 lands on residue
			// 47.
			int ionPos = Integer.parseInt(data[5]);
			Break b = new Break(data[4].charAt(0));
			// reverse ions are counted from the sequence end
			int pos = b.isReverse() ? sequenceEnd - ionPos : sequenceBegin + ionPos - 1;
			int peakId = Integer.parseInt(data[2]);
			b.setPeakId(peakId);
			b.setCharge(spectrum.getPeakCharge(peakId));
			b.setIonPosition(ionPos);
			b.setResidueId(pos);
			b.setMassShift(Float.parseFloat(data[6]));
			b.setRecalibrationMass(Float.parseFloat(data[3]));
			b.setFragmentMass(Float.parseFloat(data[7]));
			b.setMatchId(Integer.parseInt(data[0]));
			saveBreak(peakBreaks, peakId, b);
			saveBreak(residueBreaks, pos, b);
		}
	}
	/**
	 * Orders by acid string, then begin, end, shift count, and then pairwise by shift index on
	 * left, right and exact mass. Shift list order therefore matters.
	 */
	@Override
	public int compareTo(SpectrumMatch match) {
		int comp = sequence.getAcidString().compareTo(
			match.getSequence().getAcidString());
		if (comp != 0) {
			return comp;
		}
		comp = sequenceBegin - match.getSequenceBegin();
		if (comp != 0) {
			return comp;
		}
		comp = sequenceEnd - match.getSequenceEnd();
		if (comp != 0) {
			return comp;
		}
		List<Shift> otherShifts = match.getShifts();
		comp = shifts.size() - otherShifts.size();
		if (comp != 0) {
			return comp;
		}
		for (int i = 0; i < shifts.size(); i++) {
			Shift s1 = shifts.get(i);
			Shift s2 = otherShifts.get(i);
			comp = s1.getLeftPos() - s2.getLeftPos();
			if (comp != 0) {
				return comp;
			}
			comp = s1.getRightPos() - s2.getRightPos();
			if (comp != 0) {
				return comp;
			}
			float compFloat = s1.getMass() - s2.getMass();
			if (compFloat != 0) {
				return compFloat < 0 ? -1 : 1;
			}
		}
		return 0;
	}
	/**
	 * Same keys as compareTo, except that shift positions are ignored and masses only need to
	 * agree within MAX_SHIFT_DIFF. So a compareTo result of 0 implies true.
	 */
	public boolean samePeptide(SpectrumMatch match) {
		int diff = sequence.getAcidString().compareTo(
			match.getSequence().getAcidString());
		if (diff != 0) {
			return false;
		}
		diff = sequenceBegin - match.getSequenceBegin();
		if (diff != 0) {
			return false;
		}
		diff = sequenceEnd - match.getSequenceEnd();
		if (diff != 0) {
			return false;
		}
		List<Shift> otherShifts = match.getShifts();
		diff = shifts.size() - otherShifts.size();
		if (diff != 0) {
			return false;
		}
		for (int i = 0; i < shifts.size(); i++) {
			Shift s1 = shifts.get(i);
			Shift s2 = otherShifts.get(i);
			float diffFloat = Math.abs(s1.getMass() - s2.getMass());
			if (diffFloat > MAX_SHIFT_DIFF) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Creates the list for a key on first use. It is used for both peak and residue keys despite
	 * the parameter name.
	 */
	private void saveBreak(Map<Integer, List<Break>> breaksMap,
			int peakId, Break b) {
		if (!breaksMap.containsKey(peakId)) {
			breaksMap.put(peakId, new ArrayList<Break>());
		}
		breaksMap.get(peakId).add(b);
	}
	/**
	 * The element holds ids, scores, the formatted e-value, tags, the sequence name, the spectrum
	 * content with its peak breaks, and finally the align element.
	 */
	public Element toXml() {
		Element prsm = new Element("prsm");
		XmlUtil.addElement(prsm, "prsm-id", prsmId);
		XmlUtil.addElement(prsm, "spectrum-id", spectrumId);
		XmlUtil.addElement(prsm, "sequence-id", sequenceId);
		XmlUtil.addElement(prsm, "peptide-id", peptideId);
		XmlUtil.addElement(prsm, "duplicate-score", duplicateScore);
		XmlUtil.addElement(prsm, "unique-score", uniqueScore);
		XmlUtil.addElement(prsm, "e-value", formatNumber(eValue));
		XmlUtil.addElement(prsm, "sequence-mass", sequenceMass);
		XmlUtil.addElement(prsm, "alignment-type", alignmentType.toString());
		XmlUtil.addTags(prsm, tags);
		XmlUtil.addElement(prsm, "sequence-name", sequence.getName());
		spectrum.addToXml(prsm, peakBreaks);
		Element align = new Element("align");
		String acids = sequence.getAcidString();
		// Residues before the match go into align-start. For acids of length 20 with begin 3 and
		// end 15, residues 0–2 go there, 16–19 go into align-finish, and 3–15 go directly under
		// align.
		if (sequenceBegin > 0) {
			Element alignStart = new Element("align-start");
			for (int i = 0; i < sequenceBegin; i++) {
				addResidue(alignStart, acids, i);
			}
			align.addContent(alignStart);
			XmlUtil.addElement(align, "n-term-mass", nTermMass);
		}
		// True only when at least one residue follows sequenceEnd.
		if (sequenceEnd + 1 < acids.length()) {
			Element alignFinish = new Element("align-finish");
			for (int i = sequenceEnd + 1; i < acids.length(); i++) {
				addResidue(alignFinish, acids, i);
			}
			align.addContent(alignFinish);
			XmlUtil.addElement(align, "c-term-mass", cTermMass);
		}
		// For a file shift row of 4 and 7, leftPos is 5 and rightPos is 7. Residue 5 gets
		// shift-start and in-shift (5 ≤ 5 and 7 > 6), and residue 6 gets shift-finish.
		for (int i = sequenceBegin; i < sequenceEnd + 1; i++) {
			Element residue = addResidue(align, acids, i);
			for (Shift shift : shifts) {
				int leftPos = shift.getLeftPos();
				int rightPos = shift.getRightPos();
				if (leftPos == i) {
					XmlUtil.addElement(residue, "shift-start", shift.getMass());
				}
				if (rightPos == i + 1) {
					XmlUtil.addElement(residue, "shift-finish");
				}
				if (leftPos <= i && rightPos > i + 1) {
					XmlUtil.addElement(residue, "in-shift");
				}
			}
			// Residues with no matched ions have no entry in the map and get no ion children.
			List<Break> breaks = residueBreaks.get(i);
			if (breaks != null) {
				for (Break b : breaks) {
					Element ion = new Element("ion");
					char breakType = Character.toLowerCase(b.getType());
					XmlUtil.addElement(ion, "type", breakType);
					XmlUtil.addElement(ion, "charge", b.getCharge());
					// Adds an empty marker element named after the lowercased type, such as
					// "b-ion".
					XmlUtil.addElement(ion, breakType + "-ion");
					XmlUtil.addElement(ion, "peak-id", b.getPeakId());
					residue.addContent(ion);
				}
			}
		}
		prsm.addContent(align);
		return prsm;
	}
	/**
	 * Returns the appended residue so that toXml can attach shift and ion children to it.
	 */
	private Element addResidue(Element align, String acids, int i) {
		Element residue = new Element("residue");
		XmlUtil.addElement(residue, "residue-id", i);
		XmlUtil.addElement(residue, "acid", acids.charAt(i));
		align.addContent(residue);
		return residue;
	}
}
