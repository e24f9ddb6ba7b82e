// Stand-in of the integration server's API: writes a message's text in the configured encoding.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.server.message.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class MessageSerializer {

    private final Charset charset;

    public MessageSerializer(String encoding) {
        charset = Charset.forName(encoding);
    }

    public void serialize(Message message, OutputStream out) throws IOException {
        out.write(message.getText().getBytes(charset));
    }
}
