package app.annotation;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import sferyx.administration.editors.CustomImageView;

/**
 * View factory of the rich text editor's kits (named to CustomHTMLEditorKit by class name): images
 * get views that know when they are selected. While the panel loads HTML it marks the factory as
 * loading.
 */
public class EditorViewFactory extends HTMLEditorKit.HTMLFactory {

   private boolean loading;

   public EditorViewFactory() {
      super();
   }

   @Override
   public View create(Element elem) {
      if (elem.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG) {
         return new CustomImageView(elem);
      }
      return super.create(elem);
   }

   void setLoading(boolean loading) {
      this.loading = loading;
   }

   boolean isLoading() {
      return loading;
   }

   /**
    * The pane shows another document. The factory keeps nothing per document, so there is nothing
    * to drop.
    */
   void notifyChanged() {
   }

   /**
    * The document was loaded or padded. As for notifyChanged, there is nothing to drop.
    */
   void refresh() {
   }

}
