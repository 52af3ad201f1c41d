/*
 * Drives Tokenizer through word, number and quote splitting, checks that hasMoreTokens consumes
 * nothing, and checks expect failures and their messages. It also covers wrapping of reader
 * errors, the order of pushed-back characters, and how unescape decodes quoted tokens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TokenizerTest {
    /**
     * Drains the tokenizer by alternating hasMoreTokens and nextToken.
     */
    private static List<String> tokens(Tokenizer tokenizer) {
        List<String> tokens = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens;
    }

    private static Tokenizer tokenizer(String input) {
        Tokenizer tokenizer = new Tokenizer();
        tokenizer.skipWhitespace();
        tokenizer.enableNumbers();
        tokenizer.enableQuotes();
        tokenizer.setInput(input);
        return tokenizer;
    }

    @Test
    public void splitsWordsNumbersQuotesAndSpecialCharacters() {
        Tokenizer tokenizer = tokenizer("my_var = 12.5e-3; 0x1F+7 'it\\'s' 'a\\\\' \"open");
        // Adding "_" after setInput still keeps my_var as one token.
        tokenizer.addWordChars("_");
        // Numbers such as 12.5e-3 and 0x1F stay whole, and quoted tokens keep their quotes and
        // backslashes. The unterminated "open comes back with a closing quote added.
        assertEquals(Arrays.asList("my_var", "=", "12.5e-3", ";", "0x1F", "+", "7", "'it\\'s'",
                "'a\\\\'", "\"open\""), tokens(tokenizer));
    }

    @Test
    public void withoutNumbersADigitRunIsAWord() {
        Tokenizer tokenizer = new Tokenizer();
        tokenizer.setInput("12.5 x");
        // Without enableNumbers and skipWhitespace, the dot and the space each become a token.
        assertEquals(Arrays.asList("12", ".", "5", " ", "x"), tokens(tokenizer));
    }

    @Test
    public void hasMoreTokensConsumesNothingAndEmptyInputHasNone() {
        Tokenizer tokenizer = tokenizer("a");
        assertTrue(tokenizer.hasMoreTokens());
        assertTrue(tokenizer.hasMoreTokens());
        assertEquals("a", tokenizer.nextToken());
        assertFalse(tokenizer.hasMoreTokens());
        assertFalse(tokenizer("").hasMoreTokens());
    }

    @Test
    public void expectPassesOnMatchAndThrowsOnMismatch() {
        Tokenizer tokenizer = tokenizer("a b");
        tokenizer.expect("a");
        try {
            tokenizer.expect("c");
            fail();
        } catch (ParseException e) {
            assertEquals("Found b when expecting c", e.getMessage());
        }
        try {
            tokenizer.expect(";");
            fail();
        } catch (ParseException e) {
            // At the end of input the found token is empty, which leaves two spaces in the
            // message.
            assertEquals("Found  when expecting ;", e.getMessage());
        }
    }

    @Test
    public void readerFailureReachesCallerAsParseException() {
        Tokenizer tokenizer = tokenizer("");
        IOException failure = new IOException("broken");
        // The reader is swapped after setInput, and the IOException must arrive as the cause of a
        // ParseException.
        tokenizer.reader = new Reader() {
            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                throw failure;
            }

            @Override
            public void close() {
            }
        };
        try {
            tokenizer.expect("a");
            fail();
        } catch (ParseException e) {
            assertEquals(failure, e.getCause());
        }
    }

    @Test
    public void unreadCharactersComeBackLatestFirst() {
        Tokenizer tokenizer = tokenizer("cd");
        assertEquals('c', tokenizer.readChar());
        tokenizer.unreadChar('b');
        tokenizer.unreadChar('a');
        // Pushed-back characters come out last-in first, so 'a' is read before 'b'. The remaining
        // 'b' then joins 'd' as one word.
        assertEquals('a', tokenizer.readChar());
        assertEquals("bd", tokenizer.nextToken());
    }

    @Test
    public void pushbackReaderInputEndsWithoutExtraToken() {
        Tokenizer tokenizer = tokenizer("");
        tokenizer.reader = new PushbackReader(new StringReader("abc"));
        // Reaching the end of a PushbackReader must not produce an extra empty token.
        assertEquals(Arrays.asList("abc"), tokens(tokenizer));
    }

    @Test
    public void unescapeStripsQuotesAndDecodesEscapes() {
        // The outer quotes are removed. \n and \t decode to newline and tab, octal \101 and hex
        // \x41 both decode to 'A', \' gives a quote, and the unknown \q gives q.
        assertEquals("a\n\tAA'q", Tokenizer.unescape("'a\\n\\t\\101\\x41\\'\\q'"));
        assertEquals("plain", Tokenizer.unescape("plain"));
    }
}
