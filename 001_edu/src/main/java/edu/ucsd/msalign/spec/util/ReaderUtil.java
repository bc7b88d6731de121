package edu.ucsd.msalign.spec.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ReaderUtil {
	/**
	 * Reads KEY=VALUE lines up to the line that starts with end, whose value is included; other
	 * lines are skipped. Gives an empty set when the input ends before that line.
	 */
	public static Properties readPropertiesUntil(BufferedReader input, String end) throws IOException {
		Properties properties = new Properties();
		String line;
		while ((line = input.readLine()) != null) {
			line = line.trim();
			int sep = line.indexOf('=');
			if (sep > 0) {
				properties.setProperty(line.substring(0, sep).trim(), line.substring(sep + 1).trim());
			}
			if (line.startsWith(end)) {
				return properties;
			}
		}
		return new Properties();
	}

	/**
	 * Reads the blank-separated columns of each line up to the line that starts with end; blank
	 * lines are skipped.
	 */
	public static List<String[]> readDataUntil(BufferedReader input, String end) throws IOException {
		List<String[]> data = new ArrayList<String[]>();
		String line;
		while ((line = input.readLine()) != null) {
			line = line.trim();
			if (line.startsWith(end)) {
				break;
			}
			if (!line.isEmpty()) {
				data.add(line.split("\\s+"));
			}
		}
		return data;
	}

	public static int getIntValue(Properties properties, String key) {
		return Integer.parseInt(properties.getProperty(key));
	}

	public static float getFloatValue(Properties properties, String key) {
		return Float.parseFloat(properties.getProperty(key));
	}

	public static boolean getBooleanValue(Properties properties, String key) {
		return Boolean.parseBoolean(properties.getProperty(key));
	}
}
