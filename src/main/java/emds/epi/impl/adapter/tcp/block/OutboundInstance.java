/*
 * Sends messages as size-limited byte blocks over a TCP connection that is opened on demand and
 * kept for later calls. init reads the channel config and timeouts and builds the outbound
 * serialization chain; start registers with the landscape directory so that a change to the
 * configured TCP entry closes the connection, and stop closes it and unregisters. serveMethod
 * serializes each message into a block, checks its size and hands it to a BlockSender running on
 * its own thread. Any failure counts an error and drops the connection, so the next call
 * reconnects. The counters and lastError feed getState.
 */
package emds.epi.impl.adapter.tcp.block;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializerFactory;
import emds.epi.decl.server.communicationengine.OutboundChannel;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.communicationengine.data.AdapterDetailList;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.decl.server.landscape.LandscapeChangeListener;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.TCPIPConnectionFactory;
import emds.epi.decl.server.message.Message;
import emds.epi.impl.adapter.comon.InboundStreamChain;
import emds.epi.impl.adapter.comon.MessageSerializerFactoryImpl;
import emds.epi.impl.adapter.comon.OutboundStreamChain;
import emds.epi.impl.util.ResourceHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

public class OutboundInstance implements OutboundChannel, LandscapeChangeListener, ProtocolConstants {

    private static Logger logger = Logger.getLogger("emds.runtime.adapter.tcp.block");

    private OutboundStreamChain outboundStreamHandler;
    private QName name;
    private ConfigOutbound config;
    /**
     * Applied as the socket read timeout when a connection is opened, so a change made by
     * reConfigure only reaches the next connection.
     */
    private int readTimeoutMillis;
    /**
     * Set by start and cleared by stop; getState reports the counters only while it is true.
     */
    private boolean isRunning;
    private String lastError;
    private Date startTime;
    /**
     * Each serveMethod call adds one here and then exactly one to successfull or error. Only
     * resetAdapterState sets the counters back to zero.
     */
    private long request;
    private long successfull;
    private long error;
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * Passed to each new BlockSender.
     */
    private long aliveMillis;

    /**
     * Null until a connection has been established, so error messages name the peer only when one
     * was reached.
     */
    private String remoteAddress;

    /**
     * A non-null sender means a connection is open; closeConnection nulls it, and serveMethod
     * reconnects when it finds null.
     */
    private BlockSender sender;
    private Thread senderThread;

    @Override
    public InboundStreamChain createInboundStreamChain() throws EpiBaseException {
        // Builds the reading-direction chain from the INGOING settings, mirroring
        // createOutboundStreamChain.
        MessageSerializationConfig serConfig = config.getSerializationConfig(SerializerMode.INGOING);
        List<StreamStepConfig> steps = config.getStreamSteps(SerializerMode.INGOING);

        MessageSerializerFactory serFactory = MessageSerializerFactoryImpl.getInstance();
        MessageDeSerializer messageDeSerializer = serFactory.createMessageDeSerializer(config.getProcessScenarioID(), serConfig);
        return new InboundStreamChain(messageDeSerializer, steps, config);
    }

    @Override
    public OutboundStreamChain createOutboundStreamChain() throws EpiBaseException {
        MessageSerializationConfig serConfig = config.getSerializationConfig(SerializerMode.OUTGOING);
        List<StreamStepConfig> steps = config.getStreamSteps(SerializerMode.OUTGOING);

        MessageSerializerFactory serFactory = MessageSerializerFactoryImpl.getInstance();
        MessageSerializer messageSerializer = serFactory.createMessageSerializer(config.getProcessScenarioID(), serConfig);
        return new OutboundStreamChain(messageSerializer, steps, config);
    }

    @Override
    public void setName(QName channelName) {
        this.name = channelName;
    }

    @Override
    public QName getName() {
        return this.name;
    }
    
    @Override
    public AdapterState getState()
    {
        AdapterState adapterState = new AdapterState();
        AdapterDetailList details = new AdapterDetailList();

        // Reports 1 while running and 0 otherwise.
        adapterState.setAdapterState(isRunning? 1 : 0);
        adapterState.setLastError(lastError);
        
        // When stopped, the details list stays empty and only the flag and the last error are
        // reported.
        if(isRunning) {
            details.addAdapterDetail("Info", "Mode", "started");
            details.addAdapterDetail("Info", "Starttime", startTime);
            details.addAdapterDetail("Info", "Requests", request);
            details.addAdapterDetail("Info", "Successfull", successfull);
            details.addAdapterDetail("Info", "Errors", error);
        }

         adapterState.setDetailInfo(details.getData());
         
        return adapterState;
    }

    @Override
    public void init(Channel channelConfig) throws EpiBaseException {
        // Any channel that is not a ConfigOutbound fails here with a ClassCastException.
        config = (ConfigOutbound)channelConfig;
        readTimeoutMillis = config.getReadTimeout().getMillisInt();
        aliveMillis = config.getAliveTime().getMillis();
        // The chain is rebuilt on each init, so reConfigure replaces it while an open socket stays
        // as it is.
        outboundStreamHandler = createOutboundStreamChain();   
    }

    @Override
    public boolean isInteresting( Reference<EnvironmentEntry> entry )
    {
        // Only the TCP entry this channel is configured with triggers a reaction.
        return entry.equals(config.getTcpData());        
    }

    @Override
    public void onEnvironmentEntryChanged( EnvironmentEntry environmentEntry )
    {
        // Dropping the connection makes the next serveMethod call reconnect using the changed
        // entry.
        closeConnection();        
    }
    
