/*
 * Checks rules of the rich text editor through the fixture's live panel: colour conversion both
 * ways, the two element comparators, bold on a mixed selection, space, tab and line-break
 * handling, and restyling of pasted plain text. Those tests wrap their whole body in edt, so an
 * assertion failure on the event thread is rethrown on the test thread. The last three tests need
 * no panel: they parse HTML into a plain HTMLDocument with parse, or use plain values, and call
 * AnnotationUtils span merging, path search and text helpers directly.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.StringReader;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.Test;

/**
 * The rules the rich text jobs rest on: colours, element order, style toggling, spaces, clipboard
 * text, and the annotation span utilities.
 */
public class RichTextRulesTest extends RichTextFixture {

   @Test
   public void coloursAreWrittenAndReadAsTheEditorStoresThem() throws Exception {
      edt(() -> {
         PendingStyleFilter filter = (PendingStyleFilter) doc().getDocumentFilter();
         // Each component becomes two lowercase, zero-padded hex digits: 10 gives 0a, 255 gives
         // ff, 0 gives 00.
         assertEquals("#0aff00", filter.toHexColor(new Color(10, 255, 0)));
         // The editor's own converter follows the same format: 10, 200 and 5 give 0a, c8 and 05.
         assertEquals("#0ac805", panel.editor.toHexColor(new Color(10, 200, 5)));
         // Colour names resolve in all lower or all upper case, yet the mixed-case "Red" gives
         // null.
         assertEquals(Color.RED, filter.parseColor("red"));
         assertEquals(Color.RED, filter.parseColor("RED"));
         assertNull(filter.parseColor("Red"));
         // Hex text is read as red 0x12, green 0xab, blue 0x34.
         assertEquals(new Color(0x12ab34), panel.editor.parseColor("#12ab34"));
      });
   }

   @Test
   public void elementsSortByStartThenEnd() throws Exception {
      edt(() -> {
         load("<p>ab</p><p>cd</p>");
         // The paragraph and its first character run both start at "ab", but the run ends before
         // the paragraph does.
         Element paragraph = doc().getParagraphElement(find("ab"));
         Element run = doc().getCharacterElement(find("ab"));
         Element later = doc().getParagraphElement(find("cd"));
         OffsetComparator byStartAndEnd = new OffsetComparator(panel.editor);
         // With equal starts the earlier end comes first, so the run sorts before its paragraph; a
         // later start wins over any end.
         assertTrue(byStartAndEnd.compare(run, paragraph) < 0);
         assertTrue(byStartAndEnd.compare(later, paragraph) > 0);
         assertEquals(0, byStartAndEnd.compare(run, run));
         StartOffsetComparator byStart = new StartOffsetComparator(panel.editor);
         // Only starts are compared here, so the run and its paragraph tie at 0.
         assertEquals(0, byStart.compare(run, paragraph));
         assertTrue(byStart.compare(paragraph, later) < 0);
      });
   }

   @Test
   public void boldOnAMixedSelectionMakesAllOfItBold() throws Exception {
      edt(() -> {
         // "ab" is plain and "cd" bold; selecting four characters from "ab" spans both runs.
         load("<p>ab<b>cd</b></p>");
         int a = find("ab");
         pane.select(a, a + 4);
         panel.applyBold();
         // One offset from each run is checked: after the toggle both are bold, so a mixed
         // selection is turned bold rather than plain.
         assertTrue(StyleConstants.isBold(at(a)));
         assertTrue(StyleConstants.isBold(at(a + 3)));
      });
   }

   @Test
   public void spacesTabsAndLineBreaks() throws Exception {
      edt(() -> {
         load("<p>ab</p>");
         pane.setCaretPosition(find("ab") + 2);
         // Of two typed spaces the first stays a plain space and the second becomes U+00A0, so
         // HTML does not collapse them.
         type("  ");
         assertTrue(find("ab \u00a0") > 0);
         // A tab is eight spaces; each space after a plain space is a non-breaking one.
         press(KeyEvent.VK_TAB, 0);
         assertTrue(find("ab \u00a0 \u00a0 \u00a0 \u00a0 \u00a0") > 0);
         press(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK);
         // Shift+Enter leaves a br element just before the caret instead of starting a new
         // paragraph.
         assertEquals("br", doc().getCharacterElement(pane.getCaretPosition() - 1).getName());
      });
   }

