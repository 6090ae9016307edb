/*
 * Parses an XML config file of named templates and phone entries and picks the template for a
 * given manufacturer and model. An entry whose manufacturer and model both match, ignoring case,
 * takes precedence over a "*"/"*" entry, which is used only when no match has been found before
 * it; a later match replaces an earlier one. Every parse or lookup error is caught and logged. The
 * result then keeps fileExists true, but xmlVersion stays null, since it is assigned last, and
 * callers use that to detect a bad file.
 */
package com.zallatia.unimagsdk.config;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;

import com.zallatia.unimagsdk.UMLog;
import com.zallatia.unimagsdk.io.ToneType;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class UmXmlParser {
	
	/**
	 * isGeneral is true when config came from the wildcard entry; templates is null unless it was
	 * asked for.
	 */
	public static class UMXmlParseResult {
		public boolean fileExists;
		public String xmlVersion;
		public StructConfigParameters config;
		public boolean isGeneral;
		public List<StructConfigParameters> templates;
	}
	
	public static UMXmlParseResult parseFile( String path, String manufacturer, String model, boolean readTemplates ){
		UMXmlParseResult res = new UMXmlParseResult();
		File file = path == null ? null : new File( path );
		// A null path or a missing file returns early with only fileExists set, to false.
		res.fileExists = file != null && file.isFile();
		if( !res.fileExists ){
			return res;
		}
		
		try{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( file ).getDocumentElement();
			// LinkedHashMap keeps templates in document order; a repeated name replaces the
			// earlier value but keeps its original position.
			Map<String, StructConfigParameters> templates = new LinkedHashMap<>();
			NodeList list = root.getElementsByTagName( "template" );
			for( int i = 0; i < list.getLength(); i++ ){
				Element e = (Element) list.item( i );
				templates.put( e.getAttribute( "name" ), template( e ) );
			}
			
			StructConfigParameters config = null;
			boolean isGeneral = false;
			list = root.getElementsByTagName( "phone" );
			for( int i = 0; i < list.getLength(); i++ ){
				Element e = (Element) list.item( i );
				StructConfigParameters template = templates.get( e.getAttribute( "template" ) );
				if( template == null ){
					// A phone entry that names an unknown template aborts the whole parse through
					// the catch below, leaving config and xmlVersion null.
					throw new IllegalArgumentException( "unknown template " + e.getAttribute( "template" ) );
				}
				String phoneManufacturer = e.getAttribute( "manufacturer" ), phoneModel = e.getAttribute( "model" );
				if( phoneManufacturer.equalsIgnoreCase( manufacturer ) && phoneModel.equalsIgnoreCase( model ) ){
					config = template.clone();
					isGeneral = false;
				}else if( phoneManufacturer.equals( "*" ) && phoneModel.equals( "*" ) && config == null ){
					config = template.clone();
					isGeneral = true;
				}
			}
			
			res.config = config;
			res.isGeneral = isGeneral;
			res.templates = readTemplates ? new ArrayList<>( templates.values() ) : null;
			// getAttribute returns "" rather than null for a missing attribute, so xmlVersion is
			// non-null whenever the parse reaches this line.
			res.xmlVersion = root.getAttribute( "version" );
		}catch( Exception e ){
			UMLog.w( "XML", "cannot parse " + path + ": " + e );
		}
		return res;
	}
	
	private static StructConfigParameters template( Element e ){
		StructConfigParameters cfg = new StructConfigParameters();
		// The wave attribute must be an exact ToneType constant name; valueOf throws for any other
		// value, and name() gives the same string back.
		cfg.setPowerWave( ToneType.valueOf( e.getAttribute( "wave" ) ).name() );
		cfg.setCommandTimeout( Integer.parseInt( e.getAttribute( "timeout" ) ) );
		// Readers are listed separated by whitespace, so " X  Y " becomes X and Y, each marked
		// SUPPORTED; an empty attribute yields one empty name, which valueOf rejects.
		for( String reader : e.getAttribute( "readers" ).trim().split( "\\s+" ) ){
			cfg.setSupportStatus( uniMagReader.ReaderType.valueOf( reader ), uniMagReader.SupportStatus.SUPPORTED );
		}
		return cfg;
	}
}
