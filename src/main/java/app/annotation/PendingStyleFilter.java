/*
 * Document filter that applies a pending character style (font size, color, face, italic, bold,
 * underline) to text typed into an HTML editor pane. On each replace it first fills in any unset
 * parts of the shared PendingStyle. It does this either by scanning backwards from the insert
 * offset for styled characters or from the editor panel's caret state and defaults. insertStyled
 * then writes the text with those attributes through the bypass and clears the pending style, so
 * the style applies to one insert. Styling happens only when the filter is enabled, the mode is an
 * EditorPlugin and the document is an EditorHTMLDocument; otherwise text passes through unchanged.
 */
package app.annotation;

import java.awt.Color;
import java.lang.reflect.Field;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import sferyx.administration.editors.EditorHTMLDocument;

public class PendingStyleFilter extends DocumentFilter
{
	//--------------------------------------------------------------------------------
	// FIELDS
	//--------------------------------------------------------------------------------

	private PendingStyle pendingStyle;
	/**
	 * Only a mode that is an EditorPlugin turns on styling; it also supplies the HtmlEditorPanel
	 * used for defaults and caret state.
	 */
	private EditMode mode;
	/**
	 * Set while replace is inside the styling step, so a replace that reaches this filter in the
	 * meantime skips styling and ends in the plain superclass replace.
	 */
	private boolean filtering;
	/**
	 * When false, replace hands every edit straight to the superclass.
	 */
	private boolean enabled;

	//--------------------------------------------------------------------------------
	// CONSTRUCTORS
	//--------------------------------------------------------------------------------


	public PendingStyleFilter(PendingStyle pendingStyle, EditMode mode)
	{
		init(pendingStyle, mode);
	}

	//--------------------------------------------------------------------------------
	// METHODS
	//--------------------------------------------------------------------------------

	protected void init(PendingStyle pendingStyle, EditMode mode)
	{
		// The filter starts enabled; callers can switch styling off with setEnabled(false).
		setPendingStyle(pendingStyle);
		setMode(mode);
		setEnabled(true);

		setEnabled(true);

	}


	/**
	 * The style object is held by reference, not copied, so insertStyled clearing it after each
	 * styled insert is visible to every holder of the same object.
	 */
	protected void setPendingStyle(PendingStyle pendingStyle) {this.pendingStyle = pendingStyle;}
	public PendingStyle getPendingStyle() {return pendingStyle;}

	protected void setMode(EditMode mode) {this.mode = mode;}
	public EditMode getMode() {return mode;}


	protected void setFiltering(boolean filtering) {this.filtering = filtering;}
	protected boolean isFiltering() {return filtering;}

	public void setEnabled(boolean enabled) {this.enabled = enabled;}
	public boolean isEnabled() {return enabled;}



