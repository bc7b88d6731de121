/*
 * Loads the file named input_parameters in a given directory into a Properties object.
 */
package edu.ucsd.msalign.spec.align7.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AlignServer {
	/**
	 * Loads msinputDir/input_parameters, a Java properties file.
	 */
	public static Properties getInputProperties(File msinputDir) throws IOException {
		Properties properties = new Properties();
		InputStream input = new FileInputStream(new File(msinputDir, "input_parameters"));
		// Closing in finally releases the stream even when loading fails, and the exception still
		// reaches the caller.
		try {
			properties.load(input);
		} finally {
			input.close();
		}
		return properties;
	}
}
