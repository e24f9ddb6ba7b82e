/*
 * Serves one inbound TCP connection that exchanges fixed-size blocks. handleInboundConnection
 * reads blocks through a BlockReader until the peer ends the stream. Each block whose 4-byte
 * message code is neither the start code nor the alive code is deserialized through the inbound
 * stream chain and signalled as an asynchronous message inside its own runtime context. Every
 * block read is answered with its own header followed by OK, and a failure after a block was read
 * is answered with the header, NOK and the error text. Request, success and error counts and the
 * last error text are kept per receiver and cleared by resetState.
 */
package emds.epi.impl.adapter.tcp.block;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializerFactory;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.event.EventAction;
import emds.epi.decl.server.event.EventClient;
import emds.epi.decl.server.event.EventService;
import emds.epi.decl.server.event.EventSource;
import emds.epi.decl.server.event.EventType;
import emds.epi.decl.server.event.ScenarioContext;
import emds.epi.decl.server.event.SystemEvent;
import emds.epi.decl.server.message.Message;
import emds.epi.decl.server.processengine.dispatcher.FiredEvent;
import emds.epi.impl.adapter.comon.InboundStreamChain;
import emds.epi.impl.adapter.comon.KpiChannelManager;
import emds.epi.impl.adapter.comon.MessageSerializerFactoryImpl;
import emds.epi.impl.adapter.comon.ProcessStandardhandler;
import emds.epi.impl.adapter.tcp.TCPWorker;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.context.RuntimeContextHandle;
import emds.util.EventHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

public class BlockReceiver implements ProtocolConstants {

    private static Logger logger = Logger.getLogger("emds.runtime.adapter.tcp.block");
    private static String ACTION_RECEIVE = "Receive of Message";

    /**
     * Supplies the channel name, the scenario reference, the trim setting and the ingoing
     * serialization settings used below.
     */
    private final ConfigInbound config;

    /// the KPI Manager to store the KPI values
    private final KpiChannelManager kpiManager;

    /// the quality Of Service of the channel
    private final ChannelQOSLevel qosLevel;

    /// the standard handler
    private final ProcessStandardhandler standardHandler;

    /// the channelID as QualifiedName
    private final QName channelId;

    /// the context for the scenario
    private ScenarioContext scenarioContext;

    /// number of request arrived
    private long requests;

    /// number of successfully treated requests
    private long successfull;

    /// number of minor and major errors
    private long error;

    /// the last error
    private String lastError;

    /**
     * Built once in the constructor and reused for every block of the connection.
     */
    private InboundStreamChain inboundStreamHandler;
    
    /**
     * Set to null before each read, so the error path can tell whether a block arrived before the
     * failure. When trimming is off, this holds the reader's own buffer, which the next read
     * overwrites, so the block is used within the same loop pass.
     */
    private byte[] currentBlock;

    public BlockReceiver(
        final KpiChannelManager kpiManager,
        ConfigInbound config,
        ChannelQOSLevel qosLevel,
        ProcessStandardhandler standardHandler )
        throws EpiBaseException
    {
        // data
        this.kpiManager = kpiManager;
       this.config = config;
        this.qosLevel = qosLevel;
        this.standardHandler = standardHandler;

        // the channel id
        channelId = config.getQualifiedName();

        // the scenario context
        this.scenarioContext = createScenarioContextInt();

        // setup serialization chain
        MessageSerializationConfig serConfig = config.getSerializationConfig(SerializerMode.INGOING);
        // The deserializer and the ingoing stream steps form the chain that turns a raw block into
        // a Message in handleRequest.
        List<StreamStepConfig> steps = config.getStreamSteps(SerializerMode.INGOING);
        MessageSerializerFactory serFactory = MessageSerializerFactoryImpl.getInstance();
        MessageDeSerializer deSerializer =
            serFactory.createMessageDeSerializer(config.getProcessScenarioID(), serConfig);
        inboundStreamHandler = new InboundStreamChain(deSerializer, steps, config);
    }


