/*
 * Collects command lines for a configuration, filling format strings from named parameters read
 * out of an XML document. readParameters must be called before any lookup, because paramMap starts
 * as null.
 */
package edu.ucsd.ccms.common;

import edu.ucsd.saint.commons.xml.XmlUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CommandBuilder {
	private List<String> commands  = new LinkedList<String>();
	private Map<String, Element> paramMap = null;
	
	public void addCommand(String cmd){ commands.add(cmd); }
	
	public List<String> getCommands(){ return commands; }
	
	public String getParamValue(String paramName){
		Element param = paramMap.get(paramName);
		return param != null ? param.getTextContent() : null;
	}
	
	public void readParameters(Document doc){ paramMap = XmlUtils.getNamedMap(doc, "parameter"); }
	
	/**
	 * Adds nothing when the parameter is absent.
	 */
	public void writeIfParamExists(String format, String paramName){
		String value = getParamValue(paramName);
		if(value != null){ commands.add(String.format(format, value)); }
	}
	
	/**
	 * Adds the format filled with the expected value when the parameter equals it, or the bare
	 * format when both are null, and returns whether a line was added.
	 */
	public boolean writeIfParamEquals(String format, String paramName, String value){
		String paramValue = getParamValue(paramName);
		String command = null;
		if(value == null && paramValue == null) {command = String.format(format);}
		if((value != null) && value.equals(paramValue)){ command = String.format(format, value); }
		
		if(command != null){ commands.add(command); }
		
		return command != null;
	}
	
	/**
	 * Falls back to the given default when the parameter is absent, so a line is always added.
	 */
	public void writeParamWithDefault(String format, String paramName, String value){
		String paramValue = getParamValue(paramName);
		if(paramValue == null) paramValue = value;
		commands.add(String.format(format, paramValue));
	}
}
