package com.id.idlogik.boundary.socket;

import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.Task;
import com.id.shared.app.RawData;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Text-Protokoll-Version 2.1
 */
public class IDLOGIKTextProtocol implements IDLOGIKProtocol{
	
	protected final static IDLOGIKProtocolVersion protocol = IDLOGIKProtocolVersion.TEXT_2_1;
	
	protected static String field_seperator = "\u0001";
	
	protected static char field_c_seperator = field_seperator.charAt(0);

	protected static String block_seperator = "\u0002";
	
	protected static char block_c_seperator = block_seperator.charAt(0);
	
	protected final static String EOL = "\r\n";
	
	public IDLOGIKTextProtocol(){}
	
	public String getProtocol() {
		return protocol.getProtocol();
	}
	
	public String getVersion() {
		return protocol.getVersion();
	}
	
	public String getFieldSeperator(){
		return field_seperator;
	}

	public String getHeader(){
		return protocol.getProtocol()
				.concat(block_seperator)
				.concat(protocol.getVersion());
	}

	/**
	 * Verdoppelt die Feld- und Block-Seperatoren im uebergebenen Text
	 * 
	 * @param text Text, in dem die Seperatoren eventuell enthalten sind
	 * @return
	 */
	public String checkSeperator(String text){
		return text.replaceAll(field_seperator, field_seperator+field_seperator)
					.replaceAll(block_seperator, block_seperator+block_seperator);
	}

	/**
	 * Erstellt zu einer Task mit Ergebnisdaten ein TextProtokoll-String ohne Parameter
	 *       
	 * @deprecated
	 * @param paramTask
	 * @return Task-Informationen als TextProtokoll String
	 */
	@Deprecated
	public String compose(Task paramTask){
		
		return compose(paramTask, false);
		
	}
	