	/**
	 * A styled insert goes through insertStyled and is followed by a caret move and a re-read of
	 * the document. Any case that does not style, such as a link, a lone newline or nothing
	 * pending, falls back to the superclass replace inside the same edit.
	 */
	@Override
	public void replace(DocumentFilter.FilterBypass bypass, int offset,
		int length, String text, AttributeSet attrs) throws BadLocationException
		 {

		 	if (!isEnabled()) //insert normal
		 	{
		 		super.replace(bypass, offset, length, text, attrs);
		 		return;
		 	}

			PendingStyle pending = getPendingStyle();
			EditMode mode = getMode();

			// Any other mode skips styling entirely and uses the plain replace at the end.
			if (mode instanceof EditorPlugin)
			{
				HtmlEditorPanel panel = ((EditorPlugin)mode).getEditor();

				// A null replacement text is treated as empty so the length arithmetic below and
				// insertStyled can use it.
				if (text == null) {text ="";}

				try
				{
					// beginEdit is paired with endEdit in the finally block, so every exit path,
					// including an exception, closes the edit.
					panel.beginEdit();

					//set selection start/end to *after* what we want inserted
					JEditorPane pane = panel.getPane();
					// The caret target is the lower selection bound plus the inserted length; e.g.
					// a selection from 8 back to 3 with text "ab" gives 5. It is used only if the
					// document was changed here.
					int newPos = Math.min(pane.getSelectionStart(), pane.getSelectionEnd()) + text.length();
					boolean changed = false;

					if (!isFiltering())
					{
						setFiltering(true);

						Document document = bypass.getDocument();

						if (document instanceof EditorHTMLDocument)
						{
							EditorHTMLDocument doc = (EditorHTMLDocument)document;

							// Counts as a deletion only when a non-empty range that is not the
							// whole document is replaced. Plain typing (length 0) and replacing
							// all text take the scan path, while overwriting a partial selection
							// takes the caret path.
							boolean isDeletion = (length!=0 && length != doc.getLength());

							if (!isDeletion)
							{
								//get these from caret
								applyFontSize(doc, offset, true);
								applyColor(doc, offset, true);
								applyFace(doc, offset, true);

								applyItalic(doc, offset, false);
								applyBold(doc, offset, false);
								applyUnderline(doc, offset, false);

								// True only when the text was actually written with styles through
								// the bypass.
								changed |= insertStyled(doc, bypass, offset, length, text, attrs);
							}
							else
							{
								// Caret path: each unset part is taken from the style at the
								// caret, falling back to the panel's defaults if reading the caret
								// value throws.
								if (pending.getFontSize()<=0)
								{
									try
									{
										// The caret size is read as text and stored one lower,
										// e.g. "4" becomes 3; a non-numeric value throws, and the
										// panel's font size index is used instead.
										pending.setFontSize(Integer.parseInt(panel.getFontSizeAtCaret()) - 1);
									}
									catch (Exception ex)
									{
										pending.setFontSize(panel.getFontSizeIndex());
									}
								}

								if (pending.getColor()==null)
								{
									try
									{
										pending.setColor(panel.getColorAtCaret());
									}
									catch (Exception ex)
									{
										pending.setColor(panel.getDefaultColor());
									}
								}

								if (pending.getFace()==null)
								{
									try
									{
										pending.setFace(panel.getFontFamilyAtCaret());
									}
									catch (Exception ex)
									{
										pending.setFace(panel.getFontFamily());
									}
								}

								if (pending.getItalic()==null)
								{
									// Italic, bold and underline come straight from the panel's
									// flags, with no fallback step.
									pending.setItalic(panel.getItalicFlag());
								}

								if (pending.getBold()==null)
								{
									pending.setBold(panel.getBoldFlag());
								}

								if (pending.getUnderline()==null)
								{
									pending.setUnderline(panel.getUnderline());
								}

								changed |= insertStyled(doc, bypass, offset, length, text, attrs);
							}
						}

						setFiltering(false);
					}

					// After a styled insert the document is read back as HTML and the view factory
					// is refreshed before the caret is placed.
					if (changed)
					{
						// The pane's caret is swapped for a fresh DefaultCaret while getHtml runs,
						// and the original is put back in the finally block. A
						// NullPointerException while restoring it is swallowed so it does not stop
						// the rest of the update.
						Caret caret = pane.getCaret();
						try
						{
							pane.setCaret(new DefaultCaret());
							panel.getHtml();
						}
						finally
						{
							try
							{
								pane.setCaret(caret);
							}
							catch (NullPointerException ex)
							{
								//ignore
							}
						}

						panel.refreshViewFactory();

						Document document = bypass.getDocument();

						if (document instanceof EditorHTMLDocument)
						{
							EditorHTMLDocument doc = (EditorHTMLDocument)document;

							// In a one-character document the caret goes to 1, just after that
							// character.
							if (doc.getLength() == 1)
							{
								newPos = 1;
							}
							else
							{
								//skip over a line break at the insert position
								try
								{
									// If the character now at the insert offset is a line break,
									// the caret moves one further, e.g. newPos 5 becomes 6. A bad
									// offset leaves newPos as computed.
									String current = doc.getText(offset, 1);
									if ("\n".equals(current) || "\r".equals(current))
									{
										newPos++;
									}
								}
								catch (BadLocationException ex) {/*ignore*/}
							}

						}

						int pos = newPos;

						// Start and end get the same value, collapsing the selection at the new
						// position.
						pane.setSelectionStart(pos);
	 					pane.setSelectionEnd(pos);
					}
					else
					{
						//if no change, then we do it here and bypass
	 					super.replace(bypass, offset, length, text, attrs);
					}

					// The repaint is deferred to the event dispatch thread and only happens if the
					// pane is still showing by then.
					SwingUtilities.invokeLater(new PaneRepaintTask(this, pane));

				}
				finally
				{
					panel.endEdit();
				}

			}
			else
			{
				super.replace(bypass, offset, length, text, attrs);
			}




	}




