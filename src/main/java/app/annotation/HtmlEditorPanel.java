/*
 * Wraps a rich-text HTML editor in a Swing panel and exposes formatting, selection, table editing
 * and HTML import and export on the editor's inner pane. The constructor installs a PendingStyle
 * editor kit while keeping the existing document and caret, then attaches focus and change
 * listeners that go through an EditorPlugin. setHtml rebuilds the document from markup while
 * repaints, autoscroll and the view factory's loading flag are held off. The text getters first
 * reload the pane's own markup through setHtml via syncCaret, keeping the caret and selection.
 * Style queries at the caret check the kit's pending style first, then the character run at the
 * caret, and last the TextStyle defaults.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import sferyx.administration.editors.EditorHTMLDocument;
import sferyx.administration.editors.HTMLEditor;

/**
 * Holds the editor, the selection saved across focus changes and the plugin that carries the
 * handlers; nearly every public method delegates to the editor or its internal pane.
 */
public class HtmlEditorPanel extends JPanel {
	/**
	 * ALIGN_LEFT and ALIGN_CENTER are the only values setMode accepts.
	 */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	/**
	 * getAction searches these actions by name before the pane's own actions, so these win over
	 * any pane action with the same name.
	 */
	final Action[] builtinActions = { new OwnedBoldAction(this), new OwnedItalicAction(this), new OwnedUnderlineAction(this) };
	public static final String SHOW_POPUP_KEY = "showPopup";
	public static final String DISPOSE_POPUP_KEY = "disposePopup";
	/**
	 * Assigned once in the constructor; notifyViewFactory checks it for null because it is unset
	 * until that point.
	 */
	final RichTextEditor editor;
	private int mode = 0;
	/**
	 * selectAll, selectionStart and selectionEnd are written by saveSelection, read by
	 * restoreSelection and reset to false, -1 and -1 by onFocusChange; -1 means no saved position.
	 */
	private boolean selectAll;
	private int selectionStart = -1;
	private int selectionEnd = -1;
	/**
	 * Created from the inner pane in the constructor, refreshed after every setHtml and switched
	 * on or off by setDecorationActive.
	 */
	CaretDecorator decorator;
	/**
	 * True only while syncCaret reloads the document; isRefreshing reports it.
	 */
	private boolean updating;
	public boolean enabled = false;
	private EditorPlugin handler;
	
	
    /**
     * Returns the default font size minus one; getFontSizeAtCaret adds the one back, so a default
     * size of 12 gives index 11 and then "12".
     */
    public int getFontSizeIndex() {
        final TextStyle defaultStyle = TextStyle.getInstance();
        return defaultStyle.getFontSize() - 1;
    }

    public Color getDefaultColor() {
    	final TextStyle defaultStyle = TextStyle.getInstance();
        return defaultStyle.getColor();
    }

    public String getFontFamily() {
    	final TextStyle defaultStyle = TextStyle.getInstance();
        return defaultStyle.getFontFamily();
    }
    
    
    /**
     * Wraps the default style's bold flag in a new Boolean object on each call.
     */
    public Boolean getBoldFlag() {
    	final TextStyle defaultStyle = TextStyle.getInstance();
        return new Boolean(defaultStyle.isBold());
    }

    public Boolean getItalicFlag() {
    	final TextStyle defaultStyle = TextStyle.getInstance();
        return new Boolean(defaultStyle.isItalic());
    }

    public Boolean getUnderline() {
        return null;
    }

	protected void setHandler(EditorPlugin handler) {
		this.handler = handler;
	}

	public EditorPlugin getHandler() {
		return handler;
	}

