/*
 * Reshapes inline markup so that spaces and word or price fragments sit on the right side of tag
 * boundaries. The input is parsed as XML with jsoup and flattened, in document order, into a list
 * of text, opening, closing and self-closed tag pieces. Four passes then edit that shared list in
 * place, in a fixed order: leading spaces inside opening tags move out before them, trailing
 * spaces inside closing tags move out after them, a token touching an opening tag from outside
 * moves in, and a token touching a closing tag from outside moves in. Concatenating the pieces and
 * unescaping entities gives the result.
 */
package com.dorsadex.nlp.uima.preprocessor;

import com.dorsadex.nlp.uima.api.preprocessor.IPreprocessor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

public class TagCorrectionPreprocessor implements IPreprocessor {

    /**
     * Only the ASCII space is moved by the space passes; tabs and line breaks at a tag edge stay
     * where they are.
     */
    private static final char SPACE_CHAR = ' ';
    /**
     * Switches the token extractors into price mode, so "12." and ".50" count as tokens even
     * though the dot is not alphanumeric.
     */
    private static final char DOT_CHAR = '.';
    /**
     * Sentinel meaning "append after the last piece"; it is negative and differs from -1, which
     * means no destination, so it can't be mistaken for a list index.
     */
    private static final int INSERT_TO_END = -100;

    @Override
    public String process(String input) {
        List<ChainElement> elements = toChainElements(input);
        // The space passes must run first: spaces moved out of a tag land at the end of the text
        // before it, so that text ends in whitespace and yields no token. For example, "Total<b>
        // 12</b>" becomes "Total <b>12</b>", and "Total" is not pulled into the tag.
        moveLeadingSpacesIntoOpenTags(elements);
        moveTrailingSpacesIntoCloseTags(elements);
        moveTrailingTokenIntoOpenTags(elements);
        moveLeadingTokenIntoCloseTags(elements);
        return joinTexts(elements);
    }

    /**
     * Returns token at the end of the given string excluding space:
     * trailing letters and digits, or digits followed by a final dot<br>
     * 12.-&gt;12.<br>
     * a b12-&gt;b12<br>
     * where the string ends with space - empty string returned<br>
     * a b12 -&gt;<br>
     **/
    private static String extractTrailingToken(String input) {

        // Ending in whitespace means nothing touches the next tag, so there is no token; the blank
        // check also keeps charAt off an empty string.
        if (StringUtils.isBlank(input) || Character.isWhitespace(input.charAt(input.length() - 1))) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int pos = input.length() - 1;
        // A final dot takes the digit run before it: "cost 12." gives "12.", while "x." gives an
        // empty string because no digit precedes the dot.
        boolean priceMode = input.charAt(pos) == DOT_CHAR;
        if (priceMode) {
            pos--;
            while (pos >= 0 && Character.isDigit(input.charAt(pos))) {
                sb.append(input.charAt(pos--));
            }
            // Digits are gathered right to left; the dot goes at the front before the reverse so
            // that it ends up last, and it is added only when at least one digit was found.
            if (sb.length() > 0) {
                sb.insert(0, DOT_CHAR);
            }
        } else {
            // Otherwise the token is the run of letters and digits back to the first other
            // character: "a b12" stops at the space and gives "b12", and "a,b" gives "b".
            while (pos >= 0 && (Character.isAlphabetic(input.charAt(pos)) || Character.isDigit(input.charAt(pos)))) {
                sb.append(input.charAt(pos--));
            }
        }
        return sb.reverse().toString();
    }

