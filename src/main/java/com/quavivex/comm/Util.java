package com.quavivex.comm;

import com.bcs.v3.ax.server.devices.bacnet.IBcpBacnetDevice;
import com.bcs.v3.ax.server.enums.BBcpEnumRestStatus;
import com.quavivex.comm.client.PropertyListCodec;
import com.quavivex.comm.client.RestConnection;
import com.quavivex.comm.client.RestTransaction;
import com.quavivex.comm.enums.BEnumModeVariableType;
import com.quavivex.comm.enums.BEnumReadSource;
import com.quavivex.rest.framework.ressource.device.shared.bacnetObjects.BacnetPropertyElementDescriptor;
import com.quavivex.rest.server.niagara.BRestService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.config.BBacnetConfigDeviceExt;
import javax.baja.bacnet.config.BBacnetDeviceObject;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetObjectType;
import javax.baja.bacnet.enums.BBacnetPropertyIdentifier;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceFolder;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.naming.BOrd;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.util.BNotification;
import javax.baja.util.Lexicon;

/**
 * 
 *  Communication related class helper
 */
public class Util {

    /**
     * Checks whenever the device is in an unreachable state
     * @param bcpBacnetDevice instance of the target device
     * @return true if the target device appears to be unreachable
     */
    public static boolean isDeviceUnreachable(IBcpBacnetDevice bcpBacnetDevice){
        // return true if rest status is not ok, or device is disabled or in error
        return  !bcpBacnetDevice.getRestStatus().equals(BBcpEnumRestStatus.ok) || 
                bcpBacnetDevice.asBacnetDevice().isDown() ||
                bcpBacnetDevice.asBacnetDevice().isFatalFault() ||
                bcpBacnetDevice.asBacnetDevice().isFault() ||
                bcpBacnetDevice.asBacnetDevice().isDisabled();
    }
    
    /**
     * Executes the write transaction on the specified device
     * @param bcpBacnetDevice target device
     * @param variableMap map of required variables
     * @param nbDevices number of devices, use to compute start delay of the authentication retries
     * @param debug display debug messages
     * @return transaction result 
     */
    public static TransactionResult executeWriteTransaction(IBcpBacnetDevice bcpBacnetDevice, Map<BVariableTemplate, BValue> variableMap, int nbDevices, boolean debug) throws Exception{
        
        // Checked before building the body, so no connection is created for a device already known
        // to be unreachable.
        if (isDeviceUnreachable(bcpBacnetDevice)) return TransactionResult.makeUnreachable();

        // no WPM transaction if no variables to write
        if (variableMap.size()==0) return TransactionResult.makeBypassed();
        
        // The connection is created lazily from the first entry's wizard settings; all variables
        // are assumed to share those settings.
        RestConnection connection = null;
        BSettings settings = null;
        
        // build wpm body
        Map<BBacnetObjectIdentifier, BValue> objectIdMap = new HashMap<BBacnetObjectIdentifier, BValue>();
        for (Map.Entry<BVariableTemplate, BValue> ent : variableMap.entrySet()){
            if (connection == null) {
                settings = ent.getKey().getWizard().getSettings();
                connection = createConnection(bcpBacnetDevice, settings, nbDevices, debug);
            }
            
            objectIdMap.put(ent.getKey().getBacnetObjectIdentifier(), ent.getValue());
        }
        // The empty-map case has already returned, so settings is not null here.
        String wpmBody = generateDataWPMBody(objectIdMap, settings.getDataWritePriority());
        
        if (debug) log.fine("Writing property multiple");
        // All values go in one write-property-multiple request, so a single HTTP failure fails the
        // whole batch.
        RestTransaction transaction = new RestTransaction("/protocols/bacnet/local/objects/write-property-multiple", "POST", "", "application/json", "application/json", wpmBody, "restTransaction.wpmError");
        return transaction.execute(bcpBacnetDevice.asBacnetDevice(), connection);
    }


