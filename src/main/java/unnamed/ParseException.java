package unnamed;

/**
 * Thrown by Tokenizer when the input does not match what was expected or cannot be read.
 */
public class ParseException extends RuntimeException {
    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