	//--------------------------------------------------------------------------------
	// HELPER METHODS
	//--------------------------------------------------------------------------------

	protected void applyFontSize(EditorHTMLDocument doc, int offset, boolean first) throws BadLocationException
	{
		// Fills an unset pending font size from the text before offset, reading the px size from
		// each character's FONT attribute set. With first=true it walks back from offset-1 over
		// whitespace until the first non-whitespace character. With first=false it walks only if
		// the character just before offset is a newline. The editor's font size index is the
		// fallback.
		PendingStyle pending = getPendingStyle();
		EditMode mode = getMode();

		if (mode instanceof EditorPlugin)
		{
			EditorPlugin plugin = (EditorPlugin)mode;

			// A size of zero or below means unset; a size already set is left alone.
			if (pending.getFontSize()<=0)
			{
				int idx = offset - 1;

				if (first)
				{
					// foundChar ends up describing only the last character examined. It stays
					// false when offset is 0 and no character is examined, and when the walk ran
					// off the start after a newline at index 0.
					boolean foundChar = false;

					//check backwards
					for (; idx >= 0; idx--)
					{
						String current = doc.getText(idx, 1);

						if (current.length() == 1)
						{
							foundChar = !current.equals("\n");
							// The FONT attribute is read as a nested attribute set; a character
							// without one is checked only for whitespace.
							SimpleAttributeSet fontattr = (SimpleAttributeSet)
								((MutableAttributeSet)
									doc.getCharacterElement(idx)
										.getAttributes())
											.getAttribute(HTML.Tag.FONT);



							if (fontattr != null)
							{
								Object o = fontattr.getAttribute(CSS.Attribute.FONT_SIZE);
								if (o != null)
								{
									// Only values ending in "px" are parsed; e.g. " 12PX " trims
									// and lowercases to "12px" and parses to 12. Values such as
									// "small" or "1em", or a failed parse, let the walk continue.
									String sizeText = (""+ o).trim().toLowerCase();
									int textLength = sizeText.length();
									if (sizeText.endsWith("px") && textLength >= 2)
									{
										sizeText = sizeText.substring(0, textLength-2);
										try
										{
											int value = Integer.parseInt(sizeText);

											//only set if found further back than the previous character
											if (idx != offset -1)
											{
												pending.setFontSize(value);
											}

											return;
										}
										catch (Throwable e)
										{
											e.printStackTrace();
										}
									}
								}
							}

							//not whitespace, so we stop
							if (!Character.isWhitespace(current.charAt(0)))
							{
								break;
							}
						}
					}

					//if not found, then use control setting
					if (!foundChar)
					{
						pending.setFontSize(plugin.getEditor().getFontSizeIndex());
					}

					return;
				}

				//start of document
				if (idx <= 0)
				{
					pending.setFontSize(plugin.getEditor().getFontSizeIndex());
					return;
				}


					// If the preceding character is anything but a newline, the size stays unset.
					// In this walk a match is stored even at the adjacent index, and a
					// non-whitespace character without a size ends the method with nothing stored.
					if (idx >= 0 && doc.getText(idx, 1).equals("\n"))
					{
							//check backwards
							for (; idx >= 0; idx--)
							{
								String current = doc.getText(idx, 1);
								if (current.length()==1)
								{
									SimpleAttributeSet fontattr = (SimpleAttributeSet)
										((MutableAttributeSet)
											doc.getCharacterElement(idx)
												.getAttributes())
													.getAttribute(HTML.Tag.FONT);

									if (fontattr != null)
									{
										Object o = fontattr.getAttribute(CSS.Attribute.FONT_SIZE);

										if (o != null)
										{
											String sizeText = (""+ o).trim().toLowerCase();
											int textLength = sizeText.length();
											if (sizeText.endsWith("px") && textLength >= 2)
											{
												sizeText = sizeText.substring(0, textLength-2);
												try
												{
													pending.setFontSize(Integer.parseInt(sizeText));
													return;
												}
												catch (Throwable e)
												{
													e.printStackTrace();
												}
											}
										}
									}

									//not whitespace, so we stop
									if (!Character.isWhitespace(current.charAt(0)))
									{
										return;
									}
								}
							}

					}
				}
		}
	}


