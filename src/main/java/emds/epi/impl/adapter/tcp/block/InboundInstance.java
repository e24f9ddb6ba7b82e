/*
 * Runs a TCP listener for an inbound channel and hands every accepted connection to a
 * BlockReceiver lent from a pool. init builds the shared ProcessStandardhandler and pre-creates
 * one receiver per connection that the landscape entry allows. start then opens a
 * TCPServerWorkerPool on that endpoint and registers for landscape changes, so init must run
 * before start; stop undoes start. handleInboundConnection borrows a receiver, runs it and returns
 * it, while allHandlers keeps every receiver ever built so getState and resetAdapterState can sum
 * or reset their counters.
 */
package emds.epi.impl.adapter.tcp.block;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.communicationengine.InboundChannel;
import emds.epi.decl.server.communicationengine.data.AdapterDetailList;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.decl.server.event.ScenarioContext;
import emds.epi.decl.server.landscape.ConnectionFactory;
import emds.epi.decl.server.landscape.LandscapeChangeListener;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;
import emds.epi.decl.server.processengine.ProcessSignal;
import emds.epi.decl.server.processengine.VariableContainer;
import emds.epi.decl.server.processengine.dispatcher.EventPublisher;
import emds.epi.impl.adapter.comon.KpiChannelFactory;
import emds.epi.impl.adapter.comon.KpiChannelManager;
import emds.epi.impl.adapter.comon.ProcessStandardhandler;
import emds.epi.impl.adapter.tcp.CommunicationLayer;
import emds.epi.impl.adapter.tcp.TCPServerWorkerPool;
import emds.epi.impl.adapter.tcp.TCPWorker;
import emds.util.EventHelper;
import emds.util.LocalizedStringRepository;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

public class InboundInstance implements InboundChannel,CommunicationLayer,LandscapeChangeListener{

	private static Logger logger = Logger.getLogger("emds.runtime.adapter.tcp.block");
	private ProcessStandardhandler standardHandler;
	private QName name;
	private ConfigInbound config;
	private TCPServerWorkerPool tcpServer;
	private boolean isRunning;
	private Date startTime;

	/**
	 * Idle receivers ready to lend; its monitor also guards allHandlers and reconfiguration.
	 */
	private List<BlockReceiver> passiveHandlers = new LinkedList<BlockReceiver>();
	/**
	 * Every receiver ever created, including ones dropped from the pool on reConfigure; nothing
	 * removes entries.
	 */
	private List<BlockReceiver> allHandlers = new LinkedList<BlockReceiver>();

	private KpiChannelManager kpiManager = null;

	@Override
	public void handleInboundConnection(TCPWorker worker,InputStream in,OutputStream out)throws IOException{

		BlockReceiver protocolHandler = null;

		try{
			// A handler that cannot be built is logged and rethrown as IOException, the only
			// checked type this method declares.
			protocolHandler = getProtocolHandler();
		}catch(EpiBaseException ex){
			logger.log(Level.SEVERE,"Failed to acquire protocol handler",ex);
			throw new IOException("Failed to acquire protocol handler "+ex.getMessage(),ex);
		}

		try{
			protocolHandler.handleInboundConnection(worker,in, out);
		}finally{
			releaseProtocolHandler(protocolHandler);
		}
	}

	public QName getName(){
		return name;
	}


	/**
	 * Sums the counters of all receivers and joins their non-empty last errors with newlines; for
	 * example last errors "a", "" and "b" give "a\nb". The long counts are narrowed to int after
	 * each addition.
	 */
	private StateInfoRecord getInfoState(){
		StateInfoRecord state = new StateInfoRecord();
		state.stateLastError = "";
		synchronized(passiveHandlers){
			for(BlockReceiver handler: allHandlers){
				state.stateErrors = (int)(state.stateErrors+handler.getErrors());
				state.stateRequests = (int)(state.stateRequests+handler.getRequests());
				state.stateSucess = (int)(state.stateSucess+handler.getSuccess());
				String lastError = handler.getLastError();
				if(lastError!=null && lastError.length()>0){
					if(state.stateLastError.length()>0){
						state.stateLastError = state.stateLastError + "\n";
					}
					state.stateLastError = state.stateLastError + lastError;
				}
			}
		}
		return state;
	}

	@Override
	public AdapterState getState(){
		AdapterState adapterState = new AdapterState();
		AdapterDetailList details = new AdapterDetailList();
		// When not running, the detail list stays empty and only state 0 is reported.
		adapterState.setAdapterState(isRunning?1:0);
		if(isRunning){
			details.addAdapterDetail("Info", "Starttime", startTime);
			details.addAdapterDetail("Info", LocalizedStringRepository.get("description.endpoint"),tcpServer.getPort());
			details.addAdapterDetail("Info", "Active connections", tcpServer.getActiveSessions());
			details.addAdapterDetail("Info", "Connected endpoints", tcpServer.getConnectedEndpoints());
			details.addAdapterDetail("Info", "Passive connections", tcpServer.getPassiveSessions());
			StateInfoRecord state = getInfoState();
			details.addAdapterDetail("Info", "Requests", state.stateRequests);
			details.addAdapterDetail("Info", "Successfull", state.stateSucess);
			details.addAdapterDetail("Info", "Errors", state.stateErrors);
			details.addAdapterDetail("Info", "Last Error", state.stateLastError);

		}
		adapterState.setDetailInfo(details.getData());
		return adapterState;
	}


