/*
 * Turns a JSON array of BACnet property reads from a device into property descriptors, and builds
 * the JSON body for a list of property writes. decode parses the whole text with json-simple, maps
 * each element to one BacnetPropertyElementDescriptor, and attaches them to an OK
 * TransactionResult inside a PropertyListDecodeResult. An exception escaping any element drops the
 * whole list and gives an HTTP error result instead. encode walks descriptors and their instances
 * in order and writes one JSON reference per instance, all with the same priority.
 */
package com.quavivex.comm.client;

import com.quavivex.comm.TransactionResult;
import com.quavivex.rest.framework.representation.ControllerRequestDecodeResult;
import com.quavivex.rest.framework.ressource.ModelUtil;
import com.quavivex.rest.framework.ressource.device.shared.bacnetObjects.BacnetPropertyElementDescriptor;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PropertyListCodec {
	public static TransactionResult decode(String response) {

		Vector<BacnetPropertyElementDescriptor> descriptors = new Vector<BacnetPropertyElementDescriptor>();	 
		// valueEncode is never reassigned in decode, so every descriptor gets false as its last
		// constructor argument and the result carries an empty encode string.
		String valueEncode = "";

		try {
			String typeS = null;
			String propertyS = null;

			Number instance = null;
			Number arrayIndex = null;
			
			Number propertyN = null;
			Number typeN = null;

			Number priority=null;
			Number errorCodeNb = null;
			Number errorClassNb = null;
			Number errorNb = null;

			JSONParser parser=new JSONParser();      
			// Malformed text ends in the ParseException branch with its position; a top-level
			// value that is not an array fails this cast and ends in the generic "Response decode
			// error" result.
			JSONArray jsonArray = (JSONArray)parser.parse(response); 
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = (JSONObject)jsonArray.get(i);
				// each element names its type and property afresh, as a string or as a number
				typeS = null; typeN = null; propertyS = null; propertyN = null;
				try{
          // A non-empty string is decapitalized and an empty one becomes null. A number fails the
          // String cast and is taken in the catch. A missing key makes length() throw there too,
          // so typeS and typeN both stay null.
          typeS=((String) jsonObject.get("type")).length()==0?null:ModelUtil.decapitalize((String) jsonObject.get("type"));
				} 
				catch(Exception e){
					// the type may be sent as a numeric type id instead of a string
					typeN = ((Number) jsonObject.get("type"));
				}
				try {
          propertyS=((String) jsonObject.get("property")).length()==0?null:(String) jsonObject.get("property");
				} catch (Exception e) {
					propertyN = ((Number) jsonObject.get("property"));
				}
				// Absent optional fields default to -1. A key that is present with a JSON null
				// returns null here instead, so intValue() below throws and the whole decode
				// fails.
				arrayIndex = (Number)jsonObject.getOrDefault("arrayIndex",-1);

				errorNb = (Number)jsonObject.getOrDefault("error",-1);

				errorCodeNb = (Number)jsonObject.getOrDefault("errorCode",-1);

				errorClassNb = (Number)jsonObject.getOrDefault("errorClass",-1);

				priority = (Number)jsonObject.getOrDefault("priority",-1);

				int[] instances=new int[1];
				// instance is required: without it intValue() throws and no descriptor list is
				// returned.
				instance=((Number)jsonObject.get("instance"));
				instances[0]=instance.intValue();

				String readValue = "";
				Object valueObject =jsonObject.get("value");
				// Non-string values are stringified, e.g. 72.5 becomes "72.5", true becomes "true"
				// and a JSON null becomes "null".
				if (valueObject instanceof String) {
					readValue = (String)valueObject;
				}
				else {
					readValue = String.valueOf(valueObject);
				}
				BacnetPropertyElementDescriptor descriptor= new BacnetPropertyElementDescriptor(typeS,typeN ,instances, propertyS,propertyN ,arrayIndex.intValue(),priority.intValue(),new String[] {readValue},valueEncode.equals("asn"));
				// Error fields are kept as decimal strings, so an element without error fields
				// carries "-1" in all three.
				descriptor.setErrorMessage(String.valueOf(errorNb.intValue()));
				descriptor.setErrorClass(String.valueOf(errorClassNb.intValue()));
				descriptor.setErrorCode(String.valueOf(errorCodeNb.intValue()));
				descriptors.add(descriptor);
			}

		} catch(ParseException pe) {
			pe.printStackTrace();
			log.fine("Decode error, position: " + pe.getPosition() + ", " + pe.toString());
			return TransactionResult.makeHttpError("Decode error, position: " + pe.getPosition() + ", " + pe.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return TransactionResult.makeHttpError("Response decode error");
		}


		// The raw response text stays in the OK result next to the decoded list.
		TransactionResult transactionResult = TransactionResult.makeOk(response);
		transactionResult.setListDecodeResult(new PropertyListDecodeResult(descriptors.toArray(new BacnetPropertyElementDescriptor[descriptors.size()]), valueEncode));
		return transactionResult;
	}

	public static String encode(BacnetPropertyElementDescriptor[] propertyDescs, String valueEncode, int priority) throws IOException {
		StringBuilder strBuf = new StringBuilder(160 * propertyDescs.length);
		strBuf.append("{\"encode\":\"").append(valueEncode).append("\",\"propertyReferences\":[");

		for (int i=0 ; i<propertyDescs.length ; i++) {
			BacnetPropertyElementDescriptor propertyDesc = propertyDescs[i];
			int[] instances = propertyDesc.getObjectInstances();
			// One reference is written per instance, and value j comes from the same index of
			// getValues(), so each descriptor needs at least as many values as instances; e.g.
			// instances {3,4} with values {"1","0"} give two entries valued "1" and "0".
			for (int j=0 ; j<instances.length ; j++) {
				strBuf.append("{\"type\":\"").append(propertyDesc.getObjectType());
				strBuf.append("\",\"instance\":").append(propertyDesc.getObjectInstances()[j]);
				strBuf.append(",\"property\":\"").append(propertyDesc.getPropertyName()).append("\"");
				// -1 means no array index, so the key is left out.
				if (propertyDesc.getArrayIndex() != -1) {
					strBuf.append(",\"arrayIndex\":").append(String.valueOf(propertyDesc.getArrayIndex()));
				}
				// Only the value is JSON-escaped; the type, property and encode strings are
				// written as given.
				strBuf.append(",\"value\":\"").append(JSONValue.escape(propertyDesc.getValues()[j])).append("\"");
				strBuf.append(",\"priority\":").append(priority).append("}");
				if (j+1 != instances.length) {
					strBuf.append(",");
				}
			}
			if (i+1 != propertyDescs.length) {
				strBuf.append(",");
			}
		}
		strBuf.append("]}");

		return strBuf.toString();
	}
	
	public static class PropertyListDecodeResult extends ControllerRequestDecodeResult {
		
		public PropertyListDecodeResult(BacnetPropertyElementDescriptor[] properties, String encode) {
			this.propertyElements = properties;
			this.encode = encode;
		}
		
		public BacnetPropertyElementDescriptor[] getPropertyElements() {
			return propertyElements;
		}
		
		public String getEncode() {
			return encode;
		}
		
		private BacnetPropertyElementDescriptor[] propertyElements;
		private String encode;
		
	}
	
	public static final Logger log = Logger.getLogger("dcCommissioning");
}
