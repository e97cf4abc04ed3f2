package app.annotation;

import sferyx.administration.editors.HTMLEditor;

/**
 * What a plugin works on: the HTML editor, its cell selection and a refresh. An abstract class
 * rather than an interface, so that plugins can share state kept here.
 */
public abstract class EditorContext implements EditMode {

   public abstract HTMLEditor getHtmlEditor();

   public abstract void clearSelection();

   public abstract void refresh();

   /**
    * The requirement editor whose key, layer and step locator an extension target uses.
    */
   EditorPanelFactory editor;

   /**
    * True for an extension editor: its targets key records as "<key>_Extension".
    */
   boolean extension;

}