   @Test
   public void pastedTextIsRestyledOnlyWhenItSurvivesAsHtml() throws Exception {
      edt(() -> {
         // Plain text with a double space, a br tag and a newline is accepted; text with b tags is
         // rejected.
         assertTrue(panel.editor.isRoundTripSafe(new StringSelection("A  B<br>\n")));
         assertFalse(panel.editor.isRoundTripSafe(new StringSelection("<b>x</b>")));
         load("<p>x</p>");
         pane.setCaretPosition(find("x"));
         // The caret is placed in the loaded text before the plain-text selection is wrapped;
         // asking the wrapper for the string flavour returns HTML.
         HtmlTransferable restyled = new HtmlTransferable(panel.editor, new StringSelection("a   b"));
         String html = (String) restyled.getTransferData(java.awt.datatransfer.DataFlavor.stringFlavor);
         // Three spaces come back as one plain space and two &#160; entities; the html message
         // shows the actual output on failure.
         assertTrue(html, html.contains("a &#160;&#160;b"));
      });
   }

   /**
    * Parses with a default HTMLEditorKit into a standalone document, with no panel or event thread
    * involved.
    */
   static HTMLDocument parse(String html) throws Exception {
      HTMLEditorKit kit = new HTMLEditorKit();
      HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
      kit.read(new StringReader(html), doc, 0);
      return doc;
   }

   @Test
   public void annotationSpansAreMergedAndIdsKeptApart() throws Exception {
      // "one" and "two" touch, one space separates "two" from "three", and the second paragraph
      // has an id-bearing font before the "four" span.
      HTMLDocument doc = parse("<html><body><p><span celltype=\"a\">one</span><span celltype=\"b\">two</span>"
            + " <span celltype=\"c\">three</span></p>"
            + "<p><font id=\"`vpAnnoModel`1\">m</font><span celltype=\"d\">four</span></p></body></html>");
      ElementRanges ranges = AnnotationUtils.findAnnotationRanges(doc);
      String text = doc.getText(0, doc.getLength());
      int one = text.indexOf("one");
      // Touching spans and spans one offset apart merge.
      assertEquals(one, ranges.first[0].min);
      // The merged first range ends just past "three", five characters after its start.
      assertEquals(text.indexOf("three") + 5, ranges.first[0].max);
      assertEquals(1, ranges.second.length);
      // The second array's single range starts at "four", so the font's "m" before it is left out
      // of that range.
      assertEquals(text.indexOf("four"), ranges.second[0].min);
      // A document with no such spans gives null for first, not an empty array.
      assertNull(AnnotationUtils.findAnnotationRanges(parse("<html><body>plain</body></html>")).first);
   }

   @Test
   public void elementPathKeepsAMatchFoundUnderAnEarlierSibling() throws Exception {
      HTMLDocument doc = parse("<html><body><table><tr stepid=\"s1\"><td>one</td></tr></table>"
            + "<table><tr stepid=\"s2\"><td>two</td></tr></table></body></html>");
      // Elements without a stepid attribute never match, since equals with null is false.
      ElementMatcher byStep = (id, e) -> id.equals(e.getAttributes().getAttribute("stepid"));
      String[] path = { "body", "table", "tr" };
      // Row s1 lies under the first table; the match found there is returned even though the
      // search goes on to the second table.
      Element row = AnnotationUtils.findElementByPath(byStep, doc.getDefaultRootElement(), 0, path, "s1");
      assertEquals(doc.getText(0, doc.getLength()).indexOf("one"), row.getStartOffset());
      // An id found in no row gives null.
      assertNull(AnnotationUtils.findElementByPath(byStep, doc.getDefaultRootElement(), 0, path, "s3"));
   }

   @Test
   public void textHelpersOfTheAnnotationUtilities() {
      // "?" stands for one character and "*" for any run; with false the match here ignores case,
      // so "ABCdef" is found.
      assertTrue(AnnotationUtils.globToPattern("a?c*", false).matcher("ABCdef").find());
      // "xabc" is not found even with find(), so the pattern only matches from the start of the
      // text.
      assertFalse(AnnotationUtils.globToPattern("a?c*", false).matcher("xabc").find());
      // Null sorts before any string, and any non-empty string after the empty one.
      assertTrue(AnnotationUtils.compareIgnoreCase(null, "a") < 0);
      assertTrue(AnnotationUtils.compareIgnoreCase("b", "") > 0);
      assertEquals(0, AnnotationUtils.compareIgnoreCase("A", "a"));
      // Mid grey, 128 in each component, counts as dark; white does not.
      assertTrue(AnnotationUtils.isDarkColor(new Color(128, 128, 128)));
      assertFalse(AnnotationUtils.isDarkColor(Color.WHITE));
      // A null date formats to an empty string.
      assertEquals("", AnnotationUtils.formatDate(null));
   }

}
