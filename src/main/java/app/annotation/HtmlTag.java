package app.annotation;

import javax.swing.text.html.HTML;

/**
 * Tags the documentation editor knows beyond HTML's own.
 */
class HtmlTag {
   /** Marks a break the word actions stop at; parsed as an unknown tag, so compare by name. */
   static final HTML.Tag SEPARATOR = new HTML.UnknownTag("separator");
}
