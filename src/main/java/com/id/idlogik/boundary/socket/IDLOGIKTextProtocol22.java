package com.id.idlogik.boundary.socket;

import com.id.idlogik.app.ParameterErrorDescriptor;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.Task;
import com.id.shared.app.RawData;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class IDLOGIKTextProtocol22 extends IDLOGIKTextProtocol{
	
	private final static IDLOGIKProtocolVersion protocol = IDLOGIKProtocolVersion.TEXT_2_2;
	
	private final static int TYPE_PAREMETERS = 0;
	private final static int TYPE_RESULT_ITEM = 1;
	private final static int TYPE_ERROR_DESCRIPTOR = 2;
	
	// Zuletzt geschriebener Protokollstring
	private String testWriteString = null;
	
	@Override
	public String getProtocol() {
		return protocol.getProtocol();
	}
	@Override
	public String getVersion(){
		return protocol.getVersion();
	}
	
	@Override
	public String getFieldSeperator(){
		return field_seperator;
	}
	
	@Override
	public String getHeader(){
		return protocol.getProtocol()
			.concat(block_seperator)
			.concat(protocol.getVersion());
	}
	
	public IDLOGIKTextProtocol22() {
		super();
	}

	@Override
	public IDLOGIKProtocol createNewInstance() {
		return new IDLOGIKTextProtocol22();
	}

	/**
	 * Erstellt einen Protokollstring fuer das Versenden an den Partner
	 * 
	 * @param paramTask
	 * @param withParameters
	 * @return
	 */
	@Override
	@Deprecated
	public String compose(Task paramTask, boolean withParameters){
		
		StringBuilder out = new StringBuilder();
		
		// HEADER
		out.append(getHeader());

		out.append(block_seperator)
			.append(paramTask.getServiceName())
			.append(block_seperator)
			.append(String.valueOf(paramTask.getStatus()))
			.append(block_seperator);

		// PARAMETER schreiben
        if(withParameters){
        	
    		java.util.Properties param = paramTask.getParameter();
    		
    		// An empty parameter set writes no parameter block at all, so the reader sees no tag
    		// 0.
    		if(!param.isEmpty()){
    			
	    		out.append(String.valueOf(TYPE_PAREMETERS)).append(field_seperator);
	    		
	    		Enumeration ke = param.keys();
	    		
	    		while(ke.hasMoreElements()){
	    			String key = (String)ke.nextElement();
	    			out.append(key)
		    			.append("=")
		    			.append(param.get(key));
	    			
	    			if(ke.hasMoreElements()) {
	    				out.append(getFieldSeperator());
	    			}
	    		}

				out.append(block_seperator);
	    		
    		}
    		
    		
        }
        
        // DEST_CHARSET is read even when parameters are not written. An unknown charset name
        // leaves values unmapped instead of failing.
        String curDestCode = paramTask.getParameter().getProperty("DEST_CHARSET");

        Charset _charSet = null;
        try{
        	if(curDestCode != null) _charSet = Charset.forName(curDestCode);
        }catch (Exception e) {
        	_charSet = null;
        }

        List items = paramTask.getResultItems();
        
        // ResultItems SCHREIBEN
        try{
        	
			if(items != null){
	        	for (int i = 0, n = items.size(); i < n; i++)
	        		writeBlock((ResultItem)items.get(i),out, _charSet);
			}
	        
        }catch (Exception e) {
			// Any failure while writing result items yields null for the whole task. In that case
			// write fails with an IOException and sends nothing.
			return null;
        }

        // Errors schreiben
        List errors = paramTask.getErrors();
        if(errors != null){
	        for(int i=0;i<errors.size();i++){		        	
	        	writeBlock((ParameterErrorDescriptor)errors.get(i), out);
	        }
        }
        
        return out.toString();
		
	}
	
	@Override
	public void write(Task _paramTask, OutputStream _os, String _encoding, boolean _withParam) throws Exception{
		String curProt = compose(_paramTask, _withParam);
		// The last composed string is kept on the instance, so one instance should not be shared
		// across concurrent writes.
		testWriteString = curProt;
		if(curProt == null) throw new IOException("Task " + _paramTask.getServiceName() + " could not be composed");
		_os.write(curProt.concat(EOL).getBytes(_encoding));
	}
	
	@Override
	public Task decompose(String _paramStr){

		DecomposeState _state = new DecomposeState();
		_state.setTaskLen(_paramStr.length());

		String curProto = extractValue(_paramStr, block_c_seperator, _state);
		
		String curVersion = extractValue(_paramStr, block_c_seperator, _state);
		
		// Protocol and version both come from TEXT_2_2, so 2.1 strings are rejected here and
		// return null.
		if(curProto == null || !curProto.equals(getProtocol())){
			return null;
		}else if(curVersion == null || !curVersion.equals(getVersion())){
			return null;
		}
		
		String serviceName = extractValue(_paramStr, block_c_seperator, _state);
		
		String status = extractValue(_paramStr, block_c_seperator, _state);
		
		Task curTask = new Task();
		
		curTask.setServiceName(serviceName);
		
		// A non-numeric status field throws NumberFormatException to the caller.
		curTask.setStatus(Integer.valueOf(status));
		
		this.readItems(_paramStr, curTask, _state);
		
		return curTask;
	}
	
	/**
	 * Schreibt ein ResultItem ohne Zeichensatz-Umwandlung
	 * 
	 * @param item
	 * @param _sb
	 * @throws Exception
	 */
	public void writeBlock(ResultItem item, StringBuilder _sb) throws Exception{
		writeBlock(item, _sb,null);
	}
	
	public void writeBlock(ResultItem item, StringBuilder _sb, Charset _charSet) throws Exception{
		_sb.append(String.valueOf(TYPE_RESULT_ITEM)).append(field_seperator);
		
		_sb.append(String.valueOf(item.getLevel()))
			.append(field_seperator);
		
		String resName = item.getName();
		
		if(resName != null) _sb.append(resName);
		
		_sb.append(field_seperator);
		
		boolean isString = item.isStringValue();
		if(isString){
			_sb.append("1");
		}else{
			_sb.append("0");
		}

		String valLine = item.getValueString();
		
		// The mapped string may differ in length from getValueLength, so the length of the
		// string as written is sent. The reader cuts the value by that length.
		if(_charSet != null) valLine = new CharsetMapper().map(valLine, _charSet);

		_sb.append(field_seperator)
			.append(Integer.toString(valLine.length()))
			.append(field_seperator)
			;

		_sb.append(valLine);

		Properties prop = item.getAttributes();
		Enumeration enu = prop.keys();

		// Attribute ohne Wert werden mit leerem Wert geschrieben
		while(enu.hasMoreElements()){

			String key = (String)enu.nextElement();
			Object value = prop.get(key);
			
			if(_charSet != null && value instanceof String)
				value = new CharsetMapper().map(value.toString(), _charSet);

			if(key != null){
				
				_sb.append(field_seperator)
					.append(key)
					.append("=");
							
				// A null attribute value is written as "key=", which reads back as an empty
				// string.
				_sb.append(value != null ? value : "");
				
			}
		}

		_sb.append(block_seperator);

		// Die Unterelemente werden in der Reihenfolge geschrieben, in der sie gesetzt wurden
		Iterator itr = item.getSubElements().iterator();
		while(itr.hasNext()){
			
			writeBlock((ResultItem)itr.next(), _sb,_charSet);
			
		}
		
	}
	
	// Schreibt einen Fehlerblock zu einem fehlerhaften Parameter
	private void writeBlock(ParameterErrorDescriptor errorItem, StringBuilder _sb){

		_sb.append(String.valueOf(TYPE_ERROR_DESCRIPTOR)).append(field_seperator);

		if(errorItem.getParameterName() != null) _sb.append(errorItem.getParameterName());
		_sb.append(field_seperator);
		if(errorItem.getParameterValue() != null) _sb.append(errorItem.getParameterValue());
		_sb.append(field_seperator);
		if(errorItem.getDescription() != null) _sb.append(errorItem.getDescription());
		_sb.append(field_seperator);
		_sb.append(String.valueOf(errorItem.getType()));
		
		_sb.append(block_seperator);
		
	}

	/**
	 * Liest die Parameter aus dem uebergebenen Parameter-String ein
	 * 
	 * Logik beachtet auch ein leeres Feld und wandelt es in eine leere Property-Umgebung um
	 * 
	 * @param paramProp
	 * @return
	 */
	private Properties readParameters(String paramProp){
		Properties prop = new Properties();
		
		if(paramProp != null){
			String curParamList[] = paramProp.split(field_seperator);
		
			if(curParamList.length > 0){
				for(int i=0;i<curParamList.length;i++){
					
					// Only the first "=" splits key from value, so values may themselves contain
					// "=". Entries without any "=" are skipped.
					String curElement[] = curParamList[i].split("=", 2);
					
					if(curElement.length == 2) prop.setProperty(new String(curElement[0]), new String(curElement[1]));
				}
			}
		}
		
		// Auf jedem Fall werden die Parameter explizit zurueckgegeben, auch wenn sie leer sind
		return prop;
		
	}
	
	public Task readItems(String paramStr, Task paramTask, DecomposeState state){
		
		if(paramTask == null) paramTask = new Task();
		
		ResultItem curItem = null;
		ResultItem oldItem = null;
		int oldLevel = 0;
		
		String inputStr = paramStr;
		int taskLen = paramStr.length();
		
		// Parsing stops once fewer than four characters remain. The trailing separator and the
		// CRLF that write appends are never read as a block.
		while(state.getPos() < taskLen - 3){

			// A malformed block is swallowed and parsing resumes at the current position. One bad
			// item therefore does not discard the rest of the task.
			try{

				// Every block begins with a type tag (0 parameters, 1 result item, 2 error
				// descriptor). A tag that follows an empty block can carry a leftover block
				// separator, so it is stripped before parsing.
				String itemTypeStr = extractValue(inputStr, field_c_seperator, state);
				
				if(itemTypeStr.indexOf(block_c_seperator) >= 0) itemTypeStr = itemTypeStr.replace(block_seperator, "");
				
				int itemType = Integer.parseInt(itemTypeStr);
				
				switch (itemType) {
				case TYPE_PAREMETERS:

					Properties prop = readParameters(extractValue(inputStr, block_c_seperator, state));
					// Parameter blocks are merged into the task. A later block with the same key
					// overwrites the earlier value.
					paramTask.getParameter().putAll(prop); // gleiche Schluessel werden ueberschrieben
					break;
				case TYPE_RESULT_ITEM:

					int curLevel = Integer.valueOf(extractValue(inputStr, field_c_seperator, state));
		
					String name = extractValue(inputStr, field_c_seperator, state);
					
					String objType = extractValue(inputStr, field_c_seperator, state);
					
					int contentLength = Integer.valueOf(extractValue(inputStr, field_c_seperator, state));
					
					// The content length counts characters in the decoded string, not bytes. A
					// value containing separators is read whole because it is cut by length rather
					// than by searching.
					Object value = extractValue(inputStr, contentLength, state);

					// Type "0" values travel as hex text, two characters per byte. For example,
					// "0AFF" becomes the bytes 0x0A and 0xFF.
					if(objType.equals("0")) {
						value = new RawData(toByteData(value.toString()));
					}

					curItem = new ResultItem(name, value);
		
					curItem.setLevel(curLevel);
		
					String attributeStr = extractValue(inputStr, block_c_seperator, state);

					if(attributeStr != null) curItem.getAttributes().putAll(readParameters(attributeStr));

					
					/*
					 * Wenn das Level der aktuellen Ebene das gleiche Level wie das alte Item hat
					 * 		sind beide auf derselben Ebene 
					 * wenn das Level des Items kleiner ist als bei den vorigen ergebnis Items
					 * 		muss sich mindestens das Element der Ebene 0 anhaengen lassen
					 * 
					 */
					
					if(curLevel == 0){
						paramTask.addResultItem(curItem);
						oldLevel = curLevel;
						oldItem = curItem;
						continue;
					}
					
					// Das neue Item ist im Level hoeher und ist daher ein Subelement
					// des alten Items
					if(curLevel > oldLevel){
						
						// A nested item that arrives before any level 0 item is hung under an
						// empty placeholder root, so it still belongs to the task.
						if(oldItem == null){

							oldItem = new ResultItem();
							
							paramTask.addResultItem(oldItem);
							
						}
						
						
						oldItem.addSubElement(curItem);
					}
					
					// A sibling is attached to the parent of the previous item. If the previous
					// item was at a higher level, the code climbs up until it reaches the new
					// item's level and attaches there.
					if(curLevel == oldLevel) oldItem.getParent().addSubElement(curItem);
					else if(curLevel < oldLevel && oldItem != null){

						while(oldItem.getLevel()>curLevel) oldItem = oldItem.getParent();
						oldItem.getParent().addSubElement(curItem);
						
					}
					
					oldLevel = curLevel;
					oldItem = curItem;

					break;

				case TYPE_ERROR_DESCRIPTOR:

					String[] errDesc = extractValue(inputStr, block_c_seperator, state).split(field_seperator);

					// Error blocks with fewer than four fields are ignored. The fourth field must
					// be an integer, otherwise the block is dropped by the catch.
					if(errDesc.length >= 4) paramTask.addParameterError(new ParameterErrorDescriptor(errDesc[0],errDesc[1],errDesc[2],Integer.parseInt(errDesc[3])));

					break;
					
				default:
					
					break;
				}

			}catch (Exception e) {}
			
		}

		return paramTask;

	}

}