    /**
     * Result of the present value read transaction
     * 
     */
    public static class PresentValueReadResult {
        private TransactionResult transactionResult;
        private RestConnection restConnection;
        
        /**
         * The connection is returned so the trend log reads can reuse it instead of authenticating
         * again.
         */
        public PresentValueReadResult(TransactionResult transactionResult, RestConnection restConnection) {
            this.transactionResult = transactionResult;
            this.restConnection = restConnection;
        }

        public TransactionResult getTransactionResult() {
            return transactionResult;
        }

        public RestConnection getRestConnection() {
            return restConnection;
        }
        
    }
    
    /**
     * Result of a trendlog read transaction 
     *
     */
    public static class TrendLogReadResult {
        private TransactionResult transactionResult;
        private BVariableTemplate variableTemplate;
        
        public TrendLogReadResult(TransactionResult transactionResult, BVariableTemplate variableTemplate) {
            this.transactionResult = transactionResult;
            this.variableTemplate = variableTemplate;
        }
        
        public TransactionResult getTransactionResult() {
            return transactionResult;
        }
        
        public BVariableTemplate getVariableTemplate() {
            return variableTemplate;
        }
    }
    
    /**
     * Reads the present value of the give variables. 
     * @param bcpBacnetDevice
     * @param variableTemplates
     * @param nbDevices
     * @param debug
     * @return PresentValueReadResult instance
     */
    public static PresentValueReadResult executePresentValuesReadTransaction(IBcpBacnetDevice bcpBacnetDevice, BVariableTemplate[] variableTemplates,
            int nbDevices, boolean debug) throws Exception {
        
        // The connection is null here, so callers must not pass it on to the trend read.
        if (isDeviceUnreachable(bcpBacnetDevice)) {
            return new PresentValueReadResult(TransactionResult.makeUnreachable(), null);
        }
        
        // Settings come from the first template only; an empty array throws here.
        BSettings settings = variableTemplates[0].getWizard().getSettings();
        RestConnection connection = createConnection(bcpBacnetDevice, settings, nbDevices, debug);
        
        // collect property identifier
        List<BBacnetObjectIdentifier> list = new ArrayList<>();
        for (BVariableTemplate variableTemplate : variableTemplates){
            // Variables of type none are skipped for both read paths.
            if (variableTemplate.getVariableType().equals(BEnumModeVariableType.none)) continue;
            
            // collect those to read using present value
            if (variableTemplate.getReadSource().equals(BEnumReadSource.presentValue)) list.add(variableTemplate.getBacnetObjectIdentifier());
        }
        
        // The connection is still returned when nothing is read by present value, because trend
        // log variables may still need it.
        if (list.size()==0) return new PresentValueReadResult(TransactionResult.makeBypassed(), connection);
        
        String rpmBody = generateDataRPMBody(list);
        
        RestTransaction transaction = new RestTransaction("/protocols/bacnet/local/objects/read-property-multiple", "POST", "", "application/json", "application/json", rpmBody, "restTransaction.rpmError");
        TransactionResult transactionResult = transaction.execute(bcpBacnetDevice.asBacnetDevice(), connection);
        
        return new PresentValueReadResult(transactionResult, connection);
    }
    