    /**
     * Returns token at the beginning of the given string excluding space:
     * leading letters and digits, or a dot followed by digits<br>
     * .34x-&gt;.34<br>
     * a b12-&gt;a<br>
     * where the string starts with space - empty string returned<br>
     *  a b12-&gt;<br>
     **/
    private static String extractLeadingToken(String input) {

        // No whitespace check is needed: a leading space is neither a dot nor alphanumeric, so the
        // run comes out empty anyway.
        if (StringUtils.isBlank(input)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int pos = 0;
        // A leading dot takes the digits after it: ".34x" gives ".34", while ".x" gives an empty
        // string.
        boolean priceMode = input.charAt(pos) == DOT_CHAR;
        if (priceMode) {
            pos++;
            while (pos < input.length() && Character.isDigit(input.charAt(pos))) {
                sb.append(input.charAt(pos++));
            }
            if (sb.length() > 0) {
                sb.insert(0, DOT_CHAR);
            }
        } else {
            while (pos < input.length() && (Character.isAlphabetic(input.charAt(pos)) || Character.isDigit(input.charAt(pos)))) {
                sb.append(input.charAt(pos++));
            }
        }
        return sb.toString();
    }

    /**
     * Every pass treats a self-closed tag as a hard boundary: a walk stops there and never passes
     * through it.
     */
    enum ElementType {
        TEXT,
        OPEN_TAG,
        CLOSE_TAG,
        SELF_CLOSED_TAG;
    }

    /**
     * One piece of the flattened document; text holds the exact markup or escaped text that
     * joinTexts concatenates, so moving characters between pieces only changes where they land in
     * the output.
     */
    static class ChainElement {

        private ElementType elementType;
        /**
         * Null for TEXT and SELF_CLOSED_TAG pieces.
         */
        private String tagName;
        private String text;

        ChainElement(ElementType et, String tn, String txt) {
            elementType = et;
            tagName = tn;
            text = txt;
        }

        /**
         * Used for text and self-closed tags, which carry no tag name.
         */
        ChainElement(ElementType et, String txt) {
            this(et, null, txt);
        }

        public ElementType getElementType() {
            return elementType;
        }

        public String getTagName() {
            return tagName;
        }

        public String getText() {
            return text;
        }

        /**
         * Prepends, despite the name; used to put moved spaces or tokens at the front of a text.
         */
        public void appendStart(String txt) {
            text = txt + text;
        }

        public void appendEnd(String txt) {
            text = text + txt;
        }

        /**
         * StringUtils.removeStart removes only an actual prefix; callers pass a prefix just
         * measured from this same text, so it matches.
         */
        public void removeStart(String txt) {
            text = StringUtils.removeStart(text, txt);
        }

        public void removeEnd(String txt) {
            text = StringUtils.removeEnd(text, txt);
        }
    }

    /**
     * Parses string into list of text and tag chain elements
     */
    private List<ChainElement> toChainElements(String html) {

        // The XML parser keeps the tags as written, without the html, head or body wrappers an
        // HTML parser adds, so the list mirrors the input's own tags.
        Document doc = Jsoup.parse(html, "UTF-8", Parser.xmlParser());
        // The xhtml escape mode decides how outerHtml re-escapes text nodes below; joinTexts
        // unescapes once at the end.
        doc.outputSettings().prettyPrint(false).escapeMode(Entities.EscapeMode.xhtml);

        // The first element from getAllElements is the document itself, so its children are the
        // input's top-level nodes.
        Element root = doc.getAllElements().get(0);

        List<ChainElement> list = new ArrayList<>();
        for (Node n : root.childNodes()) {
            collectChainElements(n, list);
        }
        return list;
    }

    /**
     * Accumulates the list of text and tag chain elements
     */
    private void collectChainElements(Node n, List<ChainElement> list) {

        // Only text nodes and elements are collected; any other node kind, such as a comment,
        // leaves no piece and does not reach the output.
        if (n instanceof TextNode) {
            TextNode tn = (TextNode) n;
            list.add(new ChainElement(ElementType.TEXT, tn.outerHtml()));
        } else if (n instanceof Element) {
            Element e = ((Element) n);
            // A self-closed tag becomes a single piece; its children, normally none, are still
            // walked.
            if (e.tag().isSelfClosing()) {
                // Attributes are appended only when at least one is present, in jsoup's string
                // form.
                String tagText = "<" + e.nodeName() + (e.attributes().size() > 0 ? e.attributes() : "") + "/>";
                list.add(new ChainElement(ElementType.SELF_CLOSED_TAG, tagText));
                for (Node c : e.childNodes()) {
                    collectChainElements(c, list);
                }
            } else {
                // The opening piece, then every descendant, then the closing piece keeps the list
                // balanced: each OPEN_TAG has a later matching CLOSE_TAG. The passes never remove
                // tags, and the unbounded walks in the token passes rely on this.
                String tagText = "<" + e.nodeName() + (e.attributes().size() > 0 ? e.attributes() : "") + ">";
                list.add(new ChainElement(ElementType.OPEN_TAG, e.tagName(), tagText));
                for (Node c : e.childNodes()) {
                    collectChainElements(c, list);
                }
                list.add(new ChainElement(ElementType.CLOSE_TAG, e.tagName(), "</" + e.nodeName() + ">"));
            }
        }
    }

    /**
     * Moves spaces at the beginning of text right after an opening tag out in front of the opening tags
     */
    private void moveLeadingSpacesIntoOpenTags(List<ChainElement> elements) {

        for (int i = 0; i < elements.size(); i++) {
            ChainElement ce = elements.get(i);
            String txt = ce.getText();
            StringBuilder sb = new StringBuilder();
            // This count runs for tag pieces too, but they start with '<' and so give none.
            for (int j = 0; j < txt.length() && txt.charAt(j) == SPACE_CHAR; j++) {
                sb.append(SPACE_CHAR);
            }
            String leadingSpaces = sb.toString();
            // Only a text whose spaces sit directly after an opening tag qualifies; i > 0 guards
            // the lookup of the previous piece.
            if (ce.getElementType() == ElementType.TEXT && !leadingSpaces.isEmpty() && i > 0
                    && elements.get(i - 1).getElementType() == ElementType.OPEN_TAG) {
                // at least one space was found right after the opening tag
                // seeking for space destination
                int j = i - 1;
                int textDestination = -1;
                int openDestination = -1;
                boolean canContinue = false;
                // Walks back over consecutive opening tags. A text before them receives the spaces
                // at its end, while a closing or self-closed tag means the spaces go into a new
                // text piece right after that tag.
                while (j >= 0 && openDestination == -1 && textDestination == -1) {
                    ChainElement e = elements.get(j);
                    if (e.getElementType() == ElementType.TEXT) {
                        textDestination = j;
                    } else if (e.getElementType() == ElementType.CLOSE_TAG || e.getElementType() == ElementType.SELF_CLOSED_TAG) {
                        openDestination = j + 1;
                    } else if (e.getElementType() == ElementType.OPEN_TAG) {
                        canContinue = true;
                    }
                    j--;
                }
                // Reaching the start of the list with only opening tags seen makes the spaces a
                // new first piece; for example, "<a><b> x</b></a>" becomes " <a><b>x</b></a>".
                if (j == -1 && openDestination == -1 && textDestination == -1) {
                    openDestination = 0;
                }
                if (canContinue) {
                    if (textDestination != -1) {
                        elements.get(textDestination).appendEnd(leadingSpaces);
                    } else if (openDestination != -1) {
                        elements.add(openDestination, new ChainElement(ElementType.TEXT, leadingSpaces));
                        // The insert before i shifts the current text to i+1, so i is advanced to
                        // keep pointing at it.
                        i++;
                    }
                    ce.removeStart(leadingSpaces);
                }
            }
        }
    }

    /**
     * Moves spaces at the end of text right before a closing tag out behind the closing tags
     */
    private void moveTrailingSpacesIntoCloseTags(List<ChainElement> elements) {
        for (int i = 0; i < elements.size(); i++) {
            // Re-read on every iteration because this pass can append a piece.
            int size = elements.size();
            ChainElement ce = elements.get(i);
            String txt = ce.getText();
            StringBuilder sb = new StringBuilder();
            // The scan stops before index 0, so a text of n spaces gives n-1 and a one-character
            // text gives none; for example, "12  " gives two spaces.
            for (int j = txt.length() - 1; j > 0 && txt.charAt(j) == SPACE_CHAR; j--) {
                sb.append(SPACE_CHAR);
            }
            String trailingSpaces = sb.toString();
            if (ce.getElementType() == ElementType.TEXT && !trailingSpaces.isEmpty() && i < size - 1
                    && elements.get(i + 1).getElementType() == ElementType.CLOSE_TAG) {
                // at least one space was found right before the closing tag
                // seeking for space destination
                int j = i + 1;
                int textDestination = -1;
                int closedDestination = -1;
                boolean canContinue = false;
                // Walks forward over consecutive closing tags. A text after them gets the spaces
                // at its front, while an opening or self-closed tag gets a new text piece inserted
                // just before it.
                while (j < size && closedDestination == -1 && textDestination == -1) {
                    ChainElement e = elements.get(j);
                    if (e.getElementType() == ElementType.TEXT) {
                        textDestination = j;
                    } else if (e.getElementType() == ElementType.OPEN_TAG || e.getElementType() == ElementType.SELF_CLOSED_TAG) {
                        closedDestination = j;
                    } else if (e.getElementType() == ElementType.CLOSE_TAG) {
                        canContinue = true;
                    }
                    j++;
                }
                // Running past the last piece with only closing tags seen appends the spaces at
                // the end; for example, "<b>12 </b>" becomes "<b>12</b> ".
                if (j >= size && closedDestination == -1 && textDestination == -1) {
                    closedDestination = INSERT_TO_END;
                }
                if (canContinue) {
                    if (textDestination != -1) {
                        elements.get(textDestination).appendStart(trailingSpaces);
                    } else if (closedDestination != -1) {
                        if (closedDestination != INSERT_TO_END) {
                            // The insert lands after i, so i needs no adjustment; the new piece is
                            // followed by an opening tag or a self-closed tag, never by a closing
                            // tag, so it is not moved again.
                            elements.add(closedDestination, new ChainElement(ElementType.TEXT, trailingSpaces));
                        } else {
                            elements.add(new ChainElement(ElementType.TEXT, trailingSpaces));
                        }
                    }
                    ce.removeEnd(trailingSpaces);
                }
            }
        }
    }

    /**
     * Moves the last token of a text followed by opening tags into the beginning of the text inside those tags
     */
    private void moveTrailingTokenIntoOpenTags(List<ChainElement> elements) {

        for (int i = 0; i < elements.size(); i++) {
            int size = elements.size();
            ChainElement ce = elements.get(i);
            String txt = ce.getText();
            // Tag pieces end in '>' and give no token, so only text can qualify.
            String token = extractTrailingToken(txt);
            // isClosedBefore limits this to text at the top nesting level, outside every element.
            if (ce.getElementType() == ElementType.TEXT && !token.isEmpty() && i < size - 1
                    && elements.get(i + 1).getElementType() == ElementType.OPEN_TAG
                    && isClosedBefore(elements, i)) {
                // a token was found right before the opening tag
                // seeking for token destination
                int j = i + 1;
                int textDestination = -1;
                boolean canContinue = false;
                // No bounds check is needed: the walk starts on an opening tag, and because that
                // tag has a later closing tag, the walk stops at a text or a tag before the list
                // ends. For example, "pay 12<b>.50</b>" becomes "pay <b>12.50</b>".
                while (textDestination == -1) {
                    ChainElement e = elements.get(j);
                    if (e.getElementType() == ElementType.TEXT) {
                        textDestination = j;
                    } else if (e.getElementType() == ElementType.OPEN_TAG) {
                        canContinue = true;
                    } else {
                        canContinue = false;
                        // Setting 0 here only ends the loop; with canContinue false, nothing is
                        // moved, as with "x<b></b>".
                        textDestination = 0;
                    }
                    j++;
                }
                if (canContinue) {
                    elements.get(textDestination).appendStart(token);
                    ce.removeEnd(token);
                    // An emptied text is removed and i stepped back, so the loop sees the piece
                    // that slid into this index.
                    if (ce.getText().isEmpty()) {
                        elements.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Moves the first token of a text preceded by closing tags into the end of the text inside those tags
     */
    private void moveLeadingTokenIntoCloseTags(List<ChainElement> elements) {

        for (int i = 0; i < elements.size(); i++) {
            ChainElement ce = elements.get(i);
            String txt = ce.getText();
            String token = extractLeadingToken(txt);
            // isOpenedAfter limits this to text at the top nesting level, mirroring the previous
            // pass.
            if (ce.getElementType() == ElementType.TEXT && !token.isEmpty() && i > 0
                    && elements.get(i - 1).getElementType() == ElementType.CLOSE_TAG && isOpenedAfter(elements, i)) {
                int j = i - 1;
                int textDestination = -1;
                boolean canContinue = false;
                // Walks back over consecutive closing tags; each has its opening tag earlier in
                // the list, so the walk stops in bounds. For example, "<b>12</b>.50 due" becomes
                // "<b>12.50</b> due".
                while (textDestination == -1) {
                    ChainElement e = elements.get(j);
                    if (e.getElementType() == ElementType.TEXT) {
                        textDestination = j;
                    } else if (e.getElementType() == ElementType.CLOSE_TAG) {
                        canContinue = true;
                    } else {
                        canContinue = false;
                        textDestination = 0;
                    }
                    j--;
                }
                if (canContinue) {
                    elements.get(textDestination).appendEnd(token);
                    ce.removeStart(token);
                    // As in the previous pass, an emptied text is dropped and its index revisited.
                    if (ce.getText().isEmpty()) {
                        elements.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Scans left, keeping the count of closing tags minus opening tags; dropping below zero means
     * an opening tag before position is still open, so position lies inside an element. For
     * "<p>x", the count for x hits -1 at <p> and the result is false; for "<b>a</b>x", it returns
     * to 0 and the result is true. Self-closed tags and text don't change the count.
     */
    private static boolean isClosedBefore(List<ChainElement> elements, int position) {

        int openedCnt = 0;
        for (int j = position - 1; j >= 0; j--) {
            if (elements.get(j).getElementType() == ElementType.CLOSE_TAG) {
                openedCnt++;
            } else if (elements.get(j).getElementType() == ElementType.OPEN_TAG) {
                openedCnt--;
                if (openedCnt < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Scans right, keeping the count of opening tags minus closing tags; going below zero means a
     * closing tag after position ends an element that encloses it. For "x</p>", the result is
     * false; for "x<b>a</b>", it is true.
     */
    private static boolean isOpenedAfter(List<ChainElement> elements, int position) {

        int closedCnt = 0;
        for (int j = position + 1; j < elements.size(); j++) {
            if (elements.get(j).getElementType() == ElementType.OPEN_TAG) {
                closedCnt++;
            } else if (elements.get(j).getElementType() == ElementType.CLOSE_TAG) {
                closedCnt--;
                if (closedCnt < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Counts ASCII spaces from the start, in the same way as the inline loop in
     * moveLeadingSpacesIntoOpenTags.
     */
    private static String leadingSpaces(String txt) {

        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < txt.length() && txt.charAt(j) == SPACE_CHAR; j++) {
            sb.append(SPACE_CHAR);
        }
        return sb.toString();
    }

    /**
     * Counts ASCII spaces from the end, stopping before index 0 as the inline loop in
     * moveTrailingSpacesIntoCloseTags does.
     */
    private static String trailingSpaces(String txt) {

        StringBuilder sb = new StringBuilder();
        for (int j = txt.length() - 1; j > 0 && txt.charAt(j) == SPACE_CHAR; j--) {
            sb.append(SPACE_CHAR);
        }
        return sb.toString();
    }

    /**
     * Text pieces hold escaped text and tag pieces hold markup, so plain concatenation in list
     * order rebuilds the markup.
     */
    private static String joinTexts(List<ChainElement> elements) {
        StringBuilder sb = new StringBuilder();
        for (ChainElement e : elements) {
            sb.append(e.getText());
        }
        // The whole joined string, tags included, is unescaped once, so entities in the input also
        // come out decoded, e.g. "&amp;" gives "&".
        return Parser.unescapeEntities(sb.toString(), true);
    }

}