	/**
	 * Erstellt den Textblock zu einem ResultItem inklusive seiner Unterelemente
	 * 
	 * @deprecated
	 */
	@Deprecated
	private String addBlock(ResultItem paramItem){
		
		String out = String.valueOf(paramItem.getLevel())
				.concat(getFieldSeperator())
				.concat(paramItem.getName().toString())
				.concat(getFieldSeperator())
				.concat(paramItem.getValue().toString());
		
		Enumeration attEnum = paramItem.getAttributes().keys();
		
		while(attEnum.hasMoreElements()){

			String key = (String)attEnum.nextElement();

			out = out
					.concat(getFieldSeperator())
					.concat(key+"="+paramItem.getAttributes().getProperty(key));
		
		}
		
		
		out = out.concat(block_seperator);

		for(int i=0;i<paramItem.getSubElements().size();i++){
			
			out = out.concat(addBlock(paramItem.getSubElements().get(i)));
			
		}
		
		return out;
		
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public String compose(Task paramTask, boolean _withParameter) {
		
		String outBuffer ="";
		
		List items = paramTask.getResultItems();
		
		String dataPart = "";
		
        for (int i = 0, n = items.size(); i < n; i++) {
        	
			outBuffer = outBuffer.concat(addBlock((ResultItem)items.get(i)));
			
        }
		
        dataPart = getHeader()
        			.concat(block_seperator)
        			.concat(paramTask.getServiceName())
        			.concat(block_seperator)
        			.concat(String.valueOf(paramTask.getStatus()))
        			.concat(block_seperator);
        
        if(_withParameter){
        	
    		java.util.Properties param = paramTask.getParameter();
    		
    		Enumeration ke = param.keys();
    		
    		while(ke.hasMoreElements()){
    			
    			String key = (String)ke.nextElement();
    			
    			dataPart = dataPart.concat(key+"="+param.getProperty(key));
    			
    			if(ke.hasMoreElements()) dataPart = dataPart.concat(field_seperator);
    			
    		}
        }
        
        return dataPart
        			.concat(block_seperator)
        			.concat(outBuffer);
		
	}
	
	private void writeBlock(ResultItem _item,OutputStream _os, String _encoding) throws Exception {
		_os.write(String.valueOf(_item.getLevel()).getBytes());
		_os.write(getFieldSeperator().getBytes());
		_os.write(_item.getName().toString().getBytes(_encoding));
		_os.write(getFieldSeperator().getBytes());
		
		boolean stringVal = _item.isStringValue();
		if(stringVal){
			_os.write("1".getBytes());
		}else{
			_os.write("0".getBytes());
		}

		_os.write(getFieldSeperator().getBytes());
		_os.write(Integer.toString(_item.getValueLength()).getBytes());
		_os.write(getFieldSeperator().getBytes());
		_os.write(_item.getValueBytes(_encoding));
		
		Enumeration attEnum = _item.getAttributes().keys();
		
		while(attEnum.hasMoreElements()){

			String key = (String)attEnum.nextElement();

			_os.write(getFieldSeperator().getBytes());
			_os.write(key.concat("=").concat(_item.getAttributes().getProperty(key)).getBytes(_encoding));
		}
		
		
		_os.write(block_seperator.getBytes());

		for(int i=0;i<_item.getSubElements().size();i++){
			
			writeBlock(_item.getSubElements().get(i),_os,_encoding);
			
		}
		
	}

	private String writeBlock(ResultItem _item,String _outBuffer, String _encoding) throws Exception {
		String out = _outBuffer.concat(String.valueOf(_item.getLevel()))
				.concat(getFieldSeperator())
				.concat(_item.getName().toString())
				.concat(getFieldSeperator());
		
		// 1 == String
		// 0 == Binaer
		boolean stringVal = _item.isStringValue();
		if(stringVal){
			out = out.concat("1");
		}else{
			out = out.concat("0");
		}

		out = out
				.concat(getFieldSeperator())
				.concat(Integer.toString(_item.getValueLength()))
				.concat(getFieldSeperator())
				.concat(_item.getValueString());

		
		String key = "";
		String dataPart = "";
		Enumeration attEnum = _item.getAttributes().keys();
		
		while(attEnum.hasMoreElements()){

			key = (String)attEnum.nextElement();
			
			dataPart = _item.getAttributes().getProperty(key);

			if(key != null && dataPart != null){
				out = out
						.concat(getFieldSeperator())
						.concat(key.concat("=").concat(dataPart))
									;
							
			}
		}

		out = out.concat(block_seperator);

		for(int i=0;i<_item.getSubElements().size();i++){
			
			out = writeBlock(_item.getSubElements().get(i),out, _encoding);
			
		}
		
		return out;
	}

	private void writeBlock(ResultItem _item, StringBuilder _sb) throws Exception {
		_sb.append(String.valueOf(_item.getLevel()))
			.append(field_seperator)
			.append(_item.getName().toString())
			.append(field_seperator);

		if(_item.isStringValue()){
			_sb.append("1");
		}else{
			_sb.append("0");
		}

		_sb.append(field_seperator)
			.append(Integer.toString(_item.getValueLength()))
			.append(field_seperator)
			.append(_item.getValueString());

		Properties prop = _item.getAttributes();
		Enumeration enu = prop.keys();

		while(enu.hasMoreElements()){

			String key = (String)enu.nextElement();
			Object value = prop.get(key);

			if(key != null && value != null){
				_sb.append(field_seperator)
					.append(key)
					.append("=")
					.append(value);
			}
		}

		_sb.append(block_seperator);

		for(int i=0;i<_item.getSubElements().size();i++){

			writeBlock(_item.getSubElements().get(i), _sb);

		}
	}

	/**
	 * Schreibt eine Task ohne Parameter als TextProtokoll-String in den Ausgabestrom
	 * 
	 * @param _paramTask 	Task, die uebergeben wird
	 * @param _os			Output Stream ueber den die Daten an den Kommunikationspartner uebergeben werden sollen
	 * @param _encoding		Encoding, in dem der Protokollstring kodiert werden soll
	 * @throws Exception	Fehler, wenn nicht in der Codierung geschrieben werden kann, oder Ausgabestrom nicht zur Verfuegung steht
	 */
	public void write(Task _paramTask,OutputStream _os, String _encoding) throws Exception{
		write(_paramTask, _os, _encoding, false);
	}

	@Override
	public void write(Task _paramTask,OutputStream _os, String _encoding, boolean withParam) throws Exception{
		
		StringBuilder dataPart = new StringBuilder();
		
		dataPart.append(getHeader())
			.append(block_seperator)
			.append(_paramTask.getServiceName())
			.append(block_seperator)
			.append(String.valueOf(_paramTask.getStatus()))
			.append(block_seperator); 
        
        if(withParam){
        	
    		java.util.Properties param = _paramTask.getParameter();
    		
    		Enumeration ke = param.keys();
    		
    		while(ke.hasMoreElements()){
    			String key = (String)ke.nextElement();
    			dataPart.append(key)
	    			.append("=")
	    			.append(param.get(key));
    			
    			if(ke.hasMoreElements()) {
    				dataPart.append(getFieldSeperator());
    			}
    		}
        }
        
        // Block-Seperator. Falls keine Parameter gesetzt sind, kommt mindestens dieser im nachkommenden String vor
		dataPart.append(block_seperator);
        
        List items = _paramTask.getResultItems();
        
        for (int i = 0, n = items.size(); i < n; i++) {
        	writeBlock((ResultItem)items.get(i),dataPart);
        }
        
        _paramTask.clear();
        
        dataPart.append(EOL);
        
        _os.write(new String(dataPart).getBytes(_encoding));
        
        
	}
	
	@Override
	public boolean canRead(String _text){

		// Wenn das Protokoll an Stelle 2 steht, weil Stelle 1 leer ist
		if(_text.indexOf(getHeader()) == 1) return true;
		
		return false;
		
	}	


	protected static class DecomposeState{
		private int pos = 0;
		
		private int taskLen = 0;
		
		public int getPos() {
			return pos;
		}

		public void setPos(int pos) {
			this.pos = pos;
		}

		public void incPos(){
			this.pos ++;
		}

		public int getTaskLen(){
			return taskLen;
		}

		public void setTaskLen(int _taskLen){
			this.taskLen = _taskLen;
		}

		
	};
	
	/**
	 * Liest ab der Pos bis zum ersten Auftreten des Seperators das Feld ab
	 * Positon endet hinter dem Seperator
	 * 
	 * @param text	Textstream der den Befehl enthaelt
	 * @param sep	Trennzeichen, nach dem im Stream gesucht wird
	 */
	protected String extractValue(String text, char sep, DecomposeState _state){
		
		int i = _state.pos;
		
		int taskLen = _state.taskLen;

		try{
		
			if(text == null) return "";
			
			if(taskLen == 0) return "";
			
			int iStart = i;
			
			while(taskLen > i && text.charAt(i) != sep ) i++;
			
			if(taskLen < ++i) return "";
			
			return new String(text.substring(iStart,i-1));

		}finally{
			
			_state.pos = i;
			
		}
		
		
	}
	
	/**
	 * Methode kopiert die Anzahl der Zeichen in einen String und setzt die Zeiger weiter
	 * 
	 * @param text	Textstream der den Befehl enthaelt
	 * @param _len	Anzahl der zu kopierenden Zeichen
	 */
	protected String extractValue(String text, int _len, DecomposeState _state){
		
		if(_len < 0 || _len > text.length() - _state.getPos()) throw new StringIndexOutOfBoundsException(_len);
		
		_state.pos = _state.getPos() + _len;

		return new String(text.substring(_state.pos-_len,_state.pos));
		
	}
	
	/**
	 * Zerlegt einen im Protokoll abgespeicherten String in eine Task
	 * 
	 * @param _paramStr
	 * @return Task
	 */
	public Task decompose(String _paramStr){
		
		DecomposeState _state = new DecomposeState();
		_state.setTaskLen(_paramStr.length());

		String curProto = extractValue(_paramStr, block_c_seperator, _state);
		
		String curVersion = extractValue(_paramStr, block_c_seperator, _state);
	
		if(curProto == null || !curProto.equals(protocol.getProtocol())){
			
			return null;
		}else if(curVersion == null || !curVersion.equals(protocol.getVersion())){
				

			return null;
		}
		
		String serviceName = extractValue(_paramStr, block_c_seperator, _state);
		String status = extractValue(_paramStr, block_c_seperator, _state);

		Task curTask = new Task();
		
		curTask.setServiceName(serviceName);
		
		curTask.setStatus(Integer.valueOf(status));

		String curParam = extractValue(_paramStr, block_c_seperator, _state);

		if(curParam != null){
			
			String curParamList[] = curParam.split(field_seperator);
			
			for(int i=0;i<curParamList.length;i++){
				
				String curElement[] = curParamList[i].split("=", 2);
				
				if(curElement.length == 2)
					curTask.getParameter().setProperty(curElement[0], curElement[1]);
			}
					
		}
				

		ResultItem curItem = null;
		ResultItem oldItem = null;
		int oldLevel = 0;
		
		do{

			try{
				
				int curLevel = Integer.valueOf(extractValue(_paramStr, field_c_seperator, _state));
	
				String curName = extractValue(_paramStr, field_c_seperator, _state);

				String contentType = extractValue(_paramStr, field_c_seperator, _state);
				
				int contentLength = Integer.valueOf(extractValue(_paramStr, field_c_seperator, _state));
				
				Object value = extractValue(_paramStr, contentLength, _state);
				if(contentType.equals("0")) {
					value = new RawData(toByteData(value.toString()));
				}
				
				curItem = new ResultItem(curName, value);
	
				curItem.setLevel(curLevel);
	
				String attributString = extractValue(_paramStr, block_c_seperator, _state);
	
				if(attributString != null) {
					String attributeList[] = attributString.split(field_seperator);
					for(int i=0; i<attributeList.length;i++) {
						String curAttribute[] = attributeList[i].split("=", 2);
						if(curAttribute.length == 2) {
							curItem.getAttributes().setProperty(curAttribute[0], curAttribute[1]);
						}
					}
				}
				
				/*
				 * Wenn das Level der aktuellen Ebene das gleiche Level wie das alte Item hat
				 * 		sind beide auf derselben Ebene 
				 * wenn das Level des Items kleiner ist als bei den vorigen ergebnis Items
				 * 		muss sich mindestens das Element der Ebene 0 anhaengen lassen
				 * 
				 */
				
				if(curLevel == 0){
					
					curTask.addResultItem(curItem);
					oldLevel = curLevel;
					oldItem = curItem;
					continue;
				}
				
				// Das neue Item ist im Level hoeher und ist daher ein Subelement
				// des alten Items
				if(curLevel > oldLevel){
					
					if(oldItem == null){

						oldItem = new ResultItem();
						
						curTask.addResultItem(oldItem);
						
					}
					
					
					oldItem.addSubElement(curItem);
				}
				
				if(curLevel == oldLevel) oldItem.getParent().addSubElement(curItem);
				else if(curLevel < oldLevel){

					while(oldItem.getLevel()>curLevel) oldItem = oldItem.getParent();
					oldItem.getParent().addSubElement(curItem);
				}
				
				oldLevel = curLevel;
				oldItem = curItem;
			}catch (Exception e) {
			}

		
		}while(_state.getPos() < _paramStr.length() - 3);

		return curTask;
	}
	
	protected byte[] toByteData(String _str){
		byte[] rawData = new byte[_str.length() / 2];
		for(int i = 0; i<rawData.length; i++) {
			rawData[i] = Integer.decode("0x" + _str.charAt(2 * i ) + _str.charAt(2 * i + 1 )).byteValue();
		}
		return rawData;
	}

	@Override
	public IDLOGIKProtocol createNewInstance() {
		return new IDLOGIKTextProtocol();
	}

}
