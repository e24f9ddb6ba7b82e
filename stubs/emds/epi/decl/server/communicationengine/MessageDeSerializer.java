// Stand-in of the integration server's API: reads a message's text in the configured encoding.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.message.Message;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public class MessageDeSerializer {

    private final Charset charset;

    public MessageDeSerializer(String encoding) {
        charset = Charset.forName(encoding);
    }

    /// the stream's bytes as a message; input that is not valid in the encoding is an error
    public Message deserialize(InputStream in) throws EpiBaseException {
        try {
            ByteBuffer bytes = ByteBuffer.wrap(in.readAllBytes());
            return new Message(charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(bytes).toString());
        } catch (IOException e) {
            throw new TechnicalException("cannot read the message as " + charset.name() + ": " + e.getMessage(), e, false);
        }
    }
}
