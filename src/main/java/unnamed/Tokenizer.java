/*
 * Splits characters from a Reader into string tokens: words, numbers, quoted strings and single or
 * registered multi-character symbols, with optional skipping of whitespace and slash comments.
 * nextToken first returns any token pushed back on pushedTokens, then skips ignorable input, picks
 * a token kind from the first significant character and reads the rest. Characters given back by
 * unreadChar go to the reader when it is a PushbackReader, else to pushedChars, which readChar
 * drains before the reader. The empty string marks end of input, and setInput must run before any
 * read because the no-argument constructor leaves pushedChars null.
 */
package unnamed;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Stack;

public class Tokenizer {
    /**
     * Kinds returned by classifyToken, chosen from a token's first character.
     */
    private static int EOF_TYPE = -1;
    private static int WHITESPACE_TYPE = 0;
    private static int WORD_TYPE = 1;
    private static int NUMBER_TYPE = 2;
    private static int STRING_TYPE = 3;
    private static int SPECIAL_TYPE = 4;

    /**
     * Source read once pushedChars is empty; assigning it directly skips the reset that setInput
     * does.
     */
    public Reader reader;
    /**
     * Extra characters isWordChar accepts beside letters and digits; addWordChars stores each only
     * once.
     */
    private String wordChars;
    /**
     * LIFO: the latest pushed token is the next one nextToken returns.
     */
    public Stack pushedTokens;
    /**
     * When set, whitespace between tokens is dropped unless that single character is itself a
     * registered special token.
     */
    public boolean whitespaceSkipping = false;
    private boolean slashComments = false;
    /**
     * Incremented by each readChar, including reads that return -1, and decremented by each
     * unreadChar.
     */
    private int charCount;

    /**
     * Registered symbols, possibly longer than one character, matched greedily by nextToken.
     */
    private ArrayList multiCharTokens;
    /**
     * Characters given back by unreadChar; the front one is read next.
     */
    private String pushedChars;
    /**
     * Without numbersParsed, digits start words; without quotesParsed, quote characters are
     * single-character symbols.
     */
    public boolean numbersParsed = false;
    public boolean quotesParsed = false;

    public Tokenizer() {
        charCount = 0;
        reader = null;
        wordChars = "";
        pushedTokens = new Stack();
        multiCharTokens = new ArrayList();
    }
    private Tokenizer(String input) {
        this();
        setInput(input);
    }

    private Tokenizer(Reader reader) {
        this();
        setInput(reader);
    }
    /**
     * A StringReader is not a PushbackReader, so given-back characters are held in pushedChars.
     */
    public final void setInput(String input) {
        setInput(new StringReader(input));
    }
    /**
     * Discards pushed tokens and characters and restarts the count, so nothing from an earlier
     * input carries over.
     */
    private void setInput(Reader input) {
        pushedChars = "";
        pushedTokens.clear();
        charCount = 0;
        reader = input;
    }

