/*
 * Runs the HL7 listeners for one device as a singleton that starts with the container. On start it
 * loads the device configuration from the device manager, storing built-in defaults first if none
 * exists, then builds servers through ConfigUtils, starts them and publishes itself as the static
 * instance. Incoming messages reach a handler through mappedApplication, which lazily builds a
 * table from message type to application. reloadConfiguration stops the servers, drops that table,
 * rereads the device and starts new servers, while stopService stops them and clears the instance.
 */
package com.melvitro.hl7.server;

import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.ApplicationException;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;
import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.lanbelor.configuration.hl7.manager.HL7DeviceManager;
import com.lanbelor.hl7.charset.CharsetMapper;
import com.melvitro.hl7.applications.xds.XdsAdmitRegister;
import com.melvitro.hl7.applications.xds.XdsPatientMerge;
import com.melvitro.hl7.applications.xds.XdsXADPidLinkChange;
import com.melvitro.hl7.util.ConfigUtils;
import com.melvitro.log.tables.AuditSourceType;
import com.melvitro.log.util.LogFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;

@Startup
@Singleton
public class XdsHL7ServerService implements HL7Service {

    /**
     * Built by ConfigUtils from the device configuration and null until startService runs, so
     * isRunning, stopServers and startServers need startService to have run first.
     */
    private HL7Server[] servers = null;
    /**
     * Maps a message type such as "ADT_A04" to its handler application; it is built by
     * createMapping and reset to null on reload, both under this object's monitor.
     */
    private Hashtable app_mapping = null;
    private HL7DeviceManager _manager = new HL7DeviceManager();
    private HL7Device deviceConfiguration = null;
    /**
     * Static handle used by the reloader; it is set at the end of startService and cleared in
     * stopService, so getInstance throws outside that window.
     */
    private static HL7Service instance = null; 
    

    public XdsHL7ServerService(Class arg0) {
        super();
    }

    public XdsHL7ServerService(String arg0) {
        super();
    }
    


    public XdsHL7ServerService() {
        super();
    }
    
    /*
     * Initialize this service
     */
	@PostConstruct
    public void startService() throws Exception {
        System.setProperty("JMSRemote","FALSE");
        
        // Audit loggers are looked up by device name and set to INFO before any server starts.
        LogFactory.getAuditLogger(getDeviceName()).setLevel(Level.INFO);
        LogFactory.getAuditTrailer(getDeviceName()).setLevel(Level.INFO);
        
        // On first start there is no stored device, so the defaults are stored with addDevice and
        // then used; later starts reuse the stored configuration.
        if (!_manager.isDeviceExisting(getDeviceName())) {
            System.out.println("HL7ConfigManager Device "+getDeviceName()+" does not exist .... create it !!! ");
            setDeviceConfiguration(getDefaults()) ;
            _manager.addDevice(getDeviceConfiguration(),false) ;
        } else {
            System.out.println("HL7ConfigManager Device "+getDeviceName()+" existing.");
           setDeviceConfiguration(_manager.getDeviceForName(getDeviceName())) ;
        }
              
        servers = ConfigUtils.createHL7Server(this,getDeviceConfiguration(),AuditSourceType.IHE_DOCUMENT_REGISTRY) ;
        startServers() ;
        // The instance is published only after the servers start, so a reload requested earlier
        // sees getInstance throw.
        setInstance(this);
       	
    }
    
    @PreDestroy
    public void stopService()  throws Exception {
    	stopServers() ;
    	setInstance(null);
    }
    
    public boolean isRunning() {
    	// True only if every server reports running; an empty array gives true.
    	boolean all_running = true ;
    	for (int i=0;i<servers.length;i++) {
    		all_running = all_running && servers[i].isRunning();
    	}
    	return all_running ;
    }
    
    public String getDeviceName()
    {
        return "SpiritXDSRegistry" ;
    }
      
        
    public HL7Device getDefaults() {
        HL7Device device = new HL7Device(getDeviceName(),"Document Registry") ;
        HL7NetworkConnection conn;
        try {
            // The default listener uses port 2398 on the local host name; if that name cannot be
            // resolved, the connection falls back to "localhost".
            conn = new HL7NetworkConnection("SpiritXDSRegistryConnection",InetAddress.getLocalHost().getHostName(),2398) ;
        } catch (UnknownHostException e) {
             conn = new HL7NetworkConnection("SpiritXDSRegistryConnection","localhost",2398) ;
        }
        device.addNetworkConnection(conn) ;
        device.setHL7Version(new String[] {"2.3","2.4","2.5"}) ;
        device.setHL7AuditLog(true);
        // These types match the keys createMapping registers, so each advertised type has a
        // handler.
        device.setHL7MessageTypes(new String[] {"ADT_A01","ADT_A04","ADT_A05","ADT_A08","ADT_A28","ADT_A30","ADT_A40","ADT_A43"}) ;
        device.setHL7SupportedCharset(CharsetMapper.gethl7charsets()) ;
        device.setHL7XMLMessages(true) ;
        
        return device ;
    }
    
