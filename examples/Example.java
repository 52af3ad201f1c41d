/*
 * Splits the command-line text into tokens and writes each one into a BitStream as an 8-bit length
 * followed by its UTF-8 bytes. It then switches the same buffer over to reading and decodes the
 * tokens back in the order they were written.
 */
import java.nio.charset.StandardCharsets;

import unnamed.*;

/**
 * Tokenizes its arguments, packs each token into a BitStream and reads the tokens back.
 */
public class Example {
    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("usage: java -cp target/classes examples/Example.java TEXT...");
            System.exit(1);
        }
        Tokenizer tokenizer = new Tokenizer();
        tokenizer.skipWhitespace();
        tokenizer.enableNumbers();
        tokenizer.enableQuotes();
        // The arguments are joined with single spaces, and skipWhitespace keeps those separators
        // from becoming tokens of their own.
        tokenizer.setInput(String.join(" ", args));

        BitStream stream = new BitStream();
        stream.reset();
        int count = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            boolean quoted = token.startsWith("'") || token.startsWith("\"");
            System.out.println("token: " + token + (quoted ? "  unescaped: " + Tokenizer.unescape(token) : ""));
            byte[] bytes = token.getBytes(StandardCharsets.UTF_8);
            // The 8-bit length prefix is what the read loop uses to size each token's array. For
            // example, "12.5" is written as 4 and then 4 bytes.
            stream.writeBits(bytes.length, 8);
            for (byte b : bytes) {
                stream.writeBits(b, 8);
            }
            count++;
        }

        // This rewinds onto the bytes just written, with byteLength as the readable size. The
        // stream marks no end, so the loop reads back exactly count tokens.
        stream.setBuffer(stream.getBuffer(), 0, stream.byteLength());
        for (int i = 0; i < count; i++) {
            byte[] bytes = new byte[stream.readBits(8)];
            stream.readBytes(bytes, bytes.length);
            System.out.println("read back: " + new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