	/**
	 * Values other than the two alignment constants are ignored and the previous mode stays, so
	 * setMode(5) on a new panel leaves it at ALIGN_LEFT (0).
	 */
	public void setMode(int mode) {
		switch (mode) {
		case ALIGN_LEFT:
		case ALIGN_CENTER:
			this.mode = mode;
			break;
		}
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Looks among the built-in actions first. If none matches, it walks the pane's actions from
	 * the last to the first and stops at the first match, so when several share a name the last
	 * one in the pane's array is returned; null when nothing matches.
	 */
	public Action getAction(String name) {
		for (int i = 0; i < builtinActions.length; i++) {
			if (builtinActions[i].getValue(Action.NAME).equals(name)) {
				return builtinActions[i];
			}
		}
		Action result = null;
		Action[] actions = editor.getInternalJEditorPane().getActions();
		for (int i = actions.length - 1; result == null && i >= 0; i--) {
			Action action = actions[i];
			if (name.equals(action.getValue(Action.NAME))) {
				result = action;
			}
		}
		return result;
	}

	public void alignRight() {
		editor.alignRight();
	}

	public void alignLeft() {
		editor.alignLeft();
	}

	public void alignCenter() {
		editor.alignCenter();
	}

	public void toggleUnorderedList() {
		editor.toggleUnorderedList();
	}

	public void toggleOrderedList() {
		editor.toggleOrderedList();
	}
	   /**
	    * After the size is applied, a FocusEditorTask is queued on the event thread when the inner
	    * pane does not own focus; setTextColor and setFontFamily follow the same pattern.
	    */
	   public void setFontSize(int fontSize) {
			editor.applyFontSize(fontSize);
			if (editor.getInternalJEditorPane().isFocusOwner() == false) {
				SwingUtilities.invokeLater(new FocusEditorTask(this));
			}
	    }

	   public void setTextColor(Color color) {
			editor.applyFontColor(color);
			if (editor.getInternalJEditorPane().isFocusOwner() == false) {
				SwingUtilities.invokeLater(new FocusEditorTask(this));
			}
	    }
	   public void setFontFamily(String family) {
			editor.applyFontFamily(family);
			if (editor.getInternalJEditorPane().isFocusOwner() == false) {
				SwingUtilities.invokeLater(new FocusEditorTask(this));
			}
	    }

	   /**
	    * The three toggleStyle flags are bold, italic and underline in that order; each apply
	    * method sets exactly one of them.
	    */
	   public void applyBold() {
			editor.toggleStyle(true, false, false);	
		}

	   public void applyItalic() {
		    editor.toggleStyle(false, true, false);	
		}

	   public void applyUnderline() {
		   editor.toggleStyle(false, false, true);		
		}

	    /**
	     * getHtml runs syncCaret, which reloads the whole document through setHtml before the
	     * FontStyle is built from the markup.
	     */
	    public void setFontAndColor(Font font, Color color) {
	        applyStyle(new FontStyle(getHtml(), font, color));
	    }

	    public void applyStyle(FontStyle style) {
	        editor.applyStyle(style);
	    }
	    
	    /**
	     * Forces the whole document to a white background, black text, no bold, italic or
	     * underline, size 10 and family "default". An empty document is left alone. Errors are
	     * logged, and the outer finally runs endEdit even when beginEdit or the cast to
	     * EditorHTMLDocument fails.
	     */
	    public void applyDefaultAttributes() {
	        try
	        {
	            beginEdit();
	            try
	            {
		            EditorHTMLDocument doc = (EditorHTMLDocument)getPane().getDocument();
		            int startOffset = 0;
		            int length = doc.getLength();
		            if (length > 0)
		            {
			            doc.addFixedBackgroundColorAttribute(startOffset, length,
			            		StyleConstants.Background, Color.WHITE);
			            doc.addFixedColorAttribute(startOffset, length,
			            		StyleConstants.Foreground, Color.BLACK);
			            doc.addFixedBoldAttribute(startOffset, length, false);
			            doc.addFixedItalicAttribute(startOffset, length, false);
			            doc.addFixedUnderlineAttribute(startOffset, length, false);
			            doc.addFixedFontSizeAttribute(startOffset, length, 10);
			            doc.addFixedFontFamilyAttribute(startOffset, length, "default");	
			            // Layout is refreshed only after attributes were actually changed, so an
			            // empty document skips it.
			            refreshLayout();
		            }
	            } catch (Exception e) {
	            	Logger.logException(e);
	            }
	        } finally {
	        	endEdit();
	        }
	    }

	    public void setEditorFocusable(boolean focusable) {
	    	getTextComponent().setFocusable(focusable);
	    }

	public HtmlEditorPanel(Callback callback) {
		// Delegates with left alignment and, through the next constructor, with no handlers.
		this(callback, ALIGN_LEFT);
	}

	public HtmlEditorPanel(Callback callback, int mode) {
		this(callback, mode, null);
	}

	/**
	 * The plugin is created and set before the editor exists. The kit is replaced after the editor
	 * is added, and the change listener goes on the original document, which is put back on the
	 * pane after the kit swap.
	 */
	public HtmlEditorPanel(Callback callback, int mode, EditorHandlers handlers) {
		EditorPlugin handler = new PanelPlugin(this, this, handlers);
		setHandler(handler);
		setMode(mode);
		setLayout(new BorderLayout());
		editor = new RichTextEditor(this);
		JEditorPane paneInternal = editor.getInternalJEditorPane();
		paneInternal.addFocusListener(new EditorFocusListener(this));
		decorator = ComponentFactory.getInstance().createDecorator(paneInternal);
		add(BorderLayout.CENTER, editor);
		JTextComponent textComp = getTextComponent();
		Document document = textComp.getDocument();
		Caret caret = textComp.getCaret();
		// Stays -1 when the pane has no caret, and then no caret position is restored.
		int pos = -1;
		if (caret != null) {
			pos = textComp.getCaretPosition();			
		}
		// Replacing the editor kit resets document and caret, so both are put back afterwards
		PendingStyle pendingStyle = new PendingStyle(getHandler());
		((JEditorPane) textComp).setEditorKit(pendingStyle);
		textComp.setDocument(document);
		if (caret != null) {
			textComp.setCaret(caret);
			// Clamps the old caret position to the document length after the swap; a caret at 20
			// in a document of length 15 goes to 15.
			pos = Math.min(textComp.getDocument().getLength(), pos);
			if (pos >= 0) {
				textComp.setCaretPosition(pos);
			}
		}
		ChangeListener changeListener = new ChangeListener(getHandler());
		document.addDocumentListener(changeListener);
		
		// A non-interactive check makes both the pane and the panel unfocusable; contains consults
		// the same check for mouse hits.
		InteractivityCheck interactivity = handler.getHandlers().getInteractivityCheck();
		if (!interactivity.isInteractive()) {
			getPane().setFocusable(false);
			setFocusable(false);
		}
	}

	/**
	 * focusRestore makes saveSelection skip exactly one call after focus returns to a pane that
	 * already owns it.
	 */
	private void setFocusRestore(boolean focusRestore) {
		this.focusRestore = focusRestore;
	}

	private boolean isFocusRestore() {
		return focusRestore;
	}
	
	
	private boolean focusRestore;

	/**
	 * When focus is gained and the pane already owns it, the next saveSelection is skipped. The
	 * saved selection is cleared on every call, whether focus was gained or lost.
	 */
	public void onFocusChange(boolean focus) {
		final JEditorPane pane = getPane();		
		if (focus) {
			if (pane.isFocusOwner()) {
				setFocusRestore(true);
			}
		}
		
		{
			setSelectAll(false);		
			setSelectionStart(-1);
			setSelectionEnd(-1);
		} 
		
	}
	
	
	/**
	 * Detects select-all when the selection covers 0 to the document length in either direction,
	 * so with length 40 a selection of 0 to 40 sets selectAll. The one-shot focusRestore flag
	 * makes the call return without saving anything.
	 */
	public void saveSelection() {
		if (isFocusRestore()) {
			setFocusRestore(false);
			return;
		}
		final JEditorPane pane = getPane();		
		Document doc = pane.getDocument();
		int selStart = pane.getSelectionStart();
		int selEnd = pane.getSelectionEnd();
		setSelectAll(Math.min(selStart, selEnd) == 0 && Math.max(selStart, selEnd) == doc.getLength());
		
		setSelectionStart(selStart);
		setSelectionEnd(selEnd);
	}
	
	/**
	 * For select-all, the current document length is used instead of the stored end, so a document
	 * that changed size is still fully selected. Otherwise both stored positions must be at least
	 * 0, so after onFocusChange cleared them nothing is restored.
	 */
	public void restoreSelection() {
		final JEditorPane pane = getPane();
		if (isSelectAll()) {
			Document doc = pane.getDocument();
			if (getSelectionStart() == 0) {					
				pane.setCaretPosition(0);					
				pane.moveCaretPosition(doc.getLength());					
			} else
				if (getSelectionEnd() == 0){
					pane.setCaretPosition(doc.getLength());					
					pane.moveCaretPosition(0);
				} else {				
					pane.selectAll();
				}
		} else {
			if (getSelectionStart() >= 0 && getSelectionEnd() >= 0) {
				pane.setSelectionStart(getSelectionStart());
				pane.setSelectionEnd(getSelectionEnd());
			}
		}
	}

	
	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public boolean isSelectAll() {
		return selectAll;
	}

	public void setSelectionStart(int selectionStart) {
		this.selectionStart = selectionStart;
	}

	public int getSelectionStart() {
		return selectionStart;
	}

	public void setSelectionEnd(int selectionEnd) {
		this.selectionEnd = selectionEnd;
	}

	public int getSelectionEnd() {
		return selectionEnd;
	}

	/**
	 * In non-interactive mode a point counts only when it lies inside the panel and over a visible
	 * scroll bar, so mouse events reach the scroll bars but not the text. The pane's grandparent
	 * is cast to JScrollPane, which needs the pane to sit in a scroll pane's viewport.
	 */
	@Override
	public boolean contains(int x, int y) {
		InteractivityCheck interactivity = getHandler().getHandlers().getInteractivityCheck();
		if (interactivity.isInteractive()) {
		    return super.contains(x, y);
		} else {
			// Only the visible scroll bars accept mouse events
			JTextComponent comp = getTextComponent();
			JEditorPane pane = (JEditorPane) comp;		
			JScrollPane scroll = (JScrollPane)pane.getParent().getParent();	
			JScrollBar horBar = scroll.getHorizontalScrollBar();
			JScrollBar verBar = scroll.getVerticalScrollBar();
			if ((horBar.isVisible() || verBar.isVisible())) {
				Point horPoint = SwingUtilities.convertPoint(this, x, y, horBar);
				Point verPoint = SwingUtilities.convertPoint(this, x, y, verBar);				
				return super.contains(x, y)  && (horBar.isVisible() && horBar.contains(horPoint) || verBar.isVisible() && verBar.contains(verPoint));
			}
			return false;
		}		
	}

	/**
	 * Does nothing unless the kit is an HTMLEditorKit whose view factory is an EditorViewFactory;
	 * the next three methods test the same chain.
	 */
	void refreshViewFactory() {
		EditorKit editorKit = getPane().getEditorKit();
		if (editorKit instanceof HTMLEditorKit) {
			HTMLEditorKit htmlKit = (HTMLEditorKit) editorKit;
			ViewFactory viewFactory = htmlKit.getViewFactory();
			if (viewFactory instanceof EditorViewFactory) {
				EditorViewFactory editorFactory = (EditorViewFactory)viewFactory;
				editorFactory.refresh();	
			}					
		}		
	}

	final void notifyViewFactory() {
		if (editor != null) {
			EditorKit editorKit = getPane().getEditorKit();
			if (editorKit instanceof HTMLEditorKit) {
				HTMLEditorKit htmlKit = (HTMLEditorKit) editorKit;
				ViewFactory viewFactory = htmlKit.getViewFactory();
				if (viewFactory instanceof EditorViewFactory) {
					EditorViewFactory editorFactory = (EditorViewFactory)viewFactory;
					editorFactory.notifyChanged();	
				}					
			}		
		}
	}

	private void setViewFactoryFlag(boolean value) {
		EditorKit editorKit = getPane().getEditorKit();
		if (editorKit instanceof HTMLEditorKit) {
			HTMLEditorKit htmlKit = (HTMLEditorKit) editorKit;
			ViewFactory viewFactory = htmlKit.getViewFactory();
			if (viewFactory instanceof EditorViewFactory) {
				EditorViewFactory editorFactory = (EditorViewFactory)viewFactory;
				editorFactory.setLoading(value);	
			}					
		}		
	}

	/**
	 * Returns false when the chain does not lead to an EditorViewFactory, and setHtml then puts
	 * back false in its finally block.
	 */
	private boolean getViewFactoryFlag() {
		EditorKit editorKit = getPane().getEditorKit();
		if (editorKit instanceof HTMLEditorKit) {
			HTMLEditorKit htmlKit = (HTMLEditorKit) editorKit;
			ViewFactory viewFactory = htmlKit.getViewFactory();
			if (viewFactory instanceof EditorViewFactory) {
				EditorViewFactory editorFactory = (EditorViewFactory)viewFactory;
				return editorFactory.isLoading();
			}					
		}
		return false;
		
	}

	/**
	 * Replaces the content from markup while synchronized on the panel. It saves the view factory
	 * loading flag, both ignore-repaint flags and autoscroll, suppresses them while loading and
	 * restores them in finally. If anything throws, it logs the markup and loads the editor's
	 * plain content text instead. Undo state is reset and the decorator refreshed after every
	 * call, successful or not.
	 */
	public void setHtml(String html) {
		
		synchronized (this) {
			getHandler().getPainter().clear();
			final JEditorPane pane = getPane();
			boolean viewFactoryFlag = getViewFactoryFlag();
			boolean paneIgnore = pane.getIgnoreRepaint();
			boolean stateIgnore = getIgnoreRepaint();			
			boolean autoScrolles = pane.getAutoscrolls();
            try {
                setViewFactoryFlag(true);
                pane.setIgnoreRepaint(true);
                setIgnoreRepaint(true);
                pane.setAutoscrolls(false);
                try {
    				editor.clearCellSelection();
    				// The caret goes to 0 and the text is cleared before the new empty document is
    				// created.
    				pane.setCaretPosition(0);
    	            pane.setText("");
    	            try {
    	            	editor.setNewDocument("");
    	            } catch (Exception e) {
    	            	Logger.logException(e);
    	            }
    				// Null or empty input becomes an empty html and body skeleton, so the parser
    				// always gets a document.
    				if (html == null || html.length() == 0) {
    					html = "<html><body></body></html>";
    				}
    	            // A DefaultCaret is installed when the pane has none, so the caret calls later
    	            // on have one to work with.
    	            Caret docCaret = pane.getCaret();
    	            if(docCaret == null) {
    	            	docCaret = new DefaultCaret();
    	            	pane.setCaret(docCaret);
    	            }
                    html = editor.convertFromXHTMLtoHTML(html);
    				
                    // A charset change in the markup is retried once with the charset meta tag removed
                    boolean retry = false;
                    // A success clears retry and ends the loop. A second ChangedCharSetException
                    // breaks out without loading, and padTrailingTable still runs on whatever
                    // document the pane holds.
                    do
                    {
                        try
                        {
                        	// On the event thread, a new EditorHTMLDocument that shares the
                        	// current style sheet and parser is filled by the kit and then swapped
                        	// in. Off the event thread, pane.setText is used instead.
                        	if (SwingUtilities.isEventDispatchThread()) {
                            	HTMLDocument currentDoc = (HTMLDocument)pane.getDocument();
        	                    HTMLDocument newDoc = new EditorHTMLDocument(currentDoc.getStyleSheet());
        	                    newDoc.setParser(currentDoc.getParser());
        	            		EditorKit editorKit = pane.getEditorKit();
        	            		StringReader reader = new StringReader(html);
        	            		editorKit.read(reader, newDoc, 0);
        						pane.setDocument(newDoc);                            		
                            } else {
                            	pane.setText(html);
                            }
                            if (retry)
                            {
                                retry = false;
                            }
                        }
                        catch (ChangedCharSetException e)
                        {
                            if (retry)
                            {
                                break;
                            }
                            html = stripCharsetMeta(html);
                            retry = true;
                        }
                    } while (retry);			
                    padTrailingTable();
                } catch (Throwable e) {
    				Logger.error("EHTMLEditorPane set Text error , convert to plain text :" + html);
    				Logger.logException(e);
    				try {
    		            Caret docCaret = pane.getCaret();
    		            if(docCaret == null) {
    		            	docCaret = new DefaultCaret();
    		            	pane.setCaret(docCaret);
    		            }
    					String contentText = editor.getContentText();
    					editor.setNewDocument(contentText);
    				} catch (Exception e1) {
    	            	Logger.logException(e1);
    				}
                }
            }
            finally {
                // The saved flags are put back in reverse order of setting. Revalidation and
                // repaint of both pane and panel are wrapped so that a failure there is logged and
                // never escapes setHtml.
                pane.setAutoscrolls(autoScrolles);
                setIgnoreRepaint(stateIgnore);
                pane.setIgnoreRepaint(paneIgnore);
                setViewFactoryFlag(viewFactoryFlag);
				editor.undoState.reset();
				decorator.refresh();
                try {
					pane.invalidate();
					pane.validate();
					pane.repaint();
					invalidate();
					validate();
					repaint();
				} catch (Exception e) {
					Logger.error("fail to repaint for setting text");
					Logger.logException(e);
				}				
            }
		}
						
	}

	// Adds an empty paragraph when the body ends with a table
	final void padTrailingTable() {
		// The padding goes in only when the last child of the body is a table. On runtime versions
		// that compare as at least "1.5" as strings, an empty paragraph is appended to the body.
		// Otherwise a paragraph holding &nbsp; is inserted after the table.
		JEditorPane pane = getPane();
		try {
			EditorHTMLDocument editorDoc = (EditorHTMLDocument) pane
					.getDocument();
			Element bodyElement = editorDoc.getBodyElement();
			int elementCount = bodyElement.getElementCount();
			if (elementCount > 0) {
				Element lastElement = bodyElement
						.getElement(elementCount - 1);
				if ("table".equalsIgnoreCase(lastElement.getName())) {
					try {
						String runtimeVersion = System.getProperties()
								.getProperty("java.runtime.version");
						if (runtimeVersion.compareTo("1.5") >= 0) {
							editorDoc.insertBeforeEnd(bodyElement, "<p></p>");
						} else {
							editorDoc.insertAfterEnd(lastElement,
									"<p>&nbsp;</p>");
						}
					} catch (BadLocationException e) {
						Logger.logException(e);
					} catch (IOException e) {
						Logger.logException(e);
					}
				}
			}
		} catch (Exception e) {
			Logger.error("insert space for table failed.");
			Logger.logException(e);
		}
		// The body and comment refresh and the view factory refresh run on every call, whether or
		// not padding was added or insertion failed.
		editor.refreshBodyAndComments();
		refreshViewFactory();		
	}
	
	
	/**
	 * Exceptions from painting are logged and swallowed, so they do not leave paint.
	 */
	@Override
	public void paint(Graphics g) {
		try {
			super.paint(g);
		} catch (Exception e) {
			Logger.error("fail to repaint");
			Logger.logException(e);
		}
	}

	public String getPlainText() {
        return getContentText(true);
	}

    protected String getContentText(boolean plainText)
    {
    	syncCaret();
        String text = editor.getContentText(plainText);
        if (text != null && text.length() > 0 && '\n' == text.charAt(0)) {
        	text = text.substring(1);
        }
        text = text.replace('\u00A0', ' ');
        return  text;
    }
	/**
	 * Reloading the pane's own text through setHtml replaces the document and moves the caret. Dot
	 * and mark are saved beforehand and then restored with setDot(mark) followed by moveDot(dot),
	 * which keeps the selection's direction. Any failure, such as a position past the end of the
	 * new document, is logged, and updating is cleared in finally.
	 */
	private void syncCaret() {
		updating = true;
		try {		
			Caret caret = editor.getInternalJEditorPane().getCaret();
			int dot = caret.getDot();
			int mark = caret.getMark();			
			setHtml(editor.getInternalJEditorPane().getText());
			caret = editor.getInternalJEditorPane().getCaret();
			caret.setDot(mark);
			caret.moveDot(dot);
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			updating = false;
		}
	}

	/**
	 * Returns the markup with cut off, so the outer html tags and empty skeletons are kept.
	 */
	public String getHtml() {
		return getHtmlText(false);
	}
	
    public String getHtmlText(boolean cut) {
		// The document is reloaded before the text is read, as in getContentText.
		syncCaret();
    	try {
    		// &#160; is normalized to &nbsp; so the emptiness test below also catches numeric
    		// non-breaking spaces.
    		String result = editor.getInternalJEditorPane().getText().replaceAll("&#160;", "&nbsp;");
    		// With cut set, markup that holds nothing but an empty skeleton returns "". The test
    		// ignores case, spaces, tabs, line breaks and &nbsp;, so "<HTML>\n
    		// <body>&nbsp;</body></html>" gives "". Otherwise only the outer html tags are
    		// removed.
    		if (cut && result != null) {
    			String lower = result.replaceAll("&nbsp;", "").replaceAll(" ", "").replaceAll("\t", "").replaceAll("\r", "").replaceAll("\n", "").toLowerCase();
    			if (lower.equals("")) {
    				result = ""; 
    			} else
    				if (lower.equals("<html><body></body></html>")) {
    					result = "";
    				} else
    					if (lower.equals("<html><head></head><body></body></html>")) {
    						result = "";
    					}
    			lower = result.toLowerCase();
    			// The outer tags are stripped from the original result, not the
    			// whitespace-stripped copy, so with cut "<html><body>x</body></html>" returns
    			// "<body>x</body>". An exception while reading falls back to getPlainText.
    			if (lower.startsWith("<html>") && lower.endsWith("</html>")) {
    				result = result.substring("<html>".length(), result.length() - "</html>".length());
    			} 
    		}
			return result; 		
    	} catch (Exception e) {
			Logger.error("EHTMLEditorPane getText has Exception , retrun getPlainText ");
			Logger.logException(e);
    		return getPlainText();
		}    	    	
	}

	public JEditorPane getPane() {
		return editor.getInternalJEditorPane();
	}

	public JTextComponent getTextComponent() {
		return editor.getInternalJEditorPane();
	}

    public void select (int start, int end)
    {
		editor.getInternalJEditorPane().select(start, end);
    }

	/**
	 * Requests focus for the inner pane only when it lacks it; isFocusOwner likewise reports the
	 * inner pane's focus, not the panel's.
	 */
	@Override
	public void requestFocus() {
		if (!isFocusOwner()) {
			editor.getInternalJEditorPane().requestFocus();
		}
	}

	@Override
	public boolean isFocusOwner() {
		return editor.getInternalJEditorPane().isFocusOwner();
	}

	/**
	 * Returns false for any document that is not an EditorHTMLDocument; otherwise true when a
	 * table element contains the caret position.
	 */
	protected boolean isInTable() {
		JEditorPane textComp = editor.getInternalJEditorPane();
		Document doc = textComp.getDocument();
		if (doc instanceof EditorHTMLDocument) {
			EditorHTMLDocument htmlDoc = (EditorHTMLDocument) doc;
			int caretPosition = textComp.getCaretPosition();
			Element elem = htmlDoc.getTableElement(caretPosition);
			return elem != null;
		}
		return false;
	}

	/**
	 * Returns at once for a null model or one with no rows or columns. An optional label is
	 * inserted in bold at the caret, formatTable builds an empty table, and non-null model values
	 * are written into the matching cells. Rows come from the table element and columns from the
	 * model.
	 */
	public void insertTable(String label, TableModel tableModel) {
		if (tableModel == null || tableModel.getRowCount() < 1 || tableModel.getColumnCount() < 1) {
			return;
		}
		try {
			beginEdit();
			JEditorPane textComp = editor.getInternalJEditorPane();
			EditorHTMLDocument htmlDoc = (EditorHTMLDocument) textComp
					.getDocument();

			int position = textComp.getCaretPosition();

			SimpleAttributeSet attributes = new SimpleAttributeSet();
			StyleConstants.setBold(attributes, true);
			if (label != null) {
				try {
					htmlDoc.insertString(position, label, null);
					htmlDoc.setCharacterAttributes(position, label.length(),
							attributes, false);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

			int rows = tableModel.getRowCount();
			int columns = tableModel.getColumnCount();
			Element lTableElement = formatTable(columns, rows);
			// The return stays inside the try, so the finally still calls endEdit.
			if (lTableElement == null) {
				Logger.error("insertTable ,no lTableElement");
				return;
			}

			int rowCount = lTableElement.getElementCount();
			for (int i = 0; i < rowCount; i++) {
				Element rowElement = lTableElement.getElement(i);
				for (int j = 0; j < columns; j++) {
					Object o = tableModel.getValueAt(i, j);
					if (o != null) {
						String cellText = o.toString();
						Element cellElement = rowElement.getElement(j);

						try {
							CellData cellData = tableModel.getCellData(i, j);
							if (cellData != null && cellData.isHeader()) {
								// For header cells the bold range runs from the cell start to the
								// cell's end offset after the insertion, so it covers the whole
								// cell text.
								int start = cellElement.getStartOffset();
								htmlDoc.insertString(start,
										cellText, null);
								htmlDoc.setCharacterAttributes(start,
										cellElement.getEndOffset() - start,
										attributes, false);
							} else {
								htmlDoc.insertString(cellElement.getStartOffset(),
										cellText, null);
							}

						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				}
			}
			editor.updateEditedDocument("");
		} finally {
			endEdit();
		}
	}

	/**
	 * Wraps formatTable in beginEdit and endEdit; width is the column count and height the row
	 * count, and null comes back for sizes below 1.
	 */
	public Element prepareTable(int width, int height) {
		try {
			beginEdit();
			return formatTable(width, height);
		} finally {
			endEdit();
		}
	}

	/**
	 * Inside a table a break is inserted first. The new table is then looked up at the caret plus
	 * 3 outside a table, or plus 1 inside one. Alignment is removed, border is set to 1 and cell
	 * spacing to 0. Each cell gets the computed width, and its content is removed between its
	 * start and end offsets.
	 */
	private Element formatTable(int width, int height) {
		if (width < 1 || height < 1) {
			return null;
		}
		JEditorPane textComp = editor.getInternalJEditorPane();
		EditorHTMLDocument htmlDoc = (EditorHTMLDocument) textComp
				.getDocument();

		int position = textComp.getCaretPosition();
		boolean inTable = htmlDoc.getTableElement(position) != null;
		if (inTable) {
			editor.insertBreak();
		}
		editor.insertTable(width, height);
		if (inTable == false) {
			position = position + 3;
		} else {
			position = position + 1;
		}

		Element lTableElement = htmlDoc.getTableElement(position);
		if (lTableElement == null) {
			Logger.error("insertTable , can not found lTableElement");
			return null;
		}

		MutableAttributeSet tableAttributes = new SimpleAttributeSet(lTableElement
				.getAttributes());
		tableAttributes.removeAttribute(HTML.Attribute.ALIGN);
		tableAttributes.addAttribute(HTML.Attribute.BORDER, "1");
		tableAttributes.addAttribute(HTML.Attribute.CELLSPACING, "0");
		htmlDoc.setElementAttributes(lTableElement, tableAttributes, true);

		Element currentElement = lTableElement;
		Element parent = lTableElement;
		Element cellElement = null;

		// Find the cell that encloses a nested table
		while (true) {
			// Walks up from the table to the root and stops at the first TD ancestor. The loop
			// also ends when no parent is left, leaving cellElement null.
			currentElement = currentElement.getParentElement();
			if (currentElement != null
					&& editor.matchNameAttribute(currentElement,
							HTML.Tag.TD)) {
				cellElement = currentElement;
				break;
			}
			if (currentElement == null) {
				break;
			}
		}

		// Cell width is the available width divided by the column count, minus 1. For example, an
		// editor 410 wide with 4 columns gives (410 - 10) / 4 - 1 = 99. Inside a nested table, the
		// enclosing cell's width attribute is used as the available width instead; a percentage
		// is taken of the editor's width.
		int panelWidth = editor.getWidth() - 10;
		if (cellElement != null) {
			Object widthValue = cellElement.getAttributes().getAttribute(
					HTML.Attribute.WIDTH);
			if (widthValue instanceof String) {
				String w = (String) widthValue;
				// A percentage width is taken of the reduced editor width, so "50%" in an editor
				// 410 wide gives 400 * 50 / 100 = 200; any other string is parsed as a plain
				// number.
				panelWidth = w.endsWith("%") ? panelWidth * Integer.parseInt(w.substring(0, w.length() - 1)) / 100
						: Integer.parseInt(w);
			}
		}

		int r = 1;
		int cellWidth = panelWidth / width - r;

		int rowCount = lTableElement.getElementCount();
		for (int i = 0; i < rowCount; i++) {
			Element rowElement = lTableElement.getElement(i);
			int cellCount = rowElement.getElementCount();
			for (int j = 0; j < cellCount; j++) {
				Element cell = rowElement.getElement(j);
				MutableAttributeSet cellAttributes = new SimpleAttributeSet(cell
						.getAttributes());
				cellAttributes.addAttribute(HTML.Attribute.WIDTH, ""
						+ cellWidth);
				htmlDoc.setElementAttributes(cell, cellAttributes, true);
				// The editor's shared cell selection is cleared once per cell, before that cell's
				// content is removed.
				HTMLEditor.selectedCells.clear();

				int startOffset = cell.getStartOffset();
				int endOffset = cell.getEndOffset();
				try {
					htmlDoc.remove(startOffset, endOffset - startOffset);
				} catch (BadLocationException e) {
					Logger.logException(e);
				}
			}
		}

		editor.updateEditedDocument("");
		editor.refreshEditor();
		// The refresh parses the document again, so the table is looked up again.
		lTableElement = htmlDoc.getTableElement(position);

		JEditorPane currentTexComp = editor.getInternalJEditorPane();
		if (currentTexComp != null) {
			// The caret goes to the lookup position so later calls, such as insertTable filling
			// cells, start inside the new table.
			currentTexComp.setCaretPosition(position);
		}

		return lTableElement;
	}

	public void insertColumnBefore() {
		insertColumn(false);
	}

	public void insertColumnAfter() {
		insertColumn(true);
	}

	/**
	 * Outside a table this inserts a 1 by 1 table instead of a column. The column index comes from
	 * the caret's row, and every TR row gets a new cell beside the cell at that index.
	 */
	public void insertColumn(boolean toRight) {
		if (!isInTable()) {
			prepareTable(1, 1);
			return;
		}
		try {
			beginEdit();
			JEditorPane textComp = editor.getInternalJEditorPane();
			EditorHTMLDocument htmlDoc = (EditorHTMLDocument) textComp
					.getDocument();

			int position = textComp.getCaretPosition();
			Element lTableElement = htmlDoc.getTableElement(position);
			if (lTableElement == null) {
				return;
			}
			Element activeRowElement = htmlDoc.getTableRowElement(position);
			int columnIndex = activeRowElement.getElementIndex(position);

			String insertHTML = "<td></td>";
			int rowCount = lTableElement.getElementCount();
			for (int i = 0; i < rowCount; i++) {
				Element rowElement = lTableElement.getElement(i);
				if (rowElement == null) {
					continue;
				}
				if (editor.matchNameAttribute(rowElement,
						HTML.Tag.TR)) {
					Element cellElement = rowElement.getElement(columnIndex);
					// Reset for each row, so a width attribute built for one row never carries
					// over to the next.
					insertHTML = "<td></td>";
					int width = TableUtils.getCellWidth(cellElement);
					if (width > 0) {
						// The existing cell gives half of its width to the new one
						int cellWidth = width / 2;
						// With an existing width of 120, both the old and the new cell get 60;
						// integer division drops odd remainders, so 121 also gives 60.
						insertHTML = "<td width=\"" + cellWidth + "\" ></td>";
						TableUtils.setCellAttribute(htmlDoc, cellElement,
								HTML.Attribute.WIDTH, "" + cellWidth);
					}

					try {
						if (toRight) {
							htmlDoc.insertAfterEnd(cellElement, insertHTML);
						} else {
							htmlDoc.insertBeforeStart(cellElement, insertHTML);
						}
					} catch (BadLocationException e) {
						Logger.logException(e);
					} catch (IOException e) {
						Logger.logException(e);
					}
				}
			}

			editor.updateEditedDocument("");
		} finally {
			endEdit();
		}
	}

	public void insertRowAbove() {
		insertRow(false);
	}

	public void insertRowBelow() {
		insertRow(true);
	}

	/**
	 * Outside a table this inserts a 1 by 1 table. A row below comes from the editor's
	 * insertTableRow. A row above is built as HTML and inserted before the current row. The new
	 * row's cells are then emptied and given the width attributes of the current row's cells at
	 * the same index.
	 */
	public void insertRow(boolean toDown) {
		if (!isInTable()) {
			prepareTable(1, 1);
			return;
		}
		try {
			beginEdit();
			JEditorPane textComp = editor.getInternalJEditorPane();
			EditorHTMLDocument htmlDoc = (EditorHTMLDocument) textComp
					.getDocument();

			int position = textComp.getCaretPosition();
			Element tableElement = htmlDoc.getTableElement(position);
			if (tableElement == null) {
				return;
			}
			int thisRowIndex = tableElement.getElementIndex(position);
			Element rowElement = tableElement.getElement(thisRowIndex);

			int newRowIndex = -1;

			if (toDown) {
				editor.insertTableRow();
				newRowIndex = thisRowIndex + 1;
			} else {
				try {
					// The row above is built as HTML with one &nbsp; cell per td in the current
					// row, keeping each colspan.
					String rowHTML = "";
					int cellCount = rowElement.getElementCount();
					for (int i = 0; i < cellCount; i++) {
						Element cellElement = rowElement.getElement(i);
						if (editor.matchNameAttribute(cellElement,
								HTML.Tag.TD)) {
							AttributeSet attr = cellElement.getAttributes();
							Object span = attr
									.getAttribute(HTML.Attribute.COLSPAN);
							String spanStr = "";
							if (span != null) {
								spanStr = " colspan=\"" + span + "\" ";
							}
							// A row holding a cell with colspan 2 and a plain cell yields <td
							// colspan="2" >&nbsp;</td><td>&nbsp;</td>.
							rowHTML = rowHTML + "<td" + spanStr + ">&nbsp;</td>";
						}
					}

					htmlDoc.insertBeforeStart(rowElement, "<tr>" + rowHTML + "</tr>");
					editor.updateEditedDocument("");
					newRowIndex = thisRowIndex;
					thisRowIndex++;
				} catch (BadLocationException e) {
					Logger.logException(e);
				} catch (IOException e) {
					Logger.logException(e);
				}
			}

			// Stays -1 when building the row above failed, and the width copy is then skipped.
			if (newRowIndex < 0) {
				return;
			}
			// The new row takes over the cell widths of the current row
			Element newRowElement = tableElement.getElement(newRowIndex);
			int cellCount = newRowElement.getElementCount();
			for (int i = 0; i < cellCount; i++) {
				Element cellElement = newRowElement.getElement(i);
				if (cellElement == null) {
					continue;
				}
				if (editor.matchNameAttribute(cellElement,
						HTML.Tag.TD)) {
					TableUtils.setCellText(htmlDoc, cellElement, "");
					Element thisCellElement = rowElement.getElement(i);
					if (cellElement != null) {
						if (editor.matchNameAttribute(thisCellElement,
								HTML.Tag.TD)) {
							AttributeSet attr = thisCellElement.getAttributes();
							Object width = attr.getAttribute(HTML.Attribute.WIDTH);
							if (width != null) {
								TableUtils.setCellAttribute(htmlDoc, cellElement,
										HTML.Attribute.WIDTH, width);
							}
							
						}
					}
				}
			}
		} finally {
			endEdit();
		}
	}

	/**
	 * The caret offset is read after the row is selected and before its cells are deleted, and
	 * that offset is restored afterwards; deleteColumn does the same for a column.
	 */
	public void deleteRow() {
		editor.selectRow();
		int startCaretOffsetInTable = editor.getCaretOffsetInCells();
		editor.deleteTableCells();
		editor.getInternalJEditorPane().setCaretPosition(startCaretOffsetInTable);
	}

	public void deleteColumn() {
		editor.selectColumn();
		int startCaretOffsetInTable = editor.getCaretOffsetInCells();
		editor.deleteTableCells();
		editor.getInternalJEditorPane().setCaretPosition(startCaretOffsetInTable);
	}
	/**
	 * An explicit value in the kit's pending style wins. Otherwise the input attributes decide,
	 * but only when a character run exists and the kit is a StyledEditorKit; every other case
	 * returns false. isItalic follows the same order.
	 */
	public boolean isBold() {
		JEditorPane textComp = editor.getInternalJEditorPane();
		EditorKit kit = textComp.getEditorKit();
		if (kit instanceof PendingStyle) {
			Boolean value = ((PendingStyle)kit).getBold();
			if (value != null) {
				return value;
			}			
		}		
		// The cast needs the pane's kit to be an HTMLEditorKit, which PendingStyle must be for
		// this to pass.
		HTMLEditorKit htmlKit = (HTMLEditorKit) textComp.getEditorKit();
		Element inputElement = htmlKit.getCharacterAttributeRun();
		if (inputElement != null) {
			if (kit instanceof StyledEditorKit) {
				MutableAttributeSet inputAttributes = ((StyledEditorKit) kit).getInputAttributes();
				return StyleConstants.isBold(inputAttributes);
			}			
		}
		return false;
	}
	public boolean isItalic() {
		JEditorPane textComp = editor.getInternalJEditorPane();
		EditorKit kit = textComp.getEditorKit();
		if (kit instanceof PendingStyle) {
			Boolean value = ((PendingStyle)kit).getItalic();
			if (value != null) {
				return value;
			}			
		}		
		HTMLEditorKit htmlKit = (HTMLEditorKit) textComp.getEditorKit();
		Element inputElement = htmlKit.getCharacterAttributeRun();
		if (inputElement != null) {
			if (kit instanceof StyledEditorKit) {
				MutableAttributeSet inputAttributes = ((StyledEditorKit) kit).getInputAttributes();
				return StyleConstants.isItalic(inputAttributes);
			}			
		}
		return false;
		
	}
	/**
	 * Falls back to the run's CSS font-family and then to the default family, so it never returns
	 * null unless the default is null.
	 */
	public String getFontFamilyAtCaret() {
		JEditorPane textComp = editor.getInternalJEditorPane();
		EditorKit kit = textComp.getEditorKit();
		if (kit instanceof PendingStyle) {
			String value = ((PendingStyle)kit).getFace();
			if (value != null) {
				return value;
			}			
		}		
		HTMLEditorKit htmlKit = (HTMLEditorKit) textComp.getEditorKit();
		Element inputElement = htmlKit.getCharacterAttributeRun();
		if (inputElement != null) {
			AttributeSet attr = inputElement.getAttributes();
			Object font = attr.getAttribute(CSS.Attribute.FONT_FAMILY);
			if (font != null) {
				return "" + font;
			}
		}
		return getFontFamily();
	}

	/**
	 * A pending size above 0 is returned plus one, so 11 gives "12". A CSS value in px is also
	 * returned plus one, so "13px" gives "14", and an unparsable px value returns null. Plain
	 * numbers go through the size table, where "3" gives "12" and anything above 6 gives "36". Any
	 * other text uses the default size.
	 */
	public String getFontSizeAtCaret() {
		JEditorPane textComp = editor.getInternalJEditorPane();
		EditorKit kit = textComp.getEditorKit();
		if (kit instanceof PendingStyle) {
			int value = ((PendingStyle)kit).getFontSize();
			if (value > 0) {
				return "" + (value + 1);
			}			
		}		
		HTMLEditorKit htmlKit = (HTMLEditorKit) textComp.getEditorKit();
		Element inputElement = htmlKit.getCharacterAttributeRun();
		if (inputElement != null) {
			AttributeSet attr = inputElement.getAttributes();
			Object font = attr.getAttribute(CSS.Attribute.FONT_SIZE);
			if (font != null) {
				String val = "" + font;
				if (val.toLowerCase().endsWith("px")) {
					try {
						int v = Integer.parseInt(val.substring(0, val.length() - 2));
						return "" + (v + 1);
					} catch (NumberFormatException e) {
						return null;
					}
				} else
					try {
						// HTML font sizes 1-7 mapped to point sizes
						int pointSize;
						switch (Integer.parseInt(val)) {
						case 1:
							pointSize = 8;
							break;
						case 2:
							pointSize = 10;
							break;
						case 3:
							pointSize = 12;
							break;
						case 4:
							pointSize = 14;
							break;
						case 5:
							pointSize = 18;
							break;
						case 6:
							pointSize = 24;
							break;
						default:
							pointSize = 36;
							break;
						}											
						return "" + pointSize;
					} catch (NumberFormatException e) {
						return "" + (getFontSizeIndex() + 1);
					}					
			}				
			
		}
		return "" + (getFontSizeIndex() + 1);
	}
	/**
	 * A pending color wins. Otherwise only CSS colors written as "#" hex are decoded, such as
	 * "#ff0000" to red (255, 0, 0); named or missing colors fall back to the default color.
	 */
	public Color getColorAtCaret() {
		JEditorPane textComp = editor.getInternalJEditorPane();
		EditorKit kit = textComp.getEditorKit();
		if (kit instanceof PendingStyle) {
			Color color = ((PendingStyle)kit).getColor();
			if (color != null) {
				return color;
			}			
		}
        final Caret caret = textComp.getCaret();
        int dot = caret.getDot();
        int mark = caret.getMark();
        boolean caretMoved = false;
        // With the mark at 0, the selection is moved to run from 1 to the dot before the character
        // run is read, and is put back to mark 0 and the same dot afterwards.
        if (mark == 0) {
        	caretMoved = true;
	        caret.setDot(1);
	        caret.moveDot(dot);
        }
        
		HTMLEditorKit htmlKit = (HTMLEditorKit) textComp.getEditorKit();
		Element inputElement = htmlKit.getCharacterAttributeRun();
		Color result = null;
		if (inputElement != null) {
			AttributeSet attr = inputElement.getAttributes();
			Object color = attr.getAttribute(CSS.Attribute.COLOR);
			if (color != null) {
				String val = "" + color;
				if (val.startsWith("#")) {
					result = Color.decode(val);
				}
			}
		}
		if (caretMoved) {
	        caret.setDot(mark);
	        caret.moveDot(dot);
		}
		if (result == null) {
			result = getDefaultColor();
		}
		return result;
	}
	
	public String getSelectionPlainText() {
		return editor.getSelectionPlainText();
	}
	
	public String getLinkText() {
		return editor.getLinkText();
	}

	
	public void setStyleProperty(String property, String value) {
		editor.applyStyleProperty(property, value);
	}
	
	/**
	 * While the editor suppresses updates, the given document is returned unchanged. Otherwise the
	 * editor prepares a new document and the pane's document is returned, and the argument is not
	 * used.
	 */
	public Document attachDocument(Document doc) {
		if (editor.isSuppressUpdates()) {
			return doc;
		}
		editor.prepareDocument("");
		return getPane().getDocument();
	}
	
	/**
	 * The callers in this class pair beginEdit with endEdit in a finally block, so endEdit runs on
	 * early returns and exceptions.
	 */
	public void beginEdit() {		
		editor.beginEdit();
	}
	
	
	public void endEdit() {
		editor.endEdit();
	}
	
	public void refreshLayout() {
		editor.refreshEditor();		
	}
	
	public void normalizeLineBreaks() {
		editor.normalizeLineBreaks();
	}

	public void refreshDocument() {
		editor.refreshDocument();
	}

	public void wrapTextSegments(int start, int end) {
		editor.wrapTextSegments(start, end);
	}
	
	// Removes the Content-Type meta tag that makes the parser report a charset change
	private String stripCharsetMeta(String content)
	{
	    try
	    {
		    JEditorPane pane = getPane();
			EditorKit editorKit = pane.getEditorKit();
			StringReader reader = new StringReader(content);
			editorKit.read(reader, new HTMLDocument(), 0);
		}
		catch (ChangedCharSetException e)
		{
			String[] patterns = { "http-equiv[ ]*=[ ]*\"Content-Type", "http-equiv[ ]*=[ ]*'Content-Type", "http-equiv[ ]*=[ ]*Content-Type" };
			Matcher matcher = null;
			for (int i = 0; matcher == null && i < patterns.length; i++)
			{
				matcher = Pattern.compile(patterns[i], Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(content);
				if (!matcher.find())
				{
					matcher = null;
				}
			}
		    
			if (matcher != null)
			{
				int tagStart = matcher.start();
				int tagEnd = matcher.end();
				while (tagStart >= 0 && content.charAt(tagStart) != '<')
				{
					tagStart--;
				}
				while (tagEnd < content.length() && content.charAt(tagEnd) != '>')
				{
					tagEnd++;
				}
				String tag = content.substring(tagStart, tagEnd + 1);
				if (content.indexOf(tag) >= 0)
				{
					content = content.replace(tag, "");
				}
			}
		}
		catch (Throwable t)
		{
		}

		return content;
	}

	public boolean isTreatFontSizesAsStyle() {
		return editor.isTreatFontSizesAsStyle();
	}

	/**
	 * True only during syncCaret's reload, so callers can tell a reload from other document
	 * changes.
	 */
	public boolean isRefreshing() {
		return updating;
	}

	public void setDecorationActive(boolean flag) {
		decorator.setActive(flag);
	}

	public void setTableFlag(boolean flag) {
		editor.undoState.setTableMode(flag);
	}

	public boolean isTableMode() {
		return editor.undoState.isTableMode();
	}

	/**
	 * Selects start to end, shrinks the font there by one relative step, then collapses the
	 * selection to end.
	 */
	public void decreaseFontSize(int start, int end) {
		JEditorPane textComp = editor.getInternalJEditorPane();
		textComp.setSelectionStart(start);
		textComp.setSelectionEnd(end);
		editor.applyRelativeFontSize(-1, start, end);		
		textComp.setSelectionStart(end);
		textComp.setSelectionEnd(end);
	}
	public void commitEdits() {
		editor.commitEdits();
		
	}
}
