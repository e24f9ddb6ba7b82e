/*
 * Protocol settings shared by the block adapter: size limits, padding byte, text charset, fixed
 * message codes and property names.
 */
package emds.epi.impl.adapter.tcp.block;

import java.nio.charset.Charset;

public interface ProtocolConstants {

	// the maximal size of a block including (!) the header.
	public static final int BLOCK_SIZE = 4096;
	public static final int HEADER_SIZE = 16; 
	public static final byte FILL_BYTE = 0x20;
	
	/**
	 * A single-byte charset, so each character is exactly one byte.
	 */
	public static final Charset charset = Charset.forName("ISO-8859-1");
	
	public static final String MSG_START_CODE = "1000";
	public static final String MSG_ALIVE_CODE = "100";
	
	// Property Names
	public static final String PROP_ID_MSG_CODE = "MessageCode";	
	public static final String PROP_ID_SYSTEM_CODE = "SystemCode";	
}