    /**
     * Executes the trendlog read on the given connection. PresentValueReadResult.getRestConnection() fits here
     * @param connection target connection
     * @param bcpBacnetDevice where connection points to
     * @param variableTemplates list of variables, those whose read source is the trend log last value are read
     * @return the resulting transaction result
     */
    public static List<TrendLogReadResult> executeTrendValuesReadTransaction(RestConnection connection, IBcpBacnetDevice bcpBacnetDevice, 
            BVariableTemplate[] variableTemplates) throws Exception {
        
        // An empty list means no variable reads from the trend log; no request is made in that
        // case.
        List<TrendLogReadResult> resultList = new ArrayList<>();
        
        List<BVariableTemplate> variableList = new ArrayList<>();
        for (BVariableTemplate variableTemplate: variableTemplates){
            if (variableTemplate.getVariableType().equals(BEnumModeVariableType.none)) continue;
            // collect those to read using trend
            if (variableTemplate.getReadSource().equals(BEnumReadSource.trendLogLastValue)) variableList.add(variableTemplate);
        }
        
        if (variableList.size()==0) return resultList;
        
        // One GET per variable, and each result is paired with its template so callers can match
        // responses to variables.
        for (BVariableTemplate variableTemplate : variableList){
            String uri = "/protocols/bacnet/local/objects/";
            // Asks for only the newest trend record: descending order, limit 1, data only.
            uri += variableTemplate.getVariableType().getUriElement()+"/" + variableTemplate.getVariableIndex() 
                        + "/trend?dataOnly=true&limit=1&descending=true";
            
            RestTransaction transaction = new RestTransaction(uri, "GET", "", "application/json", null, null, "restTransaction.readTendLogError");
            TransactionResult transactionResult = transaction.execute(bcpBacnetDevice.asBacnetDevice(), connection);
            resultList.add(new TrendLogReadResult(transactionResult, variableTemplate));
        }
        
        return resultList;
    }
    
    /**
     * create a connection to the bacnet device
     * @param bcpBacnetDevice target device
     * @param settings driver settings
     * @param nbDevices nb devices included in the current task
     * @param debug
     * @return new instance
     */
    public static RestConnection createConnection(IBcpBacnetDevice bcpBacnetDevice, BSettings settings, int nbDevices, boolean debug) throws Exception{

        // The password comes from the settings; host user, port and timeouts come from the REST
        // service component.
        if (debug) log.fine("Create connection:"  + getDeviceLongDisplayName(bcpBacnetDevice.asBacnetDevice()));
        
        String password = settings.getPassword().getValidatedPassword();
        
        BRestService restService = (BRestService)Sys.getService(BRestService.TYPE);
        // These slots are read by name and cast directly; a missing or differently typed slot
        // throws here.
        boolean httpsEnabled = ((BBoolean)restService.get("httpsEnabled")).getBoolean();
        
        // adjust delay regarding the number of devices
        int delayBeforeStartAuthenticationRetries = Math.max(500, (nbDevices+1)*settings.getInterAuthenticationDelay()+100);
        
        int port = httpsEnabled ? ((BInteger)restService.get("httpsPort")).getInt() : ((BInteger)restService.get("httpPort")).getInt();
        RestConnection.ConnectionParameters params = new RestConnection.ConnectionParameters(bcpBacnetDevice.asBacnetDevice(), ((BString)restService.get("userName")).getString(), password, port, 
                "/api/rest/v1", httpsEnabled, ((BInteger)restService.get("connectionTimeout")).getInt(), ((BInteger)restService.get("socketTimeout")).getInt(), 
                delayBeforeStartAuthenticationRetries, settings.getNbAuthenticationRetries());
        
        return new RestConnection(params, debug);
    }
 
