package edu.ucsd.msalign.res;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a residue list: residue elements with an acid letter and a mass.
 */
public class ResListFactory {
	/**
	 * Reads the file when it exists, else the classpath resource of that name.
	 */
	public static ResList getInstance(String fileName) throws Exception {
		File file = new File(fileName);
		InputStream input = file.exists() ? new FileInputStream(file)
				: ResListFactory.class.getClassLoader().getResourceAsStream(fileName);
		if (input == null) {
			throw new FileNotFoundException("Residue file not found: " + fileName);
		}
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(input).getElementsByTagName("residue");
			Res[] residues = new Res[nodes.getLength()];
			for (int i = 0; i < residues.length; i++) {
				Element e = (Element) nodes.item(i);
				residues[i] = new Res(e.getAttribute("acid").charAt(0), Double.parseDouble(e.getAttribute("mass")));
			}
			return new ResList(residues);
		} finally {
			input.close();
		}
	}
}
