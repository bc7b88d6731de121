/*
 * Groups spectrum matches that share one peptide under a numeric peptide id and renders them as
 * XML. The first match fixes the sequence and sequence id, and every added match is stamped with
 * the peptide id. The static addInterestingTags is shared with Protein to append match elements
 * and their merged tags.
 */
package edu.ucsd.msalign.spec.view;

import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class Peptide {

    private int peptideId;
    private int sequenceId;
    private ResMassSeq sequence;
    private List<SpectrumMatch> matches = new ArrayList<SpectrumMatch>();

    public Peptide(int peptideId, SpectrumMatch match) {
        this.peptideId = peptideId;
        this.sequenceId = match.getSequenceId();
        this.sequence = match.getSequence();
        addSpectrumMatch(match);
    }

    public void addSpectrumMatch(SpectrumMatch spectrumMatch) {
        matches.add(spectrumMatch);
        // Writes this peptide's id back into the match, so a match shows which group holds it.
        spectrumMatch.setPeptideId(peptideId);
    }

    public int getModificationCount() {
        // Reads the shift count from the first match only; the constructor guarantees that one
        // exists.
        return matches.get(0).getShifts().size();
    }

    public int getPeptideId() {
        return peptideId;
    }

    public List<SpectrumMatch> getMatches() {
        return matches;
    }

    public Element toXml() {
        Element peptide = new Element("peptide");
        XmlUtil.addElement(peptide, "peptide-id", peptideId);
        XmlUtil.addElement(peptide, "sequence-name", sequence.getName());
        XmlUtil.addElement(peptide, "sequence-id", sequenceId);
        XmlUtil.addElement(peptide, "match-count", matches.size());

        List<Peptide> peptides = new ArrayList<Peptide>();
        peptides.add(this);
        addInterestingTags(peptide, peptides);
        return peptide;
    }

    public static void addInterestingTags(Element tag, Collection<Peptide> peptides) {
        // A set drops tags repeated across matches, so each distinct tag is added once, after all
        // the match elements.
        Set<String> tags = new HashSet<String>();
        for (Peptide peptide : peptides) {
            for (SpectrumMatch match : peptide.getMatches()) {
                tag.addContent(match.toXml());
                tags.addAll(match.getTags());
            }
        }
        XmlUtil.addTags(tag, tags);
    }

}