    /**
     * generate WPM for specified present values
     * @param map values to write
     * @param writePriority priority to use for writing (-1 for default)
     * @return wpm string
     * @throws IOException
     */
    public static String generateDataWPMBody(Map<BBacnetObjectIdentifier, BValue> map, int writePriority) throws IOException {

        // Empty input gives an empty body and no encoding.
        if (map.size()==0) return "";
        
        ArrayList<BacnetPropertyElementDescriptor> arrayList = new ArrayList<BacnetPropertyElementDescriptor>();
        
        for(Map.Entry<BBacnetObjectIdentifier, BValue> ent : map.entrySet()){
            
            // convert object id
            String typeName = BBacnetObjectType.make(ent.getKey().getObjectType()).getTag();
            
            // determine bacnet value
            BValue bvalue = ent.getValue();
            String strValue = "";
            // Booleans become the binary state tags, enums their ordinal, numbers their text. Any
            // other type is sent as an empty string.
            if (bvalue instanceof BBoolean){
                if (((BBoolean)bvalue).getBoolean()) strValue = "Active"; else strValue = "Inactive";
            }
            else if (bvalue instanceof BEnum){
                strValue = String.valueOf(((BEnum)bvalue).getOrdinal());
            }
            else if (bvalue instanceof BInteger){
                strValue = String.valueOf(((BInteger)bvalue).getInt());
            }
            else if (bvalue instanceof BDouble){
                strValue = String.valueOf(((BDouble)bvalue).getDouble());
            }
            
            // create a new arrayElement
            BacnetPropertyElementDescriptor propertyDesc = new BacnetPropertyElementDescriptor(typeName, null, 
                    new int[]{ent.getKey().getInstanceNumber()}, BBacnetPropertyIdentifier.presentValue.getTag(), 
                    null, -1, -1, new String[]{strValue}, false);
            // Error fields are set to empty strings rather than left unset for the encoder.
            propertyDesc.setErrorMessage("");
            propertyDesc.setErrorCode("");
            propertyDesc.setErrorClass("");
            
            arrayList.add(propertyDesc);
        }
        
        // The "raw" format and the given priority apply to every element; -1 means default
        // priority.
        return PropertyListCodec.encode(arrayList.toArray(new BacnetPropertyElementDescriptor[arrayList.size()]), "raw", writePriority);
    }
    
    /**
     * Generates RPM for present value of the given properties identifier.
     * @param list list of property identifiers to read present value
     * @return rpm string
     * @throws IOException
     */
    public static String generateDataRPMBody(List<BBacnetObjectIdentifier> list) throws IOException {
        
        // Empty input gives an empty body; callers bypass the request before this point.
        if (list.size()==0) return "";
        
        ArrayList<BacnetPropertyElementDescriptor> arrayList = new ArrayList<BacnetPropertyElementDescriptor>();
        for(BBacnetObjectIdentifier objectId : list){
            
            // convert object id
            String typeName = BBacnetObjectType.make(objectId.getObjectType()).getTag();
            
            // create a new arrayElement
            BacnetPropertyElementDescriptor propertyDesc = new BacnetPropertyElementDescriptor(typeName, null, 
                    new int[]{objectId.getInstanceNumber()}, BBacnetPropertyIdentifier.presentValue.getTag(), 
                    null, -1, -1, new String[]{""}, false);
            propertyDesc.setErrorMessage("");
            propertyDesc.setErrorCode("");
            propertyDesc.setErrorClass("");
            
            arrayList.add(propertyDesc);
        }
        
        // Priority -1 is passed because priority has no meaning for reads.
        return PropertyListCodec.encode(arrayList.toArray(new BacnetPropertyElementDescriptor[arrayList.size()]), "raw", -1);
    }
    
    /**
     * Gives the device name starting with network name
     */
    static public String getDeviceLongDisplayName(BDevice device){
        // Builds "Folder / Sub / Device" by adding each ancestor in front until the network is
        // reached; the network name itself is left out.
        StringBuilder strbuf = new StringBuilder(device.getDisplayName(null));
        
        BComponent c = device.getParent().asComponent();
        // Assumes the device sits under a BDeviceNetwork; otherwise the walk reaches a parent that
        // is null.
        while(!(c instanceof BDeviceNetwork)){
            strbuf.insert(0, c.getDisplayName(null)+" / ");
            c = c.getParent().asComponent();
        }

        return strbuf.toString();
    }