	protected void applyColor(EditorHTMLDocument doc, int offset, boolean first) throws BadLocationException
	{
		// Same walk as applyFontSize, but it reads the COLOR attribute of the FONT set, converts
		// it with parseColor and falls back to the editor's default color.
		PendingStyle pending = getPendingStyle();
		EditMode mode = getMode();
		if (mode instanceof EditorPlugin)
		{
			EditorPlugin plugin = (EditorPlugin)mode;

			if (pending.getColor()==null)
			{
				int idx = offset - 1;

				if (first)
				{
					boolean foundChar = false;

					//check backwards
					for (; idx >= 0; idx--)
					{
						String current = doc.getText(idx, 1);

						if (current.length() == 1)
						{
							foundChar = !current.equals("\n");
							SimpleAttributeSet fontattr = (SimpleAttributeSet)
								((MutableAttributeSet)
									doc.getCharacterElement(idx)
										.getAttributes())
											.getAttribute(HTML.Tag.FONT);


							if (fontattr != null)
							{
								Object o = fontattr.getAttribute(HTML.Attribute.COLOR);

								if (o != null)
								{
									// The value is lowercased before parsing, so "#FF0000" and
									// "Red" both parse. An unparseable value gives null, which is
									// stored as unset and still ends the walk.
									Color value = parseColor(("" + o).trim().toLowerCase());

									//only set if found further back than the previous character
									if (idx != offset -1)
									{
										pending.setColor(value);
									}

									return;
								}



							}

							//not whitespace, so we stop
							if (!Character.isWhitespace(current.charAt(0)))
							{
								break;
							}
						}
					}

					//if not found, then use control setting
					if (!foundChar)
					{
						pending.setColor(plugin.getEditor().getDefaultColor());
					}

					return;
				}

				//start of document
				if (idx <= 0)
				{
					pending.setColor(plugin.getEditor().getDefaultColor());
					return;
				}


					if (idx >= 0 && doc.getText(idx, 1).equals("\n"))
					{
							//check backwards
							for (; idx >= 0; idx--)
							{
								String current = doc.getText(idx, 1);
								if (current.length()==1)
								{
									SimpleAttributeSet fontattr = (SimpleAttributeSet)
										((MutableAttributeSet)
											doc.getCharacterElement(idx)
												.getAttributes())
													.getAttribute(HTML.Tag.FONT);


									if (fontattr != null)
									{
										Object o = fontattr.getAttribute(HTML.Attribute.COLOR);

										if (o != null)
										{
											// Stored even when parseColor returns null, and the
											// method returns either way.
											pending.setColor(parseColor(("" + o).trim().toLowerCase()));

											return;
										}



									}

									//not whitespace, so we stop
									if (!Character.isWhitespace(current.charAt(0)))
									{
										return;
									}
								}
							}

				}

			}

		}

	}