    /**
    * Restarts the servers with the stored device configuration
    */
    @Override
    public void reloadConfiguration() throws Exception {
        // A reload needs a stored device; if it is missing, the running servers are left as they
        // are and only a console line reports it.
        if (!_manager.isDeviceExisting(getDeviceName())) {
            System.out.println("AdapterHL7ServerService. Device "+getDeviceName()+ " does not exist .... cannot reload config !!! ");
        } else {
        	// The old servers are stopped before the array is replaced, because afterwards they
        	// could no longer be reached through servers.
        	stopServers();
            // Clearing the table under the same lock as mappedApplication makes the next message
            // rebuild it with new application objects.
            synchronized (this) { app_mapping=null ; }
            setDeviceConfiguration(_manager.getDeviceForName(getDeviceName())) ;
            servers = ConfigUtils.createHL7Server(this,getDeviceConfiguration(),AuditSourceType.IHE_DOCUMENT_REGISTRY) ;
            startServers();
        }
    }
    
	//===========================
	// Methods from the HL7Service interface
	//===========================

    public synchronized Application mappedApplication(String hl7Message /* or event */ ,HL7NetworkConnection nwCon) throws ApplicationException {
        // The whole lookup is synchronized, so concurrent messages cannot build the table twice or
        // read it half built.
        if (app_mapping==null) createMapping() ;
        StringBuffer s=new StringBuffer();
        for (Enumeration e=app_mapping.keys();e.hasMoreElements();) s.append(((String) e.nextElement())+' ') ;
        System.out.println("mapped application request: "+hl7Message);
        System.out.println("available applications for messages: "+s.toString());
        // Lookup is by exact key: "ADT_A40" returns a merge handler, while "ADT_A02" finds nothing
        // and leads to the ApplicationException naming the device.
        if (app_mapping.get(hl7Message)!=null) {
            return (Application) app_mapping.get(hl7Message);
        } 
        {
            throw new ApplicationException(this.getDeviceName()+": No Available application for message type "+hl7Message) ;
        }
    }
    
    
    private void createMapping() {
        // A01, A04, A05, A08 and A28 share this one register instance; A40 and A30 each get their
        // own merge instance, and A43 gets the link-change handler.
        XdsAdmitRegister register = new XdsAdmitRegister(getDeviceName());
        app_mapping = new Hashtable();
        app_mapping.put("ADT_A01" ,register) ;
        app_mapping.put("ADT_A04" ,register) ;
        app_mapping.put("ADT_A05" ,register) ;
        app_mapping.put("ADT_A08" ,register) ;
        app_mapping.put("ADT_A28" ,register) ;
        app_mapping.put("ADT_A40" ,new XdsPatientMerge(getDeviceName())) ;
        app_mapping.put("ADT_A30" ,new XdsPatientMerge(getDeviceName())) ;
        app_mapping.put("ADT_A43" ,new XdsXADPidLinkChange(getDeviceName())) ;
    }
    
    //===========================
	// Instance managment
	//===========================

	public static void setInstance(HL7Service inst)  throws Exception{
		instance = inst ;
	}

    public static HL7Service getInstance() throws Exception {
    	if (instance==null) throw new Exception("XdsHL7ServerService not running!!!");
    	return instance ;
    }
    
	//===========================
	// Internal start/stop methods
	//===========================
    private void stopServers() {
        for (int i=0; i<servers.length; i++) {
        	// Null entries are skipped here and in startServers.
        	if (servers[i] != null) servers[i].stop() ;
        } 
    }
    
    private void startServers() {
        // start each of the servers
        for (int i=0; i<servers.length; i++) {
        	if (servers[i] != null) servers[i].start();
        } 
    }

    public HL7Device getDeviceConfiguration() {
        return deviceConfiguration;
    }
    
    public void setDeviceConfiguration(HL7Device deviceConfiguration) {
        this.deviceConfiguration = deviceConfiguration;
    }
}
