/*
 * Turns MS-Align output into a set of XML pages. processResult loads the input spectra by id and
 * the FASTA protein list, then reads each match from msoutput/result.txt whose E-value is below
 * the cutoff. It groups matches into peptides and peptides into proteins. Finally it writes an
 * index, one page per match, per peptide and per protein, and summary lists of peptides and
 * proteins under the dataset's xml directory.
 */
package edu.ucsd.msalign.spec.view;

import edu.ucsd.msalign.res.ResList;
import edu.ucsd.msalign.res.ResListFactory;
import edu.ucsd.msalign.seq.FastaReader;
import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.AlignMng;
import edu.ucsd.msalign.spec.align7.main.AlignServer;
import edu.ucsd.msalign.spec.util.ReaderUtil;
import edu.ucsd.msalign.spec.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ResultProcessor {

    private static final Logger log = Logger.getLogger(ResultProcessor.class);

    private XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
    /**
     * Matches are kept only when their E-value is strictly below this cutoff.
     */
    private double maxEValue = 100000;

    public void setMaxEValue(double maxEValue) {
        this.maxEValue = maxEValue;
    }

    /**
     * The arguments, all optional, are the dataset directory, the FASTA file name inside its
     * msinput directory and the E-value cutoff.
     */
    public static void main(String[] args) throws Exception {
        String dataset = "data/set8";
        String proteinDatabaseName = "prot.fasta";
        if (args.length > 0) {
            dataset = args[0];
        }
        if (args.length > 1) {
            proteinDatabaseName = args[1];
        }
        ResultProcessor resultProcessor = new ResultProcessor();
        if (args.length > 2) {
            resultProcessor.setMaxEValue(Double.parseDouble(args[2]));
        }
        resultProcessor.processResult(new File(dataset), proteinDatabaseName);
    }

    public void processResult(File datasetDir, String proteinDatabaseFilename) throws Exception {
        log.debug("star result processing");

        File msinputDir = new File(datasetDir, "msinput");
        BufferedReader input = getBufferedReader(new File(msinputDir, "input_data"));
        HashMap<Integer, Spectrum> spectrums = new HashMap<Integer, Spectrum>();
        AlignMng mng = new AlignMng(AlignServer.getInputProperties(msinputDir));
        Properties properties;
        try {
            // Reading goes on until readPropertiesUntil returns no properties, and Spectrum is
            // handed the same reader for the rest of each block. A repeated id replaces the
            // earlier spectrum in the map.
            while ((properties = ReaderUtil.readPropertiesUntil(input, "PRECURSOR_MASS")).size() > 0) {
                Spectrum spectrum = new Spectrum(properties, input);
                spectrums.put(spectrum.getId(), spectrum);
            }
        } finally {
            input.close();
        }
        log.debug("spectrums data loaded");
        // The residue list named in the input properties is needed to turn FASTA entries into
        // residue mass sequences.
        ResList resList = ResListFactory.getInstance(mng.resFileName);
        FastaReader fastaReader = new FastaReader(new File(msinputDir, proteinDatabaseFilename), resList, false);
        List<ResMassSeq> sequences = new ArrayList<ResMassSeq>();
        ResMassSeq seq;
        while ((seq = fastaReader.getNextResMassSeq()) != null) {
            // The list position of each sequence serves as its sequence id, since the protein
            // lookup below uses sequences.get(sequenceId).
            sequences.add(seq);
        }
        log.debug("protein database loaded");

        BufferedReader result = getBufferedReader(new File(new File(datasetDir, "msoutput"), "result.txt"));
        File outputDir = new File(datasetDir, "xml");
        // mkdirs also creates the xml directory itself, and all four subdirectories must exist
        // before the pages are written.
        new File(outputDir, "proteins").mkdirs();
        new File(outputDir, "sequences").mkdirs();
        new File(outputDir, "peptides").mkdirs();
        new File(outputDir, "prsms").mkdirs();
        Map<Integer, List<SpectrumMatch>> spectrumMatches = new HashMap<Integer, List<SpectrumMatch>>();
        Map<Integer, Protein> proteins = new HashMap<Integer, Protein>();
        List<SpectrumMatch> prsms = new ArrayList<SpectrumMatch>();
        try {
            while ((properties = ReaderUtil.readPropertiesUntil(result, "BEGIN MASS_SHIFT")).size() > 0) {
                SpectrumMatch prsm = new SpectrumMatch(result, properties, spectrums, sequences);
                // A match at or above maxEValue is dropped before grouping, so it appears in no
                // page or count.
                if (prsm.getEValue() < maxEValue) {
                    prsms.add(prsm);
                    saveMatch(spectrumMatches, prsm.getSpectrumId(), prsm);
                }
            }
        } finally {
            result.close();
        }
        log.debug("MS-Align results loaded");
        List<SpectrumMatch> orderedPrsms = new ArrayList<SpectrumMatch>();
        orderedPrsms.addAll(prsms);
        // Sorting a copy leaves prsms in file order, which the per-match pages and the
        // per-spectrum lists keep.
        Collections.sort(orderedPrsms);
        int peptideId = 0;
        int totalMatches = prsms.size();
        List<Peptide> peptides = new ArrayList<Peptide>();


        // consecutive matches of the same peptide in sorted order are grouped together
        Peptide curPeptide = null;
        for (int i = 0; i < totalMatches; i++) {
            SpectrumMatch cur = orderedPrsms.get(i);
            // A new peptide gets the next id, starting at 1, and its protein is created the first
            // time its sequence id is seen.
            if (curPeptide == null) {
                peptideId++;
                curPeptide = new Peptide(peptideId, cur);
                peptides.add(curPeptide);
                int sequenceId = cur.getSequenceId();
                if (!proteins.containsKey(sequenceId)) {
                    proteins.put(sequenceId, new Protein(sequenceId, sequences.get(sequenceId)));
                }
                proteins.get(sequenceId).addPeptide(curPeptide);

            } else {
                curPeptide.addSpectrumMatch(cur);
            }
            // The group stays open while the next match is the same peptide. With sorted matches
            // A, A, B, peptide 1 receives both A matches and B starts peptide 2. Only adjacent
            // matches are merged, so grouping relies on the sort placing equal peptides next to
            // each other.
            if ((i != totalMatches - 1 && cur.samePeptide(orderedPrsms.get(i + 1)))) {
                // do nothing...
            } else {
                curPeptide = null;
            }
        }
        log.debug("PrSM processing finished.");

        Document index = new Document();
        Element root = new Element("index");
        index.addContent(root);
        XmlUtil.addElement(root, "total-prsm", totalMatches);
        XmlUtil.addElement(root, "total-peptide", peptides.size());
        XmlUtil.addElement(root, "total-sequence", proteins.size());

        // Each slot holds how many peptides have that number of modifications; a peptide with 100
        // or more shifts would exceed the array.
        int[] modificationsCount = new int[100];
        for (Peptide peptide : peptides) {
            modificationsCount[peptide.getModificationCount()]++;
        }

        for (int i = 0; i < modificationsCount.length; i++) {
            int count = modificationsCount[i];
            // Only counts above zero are written, in ascending order of modification number.
            if (count > 0) {
                Element modificationStat = new Element("modification-stat");
                XmlUtil.addElement(modificationStat, "number", i);
                XmlUtil.addElement(modificationStat, "count", count);
                root.addContent(modificationStat);
            }
        }
        for (SpectrumMatch prsm : prsms) {
            Document doc = new Document();
            doc.setRootElement(prsm.toXml());
            int prsmId = prsm.getPrsmId();
            // Each match has a page of its own, named by its prsm id, so matches of the same
            // spectrum all remain.
            saveXml(doc, outputDir + "/prsms/prsm" + prsmId + ".xml");
        }
        log.debug("PrSMs XMLs saved.");
        Element spectrumsNode = new Element("spectrums");
        root.addContent(spectrumsNode);
        ArrayList<Integer> keys = new ArrayList<Integer>(spectrumMatches.keySet());
        Collections.sort(keys);
        // Spectra appear in ascending id order, each with its matches in file order; only spectra
        // with a kept match are listed.
        for (Integer spectrumId : keys) {
            Element spectrum = new Element("spectrum");
            XmlUtil.addElement(spectrum, "spectrum-id", spectrumId.intValue());
            for (SpectrumMatch prsm : spectrumMatches.get(spectrumId)) {
                spectrum.addContent(prsm.toXml());
            }
            spectrumsNode.addContent(spectrum);
        }

        // The index is written after the spectrums node is attached, since root is reused for the
        // peptide list below.
        saveXml(index, outputDir + "/index.xml");
        log.debug("index.xml saved.");
        Document peptidesDoc = new Document();
        root = new Element("peptides");
        peptidesDoc.setRootElement(root);
        for (Peptide peptide : peptides) {
            Document peptideDoc = new Document();
            Element peptideRoot = new Element("peptide-page");
            peptideDoc.setRootElement(peptideRoot);
            // toXml is called twice because a JDOM element can belong to only one parent, so the
            // page and the list each need their own copy.
            peptideRoot.addContent(peptide.toXml());
            saveXml(peptideDoc, outputDir + "/peptides/peptide" + peptide.getPeptideId() + ".xml");
            root.addContent(peptide.toXml());


        }
        saveXml(peptidesDoc, outputDir + "/index-peptide.xml");
        log.debug("Peptides XMLs  saved.");

        Document proteinsDoc = new Document();
        Element proteinsRoot = new Element("proteins");
        proteinsDoc.setRootElement(proteinsRoot);
        // HashMap iteration leaves the order of proteins in proteins.xml unspecified; toXml is
        // again built once per document.
        for (Protein protein : proteins.values()) {
            proteinsRoot.addContent(protein.toXml());
            Document proteinDoc = new Document();
            proteinDoc.setRootElement(protein.toXml());
            saveXml(proteinDoc, outputDir + "/proteins/protein" + protein.getProteinId() + ".xml");
        }
        saveXml(proteinsDoc, outputDir + "/proteins.xml");
        log.debug("proteins.xml saved.");


    }

    private BufferedReader getBufferedReader(File file) throws FileNotFoundException {
        // Decodes with the platform default charset.
        return new BufferedReader(new InputStreamReader(new FileInputStream(file)));
    }

    private void saveMatch(Map<Integer, List<SpectrumMatch>> matchesMap, int keyId, SpectrumMatch prsm) {
        // Creates the list on the first match for a spectrum id and appends later matches in call
        // order.
        if (!matchesMap.containsKey(keyId)) {
            matchesMap.put(keyId, new ArrayList<SpectrumMatch>());
        }
        matchesMap.get(keyId).add(prsm);
    }

    private void saveXml(Document doc, String fileName) throws IOException {
        FileWriter writer = null;
        try {
            writer = new FileWriter(fileName);
            outputter.output(doc, writer);
        } catch (IOException e) {
            log.error("Error saving xml", e);
            throw new RuntimeException(e);
        } finally {
            if (writer != null) writer.close();
        }
    }


}