	protected void applyFace(EditorHTMLDocument doc, int offset, boolean first) throws BadLocationException
	{
		// Same walk again for the FACE attribute of the FONT set, falling back to the editor's
		// font family.
		PendingStyle pending = getPendingStyle();
		EditMode mode = getMode();
		if (mode instanceof EditorPlugin)
		{
			EditorPlugin plugin = (EditorPlugin)mode;

			if (pending.getFace()==null)
			{
				int idx = offset - 1;

				if (first)
				{
					boolean foundChar = false;

					//check backwards
					for (; idx >= 0; idx--)
					{
						String current = doc.getText(idx, 1);

						if (current.length() == 1)
						{
							foundChar = !current.equals("\n");
							SimpleAttributeSet fontattr = (SimpleAttributeSet)
								((MutableAttributeSet)
									doc.getCharacterElement(idx)
										.getAttributes())
											.getAttribute(HTML.Tag.FONT);



							if (fontattr != null)
							{
								Object o = fontattr.getAttribute(HTML.Attribute.FACE);

								if (o != null)
								{
									// The face is stored trimmed and lowercased, e.g. " Arial "
									// becomes "arial".
									String value = ("" + o).trim().toLowerCase();

									//only set if found further back than the previous character
									if (idx != offset -1)
									{
										pending.setFace(value);
									}

									return;
								}



							}

							//not whitespace, so we stop
							if (!Character.isWhitespace(current.charAt(0)))
							{
								break;
							}
						}
					}

					//if not found, then use control setting
					if (!foundChar)
					{
						pending.setFace(plugin.getEditor().getFontFamily());
					}

					return;
				}

				//start of document
				if (idx <= 0)
				{
					pending.setFace(plugin.getEditor().getFontFamily());
					return;
				}


					if (idx >= 0 && doc.getText(idx, 1).equals("\n"))
					{
							//check backwards
							for (; idx >= 0; idx--)
							{
								String current = doc.getText(idx, 1);
								if (current.length()==1)
								{
									SimpleAttributeSet fontattr = (SimpleAttributeSet)
										((MutableAttributeSet)
											doc.getCharacterElement(idx)
												.getAttributes())
													.getAttribute(HTML.Tag.FONT);


									if (fontattr != null)
									{
										Object o = fontattr.getAttribute(HTML.Attribute.FACE);

										if (o != null)
										{
											pending.setFace(("" + o).trim().toLowerCase());

											return;
										}



									}

									//not whitespace, so we stop
									if (!Character.isWhitespace(current.charAt(0)))
									{
										return;
									}
								}
							}

				}

			}
		}
	}


	protected void applyItalic(EditorHTMLDocument doc, int offset, boolean first) throws BadLocationException
	{
		// Italic variant of the same walk. It reads the character's own attributes rather than the
		// FONT set, and the fallback is the editor's italic flag.
		PendingStyle pending = getPendingStyle();
		EditMode mode = getMode();
		if (mode instanceof EditorPlugin)
		{
			EditorPlugin plugin = (EditorPlugin)mode;

			if (pending.getItalic()==null)
			{
				int idx = offset - 1;

				if (first)
				{
					boolean foundChar = false;

					//check backwards
					for (; idx >= 0; idx--)
					{
						String current = doc.getText(idx, 1);

						if (current.length() == 1)
						{
							foundChar = !current.equals("\n");
							MutableAttributeSet attrs = ((MutableAttributeSet)
								doc.getCharacterElement(idx)
									.getAttributes());

							SimpleAttributeSet tag = (SimpleAttributeSet)attrs.getAttribute(HTML.Tag.I);
							if (tag!=null)
							{
								Boolean value = new Boolean(true);

								//only set if found further back than the previous character
								if (idx != offset -1)
								{
									pending.setItalic(value);
								}

								return;
							}
							else
							{
								Object o = attrs.getAttribute(CSS.Attribute.FONT_STYLE);

								if (o != null)
								{
									Boolean value = new Boolean("italic".equalsIgnoreCase(o.toString()));

									//only set if found further back than the previous character
									if (idx != offset -1)
									{
										pending.setItalic(value);
									}

									return;
								}
							}



							//not whitespace, so we stop
							if (!Character.isWhitespace(current.charAt(0)))
							{
								break;
							}
						}
					}

					//if not found, then use control setting
					if (!foundChar)
					{
						pending.setItalic(plugin.getEditor().getItalicFlag());
					}

					return;
				}

				//start of document
				if (idx <= 0)
				{
					pending.setItalic(plugin.getEditor().getItalicFlag());
					return;
				}


					if (idx >= 0 && doc.getText(idx, 1).equals("\n"))
					{
							//check backwards
							for (; idx >= 0; idx--)
							{
								String current = doc.getText(idx, 1);

								if (current.length() == 1)
								{
									MutableAttributeSet attrs = ((MutableAttributeSet)
										doc.getCharacterElement(idx)
											.getAttributes());

									SimpleAttributeSet tag = (SimpleAttributeSet)attrs.getAttribute(HTML.Tag.I);
									if (tag!=null)
									{
										pending.setItalic(new Boolean(true));
										return;
									}
									else
									{
										Object o = attrs.getAttribute(CSS.Attribute.FONT_STYLE);

										if (o != null)
										{
											pending.setItalic(new Boolean("italic".equalsIgnoreCase(o.toString())));
											return;
										}
									}



									//not whitespace, so we stop
									if (!Character.isWhitespace(current.charAt(0)))
									{
										return;
									}
								}
							}

				}

			}
		}
	}