    @Override
    public void reConfigure(Channel config) throws EpiBaseException {
        init(config);
    }

    @Override
    public void resetAdapterState() {
        // Leaves startTime and any open connection untouched.
        request = 0;
        error = 0;
        successfull = 0;
        lastError = null;
    }

    @Override
    public void start() throws EpiBaseException {
        startTime = new Date();
        isRunning = true;
        // The listener is keyed by the process scenario ID, and stop removes it under the same
        // key.
        LandscapeDirectory landscapeDirectory = ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class);
        landscapeDirectory.registerChangeListener( config.getProcessScenarioID(), this );
    }

    @Override
    public void stop() throws EpiBaseException {
        isRunning = false;
        closeConnection();
        LandscapeDirectory landscapeDirectory = ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class);
        landscapeDirectory.removeChangeListener( config.getProcessScenarioID(), this );        
    }

    /**
     * Clears remoteAddress first so a failed attempt is not reported under the previous peer. The
     * start message is written on this thread before the sender thread starts, so its failure
     * surfaces here. On any exception the partly opened resources are closed and the exception is
     * rethrown.
     */
    private void openConnection() throws EpiBaseException, Exception {
        try {
            LandscapeDirectory landscapeDirectory = ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class);
            remoteAddress = null;
            TCPIPConnectionFactory connectionFactory = landscapeDirectory.getConnectionFactory(config.getTcpData(), TCPIPConnectionFactory.class);
            socket = connectionFactory.getConnection();
            socket.setSoTimeout(readTimeoutMillis);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            remoteAddress = connectionFactory.getEntry().getAddressInfo();
            sender = new BlockSender(config.getSystemCode(), outputStream, inputStream, aliveMillis);
            sender.writeStartMessage();
            senderThread = new Thread(sender);            
            senderThread.start();            
        } catch( Exception e ) {
            logger.log(Level.SEVERE, "failed to open connection", e);
            closeConnection();
            throw e;
        }    
    }

    /**
     * Stops the sender and waits for its thread, then closes the streams and the socket, then
     * nulls every connection field so that sender == null again means no connection.
     */
    synchronized void closeConnection() {
        if( sender != null ) {
            // stop the sender
            try {
                // If the sender does not stop within 5000 ms, its thread is not joined, but the
                // streams and socket below are still closed.
                if( sender.stop(5000) ) {
                    senderThread.join();
                } else {
                    logger.severe("failed to stop sender within 5 seconds");
                }
            } catch( InterruptedException e ) {
                logger.log(Level.SEVERE, "sender thread was interrupted", e);
            }
        }

        ResourceHelper.close( outputStream );
        ResourceHelper.close( inputStream );
        ResourceHelper.close( socket );
        socket = null;
        inputStream = null;
        outputStream = null;
        sender = null;
        senderThread = null;
    }


    @Override
    public Map<String, Object> serveMethod(Map<String, Object> props, boolean optimizeForMassData) throws EpiBaseException {
        // The message to send is expected under the key "MSG".
        Message message = (Message) props.get("MSG");
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> propertiesToAdd = new HashMap<>();
        try {
            // Counted before anything can fail, so failed calls are counted too.
            request++;
            // Reconnects lazily, both on the first call and after an error or environment change
            // has closed the connection.
            if( sender == null ) {
                openConnection();
            }
            
            
            BlockBuilder builder = new BlockBuilder();
            // let the outbound handler build the block
            outboundStreamHandler.writeMessageToStream( builder, message, props, propertiesToAdd);
            // The serialized block; its first four bytes hold the message code that is logged
            // below.
            byte[] block = builder.getByteArray();
            // the message code is held in the first four bytes
            String msgCode = BlockReader.getField(block, 0, 4 );
            
            // check the size of the block.
            if( block.length > BLOCK_SIZE ) {
                // The limit includes the header: a 4097-byte block fails here, is counted as an
                // error by the catch below and also closes the connection.
                throw new ConfigurationException("message size = " + block.length + "; must not be larger than " + BLOCK_SIZE);
            }            

            
            logger.info("send block for MSG " + msgCode );
            // successfull rises only once the sender has accepted the block.
            sender.sendBlock(block);
            successfull++;

        } catch( Exception e ) {
            // something went wrong, so close the connection
            error++;
            // The connection is closed before lastError is built; makeErrorMessage reads
            // remoteAddress, which closeConnection leaves set.
            closeConnection();            
            lastError = makeErrorMessage(e);
            // EpiBaseExceptions pass through unchanged; anything else is wrapped in a
            // TechnicalException carrying the lastError text.
            if( e instanceof EpiBaseException )
                throw (EpiBaseException)e;
            throw new TechnicalException(lastError, e, true );
        }
        // Always returns an empty map.
        return result;
    }

    /**
     * Builds "failed to send data to <address>: <message>", leaving out " to <address>" when no
     * peer was reached and ": <message>" when the exception has no message.
     */
    private String makeErrorMessage(Exception e) {
        StringBuilder builder = new StringBuilder();
        builder.append("failed to send data");
        if( remoteAddress != null ) {
            builder.append(" to ");
            builder.append(remoteAddress);
        }

        String errMsg = e.getMessage();
        if( errMsg != null ) {
            builder.append(": ");
            builder.append(errMsg);
        }
        return builder.toString();
    }

    @Override
    public boolean supportsGlobalTransaction() {
        return false;
    }
    }