    /**
     * Raises a notification
     * @param titleKey key in the lexicon
     * @param message notification message (split into lines of at most 220 char, cut by \r or , if string larger)
     */
    static public void notify(String titleKey, String message){
        
        BNotification notify = new BNotification();
        notify.add("title", BString.make(lex.getText(titleKey)));
        
        StringBuilder stringBuilder = new StringBuilder();
        String msg;
        int begin = 0, end;
        // Splits into chunks of at most 220 characters, only while more than 220 remain. A chunk
        // with a '\r' is cut after its last '\r'. Otherwise a chunk is cut after its last comma
        // and '\r' is added. If it has neither, it is cut hard at 220. Example: 500 characters
        // with no separators gives 220 + 220 + 60.
        while((end = begin+220)<message.length()){
            msg = message.substring(begin, end);
            if (msg.indexOf('\r')==-1){
                if (msg.indexOf(',')==-1){
                    stringBuilder.append(msg).append('\r');
                }
                else {
                    end = begin+msg.lastIndexOf(',');
                    end++; // message will include the comma 
                    msg = message.substring(begin, end);
                    stringBuilder.append(msg).append('\r');
                }
            }
            else {
                // No '\r' is appended because the chunk already ends with one.
                end = begin+msg.lastIndexOf('\r');
                end++; // message will include the newline character 
                msg = message.substring(begin, end);
                stringBuilder.append(msg);
            }
            // Each cut is at least one character past begin, so the loop always advances.
            begin = end;
        }
        
        // add last portion
        stringBuilder.append(message.substring(begin, message.length()));   
        
        notify.add("message", BString.make(stringBuilder.toString()));
        notify.raise(true);        
    }

    
    /**
     * Populate wizard devices image tree with devices and device folders, recursing into folders
     * @param baseComponent to check 
     * @param targetContainer BDevice wizard container
     * @param isStation true if station engine
     */
    static public void populateImageTree(BComponent baseComponent, BComponent targetContainer, boolean isStation){

        populateImageTree(baseComponent.getChildren(BComponent.class), targetContainer, isStation);
    }
    
    /**
     * Populate wizard devices image tree with devices and device folders, recursing into folders
     * @param values BObject values to check
     * @param targetContainer BDevice wizard container
     * @param isStation true if station engine
     */
    static public void populateImageTree(BObject[] values, BComponent targetContainer, boolean isStation){

        boolean isDevice;
        
        for (BObject value : values){
            
            //init
            isDevice = false;
            
            //only look for device, device folder, use only model name ECY*
            if (value instanceof IBcpBacnetDevice){
                
                // Only devices whose model name starts with "ECY" are listed; folders are always
                // listed.
                if (isStation ){
                    //in station, no lease needed, use model name ECY*
                    isDevice = ((IBcpBacnetDevice)value).asBacnetDevice().getConfig().getDeviceObject().getModelName().startsWith("ECY");
                }
                else{

                    //lease model name
                    BBacnetDevice bacnetDevice = ((IBcpBacnetDevice)value).asBacnetDevice();
                    // Outside the station, each level is leased so the config and device object,
                    // and so the model name, are loaded before reading.
                    bacnetDevice.lease();
                    BBacnetConfigDeviceExt configFolder = bacnetDevice.getConfig();
                    configFolder.lease();
                    BBacnetDeviceObject deviceObject = configFolder.getDeviceObject();
                    deviceObject.lease();
                    
                    isDevice = deviceObject.getModelName().startsWith("ECY");
                }
            }
            
            if (isDevice || value instanceof BDeviceFolder){

                //cast
                BComponent comp = (BComponent)value;
                
                //extract parent path
                String parentPath = getParentPathFromBacnetComp(comp);

                //create folder image if needed
                BComponent container = createFolderImageFromPath(targetContainer, parentPath);
                
                //add image entry
                BImageEntry entry = new BImageEntry();
                entry.setCompName(comp.getName());
                entry.setCompOrd(comp.getSlotPathOrd().relativizeToSession());
                entry.setCompParentPath(parentPath);
                // The component name is the slot name; a second entry with the same name in one
                // container would clash.
                container.add(comp.getName(), entry);
                
                //set image has folder
                if (comp instanceof BDeviceFolder){
                    
                    //folder
                    entry.setIsFolder(true);
                    
                    //lease if not in station
                    if (!isStation) comp.lease();
                    
                    //recurse only if it's a folder
                    populateImageTree(comp, targetContainer, isStation);
                }
            }        
        }
    }
    
