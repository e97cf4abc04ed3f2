/*
 * Registry of the editor's pluggable handlers, one field per concern. Each handler can be injected
 * through its setter. Every getter except the link handler's creates a default on first use and
 * caches it, so later calls return the same object. The clipboard and selection defaults are built
 * with the panel set at that moment, so setEditor needs to run before those getters are first
 * called. isReadOnly and isEnabled return fixed false values.
 */
package app.annotation;

public class EditorHandlers {

   /**
    * The panel passed to defaults that need it. EditorPlugin sets it when this registry is
    * attached and clears it to null when the registry is replaced.
    */
   private HtmlEditorPanel editor;

   /**
    * No lazy default exists for this handler, so getLinkHandler returns null until setLinkHandler
    * is called.
    */
   private LinkHandler linkHandler;
   private ClipboardHandler clipboardHandler;
   private SelectionHandler selectionHandler;

   private ClipboardFormatter clipboardFormatter;
   private FormatHandler formatHandler;
   private InsertHandler insertHandler;
   private ImageHandler imageHandler;
   private TableHandler tableHandler;
   private KeyHandler keyHandler;

   private ListHandler listHandler;

   private FindHandler findHandler;

   private StyleHandler styleHandler;

   public EditorHandlers() {
      super();
   }

   public void setEditor(HtmlEditorPanel editor) {
      this.editor = editor;
   }

   public HtmlEditorPanel getEditor() {
      return this.editor;
   }

   public void setLinkHandler(LinkHandler linkHandler) {
      this.linkHandler = linkHandler;
   }

   public LinkHandler getLinkHandler() {
      return this.linkHandler;
   }

   public void setClipboardHandler(ClipboardHandler clipboardHandler) {
      this.clipboardHandler = clipboardHandler;
   }

   public ClipboardHandler getClipboardHandler() {
      // The default is created lazily with whatever panel is set at that moment. A later setEditor
      // call does not replace the cached handler.
      if (this.clipboardHandler == null) {
         HtmlEditorPanel editor = getEditor();
         setClipboardHandler(new DefaultClipboardHandler(editor));
      }
      return this.clipboardHandler;
   }

   public void setSelectionHandler(SelectionHandler selectionHandler) {
      this.selectionHandler = selectionHandler;
   }

   public SelectionHandler getSelectionHandler() {
      // Same lazy rule as the clipboard handler: the default receives the current panel once and
      // is then reused.
      if (this.selectionHandler == null) {
         HtmlEditorPanel editor = getEditor();
         setSelectionHandler(new DefaultSelectionHandler(editor));
      }
      return this.selectionHandler;
   }

   public void setClipboardFormatter(ClipboardFormatter clipboardFormatter) {
      this.clipboardFormatter = clipboardFormatter;
   }

   public ClipboardFormatter getClipboardFormatter() {
      // Unlike the clipboard and selection defaults, this default and the ones after it are built
      // without a panel argument.
      if (this.clipboardFormatter == null) {
         setClipboardFormatter(new DefaultClipboardFormatter());
      }
      return this.clipboardFormatter;
   }

   public void setInsertHandler(InsertHandler insertHandler) {
      this.insertHandler = insertHandler;
   }

   public InsertHandler getInsertHandler() {
      if (this.insertHandler == null) {
         setInsertHandler(new DefaultInsertHandler());
      }
      return this.insertHandler;
   }

   public void setFormatHandler(FormatHandler formatHandler) {
      this.formatHandler = formatHandler;
   }

   public FormatHandler getFormatHandler() {
      if (this.formatHandler == null) {
         setFormatHandler(new DefaultFormatHandler());
      }
      return this.formatHandler;
   }

   public void setImageHandler(ImageHandler imageHandler) {
      this.imageHandler = imageHandler;
   }

   public ImageHandler getImageHandler() {
      if (this.imageHandler == null) {
         setImageHandler(new DefaultImageHandler());
      }
      return this.imageHandler;
   }

   public void setTableHandler(TableHandler tableHandler) {
      this.tableHandler = tableHandler;
   }

   public TableHandler getTableHandler() {
      if (this.tableHandler == null) {
         setTableHandler(new DefaultTableHandler());
      }
      return this.tableHandler;
   }

   public void setKeyHandler(KeyHandler keyHandler) {
      this.keyHandler = keyHandler;
   }

   public KeyHandler getKeyHandler() {
      if (this.keyHandler == null) {
         setKeyHandler(new DefaultKeyHandler());
      }
      return this.keyHandler;
   }

   public void setListHandler(ListHandler listHandler) {
      this.listHandler = listHandler;
   }

   public ListHandler getListHandler() {
      if (this.listHandler == null) {
         setListHandler(new DefaultListHandler());
      }
      return this.listHandler;
   }

   public void setFindHandler(FindHandler findHandler) {
      this.findHandler = findHandler;
   }

   public FindHandler getFindHandler() {
      if (this.findHandler == null) {
         setFindHandler(new DefaultFindHandler());
      }
      return this.findHandler;
   }

   public void setStyleHandler(StyleHandler styleHandler) {
      this.styleHandler = styleHandler;
   }

   public StyleHandler getStyleHandler() {
      if (this.styleHandler == null) {
         setStyleHandler(new DefaultStyleHandler());
      }
      return this.styleHandler;
   }

   /**
    * Fixed answer; nothing in this class ever changes it.
    */
   public boolean isReadOnly() {
      return false;
   }

   /**
    * Fixed answer, independent of any handler that has been set.
    */
   public boolean isEnabled() {
      return false;
   }

   /**
    * Tells from these handlers whether the editor takes input.
    */
   public InteractivityCheck getInteractivityCheck() {
      // A new check object wrapping this registry is built on every call, so two calls never
      // return the same instance.
      return new InteractivityCheck(this);
   }

}