	protected void applyBold(EditorHTMLDocument doc, int offset, boolean first) throws BadLocationException
	{
		// Bold variant. A B tag means bold; otherwise font-weight decides, true only for "bold"
		// ignoring case, so a numeric weight such as "700" gives false. The fallback is the
		// editor's bold flag.
		PendingStyle pending = getPendingStyle();
		EditMode mode = getMode();
		if (mode instanceof EditorPlugin)
		{
			EditorPlugin plugin = (EditorPlugin)mode;

			if (pending.getBold()==null)
			{
				int idx = offset - 1;

				if (first)
				{
					boolean foundChar = false;

					//check backwards
					for (; idx >= 0; idx--)
					{
						String current = doc.getText(idx, 1);

						if (current.length() == 1)
						{
							foundChar = !current.equals("\n");

							MutableAttributeSet attrs = ((MutableAttributeSet)
								doc.getCharacterElement(idx)
									.getAttributes());

							SimpleAttributeSet tag = (SimpleAttributeSet)attrs.getAttribute(HTML.Tag.B);

							if (tag!=null)
							{
								Boolean value = new Boolean(true);

								//only set if found further back than the previous character
								if (idx != offset -1)
								{
									pending.setBold(value);
								}

								return;
							}
							else
							{
								Object o = attrs.getAttribute(CSS.Attribute.FONT_WEIGHT);

								if (o != null)
								{
									Boolean value = new Boolean("bold".equalsIgnoreCase(o.toString()));

									//only set if found further back than the previous character
									if (idx != offset -1)
									{
										pending.setBold(value);
									}

									return;
								}
							}



							//not whitespace, so we stop
							if (!Character.isWhitespace(current.charAt(0)))
							{
								break;
							}
						}
					}

					//if not found, then use control setting
					if (!foundChar)
					{
						pending.setBold(plugin.getEditor().getBoldFlag());
					}

					return;
				}

				//start of document
				if (idx <= 0)
				{
					pending.setBold(plugin.getEditor().getBoldFlag());
					return;
				}


					if (idx >= 0 && doc.getText(idx, 1).equals("\n"))
					{
							//check backwards
							for (; idx >= 0; idx--)
							{
								String current = doc.getText(idx, 1);

								if (current.length() == 1)
								{
									MutableAttributeSet attrs = ((MutableAttributeSet)
										doc.getCharacterElement(idx)
											.getAttributes());

									SimpleAttributeSet tag = (SimpleAttributeSet)attrs.getAttribute(HTML.Tag.B);
									if (tag!=null)
									{
										pending.setBold(new Boolean(true));
										return;
									}
									else
									{
										Object o = attrs.getAttribute(CSS.Attribute.FONT_WEIGHT);

										if (o != null)
										{
											pending.setBold(new Boolean("bold".equalsIgnoreCase(o.toString())));
											return;
										}
									}



									//not whitespace, so we stop
									if (!Character.isWhitespace(current.charAt(0)))
									{
										return;
									}
								}
							}

				}

			}
		}
	}

