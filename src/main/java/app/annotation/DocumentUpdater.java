/*
 * Listens for insert and remove events on an annotation document and, unless suspended, brings the
 * TemplateModel up to date. With regex enabled it copies capture groups from the model's text into
 * variable values; otherwise it writes the transformed text, with variable names replaced by their
 * values, back into the model. changedUpdate does nothing, so attribute-only changes never trigger
 * a refresh. Callers can use setSuspended(true) around their own edits to skip refreshing.
 */
package app.annotation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * observes annotation doc and transforms it when a variable value or text changes; with help of a model class
 *
 */
public class DocumentUpdater implements DocumentListener {

	protected TemplateModel model;
	private boolean suspended;
	
	public DocumentUpdater(TemplateModel model) {
		this.model = model;
	}
	
	public void setSuspended(boolean b) {
		this.suspended = b;
	}
	
	@Override
	public void changedUpdate(DocumentEvent e) {		
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		refresh();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		refresh();
	}
	
	private void refresh() {
		if (suspended) {
			return;
		}
		
		if (model.isRegexEnabled()) {
			extractGroups();
		} else {
			replaceTokens();
		}
	}

	// replaceTokens replaces values literally, so it does not use this escaping
	private final String escapeBackslashes(String value) {
		// Backslashes are doubled here and again in escapeReplacement, so one backslash becomes
		// four, e.g. a\b becomes a\\\\b.
		return escapeReplacement(value.replaceAll("\\\\", "\\\\\\\\"));
	}
	
	/**
	 * use to escape replacement value obtained from pattern
	 */
	public static String escapeReplacement(String value) {
		// When neither a backslash nor a dollar sign occurs, the input is returned unchanged;
		// otherwise "$5" becomes "\$5", which Matcher replacement treats literally.
		if (value.indexOf('\\') == -1 && value.indexOf('$') == -1) {
			return value;
		}
		
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '\\') {
				buf.append('\\');
				buf.append('\\');
			} else if (ch == '$') {
				buf.append('\\');
				buf.append('$');
			} else {
				buf.append(ch);
			}
		}

		return buf.toString();
	}	
	
	// use tokens to do replacements ...
	public void replaceTokens() {
		TemplateModel model = this.model;
		
		String doc = model.getText();
		doc = model.transformText(doc);

		String[] vars = model.getVariableNames();
		int n = vars == null ? 0 : vars.length;
		for (int i=0; i<n; i++) {					
			String varName = vars[i];
			
			String value = model.lookupValue(varName);
			if (value == null) {
				value = "";
			} else {
				value = value.trim();
			}
			
			// String.replace substitutes every literal occurrence, so values need no escaping; a
			// later variable name can also match text inserted by an earlier value.
			doc = doc.replace(varName, value);
		}
		if (doc == null) {
			doc = "";
		}
	
		model.setText(doc);
	}
	
	// use regex's to do matching and replace ...
	public void extractGroups() {
		TemplateModel model = this.model;
		
		String[] vars = model.getVariableNames();
		int n = vars == null ? 0 : vars.length;
		String pat = model.getPattern();
		String doc = model.getText();
		Pattern p = Pattern.compile(pat);
		Matcher matcher = p.matcher(doc);
					
		while (matcher.find()) {
			int count = matcher.groupCount();
			// groupCount depends only on the pattern, so either every match is applied or none is;
			// each later match overwrites earlier values, so the last match wins.
			if (count == n) {					
				for (int i=0; i<n; i++) {					
					String value = matcher.group(i + 1);
					model.setValue(vars[i], value);
				}
			}
		}		
	}	
}
