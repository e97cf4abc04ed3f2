/*
 * Tests DocumentUpdater as a listener on a plain document behind a small TemplateModel. Each edit
 * should make the updater recompute the text from the document, replacing variable tokens with
 * their trimmed values, or in regex mode fill the variables from the pattern's groups. Template
 * records the last setText call instead of writing it back, so the document keeps the raw text and
 * the result can be read from the text field.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.junit.Test;

public class DocumentUpdaterTest {

   /** A template over a plain document; setText is kept, not written back. */
   static class Template implements TemplateModel {
      final PlainDocument document = new PlainDocument();
      final Map<String, String> values = new LinkedHashMap<String, String>();
      boolean regex;
      String pattern;
      String[] names;
      String text;

      public boolean isRegexEnabled() {
         return regex;
      }

      public String transformText(String doc) {
         // Identity, so only the updater's own substitutions change the text.
         return doc;
      }

      public String getPattern() {
         return pattern;
      }

      public String[] getVariableNames() {
         return names;
      }

      public void setValue(String varName, String value) {
         values.put(varName, value);
      }

      public String lookupValue(String varName) {
         return values.get(varName);
      }

      public void setText(String doc) {
         text = doc;
      }

      public String getText() {
         try {
            return document.getText(0, document.getLength());
         } catch (BadLocationException e) {
            throw new IllegalStateException(e);
         }
      }
   }

   private static Template attach(Template template, DocumentUpdater updater) {
      // The updater reacts only once it is registered; returning the template lets an edit follow
      // in the same expression.
      template.document.addDocumentListener(updater);
      return template;
   }

   @Test
   public void tokensAreReplacedByTrimmedValues() throws BadLocationException {
      Template t = new Template();
      t.names = new String[] { "$name" };
      t.values.put("$name", " Bob ");
      attach(t, new DocumentUpdater(t)).document.insertString(0, "hi $name", null);
      // The value, with a space on each side, replaces the token trimmed.
      assertEquals("hi Bob", t.text);

      t.values.put("$name", null);
      t.document.remove(0, 1);
      // Removing the "h" leaves "i $name", and a null value replaces the token with nothing,
      // giving "i ".
      assertEquals("i ", t.text);

      // Backslashes and dollar signs in a value are written as they are.
      t.values.put("$name", "C:\\dir $1");
      t.document.insertString(0, "h", null);
      assertEquals("hi C:\\dir $1", t.text);
   }

   @Test
   public void regexGroupsSetTheVariablesOfTheLastMatch() throws BadLocationException {
      Template t = new Template();
      t.regex = true;
      t.pattern = "(\\w+)=(\\d+)";
      t.names = new String[] { "a", "b" };
      attach(t, new DocumentUpdater(t)).document.insertString(0, "x=1 y=2", null);
      // Both pairs match, and the variables keep the groups of the later match y=2, so a is y and
      // b is 2.
      assertEquals("y", t.values.get("a"));
      assertEquals("2", t.values.get("b"));

      Template one = new Template();
      one.regex = true;
      one.pattern = "(\\w+)=\\d+";
      one.names = new String[] { "a", "b" };
      attach(one, new DocumentUpdater(one)).document.insertString(0, "x=1", null);
      // The pattern has one group but there are two names, and no variable is set at all.
      assertEquals(0, one.values.size());
   }

   @Test
   public void suspendedUpdaterDoesNothing() throws BadLocationException {
      Template t = new Template();
      t.names = new String[0];
      DocumentUpdater updater = new DocumentUpdater(t);
      updater.setSuspended(true);
      attach(t, updater).document.insertString(0, "text", null);
      // A suspended updater never calls setText, so text stays null.
      assertNull(t.text);
   }

   @Test
   public void escapeReplacementQuotesDollarAndBackslash() {
      // Each dollar sign and each backslash gets a backslash in front: a$b\c becomes a\$b\\c.
      assertEquals("a\\$b\\\\c", DocumentUpdater.escapeReplacement("a$b\\c"));
      assertEquals("plain", DocumentUpdater.escapeReplacement("plain"));
   }
}