	protected void applyUnderline(EditorHTMLDocument doc, int offset, boolean first) throws BadLocationException
	{
		// Underline variant. A U tag means underlined; otherwise text-decoration decides, true
		// only for exactly "underline" ignoring case, so a combined value like "underline
		// overline" gives false. The fallback is the editor's underline setting.
		PendingStyle pending = getPendingStyle();
		EditMode mode = getMode();
		if (mode instanceof EditorPlugin)
		{
			EditorPlugin plugin = (EditorPlugin)mode;

			if (pending.getUnderline()==null)
			{
				int idx = offset - 1;

				if (first)
				{
					boolean foundChar = false;

					//check backwards
					for (; idx >= 0; idx--)
					{
						String current = doc.getText(idx, 1);

						if (current.length() == 1)
						{
							foundChar = !current.equals("\n");

							MutableAttributeSet attrs = ((MutableAttributeSet)
								doc.getCharacterElement(idx)
									.getAttributes());

							SimpleAttributeSet tag = (SimpleAttributeSet)attrs.getAttribute(HTML.Tag.U);
							if (tag!=null)
							{
								Boolean value = new Boolean(true);

								//only set if found further back than the previous character
								if (idx != offset -1)
								{
									pending.setUnderline(value);
								}

								return;
							}
							else
							{
								Object o = attrs.getAttribute(CSS.Attribute.TEXT_DECORATION);

								if (o != null)
								{
									Boolean value = new Boolean("underline".equalsIgnoreCase(o.toString()));

									//only set if found further back than the previous character
									if (idx != offset -1)
									{
										pending.setUnderline(value);
									}

									return;
								}
							}




							//not whitespace, so we stop
							if (!Character.isWhitespace(current.charAt(0)))
							{
								break;
							}
						}
					}

					//if not found, then use control setting
					if (!foundChar)
					{
						pending.setUnderline(plugin.getEditor().getUnderline());
					}

					return;
				}

				//start of document
				if (idx <= 0)
				{
					pending.setUnderline(plugin.getEditor().getUnderline());
					return;
				}


					if (idx >= 0 && doc.getText(idx, 1).equals("\n"))
					{
							//check backwards
							for (; idx >= 0; idx--)
							{
								String current = doc.getText(idx, 1);

								if (current.length() == 1)
								{
									MutableAttributeSet attrs = ((MutableAttributeSet)
										doc.getCharacterElement(idx)
											.getAttributes());

									SimpleAttributeSet tag = (SimpleAttributeSet)attrs.getAttribute(HTML.Tag.U);
									if (tag!=null)
									{
										pending.setUnderline(new Boolean(true));
										return;
									}
									else
									{
										Object o = attrs.getAttribute(CSS.Attribute.TEXT_DECORATION);

										if (o != null)
										{
											pending.setUnderline(new Boolean("underline".equalsIgnoreCase(o.toString())));
											return;
										}
									}




									//not whitespace, so we stop
									if (!Character.isWhitespace(current.charAt(0)))
									{
										return;
									}
								}
							}

				}

			}
		}
	}