	@Override
	public void init(Channel channelConfig)throws EpiBaseException{
		// On reConfigure this runs again, so kpiManager and config are replaced by the new
		// channel's values.
		kpiManager = KpiChannelFactory.getOrInit(channelConfig);
		config = (ConfigInbound) channelConfig;

		// Kept on reConfigure, so that the event publisher assigned to it stays.
		if(standardHandler==null){
			standardHandler = new ProcessStandardhandler( config.getQualifiedName().toString(),true);
		}

		Reference<TCPEndpointData> endPoint = config.getTcpEndPoint();
		if(endPoint==null){
			throw new ConfigurationException("No TCP endpoint configured");
		}

		LandscapeDirectory landscapeDirectory = ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class);

		ConnectionFactory connectionFactory = landscapeDirectory.getConnectionFactory(endPoint, ConnectionFactory.class);
		TCPEndpointData endpoint = (TCPEndpointData)connectionFactory.getEntry();

		// pre-create one pooled handler per configured connection
		for(int i=0;i<endpoint.getConnection();i++){
			passiveHandlers.add(createProtocolHandler());
		}
	}

	private BlockReceiver getProtocolHandler()throws EpiBaseException{
		synchronized(passiveHandlers){
			// An empty pool is not an error: a fresh receiver is built, and because it carries the
			// current config it joins the pool on release. For example, with two configured
			// connections a third concurrent connection creates a third receiver, leaving three in
			// the pool afterwards.
			if(passiveHandlers.size()>0){
				return passiveHandlers.remove(0);
			}
			return createProtocolHandler();
		}
	}

	private void releaseProtocolHandler(BlockReceiver handler){
		synchronized(passiveHandlers){
			// A handler built before a reConfigure is not lent again.
			if(handler.getConfig()==config){
				passiveHandlers.add(handler);
			}
		}
	}

	/**
	 * Callers hold the passiveHandlers lock, except during the first init, so adding to allHandlers is
	 * guarded in the same way as the readers.
	 */
	private BlockReceiver createProtocolHandler()throws EpiBaseException{
		logger.entering(this.getClass().getSimpleName(), "createProtocolHandler");
		// qosLevel is the instance field, already holding whatever setRequiredQOS combined into it
		// before this call.
		BlockReceiver handler = new BlockReceiver(kpiManager,config,qosLevel,standardHandler);
		allHandlers.add(handler);
		return handler;
	}

	public void reConfigure(Channel config)throws EpiBaseException{
		// Pooled handlers built with the old config are dropped; allHandlers keeps them for the
		// statistics.
		synchronized(passiveHandlers){
			passiveHandlers.clear();
			// Running init inside the lock keeps connections from borrowing or returning a
			// receiver between clearing and refilling the pool.
			init(config);
		}
	}

	@Override
	public void resetAdapterState() {
		synchronized(passiveHandlers){
			for(BlockReceiver handler: allHandlers){
				handler.resetState();
			}
		}
		// kpiManager is set by init, so this requires init to have run.
		kpiManager.onResetChannel();
	}

	public void setName(QName channelName){
		this.name = channelName;
	}

	/**
	 * Before init there is no config, and the server is given a null context.
	 */
	private ScenarioContext createScenarioContext(){
		if(config!=null){
			return EventHelper.createScenarioContext(this.getClass().getSimpleName(), config.getProcessScenarioID(), EventHelper.createElementContext(config.getReference()), null);
		}else{
			return null;
		}
	}


	/**
	 * Start listener
	 */
	public void start()throws EpiBaseException{
		LandscapeDirectory landscapeDirectory = ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class);
		ConnectionFactory connectionFactory = landscapeDirectory.getConnectionFactory(config.getTcpEndPoint(),ConnectionFactory.class);

		// config must already be set by init; a new server pool is built on each start.
		tcpServer = new TCPServerWorkerPool(this,createScenarioContext());
		tcpServer.init((TCPEndpointData)connectionFactory.getEntry());
		tcpServer.startup();
		isRunning = true;
		startTime = new Date();
		// Registration happens last, after the server is up, so change callbacks find tcpServer
		// non-null.
		landscapeDirectory.registerChangeListener(config.getProcessScenarioID(), this);
	}

	@Override
	public void stop() throws EpiBaseException {
		LandscapeDirectory landscapeDirectory = ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class);

		landscapeDirectory.removeChangeListener(config.getProcessScenarioID(),this);
		standardHandler.signalStopOfInboundChannels();
		// The receiver pool is left as is, so a later start reuses the same handlers.
		if(tcpServer!=null){
			tcpServer.shutdown();
			tcpServer = null;
		}
		isRunning = false;
	}

	@Override
	public boolean isInteresting(Reference<EnvironmentEntry> entry) {
		// Matches only the configured endpoint reference.
		return entry.equals(config.getTcpEndPoint());
	}

	@Override
	public void onEnvironmentEntryChanged(EnvironmentEntry environmentEntry) {
		// Acts only while started; the server is replaced rather than reconfigured, using the
		// changed entry in place of the one looked up at start.
		if(tcpServer!=null){
			tcpServer.shutdown();
			tcpServer = new TCPServerWorkerPool(this,createScenarioContext());
			tcpServer.init((TCPEndpointData)environmentEntry);
			tcpServer.startup();
		}

	}

	@Override
	public void assignEventPublisher(EventPublisher publisher) {
		standardHandler.assignEventPublisher(publisher);
	}

	@Override
	public void onResponseMessage(ProcessSignal processSignal, VariableContainer data, Serializable contextObject) {
		// The context object must be a String, or the cast throws ClassCastException.
		standardHandler.signalReceivedData(processSignal, (String)contextObject, data);
	}

	/** the quality of service settings that are required of the channel */
	protected ChannelQOSLevel qosLevel = new ChannelQOSLevel();

	public void setRequiredQOS(ChannelQOSLevel qosLevel) {
		// Requirements accumulate by combining into the existing level; receivers built after this
		// call get the combined level.
		this.qosLevel.combine(qosLevel);
	}

}