    /**
     * Computes and return parent path for component, relative to its network
     * @param comp
     * @return parent path
     */
    static public String getParentPathFromBacnetComp(BComponent comp){
        
        //parent path shortcut
        String slotPath = comp.getSlotPath().toString();
        
        //take substring after /Drivers/
        int ind = slotPath.indexOf("/Drivers/");
        // Example: /Drivers/BacnetNetwork/F1/F2/Dev gives F1/F2. The network segment is dropped
        // and so is the last name.
        int len = "/Drivers/".length();
        // Assumes the slot path contains /Drivers/; if it does not, indexOf gives -1 and the cut
        // starts at the wrong position.
        slotPath = slotPath.substring(ind+len);
        
        //cut off till first / , the / separator included
        slotPath = slotPath.substring(slotPath.indexOf("/")+1);
        
        //handle root ord case, no parent
        if (slotPath.lastIndexOf("/")==-1) slotPath = "";
        else 
        //shrink end if necessary
        slotPath = slotPath.substring(0,slotPath.lastIndexOf("/"));
        
        // An empty result means the component is directly under the network.
        return slotPath;
    }
    
    /**
     * Takes a parent path and return matching wizard tree BImage list 
     * @param target BComponent to use
     * @param newCompPath String, parent component path eg myFolder/mySubfolder
     * @return newComp BComponent, final entry
     */
    static public BComponent createFolderImageFromPath(BComponent target, String newCompPath){

        //tokens of path to create
        StringTokenizer tokenizer = new StringTokenizer(newCompPath, "/");
        
        //parent
        BComponent parentImage = target;
        
        //parent path
        String parentPath = ""; 
        
        //create folder lvl by lvl and go to next lvl
        while(tokenizer.hasMoreTokens()){
            
            //comp folder name
            String token = tokenizer.nextToken();
            
            //child
            BImageEntry childImage = (BImageEntry)parentImage.get(token);
            
            //child path
            String childPath = (parentPath.length()==0 ? "" : parentPath + "/")+token;
            
            //create child if necessary
            if (childImage==null){

                //create new instance and init
                childImage = new BImageEntry();
                // The child is added with a generated slot name, so a later get(token) may not
                // find it and the same folder could be created twice.
                childImage.setIsFolder(true);
                childImage.setCompName(token);

                //ord, level below
                BOrd childOrd = BOrd.make("slot:/"+childPath);
                childImage.setCompOrd(childOrd);
                
                //pass parent path
                childImage.setCompParentPath(parentPath);
                
                //added with a generated slot name
                parentImage.add(null, childImage);
            }
            
            //lvl below as new parent
            parentImage = childImage;
            // Example: tokens F1, F2 give child paths F1, then F1/F2, each with the previous one
            // as its parent path.
            parentPath = childPath;
        }
        
        // With an empty path, the target itself is returned.
        return parentImage;
    }
    
    /**
     * Get current debug state of a debug feature
     * @param wizard
     * @param feature
     * @return true if debug message must be logged out
     */
    static public boolean isDebugFeatureActive(BProcessingWizard wizard, String feature){
        
        //only in a running station
        if (Sys.getStation()==null || !Sys.atSteadyState()) return false;
        
        // A missing slot, a non-boolean slot, or any exception all count as inactive.
        try{
            //get debug value on wizard
            BValue v = wizard.get("debug_"+feature);
            return v!=null && v.getType().is(BBoolean.TYPE) && ((BBoolean)v).isActive();
        }
        catch (Exception e){
            return false;
        }
    }
    
    
    /** jdk logger */
    static public final Logger log = Logger.getLogger("dcCommissioning");
    
    /** localex ref to the lexicon file */
    static public final Lexicon lex= Lexicon.make("dcCommissioning");
}
