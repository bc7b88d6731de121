/*
 * Holds the peptides mapped to one protein sequence and renders them, with their matches, as XML.
 */
package edu.ucsd.msalign.spec.view;

import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class Protein {
    private int proteinId;
    private ResMassSeq sequence;
    /**
     * Filled through addPeptide in call order.
     */
    List<Peptide> peptides = new ArrayList<Peptide>();

    public Protein( int proteinId, ResMassSeq sequence) {
        this.proteinId = proteinId;
        this.sequence = sequence;
    }

    public int getProteinId() {
        return proteinId;
    }

    public void addPeptide(Peptide peptide) {
        peptides.add(peptide);
    }

    public Element toXml() {
        Element protein = new Element("protein");
        XmlUtil.addElement(protein, "protein-id", proteinId);
        XmlUtil.addElement(protein, "protein-name", sequence.getName());
        XmlUtil.addElement(protein, "peptides-count", peptides.size());
        // Each peptide element already lists its matches, and addInterestingTags then adds every
        // match again directly under the protein, along with the union of their tags.
        for (Peptide p : peptides) {
            protein.addContent(p.toXml());
        }
        Peptide.addInterestingTags(protein, peptides);
        return protein;
    }
}