    /**
     * Factory method to create a scenario context
     *
     * @return the scenario context
     */
    private ScenarioContext createScenarioContextInt() {

        // Reads the config field, so the constructor must assign config before calling this.
        Reference<Channel> channelReference = config.getReference();
        return EventHelper.createScenarioContext(
            this.getClass().getSimpleName(),
            channelReference.getProcessScenarioID(),
            EventHelper.createElementContext(channelReference),
            null
            );
    }

    public ConfigInbound getConfig() {
        return config;
    }

    public String getLastError() {
        return lastError;
    }

    public long getRequests() {
        return requests;
    }

    public long getSuccess() {
        return successfull;
    }

    public long getErrors() {
        return error;
    }

    /**
     * Clears only the statistics; the connection state and currentBlock are left as they are.
     */
    public void resetState() {
        requests = 0L;
        error = 0L;
        successfull = 0L;
        lastError = null;
    }


    /**
     * deserializes the message block and forwards it to the standard handler
     */
    private void handleRequest(String messageCode, String systemCode, byte[] block)
        throws EpiBaseException
    {
        // Opens a context for this one message; ownership passes to the standard handler once the
        // signal call returns.
        RuntimeContextHandle contextHandle = RuntimeContext.createContext(false, qosLevel.getQos());

        try {
            Map<String, String> props = new HashMap<String, String>();
            // These properties travel with the deserialized message: the channel's qualified name
            // plus the message and system codes taken from the block header.
            props.put("ORIGINATOR", config.getQualifiedName().toString());
            props.put(PROP_ID_MSG_CODE, messageCode);
            props.put(PROP_ID_SYSTEM_CODE, systemCode);
            ByteArrayInputStream in = new ByteArrayInputStream(block);
            Map<String, Object> controlProps = new HashMap<String, Object>();
            Message requestMessage =
                inboundStreamHandler.readMessageFromStream(in, props, qosLevel.isOptimizeForMassdata(), controlProps);

            // create the event signaling the reception of the message
            FiredEvent msgReceived = new FiredEvent(channelId, qosLevel.getQos(), config.getReference());
            msgReceived.getEventProperties().setVariable("MSG", requestMessage);

            standardHandler.signalAsynchronousMessage(contextHandle, msgReceived, qosLevel);
            // The handler now owns the context, so the rollback and finally branches must not
            // touch it.
            contextHandle = null;

        }
        catch (EpiBaseException e) {
            // publish the error event
            EventService eventService = ServiceRegistry.getServiceInstance("EventEngine", EventService.class);
            EventClient  eventClient  = eventService.getEventClient();
            Reference<Channel>    channelRef    = config.getReference();
            SystemEvent  errorEvent    = new SystemEvent(EventType.ERROR, EventSource.CHANNEL_INSTANCE, EventAction.UNDEFINED,
                e.getMessage(), EventHelper.createScenarioContext(
                ACTION_RECEIVE, channelRef.getProcessScenarioID(),
                EventHelper.createElementContext(channelRef), null),
                EventHelper.createFromThrowable(ACTION_RECEIVE, e));


            // The error event is published before the rollback and rethrow, so it is reported even
            // though the caller ends the connection.
            eventClient.publishEventEnforced(errorEvent);

            // The handle is still set only when the failure came before the handler took over, for
            // example during deserialization or inside the signal call itself.
            if (contextHandle != null) {
                contextHandle.rollback();
            }

            throw e;
        }
        finally {
            // Closes a context that was never handed over, such as after a rollback or a runtime
            // exception, unless it is already closed.
            if (contextHandle != null && !contextHandle.isClosed()) {
                contextHandle.close();
            }
        }
    }


    private boolean readBlock(BlockReader reader)
        throws EpiBaseException, IOException
    {
        // Cleared first, so a failing or empty read leaves no stale block for the NOK reply.
        currentBlock = null;
        logger.info("wait for message block");
        currentBlock = reader.readBlock();
        // A null from the reader means the stream ended before any byte of a new block, which ends
        // the loop normally.
        return currentBlock != null;
    }