	/**
	 * Writes text through the bypass with the pending style merged into its attributes and returns
	 * true, or returns false without touching the document. On success every pending part is reset
	 * to unset, so the caller's superclass fallback runs only on false.
	 */
	protected boolean insertStyled(EditorHTMLDocument doc, DocumentFilter.FilterBypass bypass, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
	{
		// Text whose incoming attributes carry a link (A tag) is never restyled here.
		if (attrs !=null && attrs.getAttribute(HTML.Tag.A)!=null)
		{
			return false;
		}

		PendingStyle pending = getPendingStyle();

		int fontsize = pending.getFontSize();
		Color color = pending.getColor();
		String face = pending.getFace();
		Boolean ital = pending.getItalic();
		Boolean bold = pending.getBold();
		Boolean underline = pending.getUnderline();


		// A lone newline is never styled, and neither is any text when every pending part is unset
		// (size <= 0, the rest null).
		if (text.equals("\n") || (fontsize <=0 && color == null && face == null && ital==null && bold==null && underline==null))
		{
			//nothing, leave document alone
			return false;
		}

		//get existing style
		Element characterElement = doc.getCharacterElement(offset);
		// The existing character element at offset supplies the base attributes when no incoming
		// attributes are given.
		MutableAttributeSet attributes = (MutableAttributeSet)characterElement.getAttributes();


		// Size, color and face go into a nested set stored under the FONT tag, the same place the
		// apply methods read them back from.
		SimpleAttributeSet fontattrs = new SimpleAttributeSet();

		if (fontsize > 0)
		{
			// E.g. size 14 is written as "14px", which applyFontSize reads back as 14.
			String sizepx = fontsize + "px";

			fontattrs.addAttribute(CSS.Attribute.FONT_SIZE, sizepx);
		}

		if (color != null)
		{
			String hex = toHexColor(color);
			fontattrs.addAttribute(HTML.Attribute.COLOR, hex);
		}

		if (face != null)
		{
			fontattrs.addAttribute(HTML.Attribute.FACE, face);
		}

		MutableAttributeSet mutable = null;

		// Incoming attributes are copied and extended; color and face are also added as CSS
		// attributes on the outer set.
		if (attrs !=null)
		{
			//this one should preserve attributes there
			mutable = new SimpleAttributeSet(attrs);
			mutable.addAttribute(HTML.Tag.FONT, fontattrs);

			if (color != null)
			{
				String hex = toHexColor(color);
				mutable.addAttribute(CSS.Attribute.COLOR, hex);
			}

			if (face != null)
			{
				mutable.addAttribute(CSS.Attribute.FONT_FAMILY, face);
			}
		}
		else
		{
			// Without incoming attributes, a new leaf element spanning the inserted length at
			// offset is built from the existing element's attributes and used as the attribute
			// set.
			mutable = (MutableAttributeSet)
				doc.createLeafElement(
					characterElement,
					attributes,
					offset,
					text.length());

			mutable.addAttribute(HTML.Tag.FONT, fontattrs);

			if (color != null)
			{
				String hex = toHexColor(color);
				mutable.addAttribute(CSS.Attribute.COLOR, hex);
			}

			if (face != null)
			{
				mutable.addAttribute(CSS.Attribute.FONT_FAMILY, face);
			}

		}

		// Each true flag adds an empty set under its tag on a fresh copy. A false or null flag
		// adds nothing, so an I, B or U already in the base set stays.
		if (ital != null && ital.booleanValue())
		{
			SimpleAttributeSet copy = new SimpleAttributeSet(mutable);
			copy.addAttribute(HTML.Tag.I, new SimpleAttributeSet());
			mutable = copy;
		}

		if (bold != null && bold.booleanValue())
		{
			SimpleAttributeSet copy = new SimpleAttributeSet(mutable);
			copy.addAttribute(HTML.Tag.B, new SimpleAttributeSet());
			mutable = copy;
		}

		if (underline != null && underline.booleanValue())
		{
			SimpleAttributeSet copy = new SimpleAttributeSet(mutable);
			copy.addAttribute(HTML.Tag.U, new SimpleAttributeSet());
			mutable = copy;
		}


		// Example: pending size 14, color (255,0,0) and bold true give a FONT set with font-size
		// "14px" and color "#ff0000", a CSS color "#ff0000" and a B tag.
		bypass.replace(offset, length, text, mutable);

		// -1 and null are the unset markers that replace and the apply methods test for.
		pending.setFontSize(-1);
		pending.setColor(null);
		pending.setFace(null);
		pending.setItalic(null);
		pending.setBold(null);
		pending.setUnderline(null);

		return true;
	}

	//--------------------------------------------------------------------------------
	// HELPER METHODS
	//--------------------------------------------------------------------------------

	protected Color parseColor(String color)
	{
		// Color.decode handles hex or decimal forms such as "#ff0000" or "0xff0000". Any other
		// text is looked up as a public static field of Color by name, e.g. "red" gives Color.red.
		// Null is returned if both fail, including for null input.
		try
		{
			return Color.decode(color);
		}
		catch (Exception ex)
		{
			//ignore
		}
		try
		{
			Field field = Color.class.getField(color);
			return (Color)field.get(null);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	protected String toHexColor(Color c)
	{
		// Builds "#rrggbb" from the RGB channels, padding each to two lowercase hex digits and
		// ignoring alpha; e.g. (10, 200, 5) gives "#0ac805".
		String r = Integer.toString(c.getRed(), 16);
		String g = Integer.toString(c.getGreen(), 16);
		String b = Integer.toString(c.getBlue(), 16);

		if (r.length() == 1)
		{
			r = '0' + r;
		}

		if (g.length() == 1)
		{
			g = '0' + g;
		}

		if (b.length() == 1)
		{
			b = '0' + b;
		}
		return '#' + r + g + b;
	}

}