    /**
     * The token read is pushed straight back, so the next nextToken returns it; only an empty
     * token counts as end.
     */
    public final boolean hasMoreTokens() {
        String token = nextToken();
        pushToken(token);
        if (token.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public final String nextToken() {
        // Pushed tokens come back as stored, so flags changed since they were read do not affect
        // them.
        if (!pushedTokens.isEmpty()) {
            return (String)pushedTokens.pop();
        } else {
            int ch;
            boolean inBlockComment = false, inLineComment = false;

            // Skips ignorable input until ch holds the first character of a token or -1 for end of
            // input.
            do {
                ch = readChar();

                // isWhitespace(-1) is false, so end of input falls through to the final break.
                if (whitespaceSkipping && Character.isWhitespace(ch)
                        && !isSpecialToken(Character.toString((char)ch))) {
                    continue;
                } else if (inBlockComment) {
                    int lastCh = ch;
                    ch = readChar();

                    if (lastCh == '*' && ch == '/') {
                        inBlockComment = false;
                    } else {
                        unreadChar(ch);
                    }
                } else if (inLineComment) {
                    // The newline that ends a line comment is consumed along with it.
                    if (ch == '\n' || ch == '\r')
                        inLineComment = false;
                } else if (slashComments && ch == '/') {
                    // Any other follower is given back and the slash itself starts the token.
                    int next = readChar();

                    if (next == '*')
                        inBlockComment = true;
                    else if (next == '/')
                        inLineComment = true;
                    else {
                        unreadChar(next);
                        break;
                    }
                } else
                    break;
            } while (true);

            if (ch == -1)
                return "";

            // The digit is given back so the state machine reads the whole number, starting from
            // it.
            if (numbersParsed && Character.isDigit(ch)) {
                unreadChar(ch);

                String s = "";
                final int numberStateStart = 0, numberStateInteger = 1,
                        numberStateFraction = 2, numberStateExponent = 3,
                        numberStateExponentSign = 4, numberStateExponentDigits = 5,
                        numberStateDone = 6;

                // Example "3.5e+2x": Integer after '3', Fraction at '.', Exponent at 'e', sign at
                // '+', digits at '2', and 'x' ends it, giving "3.5e+2" with 'x' left unread.
                int numberState = numberStateStart;
                int exponentLetter = 'E';
                while (numberState != numberStateDone) {
                    ch = readChar();

                    switch (numberState) {
                        case numberStateStart:
                            // "0x" or "0X" becomes the prefix "0x"; continue skips the append
                            // below and stays in the start state, so the next character begins the
                            // digits.
                            if (ch == '0') {
                                int next = readChar();

                                if (next == 'x' || next == 'X') {
                                    s = "0x";

                                    continue;
                                } else
                                    unreadChar(next);
                            }

                            numberState = numberStateInteger;
                            break;

                        case numberStateInteger:                         // digits
                            // With a hex prefix the hex-digit test comes before the exponent test,
                            // so "0x1E" stays one hex number.
                            if (ch == '.')
                                numberState = numberStateFraction;
                            else if (s.startsWith("0x") && Character.digit(ch, 16) >= 0)
                                numberState = numberStateInteger;
                            else if (ch == 'E' || ch == 'e') {
                                exponentLetter = ch;
                                numberState = numberStateExponent;
                            } else if (!Character.isDigit(ch))
                                numberState = numberStateDone;
                            break;

                        case numberStateFraction:                        // digits [ . digits ]
                            if (ch == 'E' || ch == 'e') {
                                exponentLetter = ch;
                                numberState = numberStateExponent;
                            } else if (!Character.isDigit(ch))
                                numberState = numberStateDone;
                            break;

                        // A character after the exponent mark that is neither sign nor digit ends
                        // the number with the mark kept: "3ex" gives "3e".
                        case numberStateExponent:                        // digits [ . digits ] { e | E }
                            if (ch == '+' || ch == '-')
                                numberState = numberStateExponentSign;
                            else if (Character.isDigit(ch))
                                numberState = numberStateExponentDigits;
                            else
                                numberState = numberStateDone;
                            break;

                        case numberStateExponentSign:                    // digits [ . digits ] { e | E } { + | - }
                            if (Character.isDigit(ch))
                                numberState = numberStateExponentDigits;
                            else {                                           // Oops; 3e+* makes no sense. Undo two characters.
                                // Example "3e+a": 'a' and then '+' are given back, s drops to "3",
                                // and the 'e' placed in ch is given back by the Done step below,
                                // so the next reads are 'e', '+', 'a'.
                                unreadChar(ch);
                                unreadChar(s.charAt(s.length() - 1));
                                s = s.substring(0, s.length() - 2);

                                ch = exponentLetter;
                                numberState = numberStateDone;
                            }
                            break;

                        case numberStateExponentDigits:                  // digits [ . digits ] { e | E } [ + | -] digits
                            if (!Character.isDigit(ch))
                                numberState = numberStateDone;
                            break;
                    }

                    // The character that ended the number is given back for the next token; every
                    // other one is appended.
                    if (numberState == numberStateDone)
                        unreadChar(ch);
                    else
                        s = s + (char)ch;
                }

                return s;
            } else if (isWordChar(ch)) {
                unreadChar(ch);
                return readWord();
            } else if (quotesParsed && (ch == '\"' || ch == '\'')) {
                unreadChar(ch);
                return readQuoted();
            }

            // Greedy match: s grows while any registered token starts with it, then trailing
            // characters are given back until s is registered or one character long. With "<=" and
            // "<<=" registered, "<<x" grows to "<<x", backs off past 'x' and the second '<', and
            // returns "<".
            String s = "" + (char)ch;
            while (hasSpecialPrefix(s)) {
                ch = readChar();
                // End of input stops the growth, and -1 is not given back.
                if (ch == -1)
                    break;
                s += (char)ch;
            }

            while (s.length() > 1 && !isSpecialToken(s)) {
                unreadChar(s.charAt(s.length() - 1));
                s = s.substring(0, s.length() - 1);
            }

            return s;
        }
    }

    private void pushToken(String token) {
        pushedTokens.push(token);
    }

    /**
     * Subtracts the top pushed token's length from charCount, which gives that token's start when
     * it was read just before being pushed.
     */
    private int getPosition() {
        if (pushedTokens.isEmpty())
            return charCount;
        else {
            String pushedToken = (String)pushedTokens.peek();

            return charCount - pushedToken.length();
        }
    }

    /**
     * Only sets the flag; none of the enable methods clears one, though the public flags can be
     * assigned directly.
     */
    public final void skipWhitespace() {
        whitespaceSkipping = true;
    }

    private void enableSlashComments() {
        slashComments = true;
    }

    public final void enableNumbers() {
        numbersParsed = true;
    }

    public final void enableQuotes() {
        quotesParsed = true;
    }

    public final void addWordChars(String chars) {
        for (int i = 0; i < chars.length(); ++i) {
            char ch = chars.charAt(i);
            if (wordChars.indexOf(ch) == -1)
                wordChars = wordChars + ch;
        }
    }

    /**
     * End of input is never a word character.
     */
    private boolean isWordChar(int ch) {
        if (ch == -1)
            return false;
        else if (Character.isLetterOrDigit(ch) || wordChars.indexOf((char)ch) >= 0)
            return true;
        else
            return false;
    }

    private void addSpecialToken(String token) {
        multiCharTokens.add(token);
    }

    /**
     * At end of input the token found is the empty string.
     */
    public final void expect(String token) {
        String s = nextToken();

        if (!s.equals(token))
            throw new ParseException("Found " + s + " when expecting " + token);
    }

    /**
     * Judged on the first character alone, so with numbers off a word such as "9a" still
     * classifies as NUMBER_TYPE.
     */
    private int classifyToken(String token) {
        if (token == null || token.length() == 0)
            return EOF_TYPE;

        char ch = token.charAt(0);
        if (Character.isWhitespace(ch))
            return WHITESPACE_TYPE;
        else if (Character.isDigit(ch))
            return NUMBER_TYPE;
        else if (ch == '\"' || ch == '\'')
            return STRING_TYPE;
        else if (isWordChar(ch))
            return WORD_TYPE;
        else
            return SPECIAL_TYPE;
    }

    /**
     * Counts first, then serves pushedChars ahead of the reader; an IOException is rethrown as
     * ParseException.
     */
    public final int readChar() {
        try {
            charCount++;
            if (!pushedChars.isEmpty()) {
                char result = pushedChars.charAt(0);
                pushedChars = pushedChars.substring(1);
                return result;
            }

            return reader.read();
        } catch (IOException e) {
            throw new ParseException(e);
        }
    }

    /**
     * A PushbackReader takes the character directly, end of input (-1) aside. If that throws, or
     * the reader is of another kind, the character is prepended to pushedChars, so the latest
     * unread comes back first.
     */
    public final void unreadChar(int ch) {
        // The count drops even for -1, balancing the readChar that returned it.
        charCount--;
        if (reader instanceof PushbackReader && ch >= 0) {
            try {
                ((PushbackReader)reader).unread(ch);
                return;
            } catch (IOException e) {
            }
        }

        // -1 is never stored, so end of input is simply read again from the reader.
        if (ch >= 0)
            pushedChars = ((char) ch) + pushedChars;
    }

    /**
     * Strips one pair of outer quotes when the first character is a quote, then decodes backslash
     * escapes: \a \b \f \n \r \t \v, up to three octal digits, and \x with up to two hex digits;
     * any other escaped character stands for itself.
     */
    public static String unescape(String s) {
        String unescaped = "";

        int begin = 0;
        int end = s.length();

        // Only the first character is checked; the last one is dropped whenever the first is a
        // quote, whatever it is.
        if (end > 1 && (s.charAt(0) == '\"' || s.charAt(0) == '\'')) {
            begin = 1;
            --end;
        }

        for (int i = begin; i < end; ++i) {
            char ch = s.charAt(i);
            // This test uses s.length(), not end, so a backslash just before the closing quote
            // takes that quote as its escaped character.
            if (ch == '\\' && i + 1 < s.length()) {
                ch = s.charAt(++i);
                boolean octal = Character.isDigit(ch);
                boolean hex = ch == 'x';

                if (octal || hex) {
                    int base = 8;
                    int max = 3;

                    if (hex) {
                        base = 16;
                        max = 2;
                        // Moves past the 'x' so digit reading starts after it.
                        ++i;
                    }

                    int n = 0;
                    // Digit reading stops at end, before any closing quote. Example \x41 reads '4'
                    // and '1', n = 65, giving 'A'; octal \101 also gives 65.
                    int lastIndex = Math.min(end, i + max);
                    while (i < lastIndex) {
                        ch = s.charAt(i);
                        int delta = 0;

                        if (Character.isDigit(ch))
                            delta = ch - '0';
                        else if (base == 16 && ch >= 'A' && ch <= 'F')
                            delta = ch - 'A' + 10;
                        else if (base == 16 && ch >= 'a' && ch <= 'f')
                            delta = ch - 'a' + 10;
                        else
                            break;

                        n = base * n + delta;
                        ++i;
                    }

                    // With no valid digits n stays 0, so a bare \x gives the zero character; --i
                    // undoes the loop's last step so the for loop's ++i lands just after the
                    // digits.
                    ch = (char)n;
                    --i;
                } else {
                    switch (ch) {
                        case 'a': ch = 7; break;
                        case 'b': ch = 8; break;
                        case 'f': ch = 12; break;
                        case 'n': ch = 10; break;
                        case 'r': ch = 13; break;
                        case 't': ch = 9; break;
                        case 'v': ch = 11; break;
                        case '\\': case '\"': case '\'':
                            break;
                    }
                }
            }

            unescaped = unescaped + ch;
        }

        return unescaped;
    }

    /**
     * Runs the same skip and token selection as nextToken but ignores pushedTokens.
     */
    private String readToken() {
        int ch;
        boolean inBlockComment = false, inLineComment = false;

        do {
            ch = readChar();

            if (whitespaceSkipping && Character.isWhitespace(ch)
                    && !isSpecialToken(Character.toString((char)ch))) {
                continue;
            } else if (inBlockComment) {
                int lastCh = ch;
                ch = readChar();

                if (lastCh == '*' && ch == '/') {
                    inBlockComment = false;
                } else {
                    unreadChar(ch);
                }
            } else if (inLineComment) {
                if (ch == '\n' || ch == '\r')
                    inLineComment = false;
            } else if (slashComments && ch == '/') {
                int next = readChar();

                if (next == '*')
                    inBlockComment = true;
                else if (next == '/')
                    inLineComment = true;
                else {
                    unreadChar(next);
                    break;
                }
            } else
                break;
        } while (true);

        if (ch == -1)
            return "";

        if (numbersParsed && Character.isDigit(ch)) {
            unreadChar(ch);

            String s = "";
            final int numberStateStart = 0, numberStateInteger = 1,
                    numberStateFraction = 2, numberStateExponent = 3,
                    numberStateExponentSign = 4, numberStateExponentDigits = 5,
                    numberStateDone = 6;

            int numberState = numberStateStart;
            int exponentLetter = 'E';
            while (numberState != numberStateDone) {
                ch = readChar();

                switch (numberState) {
                    case numberStateStart:
                        if (ch == '0') {
                            int next = readChar();

                            if (next == 'x' || next == 'X') {
                                s = "0x";

                                continue;
                            } else
                                unreadChar(next);
                        }

                        numberState = numberStateInteger;
                        break;

                    case numberStateInteger:                         // digits
                        if (ch == '.')
                            numberState = numberStateFraction;
                        else if (s.startsWith("0x") && Character.digit(ch, 16) >= 0)
                            numberState = numberStateInteger;
                        else if (ch == 'E' || ch == 'e') {
                            exponentLetter = ch;
                            numberState = numberStateExponent;
                        } else if (!Character.isDigit(ch))
                            numberState = numberStateDone;
                        break;

                    case numberStateFraction:                        // digits [ . digits ]
                        if (ch == 'E' || ch == 'e') {
                            exponentLetter = ch;
                            numberState = numberStateExponent;
                        } else if (!Character.isDigit(ch))
                            numberState = numberStateDone;
                        break;

                    case numberStateExponent:                        // digits [ . digits ] { e | E }
                        if (ch == '+' || ch == '-')
                            numberState = numberStateExponentSign;
                        else if (Character.isDigit(ch))
                            numberState = numberStateExponentDigits;
                        else
                            numberState = numberStateDone;
                        break;

                    case numberStateExponentSign:                    // digits [ . digits ] { e | E } { + | - }
                        if (Character.isDigit(ch))
                            numberState = numberStateExponentDigits;
                        else {                                           // Oops; 3e+* makes no sense. Undo two characters.
                            unreadChar(ch);
                            unreadChar(s.charAt(s.length() - 1));
                            s = s.substring(0, s.length() - 2);

                            ch = exponentLetter;
                            numberState = numberStateDone;
                        }
                        break;

                    case numberStateExponentDigits:                  // digits [ . digits ] { e | E } [ + | -] digits
                        if (!Character.isDigit(ch))
                            numberState = numberStateDone;
                        break;
                }

                if (numberState == numberStateDone)
                    unreadChar(ch);
                else
                    s = s + (char)ch;
            }

            return s;
        } else if (isWordChar(ch)) {
            unreadChar(ch);
            return readWord();
        } else if (quotesParsed && (ch == '\"' || ch == '\'')) {
            unreadChar(ch);
            return readQuoted();
        }

        String s = "" + (char)ch;
        while (hasSpecialPrefix(s)) {
            ch = readChar();
            if (ch == -1)
                break;
            s += (char)ch;
        }

        while (s.length() > 1 && !isSpecialToken(s)) {
            unreadChar(s.charAt(s.length() - 1));
            s = s.substring(0, s.length() - 1);
        }

        return s;
    }

    /**
     * Runs the same skip loop and returns the first remaining character, consumed rather than
     * given back, or -1 at end.
     */
    private int nextSignificantChar() {
        int ch;
        boolean inBlockComment = false;
        boolean inLineComment = false;

        while (true) {
            ch = readChar();

            if (whitespaceSkipping && Character.isWhitespace(ch)
                    && !isSpecialToken(Character.toString((char)ch))) {
                continue;
            } else if (inBlockComment) {
                int lastCh = ch;
                ch = readChar();

                if (lastCh == '*' && ch == '/') {
                    inBlockComment = false;
                } else {
                    unreadChar(ch);
                }
            } else if (inLineComment) {
                if (ch == '\n' || ch == '\r')
                    inLineComment = false;
            } else if(slashComments && ch == '/') {
                int next = readChar();

                if (next == '*')
                    inBlockComment = true;
                else if (next == '/')
                    inLineComment = true;
                else {
                    unreadChar(next);
                    break;
                }
            } else
                break;
        }

        return ch;
    }

    /**
     * Gives back the character that stops the word; returns "" when the next character is not a
     * word character.
     */
    private String readWord() {
        String s = "";
        int ch;

        ch = readChar();

        while (isWordChar(ch)) {
            s = s + (char)ch;
            ch = readChar();
        }

        unreadChar(ch);

        return s;
    }

    /**
     * Runs nextToken's number state machine on its own; the first character is kept whatever it
     * is, so callers position the input on a digit.
     */
    private String readNumber() {
        String s = "";
        int ch;
        final int numberStateStart = 0, numberStateInteger = 1,
                numberStateFraction = 2, numberStateExponent = 3,
                numberStateExponentSign = 4, numberStateExponentDigits = 5,
                numberStateDone = 6;

        int numberState = numberStateStart;
        int exponentLetter = 'E';
        while (numberState != numberStateDone) {
            ch = readChar();

            switch (numberState) {
                case numberStateStart:
                    if (ch == '0') {
                        int next = readChar();

                        if (next == 'x' || next == 'X') {
                            s = "0x";

                            continue;
                        } else
                            unreadChar(next);
                    }

                    numberState = numberStateInteger;
                    break;

                case numberStateInteger:                         // digits
                    if (ch == '.')
                        numberState = numberStateFraction;
                    else if (s.startsWith("0x") && Character.digit(ch, 16) >= 0)
                        numberState = numberStateInteger;
                    else if (ch == 'E' || ch == 'e') {
                        exponentLetter = ch;
                        numberState = numberStateExponent;
                    } else if (!Character.isDigit(ch))
                        numberState = numberStateDone;
                    break;

                case numberStateFraction:                        // digits [ . digits ]
                    if (ch == 'E' || ch == 'e') {
                        exponentLetter = ch;
                        numberState = numberStateExponent;
                    } else if (!Character.isDigit(ch))
                        numberState = numberStateDone;
                    break;

                case numberStateExponent:                        // digits [ . digits ] { e | E }
                    if (ch == '+' || ch == '-')
                        numberState = numberStateExponentSign;
                    else if (Character.isDigit(ch))
                        numberState = numberStateExponentDigits;
                    else
                        numberState = numberStateDone;
                    break;

                case numberStateExponentSign:                    // digits [ . digits ] { e | E } { + | - }
                    if (Character.isDigit(ch))
                        numberState = numberStateExponentDigits;
                    else {                                           // Oops; 3e+* makes no sense. Undo two characters.
                        unreadChar(ch);
                        unreadChar(s.charAt(s.length() - 1));
                        s = s.substring(0, s.length() - 2);

                        ch = exponentLetter;
                        numberState = numberStateDone;
                    }
                    break;

                case numberStateExponentDigits:                  // digits [ . digits ] { e | E } [ + | -] digits
                    if (!Character.isDigit(ch))
                        numberState = numberStateDone;
                    break;
            }

            if (numberState == numberStateDone)
                unreadChar(ch);
            else
                s = s + (char)ch;
        }

        return s;
    }

    /**
     * The result keeps both delimiters, and a delimiter after an unescaped backslash does not end
     * it. At end of input the closing delimiter is still appended.
     */
    private String readQuoted() {
        int previous = 0;
        // The first character read is the delimiter, so the caller gives back the opening quote
        // before calling.
        char delim = (char)readChar();
        String s = "" + delim;
        int ch;

        while (true) {
            ch = readChar();

            if (ch == -1)
                break;
            else if (ch == delim && previous != '\\')
                break;
            s = s + (char)ch;
            // A backslash that is itself escaped escapes nothing.
            previous = previous == '\\' ? 0 : ch;
        }

        s += delim;
        return s;
    }

    /**
     * Exact match against the registered tokens.
     */
    private boolean isSpecialToken(String token) {
        for (int i = 0; i < multiCharTokens.size(); i++) {
            if (((String)multiCharTokens.get(i)).equals(token))
                return true;
        }

        return false;
    }

    /**
     * True when s is a prefix of, or equal to, any registered token; this drives the greedy growth
     * in nextToken.
     */
    private boolean hasSpecialPrefix(String s) {
        for (int i = 0; i < multiCharTokens.size(); ++i) {
            String token = (String)multiCharTokens.get(i);
            if (token.startsWith(s))
                return true;
        }

        return false;
    }

}