     public void handleInboundConnection(
         TCPWorker worker,
         InputStream in,
         OutputStream out)
         throws IOException
     {
         String clientInfo = worker.getClientInfo();
         BlockReader reader = new BlockReader(in);
         // With trimming on, trailing fill bytes are cut from each block, but never below
         // HEADER_SIZE, so copying the header for the reply stays within bounds.
         reader.setTrimMessage(config.isTrimMessage());
         boolean dataReceived = false;
         try {
            EventHelper.notifyEvent(
                EventType.INFO,
                EventSource.COMMUNICATION_ENGINE,
                EventAction.UNDEFINED,
                "Client [%s] connected to channel.",
                scenarioContext,
                null,
                clientInfo
                );
            while (readBlock(reader)) {
                // getField trims its result, so a code padded with spaces still matches
                // MSG_START_CODE or MSG_ALIVE_CODE.
                String messageCode = reader.getField(0, 4);
                logger.info("received " + messageCode);

                // start or keep alive requests are not signalled
                dataReceived = !(messageCode.equals(MSG_START_CODE) || messageCode.equals(MSG_ALIVE_CODE));

                // Start and alive blocks are acknowledged below but never counted or forwarded.
                if (dataReceived) {
                    ++requests;

                    // update timestamp
                    worker.setTimestamp();

                    // signal to KPI manager
                    kpiManager.onInvocationStart();

                    String systemCode = reader.getField(4, 4);
                    handleRequest(messageCode, systemCode, currentBlock);
                }

                // send the OK response
                logger.info("write OK");
                // The reply echoes the received header and then OK. writeBlock pads it with fill
                // bytes up to BLOCK_SIZE.
                BlockWriter writer = new BlockWriter(out);
                writer.write(currentBlock, 0, HEADER_SIZE);
                writer.writeString("OK", 2);
                writer.writeBlock();

                // update statistc
                if (dataReceived) {
                    kpiManager.onInvocationOk();
                    ++successfull;
                }

                // Reset so that a failure while reading the next block is not counted as an error
                // of this request.
                dataReceived = false;
            }
             EventHelper.notifyEvent(
                 EventType.WARNING,
                 EventSource.COMMUNICATION_ENGINE,
                 EventAction.UNDEFINED,
                 "Connection to client [%s] closed.",
                 scenarioContext,
                 null,
                 clientInfo
                 );
        }
         catch (Exception e) {

            // statistics
            if (dataReceived) {
                // Counted only when a data block was being handled, which keeps requests equal to
                // successes plus errors for the blocks that reached handling.
                kpiManager.onInvocationErr();
                ++error;
            }

            // suppress the error if the socket was closed by the worker
            if (!worker.isRunning()
                && e instanceof SocketException
                && "socket closed".equalsIgnoreCase(e.getMessage()))
            {
                // A "socket closed" SocketException after the worker has stopped means the worker
                // itself closed the socket. It is reported as a normal close and nothing is
                // rethrown.
                EventHelper.notifyEvent(
                    EventType.INFO,
                    EventSource.COMMUNICATION_ENGINE,
                    EventAction.UNDEFINED,
                    "Connection to client [%s] closed.",
                    scenarioContext,
                    null,
                    clientInfo
                    );
                return;
            }

            // signal error to client (if block was read before error)
            // send the error response
            lastError = e.getMessage();
            // A null block means the failure happened while reading, so there is no header to
            // answer with.
            if (currentBlock != null) {
                logger.info("write NOK");
                BlockBuilder builder = new BlockBuilder();
                builder.write(currentBlock, 0, HEADER_SIZE);
                builder.writeString("NOK", 4);
                // A null exception message falls back to the class name. writeString cuts the text
                // to 4076 bytes or pads it to that length.
                String errMsg = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
                builder.writeString(errMsg, 4076);
                out.write(builder.getByteArray());
            }
            EventHelper.notifyEvent(
                EventType.ERROR,
                EventSource.COMMUNICATION_ENGINE,
                EventAction.UNDEFINED,
                "Connection to client [%s] closed with error. [%s]",
                scenarioContext,
                EventHelper.createFromThrowable(" General TCP Protocol", e),
                clientInfo,
                lastError);
            // Non-IO exceptions are wrapped so that callers only have to handle IOException.
            if (e instanceof IOException) {
                throw (IOException) e;
            } else {
                throw new IOException("failed to read message", e);
            }
         }
     }
}
